package com.calratec.box.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

/**
 * Reflections under the launcher tiles.
 */
public class ImageReflect {
	/** The reflection strip is this fraction of the image height. */
	private static final float REFLECT_RATIO = 0.25F;

	/**
	 * Draws the view into a bitmap. A view that has not been laid out yet is measured at its
	 * natural size (an ImageView's drawable or background) and laid out at that size first.
	 * Returns null when the view has no size at all.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		int w = view.getWidth();
		int h = view.getHeight();
		if (w <= 0 || h <= 0) {
			// UNSPECIFIED with size 0 lets the view report its natural size; the layout call gives
			// it bounds so draw() has something to paint.
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
			w = view.getMeasuredWidth();
			h = view.getMeasuredHeight();
			view.layout(0, 0, w, h);
		}
		if (w <= 0 || h <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Makes the reflection strip of a bitmap: the bottom quarter, after cutting cutHeight rows
	 * off the bottom, flipped upside down and fading from half opacity to transparent.
	 * Returns null for a null or too small bitmap.
	 */
	public static Bitmap createCutReflectedImage(Bitmap bitmap, int cutHeight) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight() - cutHeight;
		// Example: 200 px tall with cutHeight 20 gives h 180 and a 45 px strip. A cutHeight at or
		// above the height makes the strip zero or negative, so null is returned.
		int reflectHeight = (int) (h * REFLECT_RATIO);
		if (w <= 0 || reflectHeight <= 0)
			return null;

		Matrix matrix = new Matrix();
		// The vertical flip puts the bottom rows of the kept part at the top of the strip.
		matrix.preScale(1, -1);
		Bitmap flipped = Bitmap.createBitmap(bitmap, 0, h - reflectHeight, w, reflectHeight,
				matrix, false);

		Bitmap reflection = Bitmap.createBitmap(w, reflectHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(reflection);
		canvas.drawBitmap(flipped, 0, 0, null);
		flipped.recycle();

		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, reflectHeight, 0x80FFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
		// DST_IN keeps the drawn pixels and scales their alpha by the gradient's, from 0x80 (half)
		// at the top to 0 at the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, w, reflectHeight, paint);
		return reflection;
	}
}
