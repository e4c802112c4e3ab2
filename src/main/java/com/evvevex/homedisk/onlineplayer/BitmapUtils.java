package com.evvevex.homedisk.onlineplayer;

import android.graphics.Bitmap;
import android.view.View;

import com.calratec.box.view.ImageReflect;

/**
 * Holds no state; the drawing itself is left to ImageReflect.
 */
public class BitmapUtils {

	/**
	 * Draws the view into a new bitmap of its current size, or null when it has no size.
	 */
	public static Bitmap getViewBitmap(View v) {
		return ImageReflect.convertViewToBitmap(v);
	}
}
