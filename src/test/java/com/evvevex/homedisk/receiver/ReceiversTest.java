/*
 * Covers three receivers. OpenUpLoadInfoReceiver opens DiskMainActivity in a new task with
 * clear-top. StartUpLoadMessageReceiver shows a SystemUpLoadDialog notice, only one at a time,
 * which a real-time timer closes about 3 s later. TIME_TICK writes the HH:mm time into the
 * personal_info view of the screen in front only. The notice tests use the wall clock and real
 * sleeps, because the closing timer runs on its own thread.
 */
package com.evvevex.homedisk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.activities.AppMainMenuActivity;
import com.evvevex.homedisk.activities.DiskMainActivity;
import com.evvevex.homedisk.dialog.SystemUpLoadDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

public class ReceiversTest extends AppTestBase {

	@Test
	public void openUpLoadInfoOpensTheDiskBrowser() {
		app().sendBroadcast(new Intent(app(), OpenUpLoadInfoReceiver.class));
		idleFor(0);
		Intent disk = nextStarted();
		assertEquals(DiskMainActivity.class.getName(), disk.getComponent().getClassName());
		// Exactly these two flags, since a receiver's context has no task of its own to start an
		// activity in.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, disk.getFlags());
	}

	@Test
	public void startUpLoadMessageShowsOneNoticeAtATimeForThreeSeconds() throws Exception {
		// The system makes a new receiver object for each broadcast to a manifest receiver.
		new StartUpLoadMessageReceiver().onReceive(app(), new Intent());
		// Wall-clock time of showing, which awaitClosed measures the timer against.
		long shown = System.currentTimeMillis();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof SystemUpLoadDialog && notice.isShowing());
		new StartUpLoadMessageReceiver().onReceive(app(), new Intent());
		// A broadcast while the notice is up shows no second dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("New photos found, uploading…",
				((TextView) notice.findViewById(R.id.tv_floatview_upload_msg)).getText().toString());
		awaitClosed(notice, shown);

		// Once closed, the next broadcast shows a new notice (retried: the timer thread resets it just after closing).
		long end = System.currentTimeMillis() + 1000;
		// Retried for up to 1 s because the timer thread resets its state only just after the
		// notice closes.
		do {
			new StartUpLoadMessageReceiver().onReceive(app(), new Intent());
			shown = System.currentTimeMillis();
		} while (ShadowDialog.getShownDialogs().size() < 2 && shown < end);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		awaitClosed(ShadowDialog.getLatestDialog(), shown);
	}

	/** Waits for the notice's timer (real time) to close it, about 3 s after it was shown. */
	private void awaitClosed(Dialog notice, long shown) throws InterruptedException {
		// Capped at 6 s so a notice that never closes fails the test instead of hanging it.
		while (notice.isShowing() && System.currentTimeMillis() - shown < 6000) {
			Thread.sleep(50);
			// Runs whatever the timer thread posted to the main looper, such as the dismiss.
			idleFor(0);
		}
		assertFalse(notice.isShowing());
		// 2500 rather than 3000 allows for timer jitter while still ruling out an early close.
		assertTrue(System.currentTimeMillis() - shown >= 2500);
	}

	@Test
	public void timeTickSetsTheClockOfTheCurrentScreen() throws Exception {
		login();
		DiskMainActivity disk = open(new Intent(app(), DiskMainActivity.class));
		TextView clock = (TextView) disk.findViewById(R.id.personal_info);
		// Cleared so that only the tick's write can fill it.
		clock.setText("");
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idleFor(0);
		// Framework code reads Robolectric's clock, which ShadowSystem.currentTimeMillis() gives.
		assertEquals(DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
				.format(Instant.ofEpochMilli(ShadowSystem.currentTimeMillis())), clock.getText().toString());

		// Another screen in front takes the ticks.
		Robolectric.buildActivity(AppMainMenuActivity.class).setup();
		// Cleared again: with the menu in front, the tick goes to the menu and this clock stays
		// empty.
		clock.setText("");
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idleFor(0);
		assertEquals("", clock.getText().toString());
	}
}
