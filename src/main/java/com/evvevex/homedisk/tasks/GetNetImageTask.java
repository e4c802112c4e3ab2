/*
 * Searches the current folder, app.NOW_ABS_FILEPATH, for album-type files without recursing, one
 * page of 18 at a time, and hands the parsed CloudFileBean list to an IShowAdapter. doInBackground
 * builds a signed GET from the single offset argument and returns null for a non-200 status, an
 * I/O error or a parse error. onPostExecute then replaces or extends the adapter's items and
 * notifies the activity's view or a Handler.
 */
package com.evvevex.homedisk.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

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

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class GetNetImageTask extends AsyncTask<String, Integer, ArrayList<CloudFileBean>> {
    IShowAdapter isa;
    private SysApp app;
    private IShowActivity uiActivity;
    Handler mHandler = null;
    private View pullView;
    /**
     * Holds the item offset sent to the server; it stays "-1" when execute gets no argument, which
     * requests offset 0.
     */
    private String strPageNum = "-1";

    public GetNetImageTask(IShowAdapter isa,
                           IShowActivity uiActivity, View pullView) {
        this.isa = isa;
        this.uiActivity = uiActivity;
        this.app = (SysApp) uiActivity.getApplicationContext();
        this.pullView = pullView;
    }

    /**
     * Handler form: uiActivity stays null, so no page reset happens, and null is passed as the
     * context to signing and JSON parsing.
     */
    public GetNetImageTask(IShowAdapter isa, Handler mHandler,
                           SysApp app) {
        this.isa = isa;
        this.mHandler = mHandler;
        this.app = app;
    }

    @Override
    protected ArrayList<CloudFileBean> doInBackground(
            String... strParam) {
        if (strParam.length > 0) {
            this.strPageNum = strParam[0];
        }

        ArrayList<CloudFileBean> als = new ArrayList<CloudFileBean>();
        // The path is signed unencoded by StringUtil.getSignUrl but sent percent-encoded in
        // baseUrl.
        String url = "/api.php/1/search/panbox" + app.NOW_ABS_FILEPATH + "/";
        //网络请求也同样封装到后台线程中处理
        String sign = "";
        String baseUrl = "";
        String param = "";
        int intPageNum = 0;

        List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("type", "album"));
        paramList.add(new BasicNameValuePair("list", "file"));
        paramList.add(new BasicNameValuePair("recurse", "false"));
        paramList.add(new BasicNameValuePair("include_deleted", "false"));

        sign = StringUtil.getSignUrl(url, uiActivity);
        paramList.add(new BasicNameValuePair("sign", sign));

        // A non-numeric argument throws NumberFormatException. Zero or negative values become
        // offset 0, so "-1", "0" and "18" ask for items starting at 0, 0 and 18.
        intPageNum = Integer.parseInt(strPageNum);
        if (intPageNum > 0) {
            paramList.add(new BasicNameValuePair("offset", intPageNum + ""));
        } else {
            paramList.add(new BasicNameValuePair("offset", "0"));
        }
        paramList.add(new BasicNameValuePair("limit", "18"));
        paramList.add(new BasicNameValuePair("access_token", app.app_token));
        param = URLEncodedUtils.format(paramList, "UTF-8");

        baseUrl = app.TerminalURL + StringUtil.getEncodeUrl(url);
        final HttpGet httpGet = new HttpGet(baseUrl + "?" + param);
        System.out.println(baseUrl);
        //真正访问的过程
        final HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
        client.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);

        HttpResponse response;

        try {
            response = client.execute(httpGet);

            // Only 200 is parsed; every other status yields null, which onPostExecute still passes
            // to the adapter.
            int code = response.getStatusLine().getStatusCode();

            if (code == 200) {
                final String line = EntityUtils.toString(response.getEntity(), "UTF-8");
                als = JsonUtil.JsonChangeToArrayList(uiActivity, line);
            } else {
                als = null;
            }
        } catch (final ParseException e) {
            e.printStackTrace();
            als = null;
        } catch (final IOException e) {
            e.printStackTrace();
            als = null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return als;
    }

    @Override
    protected void onPostExecute(ArrayList<CloudFileBean> result) {
        // Offsets of 1 or less count as the first page: the activity resets its page number and
        // the adapter gets false. Larger offsets such as "18" pass true.
        int pageNum = Integer.parseInt(strPageNum);
        Log.d("pageNum", "pageNum = " + pageNum);
        if (pageNum <= 1) {
            if (uiActivity != null) {
                uiActivity.resetPageNum();
            }
            isa.updateCloudFile(result, false, 0);
        } else {
            isa.updateCloudFile(result, true, 0);
        }

        // The handler receives message 1 whether or not the request succeeded.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
        if (pullView != null) {
            onLoad();
            isa.notifyDataSetChanged();
        }
    }

    private void onLoad() {
    }
}
