/*
 * Feeds a GridView with media directory entries, one cell per CloudFileBean showing an icon and a
 * name. The constructor stores the media kind in getType, shows the activity's mask layer and
 * starts a GetNetMediaDirTask with "-1" and that kind. The task is given this adapter and the
 * grid. Results return through updateCloudFile, which merges or replaces the list and reports the
 * count to removeMaskLayer. getView picks folder icons by getType and other icons by file type,
 * and it relies on the length cached by getCount.
 */
package com.evvevex.homedisk.views.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.evvevex.homedisk.tasks.GetNetMediaDirTask;

import java.util.ArrayList;

public class MediaGridViewAdapter extends IShowAdapter {

    private SysApp app;

    LayoutInflater inflater = null;

    // 默认文件夹图标
    private int[] images = new int[] { R.drawable.folder, R.drawable.img_doc, R.drawable.img_music, R.drawable.img_video,
            R.drawable.img_photo, R.drawable.folder_albums, R.drawable.img_doc };

    /**
     * Returning true consumes every event, so a view using this listener never runs its own
     * onTouchEvent, and its click handling with it.
     */
    private View.OnTouchListener noTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

    };

    private ArrayList<CloudFileBean> nowCloudFiles = new ArrayList<CloudFileBean>();
    IShowActivity mActivity;
    /**
     * Set only by getCount and used in getView as the upper bound for position.
     */
    private int dataItemLength;
    private GridView pullView;
    /**
     * Chooses the folder icon in getView and is passed to the loading task as its second argument.
     */
    private String getType;

    /**
     * Below API 14 the task uses plain execute; otherwise it uses the app's shared
     * LIMITED_TASK_EXECUTOR. The mask shown here is removed in updateCloudFile.
     */
    public MediaGridViewAdapter(IShowActivity activity, String getType, GridView pullView) {
        this.mActivity = activity;
        this.pullView = pullView;
        this.getType = getType;

        this.mActivity.addMaskLayer();
        inflater = LayoutInflater.from(activity);

        app = (SysApp) activity.getApplicationContext();

        // 启动任务去更新文件列表
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 少于4.0的SDK就继续使用原来的executor
            new GetNetMediaDirTask(this, activity, pullView).execute("-1", getType);
        } else {
            // 4.0以上使用新的executor并且使用限定个数的线程池
            new GetNetMediaDirTask(this, activity, pullView).executeOnExecutor(app.LIMITED_TASK_EXECUTOR,
                    "-1", getType);
        }
    }

    @Override
    public boolean addNewFolder(String filename) {
        // Adds a folder-type entry holding only a name, without notifying the grid.
        CloudFileBean cloudFile = new CloudFileBean();
        cloudFile.setFileType(0);
        cloudFile.setFilename(filename);
        return nowCloudFiles.add(cloudFile);
    }

    @Override
    public int getCount() {
        // Caching the size here is what lets getView bound its position check.
        dataItemLength = nowCloudFiles.size();

        return dataItemLength;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CloudFileBean cloudFile;
        ViewHolder viewHolder = null;
        // Cells come from a different layout than the other grids and have no info line. The
        // holder is kept in the tag for recycling.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tv_gridview_media_dir_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            viewHolder.tvfolder = (ImageView) convertView.findViewById(R.id.tv_grid_item_img);
            viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tv_grid_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With three entries cached, position 3 or above skips filling and returns the cell
        // unchanged.
        if (position <= (dataItemLength - 1)) {
            cloudFile = nowCloudFiles.get(position);
            viewHolder.tvtitle.setText(cloudFile.getFilename());
            int fileType = cloudFile.getFileType();
            // For folders, a null getType or "video" gives the group icon, "music" the music icon
            // and "album" the normal one. Any other getType sets no image here.
            if (fileType == 0) {
                if (getType != null && !getType.equals("video")) {
                    if (getType.equals("music")) {
                        viewHolder.tvfolder.setImageResource(R.drawable.cloudvideo_file_icon_music_dir);
                    } else if (getType.equals("album")) {
                        viewHolder.tvfolder.setImageResource(R.drawable.cloudvideo_file_icon_normal_dir);
                    }
                } else {
                    viewHolder.tvfolder.setImageResource(R.drawable.cloudvideo_group_dir);
                }
            } else {
                // fileType must be 0 to 6 to index images; other values throw
                // ArrayIndexOutOfBoundsException.
                viewHolder.tvfolder.setImageResource(images[fileType]);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView tvfolder;
        TextView tvtitle;
    }

    /**
     * Unlike the album adapter, this holds no position to reset; it only redraws.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public void updateCloudFile(ArrayList<CloudFileBean> cloudFiles, boolean isAddModel, int itemNum) {
        // Null cloudFiles keeps the list as it is. In replace mode the caller's list becomes the
        // adapter's own, uncopied.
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
            System.out.println("video size = " + pageNum);
        }
        // Reports the merged total and passes true when no list arrived. No grid notification
        // follows in this method.
        mActivity.removeMaskLayer(pageNum, cloudFiles == null);
    }

    /**
     * Takes files as the list directly, with no copy or null check.
     */
    public void updateListView(ArrayList<CloudFileBean> files) {
        nowCloudFiles = files;
        notifyDataSetChanged();
    }

    public void hideOperaBar() {
        notifyDataSetChanged();
    }

    @Override
    public void changeShowMessage(boolean isNoDataToGet) {
    }

    @Override
    public void clear() {
        // Empties the current list object in place, so a caller still holding it sees it emptied
        // too.
        if (nowCloudFiles != null) {
            nowCloudFiles.clear();
        }
        notifyDataSetChanged();
    }
}
