/*
 * Runs a login off the UI thread and then applies its outcome on the UI thread. doInBackground
 * takes the account and password from execute's arguments. It returns -3 when LoginUtil.detector
 * finds no usable network; otherwise it returns the code from ZLoginBean.doLogin. onPostExecute
 * maps that code. On 1 it stores the user on the shared SysApp, saves the login flag and username
 * to SharedPreferences, starts the main menu, runs appInit and finishes the login activity. On -2,
 * -3 and -1 it shows a toast, and on -4 it shows a dialog. LOGIN_USERNAME must be set before
 * appInit, because taskInit writes that field to a file.
 */
package com.evvevex.homedisk.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.activities.AppMainMenuActivity;
import com.evvevex.homedisk.activities.LoginMainActivity;
import com.evvevex.homedisk.core.net.ZLoginBean;
import com.evvevex.homedisk.utils.LoginUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The two String parameters are the account and the password; the Integer result is a status code
 * that onPostExecute switches on.
 */
public class NewLoginTask  extends AsyncTask<String, Integer, Integer> {
	String userName;//登录账号
	String psw;//密码
	private SysApp app;
	LoginMainActivity mActivity;
	public NewLoginTask (LoginMainActivity activity) {
		
		mActivity = activity;
		// The cast requires the application object to be a SysApp.
		app = (SysApp) activity.getApplicationContext();
		
	}
	
	@Override
	protected Integer doInBackground(String... paramsStr) {//String... paramsStr 为execute的参数
		int result = 1;
		// execute must pass at least two strings in the order account, password, or this indexing
		// throws.
		userName = paramsStr[0];
		psw = paramsStr[1];
		// The network check runs before any login request, and its -3 matches the network-failure
		// toast in onPostExecute.
		if (LoginUtil.detector(mActivity)==false) {
			return -3;
		}
		ZLoginBean zLoginBean = new ZLoginBean(app);
		result = zLoginBean.doLogin(userName, psw);
		return result;
	}
	
	private void taskInit(){
		
		// The root and cache folders go under external storage when it is mounted and under the
		// data directory otherwise, so both paths always share one base.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	app.LOCAL_ROOT_FLODER = Environment.getExternalStorageDirectory().getPath()+ "/" + "Panbox"; 
        	app.LOCAL_THUMB_DIR = Environment.getExternalStorageDirectory().getPath()+ "/"+ "Panbox_cache/";
        }else{
        	app.LOCAL_ROOT_FLODER = Environment.getDataDirectory().getPath()+ "/" + "Panbox";
        	app.LOCAL_THUMB_DIR = Environment.getDataDirectory().getPath()+ "/"+ "Panbox_cache/";
        }
		// LOCAL_THUMB_DIR ends in a slash, so the file name is appended directly and the user-info
		// file lives inside the cache folder.
		app.LOGIN_USER_INFO_PATH = app.LOCAL_THUMB_DIR + app.LOGIN_USER_INFO_NAME;
		File jpgPath = new File(app.LOCAL_THUMB_DIR);
        // The folder is created first so that opening the output stream below does not fail with
        // FileNotFoundException.
        if( !jpgPath.exists()){
        	jpgPath.mkdirs();
        }   
		
