/*
 * Drives the card editor through what a user does in it: picking templates and decorations,
 * moving, sizing, reordering and deleting stickers, editing text, drawing, colours, clearing, ad
 * pacing, preview, sharing and saving on back. Results are read from Main's statics, from the
 * PuzzleView's fields and from pixels of a render. render is called before touches that aim at
 * stickers or handles, so the canvas has drawn its current state first.
 */
package bradezo.dress.easter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

public class EditorTest extends AppFlow {
	@Test
	public void editorOpensWithBannerScaledIconsAndLockLists() {
		Main main = openEditor();
		assertFalse(main.isFinishing());
		// The banner height comes from Main.adHeight, and the editor buttons are sized to
		// iconSize, the same size the trash icon bitmap is scaled to.
		assertEquals(Main.adHeight, main.findViewById(R.id.ad).getLayoutParams().height);
		int buttonHeight = main.findViewById(R.id.template).getLayoutParams().height;
		assertEquals(buttonHeight, Main.iconSize);
		assertEquals(buttonHeight, Main.trashIcon.getWidth());
		// Each lock list has one entry per picker item. With no saved prefs, entry 19 is unlocked
		// and entry 20 is locked.
		assertEquals(24, Main.backItems.size());
		assertEquals(24, Main.decorItems.size());
		assertEquals("unlock", Main.backItems.get(19).getStatus());
		assertEquals("lock", Main.decorItems.get(20).getStatus());
	}

	@Test
	public void pickerShowsEveryCellWithTheLockOnTheLastFour() {
		Main main = openEditor();
		// A picture that decodes to exactly the cell's 128x128 px, as the 64 px art does at xhdpi.
		int first = AnalyticsMainApp.templateImages.get(0);
		// The swap is undone in finally because templateImages is a static that every later test
		// reads.
		AnalyticsMainApp.templateImages.set(0, R.drawable.plus);
		levels picker;
		try {
			picker = openPicker(main, R.id.template);
		} finally {
			AnalyticsMainApp.templateImages.set(0, first);
		}
		GridView grid = picker.findViewById(R.id.gridview);
		assertEquals(24, grid.getCount());
		for (int i = 0; i < 24; i++) {
			// Each cell is an ImageView holding a BitmapDrawable. Cell i must show the lock pixel
			// exactly when i >= 20, which covers the last four of the 24.
			Bitmap cell = ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
			// The lock art is yellow where it lands, in the top-left quarter.
			assertEquals("cell " + i, i >= 20, cell.getPixel(6, 32) == 0xFFFBC02D);
		}
	}

	@Test
	public void templateBecomesTheStretchedBackground() {
		Main main = openEditor();
		levels picker = openPicker(main, R.id.template);
		pick(picker, 2);
		// Picking an unlocked cell closes the picker.
		assertTrue(picker.isFinishing());
		PuzzleView canvas = canvas(main);
		// The template is scaled to the view's width and to viewHeight, not to getHeight.
		assertEquals(canvas.getWidth(), canvas.backgroundBitmap.getWidth());
		assertEquals(canvas.viewHeight, canvas.backgroundBitmap.getHeight());
		// Template 2 leaves the background colour button enabled. A later test shows that this
		// depends on which template is chosen.
		assertTrue(Main.colorPickerEnabled);
	}

