package com.evvevex.homedisk.onlineplayer.lib;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so a pending message does not keep an Activity alive.
 * getOwner() returns null once the owner has been collected.
 */
public abstract class WeakHandler<T> extends Handler {
	private WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		// Only a weak reference is kept; handleMessage code must expect getOwner() to return null.
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
