/*
 * Reports connectivity from ConnectivityManager, offers the wireless settings screen through
 * DialogHelper, and probes a server URL with a short HTTP request.
 */
package com.evvevex.homedisk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.evvevex.homedisk.R;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state helpers.
 */
public class NetUtil {

	/**
	 * 当前网络类型：-1 无网络，1 WIFI，2 其他网络
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network and a known network that is not connected both count as none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Any connected type other than Wi-Fi, such as mobile, is reported as 2.
		return 2;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNetState(Context context) {
		return LoginUtil.detector(context);
	}

	/**
	 * 提示没有网络，提供打开网络设置
	 */
	public static void showNetSetDialog(final Context context) {
		DialogHelper.Confirm(context, null, context.getText(R.string.dialog_network_title_msg),
				context.getText(R.string.action_settings), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}, context.getText(R.string.dialog_btn_for_cancel), null);
	}

	/**
	 * 服务器地址是否可以访问（在后台线程调用）
	 */
	public static boolean checkServerNet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// getResponseCode sends the request; with 5-second connect and read limits the check
			// can block for about ten seconds.
			int code = conn.getResponseCode();
			// Redirects (3xx) count as reachable; 4xx, 5xx and any exception, such as a malformed
			// URL or a timeout, count as not.
			return code >= 200 && code < 400;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
