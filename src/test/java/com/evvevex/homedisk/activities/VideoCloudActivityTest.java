/*
 * Covers VideoCloudActivity opened through openFolder for video and music folders. A video click
 * starts OnLinePlayerActivity, opens a complete local copy with ACTION_VIEW, or shows a toast when
 * the copy is partial and the device is offline. A music click, and each entry of the mode panel,
 * starts MusicCloudActivity with the folder's listing. assertMusic checks those intents. Two
 * further tests list a folder whose name holds a space and load a folder's next page when the
 * selection nears the end of the grid.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.onlineplayer.OnLinePlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoCloudActivityTest extends MediaTestBase {

	@Test
	public void videoOpensInThePlayerOrFromItsDownloadedCopy() throws Exception {
		login();
		VideoCloudActivity videos = openFolder("video", "/Videos");
		GridView grid = (GridView) videos.findViewById(R.id.list_view);
		View cell = grid.getChildAt(0);
		assertEquals("clip.mp4", text(cell, R.id.tv_grid_item_title));
		assertTrue(text(cell, R.id.tv_grid_item_info).endsWith(" 3.08KB"));

		grid.performItemClick(cell, 0, 0);
		Intent play = nextStarted();
		assertEquals(OnLinePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("/Videos/clip.mp4", ((CloudFileBean) play.getSerializableExtra("cloud")).getAbsPath());

		// The local copy mirrors the cloud path under LOCAL_ROOT_FLODER.
		File local = new File(app().LOCAL_ROOT_FLODER + "/Videos/clip.mp4");
		local.getParentFile().mkdirs();
		Files.copy(new File(disk, "Videos/clip.mp4").toPath(), local.toPath());
		grid.performItemClick(cell, 0, 0);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());

		// A partial download is fetched again, which needs the network.
		Files.write(local.toPath(), new byte[10]);
		offline();
		grid.performItemClick(cell, 0, 0);
		// Offline, the partial copy starts nothing and only the toast appears.
		assertNull(nextStarted());
		assertEquals(videos.getString(R.string.net_cannot_use), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void folderWithASpaceInItsNameIsListed() throws Exception {
		File dir = new File(disk, "My Clips");
		dir.mkdir();
		Files.copy(new File(disk, "Videos/clip.mp4").toPath(), new File(dir, "clip.mp4").toPath());
		login();
		VideoCloudActivity videos = openFolder("video", "/My Clips");
		// The space survives the request, and the folder's one file is listed under its full path.
		assertEquals(List.of("/My Clips/clip.mp4"), paths((GridView) videos.findViewById(R.id.list_view)));
	}

	@Test
	public void musicOpensThePlayerAndTheModePanelStartsEachMode() throws Exception {
		login();
		VideoCloudActivity music = openFolder("music", "/Music");
		GridView grid = (GridView) music.findViewById(R.id.list_view);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertMusic(nextStarted());

		View mode = music.findViewById(R.id.tv_music_play_mode_btn);
		View panel = music.findViewById(R.id.tv_music_play_mode);
		assertEquals(View.VISIBLE, mode.getVisibility());
		// Each row pairs a panel entry with the PLAY_MUSIC_MODE extra it should send: random 30,
		// all circle 10, single circle 20.
		int[][] modes = { { R.id.tv_music_play_mode_random, 30 }, { R.id.tv_music_play_mode_all_circle, 10 },
				{ R.id.tv_music_play_mode_single_circle, 20 } };
		for (int[] m : modes) {
			mode.performClick();
			assertEquals(View.VISIBLE, panel.getVisibility());
			music.findViewById(m[0]).performClick();
			assertEquals(m[1], assertMusic(nextStarted()).getIntExtra("PLAY_MUSIC_MODE", 0));
			// Choosing an entry hides the panel, so the mode button has to reopen it in each
			// round.
			assertEquals(View.GONE, panel.getVisibility());
		}
	}

	@SuppressWarnings("unchecked")
	private static Intent assertMusic(Intent intent) {
		assertEquals(MusicCloudActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("cloudListPostion", -1));
		// The Music folder holds only Morning_Walk.mp3, so the listing has one bean, the total is
		// 1 and the position is 0.
		assertEquals(1, intent.getIntExtra("allSize", 0));
		assertEquals(1, ((List<CloudFileBean>) intent.getSerializableExtra("cloudList")).size());
		assertEquals("/Music/Morning_Walk.mp3", ((CloudFileBean) intent.getSerializableExtra("cloud")).getAbsPath());
		return intent;
	}

	@Test
	public void selectingNearTheEndLoadsTheNextPage() throws Exception {
		File many = new File(disk, "Many");
		many.mkdir();
		for (int i = 0; i < 20; i++) {
			// Files v00 to v19 are 100 + i bytes long, so v01 is 101 bytes, as the second cell's
			// info shows.
			Files.write(new File(many, String.format("v%02d.mp4", i)).toPath(), new byte[100 + i]);
		}
		login();
		VideoCloudActivity videos = openFolder("video", "/Many");
		GridView grid = (GridView) videos.findViewById(R.id.list_view);
		assertEquals(18, grid.getCount());
		assertEquals("Shown:12  Total:20", text(videos, R.id.cloud_list_count));
		assertTrue(text(grid.getChildAt(1), R.id.tv_grid_item_info).endsWith(" 101B"));

		// Selecting position 7 leaves the grid at 18 items, while selecting 8 loads the rest,
		// making 20 with v19 last. The count label is unchanged.
		grid.setSelection(7);
		settle();
		assertEquals(18, grid.getCount());
		grid.setSelection(8);
		settle();
		assertEquals(20, grid.getCount());
		assertEquals("/Many/v19.mp4", paths(grid).get(19));
		assertEquals("Shown:12  Total:20", text(videos, R.id.cloud_list_count));
	}
}
