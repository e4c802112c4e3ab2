/*
 * Serves as the process-wide Application object. It keeps mutable session state (login name,
 * cookie, local paths, screen size, upload settings) in public fields and restores it from the
 * "sysapp" and "DiskSetting" preferences in onCreate. It also configures the shared ImageLoader.
 * Activities derived from BaseActivity register in a list and with a TIME_TICK receiver, so the
 * current one gets clock updates and all of them can be finished by exitApp. Other methods start,
 * schedule or stop services of this package by action string, and the static accessors need
 * onCreate to have run first.
 */
package com.evvevex.homedisk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evvevex.homedisk.onlineplayer.lib.BitmapCache;
import com.evvevex.homedisk.receiver.TimeChangeReceiver;
import com.evvevex.homedisk.utils.NetUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SysApp extends Application {

	public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
	private static final String SP_FILE = "sp_panbox";
	private static Context ctx = null;
	private static SysApp instance = null;
	public static int batterPercent = 0;
	public int SCREEN_HEIGHT;
	public int SCREEN_WIDTH;
	private final String TAG = "App";
	public String DISK_NOW_FILEPATH = "";
	//app 更新下载的apk文件名
	public final String DOWN_APK_FILENAME = "updateTV.apk";
	//版本检查配置文件
	public final String DOWN_CONFIG_SUFFIX = ".cof";
	// 当前用户token
	public String app_token = "";
	// 当前拍照的模式
	public int intTakePhotoMode = 2;
	// 相册默认上传路径
	public String strAlbumUploadPath;
	// 视频默认上传路径
	public String strVideoUploadPath;
	// 是否要在WIFI下上传
	public boolean isUploadWithWifi = true;
	public final String LOCAL_CONSTRACTS_DB_FILE = "constacts.db";
	public String LOCAL_SAVE_FOLDER_PATH = "";
	// 缓存目录
	public String LOCAL_THUMB_DIR = "Panbox_thumb/";	
	public final String LOCAL_THUMB_DIR_NAME = "Panbox_cache/";
	public String LOGIN_USER_INFO_PATH = "";
	public String LOGIN_USER_INFO_NAME = "tv_panbox_login_primary.cof";
	public int LOGIN_STATE = 0; // 当前登录状态
	public String LOGIN_USERNAME = ""; // 当前登录用户的名字

	/**
	 * Activities added through addActivity and removed through removeAcitivity; exitApp walks this
	 * list to finish them.
	 */
	private List<Activity> mList = new LinkedList<Activity>();// 添加和移除

	// U网盘中当前显示的文件夹路径
	public String NOW_ABS_FILEPATH = "";
	// U网盘中要执行移动操作的文件或文件夹路径
	public String NOW_MOVE_ABS_FILEPATH = "";
	public String nowChooseMovePath = "";
	// 一次GET请求的超时时间，不包括一些耗时长的请求
	public final int GET_REQUEST_TIMEOUT_TIME = 2000;
	public final int REQUEST_TIMEOUT_TIME = 12000;
	// 当绑定第一次在局域网登录，超时时间被调整到该值
	public final int LOGIN_LAN_TIMEOUT_TIME = 6000;
	// 当绑定后登录登录，超时时间被调整到该值
	public final int LOGIN_TIMEOUT_TIME = 8000;

	public final String RESULT_CONSTRACTS_DB_FILE = "result.db";
	// 每次请求服务器，服务器下发的COOKIE
	public String SERVER_COOKIE = "";
	// 服务器地址
	public final String SERVER_URL = "http://api.homedisk.example";

	// 本地缓存的根目录文件夹
	public String LOCAL_ROOT_FLODER = "";

	public final String APP_FOLDER_NAME = "Panbox";

	public String TerminalTotalSpace = ""; // 保存当前盘总空间信息
	public String TerminalURL = ""; // 保存当前盘的地址
	public String TerminalUsedSpace = "";
	public String TerminalFreeSpace = "";
	public final String UPDATE_CHECK_URL = "http://api.homedisk.example/api/client/check_version?softname=TV";

	public String UserEmail = "";
	public String UserNickName = "";

	public final String WEB_CONSTRACTS_DB_FILE = "result.db";

	// *******************服务件启动dialog默认状态
	public Boolean isFloatViewShow = true;

	// 悬浮服务是否启动
	public boolean isFloatServiceStart = false;
	// 日志服务是否启动
	public boolean isLogServiceStart = false;

	/**
	 * Minute-tick receiver that holds the single activity whose clock gets refreshed.
	 */
	private TimeChangeReceiver timeChange = null;
	
	// 固定10个线程的任务线程池
	 public ExecutorService LIMITED_TASK_EXECUTOR;
	
	/**
	 * Creates the 10-thread fixed pool exposed as LIMITED_TASK_EXECUTOR, so it exists from
	 * construction, before onCreate runs.
	 */
	public SysApp(){
		super();
		if (LIMITED_TASK_EXECUTOR == null) {
   		 LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(10);
   	}
	}
	
	
	/**
	 * Only schedules the midnight cache-clearing alarm, and onCreate does not call it, so callers
	 * must invoke it themselves.
	 */
	public void serviceInit(){
		setEveryDayClearDirectory();
	}
	
	/**
	 * Starts right away the same database-delete service that the daily alarm triggers at
	 * midnight; setPackage limits the action to this app's own components.
	 */
	public void bootCompleteSerViceInit(){

		  Intent intent = new Intent("com.evvevex.DB_DELETE_SERVICE");
		  intent.setPackage(getPackageName());
		  startService(intent);
	}
	
	public void startCheckUpLoadService(){
		
		Intent service_intent = new Intent("com.evvevex.BOOT_CHECK_UPLOAD_ACTION_SERVICE");
		service_intent.setPackage(getPackageName());
		startService(service_intent);
	}
	
	//每天0点清一次缓存目录
	private void setEveryDayClearDirectory(){
		
		Intent intent = new Intent("com.evvevex.DB_DELETE_SERVICE");
		intent.setPackage(getPackageName());
        // Request code 0 and flags 0 give an equivalent PendingIntent on every call, and
        // setRepeating with an equal PendingIntent replaces the earlier alarm instead of adding a
        // second one.
        PendingIntent sender= PendingIntent.getService(this, 0, intent, 0);   
        Calendar calendar = Calendar.getInstance();   
        
        // Moves to tomorrow and then zeroes hour, minute and second, which gives the next
        // midnight: called at 15:20 on the 3rd, the first trigger is 00:00:00 on the 4th.
        calendar.add(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);   //设置为0点   
        calendar.set(Calendar.MINUTE, 0);   
        calendar.set(Calendar.SECOND, 0);   
        AlarmManager am= (AlarmManager) getSystemService(ALARM_SERVICE);   
        // Repeats every 1000*60*60*24 = 86,400,000 ms; RTC_WAKEUP follows wall-clock time and
        // wakes the device to fire.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000*60*60*24 , sender);  
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// ctx must be set before init(), which reads the window service through it, and before
		// isApplicationBroughtToBackground can be called.
		ctx = getApplicationContext();

		init();
		// 获取当前语言
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		System.out.println("local language --- " + language);
		// instance is assigned only after init, so getAppContext and getAppResources return null
		// while init runs.
		instance = this;

		// Must come after init, because the memory cache size limit uses the SCREEN_WIDTH and
		// SCREEN_HEIGHT loaded there.
		initImageLoader();

		// Created only here, so setActivityToTimeReceiver works only after onCreate;
		// ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered at
		// runtime.
		timeChange = new TimeChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK); // 当系统时间改变时系统会广播这个Action
		registerReceiver(timeChange, intentFilter); // 注册一个接收系统时间改变的广播
		
	}

	// **************设置默认语言为英文
	private void setDefaultLanguage() {
		// Forces English both as the JVM default locale and in the resources configuration, so
		// later resource lookups resolve English strings.
		String languageToLoad = "en";
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		config.locale = Locale.ENGLISH;
		getResources().updateConfiguration(config, dm);
	}

	public void setActivityToTimeReceiver(BaseActivity activity) {
		// Replaces the receiver's single target; BaseActivity calls this in onCreate and onResume,
		// so the activity last created or resumed is the one updated.
		timeChange.setBaseActivty(activity);
	}

	public ImageLoader uploadImageLoader = null;

	private void initImageLoader() {
		// Configures the library singleton once: five loader threads just below normal priority, a
		// usage-frequency-limited memory cache of 2*1024*1024 = 2,097,152 bytes, one cached size
		// per image, and disk file names from image URI hash codes.
		uploadImageLoader = ImageLoader.getInstance();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(SCREEN_WIDTH, SCREEN_HEIGHT)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(options).enableLogging().build();
		// uploadImageLoader is this same singleton, so init must finish before any image is
		// displayed through it.
		ImageLoader.getInstance().init(config);
	}

	public static Context getAppContext() {
		// Returns null until onCreate has assigned instance.
		return instance;
	}

	public static Resources getAppResources() {
		return instance == null ? null : instance.getResources();
	}

		/**
		 * Restores session state from the "sysapp" preferences; an absent key yields an empty
		 * string, which overwrites field defaults such as LOCAL_THUMB_DIR's initial value.
		 */
		public void init() {
		Log.e("lxl", "应用程序重新开启了");
		SharedPreferences sp = getSharedPreferences("sysapp", Context.MODE_PRIVATE);
		LOGIN_USERNAME = sp.getString("LOGIN_USERNAME", "");
		SERVER_COOKIE = sp.getString("SERVER_COOKIE", "");
		LOCAL_ROOT_FLODER = sp.getString("LOCAL_ROOT_FLODER", "");
		LOCAL_THUMB_DIR = sp.getString("LOCAL_THUMB_DIR", "");
		// Built from the restored thumb directory, so with nothing saved the path is just the file
		// name.
		LOGIN_USER_INFO_PATH = LOCAL_THUMB_DIR + LOGIN_USER_INFO_NAME;
		// 读取保存的屏幕尺寸，没有则取当前屏幕尺寸
		SCREEN_HEIGHT = sp.getInt("SCREEN_HEIGHT", 0);
		SCREEN_WIDTH = sp.getInt("SCREEN_WIDTH", 0);
		// A saved width of 0 means no size was stored, and then both dimensions come from the
		// default display, e.g. 1920 by 1080 on a full-HD screen.
		if (SCREEN_WIDTH == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			SCREEN_WIDTH = dm.widthPixels;
			SCREEN_HEIGHT = dm.heightPixels;
		}

		// The album path is stored under the key strUploadPath, which does not match the field
		// name; the folder defaults apply only when nothing is saved.
		strAlbumUploadPath = sp.getString("strUploadPath", "/我的相册/");
		strVideoUploadPath = sp.getString("strVideoUploadPath", "/我的视频/");

		NOW_MOVE_ABS_FILEPATH = sp.getString("NOW_MOVE_ABS_FILEPATH", "");
		isFloatViewShow = sp.getBoolean("isFloatViewShow", true);
		// 读取配置，是否WIFI下上传
		SharedPreferences preferences = getSharedPreferences("DiskSetting", Context.MODE_PRIVATE);
		// This setting comes from the separate "DiskSetting" file and defaults to allowing upload
		// only on Wi-Fi.
		isUploadWithWifi = preferences.getBoolean("isUploadWithWifi", true);

		Log.i("dqq", "LogService onCreate +++++++++++++++++++++");
		// The flag keeps the log service from being started twice within one process; it is false
		// again whenever the process restarts.
		if(!isLogServiceStart){
			Intent intent = new Intent("com.evvevex.APP_LOG_SERVICE");
			intent.setPackage(getPackageName());
			startService(intent);

			isLogServiceStart = true;
		}
	}

	/**
	 * Called from BaseActivity.onCreate; the list holds a strong reference to the activity until
	 * removeAcitivity is called.
	 */
	public void addActivity(Activity activity) {
		Log.e("addActivity", "activityClass = "
				+ activity.getClass().getName());
		mList.add(activity);
	}
	/* 判断当前程序是否已转到后台 */
	public static boolean isApplicationBroughtToBackground() {
		// Uses the static ctx, so onCreate must have run first. getRunningTasks(1) asks only for
		// the top task, and the app counts as backgrounded when that task's top activity belongs
		// to another package; an empty list gives false.
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(ctx.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finishes each tracked activity and swallows any exception. It then persists the login flag
	 * and stops services through saveLoginData, and System.exit(0) ends the process, so nothing
	 * after it runs.
	 */
	public void exitApp(boolean isLogin, Context context) {
		if (mList != null) {
			try {
				for (Activity activity : mList) {
					if (activity != null) {
						Log.e("exitActivity",
								"activityClass = " + activity.getClass().getName());
						activity.finish();
					}
				}
			} catch (Exception e) {

			}
		}
		saveLoginData(isLogin, context);
		System.exit(0);
	}

	// 保存登录状态
	public void saveLoginData(boolean isLogin, Context context) {
		// commit writes synchronously, so the flag is stored before exitApp ends the process; the
		// two branches differ only in the value written.
		if (isLogin) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("islogin", Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isLogin", true);
				editor.commit();
			}
		} else {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("islogin", Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isLogin", false);
				editor.commit();
			}
		}
		//停止更新服务和上传下载服务
		stopService(new Intent("com.evvevex.APP_UPDATE_SERVICE").setPackage(getPackageName()));
		stopService(new Intent("com.evvevex.service.UP_DOWN").setPackage(getPackageName()));			
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/*****
	 * 
	 * 上传之前就判断是不是应该上传
	 * @return
	 */
	public boolean hasUpLoading(){
		
		// Gives true when Wi-Fi-only upload is off, or when it is on and NetUtil.getAPNType
		// reports 1; with the setting on, any other type gives false.
		if ((!isUploadWithWifi) || (isUploadWithWifi && (NetUtil.getAPNType(ctx)==1))){
			
			return true;
		}
		return false;
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.w(TAG, "System is running low on memory");

		// Empties the shared bitmap cache to give memory back when the system runs low.
		BitmapCache.getInstance().clear();
	}

	// 退出时移除关闭的acitivity
	public void removeAcitivity(Activity activity) {
		Log.e("removeActivity", "activityClass = " + activity.getClass().getName());
		// LinkedList.remove drops the first matching entry and leaves the list unchanged if the
		// activity was never added.
		mList.remove(activity);
	}

}
