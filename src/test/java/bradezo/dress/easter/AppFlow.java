/*
 * Base class for the Robolectric flow tests. Every activity is built through a tracked controller
 * so that closeAll can tear it down, and each screen is reached by clicking and replaying the
 * intent that the click started. Helpers then drive the UI: taps on grid cells, real MotionEvents
 * on the canvas, toolbar slots, dialogs and the colour picker. The dialog helpers first idle the
 * main looper so that posted work has run.
 */
package bradezo.dress.easter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * Runs the app as a user does: from Start, through its taps, into the screens it opens. The app's
 * statics outlive an activity, so each test starts them as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
	/**
	 * Every controller built in the current test, kept so that closeAll can tear down the ones
	 * still alive.
	 */
	private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void freshProcess() {
		// Static fields keep their values across tests in one JVM, so an earlier reward, counter,
		// open picker or pen colour would change ad pacing and touch handling here. fillForTest
		// starts false; with it false the reward flows in these tests grant nothing.
		MobileAds.fillForTest = false;
		Start.adsEnabled = true;
		Start.counter = 0;
		Start.interstitialAd = null;
		Main.lastAdTime = 0;
		Main.pendingAction = 0;
		PuzzleView.setPickerOpen(false);
		PuzzleView.selectedColor = Color.RED;
	}

	@After
	public void closeAll() {
		// Activities that their own flow already destroyed are skipped, so each one is torn down
		// only once.
		for (ActivityController<?> controller : opened)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// laid out and takes clicks.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	Start launch() {
		return open(Start.class, null);
	}

	/** The activity that the tap asked for. */
	static Intent started(Activity from, Class<?> expected) {
		// Each call pops the oldest started intent off the shadow's queue. If nothing was started,
		// intent is null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	Main openEditor() {
		return openEditor(launch());
	}

	Main openEditor(Start start) {
		// Robolectric records the started intent but does not launch it, so the intent is replayed
		// into a new controller.
		start.findViewById(R.id.start_button).performClick();
		return open(Main.class, started(start, Main.class));
	}

	levels openPicker(Main main, int buttonId) {
		main.findViewById(buttonId).performClick();
		return open(levels.class, started(main, levels.class));
	}

	static void pick(levels picker, int position) {
		GridView grid = picker.findViewById(R.id.gridview);
		// The cell view must already be laid out at that position for the click to reach the
		// grid's listener. idle then runs whatever the click posted.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	/** Opens the picker from buttonId and taps the cell at position. */
	void add(Main main, int buttonId, int position) {
		pick(openPicker(main, buttonId), position);
	}

	static PuzzleView canvas(Main main) {
		return main.findViewById(R.id.puzzle);
	}

	/** Draws the canvas as the screen would, and returns what it shows. */
	static Bitmap render(Main main) {
		PuzzleView view = canvas(main);
		// The bitmap takes the view's laid-out size, so an unmeasured view with width 0 would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the last argument is the meta state.
		// recycle returns the event to the pool after dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(View view, int fromX, int fromY, int toX, int toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Taps slot i of the toolbar drawn at the canvas bottom. */
	static void toolbar(Main main, int slot) {
		PuzzleView view = canvas(main);
		// The toolbar is a row of iconSize squares ending at viewHeight, and the tap hits the
		// centre of one square. Example: with iconSize 96, slot 2 is tapped at x 240, 48 px above
		// viewHeight.
		tap(view, slot * Main.iconSize + Main.iconSize / 2, view.viewHeight - Main.iconSize / 2);
	}

	static AlertDialog dialog() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null unless the latest alert is still showing, so a dialog that has closed does
		// not count.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static void answer(int which) {
		// Throws when no dialog is showing, because dialog() then returns null.
		dialog().getButton(which).performClick();
		idle();
	}

	static void idle() {
		// Runs every task on the main looper that is due now; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the open colour picker's square at (x, y), held to its edges, then presses OK. */
	static void pickColor(int x, int y) {
		AlertDialog picker = dialog();
		// This is the saturation-brightness square. (0, 0), the top-left corner with no saturation
		// and full brightness, gives white. (0, 10000) is held to the bottom edge, zero
		// brightness, so it gives black.
		View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		touch(square, MotionEvent.ACTION_DOWN, x, y);
		answer(DialogInterface.BUTTON_POSITIVE);
	}
}
