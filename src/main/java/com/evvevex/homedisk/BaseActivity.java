/*
 * Serves as the base for the app's activities. Each one registers itself with the SysApp
 * application object and becomes the target of the minute-tick receiver. It also builds image
 * display options that show the img_null drawable while loading, for empty URIs and on failure.
 * onResume makes the activity the receiver's target again and refreshes a clock TextView. A back
 * press stops the shared image loader before the default handling runs.
 */
package com.evvevex.homedisk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class BaseActivity extends Activity {

	private SysApp app = null;
	protected int allSize = 0;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the manifest's application class is SysApp; any other class throws
		// ClassCastException here.
		app = (SysApp) getApplicationContext();
		app.addActivity(this);
		// The receiver holds one activity, so each newly created activity replaces the previous
		// target.
		app.setActivityToTimeReceiver(this);
		// RGB_565 uses two bytes per pixel instead of four, and loaded images are kept in both the
		// memory and disk caches.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_null)
				.showImageForEmptyUri(R.drawable.img_null)
				.showImageOnFail(R.drawable.img_null)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc(); // 提醒虚拟机尽快回收内存
	}

	@Override
	public void onBackPressed() {
		// Stops the app-wide loader that every activity shares, not a loader owned by this
		// activity.
		app.uploadImageLoader.stop();
		super.onBackPressed();
	}

	/**
	 * 当从其他界面返回到当前界面时。更新界面当前时间
	 */
	@Override
	protected void onResume() {
		super.onResume();
		app.setActivityToTimeReceiver(this);
		changeTime();
	}

	/**
	 * 设置view获得焦点
	 * 
	 * @param v
	 */
	public void setFocusForView(View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.requestFocusFromTouch();
	}

	/**
	 * 当系统时间变化的时候通知界面更改时间
	 */
	public void changeTime() {
		// Layouts without a personal_info view are skipped silently, so activities that show no
		// clock are unaffected.
		TextView timeText = (TextView) findViewById(R.id.personal_info);
		if (timeText == null) {
			return;
		} else {
			Time time = new Time();
			time.setToNow();
			int minute = time.minute; // 获取当前分钟
			int hour = time.hour; // 获取当前小时
			// Pads single digits so 9:05 becomes "09:05" while 14:30 stays "14:30"; Time gives the
			// hour in 24-hour form.
			String date = new StringBuilder()
					.append(hour >= 10 ? hour : "0" + hour).append(":")
					.append(minute >= 10 ? minute : "0" + minute).toString();
			timeText.setText(date);
		}
	}

	public String getReString(int resid) {
		return getResources().getString(resid);
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return options;
	}

	/**
	 * 应用于网络请求，当有网络请求的时候，设置ALLSIZE值，表示现有几条数据正在请求，直到这个值为0，表示所有的网络请求已经完成
	 * 
	 * @param allSize
	 */
	public void setAllSize(int allSize) {
		// Only stores the count; subclasses read and change the protected field directly.
		this.allSize = allSize;
	}

}
