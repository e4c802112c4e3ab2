package com.evvevex.homedisk.onlineplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtils {

	/**
	 * Draws the view into a new bitmap of its current size. Returns null when the view has not
	 * been laid out yet.
	 */
	public static Bitmap getViewBitmap(View v) {
		int w = v.getWidth();
		int h = v.getHeight();
		if (w <= 0 || h <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}
}
