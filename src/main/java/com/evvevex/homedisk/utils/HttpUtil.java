/*
 * Both public calls go through execute, which makes a fresh DefaultHttpClient with 12-second
 * connect and read timeouts for each request. Network errors propagate to the caller as
 * exceptions, while a reply with any status other than 200 comes back as null, so callers must
 * handle both.
 */
package com.evvevex.homedisk.utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain GET/POST requests; the answer body is returned on status 200, null otherwise.
 */
public class HttpUtil {

	public static String getRequest(String url) throws Exception {
		return execute(new HttpGet(url));
	}

	/**
	 * POST表单请求，参数在map中
	 */
	public static String postRequest(String url, Map<String, String> rawParams) throws Exception {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : rawParams.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Map entries are form-encoded as UTF-8 in the body, in the map's iteration order.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	private static String execute(org.apache.http.client.methods.HttpUriRequest request) throws Exception {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 12000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 12000);
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			// The whole body is read into memory; UTF-8 is used only when the response declares no
			// charset.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return null;
	}
}
