/*
 * Fetches one page of a cloud folder's listing on a background thread and hands the parsed
 * CloudFileBean list to an IShowAdapter on the UI thread. doInBackground first looks up JSON
 * stored by DBHelper for the path and user. Otherwise it sends a signed GET to the metadata API,
 * and after I/O errors it asks ZNetGetNewIPBean for an address and tries again. onPostExecute
 * replaces or extends the adapter's items depending on the offset, writes first-page JSON back to
 * the database, and picks a toast from the HTTP status kept in stateCode. The first constructor
 * serves an activity with toasts and page resets; the second only notifies a Handler.
 */
package com.evvevex.homedisk.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.GridView;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.core.net.ZNetGetNewIPBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.interfaces.IShowAdapter;
import com.evvevex.homedisk.sql.DBHelper;
import com.evvevex.homedisk.utils.JsonUtil;
import com.evvevex.homedisk.utils.StringUtil;
import com.evvevex.homedisk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 获取网络文件task
 */
public class GetFileListTask extends AsyncTask<String, Integer, ArrayList<CloudFileBean>> {
    private IShowAdapter isa;
    /**
     * Set only by the handler constructor; when non-null, onPostExecute records the current path
     * in the app and sends message 1 after updating the adapter.
     */
    private Handler mHandler = null;
    private boolean isNeedLogin;
    private GridView pullView;
    private SysApp app;
    private boolean isFirstLoad = true;
    private String strPageNum = "-1";
    /**
     * Item offset as a decimal string, taken from the second execute argument; "0" marks the first
     * page, which decides both cache use and whether the adapter gets false or true.
     */
    private String StrItemNum = "0";
    private String strNowPath;
    /**
     * filepath and strNowPath both receive the path after an empty string has become "/"; filepath
     * is the database key, and strNowPath is what the handler path publishes to the app.
     */
    private String filepath;
    /**
     * Raw listing JSON from either the database or the response body; onPostExecute stores it back
     * when the first page succeeds.
     */
    private String directoryString;
    private DBHelper mDBHelper;
    /**
     * Counts I/O failures across the recursive retries of one task instance, so it is not reset
     * when doInBackground calls itself.
     */
    private int relinkCount = 0;
    /**
     * Last HTTP status seen; it stays 0 when the request throws before any response arrives, which
     * onPostExecute reports as a connection error.
     */
    private int stateCode = 0;
    private boolean isMustGetDataFromNet;

    private IShowActivity uiActivity;

    /**
     * Activity-driven form: the application context is cast to SysApp, and isMustGetDataFromNet
     * decides whether a stored listing may be shown instead of making a request.
     */
    public GetFileListTask(IShowAdapter isa, IShowActivity uiActivity, boolean isNeedLogin,
                           GridView pullView, boolean isMustGetDataFromNet) {
        this.isa = isa;
        this.uiActivity = uiActivity;
        this.isNeedLogin = isNeedLogin;
        this.app = (SysApp) uiActivity.getApplicationContext();
        this.pullView = pullView;
        this.isMustGetDataFromNet = isMustGetDataFromNet;
    }

