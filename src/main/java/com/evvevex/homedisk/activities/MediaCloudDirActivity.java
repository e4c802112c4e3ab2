package com.evvevex.homedisk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.tasks.GetNetMediaDirTask;
import com.evvevex.homedisk.views.adapter.MediaGridViewAdapter;

/**
 * Grid of the folders that hold media of one type (extra "getType": video, music or album).
 * A click opens the folder's files in VideoCloudActivity (video, music) or AlbumCloudActivity
 * (album); further pages load as the selection nears the end.
 */
public class MediaCloudDirActivity extends IShowActivity {

    private GridView pullView;
    private MediaGridViewAdapter diskAdapter;
    private TextView titleView;
    private String getType;
    private SysApp app;
    private LinearLayout llNoFile;
    private ImageView imNoFileAlert;
    private LinearLayout rootLayout;

    /**
     * Guards against starting a second page load while one is running; cleared in
     * removeMaskLayer.
     */
    private boolean isLoaded = true;
    /**
     * Number of folders loaded so far; the offset of the next page.
     */
    private int pageNum = 0;

    /**
     * Shows the loading layer and hides the empty-list prompt while a load runs.
     */
    @Override
    public void addMaskLayer() {
        rootLayout.setVisibility(View.VISIBLE);
        llNoFile.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.video_cloud_activity);
        app = (SysApp) getApplicationContext();

        this.pullView = (GridView) findViewById(R.id.list_view);
        this.pullView.setSelector(getResources().getDrawable(R.drawable.tv_video_cloud_gridview_selector));

        this.getType = this.getIntent().getStringExtra("getType");
        this.titleView = (TextView) findViewById(R.id.video_title);
        // Any other type, including a missing extra, gets the video title.
        if ("music".equals(getType)) {
            titleView.setText(R.string.cloud_music_main_title);
        } else if ("album".equals(getType)) {
            titleView.setText(R.string.cloud_picture_main_title);
        } else {
            titleView.setText(R.string.cloud_video_main_title);
        }

        llNoFile = (LinearLayout) findViewById(R.id.ll_no_file);
        imNoFileAlert = (ImageView) findViewById(R.id.im_no_file_alert);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        // The folder search runs from the root; the adapter's constructor starts it.
        app.NOW_ABS_FILEPATH = "";
        diskAdapter = new MediaGridViewAdapter(this, getType, pullView);
        this.pullView.setAdapter(diskAdapter);

        this.pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudFileBean cloudFile = (CloudFileBean) parent.getItemAtPosition(position);
                // The file searches of the next screen read the folder from NOW_ABS_FILEPATH.
                app.NOW_ABS_FILEPATH = cloudFile.getAbsPath();
                Intent intent;
                if ("album".equals(getType)) {
                    intent = new Intent(MediaCloudDirActivity.this, AlbumCloudActivity.class);
                } else {
                    intent = new Intent(MediaCloudDirActivity.this, VideoCloudActivity.class);
                }
                // dirName carries only the folder's name; the path goes through NOW_ABS_FILEPATH.
                intent.putExtra("getType", getType);
                intent.putExtra("dirName", cloudFile.getFilename());
                startActivity(intent);
            }
        });

        this.pullView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as VideoCloudActivity: the next page is requested within about three
                // rows of the end.
                if (pageNum < allSize && isLoaded) {
                    // Look-ahead of 9 items: on a 30-item grid the load starts once position 20 or
                    // later is selected.
                    if (position + 9 >= pullView.getCount() - 1) {
                        isLoaded = false;
                        // A click may have left NOW_ABS_FILEPATH on a folder, so the folder search
                        // is reset to the root as in onCreate.
                        app.NOW_ABS_FILEPATH = "";
                        // pageNum is the offset of the page to fetch; getType picks the media
                        // type.
                        new GetNetMediaDirTask(diskAdapter, MediaCloudDirActivity.this, pullView)
                                .executeOnExecutor(app.LIMITED_TASK_EXECUTOR, String.valueOf(pageNum), getType);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Ends a load. The empty prompt shows only while the adapter holds nothing; itemNum becomes
     * the next page offset and page loads are allowed again.
     */
    @Override
    public void removeMaskLayer(int itemNum, boolean isNull) {
        rootLayout.setVisibility(View.GONE);
        if (diskAdapter.getCount() == 0) {
            // isNull selects the load-failed image instead of the default empty image.
            if (isNull) {
                imNoFileAlert.setBackgroundResource(R.drawable.cloud_load_file_fail);
            }
            llNoFile.setVisibility(View.VISIBLE);
        } else {
            llNoFile.setVisibility(View.GONE);
        }
        this.pageNum = itemNum;
        isLoaded = true;
    }

    @Override
    public void updateData() {
    }

    @Override
    public void updateItemNum(int itemNum) {
    }

    /**
     * The next page load starts again from offset 0.
     */
    @Override
    public void resetPageNum() {
        this.pageNum = 0;
    }
}