	@Test
	public void stickerDragsResizesRotatesComesToFrontAndIsDeleted() {
		Main main = openEditor();
		PuzzleView canvas = canvas(main);
		add(main, R.id.attr, 0);
		// The newly added sticker becomes the selection. The later drag shows that it starts at x
		// 0.
		StickerItem first = canvas.selected;
		int size = first.getWidth(), top = first.getY();
		assertEquals(1, canvas.items.size());
		render(main);
		// The drag starts at the sticker's centre and moves by (100, 20), and the sticker follows
		// by exactly that amount.
		drag(canvas, size / 2, top + size / 2, size / 2 + 100, top + size / 2 + 20);
		assertEquals(100, first.getX());
		assertEquals(top + 20, first.getY());

		render(main);
		// The corner handle sits on the frame's top-right corner.
		drag(canvas, 105 + size, top + 25, 125 + size, top + 5);
		assertEquals(size + 20, first.getWidth());
		assertEquals(size + 20, first.getHeight());
		assertEquals(top, first.getY());

		// For a decoration, slot 0 enlarges and slot 1 shrinks. The one-pixel tolerance allows for
		// rounding in the scale steps.
		toolbar(main, 0);
		assertTrue(first.getWidth() > size + 20);
		toolbar(main, 1);
		assertEquals(size + 20, first.getWidth(), 1);

		// A second sticker is added at the default place and covers the left part of the first.
		add(main, R.id.attr, 1);
		StickerItem second = canvas.selected;
		render(main);
		// x 110 + size lies inside the first sticker, which spans 100 to 120 + size, and to the
		// right of the second, which spans 0 to size.
		tap(canvas, 110 + size, top + size / 2);
		assertSame(first, canvas.selected);
		assertSame(second, canvas.items.get(1));
		// Slot 2 moves the selection to the last index of items, the front.
		toolbar(main, 2);
		assertSame(first, canvas.items.get(1));
		// Slot 3 deletes the selection, which leaves the second sticker alone at index 0.
		toolbar(main, 3);
		assertEquals(1, canvas.items.size());
		assertSame(second, canvas.items.get(0));
		// A drag where the deleted sticker lay moves the one that it covered.
		drag(canvas, 140, top + 10, 160, top + 10);
		assertEquals(20, second.getX());
	}

	@Test
	public void frontAfterDeleteLeavesTheCardAsItWas() {
		Main main = openEditor();
		PuzzleView canvas = canvas(main);
		add(main, R.id.attr, 0);
		StickerItem decoration = canvas.selected;
		int x = decoration.getX() + decoration.getWidth() / 2, y = decoration.getY() + decoration.getWidth() / 2;
		// This pixel is read before the text is added, so it can later show that the card looks
		// the same again.
		int shown = render(main).getPixel(x, y);
		// The new text becomes the selection, so the text toolbar is shown. There, slot 5 deletes
		// and slot 4 brings to the front.
		main.findViewById(R.id.text).performClick();
		render(main);
		toolbar(main, 5);
		// The front action runs with nothing selected after the delete and must change nothing.
		toolbar(main, 4);
		assertEquals(1, canvas.items.size());
		assertEquals(shown, render(main).getPixel(x, y));

		// The same order with the decoration's toolbar: delete in slot 3, then front in slot 2,
		// and the list is left empty.
		tap(canvas, x, y);
		toolbar(main, 3);
		toolbar(main, 2);
		assertTrue(canvas.items.isEmpty());
	}

	@Test
	public void stickerDraggedIntoTheButtonBarIsRemoved() {
		Main main = openEditor();
		PuzzleView canvas = canvas(main);
		add(main, R.id.attr, 0);
		// Held by its top edge, it goes down until that edge is in the bar.
		drag(canvas, 45, canvas.selected.getY() + 5, 45, canvas.getHeight() - 5);
		render(main);
		assertEquals(0, canvas.items.size());
	}

	@Test
	public void lockedItemOpensTheUnlockDialogAndOnlyARewardUnlocksIt() {
		Main main = openEditor();
		levels picker = openPicker(main, R.id.attr);
		// Cell 22 is locked, so picking it places nothing and opens the unlock dialog.
		pick(picker, 22);
		assertTrue(canvas(main).items.isEmpty());
		// While fillForTest is false the reward never comes: the item stays locked and the picker
		// stays open.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("lock", Main.decorItems.get(22).getStatus());
		assertFalse(picker.isFinishing());

		// With fillForTest on, the reward unlocks the item and closes the picker, but no sticker
		// is placed.
		MobileAds.fillForTest = true;
		picker = openPicker(main, R.id.attr);
		pick(picker, 22);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("unlock", Main.decorItems.get(22).getStatus());
		assertTrue(picker.isFinishing());
		assertTrue(canvas(main).items.isEmpty());
		// The unlock is still there after another editor has opened.
		openEditor();
		assertEquals("unlock", Main.decorItems.get(22).getStatus());
	}

