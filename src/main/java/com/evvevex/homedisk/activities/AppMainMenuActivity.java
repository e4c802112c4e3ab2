/*
 * Main menu screen: it builds a launcher layout whose tiles send their clicks to this activity,
 * starts an automatic login from a saved flag, and two seconds after creation starts an update
 * check. The update callback drives the confirm dialogs, a download progress dialog and the
 * install step. The login state kept on the shared SysApp object gates each click this activity
 * receives: state 0 opens the login screen, state 2 shows a wait toast, and any other value opens
 * the chosen disk, media or account screen. The public doReLogin and hiddenProgress methods take
 * login results and refresh the capacity shown by the launcher view.
 */
package com.evvevex.homedisk.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvevex.homedisk.BaseActivity;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.managers.UpdateManager;
import com.evvevex.homedisk.tasks.GetUserInfoTask;
import com.evvevex.homedisk.tasks.NewAutoLoginTask;
import com.evvevex.homedisk.utils.DialogHelper;
import com.evvevex.homedisk.utils.LoginUtil;
import com.evvevex.homedisk.utils.NetUtil;
import com.evvevex.homedisk.utils.ToastUtil;
import com.calratec.box.view.LancherLayout;

@SuppressLint("ShowToast")
public class AppMainMenuActivity extends BaseActivity implements View.OnClickListener{

	//背景
	private LinearLayout llRootLayout;
	//重复点击退出提示标志
	private long mExitTime;
	//最后弹出的toast
	private Toast mToast;

	//全局变量对象
	private SysApp app;
		
	//IconStack 进入和隐藏的动画
	private Animation inAnim;
	private Animation outAnim;

	//断开连接提示对话框
	private AlertDialog.Builder builders;
	
	//屏幕上添加的总布局
	private LinearLayout layout_item;
	/**
	 * Created in addView; autoLogin and updateCapicityInfo call into it, so onCreate must run
	 * addView before autoLogin.
	 */
	private LancherLayout lancherView;
	/** 程序更新管理类 */
	private UpdateManager updateManager;
	/**
	 * Handler bound to the main thread when the activity is built; it holds the delayed update
	 * check that onDestroy removes.
	 */
	private Handler updateHandler = new Handler();
	/**APP更新下载进度条*/
	private ProgressDialog updateProgressDialog;

	/**
	 * Hides the root layout and shows the network failure text, reusing the existing toast when
	 * there is one so that repeated failures replace its text instead of queuing more toasts.
	 */
	public void doReLoginFail() {
		llRootLayout.setVisibility(View.GONE);
		if(null == mToast){
			mToast = Toast.makeText(this, getReString(R.string.network_connect_fail_text), 2000);
		}else{
			mToast.setText(getReString(R.string.network_connect_fail_text));
			mToast.setDuration(2000);
		}
		mToast.show();
	}

	/**
	 * After a successful re-login the capacity is refreshed first; the upload broadcast goes out
	 * only when photo mode is 2, wifi-only upload is on and the network type is 1, otherwise
	 * nothing is sent.
	 */
	public void doReLoginOver() {
		llRootLayout.setVisibility(View.GONE);
		updateCapicityInfo();
		
		//wifi-only拍照上传，给后台发信息，开始上传
		if(app.intTakePhotoMode == 2 && app.isUploadWithWifi){
			if(NetUtil.getAPNType(this) ==1){
				Log.e("lxl", "doReLoginOver");
				Intent intentStartUploadPhoto = new Intent("com.evvevex.homedisk.DOWN_UP_RECEIVER");
				intentStartUploadPhoto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentStartUploadPhoto.putExtra("status", 1015);
				sendBroadcast(intentStartUploadPhoto);
			}
		}
	}

