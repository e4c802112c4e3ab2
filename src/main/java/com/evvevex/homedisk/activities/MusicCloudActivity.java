/*
 * Plays a list of cloud audio files with a MediaPlayer while a SurfaceView thread draws a spinning
 * disc with the track's cover, and fills the title, artist and album from the file's ID3 tags.
 * onCreate reads the list, start position, total count and play mode from the intent. The adapter
 * constructor keeps only file-type-2 entries and remaps the position. init() then wires the views
 * and calls initMeidaPlayer. initMeidaPlayer resets the player, builds the URL, prepares
 * asynchronously, restarts a one-second polling Runnable and starts an ID3 task. onPrepared starts
 * playback. The Runnable updates the time display, moves to the next track near the end by play
 * mode, and skips a track still loading after 30 seconds. currentStatus, cloudListPostion,
 * cloudFile and musicList are shared by all of these paths.
 */
package com.evvevex.homedisk.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.interfaces.IShowAdapter;
import com.evvevex.homedisk.tasks.GetNetVideoTask;
import com.evvevex.homedisk.utils.StringUtil;
import com.evvevex.homedisk.utils.ToastUtil;
import com.evvevex.homedisk.utils.music.FrameInfo;
import com.evvevex.homedisk.utils.music.MusicInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is its own listener for player preparation, errors, buffering and completion, and
 * for the click handlers of the play, mode, seek-back and seek-forward buttons.
 */
