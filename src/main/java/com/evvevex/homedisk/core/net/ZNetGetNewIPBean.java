package com.evvevex.homedisk.core.net;

import android.content.Context;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.utils.StringUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取盘的最新地址
 */
public class ZNetGetNewIPBean {

	public ZNetGetNewIPBean() {
	}

	/**
	 * Asks the account server where the user's disk is. On success the address "http://ip:port"
	 * is stored in SysApp.TerminalURL and returned; otherwise "" is returned. Blocks, so it runs
	 * on a worker thread. A null context falls back to the application instance.
	 */
	public String getTerminalIP(Context context) {
		SysApp app;
		if (context != null) {
			app = (SysApp) context.getApplicationContext();
		} else {
			// The cast relies on getAppContext returning the SysApp instance.
			app = (SysApp) SysApp.getAppContext();
		}
		String strIp = "";
		String url = "http://api.provider.example/api/client/get_device_stat";

		HttpGet getMethod = new HttpGet(url);

		String strCookie = StringUtil.getEncodeStr(app.SERVER_COOKIE);
		// The cookie saved at login identifies the user; it is encoded before going into the
		// header.
		getMethod.setHeader("Cookie", "userid=" + strCookie);

		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
		try {
			HttpResponse response = client.execute(getMethod);

			int httpCode = response.getStatusLine().getStatusCode();

			// Any status other than 200 returns an empty string and leaves TerminalURL unchanged.
			if (httpCode == 200) {
				String jsonStr = EntityUtils.toString(response.getEntity(), "UTF-8");

				JSONObject jo = new JSONObject(jsonStr);
				String ip = jo.getString("ip");
				String port = jo.getString("port");

				strIp = "http://" + ip + ":" + port;
				app.TerminalURL = strIp;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strIp;
	}
}
