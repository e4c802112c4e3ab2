/*
 * On any broadcast, opens DiskMainActivity through the application context.
 */
package com.evvevex.homedisk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.activities.DiskMainActivity;

public class OpenUpLoadInfoReceiver extends BroadcastReceiver {

	private SysApp app;

	public void onReceive(Context context, Intent intent) {
		app = (SysApp) context.getApplicationContext();
		Intent mainActivity = new Intent(context, DiskMainActivity.class);
		// NEW_TASK is required when starting from a non-activity context; CLEAR_TOP removes
		// activities above an existing DiskMainActivity instead of stacking another.
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		app.startActivity(mainActivity);
	}

}
