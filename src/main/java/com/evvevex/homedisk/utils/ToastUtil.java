package com.evvevex.homedisk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast and returns it, so the caller can cancel it later.
 */
public class ToastUtil {

	public static Toast TextToast(Context context, int resId, int duration) {
		Toast toast = Toast.makeText(context, resId, duration);
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		toast.show();
		return toast;
	}

	public static Toast TextToast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		return toast;
	}
}
