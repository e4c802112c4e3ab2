/*
 * Asks a remote service for the terminal's current address, identifying the user by a cookie, and
 * on success rewrites the app-wide TerminalURL that other tasks build their requests from. The
 * result is true only when a 200 response carries both "ip" and "port". Every failure path returns
 * false, and onPostExecute only logs that case.
 */
package com.evvevex.homedisk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.utils.StringUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最新IP
 *
 */
public class GetNewIPTask extends AsyncTask<String, Integer, Boolean> {

	private SysApp app = null;

	/**
	 * A null context leaves app null, which makes doInBackground return false without sending any
	 * request.
	 */
	public GetNewIPTask(Context context) {
		if (context != null) {
			this.app = (SysApp) context.getApplicationContext();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {

		if (app == null) {
			return false;
		}

		List<BasicNameValuePair> normalParams = new LinkedList<BasicNameValuePair>();
		String param = URLEncodedUtils.format(normalParams, "UTF-8");

		String url = "http://api.provider.example/api/client/get_device_stat";

		HttpGet getMethod = new HttpGet(url);

		// The stored server cookie is passed through getEncodeStr and sent as the value of the
		// userid cookie.
		String strCookie = StringUtil.getEncodeStr(app.SERVER_COOKIE);
		getMethod.setHeader("Cookie", "userid=" + strCookie);

		HttpClient client = new DefaultHttpClient();
		HttpParams p = client.getParams();
		p.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
		p.setParameter(CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
		try {
			HttpResponse response = client.execute(getMethod);

			int httpCode = response.getStatusLine().getStatusCode();

			if (httpCode == 200) {
				HttpEntity entity = response.getEntity();
				String jsonStr = EntityUtils.toString(entity, "UTF-8");

				try {
					JSONObject jo = new JSONObject(jsonStr);
					String ip = jo.getString("ip");
					String port = jo.getString("port");

					app.TerminalURL = "http://" + ip + ":" + port;
					return true;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Logs only a false result; a true result produces no output.
		if (result != null && !result) {
			Log.d("zzz", "get new IP wrong");
		}

	}

}
