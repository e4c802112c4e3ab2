/*
 * Drives the login screen against the server that stopServer and startServer control. submit fills
 * the two fields, clicks the login button, settles the background work and reads the latest toast
 * as the outcome. The first test starts from the main menu tile and checks a successful login:
 * LOGIN_STATE on the application object, the menu's logged-in views, and the name stored through
 * DBHelper that the next login screen prefills. The other two tests cover the form's local checks
 * and the failures the server reports, including an unreachable server. The executor override in
 * setUp has to be in place before any click.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.sql.DBHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class LoginMainActivityTest extends AppTestBase {

	@Before
	public void setUp() {
		// LoginMainActivity runs NewLoginTask by execute(); run it where settle() waits.
		ShadowPausedAsyncTask.overrideExecutor(app().LIMITED_TASK_EXECUTOR);
	}

	/**
	 * Returns the latest toast of the whole test, not one tied to this click, so a submit that
	 * shows no toast would return an earlier message; each caller compares against the message its
	 * own case expects.
	 */
	private String submit(LoginMainActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.login_user)).setText(user);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_btn).performClick();
		// Settling before the toast is read lets the login task finish and post its result; read
		// earlier, the toast would be missing or stale.
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void menuTileLogsInShowsUserOnMenuAndPrefillsNameNextTime() throws Exception {
		AppMainMenuActivity menu = Robolectric.buildActivity(AppMainMenuActivity.class).setup().get();
		// While logged out, the video tile starts the login screen rather than the video list, and
		// its name field starts empty because no user has been stored yet.
		menu.findViewById(R.id.iv_app_main_menu_video).performClick();
		LoginMainActivity login = open(nextStarted());
		assertEquals("", text(login, R.id.login_user));

		assertEquals(login.getString(R.string.login_info_success), submit(login, USER, PASSWORD));
		// A successful login finishes its own screen, and LOGIN_STATE moves from 0 to 1.
		assertTrue(login.isFinishing());
		assertEquals(1, app().LOGIN_STATE);
		// The finished login starts a fresh menu, which shows the user panel in place of the login
		// button and fills in the account's nick and name.
		AppMainMenuActivity loggedIn = open(nextStarted());
		assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.iv_app_main_menu_loginInfo).getVisibility());
		assertEquals(View.GONE, loggedIn.findViewById(R.id.iv_app_main_menu_login).getVisibility());
		assertEquals("Tester", text(loggedIn, R.id.user_nick));
		assertEquals(USER, text(loggedIn, R.id.user_name));

		// The stored user names end with the one just used, and a new login screen prefills that
		// name.
		String[] names = new DBHelper(app()).queryAllUserName();
		assertEquals(USER, names[names.length - 1]);
		LoginMainActivity next = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		assertEquals(USER, text(next, R.id.login_user));
	}

	@Test
	public void formChecksStopTheLoginWithTheirMessages() {
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		// Each row holds a user, a password and the expected toast. The 5- and 17-character
		// passwords both fail the length check, while the name without an '@' fails the e-mail
		// check.
		String[][] cases = { { "", PASSWORD, login.getString(R.string.login_main_user_is_null_msg) },
				{ "tester.homedisk.example", PASSWORD, login.getString(R.string.login_main_user_not_email_msg) },
				{ USER, "", login.getString(R.string.login_main_password_is_null_msg) },
				{ USER, "12345", login.getString(R.string.login_main_password_length_error_msg) },
				{ USER, "12345678901234567", login.getString(R.string.login_main_password_length_error_msg) } };
		for (String[] c : cases) {
			assertEquals(c[2], submit(login, c[0], c[1]));
			// A rejected submit leaves ll_rootlayout hidden, just as it is when the login is
			// refused by the server.
			assertEquals(View.GONE, login.findViewById(R.id.ll_rootlayout).getVisibility());
		}
		// The last case's 17-character password is no longer in the field, so a rejected submit
		// clears it.
		assertEquals("", text(login, R.id.login_password));
		assertEquals(0, app().LOGIN_STATE);
	}

	@Test
	public void failuresShowTheirMessagesAndKeepTheForm() throws Exception {
		// Adds a second account to the users file. The leading newline keeps the entry on its own
		// line even when the file does not end in one.
		Files.write(users.toPath(), "\nnodisk@homedisk.example secret123 NoDisk 1073741824 nodevice\n"
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		assertEquals(login.getString(R.string.login_info_fail_userOrPwd), submit(login, USER, "wrong-pass"));
		// Logging in with the added account gives the cloud-not-connected message rather than the
		// wrong-password one.
		assertEquals(login.getString(R.string.network_cloud_do_not_connect),
				submit(login, "nodisk@homedisk.example", PASSWORD));
		assertEquals(View.GONE, login.findViewById(R.id.ll_rootlayout).getVisibility());
		assertFalse(login.isFinishing());
		assertEquals(0, app().LOGIN_STATE);

		stopServer();
		// The finally block restarts the server even when submit throws, so a failure here cannot
		// leave the later tests without a server.
		try {
			submit(login, USER, PASSWORD);
		} finally {
			startServer();
		}
		// An unreachable server shows a dialog instead of a toast. Its positive button finishes
		// the login screen.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getText(R.string.dialog_network_server_connect_fail_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(login.isFinishing());
	}
}
