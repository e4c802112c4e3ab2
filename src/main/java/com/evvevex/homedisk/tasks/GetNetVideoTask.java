/*
 * Fetches one page of cloud files of a given type from the terminal's search API on a background
 * thread and hands the list to an IShowAdapter on the UI thread. doInBackground builds a signed
 * GET request with an offset and a fixed limit of 18. It parses a 200 response with JsonUtil and
 * yields null for any other status or for an I/O or parse failure. onPostExecute reads the same
 * offset string to decide between a first-page load and an append, then optionally signals a
 * Handler or refreshes the list.
 */
package com.evvevex.homedisk.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.interfaces.IShowAdapter;
import com.evvevex.homedisk.utils.JsonUtil;
import com.evvevex.homedisk.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetNetVideoTask extends AsyncTask<String, Integer, ArrayList<CloudFileBean>> {

	/**
	 * Set only by the first constructor; it receives an empty message with what = 1 after every
	 * result is delivered.
	 */
	Handler mHandler = null;

	/**
	 * 需要先得到应用
	 */
	private SysApp app;

	/**
	 * 页数编号从0计算
	 */
	private String strPageNum = "-1";
	/**
	 * 获取的类型
	 */
	private String getType = "video";

	/**
	 * 主活动界面引用
	 */
	private IShowActivity uiActivity;

	/**
	 * 主活动界面引用的图片变化接口
	 */
	IShowAdapter isa;

	/**
	 * 带有下拉刷新的view
	 */

	private AbsListView pullView;

	/**
	 * Leaves uiActivity and pullView null, so the page-counter reset and the list refresh in
	 * onPostExecute are skipped.
	 */
	public GetNetVideoTask(IShowAdapter isa, Handler handler, SysApp app) {
		this.isa = isa;
		this.mHandler = handler;
		this.app = app;
	}

	/**
	 * Takes the SysApp from the activity's application context; mHandler stays null, so no message
	 * is sent after the result.
	 */
	public GetNetVideoTask(IShowAdapter isa, IShowActivity activity,
			AbsListView pullView) {
		this.isa = isa;
		this.uiActivity = activity;
		app = (SysApp) uiActivity.getApplicationContext();
		this.pullView = pullView;
	}

	@Override
	protected ArrayList<CloudFileBean> doInBackground(String... params) {
		if (params.length > 0) {

			// The first argument is the item offset and the second is the file type; with no
			// arguments the defaults "-1" and "video" apply.
			strPageNum = params[0];

			if (params.length > 1) {
				getType = params[1];
			}
		}

		ArrayList<CloudFileBean> cloudFile = new ArrayList<CloudFileBean>();

		// The search path is built from the app's current directory, so that field must be set
		// before execute; the sign is computed over this path too.
		String api = "/api.php/1/search/panbox" + app.NOW_ABS_FILEPATH + "/";

		List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
		// A null or empty type from the caller falls back to "video".
		if (getType != null && !getType.equals("")) {
			paramList.add(new BasicNameValuePair("type", getType));
		} else {
			paramList.add(new BasicNameValuePair("type", "video"));
		}
		// 表示是否递归的搜索子目录
		paramList.add(new BasicNameValuePair("recurse", "false"));
		paramList.add(new BasicNameValuePair("access_token", app.app_token));
		// 是否获取已经删除的
		paramList.add(new BasicNameValuePair("include_deleted", "false"));

		/**
		 * 获取sign的值
		 */
		String clientSign = StringUtil.getSignUrl(api, uiActivity);
		paramList.add(new BasicNameValuePair("sign", clientSign));

		// A non-numeric first argument makes parseInt throw here, before any request is sent.
		int itemNum = Integer.parseInt(strPageNum);

		/**
		 * 传入的偏移值
		 */
		if (itemNum > 0) {
			// Zero and negative values, such as the default -1, are sent as offset 0; for example
			// "36" is sent unchanged as offset 36, together with limit 18.
			paramList.add(new BasicNameValuePair("offset", itemNum + ""));
		} else {
			paramList.add(new BasicNameValuePair("offset", "0"));
		}

		// 限制的个数
		paramList.add(new BasicNameValuePair("limit", "18"));

		String param = URLEncodedUtils.format(paramList, "UTF-8");


		// Only the path is passed to getEncodeUrl; the query string was already form-encoded
		// above.
		String url = app.TerminalURL + StringUtil.getEncodeUrl(api);

		System.out.println("url == " + url);

		HttpGet getMethod = new HttpGet(url + "?" + param);
		
		HttpClient client = new DefaultHttpClient();
		HttpParams p = client.getParams();
		// Both connecting and reading time out after the app's REQUEST_TIMEOUT_TIME.
		p.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
		p.setParameter(CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);

		try {
			HttpResponse response = client.execute(getMethod);

			int httpCode = response.getStatusLine().getStatusCode();

			if (httpCode == 200) {

				HttpEntity entity = response.getEntity();

                String jsonStr = EntityUtils.toString(entity, "UTF-8");

                cloudFile = JsonUtil.JsonChangeToArrayList(uiActivity,
						jsonStr);

			} else if (httpCode == 404) {
				// This null, like the null from other statuses and exceptions, reaches
				// updateCloudFile in onPostExecute unchanged.
				cloudFile = null;
			} else {
				cloudFile = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			cloudFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			cloudFile = null;
		} finally {
			// Releases the client's connections on every path, including after exceptions; each
			// task creates its own client.
			client.getConnectionManager().shutdown();
		}

		return cloudFile;
	}

	@Override
	protected void onPostExecute(ArrayList<CloudFileBean> cloudFile) {
		// Re-parses the offset string set in doInBackground, so the first-page or append choice
		// follows what was requested, not what came back.
		int intPageNum = Integer.parseInt(strPageNum);

		Log.d("pageNum", "pageNum = " + intPageNum);

		// 第一页
		if (intPageNum <= 0) {

			if (uiActivity != null) {
				uiActivity.resetPageNum();
			}

			// An offset of 0 or below counts as the first page: the activity's page counter is
			// reset and false is passed. Any positive offset, for example "18", passes true
			// instead.
			isa.updateCloudFile(cloudFile, false, 0);
		} else {
			isa.updateCloudFile(cloudFile, true, 0);
		}

		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}

		// Only the activity constructor sets pullView, so this refresh runs only on that path.
		if (pullView != null) {
			onLoad();
			isa.notifyDataSetChanged();
			isa.getCount();
			Log.d("pageNum", "pageNum2 = " + isa.getCount());
		}
	}

	private void onLoad() {

	}

}
