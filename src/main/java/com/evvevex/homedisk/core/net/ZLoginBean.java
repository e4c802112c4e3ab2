/*
 * Logs in by POSTing form fields, a user name with either a password or the saved cookie, to
 * SERVER_URL. On a 200 answer it updates SysApp's cookie, token and nickname and saves the cookie
 * to preferences. Only then does it ask ZNetGetNewIPBean for the disk address, so -1 means the
 * login itself worked but no address came back.
 */
package com.evvevex.homedisk.core.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录账号服务器，然后获取盘的地址。
 * Result codes: 1 ok, -1 disk not connected (no address), -2 wrong user or password, -4 server
 * unreachable. Blocks, so it runs on a worker thread.
 */
public class ZLoginBean {

	private SysApp app;

	public ZLoginBean(SysApp app) {
		this.app = app;
	}

	/**
	 * 用户名密码登录
	 */
	public int doLogin(String userName, String passWord) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("userName", userName));
		paramList.add(new BasicNameValuePair("passWord", passWord));
		return login(paramList, null);
	}

	/**
	 * 用保存的COOKIE自动登录
	 */
	public int doAutoLogin() {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("userName", app.LOGIN_USERNAME));
		// Auto login sends no password; the saved cookie, encoded by StringUtil, goes in a userid
		// Cookie header instead.
		return login(paramList, "userid=" + StringUtil.getEncodeStr(app.SERVER_COOKIE));
	}

	private int login(List<NameValuePair> paramList, String cookie) {
		String url = app.SERVER_URL + "/api/client/login";

		// A new client for each call, with connect and read timeouts both set to
		// LOGIN_TIMEOUT_TIME, so a silent server ends in an IOException and -4.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.LOGIN_TIMEOUT_TIME);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, app.LOGIN_TIMEOUT_TIME);
		try {
			HttpPost httpPost = new HttpPost(url);
			if (cookie != null) {
				httpPost.setHeader("Cookie", cookie);
			}
			// The fields are URL-encoded as UTF-8, so non-ASCII user names reach the server
			// intact.
			httpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			/**
			 * 200---登录成功
			 * 401---用户名或密码错误
			 */
			if (code == 401) {
				return -2;
			} else if (code != 200) {
				Log.d("zzz", "login code  ===  " + code);
				return -4;
			}
			String jsonStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			JSONObject jo = new JSONObject(jsonStr);
			// getString throws JSONException on a missing key, which returns -4; any fields read
			// before that key are already written to app.
			app.SERVER_COOKIE = jo.getString("cookie");
			app.app_token = jo.getString("access_token");
			app.UserNickName = jo.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
			return -4;
		} catch (IOException e) {
			e.printStackTrace();
			return -4;
		}

		// 保存COOKIE，SysApp.init会读回
		SharedPreferences sp = app.getSharedPreferences("sysapp", Context.MODE_PRIVATE);
		// commit writes before returning, on this worker thread, so the new cookie is stored
		// before the disk lookup starts.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SERVER_COOKIE", app.SERVER_COOKIE);
		editor.commit();

		// 获取盘的地址，存到TerminalURL
		String strIp = new ZNetGetNewIPBean().getTerminalIP(app);
		// getTerminalIP returns "" on a non-200 answer, an IOException or bad JSON, and sets
		// TerminalURL only on success.
		if (strIp.equals("")) {
			return -1;
		}
		return 1;
	}
}
