/*
 * Tests the disk browser. It covers listing the root and folders, opening each kind of file, and
 * going back through cached listings. It also covers paging a large folder and the screens for an
 * expired login, an empty folder and a folder deleted since the listing. Each test logs in, opens
 * DiskMainActivity and drives it with click, select and back. Each of these ends with settle, so
 * listing tasks have finished before the assertions. The intents that clicks start are checked by
 * their extras rather than opened.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.onlineplayer.OnLinePlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DiskMainActivityTest extends AppTestBase {

	@Test
	public void menuTileListsDiskOpensFoldersAndEachKindOfFile() throws Exception {
		login();
		AppMainMenuActivity menu = Robolectric.buildActivity(AppMainMenuActivity.class).setup().get();
		menu.findViewById(R.id.iv_app_main_menu_disk).performClick();
		DiskMainActivity act = open(nextStarted());
		GridView grid = (GridView) act.findViewById(R.id.list_view);
		// n is the number of entries at the disk copy's root. The grid must list exactly that
		// many, and the count line must read Shown:n and Total:n.
		int n = disk.list().length;
		assertTrue(paths(grid).containsAll(Arrays.asList("/Docs", "/Music", "/Photos", "/Videos")));
		assertEquals(n, paths(grid).size());
		assertEquals("Docs", text(grid.getChildAt(0), R.id.tv_grid_item_title));
		assertEquals("Shown:" + n + "  Total:" + n, text(act, R.id.cloud_list_count));
		assertEquals(View.GONE, act.findViewById(R.id.root_layout).getVisibility());

		click(grid, "/Photos");
		// The path line starts with My Disk and joins the folder names with slashes.
		assertEquals("My Disk/Photos", text(act, R.id.tv_now_path));
		assertEquals(Arrays.asList("/Photos/Trip", "/Photos/sunset.png"), paths(grid));
		// The thumbnail is being loaded or already loaded (then in the memory cache) by Universal Image Loader.
		ImageLoader loader = app().uploadImageLoader;
		String thumb = app().TerminalURL + "/api.php/1/thumbnails/panbox/Photos/sunset.png?size=normal&format=png";
		String loading = loader.getLoadingUriForView((ImageView) grid.getChildAt(1).findViewById(R.id.tv_grid_item_img));
		// The check holds whether the loader is still fetching the cell's thumbnail or already has
		// it in its memory cache. valueOf turns a null loading URI into text so startsWith cannot
		// throw.
		assertTrue(String.valueOf(loading).startsWith(thumb) || loader.getMemoryCache().keys().toString().contains(thumb));
		click(grid, "/Photos/sunset.png");
		Intent photo = nextStarted();
		assertEquals(AlbumsShowDiskActivity.class.getName(), photo.getComponent().getClassName());
		// Photos lists Trip and then sunset.png, so the photo is at position 1 of 2 entries.
		// cloudList carries both entries, the folder included.
		assertEquals(1, photo.getIntExtra("cloudListPostion", -1));
		assertEquals("/Photos/sunset.png", photo.getStringExtra("path"));
		assertEquals(2, photo.getIntExtra("intItemNum", -1));
		assertEquals(2, ((List<?>) photo.getSerializableExtra("cloudList")).size());

		back(act);
		click(grid, "/Music");
		click(grid, "/Music/Morning_Walk.mp3");
		Intent music = nextStarted();
		assertEquals(MusicCloudActivity.class.getName(), music.getComponent().getClassName());
		// Music holds a single track, so the music screen gets position 0, allSize 1, a one-item
		// list and the clicked file as cloud.
		assertEquals(0, music.getIntExtra("cloudListPostion", -1));
		assertEquals(1, music.getIntExtra("allSize", -1));
		assertEquals(1, ((List<?>) music.getSerializableExtra("cloudList")).size());
		assertEquals("/Music/Morning_Walk.mp3", ((CloudFileBean) music.getSerializableExtra("cloud")).getAbsPath());

		back(act);
		click(grid, "/Videos");
		click(grid, "/Videos/clip.mp4");
		Intent video = nextStarted();
		assertEquals(OnLinePlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("/Videos/clip.mp4", ((CloudFileBean) video.getSerializableExtra("cloud")).getAbsPath());
		// With no network the click offers the network settings instead.
		offline();
		click(grid, "/Videos/clip.mp4");
		// This time no player is started. The click opens a dialog whose positive button starts
		// the system settings action.
		assertNull(nextStarted());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network unavailable. Open network settings?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("android.settings.SETTINGS", nextStarted().getAction());

		back(act);
		click(grid, "/Docs");
		click(grid, "/Docs/readme.txt");
		// A text file has no viewer: nothing starts, and a toast says so.
		assertNull(nextStarted());
		assertEquals("This file cannot be opened", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backListsTheParentFromTheCacheAndLeavesAtTheRoot() throws Exception {
		for (int i = 0; i < 5; i++) {
			// Five empty text files bring Trip to six entries, with beach.png listed first.
			new File(disk, "Photos/Trip/t" + i + ".txt").createNewFile();
		}
		login();
		DiskMainActivity act = open(new Intent(app(), DiskMainActivity.class));
		GridView grid = (GridView) act.findViewById(R.id.list_view);
		click(grid, "/Photos");
		click(grid, "/Photos/Trip");
		assertEquals("My Disk/Photos/Trip", text(act, R.id.tv_now_path));
		assertEquals("/Photos/Trip/beach.png", paths(grid).get(0));
		assertEquals("Shown:6  Total:6", text(act, R.id.cloud_list_count));
		// A wrong token fails every request to the disk: the parents come from the cached listings.
		app().app_token = "wrong";
		// Back shows the parent's listing even though every request now fails, and the count line
		// follows the listing shown.
		back(act);
		assertEquals("My Disk/Photos", text(act, R.id.tv_now_path));
		assertEquals(Arrays.asList("/Photos/Trip", "/Photos/sunset.png"), paths(grid));
		assertEquals("Shown:2  Total:2", text(act, R.id.cloud_list_count));
		// Back from Photos shows the root: the path line hides and the title shows in its place.
		back(act);
		assertEquals(View.GONE, act.findViewById(R.id.tv_now_path).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_title).getVisibility());
		assertTrue(paths(grid).contains("/Photos"));
		// Back at the root finishes the activity.
		back(act);
		assertTrue(act.isFinishing());
	}

	@Test
	public void selectionNearTheEndLoadsTheNextEighteen() throws Exception {
		File many = new File(disk, "Many");
		many.mkdir();
		// Many gets 25 empty files, f10 to f34. Starting at 10 keeps name order the same as number
		// order, so f34 is last.
		for (int i = 10; i < 35; i++) {
			new File(many, "f" + i + ".txt").createNewFile();
		}
		login();
		DiskMainActivity act = open(new Intent(app(), DiskMainActivity.class));
		GridView grid = (GridView) act.findViewById(R.id.list_view);
		click(grid, "/Many");
		// 18 items are loaded at first, while the count line reads Shown:12 and Total:25.
		assertEquals(18, grid.getCount());
		assertEquals("Shown:12  Total:25", text(act, R.id.cloud_list_count));
		// Selecting position 7 loads nothing. Position 8 loads the next page, here only the 7
		// files left, which gives 25 in all.
		select(grid, 7);
		assertEquals(18, grid.getCount());
		select(grid, 8);
		assertEquals(25, grid.getCount());
		assertEquals("/Many/f34.txt", paths(grid).get(24));
		// With the last item selected the count reads 25 of 25, and Right from there only shows
		// the all-loaded toast.
		select(grid, 24);
		assertEquals("Shown:25  Total:25", text(act, R.id.cloud_list_count));
		act.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("All files loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badTokenMissingFolderAndEmptyFolderShowTheirMessages() throws Exception {
		new File(disk, "Empty").mkdir();
		File gone = new File(disk, "Gone");
		gone.mkdir();
		login();
		// The real token is kept so it can be restored. With a wrong one, the first listing fails
		// with a login-expired toast and the fail image in place of the grid.
		String token = app().app_token;
		app().app_token = "wrong";
		DiskMainActivity act = open(new Intent(app(), DiskMainActivity.class));
		assertEquals("Login expired, please log in again", ShadowToast.getTextOfLatestToast());
		assertNoFile(act, R.drawable.cloud_load_file_fail);

		app().app_token = token;
		act = open(new Intent(app(), DiskMainActivity.class));
		GridView grid = (GridView) act.findViewById(R.id.list_view);
		// An empty folder hides the grid and shows the disk_no_file image. Back then restores the
		// grid and hides the panel.
		click(grid, "/Empty");
		assertNoFile(act, R.drawable.disk_no_file);
		back(act);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.ll_no_file).getVisibility());
		// A folder gone since the listing: the server answers 404, the task creates it, the root stays shown.
		gone.delete();
		click(grid, "/Gone");
		assertEquals("Folder does not exist", ShadowToast.getTextOfLatestToast());
		assertTrue(gone.isDirectory());
		assertEquals(View.GONE, act.findViewById(R.id.tv_now_path).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertTrue(paths(grid).contains("/Gone"));
	}

	/**
	 * Asserts the no-file state: the grid is GONE, ll_no_file is VISIBLE, and the alert image was
	 * created from the given drawable resource.
	 */
	private static void assertNoFile(DiskMainActivity act, int image) {
		assertEquals(View.GONE, act.findViewById(R.id.list_view).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_no_file).getVisibility());
		assertEquals(image, shadowOf(act.findViewById(R.id.im_no_file_alert).getBackground()).getCreatedFromResId());
	}

	/**
	 * A selection can start a page load, so settle runs it before the caller checks the grid.
	 */
	private void select(GridView grid, int position) {
		grid.setSelection(position);
		settle();
	}

	/**
	 * Calls onBackPressed directly, then waits for any listing it starts.
	 */
	private void back(DiskMainActivity act) {
		act.onBackPressed();
		settle();
	}
}
