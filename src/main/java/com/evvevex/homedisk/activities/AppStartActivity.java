/*
 * Splash screen: it records the display size on the shared SysApp object, stores a first-run flag,
 * and after a fixed delay opens the main menu and finishes itself.
 */
package com.evvevex.homedisk.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.evvevex.homedisk.BaseActivity;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;

public class AppStartActivity extends BaseActivity {
	
	/**
	 * Delay in milliseconds before the main menu opens.
	 */
	final private int intDeplayTimeNum = 1600;	
	private SysApp app;
	private Handler handler = new Handler();

	
	/**
	 * True only for MEDIA_MOUNTED; read-only or removed storage returns false.
	 */
	public static boolean hasSDcard() {		
		String status = Environment.getExternalStorageState();		
		if (status.equals(Environment.MEDIA_MOUNTED)) 
		{			
			return true;		
		} 
		else 
		{
			return false;
		}	
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			
		setContentView(R.layout.app_start_activity);
				
		// Screen width and height go to the app object so later screens can read them.
		app = ((SysApp)AppStartActivity.this.getApplicationContext());
		
		DisplayMetrics dm = new DisplayMetrics();        
		getWindowManager().getDefaultDisplay().getMetrics(dm);        
		//画面高度
		app.SCREEN_HEIGHT = dm.heightPixels;
	    //画面宽度
		app.SCREEN_WIDTH = dm.widthPixels;
		
		//判断是否是第一次启动app
		SharedPreferences sp = this.getSharedPreferences("share", MODE_PRIVATE);
		// Defaults to true, so the first launch finds no key and writes false; later launches skip
		// the write.
		boolean isFirstRun = sp.getBoolean("isFirstRun", true);
		
		SharedPreferences.Editor ed = sp.edit();
		if(isFirstRun)
		{
			ed.putBoolean("isFirstRun", false);
			ed.commit();
		}
		
		// Finishing after starting the menu removes the splash from the back stack.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	Intent mainIntent = new Intent(AppStartActivity.this,AppMainMenuActivity.class);
		    	startActivity(mainIntent);
		    	AppStartActivity.this.finish();
		    }
		}, intDeplayTimeNum);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the splash early (Back) cancels the pending opening of the menu.
		handler.removeCallbacksAndMessages(null);
	}
	
	
	

}