		SharedPreferences sp = app.getSharedPreferences("sysapp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("LOCAL_ROOT_FLODER", app.LOCAL_ROOT_FLODER);
		editor.putString("LOCAL_THUMB_DIR", app.LOCAL_THUMB_DIR);
		editor.putInt("SCREEN_WIDTH", app.SCREEN_WIDTH);
		editor.putInt("SCREEN_HEIGHT", app.SCREEN_HEIGHT);
		editor.commit();
		sp = app.getSharedPreferences("AlbumSetting", Context.MODE_PRIVATE);
		app.intTakePhotoMode = sp.getInt("intTakePhotoMode",2);
		app.isUploadWithWifi = sp.getBoolean("isPhotoUploadWithWifi", true);
		app.strAlbumUploadPath = sp.getString("uploadPath", "/我的相册/");
		
		sp = app.getSharedPreferences("DiskSetting", Context.MODE_PRIVATE);
		// This reads the same app field as the AlbumSetting line above, so app.isUploadWithWifi
		// ends holding the DiskSetting value.
		app.isUploadWithWifi = sp.getBoolean("isUploadWithWifi", true);
		FileOutputStream foo = null;
		try {
			Log.e("lxl","等待上传的部分::");
			File wait = new File(app.LOGIN_USER_INFO_PATH);
			// The stream overwrites any earlier file and serialises LOGIN_USERNAME as a Java
			// object; I/O errors are only printed, so login still completes.
			foo = new FileOutputStream(wait);
			ObjectOutputStream oop = new ObjectOutputStream(foo);

			oop.writeObject(app.LOGIN_USERNAME);
			oop.close();
			foo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This close also covers the case where constructing the ObjectOutputStream threw
			// before the stream could be closed.
			if (foo != null) {
				try {
					foo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
       
	}
	
	
	private void appInit(){
		// The order is services, then app.init, then taskInit, which depends on the paths and
		// fields being set up and on LOGIN_USERNAME already being assigned.
		app.serviceInit();//启动相关服务
		
		app.init();	 
		taskInit();				
		Log.e("lxl","初始化完成");
	}
	
	
	
	private SysApp getApplicationContext() {
		return null;
	}

	
	@Override
	protected void onPostExecute( Integer result){
		if(result ==1){
			// If a session was already marked logged in, saveLoginData(false, ...) runs before the
			// user fields below are overwritten.
			if(app.LOGIN_STATE == 1){
				app.saveLoginData(false, app.getApplicationContext());
			}
			app.UserEmail = userName;
			app.LOGIN_USERNAME =userName;
			app.LOGIN_STATE = 1;
			//登录状态
			SharedPreferences islogin = mActivity.getSharedPreferences("islogin", Context.MODE_PRIVATE);
	        if (islogin != null) {
				SharedPreferences.Editor editor = islogin.edit();
				editor.putBoolean("isLogin", true);
				editor.commit();
			}
	      //保存用户名信息
	        SharedPreferences sp = mActivity.getSharedPreferences("sysapp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("LOGIN_USERNAME", app.LOGIN_USERNAME);
			editor.commit();
		    // The main menu starts before appInit, and appInit's file and preference work runs on
		    // the UI thread before the toast and finish.
		    Intent intent = new Intent(mActivity,AppMainMenuActivity.class);
		    mActivity.startActivity(intent);
		    mActivity .saveUsername(userName);	
		    appInit();
			Toast.makeText(mActivity, R.string.login_info_success, Toast.LENGTH_SHORT).show();

			mActivity.finish();
		}else{
			// The failure codes are -2 for wrong account or password, -3 for no network, -4 for a
			// server connection failure and -1 for a cloud connection message; any other code only
			// hides the progress.
			if(result == -2){
				Toast.makeText(mActivity, R.string.login_info_fail_userOrPwd, Toast.LENGTH_SHORT).show();
			}else if(result == -3 ){
				Toast.makeText(mActivity, R.string.network_cloud_connect_fail_text, Toast.LENGTH_SHORT).show();				
			}else if(result == -4 ){
				AlertDialog.Builder builders = new AlertDialog.Builder(mActivity);
				builders.setTitle(
					mActivity.getText(R.string.dialog_network_server_connect_fail_title))
					.setMessage(
							mActivity.getText(R.string.dialog_network_server_connect_fail_msg))
					.setPositiveButton(
						mActivity.getText(R.string.dialog_btn_for_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	
									int which) {
								// Confirming the -4 dialog closes the login screen instead of
								// letting the user retry.
								mActivity.finish();
							}
						}).show();
			}else if(result == -1 ){
				Toast.makeText(mActivity, R.string.network_cloud_do_not_connect, Toast.LENGTH_SHORT).show();
			}
			// Progress is hidden only on failure paths, because on success the activity is
			// finished.
			if(mActivity != null){
				mActivity.hiddenProgress();
			}

		}
	
		
	}	
}