    /**
     * Handler-driven form with no activity or grid view, so onPostExecute shows no toasts and
     * resets no page number, and every call goes to the network.
     */
    public GetFileListTask(IShowAdapter isa, Handler mHandler, SysApp app) {
        this.isa = isa;
        this.mHandler = mHandler;
        this.app = app;
        this.isMustGetDataFromNet = true;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Takes the folder path as the first argument and an optional item offset as the second, and
     * returns the parsed list, or null for a non-200 status, a protocol error or retries that ran
     * out.
     */
    @Override
    protected ArrayList<CloudFileBean> doInBackground(String... strParam) {
        if (strParam.length > 1) {
            this.StrItemNum = strParam[1];
        }

        ArrayList<CloudFileBean> als = new ArrayList<>();
        String dirPath = strParam[0];
        if (dirPath.equals("")) {
            dirPath = "/";
        }
        this.filepath = dirPath;
        this.strNowPath = dirPath;

        //网络请求也同样封装到后台线程中处理
        String url = "";
        String sign = "";
        int itemNum = 0;
        String param = "";
        String signUrl;
        String baseUrl;

        mDBHelper = new DBHelper(app);
        String queryResult = mDBHelper.queryDirectoryPathByFilePath(dirPath, app.LOGIN_USERNAME);
        if (mDBHelper != null) {
            mDBHelper.cleanUp();
        }
        // The cached JSON for this path and user is used only when the caller allows it, and only
        // for the first page, which is what the cache holds; the second constructor always forces
        // a network read.
        if (queryResult != null && !isMustGetDataFromNet && "0".equals(StrItemNum)) {
            this.directoryString = queryResult;
            Log.d("result", this.directoryString);
            als = JsonUtil.JsonChangeToArrayList(uiActivity, queryResult);
        } else {
            List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
            paramList.add(new BasicNameValuePair("file_limit", "10000"));
            paramList.add(new BasicNameValuePair("list", "true"));
            paramList.add(new BasicNameValuePair("include_deleted", "false"));
            paramList.add(new BasicNameValuePair("access_token", app.app_token));

            Log.d("dqq", "strPageNum   ===  " + strPageNum);
            // parseInt throws NumberFormatException on a non-numeric offset, and a negative value
            // is sent as offset 0. For example, execute("/docs", "18") asks for items 18 to 35,
            // since each page is limited to 18.
            itemNum = Integer.parseInt(StrItemNum);
            if (itemNum > 0) {
                paramList.add(new BasicNameValuePair("offset", itemNum + ""));
            } else {
                paramList.add(new BasicNameValuePair("offset", "0"));
            }
            paramList.add(new BasicNameValuePair("limit", "18"));

            // The signature covers only the encoded path plus the token and client credentials,
            // not the query parameters, so changing paramList does not change sign.
            url = "/api.php/1/metadata/panbox/" + dirPath;
            url = StringUtil.getEncodeUrl(url);
            signUrl = url + "?access_token=" + app.app_token
                    + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
            sign = StringUtil.md5(signUrl);
            paramList.add(new BasicNameValuePair("sign", sign));

            param = URLEncodedUtils.format(paramList, "UTF-8");

            baseUrl = app.TerminalURL + url;
            Log.d("dqq", "baseUrl    ====   " + baseUrl);

            final HttpGet httpGet = new HttpGet(baseUrl + "?" + param);
            //真正访问的过程
            final HttpClient client = new DefaultHttpClient();
            // Connect and read timeouts both use app.REQUEST_TIMEOUT_TIME, so a stalled server
            // ends in an IOException and enters the retry branch.
            client.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
            client.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);

            try {
                final HttpResponse response = client.execute(httpGet);
                stateCode = response.getStatusLine().getStatusCode();
                if (isWrong()) {
                    throw new IOException();
                }

                //判断网络状态码
                /**
                 * 200---返回资源
                 * 401---鉴权失败
                 * 404---资源不存在
                 */
                if (stateCode == 200) {
                    final String line = EntityUtils.toString(response.getEntity(), "UTF-8");
                    directoryString = line;
                    //将line对应的json数据返回
                    als = JsonUtil.JsonChangeToArrayList(uiActivity, line);

                } else if (stateCode == 401) {
                    // A 401 returns null; onPostExecute then shows the username and password error
                    // toast.
                    als = null;
                } else if (stateCode == 404) {
                    // On 404 a create_folder request is sent for the same path before returning
                    // null; the listing is not fetched again here.
                    addNewFolder(dirPath);
                    Log.d("zzz", "###################");
                    als = null;
                } else {
                    Log.d("zzz", "code  ===  " + stateCode);
                    als = null;
                }

            } catch (final ClientProtocolException e) {
                Log.d("dqq", "e.getMessage()    ===    " + e.getMessage());
                als = null;
            } catch (IOException e) {
                // Each failure waits one second and asks ZNetGetNewIPBean for the terminal
                // address. An empty answer ends with null; otherwise the whole method reruns with
                // the same arguments. Because relinkCount is a field, the first and second
                // failures retry and the third returns null, so at most three requests are made.
                relinkCount += 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                ZNetGetNewIPBean znetgetnewipbean = new ZNetGetNewIPBean();
                String ip = znetgetnewipbean.getTerminalIP(uiActivity);
                if ("".equals(ip)) {
                    als = null;
                } else {
                    if (relinkCount < 3) {
                        als = doInBackground(strParam);
                    } else {
                        als = null;
                        return als;
                    }
                }
            } finally {
                // Each call builds its own client, so its connection manager is shut down here
                // whether the request succeeded, failed or retried.
                client.getConnectionManager().shutdown();
            }
        }
        return als;
    }

