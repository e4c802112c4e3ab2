/*
 * Feeds a GridView with cloud file entries from nowCloudFiles. Each cell shows a type icon, the
 * name, and either the update time alone for folders or the time plus the size for other types.
 * Unlike the album and media adapters, its constructor starts no loading task; the list arrives
 * through updateCloudFile. That method appends or replaces, redraws, and then reports the new
 * count to the activity through removeMaskLayer and updateItemNum. Image entries with a hash code
 * get a signed thumbnail URL from getImagePath, and every getView call inflates a fresh cell.
 */
package com.evvevex.homedisk.views.adapter;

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
import com.evvevex.homedisk.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DiskGridViewAdapter extends IShowAdapter {

    private SysApp app;

    /**
     * Being static, this single-thread pool is shared by every instance of this adapter.
     */
    private static ExecutorService LIMITED_THUMB_TASK_EXECUTOR = Executors.newFixedThreadPool(1);
    private LayoutInflater inflater = null;
    /**
     * Reset to -1 by updateCloudFile and hiddenOperaBar; no code here reads it.
     */
    public int mHoldPosition = -1;

    // 默认文件夹图标
    private int[] images = new int[] { R.drawable.folder, R.drawable.img_doc, R.drawable.img_music, R.drawable.img_video,
            R.drawable.img_photo, R.drawable.folder_albums, R.drawable.img_doc };

    private IShowActivity mActivity;
    private ArrayList<CloudFileBean> nowCloudFiles = new ArrayList<CloudFileBean>();
    /**
     * Stored by changeShowMessage; no code here reads it.
     */
    private boolean isNoDataToGet = false;

    /**
     * The path is appended directly after "panbox" with no separator, and the whole result is
     * encoded once. That same encoded string is used for both the signature and the URL. For path
     * "/a.jpg", the string encoded is "/api.php/1/thumbnails/panbox/a.jpg".
     */
    private String getImagePath(String path) {
        String absPath = StringUtil.getEncodeUrl("/api.php/1/thumbnails/panbox" + path);
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("size", "normal"));
        params.add(new BasicNameValuePair("format", "png"));
        params.add(new BasicNameValuePair("access_token", app.app_token));

        // The client credentials appear only in the signed string, never in the returned query.
        String strSign = absPath + "?access_token=" + app.app_token
                + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";

        String clientSign = StringUtil.md5(strSign);

        params.add(new BasicNameValuePair("sign", clientSign));
        String param = URLEncodedUtils.format(params, "UTF-8");
        String baseUrl = app.TerminalURL + absPath;
        Log.i("AlbumShowClound", "getImagePath()   缩略图url=" + baseUrl);
        return baseUrl + "?" + param;
    }

    /**
     * The inflater is taken from the activity and nothing is loaded here, so the grid stays empty
     * until updateCloudFile is called.
     */
    public DiskGridViewAdapter(IShowActivity activity, GridView tvGridView) {
        mActivity = activity;
        inflater = mActivity.getLayoutInflater();

        app = (SysApp) activity.getApplicationContext();
    }

    /**
     * Clearing before the swap empties the old list object too, including one returned earlier by
     * getFilelistBean or passed in through updateCloudFile. No redraw follows.
     */
    public void clearBeans() {
        nowCloudFiles.clear();
        nowCloudFiles = new ArrayList<CloudFileBean>();
    }

    /**
     * 查询当前文件列表
     */
    public ArrayList<CloudFileBean> getFilelistBean() {
        return nowCloudFiles;
    }

    @Override
    public boolean addNewFolder(String filename) {
        // Adds a folder-type entry with only a name, without notifying the grid. It returns
        // ArrayList.add's result, which is always true.
        CloudFileBean cloudFile = new CloudFileBean();
        cloudFile.setFileType(0);
        cloudFile.setFilename(filename);
        return nowCloudFiles.add(cloudFile);
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null.
        int count = 0;
        if (nowCloudFiles != null) {
            count = nowCloudFiles.size();
        }
        return count;
    }

    @Override
    public CloudFileBean getItem(int position) {
        return nowCloudFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, final View view, ViewGroup parent) {
        CloudFileBean cloudFile;
        // The recycled view is never reused. Each call inflates and looks up a new cell, so this
        // holder lives for one call only.
        ViewHolder viewHolder = new ViewHolder();

        View itemView = inflater.inflate(R.layout.tv_gridview_item, null);
        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        viewHolder.tvfolder = (ImageView) itemView.findViewById(R.id.tv_grid_item_img);
        viewHolder.tvtitle = (TextView) itemView.findViewById(R.id.tv_grid_item_title);
        viewHolder.tvinfo = (TextView) itemView.findViewById(R.id.tv_grid_item_info);

        // Throws IndexOutOfBoundsException when position is not below the list size.
        cloudFile = nowCloudFiles.get(position);

        viewHolder.tvtitle.setText(cloudFile.getFilename());
        int fileType = cloudFile.getFileType();

        String hashcode = cloudFile.getStrHashcode();

        // The image view's tag holds the file type as a boxed Integer.
        viewHolder.tvfolder.setTag(fileType);
        // fileType must be 0 to 6 to index images; other values throw.
        viewHolder.tvfolder.setImageResource(images[fileType]);
        // Type 0 shows the update time alone. Other types add two spaces and the size, and type 4
        // with a hash code also loads a thumbnail over the default icon.
        if (fileType == 0) {
            viewHolder.tvinfo.setText(cloudFile.getUpdateTime());
        } else {
            viewHolder.tvinfo.setText(new StringBuilder(String.valueOf(cloudFile.getUpdateTime())).append("  ")
                    .append(cloudFile.getStrFileSize()).toString());

            if (fileType == 4) { // 对于图片，需要加载缩略图
                if (hashcode != null) {
                    String thumb = cloudFile.getThumbnailsUrl();
                    app.uploadImageLoader.displayImage(getImagePath(thumb), viewHolder.tvfolder);
                }
            }
        }
        return itemView;
    }

    public static class ViewHolder {
        ImageView tvfolder;
        TextView tvtitle;
        TextView tvinfo;
    }

    @Override
    public void updateCloudFile(ArrayList<CloudFileBean> cloudFiles, boolean isAddModel, int itemNum) {
        // Null cloudFiles keeps the current list. Replace mode keeps the caller's list without
        // copying it.
        if (nowCloudFiles != null && cloudFiles != null) {
            if (isAddModel) {
                nowCloudFiles.addAll(cloudFiles);
            } else {
                nowCloudFiles = cloudFiles;
            }
        }

        mHoldPosition = -1;
        int pageNum = 0;
        if (nowCloudFiles != null) {
            pageNum = nowCloudFiles.size();
        }
        // The grid is notified before the activity learns the total, which is the merged size and
        // not the batch size. The true flag marks that no list was delivered.
        notifyDataSetChanged();

        mActivity.removeMaskLayer(pageNum, cloudFiles == null);
        mActivity.updateItemNum(pageNum);
    }

    public void hiddenOperaBar() {
        mHoldPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void changeShowMessage(boolean isNoDataToGet) {
        // Only records the flag; nothing is redrawn.
        this.isNoDataToGet = isNoDataToGet;
    }

    @Override
    public void clear() {
        // Clears in place, so a list handed in through updateCloudFile is emptied as well.
        if (nowCloudFiles != null) {
            nowCloudFiles.clear();
        }
        notifyDataSetChanged();
    }
}
