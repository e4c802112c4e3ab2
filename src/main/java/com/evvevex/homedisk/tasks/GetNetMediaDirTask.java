/*
 * Queries the search endpoint for folders (list=folder) of one media type under
 * app.NOW_ABS_FILEPATH, in pages of 18, and hands the parsed CloudFileBean list to an
 * IShowAdapter. The type is video unless a second argument names another. doInBackground sends one
 * signed GET and returns null for a non-200 status, an I/O error or a parse error. onPostExecute
 * replaces or extends adapter items according to the offset, then notifies the activity's grid or
 * a Handler.
 */
package com.evvevex.homedisk.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.GridView;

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

public class GetNetMediaDirTask extends AsyncTask<String, Integer, ArrayList<CloudFileBean>> {
    IShowAdapter isa;
    private SysApp app;
    private IShowActivity uiActivity;
    Handler mHandler = null;
    private GridView pullView;
    /**
     * Holds the item offset sent to the server; it stays "-1" when execute gets no argument, which
     * requests offset 0.
     */
    private String strPageNum = "-1";
    /**
     * Value of the type parameter; a second execute argument replaces it, and a null or empty
     * argument falls back to "video" when the query is built.
     */
    private String getType = "video";

    public GetNetMediaDirTask(IShowAdapter isa,
                              IShowActivity uiActivity, GridView pullView) {
        this.isa = isa;
        this.uiActivity = uiActivity;
        this.app = (SysApp) uiActivity.getApplicationContext();
        this.pullView = pullView;
    }

    /**
     * Handler form with no activity, so there is no page reset, and a null context is given to
     * signing and parsing.
     */
    public GetNetMediaDirTask(IShowAdapter isa, Handler mHandler,
                              SysApp app) {
        this.isa = isa;
        this.mHandler = mHandler;
        this.app = app;
    }

    @Override
    protected ArrayList<CloudFileBean> doInBackground(
            String... strParam) {
        // The first argument is the item offset. The second, read only when a first exists, is the
        // media type.
        if (strParam.length > 0) {
            this.strPageNum = strParam[0];
            if (strParam.length > 1) {
                this.getType = strParam[1];
            }
        }

        ArrayList<CloudFileBean> als = new ArrayList<CloudFileBean>();
        // Unlike the album search, the slash comes before NOW_ABS_FILEPATH and none is appended;
        // the path is signed raw but sent encoded.
        String url = "/api.php/1/search/panbox/" + app.NOW_ABS_FILEPATH;

        //网络请求也同样封装到后台线程中处理
        String sign = "";
        String baseUrl = app.TerminalURL + StringUtil.getEncodeUrl(url);
        String param = "";
        int intPageNum = 0;

        List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
        if (getType == null || getType.equals("")) {
            paramList.add(new BasicNameValuePair("type", "video"));
        } else {
            paramList.add(new BasicNameValuePair("type", getType));
        }
        paramList.add(new BasicNameValuePair("list", "folder"));
        paramList.add(new BasicNameValuePair("include_deleted", "false"));

        sign = StringUtil.getSignUrl(url, uiActivity);
        paramList.add(new BasicNameValuePair("sign", sign));
        paramList.add(new BasicNameValuePair("access_token", app.app_token));

        // A non-numeric offset throws NumberFormatException, and zero or negative values send 0.
        // For example, execute("36") requests video folders 36 to 53.
        intPageNum = Integer.parseInt(strPageNum);
        if (intPageNum > 0) {
            paramList.add(new BasicNameValuePair("offset", intPageNum + ""));
        } else {
            paramList.add(new BasicNameValuePair("offset", "0"));
        }
        paramList.add(new BasicNameValuePair("limit", "18"));

        param = URLEncodedUtils.format(paramList, "UTF-8");

        System.out.println("url == " + baseUrl);
        final HttpGet httpGet = new HttpGet(baseUrl + "?" + param);
        //真正访问的过程
        final HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
        client.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);

        HttpResponse response;

        try {
            response = client.execute(httpGet);
            int code = response.getStatusLine().getStatusCode();

            // Any status other than 200 returns null, and onPostExecute passes that null to the
            // adapter too.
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
        int pageNum = Integer.parseInt(strPageNum);
        Log.d("pageNum", "pageNum = " + pageNum);
        // Here only offsets of 0 or less count as the first page, unlike the limit of 1 in
        // GetNetImageTask. "-1" and "0" reset the page number and pass false, while "18" passes
        // true.
        if (pageNum <= 0) {
            if (uiActivity != null) {
                uiActivity.resetPageNum();
            }
            isa.updateCloudFile(result, false, 0);
        } else {
            isa.updateCloudFile(result, true, 0);
        }

        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
        // When a grid view was supplied, the adapter is told its data changed and its new item
        // count is logged.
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
