/*
 * Shows a grid of cloud video or music files for D-pad navigation, opening each from the local
 * download folder or online, and pulls in further pages as the selection nears the end. Paging
 * runs through GetNetVideoTask, started with pageNum and getType; isLoaded blocks a second request
 * until removeMaskLayer sets it again and stores the returned item count as the next pageNum.
 * setCloudListCount keeps the shown-count label in whole rows of three. onKeyDown sends D-pad keys
 * through checkDateLoadOver first, which handles grid edges and moves focus between the music
 * play-mode button and the grid.
 */
package com.evvevex.homedisk.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.onlineplayer.OnLinePlayerActivity;
import com.evvevex.homedisk.tasks.GetNetVideoTask;
import com.evvevex.homedisk.utils.FileUtil;
import com.evvevex.homedisk.utils.LoginUtil;
import com.evvevex.homedisk.views.adapter.VideoGridViewAdapter;
import com.calratec.box.view.DensityUtil;

import java.io.File;

/**
 * Implements the addMaskLayer, removeMaskLayer, updateData, updateItemNum and resetPageNum hooks
 * of IShowActivity; allSize, the total file count compared against throughout, is inherited rather
 * than declared here.
 */
public class VideoCloudActivity extends IShowActivity {
    private final String TAG = VideoCloudActivity.class.getSimpleName();

    private GridView pullView;
    private VideoGridViewAdapter diskAdapter;
    private TextView titleView = null;
    /**
     * Replaced in onCreate by the "getType" intent extra, which may be null; null is titled as
     * video and passed unchanged to the adapter and the task.
     */
    private String getType = "video";
    private TextView cloudListCount;
    private SysApp app;
    private LinearLayout llNoFile;

    private ImageView imNoFileAlert;
    private LinearLayout rootLayout;
    /**
     * Highest count of items shown so far, rounded up to a whole row of three and capped at
     * allSize; it only grows.
     */
    private int loadSize;

    static int count = 0;

    static int refreshCount = 0;

    private Animation outAnim;
    private Animation inAnim;

    private LinearLayout modeLinear;

    private Button tvMusicPlayModeBtn;
    private TextView tvMusicPlayModeBtnLine;
    private Button singleCircle;
    private Button allCircle;
    private Button modeRandom;

    /**
     * True when no page request is in flight; cleared just before a GetNetVideoTask starts and set
     * again in removeMaskLayer.
     */
    private boolean isLoaded = true;
    /**
     * Zero means first page; afterwards it holds the itemNum from removeMaskLayer, which is both
     * the next request's page argument and the value compared with allSize to decide whether more
     * remain.
     */
    private int pageNum = 0;

    @Override
    public void addMaskLayer() {
        // Shows rootLayout as a waiting mask over the grid; checkDateLoadOver calls this when the
        // user reaches the grid end while a page is still pending.
        rootLayout.setVisibility(View.VISIBLE);
        llNoFile.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        diskAdapter.hideOperaBar();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.video_cloud_activity);

        this.pullView = (GridView)findViewById(R.id.list_view);
        this.pullView.setSelector(getResources().getDrawable(R.drawable.tv_video_cloud_gridview_selector));

        // Only the value "music" looks up the play-mode views and listeners, so elsewhere a null
        // tvMusicPlayModeBtn marks video mode.
        this.getType = this.getIntent().getStringExtra("getType");
        String dirName = this.getIntent().getStringExtra("dirName");

