/*
 * Fills a new DisplayMetrics from the default display of the given window manager, giving the
 * caller its size and density.
 */
package util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {
	/**
	 * The metrics of the window manager's default display.
	 */
	public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
