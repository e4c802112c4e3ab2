/*
 * Checks the main menu's update check from offer to install. A version.properties file in the
 * version folder says what is offered: code 2 brings an offer dialog and code 1 brings none.
 * Accepting the offer downloads the named package into the app's local root as updateTV.apk and
 * starts InstallSelfService, which opens the package installer on it. Each test starts from
 * setUp's code-2 offer and a login. A test that needs a different offer rewrites the file before
 * opening the menu, because the check reads it at that point.
 */
package com.evvevex.homedisk.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.activities.AppMainMenuActivity;
import com.evvevex.homedisk.services.InstallSelfService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UpdateManagerTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Written before login so the default offer is in place however early the app starts
		// looking at it.
		offer(2, "updateTV.apk");
		login();
	}

	/** What the stand-in offers: version_code and package file (in its version folder). */
	private void offer(int code, String file) throws Exception {
		Files.writeString(new File(version, "version.properties").toPath(), "version_code=" + code
				+ "\nversion_name=2.0\ninfo=Faster photo browsing and smoother music playback.\nfile=" + file + "\n");
	}

	/** Opens the menu, lets its update check (2 s later) run and returns the dialog shown, if any. */
	private AlertDialog openMenuAndCheck() {
		// setup() takes the menu through create, start and resume, which is what schedules its
		// delayed update check.
		Robolectric.buildActivity(AppMainMenuActivity.class).setup();
		settle();
		// The check runs 2 s after the menu opens, so the clock is moved past that before the
		// dialog is looked up.
		idleFor(2000);
		settle();
		// Services the menu started on its own are cleared, so the install and no-service asserts
		// see only what the dialog buttons start.
		shadowOf(app()).clearStartedServices();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idleFor(0);
	}

	/** InstallSelfService was started and opens the installer on the downloaded package. */
	private void assertInstalls(File apk) {
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(InstallSelfService.class.getName(), service.getComponent().getClassName());
		// The started intent is handed to a real service instance so its start command runs;
		// nextStarted then returns the installer intent it fired.
		Robolectric.buildService(InstallSelfService.class, service).create().startCommand(0, 1);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The standard MIME type for Android packages, which makes the system open its package
		// installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		AlertDialog offerDialog = openMenuAndCheck();
		assertEquals("A new version is available:\n2.0\nFaster photo browsing and smoother music playback.\nUpdate now?",
				shadowOf(offerDialog).getMessage().toString());
		click(offerDialog, AlertDialog.BUTTON_POSITIVE);
		// The progress dialog is the newest dialog right after the click; after settle the
		// download has ended, so it is closed at 100.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		settle();
		assertFalse(progress.isShowing());
		assertEquals(100, progress.getProgress());
		File apk = new File(app().LOCAL_ROOT_FLODER, "updateTV.apk");
		// The download must match the source package byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(version, "updateTV.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertInstalls(apk);
	}

	@Test
	public void noNewerVersionShowsNothingAndFailedDownloadOffersRetry() throws Exception {
		offer(1, "updateTV.apk");
		assertNull(openMenuAndCheck());

		// The offer now names a file that does not exist yet, so the download fails.
		offer(2, "updateTV2.apk");
		click(openMenuAndCheck(), AlertDialog.BUTTON_POSITIVE);
		settle();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download failed", shadowOf(failed).getMessage().toString());
		File apk = new File(app().LOCAL_ROOT_FLODER, "updateTV.apk");
		// The local name stays updateTV.apk whatever file the offer names, and a failed download
		// leaves nothing under it and starts no install.
		assertFalse(apk.exists());
		assertNull(shadowOf(app()).getNextStartedService());

		// Creating the missing file lets the retry from the failure dialog succeed.
		Files.copy(new File(version, "updateTV.apk").toPath(), new File(version, "updateTV2.apk").toPath());
		click(failed, AlertDialog.BUTTON_POSITIVE);
		settle();
		assertArrayEquals(Files.readAllBytes(new File(version, "updateTV.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertInstalls(apk);
	}
}