        this.titleView = (TextView)findViewById(R.id.video_title);
        String mediaTitle;
        if (getType != null && getType.equals("music")){
            mediaTitle = getString(R.string.cloud_music_main_title);

            tvMusicPlayModeBtn = (Button)findViewById(R.id.tv_music_play_mode_btn);
            tvMusicPlayModeBtn.setFocusable(true);
            tvMusicPlayModeBtn.setFocusableInTouchMode(true);
            tvMusicPlayModeBtnLine = (TextView)findViewById(R.id.tv_music_play_mode_btn_line);
            modeLinear = (LinearLayout) findViewById(R.id.tv_music_play_mode);
            modeRandom = (Button) findViewById(R.id.tv_music_play_mode_random);
            allCircle = (Button) findViewById(R.id.tv_music_play_mode_all_circle);
            singleCircle = (Button) findViewById(R.id.tv_music_play_mode_single_circle);

            TVMusicPlayModeListener tvListener = new TVMusicPlayModeListener();
            tvMusicPlayModeBtn.setOnClickListener(tvListener);
            modeRandom.setOnClickListener(tvListener);
            allCircle.setOnClickListener(tvListener);
            singleCircle.setOnClickListener(tvListener);

            // Only the grid is registered, so the grid gaining focus folds the mode panel away and
            // losing it refreshes the adapter.
            TVMusicOuFoucsChangeListener foucsChange = new TVMusicOuFoucsChangeListener();
            this.pullView.setOnFocusChangeListener(foucsChange);

            /*初始化动画*/
            initAnim();
        }else{
            mediaTitle = getString(R.string.cloud_video_main_title);
        }

        if (dirName != null){
            // A directory name extends the title, e.g. the main title followed by " / " and the
            // folder name.
            mediaTitle += " / "+dirName;
        }
        this.titleView.setText(mediaTitle);

        app = (SysApp)getApplicationContext();

        llNoFile = (LinearLayout)findViewById(R.id.ll_no_file);
        imNoFileAlert = (ImageView)findViewById(R.id.im_no_file_alert);
        rootLayout = (LinearLayout)findViewById(R.id.root_layout);
        cloudListCount = (TextView)findViewById(R.id.cloud_list_count);
        // Position 0 gives loadSize 1, rounded up to 3, then capped at allSize, so the label
        // appears before any data arrives.
        setCloudListCount(0);

        diskAdapter = new VideoGridViewAdapter(this,getType,pullView);
        this.pullView.setAdapter(diskAdapter);

        llNoFile = (LinearLayout)findViewById(R.id.ll_no_file);