	@Test
	public void savedLockStatesComeBackAndNewEntriesPastTwentyStartLocked() {
		// The saved JSON holds 22 entries: str1 locked, and str2 to str22 unlocked.
		StringBuilder saved = new StringBuilder("[{\"name\":\"str1\",\"status\":\"lock\"}");
		for (int i = 2; i <= 22; i++)
			saved.append(",{\"name\":\"str").append(i).append("\",\"status\":\"unlock\"}");
		Start start = launch();
		// The value is written after Start has opened prefs and before the editor reads the key
		// backs.
		Start.prefs.edit().putString("backs", saved.append("]").toString()).commit();

		openEditor(start);
		// Saved states win over the defaults: index 0 is locked, and 1 to 21 are unlocked even
		// though 20 and 21 would start locked. Index 22, which is missing from the JSON, is added
		// locked. decorItems, with nothing saved, keeps its default.
		assertEquals("lock", Main.backItems.get(0).getStatus());
		assertEquals("unlock", Main.backItems.get(1).getStatus());
		assertEquals("unlock", Main.backItems.get(21).getStatus());
		assertEquals("lock", Main.backItems.get(22).getStatus());
		assertEquals("lock", Main.decorItems.get(20).getStatus());
	}

	@Test
	public void textStickerIsEditedByATapAndSizedFromItsToolbar() {
		Main main = openEditor();
		PuzzleView canvas = canvas(main);
		main.findViewById(R.id.text).performClick();
		StickerItem text = canvas.selected;
		// A new text sticker shows the R.string.promt text and becomes the selection.
		assertEquals(main.getString(R.string.promt), text.getText());
		render(main);

		// A tap on the selected text opens an edit dialog. Its field starts empty while the prompt
		// is showing, and on later taps it holds the current text.
		tap(canvas, 150, 150);
		EditText field = (EditText) shadowOf(dialog()).getView();
		assertEquals("", field.getText().toString());
		field.setText("Happy Easter");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Happy Easter", text.getText());
		tap(canvas, 150, 150);
		field = (EditText) shadowOf(dialog()).getView();
		assertEquals("Happy Easter", field.getText().toString());
		field.setText("lost");
		// Cancel drops what was typed.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Happy Easter", text.getText());

		// In the text toolbar, slot 1 grows the text size and slot 2 shrinks it, and a render lets
		// the paint take the new size. One grow gives 55, and twelve shrinks end at 5, the
		// smallest size they reach.
		toolbar(main, 1);
		render(main);
		assertEquals(55, text.getPaint().getTextSize(), 0);
		for (int i = 0; i < 12; i++)
			toolbar(main, 2);
		render(main);
		assertEquals(5, text.getPaint().getTextSize(), 0);

		// Slot 0 opens the colour picker, and (0, 10000) picks black for the text paint.
		toolbar(main, 0);
		pickColor(0, 10000);
		render(main);
		assertEquals(Color.BLACK, text.getPaint().getColor());

		// Dragging by (20, 50) from (150, 150) leaves the text at (120, 150), so it started at
		// (100, 100).
		drag(canvas, 150, 150, 170, 200);
		assertEquals(120, text.getX());
		assertEquals(150, text.getY());
		// A second text goes on top of the first, and slot 5 deletes it.
		main.findViewById(R.id.text).performClick();
		toolbar(main, 5);
		// A drag where the deleted text lay moves the text that it covered.
		drag(canvas, 150, 200, 170, 200);
		// The 20 px drag moves the first text from 120 to 140.
		assertEquals(140, text.getX());
		// Slot 5 deletes the text that the drag selected, which empties the card.
		toolbar(main, 5);
		assertTrue(canvas.items.isEmpty());
	}

	@Test
	public void fontSlotOpensTheFontGridAndThePickedFaceIsSet() throws Exception {
		Main main = openEditor();
		main.findViewById(R.id.text).performClick();
		render(main);
		// Slot 3 of the text toolbar does not open the font screen at once; it only sets a request
		// that the editor's timer picks up.
		toolbar(main, 3);
		// The editor's timer polls for the request every 500 ms.
		Thread.sleep(1200);
		// The 1200 ms sleep covers more than two polling periods. idle then runs what was posted
		// to the main looper, which starts the font screen.
		idle();
		choose_font fonts = open(choose_font.class, started(main, choose_font.class));
		GridView grid = fonts.findViewById(R.id.gridview);
		// The test host's fonts folder gives three entries, each labelled with its file name
		// without path or extension.
		assertEquals(3, grid.getCount());
		String label = ((CheckedTextView) grid.getChildAt(0)).getText().toString();
		assertTrue(label, label.startsWith("DejaVu") && !label.contains("/") && !label.endsWith(".ttf"));
		// Picking a face sets it both on the selected text and on the canvas's typeface field, and
		// the font screen then finishes with result code 2.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNotNull(canvas(main).selected.getTypeface());
		assertSame(canvas(main).typeface, canvas(main).selected.getTypeface());
		assertEquals(2, shadowOf(fonts).getResultCode());
		assertTrue(fonts.isFinishing());
	}

