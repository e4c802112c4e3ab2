package com.evvevex.homedisk.onlineplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself focused, so an ellipsize="marquee" title keeps
 * scrolling without taking the D-pad focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A marquee only scrolls while its view is focused, so answering true keeps it moving.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
