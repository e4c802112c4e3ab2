package com.evvevex.homedisk.onlineplayer.lib;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps, sized to an eighth of the heap. SysApp empties it on low memory.
 */
public class BitmapCache {

	private static BitmapCache mInstance;

	private final LruCache<String, Bitmap> mMemCache;

	private BitmapCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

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
