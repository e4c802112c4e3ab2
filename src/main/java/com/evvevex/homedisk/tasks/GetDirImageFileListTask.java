/*
 * Runs one signed metadata GET on a background thread, parses the JSON with JsonUtil and keeps
 * only the image entries. On the UI thread the page goes to the adapter and, on success only, the
 * next offset goes to the activity. nextItemNum is written in doInBackground and read in
 * onPostExecute, an order AsyncTask keeps. A failed request, a non-200 status or bad JSON gives
 * null, which the adapter still receives.
 */
package com.evvevex.homedisk.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Gallery;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 获取目录中下一页图片的task: reads one page of a directory listing from the given offset and
 * appends its images (file type 4) to the gallery adapter. The offset of the page after it goes
 * back to the activity through updateItemNum.
 */
public class GetDirImageFileListTask extends AsyncTask<String, Integer, ArrayList<CloudFileBean>> {
    private IShowAdapter isa;
    private IShowActivity uiActivity;
    private Gallery pullView;
    private SysApp app;
    private int itemNum;
    /**
     * Set only when a page parses; onPostExecute forwards it only for a non-null result.
     */
    private int nextItemNum;

    public GetDirImageFileListTask(IShowAdapter isa, IShowActivity uiActivity, boolean isNeedLogin,
                                   Gallery pullView, boolean isMustGetDataFromNet, int itemNum) {
        this.isa = isa;
        this.uiActivity = uiActivity;
        this.app = (SysApp) uiActivity.getApplicationContext();
        this.pullView = pullView;
        this.itemNum = itemNum;
    }

    @Override
    protected ArrayList<CloudFileBean> doInBackground(String... strParam) {
        // strParam[0] is the directory path; strParam[1], when present, replaces the offset given
        // to the constructor.
        if (strParam.length > 1) {
            this.itemNum = Integer.parseInt(strParam[1]);
        }
        String dirPath = strParam[0];
        // An empty path is treated as the root directory.
        if (dirPath.equals("")) {
            dirPath = "/";
        }

        List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("file_limit", "10000"));
        paramList.add(new BasicNameValuePair("list", "true"));
        paramList.add(new BasicNameValuePair("include_deleted", "false"));
        paramList.add(new BasicNameValuePair("access_token", app.app_token));
        // Negative offsets are clamped to 0, and each request asks for at most 18 entries.
        paramList.add(new BasicNameValuePair("offset", (itemNum > 0 ? itemNum : 0) + ""));
        paramList.add(new BasicNameValuePair("limit", "18"));

        // Each path segment is encoded but the slashes are kept, so a folder "My Photos" appears
        // as "My%20Photos".
        String url = StringUtil.getEncodeUrl("/api.php/1/metadata/panbox/" + dirPath);
        String signUrl = url + "?access_token=" + app.app_token
                + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        // The sign is the MD5 of the encoded path plus the token and client fields, the same
        // string StringUtil.getSignUrl builds; the other query parameters are not part of it.
        paramList.add(new BasicNameValuePair("sign", StringUtil.md5(signUrl)));

        String param = URLEncodedUtils.format(paramList, "UTF-8");
        HttpGet httpGet = new HttpGet(app.TerminalURL + url + "?" + param);
        HttpClient client = new DefaultHttpClient();
        // A connect or read timeout surfaces as an IOException and ends in null.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);

        try {
            HttpResponse response = client.execute(httpGet);
            int stateCode = response.getStatusLine().getStatusCode();
            if (stateCode != 200) {
                Log.d("zzz", "code  ===  " + stateCode);
                return null;
            }
            String line = EntityUtils.toString(response.getEntity(), "UTF-8");
            ArrayList<CloudFileBean> listData = JsonUtil.JsonChangeToArrayList(uiActivity, line);
            if (listData == null) {
                return null;
            }
            // The offset counts every entry of the directory, images or not.
            nextItemNum = itemNum + listData.size();
            ArrayList<CloudFileBean> images = new ArrayList<CloudFileBean>();
            for (CloudFileBean cloudFile : listData) {
                // Type 4 is what JsonUtil.getFileType assigns to photo extensions; folders are
                // type 0.
                if (cloudFile.getFileType() == 4) {
                    images.add(cloudFile);
                }
            }
            return images;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<CloudFileBean> result) {
        if (result != null) {
            uiActivity.updateItemNum(nextItemNum);
        }
        isa.updateCloudFile(result, true, 0);
        // The adapter is refreshed only when a gallery view was given.
        if (pullView != null) {
            isa.notifyDataSetChanged();
        }
    }
}
