package com.belrerex.social.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * Encodes the bitmap in the given format at full quality.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is ignored by the lossless PNG; for JPEG it gives the largest output.
		bitmap.compress(format, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * A copy scaled to exactly width x height; the source bitmap is left as it is.
	 */
	public static Bitmap zoomBitMap(Bitmap bitmap, int width, int height) {
		// true smooths the scaled pixels; a width or height of 0 or less throws
		// IllegalArgumentException.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
