/*
 * Turns each battery broadcast into a whole-number percentage kept in a static SysApp field; the
 * receiver keeps no state of its own.
 */
package com.evvevex.homedisk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.evvevex.homedisk.SysApp;

/**
 * Keeps SysApp.batterPercent up to date from ACTION_BATTERY_CHANGED.
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division truncates, so level 37 on scale 200 gives 3700 / 200 = 18.
		SysApp.batterPercent = level * 100 / scale;
	}
}