	/*
	 * 程序升级回调 重写前两个方法，用新的ProgressDialog实现进度条，其他的方法暂时用不上
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		@Override
		public void netError() {
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
				// Confirming builds a non-cancelable horizontal progress dialog scaled 0 to 100
				// before the download starts, so downloadProgressChanged has a target; the second
				// button has no listener.
				if (hasUpdate == true) {
				DialogHelper.Confirm(AppMainMenuActivity.this,getText(R.string.dialog_update_title),
                        getText(R.string.dialog_update_msg).toString() + updateInfo + getText(R.string.dialog_update_msg2).toString(),
                        getText(R.string.dialog_update_btnupdate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	updateProgressDialog = new ProgressDialog(AppMainMenuActivity.this);
                    	updateProgressDialog.setCancelable(false);
                    	updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                    	updateProgressDialog.setIndeterminate(false);
                    	updateProgressDialog.setOnCancelListener(dialogCancelListener);
                    	updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    	updateProgressDialog.setMax(100);
                    	updateProgressDialog.setProgress(0);
                    	updateProgressDialog.show();

                    	updateManager.downloadPackage(); //开始下载
                    }
                },getText(R.string.dialog_update_btnnext),null);
			}	
		}

		@Override
		public void downloadProgressChanged(int progress) {
			// Progress is dropped when no dialog exists yet or it is no longer showing, for
			// example before the user has confirmed the update.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			// The progress dialog is closed first; then a good download is handed to update(), and
			// a failed one offers a retry that calls downloadPackage on the same manager.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}
			if (sucess) {
				updateManager.update(); //下载完毕，执行更新
			} else {
				DialogHelper.Confirm(AppMainMenuActivity.this,  
						R.string.dialog_error_title,
						R.string.dialog_downfailed_msg,
						R.string.dialog_downfailed_btndown,
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	updateManager.downloadPackage();
	                        }

	                    },
	                    R.string.dialog_downfailed_btnnext,
	                    null);
			}
		}
	};

    /**
     * Returns the same callback instance that onCreate passes to the UpdateManager constructor.
     */
    public UpdateManager.UpdateCallback getUpdateCb() {
		return appUpdateCb;
	}

	/**
	 * Relies on updateManager, which exists only once the delayed runnable in onCreate has run;
	 * the progress dialog carrying this listener is only created from that manager's callback.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			updateManager.cancelDownload();
		}
	};

	/**
	 * Found in onCreate; its focus listener and setFouceAble switch its clickable and focusable
	 * flags together.
	 */
	private View IconTop = null; //屏蔽TOP按钮