        this.pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudFileBean cloudFile = (CloudFileBean) parent.getItemAtPosition(position);
                Intent intent = null;
                int openType = cloudFile.getFileType();
                // A file whose local copy matches its size opens from LOCAL_ROOT_FLODER plus its
                // cloud path, using the intent FileUtil.getSuitIntent picks for it.
                boolean existFlag = FileUtil.isFileDowneOver(cloudFile.getAbsPath(), cloudFile.getFileSize(), VideoCloudActivity.this);
                if(existFlag){//如果本地存在，直接打开
                    String filePath = app.LOCAL_ROOT_FLODER+cloudFile.getAbsPath();
                    try {
                        startActivity(FileUtil.getSuitIntent(new File(filePath)));
                    } catch (ActivityNotFoundException e) {
                        // Thrown when no installed app handles the file's intent.
                        Toast.makeText(getApplicationContext(), R.string.open_file_do_not_project, 2000).show();
                    }
                }else{//验证网络是否可用
                    // Online opening needs a usable network: type 3 goes to OnLinePlayerActivity,
                    // type 2 to MusicCloudActivity with the position, total and loaded list; any
                    // other type leaves intent null and nothing opens.
                    if(LoginUtil.detector(VideoCloudActivity.this)){
                        Bundle bundle = new Bundle();
                        if (openType == 3) {
                            intent = new Intent(VideoCloudActivity.this, OnLinePlayerActivity.class);
                        }else if (openType == 2) {
                            intent = new Intent(VideoCloudActivity.this, MusicCloudActivity.class);
                            intent.putExtra("cloudListPostion", position);
                            intent.putExtra("allSize", allSize);
                            intent.putExtra("cloudList", diskAdapter.getFilelistBean());
                        }
                        if (intent != null){
                            bundle.putSerializable("cloud", cloudFile);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.net_cannot_use, 2000).show();
                    }
                }
            }
        });

        this.pullView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While not every file is counted, moving the selection may raise the label;
                // positions below loadSize change nothing.
                if (loadSize < allSize){
                    setCloudListCount(position);
                }

                if (pageNum < allSize && isLoaded){
                    // Prefetches when the selection is within nine items of the last one, about
                    // three rows: with 24 items, position 14 gives 23 >= 23 and loads, position 13
                    // does not; clearing isLoaded stops repeats until removeMaskLayer.
                    if (position+9 >= pullView.getCount()-1){
                        isLoaded = false;
                        // From ICE_CREAM_SANDWICH on, the task runs on the app's
                        // LIMITED_TASK_EXECUTOR; earlier releases use plain execute.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                            new GetNetVideoTask(diskAdapter,VideoCloudActivity.this,pullView).execute(String.valueOf(pageNum),getType);
                        }else{
                            new GetNetVideoTask(diskAdapter,VideoCloudActivity.this,pullView).executeOnExecutor(app.LIMITED_TASK_EXECUTOR,String.valueOf(pageNum),getType);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Called only in music mode, so inAnim and outAnim stay null for video, where only the music
     * listeners would use them.
     */
    private void initAnim(){
        //mode面板的显示/隐藏动画
        inAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.app_main_userinfo_in);
        outAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.app_main_userinfo_out);
    }

    @Override
    public void removeMaskLayer(int itemNum,boolean isNull) {
        // An empty adapter shows the no-file panel, with isNull switching its image to the
        // load-failure picture; otherwise the panel hides and, in music mode, the play-mode button
        // appears.
        rootLayout.setVisibility(View.GONE);
        isLoaded = true;
        if(diskAdapter.getCount() == 0){
            if (isNull){
                imNoFileAlert.setBackgroundResource(R.drawable.cloud_load_file_fail);
            }
            llNoFile.setVisibility(View.VISIBLE);
        }else{
            llNoFile.setVisibility(View.GONE);

            if (tvMusicPlayModeBtn != null){
                tvMusicPlayModeBtn.setVisibility(View.VISIBLE);
                tvMusicPlayModeBtnLine.setVisibility(View.VISIBLE);
            }
        }

        // 如果是第一页,待listview onselected触发动作完毕后会重新显示个数
        if (this.pageNum <= 0){
            // Runs only before pageNum is first set: itemNum 20 passes position 11, giving
            // loadSize 12; itemNum 7 passes 6, giving 7 rounded to 9 then capped at allSize;
            // itemNum 0 passes -1 and changes nothing.
            setCloudListCount(itemNum>12?11:itemNum-1);
        }
        // The item count becomes the next request's page argument and the bound checked against
        // allSize.
        this.pageNum = itemNum;

        isLoaded = true;
    }

    @Override
    public void updateData() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // Reloads by passing "-1" as the page argument instead of pageNum, then notifies the
            // adapter.
            new GetNetVideoTask(diskAdapter,this,pullView).execute("-1",getType);
        }else{
            new GetNetVideoTask(diskAdapter,this,pullView).executeOnExecutor(app.LIMITED_TASK_EXECUTOR,"-1",getType);
        }

        diskAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemNum(int itemNum) {
    }

    @Override
    public void resetPageNum() {
        // Restores first-page state, so the next removeMaskLayer resets the label through its
        // first-page branch.
        this.pageNum = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // Edge keys consumed by checkDateLoadOver never reach the default handling; every other
        // key does.
        boolean isOver = checkDateLoadOver(keyCode);
        if  (!isOver){
            isOver = super.onKeyDown(keyCode,event);
        }
        return isOver;
    }


    /**
     * 检测GridView边缘位置的按键。
     * 如果已全部加载就提示加载完成，数据未加载完毕就显示遮罩等待
     */
    private boolean checkDateLoadOver(int keyCode) {
        // With an empty grid or the mask showing, every key falls through to default handling.
        if (diskAdapter.getCount() <= 0 || rootLayout.getVisibility() == View.VISIBLE){
            return false;
        }

        //tvMusicPlayModeBtn有焦点时,按向右键直接切换到GridView中
        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            // Moving right from the mode button focuses the grid and reapplies the saved selection
            // before redrawing.
            if (tvMusicPlayModeBtn != null && tvMusicPlayModeBtn.isFocused()){
                int originPos = pullView.getSelectedItemPosition();
                pullView.requestFocus();
                pullView.setSelection(originPos);
                diskAdapter.notifyDataSetChanged();
                return true;
            }else if(!pullView.isFocused()){
                return false;
            }

            // 向右走一个位置，是3的倍数
            if ((pullView.getSelectedItemPosition() + 1) % 3 == 0){
                Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
                return true;
            }else if (pullView.getSelectedItemPosition() + 1  == pullView.getCount()){
                if (pageNum < allSize){
                    if (!isLoaded){  // 数据未加载完毕，等待
                        addMaskLayer();
                    }
                    return true;
                }else{
                    Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
                    return true;
                }
            }
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            //tvMusicPlayModeBtn有焦点时,按向下键直接切换到GridView中
            if (tvMusicPlayModeBtn != null && tvMusicPlayModeBtn.isFocused() && modeLinear.getVisibility() != View.VISIBLE){
                int originPos = pullView.getSelectedItemPosition();
                pullView.requestFocus();
                pullView.setSelection(originPos);
                diskAdapter.notifyDataSetChanged();
                return true;
            }

            // 最后一行
            if ((tvMusicPlayModeBtn == null || !tvMusicPlayModeBtn.isFocused()) && pullView.getSelectedItemPosition() + 3 >= pullView.getCount()){
                if (pageNum < allSize){
                    if (!isLoaded){  // 数据未加载完毕，等待
                        addMaskLayer();
                    }
                    return true;
                }else{
                    Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
                    return true;
                }
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            if (tvMusicPlayModeBtn != null && tvMusicPlayModeBtn.isFocused()){
                int originPos = pullView.getSelectedItemPosition();
                pullView.requestFocus();
                pullView.setSelection(originPos);
                diskAdapter.notifyDataSetChanged();
                return true;
            }else if(!pullView.isFocused()){
                return false;
            }

            // 能被3整除
            if (pullView.getSelectedItemPosition() % 3  == 0){
                Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
                return true;
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
                tvMusicPlayModeBtn == null
                && pullView.getSelectedItemPosition() < 3){
            // 第一行
            Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
            return true;
        }

        return false;
    }

    public void setCloudListCount(int position){
        // Rounds the shown count up to a full row and caps it: position 4 gives 5, then 5/3*3+3 =
        // 6; with allSize 20, position 19 gives 21, capped to 20.
        if (position+1 > loadSize){
            loadSize = position + 1;
            loadSize = loadSize % 3 == 0 ? loadSize : loadSize / 3 * 3 + 3;
            if (loadSize > allSize) loadSize = allSize;
            cloudListCount.setText(getText(R.string.cloud_list_current_display)+":"+loadSize+"  "
                    +getText(R.string.cloud_list_all_size)+":"+allSize);
            cloudListCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whenever the list is not empty, builds a MusicCloudActivity intent for the selected file,
     * with a negative selection treated as 0, before acting on the clicked view.
     */
    class TVMusicPlayModeListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if(diskAdapter.getCount() > 0){
                intent = new Intent(VideoCloudActivity.this, MusicCloudActivity.class);
                int cloudListPostion = pullView.getSelectedItemPosition();
                if (cloudListPostion < 0) cloudListPostion = 0;
                intent.putExtra("cloudListPostion", cloudListPostion);
                intent.putExtra("allSize", allSize);
                intent.putExtra("cloudList", diskAdapter.getFilelistBean());
                Bundle bundle = new Bundle();
                // The "cloud" extra is the file at that position in the adapter's list.
                bundle.putSerializable("cloud", diskAdapter.getFilelistBean().get(cloudListPostion));
                intent.putExtras(bundle);
            }
            switch(v.getId()){
                /*mode按钮点击*/
                case R.id.tv_music_play_mode_btn :
                    RelativeLayout.LayoutParams modelLinearParams = (RelativeLayout.LayoutParams)modeLinear.getLayoutParams();
                    // Places the panel 20dp, converted by DensityUtil.dip2px, to the left of the
                    // button's left edge.
                    modelLinearParams.leftMargin = tvMusicPlayModeBtn.getLeft()-DensityUtil.dip2px(app, 20);
                    Log.d(TAG,"tvMusicPlayModeBtn.getLeft() = "+tvMusicPlayModeBtn.getLeft());
                    Log.d(TAG,"modeLinear.getLeft() = "+modeLinear.getLeft());

                    // Toggling also retargets the button's next-focus-down, to the random option
                    // when shown and to the grid when hidden.
                    if(modeLinear.getVisibility() == View.GONE){
                        /*显示mode面板*/
                        modeLinear.startAnimation(inAnim);
                        modeLinear.setVisibility(View.VISIBLE);
                        tvMusicPlayModeBtn.setNextFocusDownId(R.id.tv_music_play_mode_random);
                    }else{
                        /*隐藏mode面板*/
                        modeLinear.startAnimation(outAnim);
                        modeLinear.setVisibility(View.GONE);
                        tvMusicPlayModeBtn.setNextFocusDownId(R.id.list_view);
                    }
                    break;

                /*随机播放选项*/
                case R.id.tv_music_play_mode_random :
                    // Each play option needs the intent built above, so nothing starts on an empty
                    // list; after starting playback the panel closes and down again leads to the
                    // grid.
                    if(intent != null){
                        intent.putExtra("PLAY_MUSIC_MODE", MusicCloudActivity.PLAY_BY_RANDOM);
                        startActivity(intent);
                        modeLinear.startAnimation(outAnim);
                        modeLinear.setVisibility(View.GONE);
                        tvMusicPlayModeBtn.setNextFocusDownId(R.id.list_view);
                    }
                    break;

                /*顺序播放选项*/
                case R.id.tv_music_play_mode_all_circle :
                    if(intent != null){
                        intent.putExtra("PLAY_MUSIC_MODE", MusicCloudActivity.PLAY_ALL_BY_CIRCLY);
                        startActivity(intent);
                        modeLinear.startAnimation(outAnim);
                        modeLinear.setVisibility(View.GONE);
                        tvMusicPlayModeBtn.setNextFocusDownId(R.id.list_view);
                    }
                    break;

                /*单曲循环选项*/
                case R.id.tv_music_play_mode_single_circle :
                    if(intent != null){
                        intent.putExtra("PLAY_MUSIC_MODE", MusicCloudActivity.PLAY_SINGLE_BY_CIRCLY);
                        startActivity(intent);
                        modeLinear.startAnimation(outAnim);
                        modeLinear.setVisibility(View.GONE);
                        tvMusicPlayModeBtn.setNextFocusDownId(R.id.list_view);
                    }
                    break;
            }
        }

    }

    class TVMusicOuFoucsChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                if(v.getId() == R.id.list_view){
                    if(modeLinear.getVisibility() == View.VISIBLE) {
                        modeLinear.startAnimation(outAnim);
                        modeLinear.setVisibility(View.GONE);
                        tvMusicPlayModeBtn.setNextFocusDownId(R.id.list_view);
                    }
                    // Reapplies the current selection once the grid regains focus.
                    pullView.setSelection(pullView.getSelectedItemPosition());

                }else if(v.getId() == R.id.tv_music_play_mode_btn){
                    if(modeLinear.getVisibility() == View.GONE) {
                        modeLinear.startAnimation(inAnim);
                        modeLinear.setVisibility(View.VISIBLE);
                        tvMusicPlayModeBtn.setNextFocusDownId(R.id.tv_music_play_mode_random);
                    }
                }

            } else {
                // Losing focus redraws the grid items through the adapter.
                diskAdapter.notifyDataSetChanged();
            }
        }
    }
}
