/*
 * Each start request asks the system to open updateTV.apk from the app's LOCAL_ROOT_FLODER with
 * the package-archive MIME type, which hands the file to the package installer.
 */
package com.evvevex.homedisk.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.evvevex.homedisk.SysApp;

import java.io.File;

public class InstallSelfService extends Service {

	private SysApp app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 服务创建时执行
	 * */
	@Override
	public void onCreate() {
		app = (SysApp) this.getApplicationContext();
	}

	/**
	 * 服务调用此方法执行服务
	 * */
	@Override
	public void onStart(Intent intent, int startId) {
		Intent installApk = new Intent(Intent.ACTION_VIEW);

		installApk.setDataAndType(Uri.fromFile(new File(app.LOCAL_ROOT_FLODER,
				"updateTV.apk")), "application/vnd.android.package-archive");
		// NEW_TASK is required because a Service, not an Activity, starts this activity.
		installApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(installApk);
	}
}
