/*
 * Tests the main menu's login tile, capacity panel and tile actions. A logged-in exit stored in
 * preferences makes the menu start an auto-login. During it the login tile animates and the other
 * tiles only show a toast. The test holds the app's tasks in a list, then runs them on the app's
 * executor to let the login finish. Capacity is checked against a users file whose quota is four
 * times the bytes on the disk copy. The last test checks the tile dialogs for changing user and
 * for a missing network.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.utils.StringUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class AppMainMenuActivityTest extends AppTestBase {

	@Test
	public void startAfterLoggedInExitLogsInAgainWhileTileShowsLoading() {
		loggedInExit();
		// Hold the app's tasks so the menu can be seen while the auto-login is under way.
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask is sent to the list instead of being run, so the auto-login stays
		// pending while the menu is inspected.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		AppMainMenuActivity menu = Robolectric.buildActivity(AppMainMenuActivity.class).setup().get();
		// LOGIN_STATE is 2 while the login is under way and 1 once it has succeeded.
		assertEquals(2, app().LOGIN_STATE);
		View tile = menu.findViewById(R.id.iv_app_main_menu_login);
		assertTrue(((AnimationDrawable) tile.getBackground()).isRunning());
		menu.findViewById(R.id.iv_app_main_menu_disk).performClick();
		assertEquals(menu.getString(R.string.app_main_menu_islogining), ShadowToast.getTextOfLatestToast());
		// While the login is pending, the disk tile shows a toast and starts no screen.
		assertNull(nextStarted());

		ShadowPausedAsyncTask.overrideExecutor(null);
		// settle only watches LIMITED_TASK_EXECUTOR's active count and queue. So the default
		// executor is restored first, and the held tasks are handed to that executor so settle can
		// wait for them.
		held.forEach(app().LIMITED_TASK_EXECUTOR::execute);
		settle();
		assertEquals(1, app().LOGIN_STATE);
		assertEquals(menu.getString(R.string.login_info_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tile.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_app_main_menu_loginInfo).getVisibility());
		// The nickname comes from the account line in the users file.
		assertEquals("Tester", text(menu, R.id.user_nick));
		assertEquals(USER, text(menu, R.id.user_name));
		// The account info is fetched once the auto-login succeeds.
		assertTrue(text(menu, R.id.remain).startsWith(menu.getString(R.string.cloud_disk_space_usered)));
	}

	@Test
	public void capacityPanelShowsUsedAndTotalSpaceAndBar() throws Exception {
		long used;
		try (Stream<Path> files = Files.walk(disk.toPath())) {
			// The total length of every regular file under the disk copy, which the panel must
			// show as used.
			used = files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
		// The users file is rewritten with a single account whose fourth field, the quota, is used
		// * 4. That makes used over total 1/4.
		Files.write(users.toPath(), (USER + " " + PASSWORD + " Tester " + used * 4 + "\n").getBytes(StandardCharsets.UTF_8));
		login();
		AppMainMenuActivity menu = Robolectric.buildActivity(AppMainMenuActivity.class).setup().get();
		settle();
		assertEquals(menu.getString(R.string.cloud_disk_space_usered) + StringUtil.getSuitByteUnit(used),
				text(menu, R.id.remain));
		assertEquals(menu.getString(R.string.cloud_disk_space_total) + StringUtil.getSuitByteUnit(used * 4),
				text(menu, R.id.all));
		// 25 is used * 100 / (used * 4), the percentage of the quota in use.
		assertEquals(25, ((ProgressBar) menu.findViewById(R.id.progress)).getProgress());
	}

	@Test
	public void loggedInTileOffersChangeOfUserAndContentTileWithoutNetworkOffersSettings() {
		login();
		AppMainMenuActivity menu = Robolectric.buildActivity(AppMainMenuActivity.class).setup().get();
		settle();
		// When logged in, the info tile asks whether to change user, and confirming starts
		// LoginMainActivity.
		menu.findViewById(R.id.iv_app_main_menu_loginInfo).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.app_main_menu_change_user), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With no active network, the music tile shows the network dialog instead. Its positive
		// button starts the system settings action.
		offline();
		menu.findViewById(R.id.iv_app_main_menu_music).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.dialog_network_title_msg), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("android.settings.SETTINGS", nextStarted().getAction());
	}
}
