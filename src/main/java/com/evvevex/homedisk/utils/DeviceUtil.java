/*
 * Builds device identifiers: the Android secure ID passed through StringUtil.md5, and a display
 * name that joins Build.BRAND and Build.MODEL with a space.
 */
package com.evvevex.homedisk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {
	
	/** 获取设备信息 */
	public static String getDeviceInfo(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return StringUtil.md5(android_id);
	}

	/** 获取设备型号 */
	public static String getDeviceName() {
		return Build.BRAND + " " + Build.MODEL;
	}

}
