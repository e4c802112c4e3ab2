package com.evvevex.homedisk.onlineplayer.lib;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps. SysApp empties it on low memory.
 */
public class BitmapCache {

	private static BitmapCache mInstance;
	/**
	 * Holds at most 32 bitmaps: without a sizeOf override each entry counts as one.
	 */
	private final LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>(32);

	/**
	 * Created lazily; synchronized so two threads never get different instances.
	 */
	public static synchronized BitmapCache getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapCache();
		}
		return mInstance;
	}

	public void clear() {
		mMemCache.evictAll();
	}
}
