/*
 * Scales a bitmap to the requested size without filtering, raising each dimension to at least one
 * pixel.
 */
package com.miletor.utils;

import android.graphics.Bitmap;

public class ImageUtils {
	public final static Bitmap getResizeImage(Bitmap bitmap, int width, int height) {
    	return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), false);
    }

}
