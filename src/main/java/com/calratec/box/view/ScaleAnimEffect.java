package com.calratec.box.view;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the launcher tiles' focus animations: a scale about the tile's centre that keeps its
 * end state, and a fade for the shadow.
 */
public class ScaleAnimEffect {
	private float fromXScale;
	private float toXScale;
	private float fromYScale;
	private float toYScale;
	private long duration;

	/**
	 * Stores the range and duration that the next createAnimation call reads; set them first.
	 */
	public void setAttributs(float fromXScale, float toXScale, float fromYScale, float toYScale,
			long duration) {
		this.fromXScale = fromXScale;
		this.toXScale = toXScale;
		this.fromYScale = fromYScale;
		this.toYScale = toYScale;
		this.duration = duration;
	}

	public Animation createAnimation() {
		ScaleAnimation anim = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		// Fill-after holds the tile at toXScale/toYScale when the animation ends instead of
		// snapping back.
		anim.setFillAfter(true);
		anim.setDuration(duration);
		return anim;
	}

	public Animation alphaAnimation(float fromAlpha, float toAlpha, long duration, long offset) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(duration);
		// The fade begins offset ms after the animation is started.
		anim.setStartOffset(offset);
		return anim;
	}
}
