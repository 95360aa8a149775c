/*
 * Decodes a drawable resource at reduced resolution in two passes: the first reads only the size,
 * the second decodes with the chosen sample size.
 */
package graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
	/**
	 * Decodes a resource with the largest power-of-two sample size that keeps both sides at least
	 * the requested size.
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		// Example: for a 1000x800 picture and a 200x200 request, 2 fits (500x400) and 4 fits
		// (250x200), but 8 gives 125 < 200, so the sample size is 4. If the request is larger than
		// the picture, the full size is decoded.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
			sampleSize *= 2;
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