	/**
	 * 初始化两个出入动画
	 */
	private void initAnim(){
		inAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.app_main_userinfo_in);
		outAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.app_main_userinfo_out);
	}

	@Override
	public void onClick(View v) {
		// The login state decides before the view id is looked at, so with state 0 or 2 no tile
		// opens its own screen.
		if(app.LOGIN_STATE == 0){
			Intent IntentLogin = new Intent(AppMainMenuActivity.this,LoginMainActivity.class);
			IntentLogin.putExtra("clearPass", true);
			startActivity(IntentLogin);
		}else if(app.LOGIN_STATE == 2){
			ToastUtil.TextToast(app, getReString(R.string.app_main_menu_islogining), 1000);
		}else {
			switch (v.getId()) {
			//点击了登录按钮
			case R.id.iv_app_main_menu_login:
				// In this branch the state is neither 0 nor 2, so this test does not pass and
				// control falls through into the change-user dialog below.
				if(app.LOGIN_STATE == 0){
					Intent IntentLogin = new Intent(AppMainMenuActivity.this,LoginMainActivity.class);
					IntentLogin.putExtra("clearPass", true);
					startActivity(IntentLogin);
					break;
				}
				//点击了信息
			case R.id.iv_app_main_menu_loginInfo:
				// Confirming opens the login screen with clearPass set to true; cancelling only
				// dismisses the dialog.
				AlertDialog.Builder changebuilder = new AlertDialog.Builder(this);
				changebuilder.setMessage(getReString(R.string.app_main_menu_change_user));
				changebuilder.setTitle(getReString(R.string.dialog_title_for_alert));
				changebuilder.setPositiveButton(getReString(R.string.dialog_btn_for_sure),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent IntentLogin = new Intent(AppMainMenuActivity.this,LoginMainActivity.class);
						IntentLogin.putExtra("clearPass", true);
						startActivity(IntentLogin);
					}
				});
				changebuilder.setNegativeButton(getReString(R.string.dialog_btn_for_cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				changebuilder.create().show();
				break;
				//点击了硬盘
				case R.id.iv_app_main_menu_disk:
					//检测联网
					if(LoginUtil.detector(this)){
						Intent intent_mydisk = new Intent(this,DiskMainActivity.class);
						startActivity(intent_mydisk);
					}else{
						builders.show();
					}
					break;
					//点击了视频
				case R.id.iv_app_main_menu_video:
					//检测联网
					if(LoginUtil.detector(this)){
						Intent intent_mydisk = new Intent(this,MediaCloudDirActivity.class);
						// The getType extra, here "video", chooses which listing the shared
						// MediaCloudDirActivity shows; the photo and music tiles pass "album" and
						// "music".
						intent_mydisk.putExtra("getType", "video");
						startActivity(intent_mydisk);
					}else{
						builders.show();
					}
					break;
					//点击了相册
				case R.id.iv_app_main_menu_photo:
					//检测联网
					if(LoginUtil.detector(this)){
						Intent intent_albums = new Intent(this,MediaCloudDirActivity.class);
						intent_albums.putExtra("getType", "album");
						startActivity(intent_albums);
					}else{
						builders.show();
					}
					break;
					//点击了音乐
				case R.id.iv_app_main_menu_music:
					//检测联网
					if(LoginUtil.detector(this)){
						Intent intent_mydisk = new Intent(this,MediaCloudDirActivity.class);
						intent_mydisk.putExtra("getType", "music");
						startActivity(intent_mydisk);
					}else{
						builders.show();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_main_menu_activity);
		llRootLayout = (LinearLayout) findViewById(R.id.root_layout);
		app = (SysApp) getApplicationContext();

		//初始化动画
		initAnim();

		//首先实例化升级对象
		updateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置更新检查回调对象
				Log.d("dqq","线程开启ing  ====  ");
				// Created only here, 2000 ms after onCreate; until then updateManager is null, and
				// onDestroy drops this runnable if the screen closes first.
				updateManager = new UpdateManager(AppMainMenuActivity.this, appUpdateCb);
				updateManager.checkUpdate();
			}
		}, 2000);

		//监听网络的对话框
		builders = new AlertDialog.Builder(this);

		// Built once and shown by each offline tile click; the positive button opens the system
		// settings screen with request code 1.
		builders.setTitle(getReString(R.string.dialog_network_title_msg))
		.setPositiveButton(getReString(R.string.dialog_btn_for_sure),
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which)
			{
				Intent intent = new Intent(
				Settings.ACTION_SETTINGS);
				startActivityForResult(
						intent, 1);
			}
		}).setNegativeButton(getReString(R.string.dialog_btn_for_cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id)
			{
				dialog.cancel();
			}
		});

		//添加view到大的容器
		addView();

		//页面一进来就自动登录
		autoLogin();

		IconTop = findViewById(R.id.icon_top); 
		IconTop.setClickable(true); 
		// Once the top icon loses focus it is made non-clickable and non-focusable, so it stays
		// out of focus order until setFouceAble(true) restores it.
		IconTop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){ 
					setFouceAble(false);
				}
			}
		});
	}

	private void addView(){
		layout_item = (LinearLayout) findViewById(R.id.layout_item);
		lancherView = new LancherLayout(this,app);
		lancherView.setFocusable(false);
		// An empty focus listener is installed first, then this activity is registered as the
		// click listener, so tile clicks arrive in onClick.
		lancherView.initListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		lancherView.initListener(this);
		layout_item.addView(lancherView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back twice within 2000 ms exits: a press at 10000 ms shows the hint and stores
			// 10000; a press at 11500 ms gives 1500 and exits, while one at 12500 ms gives 2500
			// and shows the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				if(null == mToast){
					mToast = Toast.makeText(this, R.string.app_main_menu_change_exit_alert_text,
							2000);
				}else{
					mToast.setText(R.string.app_main_menu_change_exit_alert_text);
					mToast.setDuration(2000);
				}
				mToast.show();
				mExitTime = System.currentTimeMillis();
			}
			else
			{
				// mToast is set by now, because mExitTime starts at 0 and the first Back therefore
				// always takes the branch above.
				mToast.cancel();
				app.exitApp(true, this);
			}
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onResume(){
		super.onResume();

		// Each resume with state 1 refreshes the capacity and fetches user info on the app's
		// limited executor; other states do nothing here.
		if(app.LOGIN_STATE == 1){
			updateCapicityInfo();
			new GetUserInfoTask(this).executeOnExecutor(app.LIMITED_TASK_EXECUTOR);
		}
	}

	/**
	 * 自动登陆。
	 */
	public void autoLogin(){
		if(this.app.LOGIN_STATE == 0){//未登录
			// The cache path is under external storage when it is mounted, otherwise under the
			// data directory; both end in Panbox_cache and the app's info file name.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//SD卡存在，将用户信息缓存到SD卡。
				app.LOGIN_USER_INFO_PATH = Environment.getExternalStorageDirectory().getPath()+"/"+"Panbox_cache/"+app.LOGIN_USER_INFO_NAME;
			} else {//不存在，将用户信息缓存到手机内存。
				app.LOGIN_USER_INFO_PATH = Environment.getDataDirectory().getPath()+"/"+"Panbox_cache/"+app.LOGIN_USER_INFO_NAME;
			}			
			// Auto-login needs both the saved flag and a non-empty user name; setting state 2
			// before the task starts makes clicks show the logging-in toast. Versions below Ice
			// Cream Sandwich use plain execute(), later ones the app's limited executor.
			Boolean isLogin = getSharedPreferences("islogin", MODE_PRIVATE).getBoolean("isLogin", false);
			//当前用户状态为已登陆，且用户信息不为空，将登陆状态设为正在登录状态，执行一次自动登录操作。
			if(isLogin &&(app.LOGIN_USERNAME != null && !app.LOGIN_USERNAME.equals(""))){
				app.LOGIN_STATE = 2;
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					new NewAutoLoginTask(this).execute();
				}else{
					new NewAutoLoginTask(this).executeOnExecutor(app.LIMITED_TASK_EXECUTOR);
				}
				lancherView.setLoginImageView(1);
			}
		}
	}

	/**
	 * 更新用户空间信息
	 */
	public void updateCapicityInfo(){
		lancherView.updateCapicityInfo();
	}

	@Override
	public void finish() {
		Log.e("AppMainMenu", "被调用finish()");
		super.finish();
	}
	@Override
	public void onDestroy() {
		Log.e("AppMainMenu", "Activity被杀死");
		// An update check not yet started is dropped with the screen.
		updateHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Refreshes the capacity, then resets the login image with formWhere when state is 0, or
	 * fetches user info when state is 1; other states only refresh.
	 */
	public void hiddenProgress(int formWhere) {
		updateCapicityInfo();
		if(app.LOGIN_STATE==0){
		lancherView.setLoginImageView(formWhere);
		}else if(app.LOGIN_STATE==1){
			new GetUserInfoTask(this).executeOnExecutor(app.LIMITED_TASK_EXECUTOR);
		}
	}
	
	/**
	 * <p>
	 * 函数作用:设置顶部按钮是否可点击
	 */
	public void setFouceAble(boolean flag){
		// Clickable, focusable and focusable-in-touch-mode are always set to the same flag.
		IconTop.setClickable(flag); 
		IconTop.setFocusable(flag); 
		IconTop.setFocusableInTouchMode(flag);
	}
}
