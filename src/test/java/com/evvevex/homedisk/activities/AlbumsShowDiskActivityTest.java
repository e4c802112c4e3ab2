/*
 * Tests the photo viewer that the disk browser opens. The disk grid lists folders and files of
 * every kind, while the viewer's strip and pager hold only photos, so the clicked grid position
 * must be mapped to a photo index. The first test checks that mapping. The second checks that the
 * viewer loads the rest of a large folder once the strip's selection nears its end, and that Right
 * on the last photo reports that everything is loaded.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvevex.homedisk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AlbumsShowDiskActivityTest extends MediaTestBase {

	@Test
	public void diskViewerKeepsOnlyPhotosAndMapsTheClickedPosition() throws Exception {
		// With a text file and a second photo added, Photos lists the Trip folder, notes.txt,
		// sunset.png and zz.png in that order.
		Files.write(new File(disk, "Photos/notes.txt").toPath(), "x".getBytes());
		Files.copy(new File(disk, "Photos/Trip/beach.png").toPath(), new File(disk, "Photos/zz.png").toPath());
		login();
		DiskMainActivity diskScreen = open(new Intent(app(), DiskMainActivity.class));
		GridView grid = (GridView) diskScreen.findViewById(R.id.list_view);
		click(grid, "/Photos");
		assertEquals(Arrays.asList("/Photos/Trip", "/Photos/notes.txt", "/Photos/sunset.png", "/Photos/zz.png"),
				paths(grid));
		// Grid position 3 is zz.png. Among the two photos it is index 1, which the strip and pager
		// must both select.
		grid.performItemClick(grid.getChildAt(3), 3, 3);

		AlbumsShowDiskActivity viewer = open(parcelled(nextStarted()));
		Gallery strip = (Gallery) viewer.findViewById(R.id.tv_album_show_cloud_gallery);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.tv_album_show_cloud_bigImage);
		assertEquals(2, strip.getCount());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, strip.getSelectedItemPosition());
		assertEquals(1, pager.getCurrentItem());
		// The thumbnail ImageView sits as the first child of the strip cell's first child. Its
		// loading URI names the photo at that index.
		ViewGroup cell = (ViewGroup) strip.getAdapter().getView(1, null, strip);
		ImageView thumb = (ImageView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
		assertTrue(app().uploadImageLoader.getLoadingUriForView(thumb).contains("/Photos/zz.png?"));
	}

	@Test
	public void diskViewerLoadsTheRestOfABigFolderAsTheStripNearsItsEnd() throws Exception {
		File big = new File(disk, "Big");
		new File(big, "Sub").mkdirs();
		Files.write(new File(big, "notes.txt").toPath(), "x".getBytes());
		// Big gets a subfolder, a text file and 21 photos, b10 to b30. Starting the numbers at 10
		// keeps name order the same as number order.
		for (int i = 10; i < 31; i++) {
			Files.copy(new File(disk, "Photos/sunset.png").toPath(), new File(big, "b" + i + ".png").toPath());
		}
		login();
		DiskMainActivity diskScreen = open(new Intent(app(), DiskMainActivity.class));
		GridView grid = (GridView) diskScreen.findViewById(R.id.list_view);
		click(grid, "/Big");
		assertEquals(18, grid.getCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		AlbumsShowDiskActivity viewer = open(parcelled(nextStarted()));
		Gallery strip = (Gallery) viewer.findViewById(R.id.tv_album_show_cloud_gallery);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.tv_album_show_cloud_bigImage);
		// The grid's first page of 18 entries holds 17 photos, and all of them go to the strip.
		assertEquals(17, strip.getCount());
		// Selecting index 12 of the 17 makes the viewer load the folder's remaining entries. The
		// strip and the pager then both grow to all 21 photos and keep the selection at 12.
		strip.setSelection(12);
		settle();
		assertEquals(21, strip.getCount());
		assertEquals(21, pager.getAdapter().getCount());
		assertEquals(12, strip.getSelectedItemPosition());
		assertEquals(12, pager.getCurrentItem());
		pager.setCurrentItem(20);
		settle();
		assertEquals(20, strip.getSelectedItemPosition());
		// Index 20 is the last photo, b30.png.
		ViewGroup cell = (ViewGroup) strip.getAdapter().getView(20, null, strip);
		ImageView thumb = (ImageView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
		assertTrue(app().uploadImageLoader.getLoadingUriForView(thumb).contains("/Big/b30.png?"));
		// Everything is loaded (the folder's other entries count too): Right on the last photo says so.
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// The count staying at 21 shows that the Right press loaded nothing more.
		assertEquals(app().getString(R.string.all_file_load_over), ShadowToast.getTextOfLatestToast());
		assertEquals(21, strip.getCount());
	}
}