    @Override
    protected void onPostExecute(ArrayList<CloudFileBean> result) {
        Log.d("dqq", "result     ===   " + result);
        if (result == null) {
            // For the first page the activity resets its page counter and the adapter receives
            // false; later pages pass true. This holds whether or not data came back.
            if ("0".equals(StrItemNum)) {
                if (uiActivity != null) {
                    uiActivity.resetPageNum();
                }
                isa.updateCloudFile(result, false, 0);
            } else {
                isa.updateCloudFile(result, true, 0);
            }
            if (uiActivity != null) {
                // stateCode picks the message: 404 and 401 have their own strings, and anything
                // other than 200, including 0 after an exception, shows the connection error. A
                // 200 whose JSON parsed to null shows nothing.
                if (stateCode == 404) {
                    ToastUtil.TextToast(uiActivity, R.string.delete_folder_fail_no_folser, 2000);
                } else if (stateCode == 401) {
                    ToastUtil.TextToast(uiActivity, R.string.cloud__get_file_pwd_uname_error_msg, 2000);
                } else if (stateCode != 200) {
                    ToastUtil.TextToast(uiActivity, R.string.network_error_connect_text, 2000);
                }
            }
        } else {
            int gs = result.size();
            // A successful but empty listing switches the adapter to its empty-folder message.
            if (gs == 0) {
                isa.changeShowMessage(true);
            } else {
                isa.changeShowMessage(false);
            }
            if ("0".equals(StrItemNum)) {
                if (uiActivity != null) {
                    uiActivity.resetPageNum();
                }
                isa.updateCloudFile(result, false, 0);
                // Only first-page results are written, so the stored JSON describes offset 0,
                // matching the "0" check used when reading it back.
                mDBHelper = new DBHelper(app);
                mDBHelper.insertOrUpdateDirectoryValue(filepath, directoryString, app.LOGIN_USERNAME);
                if (mDBHelper != null) {
                    mDBHelper.cleanUp();
                }
            } else {
                isa.updateCloudFile(result, true, 0);
            }
        }
        if (mHandler != null) {
            app.DISK_NOW_FILEPATH = strNowPath;
            mHandler.sendEmptyMessage(1);
        }
        if (pullView != null) {
            onLoad();
            isa.notifyDataSetChanged();
        }
    }

    private boolean isWrong() {
        return false;
    }

    /**
     * Posts a form to the create_folder endpoint with root "panbox", the given path and the token,
     * signed the same way as the listing request. It returns true only for status 200, and false
     * for any other status or exception.
     */
    private boolean addNewFolder(String dirPath) {
        String url = "/api.php/1/fileops/create_folder";
        String baseUrl = app.TerminalURL, httpUrl;
        httpUrl = baseUrl + url;
        BufferedReader reader = null;
        try {
            final HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
            final HttpPost httpPost = new HttpPost();
            httpPost.setURI(new URI(httpUrl));
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("root", "panbox"));
            paramList.add(new BasicNameValuePair("path", dirPath));
            paramList.add(new BasicNameValuePair("access_token", app.app_token));
            url = StringUtil.getEncodeUrl(url);
            String signUrl = url + "?access_token=" + app.app_token
                    + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
            String sign = StringUtil.md5(signUrl);
            paramList.add(new BasicNameValuePair("sign", sign));
            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
            httpPost.setEntity(entity);
            //emit request
            final HttpResponse response = client.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            //判断网络状态码
            /**
             * 200---返回资源
             */
            if (code == 200) {
                return true;
            } else {
                return false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onLoad() {
    }
}
