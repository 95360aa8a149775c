/*
 * Sets up Start, draws its whole window, decor view included, into an ARGB bitmap of the laid-out
 * size, and writes it as target/start.png. Nothing is asserted; the test fails only if setup,
 * drawing or the write throws, for example when the target folder is missing.
 */
package bradezo.dress.easter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: launches Start as a device would, with Robolectric as the host, and writes what the
 * screen shows to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
	@Test
	public void launch() throws Exception {
		Activity start = Robolectric.buildActivity(Start.class).setup().get();
		View screen = start.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
