/*
 * Runs the greeting-card editing screen: a PuzzleView canvas plus buttons that switch the static
 * editMode, pick brush or fill colours, open the template or decoration pickers, add text
 * stickers, erase, preview, save and share. The static fields and ThreadLocal holders are set on
 * the UI thread in onCreate and initViews, and static helpers such as renderPreviewBitmap and
 * showTextInputDialog read them back. Lock states for templates and decorations are loaded from
 * Start.prefs as JSON, padded, and written back by persistLists. A Timer polls every 500 ms and
 * posts fontChooserTask to the UI thread. Interstitial ads may follow an erase or a finished
 * share.
 */
package bradezo.dress.easter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.LockItem;

import util.DisplayUtil;
import util.MediaScanner;
import util.ScreenSizeCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Main editing screen of the game.
 */
public class Main extends Activity {
	/**
	 * Banner height in pixels, set by setupAds. It is 0 when ads are off, and renderPreviewBitmap
	 * subtracts it from the screen height.
	 */
	public static int adHeight;
	public static int heightInset;
	public static DisplayMetrics displayMetrics;
	/**
	 * Lock state for each template image, filled by loadSavedLists and fillUnlockList and saved
	 * under the "backs" key.
	 */
	public static ArrayList<LockItem> backItems = null;
	public static ArrayList<LockItem> decorItems = null;
	/**
	 * A value of 1 makes the next timer tick open the font chooser. fontChooserTask sets it back
	 * to 0 before launching, so one request opens the chooser once.
	 */
	public static int pendingAction = 0;
	/**
	 * Each ThreadLocal keeps a separate value per thread, so these holders only return what was
	 * set on the UI thread when they are read on that same thread. From the Timer thread they
	 * would return null.
	 */
	public static final ThreadLocal<Button> colorButtonHolder = new ThreadLocal<Button>();
	public static final ThreadLocal<Button> templateButtonHolder = new ThreadLocal<Button>();
	public static final ThreadLocal<PuzzleView> puzzleViewHolder = new ThreadLocal<PuzzleView>();
	public static final ThreadLocal<Activity> activityHolder = new ThreadLocal<Activity>();
	PuzzleView puzzleView;
	/**
	 * The elapsedRealtime of the last interstitial attempt, used for the 120-second gap in
	 * maybeShowInterstitial.
	 */
	public static long lastAdTime = 0;

	/**
	 * Result of the latest renderPreviewBitmap call, shared by the preview dialog and saveImage.
	 * Each render replaces it with a new bitmap.
	 */
	public static Bitmap composedBitmap = null;

	private static Dialog previewDialog = null;
	public AdView adView;

	/**
	 * The colour picker tells bcolor apart from every other mode, and onModeClick changes the pen
	 * width only when the mode is already dcolor.
	 */
	public static enum EditMode {
		font, template, bcolor, decoration, text, dcolor
	};

	/**
	 * Starts at 64 and is replaced in initViews by the template button's layout height. Every
	 * overlay icon is scaled to a square of this size.
	 */
	public static int iconSize = 64;
	public static int brushColor;
	public static int fillColor;
	public static Bitmap plusIcon, minusIcon, colorIcon, fontIcon, resizeIcon, rotateLeftIcon, rotateRightIcon, frontIcon,
			trashIcon;

	public static int levelType = 0;
	public static EditMode editMode;
	/**
	 * Pen size step, cycling 1, 2, 3, which map to stroke widths 5, 10 and 20.
	 */
	private static int pencilLevel;
	private int penWidth = 5;
	public static int pendingCount = 0;
	/**
	 * Time of the last accepted share tap, used to ignore repeat taps within 1000 ms.
	 */
	private long lastClickTime = 0;

	public static boolean colorPickerEnabled;
	public Button templateButton, colorButton;
	private Button modeButton;
	private ImageView previewImage;
	private Timer timer;

