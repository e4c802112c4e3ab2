/*
 * On a broadcast, shows a SystemUpLoadDialog as a system alert window and closes it three seconds
 * later with a Timer. The dialog and timer are static, so they are shared by every receiver
 * instance. While a dialog is showing, further broadcasts are ignored. CloseActivityTask cancels
 * both and resets them to null, so the next broadcast can show the dialog again.
 */
package com.evvevex.homedisk.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.dialog.SystemUpLoadDialog;

import java.util.Timer;
import java.util.TimerTask;

public class StartUpLoadMessageReceiver extends BroadcastReceiver {

	private static Timer timer;
	private static AlertDialog dialog = null;
	private static final String TAG = "StartUpLoadMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (dialog == null) {
			dialog = new SystemUpLoadDialog(context, R.style.DqqDialogStyleTop);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new CloseActivityTask(), 3 * 1000);
			}
		}
	}

	class CloseActivityTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "RefreshTask ------ ");
			dialog.cancel();
			dialog = null;
			timer.cancel();
			timer = null;
		}

	}
}
