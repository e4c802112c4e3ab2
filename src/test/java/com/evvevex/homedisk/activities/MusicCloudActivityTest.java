/*
 * Exercises MusicCloudActivity with Robolectric's ShadowMediaPlayer. setUp logs in and makes any
 * data source play for 20 s when its file exists on the served disk, and never finish preparing
 * otherwise. open builds the intent the disk browser sends (the listed CloudFileBeans, the clicked
 * position, the folder's total size) and starts the activity. tags then waits for the musicTask
 * that reads ID3 tags and runs the main looper's due work. frame, id3v2, v1 and mp3 write files
 * with chosen tags into the disk's Music folder before a test opens them. Every test calls open,
 * because close in @After tears down the controller it sets.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.beans.CloudFileBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(instrumentedPackages = "com.evvevex.homedisk.activities")
public class MusicCloudActivityTest extends AppTestBase {
	private ActivityController<MusicCloudActivity> controller;
	private MusicCloudActivity player;

	@Before
	public void setUp() {
		login();
		// As a device's decoder would: a file the stand-in serves plays as a 20 s stream, a missing one never loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			String url = ReflectionHelpers.getField(ds, "dataSource");
			// "/panbox/" is 8 characters long, so a URL ending in /panbox/Music/A.mp3?x gives
			// Music/A.mp3, a path relative to the disk.
			String path = url.substring(url.indexOf("/panbox/") + 8, url.indexOf('?'));
			// MediaInfo takes a duration and a preparation delay, both in milliseconds. A delay of
			// -1 keeps the player from ever reaching prepared.
			return new File(disk, path).exists() ? new MediaInfo(20000, 0) : new MediaInfo(0, -1);
		});
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/** Starts the player as the disk browser does: the folder's listing, the clicked position and file. */
	private void open(int position, String... names) throws Exception {
		open(position, names.length, names);
	}

	/** As above, for a folder of allSize tracks whose first names.length the browser has listed. */
	private void open(int position, int allSize, String... names) throws Exception {
		ArrayList<CloudFileBean> list = new ArrayList<CloudFileBean>();
		for (String name : names) {
			CloudFileBean b = new CloudFileBean();
			b.setAbsPath("/Music/" + name);
			b.setFilename(name);
			// Names ending in .mp3 get type 2, other names with a dot get 1, and names without one
			// get 0. For example, "Old" is 0 and "notes.txt" is 1.
			b.setFileType(name.endsWith(".mp3") ? 2 : name.contains(".") ? 1 : 0);
			list.add(b);
		}
		// The extra keys, including the spelling cloudListPostion, must match what the activity
		// reads. cloud carries the bean at position.
		Intent intent = new Intent(app(), MusicCloudActivity.class).putExtra("cloudListPostion", position)
				.putExtra("allSize", allSize).putExtra("cloudList", list).putExtra("cloud", list.get(position));
		controller = Robolectric.buildActivity(MusicCloudActivity.class, intent).setup();
		player = controller.get();
		// Waiting here means every test starts with the first track's tags already shown.
		tags();
	}

	/** Waits for the current track's ID3 read to finish and runs the main looper's due work. */
	private void tags() throws Exception {
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(player, "musicTask");
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// A zero-length idle runs only the looper tasks due now, such as the task's result
		// reaching the views.
		idleFor(0);
	}

	private MediaPlayer mp() {
		return ReflectionHelpers.getField(player, "mediaPlayer");
	}

	private void click(int id) throws Exception {
		player.findViewById(id).performClick();
		tags();
	}

	private int mode() {
		// The play mode is kept in the sysapp preferences and reads 0 until something stores it.
		return app().getSharedPreferences("sysapp", Context.MODE_PRIVATE).getInt("PLAY_MUSIC_MODIFY", 0);
	}

	@Test
	public void playsChosenTrackWithTagsTimeControlsAndModes() throws Exception {
		// Second.mp3 has only a title frame, so its artist later shows as Unknown.
		mp3("Second.mp3", id3v2(frame("TIT2", 0, "Second")), new byte[0]);
		// The list is Old(0), Morning_Walk(1), notes.txt(2), Second(3). Previous from 1 lands on
		// Second and next from 3 returns to Morning Walk, so the track keys wrap round and skip
		// the non-mp3 entries.
		open(1, "Old", "Morning_Walk.mp3", "notes.txt", "Second.mp3");
		assertEquals("Morning Walk", text(player, R.id.tv_music_play_name));
		assertEquals("The Sample Band", text(player, R.id.tv_music_play_artist));
		assertEquals("Stand-in Sessions", text(player, R.id.tv_music_play_album));
		assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mPlayView"), "musicBmp"));
		assertTrue(mp().isPlaying());
		idleFor(3000);
		SeekBar bar = player.findViewById(R.id.seekbar);
		// The progress is checked to within 100 ms of the 3000 ms that were idled.
		assertEquals(3000, bar.getProgress(), 100);
		assertEquals(MusicCloudActivity.millisToString(bar.getProgress()), text(player, R.id.video_player_time));
		// The 20000 ms duration from the media info shows as 0:20 and sets the bar's maximum.
		assertEquals("0:20", text(player, R.id.video_all_time));
		assertEquals(20000, bar.getMax());

		click(R.id.video_player_playpause);
		assertFalse(mp().isPlaying());
		int at = mp().getCurrentPosition();
		idleFor(2000);
		assertEquals(at, mp().getCurrentPosition());
		click(R.id.video_player_playpause);
		assertTrue(mp().isPlaying());
		// The previous and next buttons seek 10 s; the remote's track keys change the track, wrapping round.
		click(R.id.f_musicplayer_btnNext);
		// Paused and resumed without idling, the position is still at, so the next button's 10 s
		// seek lands near at + 10000.
		assertEquals(at + 10000, mp().getCurrentPosition(), 100);

		key(player, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		tags();
		assertEquals("Second", text(player, R.id.tv_music_play_name));
		assertEquals("Unknown", text(player, R.id.tv_music_play_artist));
		key(player, KeyEvent.KEYCODE_MEDIA_NEXT);
		tags();
		assertEquals("Morning Walk", text(player, R.id.tv_music_play_name));

		// The default is repeat all, and each mode click moves on: one, then shuffle, then all
		// again.
		assertEquals(MusicCloudActivity.PLAY_ALL_BY_CIRCLY, mode());
		String[] toasts = { "Repeat one", "Shuffle", "Repeat all" };
		int[] modes = { MusicCloudActivity.PLAY_SINGLE_BY_CIRCLY, MusicCloudActivity.PLAY_BY_RANDOM, MusicCloudActivity.PLAY_ALL_BY_CIRCLY };
		for (int i = 0; i < 3; i++) {
			click(R.id.f_musicplayer_btnMode);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], mode());
		}
	}

	@Test
	public void trackEndFollowsModeAndStalledTrackIsSkipped() throws Exception {
		mp3("Second.mp3", id3v2(frame("TIT2", 0, "Second")), new byte[0]);
		open(0, "Morning_Walk.mp3", "Second.mp3", "Gone.mp3");
		// The 20 s track ends, and repeat-all moves on to Second.
		idleFor(20000);
		tags();
		assertEquals("Second", text(player, R.id.tv_music_play_name));
		// A single click switches to repeat one, so after Second ends it restarts, well under 5 s
		// in.
		click(R.id.f_musicplayer_btnMode);
		idleFor(20000);
		tags();
		assertEquals("Second", text(player, R.id.tv_music_play_name));
		assertTrue(mp().getCurrentPosition() < 5000);
		// The mode is kept: a player started later repeats one too.
		controller.pause().stop().destroy();
		open(1, "Morning_Walk.mp3", "Second.mp3", "Gone.mp3");
		// The new player reads the stored mode and shows the repeat-one icon.
		assertEquals(R.drawable.ctrl_mode_singlecycle, shadowOf(player.findViewById(R.id.f_musicplayer_btnMode).getBackground()).getCreatedFromResId());
		// Two clicks go from repeat one through shuffle back to repeat all before moving on to
		// Gone.mp3, which was never written.
		click(R.id.f_musicplayer_btnMode);
		click(R.id.f_musicplayer_btnMode);
		key(player, KeyEvent.KEYCODE_MEDIA_NEXT);
		tags();
		// Gone.mp3 cannot be read for tags, so its title shows as Unknown.
		assertEquals("Unknown", text(player, R.id.tv_music_play_name));
		// The stalled track is still not playing at 29 s and is skipped by 30 s, wrapping round to
		// Morning Walk with a toast.
		idleFor(29000);
		assertFalse(mp().isPlaying());
		idleFor(1000);
		tags();
		assertEquals("Playback failed, skipping", ShadowToast.getTextOfLatestToast());
		assertEquals("Morning Walk", text(player, R.id.tv_music_play_name));
		assertTrue(mp().isPlaying());
	}

	@Test
	public void tagsFromTextEncodingsOrId3v1OrNone() throws Exception {
		// Encoding 0 writes ISO-8859-1 text and encoding 1 writes UTF-16. Wide.mp3 gives its
		// artist only as TPE2, V1.mp3 has only a trailing ID3v1 tag, and Bare.mp3 has no tag at
		// all.
		mp3("Latin.mp3", id3v2(frame("TIT2", 0, "Café del Mar"), frame("TPE1", 0, "Señor"), frame("TALB", 0, "Ñu")), new byte[0]);
		mp3("Wide.mp3", id3v2(frame("TIT2", 1, "東京 Night"), frame("TPE2", 1, "Zoë"), frame("TALB", 1, "Ελλάδα")), new byte[0]);
		mp3("V1.mp3", new byte[0], v1("Old Song", "Old Band", "Old Album"));
		mp3("Bare.mp3", new byte[0], new byte[0]);
		open(0, "Latin.mp3", "Wide.mp3", "V1.mp3", "Bare.mp3");
		String[][] shown = { { "Café del Mar", "Señor", "Ñu" }, { "東京 Night", "Zoë", "Ελλάδα" },
				{ "Old Song", "Old Band", "Old Album" }, { "Unknown", "Unknown", "Unknown" } };
		for (String[] s : shown) {
			assertEquals(s[0], text(player, R.id.tv_music_play_name));
			assertEquals(s[1], text(player, R.id.tv_music_play_artist));
			assertEquals(s[2], text(player, R.id.tv_music_play_album));
			// Four presses go round the list back to Latin.mp3. None of these files holds a
			// picture, so no cover bitmap is set.
			key(player, KeyEvent.KEYCODE_MEDIA_NEXT);
			tags();
		}
		assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mPlayView"), "musicBmp"));
	}

	@Test
	public void loadingTrackWaitsForPlayAndOneThatCannotBeOpenedDoesNotStopThePlayer() throws Exception {
		// As a device's decoder would: a slow stream takes 2 s to prepare, a broken one can't be opened.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			String url = ReflectionHelpers.getField(ds, "dataSource");
			// A null MediaInfo is what makes Broken.mp3 fail to open. The 2000 ms delay keeps
			// Slow.mp3 preparing when play is pressed.
			return url.contains("Broken") ? null : new MediaInfo(20000, url.contains("Slow") ? 2000 : 0);
		});
		open(0, "Slow.mp3", "Broken.mp3", "Morning_Walk.mp3");
		click(R.id.video_player_playpause);
		idleFor(2000);
		// Play pressed while the track is still loading takes effect once preparation ends 2 s
		// later.
		assertTrue(mp().isPlaying());

		// EMULATE only for the key press, so calls made in a state the player cannot accept behave
		// as they would on a device while Broken.mp3 is opened; SILENT afterwards.
		shadowOf(mp()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		key(player, KeyEvent.KEYCODE_MEDIA_NEXT);
		shadowOf(mp()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
		tags();
		assertFalse(mp().isPlaying());
		// The track that could not be opened is skipped like a stalled one, after 30 s, and the
		// player goes on to Morning Walk.
		idleFor(30000);
		tags();
		assertEquals("Morning Walk", text(player, R.id.tv_music_play_name));
		assertTrue(mp().isPlaying());
	}

	@Test
	public void leavingWhileTheTagsAreReadDropsThem() throws Exception {
		// Other.mp3 does not exist, so the player is still loading it when next starts reading
		// Morning Walk's tags.
		open(0, "Other.mp3", "Morning_Walk.mp3");
		idleFor(3000);
		key(player, KeyEvent.KEYCODE_MEDIA_NEXT);
		key(player, KeyEvent.KEYCODE_BACK);
		key(player, KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
		// The tag read started before leaving finishes afterwards, and the title still reads
		// Unknown.
		tags();
		assertEquals("Unknown", text(player, R.id.tv_music_play_name));
	}

	@Test
	public void listLoadsTheFoldersNextPageBehindAFooter() throws Exception {
		new File(disk, "Music/Paged").mkdir();
		for (String name : new String[] { "A.mp3", "B.mp3", "C.mp3", "D.mp3" }) {
			mp3("Paged/" + name, new byte[0], new byte[0]);
		}
		app().NOW_ABS_FILEPATH = "/Music/Paged";
		// Two of the folder's four tracks are listed, and allSize says there are four.
		open(0, 4, "Paged/A.mp3", "Paged/B.mp3");
		ListView list = player.findViewById(R.id.tv_music_player_list);
		View footer = ReflectionHelpers.getField(player, "loadFooter");
		// The first row is selected, near the end of what is listed: the next page loads behind the footer.
		settle();
		assertEquals(View.GONE, footer.getVisibility());
		// The adapter counts the footer too, so one is subtracted from the count.
		assertEquals(4, list.getAdapter().getCount() - 1);
		// Row 4 is the footer, and clicking it leaves cloudListPostion at 0.
		list.performItemClick(footer, 4, 0); // the footer is no track
		assertEquals(0, (int) ReflectionHelpers.getField(player, "cloudListPostion"));
		// Row titles carry a five-character prefix before the file name, which substring(5)
		// removes.
		assertEquals("D.mp3", ((TextView) list.getAdapter().getView(3, null, list)
				.findViewById(R.id.tv_music_listview_item_title)).getText().toString().substring(5));
	}

	/** An ID3v2.3 text frame: encoding 0 ISO-8859-1, 1 UTF-16 with byte order mark. */
	private static byte[] frame(String id, int encoding, String text) {
		byte[] t = text.getBytes(Charset.forName(encoding == 0 ? "ISO-8859-1" : "UTF-16"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(id.getBytes());
		// The header is four id bytes, a four-byte size of which only the low two are set, and two
		// flag bytes, followed by the encoding byte. The size counts the encoding byte plus the
		// text: "Second" in ISO-8859-1 is 6 bytes, so the size is 7.
		out.writeBytes(new byte[] { 0, 0, (byte) ((t.length + 1) >> 8), (byte) (t.length + 1), 0, 0, (byte) encoding });
		out.writeBytes(t);
		return out.toByteArray();
	}

	/** A 128-byte ID3v1 tag. */
	private static byte[] v1(String title, String artist, String album) {
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		// Title, artist and album start at offsets 3, 33 and 63. Each copy takes length() bytes,
		// which matches the encoded length only for single-byte text such as the names passed
		// here.
		System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
		System.arraycopy(artist.getBytes(), 0, tag, 33, artist.length());
		System.arraycopy(album.getBytes(), 0, tag, 63, album.length());
		return tag;
	}

	/** An ID3v2.3 tag holding the frames. */
	private static byte[] id3v2(byte[]... frames) {
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		for (byte[] f : frames)
			tag.writeBytes(f);
		int n = tag.size();
		// Version 3, revision 0, no flags, then the frames' length as a synchsafe integer of 7
		// bits per byte. For example, n = 200 is written 0, 0, 1, 72.
		byte[] header = { 'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127) };
		return ByteBuffer.allocate(10 + n).put(header).put(tag.toByteArray()).array();
	}

	/** Writes an MP3 into the disk's Music folder: the leading tag, 200 bytes standing for the audio, the trailing tag. */
	private static void mp3(String name, byte[] head, byte[] tail) throws Exception {
		// The buffer starts zero-filled. Moving the position past 200 bytes leaves them as the
		// audio, so the trailing tag sits at the very end, where an ID3v1 tag is read.
		byte[] file = ByteBuffer.allocate(head.length + 200 + tail.length).put(head).position(head.length + 200).put(tail).array();
		Files.write(new File(disk, "Music/" + name).toPath(), file);
	}
}
