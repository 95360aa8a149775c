/*
 * Shows a grid of template or decoration thumbnails, chosen by Main.editMode, and adds the picked
 * one to the puzzle view. Items whose status is "lock" get a lock icon. Tapping a locked item asks
 * the user to watch a rewarded ad; earning the reward marks it "unlock", saves the lists through
 * Main.persistLists and closes the screen. Unlocked items go to addSticker by position, so the
 * image lists in AnalyticsMainApp and the lock lists in Main must line up. The static needsRefresh
 * flag lets other code ask for the grid to be rebuilt on the next resume.
 */
package bradezo.dress.easter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import data.LockItem;

import graphics.BitmapDecoder;
import util.DisplayUtil;

public class levels extends Activity {
	public static boolean needsRefresh = false;
    private GridView gridView;
    private LevelAdapter adapter;
    /**
     * Shared by every getView call. It holds only the view bound most recently, which getView then
     * returns.
     */
    private ImageView previewImage;
	private RewardedAd rewardedAd;

	/**
	 * Position of the locked item that is waiting for a reward; it is set before the dialog opens
	 * and read in onUserEarnedReward.
	 */
	int pendingPosition;

	public class LevelAdapter extends BaseAdapter
    {
    	private final Context context;

    	public LevelAdapter(Context context)
    	{
    		this.context = context;
    	}

    	/**
    	 * Any mode other than template or decoration gives an empty grid.
    	 */
    	public int getCount()
    	{
    		int count = 0;
    		switch(Main.editMode)
    		{
    		case template:
    			count = AnalyticsMainApp.templateImages.size();
    			break;
    		case decoration:
    			count = AnalyticsMainApp.decorationImages.size();
    			break;
    		default:
    			count = 0;
    			break;
    		}   		
    		return count;
    	}

    	public Object getItem(int position)
    	{
    		return Integer.valueOf(position);
    	}

    	public long getItemId(int position)
    	{
    		return position;
    	}

