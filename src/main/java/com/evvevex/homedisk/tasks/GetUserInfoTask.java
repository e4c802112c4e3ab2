/*
 * Fetches the account's storage figures from the terminal, stores total, used and free space as
 * strings on the SysApp, then asks the main menu activity to refresh its capacity display. The
 * request is signed with an MD5 taken over the API path and a query that includes the client
 * credentials. When the connection fails with an I/O error, the task waits a second, looks up a
 * fresh terminal address and repeats itself on the same background thread. relinkCount caps how
 * many times it repeats.
 */
package com.evvevex.homedisk.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.activities.AppMainMenuActivity;
import com.evvevex.homedisk.core.net.ZNetGetNewIPBean;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoTask extends AsyncTask<String, Integer, Boolean> {

	private AppMainMenuActivity appMainActivity;

	private SysApp app;

	/**
	 * Counts address lookups after I/O failures across the recursive calls made on this one task
	 * instance.
	 */
	private int relinkCount = 0;

	public GetUserInfoTask(AppMainMenuActivity activity) {
		appMainActivity = activity;
		app = (SysApp) activity.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		List<BasicNameValuePair> normalParams = new LinkedList<BasicNameValuePair>();
		normalParams.add(new BasicNameValuePair("access_token", app.app_token));

		String api = "/api.php/1/account/info/";
		String clientId = "YOUR_CLIENT_ID";
		String clientSecrit = "YOUR_CLIENT_SECRET";
		String prefixSign = api + "?" + "access_token=" + app.app_token
				+ "&client_id=" + clientId + "&client_secret=" + clientSecrit;
		// The sign is the MD5 of the path plus a query string in exactly this order, built by
		// hand; normalParams itself carries only access_token and sign.
		String clientSign = StringUtil.md5(prefixSign);

		normalParams.add(new BasicNameValuePair("sign", clientSign));
		String param = URLEncodedUtils.format(normalParams, "UTF-8");

		String url = app.TerminalURL + api;

		HttpGet getMethod = new HttpGet(url + "?" + param);

		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
		try {
			HttpResponse response = client.execute(getMethod);

			int httpCode = response.getStatusLine().getStatusCode();

			if (httpCode == 200) {

				HttpEntity entity = response.getEntity();

				String jsonStr = EntityUtils.toString(entity, "UTF-8");

				try {

					JSONObject joo = new JSONObject(jsonStr);

					// A missing key throws JSONException, which is swallowed; fields assigned
					// before the missing key keep their new values.
					app.TerminalTotalSpace = joo.getString("total_space");
					app.TerminalUsedSpace = joo.getString("used_space");
					app.TerminalFreeSpace = joo.getString("free_space");

				} catch (JSONException e) {
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			try {
				// Pauses one second before asking for a new address.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			ZNetGetNewIPBean ipBean = new ZNetGetNewIPBean();
			String strIp = ipBean.getTerminalIP(appMainActivity);
			// As for the file list: at most two retries follow the first attempt.
			relinkCount += 1;
			// An empty address, or relinkCount reaching 3, ends the retries and falls through to
			// return true.
			if (!strIp.equals("") && relinkCount < 3) {
				app.TerminalURL = strIp;
				// The recursive call passes no params, which doInBackground never reads, and it
				// picks up the updated TerminalURL.
				return this.doInBackground();
			}

		}

		// Every path returns true, including HTTP errors and parse failures, so onPostExecute runs
		// the same refresh whatever happened.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread even when no space fields were updated; in that case the earlier
		// values remain.
		appMainActivity.updateCapicityInfo();

	}

	@Override
	protected void onPreExecute() {
		Log.d("dqq", "开始执行更新用户信息的线程");
	}

}
