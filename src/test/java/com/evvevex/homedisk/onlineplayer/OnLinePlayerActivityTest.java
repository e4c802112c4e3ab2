/*
 * Plays disk files in OnLinePlayerActivity and watches both the screen and the engine, which is
 * read from the activity's mLibVLC field. setUp logs in and reports a connected Wi-Fi network.
 * open() sets the sticky battery level, then starts the player with a CloudFileBean in the "cloud"
 * extra, as the disk browser does. close() tears down the last activity after each test. The
 * engine sets a file's length from its size at 16000 bytes per second. So 400000 bytes gives
 * 400000 × 1000 / 16000 = 25000 ms, the seek bar maximum and the "0:25" label.
 */
package com.evvevex.homedisk.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.beans.CloudFileBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OnLinePlayerActivityTest extends AppTestBase {
	/**
	 * Kept so close() can pause, stop and destroy the activity the test opened last.
	 */
	private ActivityController<OnLinePlayerActivity> controller;
	private OnLinePlayerActivity player;
	/**
	 * The activity's engine instance; its clock and length are compared with what the screen
	 * shows.
	 */
	private LibVLC vlc;

	@Before
	public void setUp() {
		login();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/** Plays a disk file as the disk browser does, with the battery at the given level. */
	private void open(String path, int type, int battery) throws Exception {
		// The scale is 100, so the battery argument is a percentage; the broadcast is sticky so
		// the activity can read it when it starts.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, battery).putExtra(BatteryManager.EXTRA_SCALE, 100));
		CloudFileBean file = new CloudFileBean();
		file.setAbsPath(path);
		// The file name is the part after the last '/', e.g. "long.mp4" for "/Videos/long.mp4".
		file.setFilename(path.substring(path.lastIndexOf('/') + 1));
		file.setFileType(type);
		controller = Robolectric.buildActivity(OnLinePlayerActivity.class,
				new Intent(app(), OnLinePlayerActivity.class).putExtra("cloud", file)).setup();
		player = controller.get();
		vlc = ReflectionHelpers.getField(player, "mLibVLC");
	}

	private int visibility(int id) {
		return player.findViewById(id).getVisibility();
	}

	private AlertDialog dialog(String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
		return dialog;
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idleFor(0);
	}

	@Test
	public void playsVideoWithTimeSeekPauseReplayAndAsksBeforeLeaving() throws Exception {
		Files.write(new File(disk, "Videos/long.mp4").toPath(), new byte[400000]); // 25 s at the engine's 128 kbit/s
		open("/Videos/long.mp4", 3, 80);
		// The video title drops the extension, while the audio test below expects the full
		// "Morning_Walk.mp3".
		assertEquals("long", text(player, R.id.video_player_title));
		assertEquals(View.VISIBLE, visibility(R.id.roundbar));
		assertNull(ShadowToast.getTextOfLatestToast());
		// The engine opens the media on its own thread, so the test polls until a length has been
		// set.
		waitFor(() -> vlc.getLength() > 0);
		idleFor(3000);
		assertEquals(View.INVISIBLE, visibility(R.id.roundbar));
		SeekBar bar = player.findViewById(R.id.seekbar);
		// Progress follows the engine's time-changed events, which come each 500 ms, so a 600 ms
		// tolerance covers one missed event.
		assertEquals(vlc.getTime(), bar.getProgress(), 600);
		assertTrue(bar.getProgress() > 2000);
		assertEquals(OnLinePlayerActivity.millisToString(bar.getProgress()), text(player, R.id.video_player_time));
		// The bar's maximum is the length in ms.
		assertEquals(25000, bar.getMax());
		assertEquals("0:25", text(player, R.id.video_all_time));
		// One poll loop, ticking each 500 ms: the bars hide after 18 ticks with no key, not sooner.
		idleFor(3000);
		assertEquals(View.VISIBLE, visibility(R.id.seekbar));

		// DPAD_CENTER toggles between pause and play; a paused engine's time stays fixed however
		// long the clock runs.
		key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		idleFor(0);
		assertFalse(vlc.isPlaying());
		long at = vlc.getTime();
		idleFor(2000);
		assertEquals(at, vlc.getTime());
		key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		idleFor(0);
		assertTrue(vlc.isPlaying());
		key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		idleFor(0);
		// DPAD_RIGHT seeks 10 s forward and moves the bar with it; DPAD_LEFT seeks back by the
		// same amount.
		assertEquals(at + 10000, vlc.getTime(), 50);
		assertEquals(at + 10000, bar.getProgress(), 50);
		key(player, KeyEvent.KEYCODE_DPAD_LEFT);
		idleFor(0);
		assertEquals(at, vlc.getTime(), 50);

		// 25 s is more than remains of the 25 s file, so the end is reached: replay shows and the
		// engine stops.
		idleFor(25000);
		assertEquals(View.VISIBLE, visibility(R.id.replay));
		assertFalse(vlc.isPlaying());
		// On the replay button, DPAD_CENTER starts again from 0, so 1 s later the engine time is
		// about 1000 ms.
		key(player, KeyEvent.KEYCODE_DPAD_CENTER);
		idleFor(0);
		idleFor(1000);
		assertEquals(View.INVISIBLE, visibility(R.id.replay));
		assertTrue(vlc.isPlaying());
		assertEquals(1000, vlc.getTime(), 100);

		// BACK does not leave at once; it asks first, and only the negative button finishes the
		// activity.
		key(player, KeyEvent.KEYCODE_BACK);
		idleFor(0);
		press(dialog("Stop playback?"), DialogInterface.BUTTON_POSITIVE); // keep playing
		assertFalse(player.isFinishing());
		key(player, KeyEvent.KEYCODE_BACK);
		idleFor(0);
		press(dialog("Stop playback?"), DialogInterface.BUTTON_NEGATIVE); // exit
		assertTrue(player.isFinishing());
	}

	@Test
	public void audioEndLowBatteryAndFileErrorBranches() throws Exception {
		// Type 2 is an audio file, at 15% battery.
		open("/Music/Morning_Walk.mp3", 2, 15);
		assertEquals("Morning_Walk.mp3", text(player, R.id.audio_player_title));
		waitFor(() -> vlc.getLength() > 0);
		// The music file ends within 2.5 s, so the replay button is shown by then.
		idleFor(2500);
		assertEquals(View.VISIBLE, visibility(R.id.replay));
		assertEquals(View.INVISIBLE, visibility(R.id.roundbar));
		assertNull(ShadowToast.getTextOfLatestToast()); // the battery warning is for videos only
		controller.pause().stop().destroy();

		// A video left while playing, then one whose file is gone: it keeps loading and offers to leave.
		Files.write(new File(disk, "Videos/long.mp4").toPath(), new byte[400000]);
		open("/Videos/long.mp4", 3, 15);
		// At 15% battery a video gets the "Battery low" toast, which the same level did not give
		// for audio.
		assertEquals("Battery low", ShadowToast.getTextOfLatestToast());
		waitFor(() -> vlc.getLength() > 0);
		idleFor(2000);
		controller.pause().stop().destroy();
		// The engine cannot open the missing file and reports an error, which brings the error
		// dialog while the loading bar stays.
		open("/Videos/gone.mp4", 3, 80);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog error = dialog("File cannot be played");
		idleFor(1000);
		assertEquals(View.VISIBLE, visibility(R.id.roundbar));
		// The positive button on the error dialog leaves the player.
		press(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}
}