public class MusicCloudActivity extends IShowActivity implements OnCompletionListener,OnErrorListener,
	OnBufferingUpdateListener,OnPreparedListener,OnClickListener {
	private LinearLayout mContainer;// 频谱显示区域
	private MusicPlayView mPlayView;// 频谱显示的surfaceview
	
	private ArrayList<CloudFileBean> musicList=null;// 立即播放的列表
	/**
	 * Index into musicList of the current track; -1 means none. The adapter constructor rewrites
	 * it for the filtered list.
	 */
	private int cloudListPostion=-1;//立即播放的云文件播放位置
	private CloudFileBean cloudFile;// 立即播放的云文件
	/**
	 * Row last selected by focus, which can differ from the playing row; the down and right key
	 * handlers use it.
	 */
	private int currentMusic=0;// 当前播放的音乐
	private SeekBar timeBar;// 时间进度
	private TextView mTextTime,mAllTime;// 时间
	private ListView musicListView;// 音乐列表
	private MusicListAdapter musicAdapter=null;//音乐列表适配器
	private ImageView startButton;// 开始按钮
	private TextView musicName=null;// 音乐名字
	private TextView musicArtist=null;// 演唱者
	private TextView musicAlbum=null;// 专辑名字
	private MediaPlayer mediaPlayer;// 播放器 
	private SysApp app;// 全部变量
	
	private int currentStatus = 0; //的音乐的当前状态, 0: 初始化,1:准备,用于显示开始加载,2:缓冲,3:播放,4:暂停,5:结束,6:重播,7:停止,-1:销毁
	private final int READY=0;
	private final int START_LOADING=1;
	private final int BUFFERING=2;
	private final int PLAYING=3;
	private final int PAUSE=4;
	private final int PLAY_END=5;
	private final int REPLAY=6;
	private final int STOP=7;
	public static final int PLAY_ALL_BY_CIRCLY = 10;//全部循环播放
	public static final int PLAY_SINGLE_BY_CIRCLY = 20;//单个循环播放
	public static final int PLAY_BY_RANDOM = 30;//随机播放
	/**
	 * Holds one of the three PLAY_* values once getPlayModify runs; in single-cycle mode the
	 * end-of-track step keeps the same position, so the track restarts.
	 */
	private int PLAY_MUSIC_MODE = 0;
	private String pathUrl;//需要播放的路径
	
	private ImageView btnMode = null, btnBeforeMusci = null, btnNextMusic = null;//模式、上一首、下一首
	private ProgressBar tvMusicload = null;//音乐加载动画
	private GetMusicInfo musicTask = null;//音乐ID3获取的异步任务实例
	/**
	 * Start time of the current load; the Runnable gives up on a track 30 000 ms after this.
	 */
	private long musicStartLoading = 0;
	private LinearLayout loadFooter;//滑动到底部显示的加载布局
	private final String getType="music";//数据类型
	/**
	 * False while a page request is in flight, so selection changes cannot start a second one;
	 * removeMaskLayer sets it back.
	 */
	private boolean isLoaded=true;//是否还有下个任务在执行
	private boolean isFirstLoad=true;//是否是第一次加载，点击播放后传递Adapter过去
	/**
	 * Count of loaded items, sent as the offset string of the next page request.
	 */
	private int pageNum=0;//当前列表数量
	private Toast mToast;//提示
	private long mExitTime;//点击返回键盘提示
	
	public Handler mHandler = new Handler();
	/**
	 * Polls the player once a second. It reposts itself only while currentStatus is at least READY
	 * and no track change happened. The track-change branches return without reposting because
	 * initMeidaPlayer posts the Runnable again.
	 */
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			if(mediaPlayer!=null){
				int current_time=mediaPlayer.getCurrentPosition();
				if(mediaPlayer.isPlaying()){
					currentStatus=PLAYING;
					showVideoTime(current_time);
				}
				Log.e("MediaPlayerHandler" , "mediaPlayer.getDuration() = " + mediaPlayer.getDuration() + "       mediaPlayer.getCurrentPosition() = " + current_time+ "    " + (currentStatus==PLAYING) );
				
				// A track counts as finished once it is within 1000 ms of its length, e.g.
				// position 179 200 of 180 000, so advancing does not rely on onCompletion.
				if(mediaPlayer.getDuration() > 0 
						&& current_time>=mediaPlayer.getDuration()-1000){
					int postion=cloudListPostion;
					// Example: 5 tracks, current index 4, all-cycle mode gives (4+1)%5 = 0 and
					// wraps to the first track.
					if(PLAY_MUSIC_MODE == PLAY_ALL_BY_CIRCLY)//所有循环
						postion=(cloudListPostion+1)%musicAdapter.getCount();
					else if(PLAY_MUSIC_MODE == PLAY_BY_RANDOM){//随机
						// The random pick may equal the current index, which replays it.
						Random random = new Random();
						postion = random.nextInt(musicAdapter.getCount());
					}
					cloudListPostion = postion;
					setListViewSelection(postion);
					cloudFile=musicList.get(postion);
					initMeidaPlayer(null);
					return;
				}
			}
			
			// destoryMusic sets the status to -1, so this check ends the loop after release.
			if(currentStatus >= READY){
				// A track stuck in loading for 30 s is skipped to the next index in list order,
				// whatever the play mode.
				if(currentStatus == START_LOADING//处于开始加载
						&& System.currentTimeMillis() - musicStartLoading >= 30*1000){
					if(tvMusicload!=null){
						tvMusicload.setVisibility(View.GONE);
						tvMusicload=null;
					} 
					Toast.makeText(getApplication(), 
							R.string.music_player_fail_to_play_msg, 1000)
							.show();//提示播放失败
					int postion=(cloudListPostion+1)%musicAdapter.getCount();
					cloudListPostion = postion;
					setListViewSelection(postion);
					cloudFile=musicList.get(postion);
					initMeidaPlayer(null);
				} else mHandler.postDelayed(this, 1000);
			}
		}
	};
	/**
	 * Time of the last 10-second seek by button; seeks within 500 ms of it are ignored. onKeyDown
	 * resets it to 0 when the key code changes.
	 */
	private long onKeyCodeTime=0;
	private int beforeKeyCode=-10000;
	/**
	 * Cleared on every key up; while set, the rewind and fast-forward media keys do not seek.
	 */
	private boolean isLongPress=false;//是否是长按
	private boolean lockLongPress=false;//是否锁定长按丢弃
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SysApp) getApplicationContext();
		this.setContentView(R.layout.tv_cloud_music_player);
		
		cloudListPostion = this.getIntent().getIntExtra("cloudListPostion", -1);
		musicList = (ArrayList<CloudFileBean>) this.getIntent()
				.getSerializableExtra("cloudList");
		cloudFile=(CloudFileBean) this.getIntent().getExtras().getSerializable("cloud");//获取数据
		// Total item count on the server, compared with pageNum to decide whether another page
		// remains.
		allSize=this.getIntent().getIntExtra("allSize", 0);//当前列表总数量
		
		// The stored mode is read first so it can serve as the default for the intent extra below.
		getPlayModify();
		init();

		PLAY_MUSIC_MODE = getIntent().getIntExtra("PLAY_MUSIC_MODE",
				PLAY_MUSIC_MODE);
		// Must run after init(), because it sets the icon on btnMode, which init looks up; it also
		// persists the mode the intent chose.
		savePlayModify();
	}
	
	/**
	 * 初始化方法
	 */
	private void init() {
		musicListView = this.findViewById(R.id.tv_music_player_list);
		// The adapter constructor filters musicList and rewrites cloudListPostion, so it has to
		// run before the position is used below.
		musicAdapter=new MusicListAdapter(this);
		musicListView.setAdapter(musicAdapter);
		pageNum=musicAdapter.getCount();
		// The position stays -1 when no start index was passed or nothing before it survived the
		// filter.
		if(cloudListPostion > -1){
			musicListView.setSelection(cloudListPostion);
			currentMusic=cloudListPostion;
			musicAdapter.notifyDataSetChanged();
		}
		
		//云列表适配器
		loadFooter=(LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tv_music_listview_footer_load, null);
		loadFooter.setVisibility(View.GONE);
		// Footer rows sit after the last track, so list positions can exceed musicList.size() by
		// one.
		musicListView.addFooterView(loadFooter);
		//添加点击事件
		musicListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Clicking the item that is already current does nothing, so it does not restart;
				// nor does clicking the loading footer below the last track.
				if(cloudListPostion != position && position < musicList.size()){
					cloudListPostion= position;
					cloudFile = musicList.get(position);
					musicAdapter.notifyDataSetChanged();
					if(tvMusicload!=null){
						tvMusicload.setVisibility(View.GONE);
						tvMusicload=null;
					}
					initMeidaPlayer(null);
				}
			}
		});
		musicListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				android.util.Log.e("musicListView", "musicListView.position = " + position);
				currentMusic=position;
				// Prefetches when the selection nears the end. Example: 30 loaded rows plus the
				// footer give getCount() 31, so a load starts at position 18, since 18+12 >= 30.
				if(pageNum < allSize
						&& isLoaded//是否需要加载下一页
						&& (position+12 >= musicListView.getCount()-1)){//距离底部的图片
					isLoaded=false;
					loadFooter.setVisibility(View.VISIBLE);//显示加载布局动画
					// Older platforms use execute(); newer ones run the page task on the
					// application's executor.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						new GetNetVideoTask(musicAdapter, MusicCloudActivity.this,
								musicListView).execute(String.valueOf(pageNum),getType);
					} else {
						new GetNetVideoTask(musicAdapter, MusicCloudActivity.this,
								musicListView).executeOnExecutor(app.LIMITED_TASK_EXECUTOR,
										String.valueOf(pageNum),getType);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
    	//模式、播放、及音乐信息
    	musicName = this.findViewById(R.id.tv_music_play_name);
		musicArtist = this.findViewById(R.id.tv_music_play_artist);
		musicAlbum = this.findViewById(R.id.tv_music_play_album);
		// 提前频谱显示区域
		mContainer = (LinearLayout) findViewById(R.id.cloud_music_container);
		// The true argument makes the view also draw the needle bitmap.
		mPlayView = new MusicPlayView(this,true);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContainer.addView(mPlayView, params);
		// 播放控制布局
		startButton = this.findViewById(R.id.video_player_playpause);
		mTextTime = (TextView) findViewById(R.id.video_player_time);
	    mAllTime = (TextView) findViewById(R.id.video_all_time);
		timeBar = (SeekBar) findViewById(R.id.seekbar);
		btnMode = this.findViewById(R.id.f_musicplayer_btnMode);
		btnBeforeMusci = this.findViewById(R.id.f_musicplayer_btnPrevious);
		btnNextMusic = this.findViewById(R.id.f_musicplayer_btnNext);
		MusicOnLongPressListener onLongClick = new MusicOnLongPressListener();
		btnMode.setOnClickListener(this);
		btnBeforeMusci.setOnClickListener(this);
		btnNextMusic.setOnClickListener(this);
		btnBeforeMusci.setOnLongClickListener(onLongClick);
		btnNextMusic.setOnLongClickListener(onLongClick);
    	 startButton.setOnClickListener(this);
    	// 播放器
		mediaPlayer = new MediaPlayer();// 播放器
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		// initMeidaPlayer, called below in the same pass, removes this pending post and schedules
		// its own post one second later.
		mHandler.post(runnable);
		String from = (String) this.getIntent().getExtras()
				.getSerializable("from");// 获取数据
		this.initMeidaPlayer(from);

	}
	
	/**
	 * 设置所有视图是否获得焦点
	 * @param foucs
	 */
	private void setAllViewFoucs(boolean foucs){
		// onKeyUp calls this with true after every key release.
		musicListView.setFocusable(foucs);
		startButton.setFocusable(foucs);
		btnMode.setFocusable(foucs);
		btnBeforeMusci.setFocusable(foucs);
		btnNextMusic.setFocusable(foucs);
	}
	
	/**
	 * 设置listview选择位置
	 * @param position
	 */
	private void setListViewSelection(int position){
		// Also makes this the playing row. The list takes focus and redraws, so the highlight and
		// loading bar move with it; callers give focus back to a button when needed.
		cloudListPostion = position;
		musicListView.requestFocus();
		musicListView.setItemChecked(position, true);
		musicListView.setSelection(position);
		musicListView.smoothScrollToPosition(position);
		musicAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置listview选择位置
	 * @param position
	 */
	private void getBeforeListViewFocus(int position){
		// Moves focus back to a row without changing the playing track or redrawing.
		musicListView.requestFocus();
		musicListView.setSelection(position);
		musicListView.smoothScrollToPosition(position);
	}
	
	private void getPlayModify(){
		SharedPreferences sp=getSharedPreferences("sysapp",Context.MODE_PRIVATE);
		// Defaults to all-cycle when nothing has been saved.
		PLAY_MUSIC_MODE=sp.getInt("PLAY_MUSIC_MODIFY",PLAY_ALL_BY_CIRCLY);
	}
	
	private void savePlayModify(){
		if(PLAY_MUSIC_MODE == PLAY_ALL_BY_CIRCLY)//所有循环
			btnMode.setBackgroundResource(R.drawable.ctrl_mode_listcycle);
		else if(PLAY_MUSIC_MODE == PLAY_SINGLE_BY_CIRCLY)//人个循环
			btnMode.setBackgroundResource(R.drawable.ctrl_mode_singlecycle);
		else if(PLAY_MUSIC_MODE == PLAY_BY_RANDOM)//随机
			btnMode.setBackgroundResource(R.drawable.ctrl_mode_random);
		SharedPreferences sp=getSharedPreferences("sysapp",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// commit() writes synchronously, so the mode is stored before the next screen reads it.
		editor.putInt("PLAY_MUSIC_MODIFY",PLAY_MUSIC_MODE);
		editor.commit();
	}
    
    /**
	 * 显示播放时间
	 * 
	 * @param mSecTime
	 */
	private void showVideoTime(int mSecTime) {
		timeBar.setProgress(mSecTime);
		mTextTime.setText(millisToString(mSecTime));
		// The duration is written only in the first two seconds of a track, since it does not
		// change during playback.
		if(mSecTime < 2000)
			mAllTime.setText(millisToString(mediaPlayer.getDuration()));
	}
	
	/**
	 * Formats milliseconds as m:ss, or h:mm:ss from one hour up. Example: 3 725 000 ms gives 3725
	 * s, so sec 5 and 62 min, then min 2 and hours 1, giving "1:02:05"; 65 000 ms gives "1:05".
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time = "";
		// Locale.US keeps the digits ASCII whatever the device locale is.
		DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		format.applyPattern("00");
		// After the two divisions millis holds whole hours, so this tests for at least one hour.
		if (millis > 0) {
			time = hours + ":" + format.format(min)
					+ ":" + format.format(sec);
		} else {
			time = min + ":" + format.format(sec);
		}

		return time;
    }

	/**
	 * 获得播放及下载的url
	 * 
	 * @return
	 */
	private String initPath(String from) {
		String pathUrl = null;
		String url = cloudFile.getAbsPath();
		// Anything other than "local", including null, is fetched from the server.
		if (from != null && from.equals("local")) {
			pathUrl = "file://" + url;
		} else {
			// The server URL is the terminal base plus the encoded API path. It carries only the
			// token and a signature. The signature is the MD5 of the encoded path followed by a
			// query holding the token and the client credentials.
			String temp = StringUtil.getEncodeUrl("/api.php/1/files/panbox"
					+ url);
			String apiUrl = app.TerminalURL + temp;
			String reMd5 = temp + "?access_token="
					+ app.app_token
					+ "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
			String reMd5_smi = StringUtil.md5(reMd5);
			pathUrl = apiUrl + "?access_token=" + app.app_token + "&sign="
					+ reMd5_smi;

			System.out.println("cloudFile.getAbsPath() = " + cloudFile.getAbsPath());
		}
		return pathUrl;
    }
    
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The bar's maximum is the duration in ms, so showVideoTime can pass positions straight to
		// setProgress.
		timeBar.setMax(mp.getDuration());
		// Playback starts only if the status is still START_LOADING when preparation finishes.
		if(currentStatus==START_LOADING)
			musicPlaying();
	}
	
	/**
	 * Track advance happens in the polling Runnable, so completion needs no handling here.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	/**
	 * 获取播放路径 并播放音乐
	 */
	public void initMeidaPlayer(String from) {
		// Clears the old cover, which recycles it and resets the rotation count, and freezes the
		// disc until the new track plays.
		mPlayView.setMusicBmp(null);
		mPlayView.pause();
		// reset() returns the player to the idle state; setDataSource below needs that state.
		if (mediaPlayer != null)
			mediaPlayer.reset();
		// Cancels the pending poll so that only one loop runs after the post below.
		mHandler.removeCallbacks(runnable);
		startButton.setBackgroundResource(R.drawable.ctrl_play);
		timeBar.setProgress(0);
		mTextTime.setText(millisToString(0));
		mAllTime.setText(millisToString(0));
		musicName.setText(R.string.music_player_current_music_no_info);
		musicArtist.setText(R.string.music_player_current_music_no_info);
		musicAlbum.setText(R.string.music_player_current_music_no_info);
		pathUrl = initPath(from);
		try {
			// The status is set before prepareAsync so that onPrepared sees START_LOADING and
			// starts playback. If setDataSource throws, the status stays loading and the 30-second
			// check skips the track.
			currentStatus=START_LOADING;
			mediaPlayer.setDataSource(pathUrl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) { 
			e.printStackTrace();
		}
		musicStartLoading = System.currentTimeMillis();
		mHandler.postDelayed(runnable, 1000);
		
		//ID3获取
		if(musicTask != null){
			// The old ID3 task is flagged so that a late result cannot overwrite the new track's
			// cover and text.
			musicTask.Stop();
			if(!musicTask.isCancelled())
				musicTask.cancel(true);
			musicTask = null;
		}
		musicTask = new GetMusicInfo();
		musicTask.execute(pathUrl);
	}

	public void musicPrevious(){
		int postion=cloudListPostion;
    	// Wraps backwards: with 5 tracks, index 0 goes to 4.
    	if(postion > 0) postion--;
    	else postion= musicAdapter.getCount()-1;
    	// setListViewSelection moves focus to the list, so the button's focus is noted here and
    	// restored afterwards.
    	boolean isFoucsed=false;
    	if(btnBeforeMusci.isFocused()) isFoucsed=true;
    	setListViewSelection(postion);
    	if(isFoucsed) btnBeforeMusci.requestFocus();
		cloudFile=musicList.get(postion);
		initMeidaPlayer(null);
	}
	
	public void musicNext(){
		int postion=cloudListPostion;
		// Wraps forward; an index of -1 gives 0, the first track.
		postion=(postion+1)%musicAdapter.getCount();
		boolean isFoucsed=false;
    	if(btnNextMusic.isFocused()) isFoucsed=true;
    	setListViewSelection(postion);
    	if(isFoucsed) btnNextMusic.requestFocus();
		cloudFile=musicList.get(postion);
		initMeidaPlayer(null);
	}
	public void musicPlaying(){
		// Does nothing if the player is already playing, so repeated play keys or onResume do not
		// restart anything.
		if(!mediaPlayer.isPlaying()){
			currentStatus=PLAYING;
			mediaPlayer.start();
			mPlayView.play();
			if(tvMusicload!=null){
				tvMusicload.setVisibility(View.GONE);
				tvMusicload=null;
			} 
			// Redraws the list once for a first track at row 0, so that row drops its loading bar
			// now that the status is PLAYING.
			if(isFirstLoad && cloudListPostion == 0){
				musicAdapter.notifyDataSetChanged();
				isFirstLoad=false;
			}
			if(tvMusicload!=null){
				tvMusicload.setVisibility(View.GONE);
				tvMusicload=null;
			} 
			startButton.setBackgroundResource(R.drawable.ctrl_pause);
		}
	}
	
	public void musicStop(){
    	if(mediaPlayer != null){
    		// Pausing and seeking to 0, rather than stop(), keeps the player prepared, so a later
    		// play starts over from the start. The STOP status keeps onResume from resuming.
    		mediaPlayer.pause();
    		mediaPlayer.seekTo(0);
    		if(mPlayView != null)//显示播放
    			mPlayView.pause();
    		currentStatus = STOP;
    	}
	}
	
	public void musicPause(){
		// PAUSE is set only if the player was really playing, and onResume resumes only from that
		// state.
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			mPlayView.pause();//显示暂停
			startButton.setBackgroundResource(R.drawable.ctrl_play);
		    currentStatus=PAUSE;
		}
	}
	
	/**
	 * 释放音乐
	 */
	public void destoryMusic() {
		if (mediaPlayer != null) {
			// Both the back key and onDestroy can call this; the null check makes the second call
			// skip the player.
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The ID3 task's result would be drawn with the released bitmaps, so it is dropped.
		if(musicTask != null)
			musicTask.Stop();
		// stop() joins the drawing thread before the bitmaps are recycled.
		if(mPlayView != null){
			mPlayView.stop();
			mPlayView.releaseBmp();
		}
		// A status of -1 ends the polling Runnable the next time it runs.
		currentStatus=-1;
	}

	public void changeMusicToPlay(int position) {
		// Changes only the track; cloudListPostion and the list selection are left as they were.
		cloudFile = musicList.get(position);
		initMeidaPlayer(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A pause made by onPause leaves the status at PAUSE, so returning to the activity resumes
		// play.
		if (mediaPlayer != null
				&& !mediaPlayer.isPlaying()
				&& currentStatus==PAUSE){
			musicPlaying();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null
				&& mediaPlayer.isPlaying()) {
			musicPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destoryMusic();
		Log.d("MusicCloudActivty","onDestroy()");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		}
		// Returning false lets MediaPlayer go on to call onCompletion, which is empty here.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_player_playpause://播放按钮
			// While the track is still loading, onPrepared starts it.
			if (currentStatus == START_LOADING)
				break;
			if (!mediaPlayer.isPlaying()) 
				musicPlaying();
			else 
				musicPause();
			break;
		case R.id.f_musicplayer_btnMode://循环模式
			// The mode cycles all-cycle → single → random → all-cycle.
			int resId = R.string.music_cloud_mode_random_msg;
			if(PLAY_MUSIC_MODE == PLAY_ALL_BY_CIRCLY){//所有循环
				PLAY_MUSIC_MODE = PLAY_SINGLE_BY_CIRCLY;
				resId = R.string.music_cloud_mode_single_circle_msg;
			} else if(PLAY_MUSIC_MODE == PLAY_SINGLE_BY_CIRCLY){//单个循环
				PLAY_MUSIC_MODE = PLAY_BY_RANDOM;
				resId = R.string.music_cloud_mode_random_msg;
			} else if(PLAY_MUSIC_MODE == PLAY_BY_RANDOM){//随机
				PLAY_MUSIC_MODE = PLAY_ALL_BY_CIRCLY;
				resId = R.string.music_cloud_mode_all_circle_msg;
			}
			// The previous toast is cancelled first, so quick presses do not queue several toasts.
			if(mToast != null){
				mToast.cancel();
				mToast = null;
			}
			mToast = ToastUtil.TextToast(app, resId, 1500);
			savePlayModify();
			break;
		case R.id.f_musicplayer_btnPrevious://快退
			// These buttons seek 10 s rather than change track, and only while a track is playing
			// or paused.
			if(currentStatus == PAUSE || currentStatus == PLAYING){
				long currentTime=System.currentTimeMillis();
				// A 500 ms gap debounces repeated presses and the click that follows a long press.
				if(currentTime-onKeyCodeTime>500){
					int goToTime = mediaPlayer.getCurrentPosition() - 10000 ;
					mediaPlayer.seekTo(  (goToTime >= 0 ? goToTime : 0) );
					showVideoTime(goToTime);
					onKeyCodeTime=currentTime;
				}
			}
			break;
		case R.id.f_musicplayer_btnNext://快进
			if(currentStatus == PAUSE || currentStatus == PLAYING){
				long currentTime=System.currentTimeMillis();
				// Seeks forward only with more than 10 s left. Example: length 180 000 ms at
				// position 175 000 leaves 5000 ms, so there is no seek.
				if(currentTime-onKeyCodeTime>500
						&& mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()>10000){
					int goToTime = mediaPlayer.getCurrentPosition() + 10000 ;
					mediaPlayer.seekTo(goToTime);
					showVideoTime(goToTime);
					onKeyCodeTime=currentTime;
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("test", "keyCode = " + keyCode);
		// A new key code clears the debounce time, so the first press of a different key is never
		// ignored.
		if(beforeKeyCode != keyCode){
			onKeyCodeTime=0;
			beforeKeyCode = keyCode;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The first back press shows a hint; a second one within 2000 ms finishes and releases
			// the player.
			if(System.currentTimeMillis() - mExitTime > 2000){
				if(mToast == null){
					mToast = Toast.makeText(this, R.string.app_main_menu_change_exit_alert_text, 1000);
				} else {
					mToast.setText(R.string.app_main_menu_change_exit_alert_text);
					mToast.setDuration(2000);
				}
				mToast.show();
				mExitTime = System.currentTimeMillis();
			} else {
				mToast.cancel();
				finish();
				destoryMusic();
			}
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY){
			if(currentStatus != START_LOADING)
				musicPlaying();
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE){
			musicPause();
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP){
			musicStop();
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT){
			musicNext();
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS){
			musicPrevious();
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){// 上键
			// The up key is always consumed, so focus cannot leave the screen upwards.
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){//下键
			// Consumes down on the last loaded row, so focus stays on the list while the next page
			// loads.
			if(musicListView.isFocused() && currentMusic>=pageNum-1)
				return true;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){//向右键
			// Right on the next button returns focus to the last focused row instead of leaving
			// the button group.
			if(btnNextMusic.isFocused() && musicAdapter.getCount()>0){
				getBeforeListViewFocus(currentMusic);
				return true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND){//快退
			// Media rewind seeks 10 s back with no debounce, clamped to 0 for the player.
			if(!isLongPress && (currentStatus == PAUSE || currentStatus == PLAYING )){
				int goToTime = mediaPlayer.getCurrentPosition() - 10000 ;
				mediaPlayer.seekTo(  (goToTime >= 0 ? goToTime : 0) );
				showVideoTime(goToTime);
			}
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD){//快进
			if(!isLongPress && (currentStatus == PAUSE || currentStatus == PLAYING)){
				if(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition() > 10000){
					int goToTime = mediaPlayer.getCurrentPosition() + 10000 ;
					mediaPlayer.seekTo(goToTime);
					showVideoTime(goToTime);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release clears the long-press state and makes all controls focusable again.
		isLongPress=false;
		setAllViewFoucs(true);
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){//向左、右键
			// A left or right release is consumed once when lockLongPress is set, and that flag is
			// cleared.
			if(lockLongPress)
				lockLongPress=false;
			else 
				return super.onKeyUp(keyCode, event);
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){//上、下键
			return super.onKeyUp(keyCode, event);
		} else
			return super.onKeyUp(keyCode, event);
		return true;
	}
	
	/**
	 * 设置Music对象ID3信息到UI
	 * @param info
	 */
	private void setMusciInfoToUI(MusicInfo info) {
		//设置音乐名 
		String musicName = null;
		// Each field prefers the ID3v2 frame (TIT2 title, TPE1 then TPE2 artist, TALB album),
		// falls back to the ID3v1 value, and keeps the "no info" text if both are null.
		FrameInfo frameInfo = info.getFrameInfos().get("TIT2");
		if(frameInfo != null)
			musicName = frameInfo.getContentStr();
		if(musicName == null)
			musicName = info.getSongIDv3_1().getSongName();
		if(musicName != null)
			this.musicName.setText(musicName);
		
		//设置演唱者
		String musicArtist = null;
		frameInfo = info.getFrameInfos().get("TPE1");
		if(frameInfo != null)
			musicArtist = frameInfo.getContentStr();
		else {
			frameInfo = info.getFrameInfos().get("TPE2");
			if(frameInfo != null)
				musicArtist = frameInfo.getContentStr();
		}
		if(musicArtist == null)
			musicArtist = info.getSongIDv3_1().getArtist();
		if(musicArtist != null)
			this.musicArtist.setText(musicArtist);
		
		//设置专辑名
		String musicAlbum = null;
		frameInfo = info.getFrameInfos().get("TALB");
		if(frameInfo != null)
			musicAlbum = frameInfo.getContentStr();
		if(musicAlbum == null)
			musicAlbum = info.getSongIDv3_1().getAlbum();
		if(musicAlbum != null)
			this.musicAlbum.setText(musicAlbum);
	}

	/**
	 * Adapter over the activity's own musicList field, so it and the activity always share the
	 * same list.
	 */
	private class MusicListAdapter extends IShowAdapter {
		private LayoutInflater inflater = null;//填充器
		private IShowActivity mActivity;

		public MusicListAdapter(IShowActivity context) {
			mActivity = context;
			inflater = getLayoutInflater();
			
			// Keeps only entries of file type 2. Example: types [1,2,2] with start 2 give [b,c]
			// and start 1. A start entry that is dropped maps to the kept entry before it, or to
			// -1 if there is none.
			ArrayList<CloudFileBean> list=new ArrayList<CloudFileBean>();
			int index=-1;
			for(int i=0;i<musicList.size();i++){
				CloudFileBean cloudFile=musicList.get(i);
				if(cloudFile.getFileType() == 2)
					list.add(cloudFile);
				if(i==cloudListPostion)
					index=list.size()-1;
			}
			cloudListPostion = index;
			musicList = list;
		}

		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row each time without reusing convertView, so each row's loading
			// bar and background are set from scratch.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tv_music_listview_item, null);
			holder.tvState=(ImageView)convertView.findViewById(R.id.tv_music_listview_item_state);
			holder.tvtitle=(TextView)convertView.findViewById(R.id.tv_music_listview_item_title);
			holder.tvMusicBar=(ProgressBar)convertView.findViewById(R.id.tv_music_listview_item_progressBar);
			// Only the playing row shows a loading bar, and only while loading. It is kept in
			// tvMusicload so the play and click paths can hide it. Other rows remove the bar.
			if(position==cloudListPostion && currentStatus==START_LOADING){
				tvMusicload=holder.tvMusicBar;
				tvMusicload.setTag(position);
				tvMusicload.setVisibility(View.VISIBLE);
			} else{
				holder.tvMusicBar.setVisibility(View.GONE);
				((LinearLayout)convertView).removeView(holder.tvMusicBar);
			}
			//设置标题
			CloudFileBean cf=musicList.get(position);
			int index=position+1;
			// Numbers 1–9 get a leading zero ("01"); 10 and up print as is.
			holder.tvtitle.setText((index > 9 ? index : "0" + index)
					+ " · " + cf.getFilename().trim());
			if(cloudListPostion == position)
				convertView.setBackgroundResource(R.drawable.img_musiclist_selecter);
			else convertView.setBackgroundResource(R.drawable.tv_music_listview_item_selector);
			return convertView;
		}

		@Override
		public boolean addNewFolder(String foldename) {
			return false;
		}

		@Override
		public void updateCloudFile(ArrayList<CloudFileBean> cloudFilelist,
				boolean isAddModel,int perPageSize) {
			// Adds a page when isAddModel is set and otherwise replaces the list; a null page
			// changes nothing.
			if (musicList != null && cloudFilelist != null) {
				if (isAddModel)
					musicList.addAll(cloudFilelist);
				else musicList = cloudFilelist;
			}
			int size = 0;
			if (musicAdapter != null) {
				size = musicList.size();
				System.out.println("video size = " + size);
			}
			// removeMaskLayer updates pageNum from the new size and allows the next page request.
			mActivity.removeMaskLayer(size,cloudFilelist==null);
		}

		@Override
		public void clear() {
		}

		@Override
		public void changeShowMessage(boolean bln) {
		}

	}

	/**
	 * Draws the disc on its own thread, started in surfaceChanged and joined in stop(). doDraw,
	 * setMusicBmp and releaseBmp are synchronized on the view, so bitmaps are not swapped or
	 * recycled while a frame is being drawn.
	 */
	private class MusicPlayView extends SurfaceView implements
			SurfaceHolder.Callback, Runnable {

		private Bitmap discBmp;// 唱片CD
		private Bitmap needleBmp;// 指针的bit对象
		private int mWidth, mHeight;// surfaceView宽、高
		private volatile boolean mRun;
		/**
		 * Milliseconds slept between frames.
		 */
		private int interval = 10;//刷新的时间和
		private Thread mFrameThread;
		private Bitmap bgBmp;// 背景
		private int cycleTime = 8000;// 表示转圈一周的时间
		/**
		 * 360 / (8000 / 10) = 0.45 degrees per frame, so a full turn takes 800 frames of 10 ms.
		 */
		private float everyRotate = (360f / (cycleTime / interval));// 没次CD旋转的度数
		private boolean mIsPlay = false;// 是否播放
		private Matrix mDiscMatrix;
		private Matrix mLcMatrix;
		private float mRotates;// 当前旋转度数
		private float MatrixBmp = 1.0f;// 缩放的度数
		private Bitmap musicBmp;
		private ConditionVariable mVariable = new ConditionVariable();

		public MusicPlayView(Context context,boolean isNeedle) {
			super(context);
			initBmp(isNeedle);
			// The surface is placed above the window and made translucent, so the layout shows
			// through the undrawn areas.
			this.setZOrderOnTop(true);
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			this.getHolder().addCallback(this);
		}

		/**
		 * @Title initBmp
		 * @Description 初始化图片
		 */
		private void initBmp(boolean isNeedle) {
			needleBmp=isNeedle?BitmapFactory.decodeResource(getResources(),
					R.drawable.icn_play_needle):null;
			discBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icn_play_disc);
			bgBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_bg);
		}

		/**
		 * @Title releaseBmp
		 * @Description 释放Bitmap对象
		 */
		private synchronized void releaseBmp() {
			// Recycles all five bitmaps; this is called only after stop(), so the drawing thread
			// is no longer using them.
			if (musicBmp != null) {
				musicBmp.recycle();
				musicBmp = null;
			}
			if (bgBmp != null) {
				bgBmp.recycle();
				bgBmp = null;
			}
			if (needleBmp != null) {
				needleBmp.recycle();
				needleBmp = null;
			}
			if (discBmp != null) {
				discBmp.recycle();
				discBmp = null;
			}
			if (mLcBmp != null) {
				mLcBmp.recycle();
				mLcBmp = null;
			}
		}

		/**
		 * @Title drawBmp
		 * @Description 绘制位图图片,起始位置在屏幕的中心
		 */
		private void drawBmp(Canvas canvas, Bitmap bmp, int cx, int cy,
				Paint paint) {
			// Top-left is the centre minus half the size; e.g. a 200-px-wide bitmap at cx 640
			// starts at x 540.
			int x = cx - bmp.getWidth() / 2;
			int y = cy - bmp.getHeight() / 2;
			canvas.drawBitmap(bmp, x, y, null);
		}

		/** 唱心歌词的显示bitmap */
		private Bitmap mLcBmp;

		/**
		 * @Title doDraw
		 * @Description 图片处理方法
		 */
		private synchronized void doDraw(Canvas canvas) {
			// Clears to transparent on each frame, since the rotated bitmaps do not cover the
			// whole surface.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			int cx = mWidth / 2;
			int cy = mHeight / 2;
			// The matrices are built lazily from the first surface size and then receive a small
			// rotation each frame.
			if (mDiscMatrix == null) {
				mDiscMatrix = new Matrix();
				mDiscMatrix.setTranslate(mWidth / 2 - (discBmp.getWidth() / 2f),
						mHeight / 2 - (discBmp.getHeight() / 2f));
			}
			if(mLcMatrix == null){
				mLcMatrix = new Matrix();
				mLcMatrix.setTranslate(mWidth / 2 - (bgBmp.getHeight() / 2f),
						mHeight / 2 - (bgBmp.getHeight() / 2f));
			}
			
			if (mIsPlay) {
					// After a full turn both matrices go back to the plain centring translation
					// and start rotating again.
					if (mRotates >= 360) {
						mRotates = 0;
						mDiscMatrix.reset();
						mLcMatrix.reset();
						mDiscMatrix.setTranslate(mWidth / 2
								- (discBmp.getWidth() / 2f), mHeight / 2
								- (discBmp.getHeight() / 2f));
						mLcMatrix.setTranslate(mWidth / 2
								- (bgBmp.getWidth() / 2f), mHeight / 2
								- (bgBmp.getHeight() / 2f));
					}
					
					mDiscMatrix.postRotate(everyRotate, cx, cy);
					mLcMatrix.postRotate(everyRotate,cx,cy);
					
					mRotates += everyRotate;
			}
			// The track cover replaces the background image and turns with the disc.
			if(musicBmp == null){
				if(bgBmp != null)
					canvas.drawBitmap(bgBmp, mLcMatrix, null);
			} else 
				canvas.drawBitmap(musicBmp, mLcMatrix, null);
			if (discBmp != null)
				canvas.drawBitmap(discBmp, mDiscMatrix, null);
			if (needleBmp != null) {
				// The needle is not rotated; it is centred on the disc's left edge, 30 px from the
				// top.
				int x = mWidth / 2 - discBmp.getWidth() / 2
						- (needleBmp.getWidth() / 2);
				int y = 30;
				canvas.drawBitmap(needleBmp, x, y, null);
			}
		}

		/**
		 * @Title play
		 * @Description 设置播放器状态，播放
		 */
		public void play() {
			// Frames keep drawing while paused; this flag only decides whether the disc advances.
			mIsPlay = true;
			mVariable.open();
		}

		/**
		 * @Title pause
		 * @Description 设置播放器状态，暂停
		 */
		public void pause() {
			mIsPlay = false;
		}

		/**
		 * @Title setMusicBmp
		 * @Description 设置歌曲海报
		 */
		@SuppressWarnings("deprecation")
		public synchronized void setMusicBmp(Bitmap bmp) {
			if(bmp != null){
				// Inset of 120/396 of the disc width; a 396-px disc gives pd 120 and a 276×276
				// cover.
				int pd = (int) (discBmp.getWidth() * 120f / 396);
				//((Height > Width) ? Width : Height)
				int record = (bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight());
				float a = discBmp.getHeight() * 1.0f / record;
				musicBmp = MatrixSmall(bmp, a);
				musicBmp = ThumbnailUtils.extractThumbnail(musicBmp, discBmp.getWidth() - pd, discBmp.getHeight() - pd);
			} else {
				if(musicBmp != null){
					musicBmp.recycle();
					musicBmp = null;
				}
			}
			// Resets the turn counter for the new track.
			mRotates = 0;
		}

		/**
		 * @Title stop
		 * @Description 停止surfaceView的播放
		 */
		private void stop() {
			if (mFrameThread != null) {
				// Ends the run loop; join below waits for the current frame to finish.
				mRun = false;
				mIsPlay = false;
				// Waits for the frame being drawn, so no bitmap is released under it.
				try {
					mFrameThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFrameThread = null;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			mWidth = width;// 容器的宽度
			mHeight = height;// 容器的高度
			// Scales the bitmaps so the disc is 40 px shorter than the surface. The ratio is taken
			// from the disc's current height, so a second call aims for the same size again.
			MatrixBmp = (mHeight - 40) * 1.0f / discBmp.getHeight();
			if (needleBmp != null) {
				needleBmp = MatrixSmall(needleBmp, MatrixBmp);
			}
			discBmp = MatrixSmall(discBmp, MatrixBmp);
			bgBmp = MatrixSmall(bgBmp, MatrixBmp);
			// The frame thread is created only once, even though surfaceChanged may run several
			// times.
			if(mFrameThread == null){
				mFrameThread = new Thread(this);
				mFrameThread.start();
			}
			mVariable.close();
		}

		/**
		 * @Title MatrixSmall
		 * @Description 缩放位图
		 * @param bmp
		 *            位图对象
		 * @param s
		 *            缩放比例
		 * @return 位图对象
		 */
		private Bitmap MatrixSmall(Bitmap bmp, float s) {
			Bitmap retBmp = bmp;
			// A scale of exactly 1 returns the same bitmap; any other value gives a new filtered
			// copy.
			if (s != 1.0f) {
				Matrix matrix = new Matrix();
				matrix.postScale(s, s);
				retBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
			}
			return retBmp;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			stop();
		}

		@Override
		public void run() {
			mRun = true;
			while (mRun) {
				// Keeps mIsPlay false while paused, so doDraw draws without rotating.
				if(!mIsPlay)
					pause();
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.TRANSPARENT);
					doDraw(canvas);
					getHolder().unlockCanvasAndPost(canvas);
					try {
						// The sleep follows each posted frame, capping drawing at about 100 frames
						// per second.
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

	}
	

	public static class ViewHolder {
		ImageView tvState;
		TextView tvtitle;
		ProgressBar tvMusicBar;
	}

	class MusicOnLongPressListener implements OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			// Long presses seek like clicks and update the debounce time. Returning false lets the
			// click still fire on release, and that click falls inside the 500 ms window and is
			// ignored.
			switch (v.getId()) {
			case R.id.f_musicplayer_btnPrevious://快退
				if(currentStatus == PAUSE || currentStatus == PLAYING){
					long currentTime=System.currentTimeMillis();
					if(currentTime-onKeyCodeTime>500){
						int goToTime = mediaPlayer.getCurrentPosition() - 10000 ;
						mediaPlayer.seekTo(  (goToTime >= 0 ? goToTime : 0) );
						showVideoTime(goToTime);
						onKeyCodeTime=currentTime;
					}
				}
				break;
			case R.id.f_musicplayer_btnNext://快进
				if(currentStatus == PAUSE || currentStatus == PLAYING){
					long currentTime=System.currentTimeMillis();
					if(currentTime-onKeyCodeTime>500){
						if(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition() > 10000){
							int goToTime = mediaPlayer.getCurrentPosition() + 10000 ;
							mediaPlayer.seekTo(goToTime);
							showVideoTime(goToTime);
						}onKeyCodeTime=currentTime;
					}
				}
				break;
			}
			return false;
		}
		
	}
	
	/**
	 * 获取Music对象ID3信息
	 * 
	 */
	class GetMusicInfo extends AsyncTask<String, Integer, MusicInfo> {
		private boolean isStop = false;
		
		@Override
		protected MusicInfo doInBackground(String... params) {
			if(params[0] != null){
				MusicInfo info = new MusicInfo();
				// A parse result of 0 means success; any other value gives null, and the UI keeps
				// its "no info" text.
				int r = info.parseMusicByUrl(params[0]);
				return r == 0 ? info : null;
			}
			return null;
		}
		
		public void Stop(){
			isStop = true;
		}

		@Override
		protected void onPostExecute(MusicInfo result) {
			super.onPostExecute(result);
			if(isStop) return;
			if(result != null){
				mPlayView.setMusicBmp(result.getMusicBmp());
				setMusciInfoToUI(result);
			}
		}
	}
	
	@Override
	public void addMaskLayer() {
	}

	@Override
	public void removeMaskLayer(int itemNum,boolean isNull) {
		// Stores the new loaded count, allows the next page request and hides the loading footer.
		pageNum = itemNum;
		isLoaded=true;
		loadFooter.setVisibility(View.GONE);
	}

	@Override
	public void updateItemNum(int current) {}

	@Override
	public void updateData() {}

	@Override
	public void resetPageNum() {
		this.pageNum=0;
	}

}
