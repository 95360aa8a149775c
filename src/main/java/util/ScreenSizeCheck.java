/*
 * Compares the configuration's screen width in dp with a threshold, and equal counts as fitting.
 */
package util;

import android.content.res.Resources;

public class ScreenSizeCheck {
	/**
	 * Whether the screen is at least dp density-independent pixels wide.
	 */
	public static boolean fitsWidth(int dp, Resources resources) {
		return resources.getConfiguration().screenWidthDp >= dp;
	}
}
