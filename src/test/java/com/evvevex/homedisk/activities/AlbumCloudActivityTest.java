/*
 * Covers the cloud photo album screen, the viewer it opens for a photo, and the result that viewer
 * sends back. Each test logs in, opens a server folder through openFolder, and inspects the
 * GridView's items and the thumbnail URIs the app's Universal Image Loader is fetching. The
 * longest test fills a folder with 20 photos. It follows the grid's first page of 18 into the
 * viewer, whose strip holds all 20, and then back into the grid, which then lists all 20.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvevex.homedisk.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AlbumCloudActivityTest extends MediaTestBase {

	@Test
	public void photoFolderShowsThumbnailsAndOpensTheViewer() throws Exception {
		login();
		AlbumCloudActivity album = openFolder("album", "/Photos");
		GridView grid = (GridView) album.findViewById(R.id.list_view);
		assertEquals(1, grid.getCount());
		// A cell built through the adapter binds its ImageView, which hands the thumbnail URI to
		// the loader so it can be read back.
		View cell = grid.getAdapter().getView(0, null, grid);
		String uri = app().uploadImageLoader.getLoadingUriForView((ImageView) cell.findViewById(R.id.tv_grid_item_img));
		// The URI is the server's thumbnails endpoint for the photo's path. It asks for a
		// normal-size PNG and carries the session's access token.
		assertTrue(uri, uri.startsWith(app().TerminalURL + "/api.php/1/thumbnails/panbox/"));
		assertTrue(uri, uri.contains("/Photos/sunset.png?size=normal&format=png&access_token=" + app().app_token));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		IntentForResult viewer = shadowOf(album).getNextStartedActivityForResult();
		// The viewer is started for a result with request code 1032. The third test shows the same
		// number returning as the viewer's result code.
		assertEquals(1032, viewer.requestCode);
		assertEquals(AlbumsShowCloudActivity.class.getName(), viewer.intent.getComponent().getClassName());
		assertEquals(0, viewer.intent.getIntExtra("cloudListPostion", -1));
	}

	@Test
	public void folderWithASpaceInItsNameIsListed() throws Exception {
		// The folder name contains a space, and the listed path must keep it exactly as written.
		File dir = new File(disk, "My Trip");
		dir.mkdir();
		Files.copy(new File(disk, "Photos/Trip/beach.png").toPath(), new File(dir, "beach.png").toPath());
		login();
		AlbumCloudActivity album = openFolder("album", "/My Trip");
		assertEquals(List.of("/My Trip/beach.png"), paths((GridView) album.findViewById(R.id.list_view)));
	}

	@Test
	public void viewerStripAndPagerFollowEachOtherAndBackReturnsTheLoadedList() throws Exception {
		File dir = new File(disk, "Album");
		dir.mkdir();
		for (int i = 0; i < 20; i++) {
			File photo = new File(dir, String.format("p%02d.png", i));
			Files.copy(new File(disk, "Photos/Trip/beach.png").toPath(), photo.toPath());
			// Each copy gets i zero bytes appended, so the 20 photos differ in size by one byte
			// from one to the next.
			Files.write(photo.toPath(), new byte[i], StandardOpenOption.APPEND);
		}
		login();
		AlbumCloudActivity album = openFolder("album", "/Album");
		GridView grid = (GridView) album.findViewById(R.id.list_view);
		// Only the first 18 of the 20 photos are listed at first.
		assertEquals(18, grid.getCount());
		// The cell's info text ends with the file's size in bytes.
		assertTrue(text(grid.getChildAt(1), R.id.tv_grid_item_info).endsWith(" 808B"));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
		// The started intent is parcelled before the viewer is built from it, so its extras must
		// survive serialization.
		AlbumsShowCloudActivity viewer = open(parcelled(started.intent));
		Gallery strip = (Gallery) viewer.findViewById(R.id.tv_album_show_cloud_gallery);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.tv_album_show_cloud_bigImage);
		// The strip and the pager track each other: a change in either moves the other to the same
		// index. The strip holds all 20 photos, not just the 18 the grid had loaded.
		assertEquals(2, strip.getSelectedItemPosition());
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(5);
		settle();
		assertEquals(5, strip.getSelectedItemPosition());
		strip.setSelection(13);
		settle();
		assertEquals(13, pager.getCurrentItem());
		assertEquals(20, strip.getCount());

		// DPAD_CENTER toggles the strip: the first press makes it INVISIBLE and the second makes
		// it VISIBLE again.
		key(viewer, KeyEvent.KEYCODE_DPAD_CENTER);
		settle();
		assertEquals(View.INVISIBLE, strip.getVisibility());
		key(viewer, KeyEvent.KEYCODE_DPAD_CENTER);
		settle();
		assertEquals(View.VISIBLE, strip.getVisibility());

		key(viewer, KeyEvent.KEYCODE_BACK);
		settle();
		assertTrue(viewer.isFinishing());
		// Back finishes the viewer with result code 1032 and the full 20-item list in cloudList.
		// Delivering that result to the album makes its grid show all 20.
		assertEquals(1032, shadowOf(viewer).getResultCode());
		Intent data = parcelled(shadowOf(viewer).getResultIntent());
		assertEquals(20, ((List<?>) data.getSerializableExtra("cloudList")).size());
		shadowOf(album).receiveResult(started.intent, 1032, data);
		settle();
		assertEquals(20, grid.getCount());
	}
}
