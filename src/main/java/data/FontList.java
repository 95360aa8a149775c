/*
 * Lists the files in the fonts folder under the system root directory as a map from path to label.
 */
package data;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * The font files of the system font folder (/system/fonts on a device).
 */
public class FontList {
	/**
	 * Keys are the files' paths, values their labels: the file name without its extension.
	 */
	public static HashMap<String, String> getFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		File[] files = new File(Environment.getRootDirectory(), "fonts").listFiles();
		// listFiles gives null when the folder is missing or unreadable. The caller then gets an
		// empty map, never null.
		if (files == null)
			return fonts;
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			// dot > 0 skips folders, files without an extension and names such as ".x" whose only
			// dot is at index 0. A HashMap keeps no order.
			if (file.isFile() && dot > 0)
				fonts.put(file.getPath(), name.substring(0, dot));
		}
		return fonts;
	}
}