	@Test
	public void cornerResizeStopsAtThirtyAndAMissHidesTheToolbar() {
		Main main = openEditor();
		PuzzleView canvas = canvas(main);
		add(main, R.id.attr, 0);
		StickerItem sticker = canvas.selected;
		render(main);
		// The corner handle is dragged far down and left, and both sides stop at 30 instead of
		// shrinking further.
		drag(canvas, sticker.getWidth() + 5, sticker.getY() + 5, -1000, 5000);
		assertEquals(30, sticker.getWidth());
		assertEquals(30, sticker.getHeight());

		// After a tap that hits no sticker, the sticker reports isVisible false, and toolbar slot
		// 3 no longer deletes it.
		tap(canvas, 300, 50);
		assertFalse(sticker.isVisible());
		toolbar(main, 3);
		assertEquals(1, canvas.items.size());
	}

	@Test
	public void drawModeKeepsStrokesAndCyclesThePenWidth() {
		Main main = openEditor();
		PuzzleView canvas = canvas(main);
		// The mode button switches to drawing with a pen of width 5.
		main.findViewById(R.id.mode).performClick();
		assertEquals(5, PuzzleView.strokePaint.getStrokeWidth(), 0);
		drag(canvas, 100, 300, 400, 300);
		// The stroke survives a template being picked: the pixel midway along it still has the pen
		// colour fillColor.
		add(main, R.id.template, 0);
		assertEquals(Main.fillColor, render(main).getPixel(250, 300));

		// The first tap only switches back to drawing; the next ones cycle the width.
		for (int width : new int[] {5, 10, 20, 5}) {
			main.findViewById(R.id.mode).performClick();
			assertEquals(width, PuzzleView.strokePaint.getStrokeWidth(), 0);
		}
	}

	@Test
	public void penColourSwatchSetsTheStrokeColour() {
		Main main = openEditor();
		Button swatch = main.findViewById(R.id.col1);
		// Swatch col1 opens the colour picker, and (0, 0) picks white. White then becomes both the
		// stroke colour and the swatch's background.
		swatch.performClick();
		pickColor(0, 0);
		assertEquals(Color.WHITE, Main.fillColor);
		assertEquals(Color.WHITE, ((ColorDrawable) swatch.getBackground()).getColor());
		drag(canvas(main), 100, 300, 400, 300);
		assertEquals(Color.WHITE, render(main).getPixel(250, 300));
	}

	@Test
	public void backgroundColourFillsBehindTemplatesWithTransparentGroundOnly() {
		Main main = openEditor();
		add(main, R.id.template, 0);
		// After template 0 the colour button still works, and the white fill shows at (2, 2).
		main.findViewById(R.id.color).performClick();
		pickColor(0, 0);
		assertEquals(Color.WHITE, render(main).getPixel(2, 2));

		int first = AnalyticsMainApp.templateImages.get(0);
		// pencil1 is used as template 0 to turn the colour button off. The swap is undone in
		// finally.
		AnalyticsMainApp.templateImages.set(0, R.drawable.pencil1);
		try {
			add(main, R.id.template, 0);
		} finally {
			AnalyticsMainApp.templateImages.set(0, first);
		}
		assertFalse(Main.colorPickerEnabled);
		main.findViewById(R.id.color).performClick();
		// With colorPickerEnabled false, the colour button opens no dialog.
		assertNull(dialog());
	}

	@Test
	public void newClearsTheCardAfterConfirming() {
		Main main = openEditor();
		PuzzleView canvas = canvas(main);
		add(main, R.id.template, 0);
		add(main, R.id.attr, 0);
		// Before New, the card gets a template, a sticker, a background colour and a stroke.
		main.findViewById(R.id.color).performClick();
		pickColor(0, 0);
		main.findViewById(R.id.mode).performClick();
		drag(canvas, 100, 300, 400, 300);

		main.findViewById(R.id.newb).performClick();
		// Declining New keeps everything.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, canvas.items.size());
		main.findViewById(R.id.newb).performClick();
		// Confirming removes the background and the stickers and resets brushColor to black. The
		// old stroke's pixel then shows black, and the counter is at -1.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(canvas.backgroundBitmap);
		assertTrue(canvas.items.isEmpty());
		assertEquals(Color.BLACK, Main.brushColor);
		assertEquals(Color.BLACK, render(main).getPixel(250, 300));
		assertEquals(-1, Start.counter);
	}

