/*
 * Shows the launch screen, with a start button that opens Main, a help button that opens MainHelp,
 * and a no-ads button that offers a rewarded ad. onCreate sets the AdMob request tags and the
 * Unity consent metadata and starts loading a rewarded ad. It then reads the last reward time from
 * shared preferences to decide whether the no-ads button is shown. Confirming the no-ads dialog
 * shows the loaded ad; earning its reward saves the time, clears adsEnabled and hides the button
 * kept in buttonHolder. The public static fields, such as the ad unit ids and adsEnabled, are
 * shared state that levels also reads.
 */
package bradezo.dress.easter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.software.shell.fab.ActionButton;
import com.unity3d.ads.metadata.MetaData;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class Start extends Activity {
	
    Timer timer;
    private final int buttonColor = 0xFF9556B0;
    View.OnClickListener clickListener; 
    /**
     * Holds the no-ads button per thread. onCreate sets it through setCurrentButton and
     * onUserEarnedReward reads it; get returns null on any thread that never called set.
     */
    public static final ThreadLocal<ActionButton> buttonHolder = new ThreadLocal<ActionButton>();
    Date currentTime;
	private View startButton;

    ActionButton noAdsButton;
    public static     String levelsAdUnitId = "YOUR_LEVELS_REWARDED_AD_UNIT_ID";
	public static     String startAdUnitId = "YOUR_START_REWARDED_AD_UNIT_ID";
	public static int counter = 0;
	
	/**
	 * Recomputed in every onCreate from the saved reward time; true means the no-ads button is
	 * shown and clickable.
	 */
	public static     boolean adsEnabled = true;
	/**
	 * 86,400,000 ms, the length of the window during which the no-ads button stays hidden after a
	 * reward.
	 */
	public static     long oneDayMillis = 24L * 60L *60L * 1000L;
	/**
	 * Epoch milliseconds of the last earned reward, loaded from preferences; 0 when none has been
	 * saved.
	 */
	public static long lastRewardedTime = 0L;
	/**
	 * Assigned in onCreate; onUserEarnedReward calls prefs.edit(), so onCreate must have run
	 * before any reward arrives.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;
	
	// admob interstitial ad 
	public static    String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static    InterstitialAd interstitialAd;

	public static    String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
	/**
	 * Null until a load succeeds, and null again after the ad is dismissed or fails to show;
	 * showRewardedAd checks it before showing.
	 */
	private RewardedAd rewardedAd;
    
    public void onDestroy()
    {
    	if(this.timer != null)
    	{
    		this.timer.cancel();
    		this.timer = null;
    	}
    	this.clickListener = null;
    	super.onDestroy();
    }
       
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
	}

    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	System.gc();

		// The completion callback is empty, and the configuration below is applied right away
		// without waiting for it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		// Marks requests as child-directed and under the age of consent, caps content at rating G
		// and lists test devices; it is set before loadRewardedAd so the first request carries
		// these tags.
		RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
				.toBuilder()
				.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
				.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
				.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
				.setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
				.build();
		MobileAds.setRequestConfiguration(requestConfiguration);
		// Records in Unity Ads metadata that GDPR consent was not given; commit stores the value.
		MetaData gdprMetaData = new MetaData(this);
		gdprMetaData.set("gdpr.consent", false);
		gdprMetaData.commit();

		loadRewardedAd();
		prefs = this.getSharedPreferences("GreetingCardPrefsFile", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		currentTime = Calendar.getInstance().getTime();
		// Example: a reward saved 23 hours ago gives a difference of 82,800,000, below 86,400,000,
		// so adsEnabled becomes false; at 25 hours (90,000,000) it becomes true. Math.abs also
		// counts a saved time less than a day in the future as inside the window.
		lastRewardedTime = prefs.getLong("LastRewardedTime", 0);
		// hide the no-ads button for one day after a reward was earned
		if(Math.abs(currentTime.getTime() - lastRewardedTime) < oneDayMillis)
		{
			adsEnabled = false;
		}
		else
		{
			adsEnabled = true;
		}
		setContentView(R.layout.main);
	    this.startButton = this.findViewById(R.id.start_button);
	    this.startButton.setOnClickListener(v -> onStartButtonClick(v));

		this.noAdsButton = findViewById(R.id.noads);
		// Must run before any reward, since onUserEarnedReward finds the button to hide through
		// buttonHolder.
		setCurrentButton(this.noAdsButton);
		this.noAdsButton.setButtonColor(this.buttonColor);
		this.noAdsButton.setImageResource(R.drawable.no_ads);
		// Inside the window the button gets no click listener and is removed from the layout.
		if (adsEnabled) {
			this.noAdsButton.setOnClickListener(v -> showNoAdsDialog(v));
			this.noAdsButton.setType(ActionButton.Type.BIG);
			this.noAdsButton.setImageSize(50);
		} else {
			this.noAdsButton.setVisibility(View.GONE);
		}
		ActionButton helpButton = findViewById(R.id.help);
	    helpButton.setButtonColor(this.buttonColor);
	    helpButton.setImageResource(R.drawable.help);
	    helpButton.setOnClickListener(v -> openHelp(v));
	    helpButton.setType(ActionButton.Type.BIG);
	    helpButton.setImageSize(50);
    }
    
    public void setCurrentButton(ActionButton button)
    {
    	buttonHolder.set(button);
    }

    private void onStartButtonClick(View view)
	{
        // Blue is press feedback; onResume sets the color back when this screen returns to the
        // front.
        this.startButton.setBackgroundColor(Color.BLUE);
    	openMainScreen();
	}

	/**
	 * Yes shows the rewarded ad through onNoAdsConfirmed; No only closes the dialog.
	 */
	private void showNoAdsDialog(View v)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.no_ad_title);
		builder.setMessage(R.string.no_ad_msg)
				.setPositiveButton(R.string.yes_msg, (dialog,  id) -> onNoAdsConfirmed(dialog,  id))
				.setNegativeButton(R.string.no_msg, (dialog,  id) -> {  });
		builder.show();
    }

	private void onNoAdsConfirmed(DialogInterface dialog, int id)
	{
		showRewardedAd();
	}

	private void showRewardedAd()
	{
		// When no ad has loaded, or the last one was used, the tap only logs. A new load starts
		// only in onCreate or after a dismissal.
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
			// The reward listener calls onUserEarnedReward. The dismissal callback then clears the
			// field and loads the next ad.
			rewardedAd.show(this, (rewardItem) -> { onUserEarnedReward(rewardItem); });
		} else {
			Log.d("TAG", "The rewarded ad wasn't ready yet.");
		}
	}

	private void onUserEarnedReward(RewardItem rewardItem)
	{
		Log.d("TAG", "The user earned the reward.");
		int rewardAmount = rewardItem.getAmount();
		String rewardType = rewardItem.getType();
		// Stores the moment of the reward. The one-day window is measured from this value.
		lastRewardedTime = Calendar.getInstance().getTimeInMillis();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("LastRewardedTime", lastRewardedTime);
		// apply writes in the background; the static field already holds the new time for the rest
		// of this process.
		editor.apply();
		adsEnabled = false;
		ActionButton currentButton = buttonHolder.get();
		// Hides whatever setCurrentButton stored, which is noAdsButton from onCreate.
		currentButton.setVisibility(View.GONE);

	}

	private void loadRewardedAd()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		// Uses startAdUnitId. The callback stores the ad on success and clears it on failure, so
		// showRewardedAd sees the latest result.
		RewardedAd.load(this, Start.startAdUnitId,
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

	private void openHelp(View v)
	{
		Intent intent = new Intent(this, MainHelp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
    }

	private void openMainScreen()
	{
		Intent intent = new Intent(this, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}	

    public void onResume()
    {
    	super.onResume();
        // Undoes the blue set by onStartButtonClick.
        this.startButton.setBackgroundColor(this.buttonColor);
    }
}
