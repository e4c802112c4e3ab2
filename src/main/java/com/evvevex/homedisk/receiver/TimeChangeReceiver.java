/*
 * Forwards each broadcast to the BaseActivity set through setBaseActivty by calling its
 * changeTime(). Until an activity is set, or after null is set, only the final log line runs.
 */
package com.evvevex.homedisk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvevex.homedisk.BaseActivity;

public class TimeChangeReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "TimeChangeReceiver";

	private BaseActivity mActivity;

	/**
	 * Only gates the "TIME CHANGED" log line.
	 */
	private boolean DBG = true;

	/**
	 * set Activity
	 * 
	 * @param activity
	 */
	public void setBaseActivty(BaseActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mActivity != null) {
			mActivity.changeTime();
			if (DBG) Log.i(LOG_TAG, "TIME CHANGED");
		}
		Log.i(LOG_TAG, "onReceive ---   is Over");
	}

}