	/**
	 * Reads PuzzleView.contextHolder and activityHolder, so it must run on the thread that set
	 * them. The field starts empty when the sticker still holds the prompt string, so the
	 * placeholder is not edited. OK writes the text and redraws; the negative button leaves the
	 * sticker unchanged.
	 */
	public static void showTextInputDialog(StickerItem sticker) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleView.contextHolder.get());
		final EditText editText = new EditText(PuzzleView.contextHolder.get());
		String text = sticker.getText();
		String prompt = activityHolder.get().getApplicationContext().getString(R.string.promt);
		if (!prompt.equals(text)) {
			editText.setText(text);
		} else {
			editText.setText("");
		}
		builder.setTitle(activityHolder.get().getApplicationContext().getString(R.string.greeting_msg));
		builder.setMessage(null);
		builder.setView(editText);
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			sticker.setText(editText.getText().toString());
			puzzleViewHolder.get().invalidate();
		});
		builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
		});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * The picker always opens at brushColor. On OK, bcolor mode stores the colour as brushColor;
	 * any other mode stores it as fillColor and paints colorButton with it. Cancel changes
	 * nothing.
	 */
	private void openColorPicker() {
		final AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(this, brushColor,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						if (editMode == EditMode.bcolor) {
							brushColor = color;
						} else {
							fillColor = color;
							colorButton.setBackgroundColor(color);
						}
						puzzleView.invalidate();
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
		colorPickerDialog.show();
	}

	/**
	 * Resets the brush to black, turns colour picking back on, rebuilds the layout and redraws,
	 * then may show an interstitial.
	 */
	private void onEraseConfirmed(DialogInterface dialog, int which) {
		brushColor = Color.BLACK;
		colorPickerEnabled = true;

		puzzleView.updateLayout();
		puzzleView.invalidate();

		maybeShowInterstitial();
	}

	/**
	 * Saves with the toast shown, because doNotToast is false, and then releases the canvas.
	 * saveImage writes nothing when the canvas has no items.
	 */
	private void onExitSaveConfirmed(DialogInterface dialog, int which) {
		this.saveImage("GreetingCards", false);
		recycleAndFinish();
	}

	private void onExitDeclined(DialogInterface dialog, int which) {
		recycleAndFinish();
	}

	private void onPreviewClick(View view) {
		showPreviewDialog();
	}

	private void onColorClick(View view) {
		if (colorPickerEnabled) {
			editMode = EditMode.bcolor;
			openColorPicker();
		}
	}

	/**
	 * editMode is set to dcolor before the picker opens, so its OK handler stores the choice in
	 * fillColor. The dialog does not block, so this invalidate runs before a colour is picked;
	 * onOk does the redraw that follows the pick.
	 */
	private void onBackgroundColorClick(View view) {
		editMode = EditMode.dcolor;
		openColorPicker();
		puzzleView.invalidate();
	}

	/**
	 * The first tap only switches into dcolor mode. Later taps while in dcolor cycle the width:
	 * level 1 (5) goes to 2 (10), then 3 (20), then back to 1 (5). Any selected item is hidden.
	 */
	private void onModeClick(View view) {
		if (editMode == EditMode.dcolor) {
			if (pencilLevel == 1) {
				modeButton.setBackgroundResource(R.drawable.pencil2);
				pencilLevel = 2;
				penWidth = 10;
				PuzzleView.strokePaint.setStrokeWidth(penWidth);
			} else if (pencilLevel == 2) {
				modeButton.setBackgroundResource(R.drawable.pencil3);
				pencilLevel = 3;
				penWidth = 20;
				PuzzleView.strokePaint.setStrokeWidth(penWidth);
			} else if (pencilLevel == 3) {
				modeButton.setBackgroundResource(R.drawable.pencil1);
				pencilLevel = 1;
				penWidth = 5;
				PuzzleView.strokePaint.setStrokeWidth(penWidth);
			}
		}
		editMode = EditMode.dcolor;
		if (puzzleView.selected != null) {
			puzzleView.selected.setVisible(false);
		}
	}

	/**
	 * The only difference from onDecorationClick is levelType, which is 0 here and 1 there, along
	 * with the edit mode.
	 */
	private void onTemplateClick(View view) {
		editMode = EditMode.template;
		levelType = 0;
		Intent intent = new Intent(view.getContext(), levels.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		puzzleView.invalidate();
	}

	private void onDecorationClick(View view) {
		editMode = EditMode.decoration;
		levelType = 1;
		Intent intent = new Intent(view.getContext(), levels.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		puzzleView.invalidate();
	}

	/**
	 * Switches to text mode and adds a sticker at once. The text can be edited later through
	 * showTextInputDialog.
	 */
	private void onTextClick(View view) {
		editMode = EditMode.text;
		puzzleView.addSticker(0);
		puzzleView.invalidate();
	}

	private void onEraseClick(View view) {
		showEraseDialog();
	}

	private void onShareClick(View view) {
		onShare();
	}

	/**
	 * A key that is absent gives a null JSON string, Gson then returns null, and the list becomes
	 * empty. One Type is reused because both lists hold LockItem.
	 */
	private void loadSavedLists() {
		Gson gson = new Gson();
		String json = Start.prefs.getString("backs", null);
		Type type = TypeToken.getParameterized(ArrayList.class, LockItem.class).getType();
		backItems = gson.fromJson(json, type);
		if (backItems == null)
			backItems = new ArrayList<LockItem>();
		json = Start.prefs.getString("decor", null);
		decorItems = gson.fromJson(json, type);
		if (decorItems == null)
			decorItems = new ArrayList<LockItem>();
	}

	/**
	 * The background bitmap is recycled and then nulled, so later code that checks it for null
	 * will not draw a recycled bitmap. Calls super.finish directly.
	 */
	private void recycleAndFinish() {
		if (puzzleView != null) {
			puzzleView.items.clear();
			puzzleView.releaseResources();
			if (puzzleView.backgroundBitmap != null) {
				puzzleView.backgroundBitmap.recycle();
				puzzleView.backgroundBitmap = null;
			}
		}
		super.finish();
	}

	/**
	 * Uses the same keys as loadSavedLists. apply() commits the edits without waiting for the
	 * write to disk.
	 */
	public static void persistLists() {
		Gson gson = new Gson();
		String json = gson.toJson(backItems);
		Start.prefsEditor.putString("backs", json);
		json = gson.toJson(decorItems);
		Start.prefsEditor.putString("decor", json);
		Start.prefsEditor.apply();
	}

	/**
	 * Only appends entries at indices past the current list size, so saved states are kept. New
	 * entries are named "str" plus the one-based index, and the first unlockCount indices start
	 * unlocked. Example: with 25 files, 18 saved items and unlockCount 20, it adds str19 and str20
	 * as unlocked and str21 to str25 as locked.
	 */
	private void fillUnlockList(ArrayList<LockItem> items, ArrayList<?> files, String folderName, int unlockCount) {
		String fileName;
		for (int i = 0; i < files.size(); i++) {
			if (items.size() <= i) {
				fileName = "str" + (i + 1);
				if (i < (unlockCount)) {
					items.add(new LockItem(fileName, "unlock"));
				} else {
					items.add(new LockItem(fileName, "lock"));
				}
			}
		}
	}

	/**
	 * setupAds must run first because it calls setContentView. Without that, every findViewById
	 * below would return null.
	 */
	private void initViews() {
		setupAds();
		puzzleView = findViewById(R.id.puzzle);
		setPuzzleViewHolder(puzzleView);
		templateButton = findViewById(R.id.template);
		setTemplateButtonHolder(templateButton);
		Button text = findViewById(R.id.text);
		Button add = findViewById(R.id.attr);
		Button erase = findViewById(R.id.newb);
		Button share = findViewById(R.id.share);
		Button preview = findViewById(R.id.preview);
		Button color = findViewById(R.id.color);
		colorButton = findViewById(R.id.col1);
		setColorButtonHolder(colorButton);
		modeButton = findViewById(R.id.mode);
		iconSize = templateButton.getLayoutParams().height;
		int h = iconSize;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
		plusIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.minus);
		minusIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mc);
		colorIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.font);
		fontIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.resize);
		resizeIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.rotatel);
		rotateLeftIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.rotater);
		rotateRightIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bring_to_front);
		frontIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
		trashIcon = Bitmap.createScaledBitmap(bmp, h, h, true);
		colorButton.setBackgroundColor(fillColor);
		colorButton.setOnClickListener(v -> onBackgroundColorClick(v));
		modeButton.setOnClickListener(v -> onModeClick(v));
		templateButton.setOnClickListener(v -> onTemplateClick(v));
		add.setOnClickListener(v -> onDecorationClick(v));
		text.setOnClickListener(v -> onTextClick(v));
		erase.setOnClickListener(v -> onEraseClick(v));
		share.setOnClickListener(v -> onShareClick(v));
		preview.setOnClickListener(v -> onPreviewClick(v));
		color.setOnClickListener(v -> onColorClick(v));
	}

	/**
	 * Runs on the Timer's background thread and only hands work to the UI thread through
	 * postPendingAction.
	 */
	static class TapTask extends TimerTask {

		Main context;

		TapTask(Main c) {
			this.context = c;
		}

		@Override
		public void run() {
			context.postPendingAction();
		}
	}

	private void showEraseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(this.getString(R.string.erase_msg));
		builder.setPositiveButton(this.getString(R.string.yes_msg), (dialog, which) -> onEraseConfirmed(dialog, which));
		builder.setNegativeButton(this.getString(R.string.no_msg), (dialog, which) -> {
		});

		builder.create().show();
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(this.getString(R.string.exit_msg_coloring));
		builder.setPositiveButton(this.getString(R.string.yes_msg), (dialog, which) -> onExitSaveConfirmed(dialog, which));
		builder.setNegativeButton(this.getString(R.string.no_msg), (dialog, which) -> onExitDeclined(dialog, which));

		builder.create().show();
	}

	/**
	 * The output height is the screen height minus the toolbar height (taken from the template
	 * button) minus the ad height. Example: 1920 − 144 − 150 gives a 1080×1626 bitmap.
	 * requireNonNull throws if the holders were not set on the calling thread.
	 */
	static void renderPreviewBitmap() {
		Button template = templateButtonHolder.get();
		Objects.requireNonNull(template);
		ViewGroup.LayoutParams layoutParams = template.getLayoutParams();
		int height = displayMetrics.heightPixels - (layoutParams.height) - adHeight;
		composedBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(composedBitmap);
		PuzzleView view = puzzleViewHolder.get();
		Objects.requireNonNull(view);
		view.drawItems(canvas, false);
	}

	/**
	 * Banner height starts at 50dp and becomes 90dp if the screen fits 728dp, or 60dp if it fits
	 * 480dp. The largest size is checked first. At density 3, 50dp becomes 150px. Any exception
	 * here finishes the activity.
	 */
	private void setupAds() {
		if (Start.adsEnabled) {
			try {
				adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
						getResources().getDisplayMetrics());
				if (ScreenSizeCheck.fitsWidth(728, getResources()))
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f,
							getResources().getDisplayMetrics());
				else if (ScreenSizeCheck.fitsWidth(480, getResources()))
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f,
							getResources().getDisplayMetrics());
				// The layout with an ad container is chosen here; the else branch loads the layout
				// without one.
				setContentView(R.layout.puzzle_layout_admob);

				// Create a banner ad. The ad size and ad unit ID must be set before calling
				// loadAd.
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(Start.bannerAdUnitId);

				LinearLayout layout = findViewById(R.id.ad);
				layout.addView(adView);
				layout.getLayoutParams().height = adHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				finish();
			}
		} else {
			setContentView(R.layout.puzzle_layout_admob_noad);
			adHeight = 0;
		}
	}

	/**
	 * Renders a fresh bitmap every time, so the preview always matches the current canvas.
	 */
	private void showPreviewDialog() {
		renderPreviewBitmap();
		previewImage.setImageBitmap(composedBitmap);
		previewDialog.show();
	}

	/**
	 * Recomputes adsEnabled: it is true only once at least oneDayMillis has passed since
	 * lastRewardedTime, and abs counts a backwards clock gap the same way. Each call lowers the
	 * counter. An ad is attempted when the counter reaches 0 or 120 s have passed since the last
	 * attempt. Example: counter 1 drops to 0, so an ad shows and the counter resets to 3.
	 */
	private void maybeShowInterstitial() {
		currentDate = Calendar.getInstance().getTime();
		long diff = currentDate.getTime() - Start.lastRewardedTime;
		Start.adsEnabled = (Math.abs(diff) >= Start.oneDayMillis);

		if (Start.adsEnabled) {
			Start.counter--;

			if (Start.counter == 0 || SystemClock.elapsedRealtime() - lastAdTime >= 120000) {
				// The counter and timestamp reset even when no ad is loaded, so the next attempt
				// waits for a full new cycle.
				lastAdTime = SystemClock.elapsedRealtime();
				Start.counter = 3;

				if (Start.interstitialAd != null) {
					Start.interstitialAd.show(this);
				} else {
					Log.i("ADMOB::", "Interstitial Ad did not load");
				}
			}
		}
	}

	/**
	 * Called from the Timer thread. Starting an activity has to happen on the UI thread, so the
	 * task is posted there.
	 */
	private void postPendingAction() {
		runOnUiThread(fontChooserTask);
	}

	/**
	 * The loaded ad is kept in Start.interstitialAd. Dismissing it clears that field and loads the
	 * next ad. A failure to show clears it without reloading.
	 */
	public void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, Start.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				// Start.interstitialAd stays null until
				// an ad is loaded.
				Start.interstitialAd = interstitialAd;
				Log.i("ADMOB::", "Interstitial Ad Loaded");
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed.
						// Make sure to set your reference to null so you don't
						// show it a second time.
						Start.interstitialAd = null;
						Log.d("TAG", "The interstitial ad was dismissed.");
						loadInterstitial();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when fullscreen content failed to show.
						// Make sure to set your reference to null so you don't
						// show it a second time.
						Start.interstitialAd = null;
						Log.d("TAG", "The interstitial ad failed to show.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when fullscreen content is shown.
						Log.d("TAG", "The interstitial ad was shown.");
					}
				});
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// Handle the error
				Log.i("ADMOB::", loadAdError.getMessage());
				Start.interstitialAd = null;

				@SuppressLint("DefaultLocale")
				String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(),
						loadAdError.getCode(), loadAdError.getMessage());
				Log.d("TAG", "The interstitial ad failed to load with error:" + error);
			}
		});
	}

	/**
	 * Request code 2 brings control back to onActivityResult, which redraws the canvas.
	 */
	private final Runnable fontChooserTask = new Runnable() {
		@Override
		public void run() {
			if (pendingAction == 1) {
				pendingAction = 0;
				Context context = activityHolder.get().getApplicationContext();
				Intent intent = new Intent(context, choose_font.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 2);
			}
		}
	};

	public void setActivityHolder(Activity activity) {
		activityHolder.set(activity);
	}

	public void setPuzzleViewHolder(PuzzleView view) {
		puzzleViewHolder.set(view);
	}

	public void setColorButtonHolder(Button button) {
		colorButtonHolder.set(button);
	}

	public void setTemplateButtonHolder(Button button) {
		templateButtonHolder.set(button);
	}

	/**
	 * Code 1 is the share chooser: it clears sharePending so sharing works again, then may show an
	 * ad. Code 2 is the font chooser. Other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 1:
				sharePending = false;
				maybeShowInterstitial();
				break;
			case 2:
				// Return back to this activity
				puzzleView.invalidate();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The colours are set before initViews, which paints colorButton with fillColor.
		brushColor = Color.BLACK;
		fillColor = Color.RED;
		this.setActivityHolder(this);
		System.gc();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// renderPreviewBitmap takes its width and height from these metrics.
		displayMetrics = DisplayUtil.getDisplayMetrics(this.getWindowManager());
		colorPickerEnabled = true;
		editMode = EditMode.template;
		previewDialog = new Dialog(this);
		previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		previewDialog.setContentView(R.layout.show_tip);
		previewImage = previewDialog.findViewById(R.id.Image1);
		loadSavedLists();
		// Pads both lock lists to match the image counts, with the first 20 entries of each
		// unlocked.
		fillUnlockList(backItems, AnalyticsMainApp.templateImages, "backs", 20);
		fillUnlockList(decorItems, AnalyticsMainApp.decorationImages, "decor", 20);
		loadInterstitial();
		previewImage.setOnClickListener(view -> previewDialog.dismiss());

		// Starts polling right away with no delay, at one tick every 500 ms, for as long as the
		// activity lives.
		timer = new Timer();
		// create first tasks
		timer.schedule(new TapTask(this), 0, 500);
		// Any failure while building views releases the canvas and closes the screen.
		try {
			initViews();
			penWidth = 5;
			PuzzleView.strokePaint.setStrokeWidth(penWidth);
			pencilLevel = 1;
			puzzleView.updateLayout();
		} catch (Exception e) {
			System.gc();
			recycleAndFinish();
		}
	}

	/**
	 * Cancelling the timer stops TapTask from posting work once the activity is gone.
	 */
	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Back opens the save-or-exit dialog instead of closing the screen directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	/**
	 * Set by maybeShowInterstitial to measure the time since the last reward.
	 */
	Date currentDate;
	/**
	 * Set by saveImage on API 29 and later. savedPath is used on older versions.
	 */
	Uri savedUri = null;
	/**
	 * Becomes true once a share starts below API 29. While it stays true, onShare does nothing
	 * until result code 1 clears it.
	 */
	boolean sharePending = false;

	/**
	 * Taps within 1000 ms of the last accepted one are ignored. On API 29 and later it shares the
	 * MediaStore Uri with a read grant. On older versions it wraps savedPath in a FileProvider
	 * Uri.
	 */
	public void onShare() {
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if (!sharePending) {
			// Must run before the intent is built, because it sets savedUri or savedPath. When the
			// canvas has no items or the write fails, both stay null and nothing is shared.
			savedUri = null;
			savedPath = null;
			this.saveImage("GreetingCards", true);
			if (savedUri == null && savedPath == null)
				return;
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpg");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				share.putExtra(Intent.EXTRA_STREAM, savedUri);
				share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				Uri finalUri = FileProvider.getUriForFile(this, "androidx.multidex.provider",
						new File(savedPath));
				sharePending = true;
				share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpg");
				share.putExtra(Intent.EXTRA_STREAM, finalUri);
			}
			startActivityForResult(Intent.createChooser(share, ""), 1);
		}
	}

	/**
	 * Static, so the path survives across instances. saveImage sets it only below API 29.
	 */
	private static String savedPath = null;

	/**
	 * Writes nothing when the canvas has no items. On API 29 and later it inserts a JPEG named
	 * after name plus the current milliseconds into Pictures through MediaStore. On older versions
	 * it writes a PNG into an "EmojiMaker" folder on external storage. On IOException both saved
	 * locations are cleared so onShare stops.
	 */
	public void saveImage(String name, boolean doNotToast) {
		if (puzzleView.items.size() > 0) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					name += System.currentTimeMillis() + ".jpg";
					ContentValues contentValues = new ContentValues();
					contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
					contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
					contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
					savedUri = getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
					ContentResolver resolver = this.getContentResolver();
					Objects.requireNonNull(savedUri);
					OutputStream stream = resolver.openOutputStream(savedUri);
					Main.renderPreviewBitmap();
					Objects.requireNonNull(stream);
					composedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.close();
				} else {
					final String dir = Environment.getExternalStorageDirectory().getPath() + "/EmojiMaker";
					File file = new File(dir);
					file.mkdirs();
					name += System.currentTimeMillis();
					savedPath = file + "/" + name + ".png";
					FileOutputStream fos = new FileOutputStream(file + "/" + name + ".png");
					Main.renderPreviewBitmap();
					composedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();

					// The toast and media scan run only on this path and only for explicit saves.
					// Shares pass true and skip them.
					if (!doNotToast) {
						Toast.makeText(this.getBaseContext(), this.getString(R.string.img_saved), Toast.LENGTH_SHORT)
								.show();
						File imageFile = new File(file + "/" + name + ".png");
						new MediaScanner(this, imageFile);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				savedUri = null;
				savedPath = null;
				Toast.makeText(this.getBaseContext(), this.getString(R.string.img_not_saved), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