    	/**
    	 * position indexes both the resource list (templateImages or decorationImages) and the lock
    	 * list (backItems or decorItems). Each pair must have the same length and the same order.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		// A quarter of the screen width, so four cells fill a row; the size is applied only to
    		// newly created views.
    		int gridItemSize = DisplayUtil.getDisplayMetrics(levels.this.getWindowManager()).widthPixels / 4;
    		if (convertView == null)
    		{
    			previewImage = new ImageView(this.context);
    			previewImage.setLayoutParams(new AbsListView.LayoutParams(gridItemSize, gridItemSize));
    			previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			previewImage.setPadding(2, 2, 2, 2);
    		}
    		else {
    			previewImage = (ImageView)convertView;
    		}

			Bitmap shrinkedPreview;
			int resourceId=0;
			boolean showPremiumLogo = false;
			switch(Main.editMode)
			{
			case template:
				resourceId = AnalyticsMainApp.templateImages.get(position);
				showPremiumLogo = Main.backItems.get(position).getStatus().equals("lock");
				break;
			case decoration:
				resourceId = AnalyticsMainApp.decorationImages.get(position);
				showPremiumLogo = Main.decorItems.get(position).getStatus().equals("lock");
				break;
			default:
				resourceId = 0;
				showPremiumLogo = false;
				break;
			}

			// Decoded with sampling aimed at 128 and then forced to exactly 128×128, so the aspect
			// ratio is not kept.
			Bitmap originalBitmap = BitmapDecoder.decodeSampledBitmap(Main.activityHolder.get().getResources(),
                resourceId, 128, 128);
			shrinkedPreview = Bitmap.createScaledBitmap(originalBitmap, 128, 128, true);

			originalBitmap = BitmapDecoder.decodeSampledBitmap(Main.activityHolder.get().getResources(),
                R.drawable.lock, 128, 128);
			// The lock icon is scaled to 64×64 and later drawn over the top-left quarter of the
			// cell.
			Bitmap premiumLogoBitmap = Bitmap.createScaledBitmap(originalBitmap, 64, 64, true);
			Bitmap cellBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			// All drawing lands in the new ARGB_8888 bitmap. shrinkedPreview, which is the
			// immutable decoded bitmap when that is already 128×128, is only drawn from.
			Canvas viewport = new Canvas(cellBitmap);
			viewport.drawBitmap(shrinkedPreview, 0, 0, null);

			if (showPremiumLogo)
			{
				viewport.drawBitmap(premiumLogoBitmap, 0, 0, null);
			}
			Drawable drawable = new BitmapDrawable(previewImage.getContext().getResources(), cellBitmap);
			levels.this.previewImage.setImageDrawable(drawable);
			return levels.this.previewImage;
    	}
    }

	private void onLevelSelected(AdapterView av, View v, int position, long id)
	{
		boolean isPremiumItem = false;
		switch(Main.editMode)
		{
			case template:
				isPremiumItem = Main.backItems.get(position).getStatus().equals("lock");
				break;
			case decoration:
				isPremiumItem = Main.decorItems.get(position).getStatus().equals("lock");
				break;
			default:
				isPremiumItem = false;
				break;
		}
		// Locked items stop here. Even after the reward the item is not added, because
		// onUserEarnedReward only unlocks it and finishes.
		if (isPremiumItem)
		{
			pendingPosition = position;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.unlock_item_title);
			builder.setMessage(R.string.unlock_item_msg)
					.setPositiveButton(R.string.yes_msg, (dialog,  id1) -> onUnlockConfirmed(dialog,  id1))
					.setNegativeButton(R.string.no_msg, (dialog,  id1) -> {  });
			builder.show();
			return;
		}
		switch(Main.editMode)
		{
			case template:
			case decoration:
				// If no puzzle view is held on this thread, the screen still finishes without
				// adding anything.
				if(Main.puzzleViewHolder.get() != null)   
				{
					Main.puzzleViewHolder.get().addSticker(position);
				}
				levels.this.finish();
				break;
			default:
				break;
		}
	}

	private void onUnlockConfirmed(DialogInterface dialog, int id)
	{
		showRewardedAd();
	}

	private void onUserEarnedReward(RewardItem rewardItem)
	{
		Log.d("TAG", "The user earned the reward.");
		// Unlocks the item recorded in pendingPosition, in the lock list that matches the current
		// mode.
		switch(Main.editMode)
		{
			case template:
				Main.backItems.get(pendingPosition).setStatus("unlock");
				break;
			case decoration:
				Main.decorItems.get(pendingPosition).setStatus("unlock");
				break;
			default:
				break;
		}
		Main.persistLists();
		// Closing returns to the caller, so the user must open this list again to pick the newly
		// unlocked item.
		levels.this.finish();

	}

	private void loadRewardedAd()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		// Uses levelsAdUnitId from Start; this activity keeps its own rewardedAd, separate from
		// the one in Start.
		RewardedAd.load(this, Start.levelsAdUnitId,
				adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d("ADMOB::", "onAdLoaded");
                        Log.i("ADMOB::", "Rewarded Ad Loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("ADMOB::", adError.getMessage());
                        rewardedAd = null;
                        Log.i("ADMOB::", "Rewarded Ad failed toLoaded");
                    }
                }
		);
	}

	private void showRewardedAd()
	{
		// Same flow as in Start: show only a loaded ad, clear the field once it is used, and
		// reload only after a dismissal.
		if (rewardedAd != null) {
			rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Called when ad is dismissed.
					rewardedAd = null;
					Log.d("ADMOB::", "onAdDismissedFullScreenContent");
					// Preload the next rewarded ad.
					loadRewardedAd();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					// Called when ad fails to show.
					Log.d("ADMOB::", "onAdFailedToShowFullScreenContent");
					// Don't forget to set the ad reference to null so you
					// don't show the ad a second time.
					rewardedAd = null;
				}

				@Override
				public void onAdShowedFullScreenContent() {
					// Called when ad is shown.
					Log.d("ADMOB::", "onAdShowedFullScreenContent");
				}
			});
			rewardedAd.show(this, (rewardItem) -> { onUserEarnedReward(rewardItem); });
		} else {
			Log.d("TAG", "The rewarded ad wasn't ready yet.");
		}
	}

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the grid in portrait, following the device sensor between the upright and
        // upside-down positions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.choose_book);

		// Loading starts at creation, so an ad may be ready by the time a locked item is tapped.
		loadRewardedAd();

		this.gridView = findViewById(R.id.gridview);
        this.adapter = new LevelAdapter(this);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener((av,  v,  position, id) -> onLevelSelected(av,  v,  position, id));
    }

    protected void onResume()
    {
        super.onResume();
        if (needsRefresh)
        {
        	needsRefresh = false;
        	// Notifying and then re-setting the adapter rebuilds every thumbnail and lock overlay
        	// from the current lists.
        	this.adapter.notifyDataSetChanged();
        	this.gridView.setAdapter(this.adapter);
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        this.adapter = null;
        this.previewImage = null;
        try
        {
            // Clears the drawable callback and image of each grid child. getChildAt returns null
            // past the existing children, which the null check skips, and any exception is only
            // logged so destruction completes.
            GridView grid = findViewById(R.id.gridview);
			int cnt = grid.getCount();
            int i = 0;
            while (i < cnt)
            {
                ImageView imageView = (ImageView)grid.getChildAt(i);
                if ((imageView != null) && (imageView.getDrawable() != null))
                {
                	imageView.getDrawable().setCallback(null);
                	imageView.setImageDrawable(null);
                }
                i += 1;
            }
        }
        catch (Exception e)
        {
        	Log.d("ADMOB::", "catch exception");
        }
    }
}
