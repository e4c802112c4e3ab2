/*
 * Performs an automatic login on a background thread. On success it marks the app as logged in,
 * persists the user name and the login flag, and runs app-wide initialisation, including local
 * storage paths and saved settings. doInBackground returns a status code: -3 when
 * LoginUtil.detector rejects the app, otherwise whatever ZLoginBean.doAutoLogin returns.
 * onPostExecute maps the codes 1, -2, -3, -4 and -1 to messages that appear only when an activity
 * was supplied, then passes every code to the activity's hiddenProgress.
 */
package com.evvevex.homedisk.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.activities.AppMainMenuActivity;
import com.evvevex.homedisk.core.net.ZLoginBean;
import com.evvevex.homedisk.utils.LoginUtil;

import java.io.File;

/**
 * 同时完成更新内存中的和更新本地存好的用户信息
 * 
 */
public class NewAutoLoginTask extends AsyncTask<String, Integer, Integer> {
	private SysApp app;
	AppMainMenuActivity mActivity;

	public NewAutoLoginTask(AppMainMenuActivity mActivity) {
		this.mActivity = mActivity;
		app = (SysApp) mActivity.getApplicationContext();
	}

	/**
	 * With only the app supplied, mActivity stays null, so apart from the stored state the login
	 * succeeds or fails silently.
	 */
	public NewAutoLoginTask(SysApp app) {
		this.app = app;
	}

	@Override
	protected Integer doInBackground(String... params) {
		ZLoginBean zLoginBean = null;
		int result = 0;
		if (LoginUtil.detector(app)) {
			zLoginBean = new ZLoginBean(app);
			result = zLoginBean.doAutoLogin();
		} else {
			// onPostExecute shows -3 to the user as a cloud connection failure.
			result = -3;
		}
		return result;
	}

	/**
	 * 任务初始化
	 */
	private void taskInit() {

		// Uses external storage when it is mounted and the data directory otherwise; both folders
		// hang off the same base path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			app.LOCAL_ROOT_FLODER = Environment.getExternalStorageDirectory()
					.getPath() + "/" + "Panbox";
			app.LOCAL_THUMB_DIR = Environment.getExternalStorageDirectory()
					.getPath() + "/" + "Panbox_cache/";
		} else {
			app.LOCAL_ROOT_FLODER = Environment.getDataDirectory().getPath()
					+ "/" + "Panbox";
			app.LOCAL_THUMB_DIR = Environment.getDataDirectory().getPath() + "/"
					+ "Panbox_cache/";
		}

		// LOCAL_THUMB_DIR ends with a slash, so the file name is appended directly.
		app.LOGIN_USER_INFO_PATH = app.LOCAL_THUMB_DIR
				+ app.LOGIN_USER_INFO_NAME;

		File cacheFile = new File(app.LOCAL_THUMB_DIR);
		if (!cacheFile.exists()) {
			// Creates the cache directory, with any missing parents, when it does not yet exist.
			cacheFile.mkdirs();
		}

		// Saves the chosen paths and the screen size in the "sysapp" preferences.
		SharedPreferences preferences = app.getSharedPreferences("sysapp", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LOCAL_ROOT_FLODER", app.LOCAL_ROOT_FLODER);
		editor.putString("LOCAL_THUMB_DIR", app.LOCAL_THUMB_DIR);
		editor.putInt("SCREEN_WIDTH", app.SCREEN_WIDTH);
		editor.putInt("SCREEN_HEIGHT", app.SCREEN_HEIGHT);
		editor.commit();

		preferences = app.getSharedPreferences("AlbumSetting", Context.MODE_PRIVATE);
		app.intTakePhotoMode = preferences.getInt("intTakePhotoMode", 2);
		app.isUploadWithWifi = preferences.getBoolean("isPhotoUploadWithWifi",
				true);
		app.strAlbumUploadPath = preferences.getString("uploadPath", "/我的相册/");

		// 云盘设置
		preferences = app.getSharedPreferences("DiskSetting", Context.MODE_PRIVATE);
		// Replaces the isUploadWithWifi value just read from AlbumSetting, so the disk setting is
		// the one left on the app.
		app.isUploadWithWifi = preferences.getBoolean("isUploadWithWifi", true);
	}

	/**
	 * app初始化
	 * 
	 */
	private void appInit() {
		app.serviceInit(); // 启动服务

		// taskInit runs after serviceInit and init, so the paths and settings are assigned last.
		app.init();
		taskInit();

		Log.e("lxl", "初始化完成");
	}

	@Override
	protected void onPostExecute(Integer result) {

		// Any result other than 1 leaves LOGIN_STATE at 0.
		app.LOGIN_STATE = 0;

		if (result == 1) {
			app.LOGIN_STATE = 1;
			// The user name used for login becomes the app's UserEmail.
			app.UserEmail = app.LOGIN_USERNAME;

			SharedPreferences islogin = app.getSharedPreferences("islogin", Context.MODE_PRIVATE);// 写入数据
																				
			if (islogin != null) {
				SharedPreferences.Editor editor = islogin.edit();
				editor.putBoolean("isLogin", true);
				editor.commit();
			}

			SharedPreferences preferences = app.getSharedPreferences("sysapp",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("LOGIN_USERNAME", app.LOGIN_USERNAME);
			editor.commit();

			// Initialisation happens only after a successful login, once the login flag and the
			// user name have been stored.
			appInit();

			if (null != mActivity) {
				Toast.makeText(mActivity, R.string.login_info_success, Toast.LENGTH_SHORT)
						.show();
			}

		} else if (result == -2) {
			if (null != mActivity) {
				Toast.makeText(mActivity, R.string.login_info_fail_userOrPwd, Toast.LENGTH_SHORT)
						.show();
			}

		} else if (result == -3) {
			if (null != mActivity) {
				Toast.makeText(mActivity, R.string.network_cloud_connect_fail_text, Toast.LENGTH_SHORT)
						.show();
			}

		} else if (result == -4) {
			if (null != mActivity) {
				AlertDialog.Builder builders = new AlertDialog.Builder(
						mActivity);
				builders.setTitle(
						mActivity
								.getText(R.string.dialog_network_server_connect_fail_title))
						.setMessage(
								mActivity
										.getText(R.string.dialog_network_server_connect_fail_msg))
						.setPositiveButton(
								mActivity.getText(R.string.dialog_btn_for_sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}

		} else if (result == -1) {
			if (null != mActivity) {
				Toast.makeText(mActivity,
						R.string.network_cloud_do_not_connect, Toast.LENGTH_SHORT).show();
			}

		}

		if (null != mActivity) {

			// Runs for every result code, including codes that get no message of their own above.
			mActivity.hiddenProgress(result);

		}

	}

}
