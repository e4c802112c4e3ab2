/*
 * Feeds a GridView with cloud file entries, one cell per CloudFileBean in nowCloudFiles, each
 * showing a type icon, the name, and the update time followed by the size. The constructor shows
 * the activity's mask layer and starts a GetNetImageTask that is given this adapter. Results come
 * back through updateCloudFile, which appends to or replaces the list, hides the mask with the new
 * count and redraws. For image entries with a hash code, getView loads a signed thumbnail URL
 * built by getImagePath. getView trusts the length that getCount caches.
 */
package com.evvevex.homedisk.views.adapter;

import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.interfaces.IShowAdapter;
import com.evvevex.homedisk.tasks.GetNetImageTask;
import com.evvevex.homedisk.utils.StringUtil;
import com.calratec.box.view.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AlbumGridViewAdapter extends IShowAdapter {

    private SysApp app;

    LayoutInflater inflater = null;
    /**
     * Reset to -1 by refreshData and hideOperaBar; no code here reads it.
     */
    public int mHoldPosition = -1;

    // 默认相册图标
    private int[] images = new int[] { R.drawable.folder, R.drawable.img_doc, R.drawable.img_music, R.drawable.img_video,
            R.drawable.img_photo, R.drawable.folder_albums, R.drawable.img_doc };

    /**
     * updateCloudFile and updateListView can swap in the caller's own list without copying it, so
     * later appends and clear also change that caller's list.
     */
    private ArrayList<CloudFileBean> nowCloudFiles = new ArrayList<CloudFileBean>();
    IShowActivity mActivity;
    /**
     * Written only by getCount. getView uses it as its upper bound, so getView relies on getCount
     * having run since the list last changed.
     */
    private int dataItemLength;
    private int imageWidthAndHeight;

    /**
     * Builds the thumbnail URL for a server path. The query is size, format, access_token and a
     * sign value, where the sign comes from StringUtil.md5 over the encoded path plus token and
     * client credentials.
     */
    private String getImagePath(String path) {
        String absPath = "/api.php/1/thumbnails/panbox/" + path;
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("size", "normal"));
        params.add(new BasicNameValuePair("format", "png"));
        params.add(new BasicNameValuePair("access_token", app.app_token));

        // Only the path part is passed through getEncodeUrl here. The client_id and client_secret
        // go into the signed string only, never into the returned URL.
        String strSign = StringUtil.getEncodeUrl(absPath) + "?access_token=" + app.app_token
                + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";

        String clientSign = StringUtil.md5(strSign);

        params.add(new BasicNameValuePair("sign", clientSign));
        // The LinkedList keeps insertion order, so the query reads
        // size=normal&format=png&access_token=...&sign=... .
        String param = URLEncodedUtils.format(params, "UTF-8");
        // The URL uses the unencoded absPath, although the signature was computed over the encoded
        // one. For path "a.jpg", the URL is TerminalURL + "/api.php/1/thumbnails/panbox/a.jpg" +
        // "?" + param.
        String baseUrl = app.TerminalURL + absPath;
        Log.i("AlbumShowClound", "getImagePath()   缩略图url=" + baseUrl);
        return baseUrl + "?" + param;
    }

    /**
     * The mask layer goes up before the loading task starts, and updateCloudFile takes it down.
     * Below API 14 the task runs through plain execute; otherwise it runs on the app's shared
     * LIMITED_TASK_EXECUTOR. Both paths pass "0".
     */
    public AlbumGridViewAdapter(IShowActivity activity, GridView pullView) {
        this.mActivity = activity;
        this.mActivity.addMaskLayer();
        inflater = LayoutInflater.from(activity);

        app = (SysApp) activity.getApplicationContext();
        // Cell size is a fifth of the screen width after subtracting 80 dp. For example, if
        // SCREEN_WIDTH is 1080 and dip2px returns 240, the result is (1080 - 240) / 5 = 168.
        imageWidthAndHeight = new Float(
                (app.SCREEN_WIDTH - DensityUtil.dip2px(app.getApplicationContext(), 80)) / 5).intValue();

        // 启动任务去更新文件列表
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 少于4.0的SDK就继续使用原来的executor
            new GetNetImageTask(this, mActivity, null).execute("0");
        } else {
            // 4.0以上使用新的executor并且使用限定个数的线程池
            new GetNetImageTask(this, mActivity, null).executeOnExecutor(app.LIMITED_TASK_EXECUTOR,
                    "0");
        }
    }

    /**
     * Appends a type-0 entry (folder icon) that has only a name. It triggers no redraw, and it
     * returns ArrayList.add's result, which is always true.
     */
    @Override
    public boolean addNewFolder(String filename) {
        CloudFileBean cloudFile = new CloudFileBean();
        cloudFile.setFileType(0);
        cloudFile.setFilename(filename);
        return nowCloudFiles.add(cloudFile);
    }

    @Override
    public int getCount() {
        // Refreshes the cached dataItemLength as a side effect of reporting the count.
        dataItemLength = nowCloudFiles.size();

        return dataItemLength;
    }

    @Override
    public CloudFileBean getItem(int position) {
        return nowCloudFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CloudFileBean cloudFile;
        ViewHolder viewHolder = null;
        // A new cell is inflated only when the grid has none to recycle. Recycled cells carry
        // their ViewHolder in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tv_gridview_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            viewHolder.tvfolder = (ImageView) convertView.findViewById(R.id.tv_grid_item_img);
            viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tv_grid_item_title);
            viewHolder.tvinfo = (TextView) convertView.findViewById(R.id.tv_grid_item_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With dataItemLength 3, position 3 fails this check, and the cell is returned with
        // whatever content it last held.
        if (position <= (dataItemLength - 1)) {
            cloudFile = nowCloudFiles.get(position);
            viewHolder.tvtitle.setText(cloudFile.getFilename());
            int fileType = cloudFile.getFileType();
            // fileType indexes images directly, so it must be 0 to 6. Any other value throws
            // ArrayIndexOutOfBoundsException.
            viewHolder.tvfolder.setImageResource(images[fileType]);
            // The default photo icon is set first and stays in place until the image loader
            // replaces it. Entries without a hash code keep it.
            if (fileType == 4) { // 对于图片，需要加载缩略图
                String hashcode = cloudFile.getStrHashcode();
                if (hashcode != null) {
                    String thumb = cloudFile.getThumbnailsUrl();
                    app.uploadImageLoader.displayImage(getImagePath(thumb), viewHolder.tvfolder);
                }
            }
            // String.valueOf turns a null update time into "null". The size follows after one
            // space.
            viewHolder.tvinfo.setText(new StringBuilder(String.valueOf(cloudFile.getUpdateTime())).append(" ")
                    .append(cloudFile.getStrFileSize()).toString());
        }
        return convertView;
    }

    class ViewHolder {
        ImageView tvfolder;
        TextView tvtitle;
        TextView tvinfo;
    }

    public void refreshData() {
        mHoldPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void updateCloudFile(ArrayList<CloudFileBean> cloudFiles, boolean isAddModel, int itemNum) {
        // A null cloudFiles leaves the list unchanged. In replace mode the adapter keeps the
        // caller's list itself, not a copy.
        if (nowCloudFiles != null && cloudFiles != null) {
            if (isAddModel) {
                nowCloudFiles.addAll(cloudFiles);
            } else {
                nowCloudFiles = cloudFiles;
            }
        }
        int pageNum = 0;
        if (nowCloudFiles != null) {
            pageNum = nowCloudFiles.size();
        }
        Log.d("pageNum", "pageNum1 = " + pageNum);
        // The second argument is true only when no list was delivered. The count passed is the
        // total after merging, not the size of this batch.
        mActivity.removeMaskLayer(pageNum, cloudFiles == null);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with files as given, with no null check or copy.
     */
    public void updateListView(ArrayList<CloudFileBean> files) {
        nowCloudFiles = files;
        notifyDataSetChanged();
    }

    public ArrayList<CloudFileBean> getCloudFiles() {
        return nowCloudFiles;
    }

    public void hideOperaBar() {
        mHoldPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void changeShowMessage(boolean isNoDataToGet) {
    }

    @Override
    public void clear() {
        // Clears the list object in place, which also empties any list that was handed in through
        // updateCloudFile or updateListView.
        if (nowCloudFiles != null) {
            nowCloudFiles.clear();
        }
        notifyDataSetChanged();
    }
}
