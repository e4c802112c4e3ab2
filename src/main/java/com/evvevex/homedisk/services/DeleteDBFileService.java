/*
 * Each start request builds a DBHelper on the application, calls deleteAllDirectory() and then
 * closes it with cleanUp(). onBind returns null, so binding gives no interface.
 */
package com.evvevex.homedisk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.sql.DBHelper;

public class DeleteDBFileService extends Service {

	private SysApp app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		app = (SysApp) this.getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		DBHelper mDBHelper = new DBHelper(app);
		mDBHelper.deleteAllDirectory();
		mDBHelper.cleanUp();
	}
}
