/*
 * Builds a vertical home-screen menu of five icon tiles from an inflated layout and animates them
 * as focus moves. A focused tile is brought to the front and scaled up by 10.5% over 100 ms, after
 * which its shadow fades in; losing focus scales it back and hides the shadow. Tile 0 doubles as
 * an account slot: when app.LOGIN_STATE is 1 its icon is swapped for a login-info panel showing
 * nick name, email, and used versus total space, and clearLoginState undoes this once the state
 * returns to 0. Focus and click events from the tiles are handled here and then passed to the
 * listeners registered through the initListener overloads. setLoginImageView redraws tile 0 for
 * loading and failure states.
 */
package com.calratec.box.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.utils.AppMainViewWidgtUtil;
import com.evvevex.homedisk.utils.StringUtil;

public class LancherLayout extends LinearLayout 
implements ShadowCallBack, View.OnClickListener, View.OnFocusChangeListener{

	private static final String TAG = "SettingLayout";
	
	private Context context;
	private OnClickListener onClickListener;
	private OnFocusChangeListener onFocusChangeListener;
	/**
	 * These three arrays are indexed 0 to 4 in the tile order initView fills: login, video, disk,
	 * photo, music. The focus handlers use one index across all three.
	 */
	private ImageView [] shadowBackgrounds = new ImageView[5];
	private FrameLayout [] frameLayoutViews = new FrameLayout[5];
	private ImageView[] imageViews = new ImageView[5];
	/**
	 * Shared by both focus animations; setAttributs is called before each createAnimation, so the
	 * settings of the latest call apply.
	 */
	private ScaleAnimEffect animEffect;
	private SysApp app = null;
	/**
	 * Looked up lazily by updateCapicityInfo and null until then, which is why the focus handlers
	 * and clearLoginState check it first.
	 */
	private LinearLayout loginInfo = null;
	/**
	 * Set by onFocusChange only when the view gaining or losing focus is the login-info panel;
	 * read by onKeyDown to turn a DPAD down press into a click on that panel.
	 */
	private boolean isLoginInfo = false;
	private TextView loginInfoUserName = null, loginInfoEmail = null;
	private TextView loginInfoUserTotal = null, loginInfoAllTotal = null;
	private ProgressBar totalProgress = null;

	public LancherLayout(Context context, SysApp app) {
		super(context);
	
		this.context = context;
		animEffect = new ScaleAnimEffect();
		this.app = app;
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT) );
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		// Inflated with a null parent and added as the only child, so every findViewById in this
		// class searches this inflated tree.
		View view = LayoutInflater.from(context).inflate(
				R.layout.app_main_menu_body_layout, null);
		addView(view);
		
		initView();
		
	}
	/**
	 * @param index 控件的位置
	 */
	private void showLooseFocusAinimation(int index){
		//失去焦点,执行动画
		animEffect.setAttributs(1.105F, 1.0F, 1.105F, 1.0F, 100);
		// When logged in, tile 0 is shown by the login-info panel instead of its icon. A
		// still-hidden panel is just revealed in the icon's place without animating; a visible
		// panel shrinks from 1.105 back to 1.0.
		if(index == 0 && app.LOGIN_STATE == 1) {
			if(loginInfo == null) {
				updateCapicityInfo();
			}
			if(loginInfo.getVisibility() == View.GONE) {
				imageViews[index].setVisibility(View.GONE);
				loginInfo.setVisibility(View.VISIBLE);
			} else {
				loginInfo.startAnimation(animEffect.createAnimation());
			}
			
		} else {
			imageViews[index].startAnimation(animEffect.createAnimation());
		}
		// Hidden at once on every blur, whereas on focus the shadow appears only after the
		// scale-up ends.
		shadowBackgrounds[index].setVisibility(View.GONE);
	}
	private void showOnFocusAnimation(final int index){
		frameLayoutViews[index].bringToFront();//解决后面的图标显示在前面的bug
		// Scales from 1.0 to 1.105 over 100 ms, the reverse of the blur animation.
		animEffect.setAttributs(1.0F, 1.105F, 1.0F, 1.105F , 100);
		Animation focusAnimation = animEffect.createAnimation();
		focusAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Fades the shadow from alpha 0 to 1 over 150 ms once the tile has finished
				// growing.
				shadowBackgrounds[index].startAnimation(animEffect.alphaAnimation(0F, 1.0F , 150, 0));
				shadowBackgrounds[index].setVisibility(View.VISIBLE);
				
			}
		});
		// Same login branch as on blur: a hidden panel is swapped in without animating. Only an
		// already visible panel runs the scale-up, and only then does the shadow listener fire.
		if(index == 0 && app.LOGIN_STATE == 1) {
			if(loginInfo == null) {
				updateCapicityInfo();
			}
			if(loginInfo.getVisibility() == View.GONE) {
				imageViews[index].setVisibility(View.GONE);
				loginInfo.setVisibility(View.VISIBLE);
			} else {
				loginInfo.startAnimation(focusAnimation);
			}
		} else {
			imageViews[index].startAnimation(focusAnimation);
		}
	}
	
	/**
	 * Looks up the login-info panel and its children on first call and makes this class its focus
	 * and click listener. When logged in, it then replaces tile 0's icon with the panel and fills
	 * it from app fields. Used space is total minus free, and both strings must parse as longs;
	 * otherwise the error is only logged and the space texts and progress keep their old values.
	 * Example: free "300" and total "1000" give used 700 and progress 70 of 100.
	 */
	public void updateCapicityInfo() {
		if(loginInfo == null) {
			loginInfo = (LinearLayout)findViewById(R.id.iv_app_main_menu_loginInfo);
			loginInfoUserName = (TextView) loginInfo.findViewById(R.id.user_nick);
			loginInfoEmail = (TextView) loginInfo.findViewById(R.id.user_name);
			totalProgress = (ProgressBar) loginInfo.findViewById(R.id.progress);
			loginInfoAllTotal = (TextView) loginInfo.findViewById(R.id.all);
			loginInfoUserTotal = (TextView) loginInfo.findViewById(R.id.remain);
			loginInfo.setOnFocusChangeListener(this);
			loginInfo.setOnClickListener(this);
		}
		if(app.LOGIN_STATE == 1) {
			// If the icon still holds focus as it is hidden, its scale animation is stopped and
			// the panel is made focusable.
			if(imageViews[0].isFocused()) {
				imageViews[0].clearAnimation();
				loginInfo.setFocusable(true);
			}
			imageViews[0].setVisibility(View.GONE);
			loginInfo.setVisibility(View.VISIBLE);
			loginInfoUserName.setText(app.UserNickName);
			loginInfoEmail.setText(app.UserEmail);
			try {
				// Skipped while either size is still null, so the space texts and bar keep their
				// previous values.
				if(app.TerminalFreeSpace != null && app.TerminalTotalSpace != null) {
					long longFree = Long.parseLong(app.TerminalFreeSpace);
					long longAll = Long.parseLong(app.TerminalTotalSpace);
					long longRemain = longAll - longFree;
					String remainStr = StringUtil.getSuitByteUnit(longRemain);
					String allStr = StringUtil.getSuitByteUnit(longAll);
					loginInfoUserTotal.setText(app.getText(R.string.cloud_disk_space_usered) + remainStr);
					loginInfoAllTotal.setText(app.getText(R.string.cloud_disk_space_total) + allStr);
					double doubleProgressNum = longRemain*1.0/(longAll*1.0);//保证是实数
					// The cast truncates, so a ratio of 0.999 becomes 99; the bar reaches 100 only
					// when nothing is free.
					int intProgressNum = (int)(doubleProgressNum * 100);
					totalProgress.setMax(100);
					totalProgress.setProgress(intProgressNum);
				}
			} catch (Exception e) {
				Log.d("appdbg", "更新数据错误~~~~~" + e.getMessage());
			}
		}
	}
	public void clearLoginState() {
		// Runs only when logged out and the panel was already created; the login icon is shown
		// again in its place.
		if(app.LOGIN_STATE == 0 && loginInfo != null) {
			loginInfoUserName.setText("");
			loginInfoEmail.setText("");
			totalProgress.setProgress(0);
			loginInfoUserTotal.setText("");
			loginInfoAllTotal.setText("");
			loginInfo.setVisibility(View.GONE);
			imageViews[0].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Required by ShadowCallBack; nothing is released here.
	 */
	@Override
	public void destroy() {

	}
	
	/**
	 * Stores the listener that onClick forwards to and that onKeyDown calls directly; a later call
	 * replaces the earlier one.
	 */
	public void initListener(OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	/**
	 * Empty ShadowCallBack form; listeners arrive through the overloads taking a click or focus
	 * listener.
	 */
	@Override
	public void initListener() {

	}

	/**
	 * Resolves each tile's frame, shadow and icon into the shared index order, then passes the
	 * frames and icons, with the login-info panel, to AppMainViewWidgtUtil. Each icon is then
	 * hooked to this class for focus and click. Called from the constructor after inflation, since
	 * every lookup needs that tree.
	 */
	@Override
	public void initView() {
		frameLayoutViews[0] = (FrameLayout) findViewById(R.id.layout_login);
		frameLayoutViews[1] = (FrameLayout) findViewById(R.id.layout_video);
		frameLayoutViews[2] = (FrameLayout) findViewById(R.id.layout_disk);
		frameLayoutViews[3] = (FrameLayout) findViewById(R.id.layout_photo);
		frameLayoutViews[4] = (FrameLayout) findViewById(R.id.layout_music);

		shadowBackgrounds[0] = (ImageView) findViewById(R.id.iv_app_main_menu_login_shadow);
		shadowBackgrounds[1] = (ImageView) findViewById(R.id.iv_app_main_menu_video_shadow);
		shadowBackgrounds[2] = (ImageView) findViewById(R.id.iv_app_main_menu_disk_shadow);
		shadowBackgrounds[3] = (ImageView) findViewById(R.id.iv_app_main_menu_photo_shadow);
		shadowBackgrounds[4] = (ImageView) findViewById(R.id.iv_app_main_menu_music_shadow);

		imageViews[0] = (ImageView) findViewById(R.id.iv_app_main_menu_login);
		imageViews[1] = (ImageView) findViewById(R.id.iv_app_main_menu_video);
		imageViews[2] = (ImageView) findViewById(R.id.iv_app_main_menu_disk);
		imageViews[3] = (ImageView) findViewById(R.id.iv_app_main_menu_photo);
		imageViews[4] = (ImageView) findViewById(R.id.iv_app_main_menu_music);
		AppMainViewWidgtUtil utils = new AppMainViewWidgtUtil(app);
		utils.setFrameLayoutWidgt(frameLayoutViews, imageViews, (findViewById(R.id.iv_app_main_menu_loginInfo)));
		
		// Only three reflection images exist, one for each of tiles 2 to 4.
		ImageView[] refImageViews = new ImageView[3];
		refImageViews[0] = (ImageView) findViewById(R.id.set_refimg_1);
		refImageViews[1] = (ImageView) findViewById(R.id.set_refimg_2);
		refImageViews[2] = (ImageView) findViewById(R.id.set_refimg_3);

		utils.setRefImgWidget(refImageViews, this);
		
		int refIndex = 0;

		for(int i = 0; i < 5; i++ ){
			
			shadowBackgrounds[i].setVisibility(View.GONE);
			imageViews[i].setOnFocusChangeListener(this);
			imageViews[i].setOnClickListener(this);
			
			//只设置后三个图标的点的图片
			if(i > 1) {
				// refIndex runs 0 to 2 while i runs 2 to 4, pairing each of the last three icons
				// with its reflection. The icon is converted to a bitmap here, so the reflection
				// shows whatever the icon holds after the setup above.
				refImageViews[refIndex].setImageBitmap(ImageReflect.createCutReflectedImage(
						ImageReflect.convertViewToBitmap(imageViews[i]), 0));
				refIndex++;
			}
		}
		
	}

	/**
	 * Forwards clicks from the icons and the login panel unchanged; with no listener registered
	 * the click is dropped.
	 */
	@Override
	public void onClick(View view) {
		if(onClickListener != null){
			onClickListener.onClick(view);
		}
		
	} 	

	/**
	 * Second overload: this listener is called before this class runs its own focus animation.
	 */
	public void initListener(OnFocusChangeListener onFocusChangeListener){
		this.onFocusChangeListener = onFocusChangeListener;
	}
	
	/**
	 * Maps the view id to a tile index, with both the login icon and the login-info panel mapping
	 * to 0, then animates that tile in or out. isLoginInfo is reset on every focus event, so it
	 * reflects only whether the latest gain or loss was on the panel.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(onFocusChangeListener != null){
			onFocusChangeListener.onFocusChange(view, hasFocus);
		}
		isLoginInfo = false;
		int position = -1;
		switch (view.getId()) {
		case R.id.iv_app_main_menu_video:
			position = 1;
			break;
		case R.id.iv_app_main_menu_disk:
			position = 2;
			break;
		case R.id.iv_app_main_menu_photo:
			position = 3;
			break;
		case R.id.iv_app_main_menu_music:
			position = 4;
			break;
		case R.id.iv_app_main_menu_login:
			position = 0;
			break;
		case R.id.iv_app_main_menu_loginInfo:
			position = 0;
			isLoginInfo = true;
			break;
		default:
			break;
		}
		
		if(hasFocus){
			showOnFocusAnimation(position);
		}else{
			showLooseFocusAinimation(position);
		}
		
	}

	@Override
	public void updateData() {
		
	}
	
	/**
	 * While the latest focus event came from the login-info panel, DPAD down is consumed as a
	 * click on the panel; every other key takes the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "keyCode = " + keyCode);
		if(isLoginInfo && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			Log.d(TAG, "sddd");
			onClickListener.onClick(loginInfo);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Redraws tile 0's icon for the current app.LOGIN_STATE. State 2 shows a frame animation as
	 * background; state 0 shows a result-specific image over a fixed background; any other state
	 * leaves the icon as it is. For state 0, result -2 picks the login-error image, -3 or -1 the
	 * load-failure image with 15 by 10 pixel padding, and any other value the default login image.
	 */
	public void setLoginImageView(int result) {
		if(app.LOGIN_STATE == 2) {
			// Clears the foreground image so the animated background shows through.
			imageViews[0].setImageBitmap(null);
			imageViews[0].setBackgroundResource(R.drawable.video_loading_anim);
			// The cast holds only if that drawable resource is an animation list, and
			// AnimationDrawable plays its frames only after start is called.
			AnimationDrawable frameAnimation = (AnimationDrawable)imageViews[0].getBackground();
			frameAnimation.start();
		} else if(app.LOGIN_STATE == 0) {
			imageViews[0].setBackgroundResource(R.drawable.video_yunpan_bg4);
			if(result == -2) {
				imageViews[0].setPadding(0, 0, 0, 0);
				imageViews[0].setImageResource(R.drawable.video_login_error);
			} else if (result == -3 || result == -1){
				imageViews[0].setPadding(15, 10, 15, 10);
				imageViews[0].setImageResource(R.drawable.cloud_load_file_fail);
			}else {
				imageViews[0].setPadding(0, 0, 0, 0);
				imageViews[0].setImageResource(R.drawable.video_yunpan_login_default);
			}
		}
	}
}
