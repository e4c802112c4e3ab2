/*
 * Login screen: checks the typed e-mail and password, checks the network, then runs NewLoginTask
 * behind a touch-blocking overlay that hiddenProgress removes. The user field is filled with the
 * last name stored by DBHelper or, if none is stored, with a serialized string read from
 * app.LOGIN_USER_INFO_PATH. saveUsername stores a name with an empty password. The helper is
 * cleaned up in onStop, and a running task is cancelled in onDestroy.
 */
package com.evvevex.homedisk.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvevex.homedisk.BaseActivity;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.sql.DBHelper;
import com.evvevex.homedisk.tasks.NewLoginTask;
import com.evvevex.homedisk.utils.LoginUtil;
import com.evvevex.homedisk.utils.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

public class LoginMainActivity extends BaseActivity {

	private SysApp app;
	private DBHelper dbHelper;

	private Button btnLogin;
	private EditText etUserName;
	private EditText etPassWord;

	/**
	 * Kept so that onDestroy can cancel it.
	 */
	private NewLoginTask loginTask = null;

	private LinearLayout rootLayout;

	public void hiddenProgress() {
		rootLayout.setVisibility(View.GONE);
	}

	private void init() {

		// The listener must exist before both fields register it below.
		editListener = new EditTextFocusChangeListener();

		dbHelper = new DBHelper(this);

		etUserName = (EditText) findViewById(R.id.login_user);

		etUserName.setOnFocusChangeListener(editListener);

		etPassWord = (EditText) findViewById(R.id.login_password);
		etPassWord.setOnFocusChangeListener(editListener);

		Bundle bun = this.getIntent().getExtras();
		// A caller can pass the "clearPass" extra to empty the password field.
		if (bun != null) {
			boolean isCheck = bun.getBoolean("clearPass");
			if (isCheck)
				etPassWord.setText("");
		}
		btnLogin = (Button) findViewById(R.id.login_login_btn);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = etUserName.getText().toString();
				String passWord = etPassWord.getText().toString();
				Log.e("dev_b", "before  currentTime:" + System.currentTimeMillis());
				// Validation runs before the network check. When it fails, its toast has already
				// been shown and nothing else happens.
				if (isNameOrPsw(userName, passWord)) {
					if (NetUtil.checkNetState(LoginMainActivity.this)) {
						rootLayout.setVisibility(View.VISIBLE);
						loginTask = new NewLoginTask(LoginMainActivity.this);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							loginTask.execute(userName, passWord);
						} else {
							loginTask.execute(userName, passWord);
						}
					} else {
						NetUtil.showNetSetDialog(LoginMainActivity.this);
					}
				}
			}
		});

		initUser();
	}

	// 获取所有用户，取最后一个作为默认用户名
	private void initUser() {
		String[] userNames = dbHelper.queryAllUserName();
		// Uses the last entry of the array that queryAllUserName returns.
		if (userNames.length > 0) {
			String tempName = userNames[userNames.length - 1];
			etUserName.setText(tempName);
			etUserName.setSelection(tempName.length());
		} else {
			// Fallback path. A missing file or unreadable content only logs a stack trace and
			// leaves the field as it is.
			FileInputStream fos = null;
			try {
				File loginFile = new File(app.LOGIN_USER_INFO_PATH);
				fos = new FileInputStream(loginFile);
				ObjectInputStream ois = new ObjectInputStream(fos);
				Object obj = ois.readObject();
				if (obj != null) {
					String username = (String) obj;
					if (obj != null && !username.equals("")) {
						etUserName.setText(username);
					}
				}
				ois.close();
				ois = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@SuppressLint("ShowToast")
	private boolean isNameOrPsw(String user, String psw) {
		boolean valid = false;
		if (user.equals("")) {
			Toast.makeText(this, R.string.login_main_user_is_null_msg, 2000).show();
			etUserName.requestFocus();
			etUserName.setCursorVisible(true);
		} else if (!LoginUtil.isEmail(user)) {
			Toast.makeText(this, R.string.login_main_user_not_email_msg, 2000).show();
		} else if (psw.equals("")) {
			Toast.makeText(this, R.string.login_main_password_is_null_msg, 2000).show();
			etPassWord.requestFocus();
			etPassWord.setCursorVisible(true);
		} else if (psw.length() > 16 || psw.length() < 6) {
			Toast.makeText(this, R.string.login_main_password_length_error_msg, 2000).show();
			etPassWord.setText("");
			etPassWord.requestFocus();
			etPassWord.setCursorVisible(true);
		} else {
			valid = true;
		}
		return valid;
	}

	class EditTextFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText edit = (EditText) v;
			if (hasFocus) {
				// White text while a field has focus, black otherwise.
				edit.setTextColor(getResources().getColor(R.color.white));
			} else {
				edit.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	private EditTextFocusChangeListener editListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main_activity);
		app = (SysApp) this.getApplicationContext();

		rootLayout = (LinearLayout) findViewById(R.id.ll_rootlayout);

		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消费掉，即屏蔽软键盘操作
				return true;
			}

		});

		init();

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dbHelper != null) {
			dbHelper.cleanUp();
		}
	}

	public void saveUsername(String username) {
		// Stores only the name, with an empty password and 0.
		dbHelper.insertOrUpUserdata(username, "", 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a task that is still running is cancelled, with interruption allowed.
		if (loginTask != null)
			if (loginTask.getStatus() == AsyncTask.Status.RUNNING)
				loginTask.cancel(true);
	}
}