	@Test
	public void interstitialShowsEveryFourthCountOrAfterTwoMinutes() {
		Main main = openEditor();
		// Two minutes pass first, so the first New comes long after lastAdTime.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		// Each confirmed New moves the counter. An interstitial, seen as a change in lastAdTime,
		// comes with the rounds that leave the counter at 3: the sequence is 3 (shown), 2, 1, 3
		// (shown).
		for (int count : new int[] {3, 2, 1, 3}) {
			long shown = Main.lastAdTime;
			// A second passes each round, so a newly shown ad can record a lastAdTime that differs
			// from the one read before.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			main.findViewById(R.id.newb).performClick();
			answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals(count, Start.counter);
			assertEquals(count == 3, shown != Main.lastAdTime);
		}

		// Inside a day after a reward no ad is counted.
		Start.lastRewardedTime = System.currentTimeMillis();
		main.findViewById(R.id.newb).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// With the reward less than a day old, the counter stays at 3 and adsEnabled turns off.
		assertEquals(3, Start.counter);
		assertFalse(Start.adsEnabled);
	}

	@Test
	public void previewShowsTheComposedPictureUntilTapped() {
		Main main = openEditor();
		add(main, R.id.attr, 0);
		// Preview shows Main.composedBitmap, which is viewHeight tall, in a dialog that closes
		// when its image is tapped.
		main.findViewById(R.id.preview).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		ImageView image = preview.findViewById(R.id.Image1);
		assertSame(Main.composedBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(canvas(main).viewHeight, Main.composedBitmap.getHeight());
		image.performClick();
		assertFalse(preview.isShowing());
	}

	@Test
	public void shareSavesAJpegAndOffersItIgnoringTapsWithinASecondAndNothingUnsaved() throws Exception {
		Main main = openEditor();
		// The clock moves a second before each Share that should work, because a tap within a
		// second of the last one starts nothing.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		add(main, R.id.attr, 0);
		main.findViewById(R.id.share).performClick();
		// Share saves the card and starts a chooser that wraps a send intent. Its stream is
		// main.savedUri, which holds a JPEG as wide as the canvas.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(main.savedUri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		assertJpeg(main, main.savedUri);

		// An immediate second tap starts nothing; a tap one second later starts another chooser.
		main.findViewById(R.id.share).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		main.findViewById(R.id.share).performClick();
		assertNotNull(shadowOf(main).getNextStartedActivity());

		// A RESULT_OK from the chooser leaves the counter at -1.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(-1, Start.counter);

		// Once the sticker is deleted the card is empty, and the earlier picture is not offered.
		long lastId = ContentUris.parseId(main.savedUri);
		toolbar(main, 3);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		main.findViewById(R.id.share).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		// A write that fails, as on a full storage, offers nothing and says so.
		add(main, R.id.attr, 0);
		// This stream accepts every byte and throws only on close, so the failure comes at the
		// very end of the write. The toast then shows img_not_saved.
		shadowOf(main.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastId + 1),
				new OutputStream() {
					@Override
					public void write(int b) {
					}

					@Override
					public void close() throws IOException {
						throw new IOException("No space left on device");
					}
				});
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		main.findViewById(R.id.share).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.img_not_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksToSaveAndSavesOnlyOnYes() throws Exception {
		Main main = openEditor();
		add(main, R.id.attr, 0);
		// Back on a card with a sticker asks whether to save. Yes saves a JPEG and finishes the
		// editor.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertJpeg(main, main.savedUri);

		main = openEditor();
		add(main, R.id.attr, 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// No finishes the editor without saving, so savedUri stays null.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertNull(main.savedUri);

		main = openEditor();
		// On an empty card, even Yes saves nothing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertNull(main.savedUri);
	}

	/**
	 * Decodes the saved picture through the content resolver and checks only its width against the
	 * canvas. A failed decode gives null, and getWidth then throws.
	 */
	private static void assertJpeg(Main main, Uri saved) throws Exception {
		try (InputStream in = main.getContentResolver().openInputStream(saved)) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			assertEquals(canvas(main).getWidth(), picture.getWidth());
		}
	}
}
