/*
 * Plays one audio or video file, either from the server or from local storage, through the LibVLC
 * player on a full-screen surface. onCreate reads the file from the intent, builds its URL, starts
 * the player and begins a 500 ms polling loop on `handler`. Each tick runs playStateCheck, which
 * compares the play position with the last tick's. From that comparison it moves `currentStatus`
 * between loading, buffering, playing and ended, and posts the matching messages. Those messages
 * drive the spinner, the reload and replay paths and the confirm dialogs, while a separate event
 * handler reacts to player events and a weak handler resizes the surface.
 */
package com.evvevex.homedisk.onlineplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.imageloader.util.FileHelper;
import com.evvevex.homedisk.onlineplayer.lib.EventHandler;
import com.evvevex.homedisk.onlineplayer.lib.IVideoPlayer;
import com.evvevex.homedisk.onlineplayer.lib.Util;
import com.evvevex.homedisk.onlineplayer.lib.WeakHandler;
import com.evvevex.homedisk.receiver.BatteryReceiver;
import com.evvevex.homedisk.utils.DialogHelper;
import com.evvevex.homedisk.utils.LoginUtil;
import com.evvevex.homedisk.utils.NetUtil;
import com.evvevex.homedisk.utils.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class OnLinePlayerActivity extends Activity implements View.OnClickListener,
		IVideoPlayer {
	public static final String TAG = "OnLinePlayerActivity";
	/**
	 * When the surface changes size, the new surface and its dimensions are handed to the player,
	 * which draws into it; creation and destruction are only logged.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.e(TAG, "surfaceChanged");
			mLibVLC.attachSurface(holder.getSurface(), OnLinePlayerActivity.this,
					width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e(TAG, "surfaceCreated");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(TAG, "surfaceDestroyed");
		}
	};
	private TextView mTextShowInfo;
	private SurfaceHolder surfaceHolder = null;
	private ImageView recfectSur = null;
	private LibVLC mLibVLC = null;
	private static boolean mSwitchingView;
	private int mUiVisibility = -1;
	/**
	 * Scaling mode read by changeSurfaceSize; nothing shown changes it, so best fit is used.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;
	private TextView mFileTitle;
	private SurfaceView surfaceView = null;
	/**
	 * Counts 500 ms polling ticks without progress, and then buffering ticks. 10 moves playback to
	 * BUFFERING, and 80 or 160 raises the load timeout. Setting it to 8 gives a restart only two
	 * stalled ticks, about one second, before it counts as buffering.
	 */
	private int isCacheNum = 0;
	/**
	 * Holds one of READY to REPLAY below; it decides which transitions the polling loop and key
	 * handlers may make.
	 */
	private int currentStatus = 0;

	private final int READY = 0;
	private final int START_LOADING = 1;
	private final int BUFFERING = 2;
	private final int PLAYING = 3;
	private final int PAUSE = 4;
	private final int PLAY_END = 5;
	private final int REPLAY = 6;
	private int currentTime = 0;
	/**
	 * Position in ms seen on the previous tick. It is static, so it is reset in onCreate, and
	 * reload seeks back to it.
	 */
	private static long lastTime = 0;

	private TextView mVideoTitle;
	private MarqueeTextView mAudioTitle;
	private ImageView btnPlayPause;
	private TextView mTextTime;
	private SeekBar timeBar;
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight = -1;
	private int mVideoVisibleWidth = -1;
	private int mSarNum;
	private int mSarDen;
	private RelativeLayout mLayout;
	private static Context ctx;
	private ProgressBar roundbar;
	private LinearLayout bgBottom;
	private RelativeLayout bgTop;

	/**
	 * Message codes for `handler`; HANDLE_MESSAGE_URL_CORRECT is posted by `runnable` but has no
	 * case in the switch.
	 */
	private final int HANDLE_MESSAGE_URL_CORRECT = 1001;
	private final int HANDLE_MESSAGE_URL_ERR = 1002;
	private final int HANDLE_MESSAGE_TIMES = 1003;
	private final int HANDLE_MESSAGE_START_PLAY = 1004;
	private final int HANDLE_MESSAGE_EXIT = 1005;
	private final int HANDLE_MESSAGE_PLAY_END = 1006;
	private final int HANDLE_MESSAGE_START_BUFFER = 1007;
	private final int HANDLE_MESSAGE_LOAD_TIME_LONG = 1008;
	private final int HANDLE_MESSAGE_RELOAD = 1009;
	private final int HANDLE_MESSAGE_REPLAY = 1010;

	private ProgressDialog progerssDialog;
	private CloudFileBean cloudFile;
	private String pathUrl;
	private TextView mAllTime;
	private AlertDialog dialog;
	/**
	 * Only handles SURFACE_SIZE, so that resizing runs on the thread that built the activity.
	 */
	public final Handler mHandler = new VideoPlayerHandler(this);
	/**
	 * Registered with the EventHandler singleton in loadMedia and removed in mVlcStop; receives
	 * player events as bundles keyed "event".
	 */
	private final Handler eventHandler = new VideoPlayerEventHandler(this);

	private int mMaxVolume;
	/**
	 * Media length in ms, 0 until the player reports it; static, so onCreate resets it.
	 */
	private static int mMaxTime = 0;
	private String fileUrl;
	private SysApp app;
	/**
	 * Buffering ticks before the timeout dialog when the network type is 1; other types use 160.
	 * At 500 ms a tick, counting up from 10 takes about 35 s for 80.
	 */
	private final int BUFFER_BEFORE_TIME = 80;
	/**
	 * Ticks without a held key before the controls hide: 18 ticks at 500 ms is about 9 s.
	 */
	private final int BAR_VISIBILE_TIME = 18;
	/**
	 * FROM_NET or FROM_LOCAL, set from getFileInfo; only network media gets the periodic server
	 * check.
	 */
	private int mediaFrom = 1;
	private final int FROM_NET = 2;
	private final int FROM_LOCAL = 1;
	private boolean isCheck = false;
	/**
	 * Guards against stacking dialogs: every dialog branch checks it before creating one, and
	 * dialog buttons clear it.
	 */
	private boolean isDialogShow = false;
	private boolean isKeyUp = true;
	private boolean isLoadTimeOut = false;
	private int slideStatus = 0;
	private ImageView btReplay;
	private BatteryReceiver batteryReceiver;
	private int type = 0;
	private final int TYPE_AUDIO = 2;
	private final int TYPE_VIDEO = 3;
	private boolean isStop = true;
	private int mAPNtype = 0;
	private boolean isLoad = true;
	private boolean isChangeLan = false;
	private boolean isFirstChange = false;
	private boolean isGetFileFailDialog = false;
	private Bitmap vlcRecfect = null;
	private String shotFilePath = null;

	/**
	 * Static, so queued messages hold the activity only weakly; a collected owner makes the
	 * message a no-op.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<OnLinePlayerActivity> {

        public VideoPlayerHandler(OnLinePlayerActivity owner) {
            super(owner);
        }

		@Override
		public void handleMessage(Message msg) {
			OnLinePlayerActivity activity = getOwner();
			if (activity == null)
				return;

			switch (msg.what) {

			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	};

	/**
	 * Main state machine; every message reads the play position first so each case sees the
	 * current time.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "msg:" + msg.what);
			// Without a player (it could not be created) the screen is closing.
			if (mLibVLC == null)
				return;
			currentTime = (int) mLibVLC.getTime();
			switch (msg.what) {
			case HANDLE_MESSAGE_URL_ERR:// url错误
				// The OK button finishes the activity, so this dialog ends playback.
				if (!isDialogShow) {
					isDialogShow = true;
					dialog = DialogHelper
							.Confirm(
									ctx,
									null,
									app.getText(R.string.video_player_dialog_file_error),
									app.getText(R.string.video_player_dialog_exit_alert),
									OK, null, null);
				}
				break;
			case HANDLE_MESSAGE_TIMES:
				// 循环判断播放状态
				// 判断播放是否卡死
				playStateCheck();
				break;
			case HANDLE_MESSAGE_START_PLAY:
				// Sent on every tick where the position moved, so it also clears the stall count
				// and closes a timeout or fetch-failure dialog once playback recovers.
				mMaxTime = (int) mLibVLC.getLength();
				isCheck = false;
				if (isLoadTimeOut) {
					isDialogShow = false;
					isLoadTimeOut = false;
					dialog.dismiss();
					dialog = null;
				}
				if (isGetFileFailDialog) {
					dialog.dismiss();
					dialog = null;
					isGetFileFailDialog = false;
					isDialogShow = false;
				}
				isCacheNum = 0;
				isLoad = true;
				if (type == TYPE_VIDEO && currentStatus == PLAYING) {
					surfaceView.setBackgroundColor(Color.TRANSPARENT);
					surfaceView.setAlpha(1);
				}
				// PAUSE and PLAY_END are left unchanged, so a tick cannot flip a paused or
				// finished player back to PLAYING.
				if (currentStatus == BUFFERING || currentStatus == START_LOADING
						|| currentStatus == PLAYING) {
					roundBarisVisible(false);
					currentStatus = PLAYING;
				}
				break;
			case HANDLE_MESSAGE_EXIT:
				// A second EXIT while the flag is set closes the dialog instead of opening
				// another.
				if (!isDialogShow) {
					isDialogShow = true;
					dialog = DialogHelper
							.Confirm(
									ctx,
									null,
									app.getText(R.string.video_player_dialog_play_exit_alert),
									app.getText(R.string.video_player_dialog_continue_play),
									cancle,
									app.getText(R.string.video_player_dialog_sure_exit),
									OK);
				} else {
					isDialogShow = false;
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}

				break;
			case HANDLE_MESSAGE_PLAY_END:
				// 播放结束要进行的操作

				if (mLibVLC != null) {
					// Stops the player and shows the replay button; audio gets its background
					// image back, and video is blacked out and made transparent.
					currentStatus = PLAY_END;
					roundBarisVisible(false);
					mLibVLC.stop();
					btnPlayPause.setImageResource(R.drawable.onplay_bt_play);
					if (type == TYPE_AUDIO) {
						surfaceView.setBackgroundResource(R.drawable.onplay_bg_music);
					} else {
						surfaceView.setBackgroundColor(Color.BLACK);
						surfaceView.setAlpha(0);
					}
				}
				btReplay.setVisibility(View.VISIBLE);
				break;
			case HANDLE_MESSAGE_START_BUFFER:
				// Each buffering tick adds one, on top of the count playStateCheck built to reach
				// BUFFERING.
				isCacheNum++;
				roundBarisVisible(true);
				// After a lost connection is back (isChangeLan set while offline), playback
				// reloads at the last position instead of waiting for the buffer.
				if (LoginUtil.detector(OnLinePlayerActivity.this)) {
					if (isChangeLan) {
						isChangeLan = false;
						handler.sendEmptyMessage(HANDLE_MESSAGE_RELOAD);
						break;
					}
				} else {
					isChangeLan = true;
					if (!isDialogShow) {
						isDialogShow = true;
						dialog = DialogHelper
								.Confirm(
										ctx,
										null,
										app.getText(R.string.dialog_network_title_msg),
										app.getText(R.string.action_settings),
										setNet,
										app.getText(R.string.dialog_btn_for_cancel),
										cancle);
					}
					break;
				}
				// With isCacheNum at 20, 40, 60 and so on, network media rechecks the server on a
				// background thread; a failure there posts URL_ERR.
				if (isCacheNum >= 10) {
					if (FROM_NET == mediaFrom && isCacheNum % 20 == 0) {
						isStop = true;
						new Thread(runnable).start();
					}
					// wifi下超时计数较短，其他网络加倍
					int apnType = NetUtil.getAPNType(ctx);
					// Example: with network type 1 the timeout posts from the 80th tick onward,
					// about 35 s after buffering began at 10; isDialogShow keeps it to one dialog.
					int cacheTime = apnType == 1 ? BUFFER_BEFORE_TIME : 160;
					if (isCacheNum >= cacheTime) {
						// 判断是否需要输出加载超时
						if (isLoad) {
							handler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_TIME_LONG);
						}
					}
				}

				break;
			case HANDLE_MESSAGE_LOAD_TIME_LONG:
				if (!isDialogShow) {
					isDialogShow = true;
					isLoadTimeOut = true;
					dialog = DialogHelper
							.Confirm(
									ctx,
									null,
									app.getText(R.string.video_player_dialog_load_outtime),
									app.getText(R.string.video_player_dialog_exit_play),
									OK,
									app.getText(R.string.video_player_dialog_continue_load),
									load);
				}

				break;
			case HANDLE_MESSAGE_RELOAD:
				if (mLibVLC != null) {
					// Reload restarts the stream; a snapshot of the current frame is shown over
					// the surface so the restart does not flash black.
					if (vlcRecfect != null) {
						vlcRecfect.recycle();
						vlcRecfect = null;
					}
					isFirstChange = true;
					// isFirstChange makes the first time-changed event after reload keep the
					// snapshot; the next one hides it.
					vlcRecfect = BitmapUtils.getViewBitmap(surfaceView);
					recfectSur.setImageBitmap(vlcRecfect);
					recfectSur.setVisibility(View.VISIBLE);
					currentStatus = START_LOADING;
					// Starting at 8 means two stalled ticks count as buffering again.
					isCacheNum = 8;
					if (roundbar.getVisibility() != View.VISIBLE) {
						roundbar.setVisibility(View.VISIBLE);
					}
					// Stop, then play, then seek back to lastTime, the position of the last tick,
					// so playback resumes near where it stalled.
					mLibVLC.stop();
					mLibVLC.play();
					mLibVLC.setTime(lastTime);
					Log.e("mLibVLC_play_setTime", "mLibVLC_play_setTime");
				}
				break;
			case HANDLE_MESSAGE_REPLAY:
				if (mLibVLC != null) {
					currentStatus = START_LOADING;
					// Replay clears lastTime and seeks to 0 both before and after play, then
					// restores the pause icon and hides the replay button.
					lastTime = 0;
					isCacheNum = 8;
					if (roundbar.getVisibility() != View.VISIBLE) {
						roundbar.setVisibility(View.VISIBLE);
					}
					mLibVLC.stop();
					mLibVLC.setTime(0);
					mLibVLC.play();
					mLibVLC.setTime(0);
					btnPlayPause.setImageResource(R.drawable.onplay_bt_pause);

					btReplay.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * "Continue loading" button: restarts the timeout count from 8 so roughly another full timeout
	 * passes before the next dialog.
	 */
	DialogInterface.OnClickListener load = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isDialogShow = false;
			isCacheNum = 8;
			dialog.cancel();
		}
	};
	/**
	 * Exit button: the flag stays set so no further dialog opens while the activity finishes.
	 */
	DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			isDialogShow = true;
			if (isGetFileFailDialog) {
				isGetFileFailDialog = false;
			}
			finish();
		}
	};
	DialogInterface.OnClickListener cancle = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isDialogShow = false;
			dialog.cancel();
		}
	};

	/**
	 * Opens system settings; the dialog itself is not closed here.
	 */
	DialogInterface.OnClickListener setNet = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isDialogShow = false;
			startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
		}
	};

	/**
	 * Last key code seen; -10000 matches no key, so the first press counts as a new key.
	 */
	private int beforeKeyCode = -10000;
	private boolean isLongPress;
	private long onKeyCodeTime = 0;

	/**
	 * Runs off the main thread because NetUtil.checkServerNet is a network check; the result is
	 * posted back to `handler`.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			if (NetUtil.checkServerNet(pathUrl)) {
				msg.what = HANDLE_MESSAGE_URL_CORRECT;
			} else {
				msg.what = HANDLE_MESSAGE_URL_ERR;
			}
			isCheck = true;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Order matters: views must exist before getFileInfo fills them, and getFileInfo must set
	 * pathUrl and mediaFrom before the server check and loadMedia use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxTime = 0;
		lastTime = 0;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must precede setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);
		ctx = this;
		initReveive();
		playerInit();
		setupView();
		// 重载媒体的流程
		mediaFrom = getFileInfo();
		if (FROM_NET == mediaFrom) {
			new Thread(runnable).start();
		}
		loadMedia();
	}

	/**
	 * Binds the layout views; the surface holder gets RGBX_8888 and the size callback before the
	 * player attaches.
	 */
	private void setupView() {
		app = (SysApp) getApplicationContext();
		shotFilePath = "vlc_shot_001.png";

		surfaceView = (SurfaceView) findViewById(R.id.main_surface);
		recfectSur = (ImageView) findViewById(R.id.main_surface_recfect);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		surfaceHolder.lockCanvas();
		surfaceHolder.addCallback(mSurfaceCallback);
		mVideoTitle = (TextView) findViewById(R.id.video_player_title);
		mAudioTitle = (MarqueeTextView) findViewById(R.id.audio_player_title);
		btnPlayPause = (ImageView) findViewById(R.id.video_player_playpause);
		mTextTime = (TextView) findViewById(R.id.video_player_time);
		mAllTime = (TextView) findViewById(R.id.video_all_time);
		mTextShowInfo = (TextView) findViewById(R.id.video_player_showinfo);

		timeBar = (SeekBar) findViewById(R.id.seekbar);
		roundbar = (ProgressBar) findViewById(R.id.roundbar);

		bgTop = (RelativeLayout) findViewById(R.id.toplayout);
		bgBottom = (LinearLayout) findViewById(R.id.bottomlayout);
		btReplay = (ImageView) findViewById(R.id.replay);
		btnPlayPause.setOnClickListener(this);
		btReplay.setOnClickListener(this);

	}

	/**
	 * On ICS or later, a change in system UI visibility re-runs surface sizing with the stored
	 * video size.
	 */
	private void playerInit() {
		if (Util.isICSOrLater()) {
			View view = getWindow().getDecorView().findViewById(
					android.R.id.content);
			view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if (visibility != mUiVisibility) {
						setSurfaceSize(mVideoWidth, mVideoHeight, mVideoWidth,
								mVideoHeight, mSarNum, mSarDen);
						if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {

							Log.d(TAG, "onSystemUiVisibilityChange");
						}
						mUiVisibility = visibility;
					}
				}
			});
		}

	}

	/**
	 * Returns FROM_NET or FROM_LOCAL and, as side effects, sets `type`, `cloudFile`, the titles,
	 * the backgrounds and pathUrl.
	 */
	private int getFileInfo() {
		cloudFile = (CloudFileBean) getIntent().getExtras().getSerializable(
				"cloud");
		String name = cloudFile.getFilename().trim();
		String url = cloudFile.getAbsPath();
		type = cloudFile.getFileType();

		if (type == TYPE_AUDIO) {
			mAudioTitle.setText(name);
			mVideoTitle.setVisibility(View.GONE);
			surfaceView.setBackgroundResource(R.drawable.onplay_bg_music);
			setAudioIsVisible(true);
		} else {
			bgTop.setBackgroundResource(R.drawable.onplay_bg);
			bgBottom.setBackgroundResource(R.drawable.onplay_bg);
			// Video titles drop the last extension: "clip.part1.mkv" shows as "clip.part1"; audio
			// keeps the full name.
			int dot = name.lastIndexOf(".");
			if (dot >= 0) {
				name = name.substring(0, dot);
			}
			surfaceView.setBackgroundColor(0x00FFFFFF);
			mVideoTitle.setText(name);
			mAudioTitle.setVisibility(View.GONE);
			setVideoIsVisible(true);
		}

		String from = (String) getIntent().getExtras().getSerializable("from");
		int fileFrom = 0;
		// A missing "from" extra counts as a server file.
		if (from == null || !from.equals("local")) {
			// 服务器文件
			String murl = StringUtil.getEncodeUrl("/api.php/1/files/panbox"
					+ url);
			String path = app.TerminalURL + murl;
			String terminalURL = path + "?access_token=" + app.app_token;
			String sign = murl
					+ "?access_token="
					+ app.app_token
					+ "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
			String encodeStr = StringUtil.md5(sign);
			String sans = terminalURL + "&sign=" + encodeStr;
			// Server URL: the encoded path with the access token, plus a sign parameter from
			// StringUtil.md5 over the path, token and client parameters.
			pathUrl = LibVLC.PathToURI(sans);
			fileFrom = FROM_NET;
		} else {
			// 本地文件
			pathUrl = "File://" + url;
			fileFrom = FROM_LOCAL;
			// Local files under 1024 bytes are reported as unplayable; the message is handled
			// after onCreate, once mLibVLC exists.
			if (FileHelper.getFileSize(url) < 1024) {
				handler.sendEmptyMessage(HANDLE_MESSAGE_URL_ERR);

			}

		}
		return fileFrom;
	}

	/**
	 * Play/pause only acts once the position is past 0; a finished track restarts from 0 instead,
	 * showing the spinner.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_player_playpause:
			if (mLibVLC.getTime() > 0) {
				if (mLibVLC.isPlaying()) {
					mLibVLC.pause();
					currentStatus = PAUSE;
					btnPlayPause.setImageResource(R.drawable.onplay_bt_play);
				} else {
					mLibVLC.play();
					currentStatus = PLAYING;
					btnPlayPause.setImageResource(R.drawable.onplay_bt_pause);
				}

			}
			if (currentStatus == PLAY_END) {
				if (mLibVLC != null) {
					currentStatus = START_LOADING;
					lastTime = 0;
					isCacheNum = 8;
					if (roundbar.getVisibility() != View.VISIBLE) {
						roundbar.setVisibility(View.VISIBLE);
					}
					mLibVLC.play();
					mLibVLC.setTime(0);
					btnPlayPause.setImageResource(R.drawable.onplay_bt_pause);

					btReplay.setVisibility(View.INVISIBLE);
				}
			}

			break;
		case R.id.replay:
            handler.sendEmptyMessage(HANDLE_MESSAGE_REPLAY);
            break;
		default:
			break;
		}
	}

	/**
	 * Registers for player events, gets the LibVLC instance, starts polling and opens pathUrl; a
	 * LibVlcException ends the activity.
	 */
	private void loadMedia() {

		// Get a reference to the singleton eventHandler
		EventHandler em = EventHandler.getInstance();
		em.addHandler(eventHandler);

		try {
			mLibVLC = Util.getLibVlcInstance();
			if (mLibVLC != null) {
				// 调用播放，发起连接
				currentStatus = START_LOADING;
				// Starting at 10 means the first tick with no movement already counts as
				// buffering, so the spinner appears straight away.
				isCacheNum = 10;// 播放前的缓存时长
				// First tick of the polling loop; each playStateCheck schedules the next.
				handler.sendEmptyMessageDelayed(HANDLE_MESSAGE_TIMES, 100);
				if (type == TYPE_VIDEO) {
					mAPNtype = NetUtil.getAPNType(this);
					// 非wifi网络提示
					if (mAPNtype != 1 && mediaFrom == FROM_NET) {
						dialog = DialogHelper
								.Confirm(
										this,
										null,
										app.getText(R.string.dialog_network_not_connect_wifi),
										app.getText(R.string.dialog_btn_for_continue),
										cancle,
										app.getText(R.string.dialog_btn_for_cancel),
										OK);
					}
					// 电池电量小于20%提示
					if (SysApp.batterPercent < 20) {
						Toast.makeText(ctx, R.string.dialog_low_battery_msg, Toast.LENGTH_LONG).show();
					}
				}

				mLibVLC.playMyMRL(pathUrl);
			}

		} catch (LibVlcException e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Runs every 500 ms. An advanced position means playing, a near-end position means finished,
	 * and an unchanged one adds to the stall count. It also counts down the control auto-hide.
	 */
	private void playStateCheck() {
		currentTime = (int) mLibVLC.getTime();
		if (currentTime <= 0) {
			currentTime = 0;
		}
		Log.e(TAG,
				"currentStatus:" + currentStatus + "    currentTime:"
						+ currentTime);
		// Ends 500 ms early: with a length of 60000, a position of 59600 (at least 59500) counts
		// as the end.
		if (mMaxTime > 0 && currentTime >= mMaxTime - 500) {
			// 播放结束
			handler.sendEmptyMessage(HANDLE_MESSAGE_PLAY_END);
			Log.e(TAG,
					getText(R.string.video_player_dialog_play_over).toString());
		} else
			// 播放时间改变，清除缓存，跳至正常播放
		if (currentTime != lastTime) {
			// The position moved, so the time display updates and START_PLAY clears any buffering
			// state.
			showVideoTime(currentTime);
			Log.e("mLibVLC_play_setTime", "mLibVLC_play_end playing ------ "
					+ currentTime);
			isCacheNum = 0;
			handler.sendEmptyMessage(HANDLE_MESSAGE_START_PLAY);
		} else
		{
			// 播放时间没改变，在10秒内计数缓存和播放状态为缓存
			if (currentStatus == START_LOADING || currentStatus == PLAYING) {
				// Only loading or playing count stalls; PAUSE and PLAY_END hold position without
				// becoming BUFFERING.
				isCacheNum++;
				if (isCacheNum >= 10) {
					currentStatus = BUFFERING;
					isCheck = false;
					lastTime = mLibVLC.getTime();

				}

			}
			// Once buffering, every stalled tick posts START_BUFFER, which owns the count from
			// then on.
			if (currentStatus == BUFFERING) {
				handler.sendEmptyMessage(HANDLE_MESSAGE_START_BUFFER);
			}

		}

		// The hide countdown runs only while no key is held; onKeyUp restarts it from 0.
		if (isKeyUp) {
			if (visibleTime >= BAR_VISIBILE_TIME) {
				if (type == TYPE_AUDIO) {
					setAudioIsVisible(false);
				} else {
					setVideoIsVisible(false);
				}
				visibleTime = 0;
			} else {
				visibleTime += 1;
			}
		}

		// Reschedules itself; stopping the loop means removing HANDLE_MESSAGE_TIMES, as onPause
		// and mVlcStop do.
		handler.sendEmptyMessageDelayed(HANDLE_MESSAGE_TIMES, 500);
		lastTime = currentTime;
	}

	private int visibleTime = 0;

	/**
	 * Reacts to player events; most are only logged.
	 */
	private class VideoPlayerEventHandler extends
			WeakHandler<OnLinePlayerActivity> {
		private boolean isReload = false;
		public VideoPlayerEventHandler(OnLinePlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			OnLinePlayerActivity activity = getOwner();
			System.out.println("msg.getData = " + msg.getData().toString());
			if (activity == null) // WeakReference could be GC'ed early
				return;
			Bundle b = msg.getData();
			switch (b.getInt("event")) {
			case EventHandler.MediaPlayerPlaying:
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				break;
			case EventHandler.MediaPlayerEndReached:
				// 未播放到结尾就结束时，延时重载
				Log.i(TAG, "MediaPlayerEndReached");
				// End reached more than 500 ms before the known length counts as a dropped stream
				// and is reloaded after 1 s. For example, length 600000 with lastTime 120000
				// reloads.
				isReload = mMaxTime > lastTime + 500;
				if (isReload) {
                    handler.sendEmptyMessageDelayed(HANDLE_MESSAGE_RELOAD, 1000);
                }
				break;
			case EventHandler.MediaPlayerTimeChanged:
				Log.i(TAG, "MediaPlayerTimeChanged");
				// Clears the reload snapshot once playback really advances, skipping the first
				// event after reload, as isFirstChange requires.
				if (currentTime > 0 && recfectSur.getVisibility() == View.VISIBLE) {
					if (!isFirstChange) {
						recfectSur.setVisibility(View.GONE);
						recfectSur.setImageBitmap(null);
						recfectSur.setTag(false);
						if (vlcRecfect != null) {
							vlcRecfect.recycle();
							vlcRecfect = null;
						}

						Log.e("mLibVLC_play_setTime", "mLibVLC_play_end Reload");
					} else {
						isFirstChange = false;
					}

				}

				break;
			case EventHandler.MediaPlayerPositionChanged:
				Log.i(TAG, "MediaPlayerPositionChanged");
				break;
			case EventHandler.MediaPlayerOpening:
				Log.i(TAG, "MediaPlayerOpening");
				break;
			case EventHandler.MediaPlayerBuffering:
				Log.i(TAG, "MediaPlayerBuffering");
				break;
			case EventHandler.MediaPlayerForward:
				Log.i(TAG, "MediaPlayerForward");
				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.d(TAG, "MediaPlayerEncounteredError");
				break;
			case EventHandler.MediaPlayerVout:
				Log.d(TAG, "MediaPlayerVout");
				break;

			}

		}
	}

	/**
	 * The length is read only while t is under 2000 ms, early in playback, when the player may
	 * first report it; it also sets the seek bar maximum.
	 */
	private void showVideoTime(int t) {
		mTextTime.setText(millisToString(t));
		timeBar.setProgress(t);
		if (t < 2000) {
			mMaxTime = (int) mLibVLC.getLength();
			timeBar.setMax(mMaxTime);

			mAllTime.setText(millisToString(mMaxTime));

		}
	}

	/**
	 * Blocks the calling thread for `time` ms; an interrupt is logged and ends the wait early.
	 */
	private static void delay(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the video geometry, then posts SURFACE_SIZE so changeSurfaceSize runs on the
	 * handler's thread.
	 */
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);

	}

	/**
	 * Rotation or other configuration changes re-run sizing with the stored video size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoWidth, mVideoHeight,
				mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Scaling modes, and the message code for a resize request.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FILL = 1;
	private static final int SURFACE_SIZE = 3;

	/**
	 * Fits the video to the window while keeping its aspect ratio, then sizes the surface view.
	 */
	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Swaps the decor dimensions when they disagree with the reported orientation, so dw is
		// the width as displayed.
		if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
			int d = dw;
			dw = dh;
			dh = d;

		}

		// A zero width or height means layout has not happened yet; the resize is skipped.
		if (dw * dh == 0) {
			return;
		}

		// compute the aspect ratio

		double ar, vw;
		// The sample aspect ratio widens or narrows the visible width; 1:1 leaves it unchanged.
		double density = (double) mSarNum / (double) mSarDen;
		if (density == 1.0) {
			/* No indication about the density, assuming 1:1 */
			vw = mVideoVisibleWidth;
			ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;

		} else {
			/* Use the specified aspect ratio */
			vw = mVideoVisibleWidth * density;
			ar = vw / mVideoVisibleHeight;

		}

		// compute the display aspect ratio
		double dar = (double) dw / (double) dh;

		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:

			mTextShowInfo.setText(R.string.video_player_best_fit);
			// Best fit example: screen 1920x1080 with video 640x480 gives ar 1.333 and dar 1.778.
			// That is not dar < ar, so dw = (int)(1080*1.333) = 1440 and dh stays 1080.
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);

			break;
		case SURFACE_FILL:
			break;

		}

		// The surface buffer keeps the full decoded size, while the view size is scaled below.
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		Log.e(TAG, "mVideoVisibleWidth::" + mVideoVisibleWidth);
		if (mVideoVisibleWidth > 0) {
			// Scales so the visible part fills dw x dh. In the example, 640*1440/640 = 1440 and
			// 480*1080/480 = 1080.
			lp.width = mVideoWidth * dw / mVideoVisibleWidth;
			lp.height = mVideoHeight * dh / mVideoVisibleHeight;
		}

		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	/**
	 * Stops playback and unregisters the battery receiver; a receiver that was never registered is
	 * ignored.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		mVlcStop();
		try {
			unregisterReceiver(batteryReceiver);
		} catch (IllegalArgumentException e) {
			// Any other IllegalArgumentException is re-thrown.
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
		mVlcStop();
	}

	/**
	 * Pauses only when actually playing, and stops the polling loop; onResume restarts it.
	 */
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if (mLibVLC.isPlaying() && currentStatus == PLAYING) {
			mLibVLC.pause();
			surfaceView.setKeepScreenOn(false);
			if (currentStatus == BUFFERING || currentStatus == START_LOADING) {
			} else if (currentStatus == PLAYING) {
				currentStatus = PAUSE;
			}
			btnPlayPause.setImageResource(R.drawable.onplay_bt_play);
			handler.removeMessages(HANDLE_MESSAGE_TIMES);
		}

	}

	/**
	 * Does nothing; back is consumed in onKeyDown, which asks for confirmation through
	 * HANDLE_MESSAGE_EXIT.
	 */
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
	}

	/**
	 * Resumes playback whenever a player exists, which also happens right after onCreate; only
	 * PAUSE changes to PLAYING.
	 */
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		mSwitchingView = false;
		if (mLibVLC != null) {
			surfaceView.setKeepScreenOn(true);
			mLibVLC.play();
			if (currentStatus == PAUSE) {
				currentStatus = PLAYING;
			}
			btnPlayPause.setImageResource(R.drawable.onplay_bt_pause);
			// One poll loop only: a tick still pending (from loadMedia, or from a pause while
			// loading) is replaced.
			handler.removeMessages(HANDLE_MESSAGE_TIMES);
			handler.sendEmptyMessage(HANDLE_MESSAGE_TIMES);
		}
	}

	/**
	 * Stops the polling and timeout messages before stopping the player.
	 */
	private void mVlcStop() {
		handler.removeMessages(HANDLE_MESSAGE_TIMES);
		handler.removeMessages(HANDLE_MESSAGE_LOAD_TIME_LONG);
		if (mLibVLC != null) {
			Log.e(TAG, "mVlcStop");
			mLibVLC.stop();
		}
		EventHandler em = EventHandler.getInstance();
		// The event singleton would otherwise keep delivering player events to this finished
		// activity.
		em.removeHandler(eventHandler);
	}

	/**
	 * Formats ms as m:ss, or h:mm:ss from one hour. For example, 65000 gives "1:05" and 3725000
	 * gives "1:02:05"; the sign is dropped.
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

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		// After the divisions `millis` holds whole hours, so this tests for at least one hour.
		if (millis > 0) {
			time = "" + hours + ":" + format.format(min)
					+ ":" + format.format(sec);
		} else {
			time = "" + min + ":" + format.format(sec);
		}
		return time;
	}

	/**
	 * Moves the seek bar first, then seeks the player to the same ms position.
	 */
	private void onTimeSlide(long goTime) {

		timeBar.setProgress((int) goTime);
		mLibVLC.setTime(goTime);
	}

	/**
	 * D-pad left and right seek by 10 s, center toggles play and pause or replays, and back asks
	 * before leaving. Any key held down pauses the auto-hide countdown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long goToTime;
		isKeyUp = false;
		// A different key resets the long-press timer.
		if (beforeKeyCode != keyCode) {
			onKeyCodeTime = 0;
			beforeKeyCode = keyCode;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:

			if (!isLongPress) {
				if (type == TYPE_VIDEO) {
					setVideoIsVisible(true);
				}

				if (currentStatus == PAUSE || currentStatus == PLAYING
						|| currentStatus == BUFFERING) {
					// Clamped at 0: at 7000 ms, a step back lands on 0.
					goToTime = mLibVLC.getTime() - 10000;
					if (goToTime < 0) {
						goToTime = 0;
					}
					onTimeSlide(goToTime);

				}
			}

			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isLongPress) {
				if (type == TYPE_VIDEO) {
					setVideoIsVisible(true);
				}
				// Skips only when more than 10 s remain. For example, with length 60000 at 52000,
				// the 8000 ms left block the skip.
				if ((currentStatus == PAUSE || currentStatus == PLAYING || currentStatus == BUFFERING)
						&& mMaxTime - mLibVLC.getTime() > 10000) {
					goToTime = mLibVLC.getTime() + 10000;
					onTimeSlide(goToTime);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:

			Log.e(TAG, "currentStatus = " + currentStatus
					+ "     mLibVLC.getTime() = " + mLibVLC.getTime());
			// Toggling needs a position past 0; at 0, only a finished track reacts, by replaying.
			if (mLibVLC.getTime() > 0) {
				if (type == TYPE_VIDEO) {
					setVideoIsVisible(true);
				}
				if (mLibVLC.isPlaying()) {
					mLibVLC.pause();
					currentStatus = PAUSE;
					btnPlayPause.setImageResource(R.drawable.onplay_bt_play);
				} else {
					mLibVLC.play();
					currentStatus = PLAYING;
					btnPlayPause.setImageResource(R.drawable.onplay_bt_pause);
				}

			} else if (currentStatus == PLAY_END) {
				if (type == TYPE_VIDEO) {
					setVideoIsVisible(true);
				}
				handler.sendEmptyMessage(HANDLE_MESSAGE_REPLAY);

			}

			return true;
		case KeyEvent.KEYCODE_BACK:
			// Clearing the flag makes HANDLE_MESSAGE_EXIT open the confirmation rather than close
			// one.
			if (isDialogShow) {
				isDialogShow = false;
			}
			handler.sendEmptyMessage(HANDLE_MESSAGE_EXIT);
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Long presses seek in 10 s steps and set isLongPress so the repeating onKeyDown skips its own
	 * seek; right needs more than 100000 ms left. BUFFERING is not accepted here.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		long goToTime = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			isLongPress = true;
			if ((currentStatus == PAUSE || currentStatus == PLAYING)
					&& System.currentTimeMillis() - onKeyCodeTime > 500) {
				goToTime = mLibVLC.getTime() - 10000;
				if (goToTime < 0) {
					goToTime = 0;
				}
				onTimeSlide(goToTime);

			}

			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			isLongPress = true;
			if ((currentStatus == PAUSE || currentStatus == PLAYING)
					&& System.currentTimeMillis() - onKeyCodeTime > 500
					&& mMaxTime - mLibVLC.getTime() > 100000) {
				goToTime = mLibVLC.getTime() + 10000;
				onTimeSlide(goToTime);
			}
			break;

		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Releasing any key ends long-press mode and restarts the auto-hide countdown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		isLongPress = false;
		visibleTime = 0;
		isKeyUp = true;
		return super.onKeyUp(keyCode, event);
	}

	private void roundBarisVisible(boolean b) {
		if (b) {
			roundbar.setVisibility(View.VISIBLE);
		} else {
			roundbar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
	 * registering, in time for the low-battery check in loadMedia.
	 */
	private void initReveive() {
		batteryReceiver = new BatteryReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, intentFilter);
	}

	/**
	 * Shows or hides every control and both bars together for video.
	 */
	private void setVideoIsVisible(boolean b) {
		if (b) {
			timeBar.setVisibility(View.VISIBLE);
			btnPlayPause.setVisibility(View.VISIBLE);
			mTextShowInfo.setVisibility(View.VISIBLE);
			mTextTime.setVisibility(View.VISIBLE);
			mVideoTitle.setVisibility(View.VISIBLE);
			mAllTime.setVisibility(View.VISIBLE);
			bgTop.setVisibility(View.VISIBLE);
			bgBottom.setVisibility(View.VISIBLE);
		} else {

			timeBar.setVisibility(View.INVISIBLE);
			btnPlayPause.setVisibility(View.INVISIBLE);
			mTextShowInfo.setVisibility(View.INVISIBLE);
			mTextTime.setVisibility(View.INVISIBLE);
			mVideoTitle.setVisibility(View.INVISIBLE);
			mAllTime.setVisibility(View.INVISIBLE);
			bgTop.setVisibility(View.INVISIBLE);
			bgBottom.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * For audio, hiding only hides the info text, so the controls stay on screen.
	 */
	private void setAudioIsVisible(boolean b) {
		if (b) {
			timeBar.setVisibility(View.VISIBLE);
			btnPlayPause.setVisibility(View.VISIBLE);
			mTextShowInfo.setVisibility(View.VISIBLE);
			mTextTime.setVisibility(View.VISIBLE);
			mVideoTitle.setVisibility(View.VISIBLE);
			mAllTime.setVisibility(View.VISIBLE);
			bgTop.setVisibility(View.VISIBLE);
			bgBottom.setVisibility(View.VISIBLE);
		} else {
			mTextShowInfo.setVisibility(View.INVISIBLE);

		}
	}
}
