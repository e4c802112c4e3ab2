package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvevex.homedisk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class AlbumsShowDiskActivityTest extends MediaTestBase {

	@Test
	public void diskViewerKeepsOnlyPhotosAndMapsTheClickedPosition() throws Exception {
		Files.write(new File(disk, "Photos/notes.txt").toPath(), "x".getBytes());
		Files.copy(new File(disk, "Photos/Trip/beach.png").toPath(), new File(disk, "Photos/zz.png").toPath());
		login();
		DiskMainActivity diskScreen = open(new Intent(app(), DiskMainActivity.class));
		GridView grid = (GridView) diskScreen.findViewById(R.id.list_view);
		int photos = paths(grid).indexOf("/Photos");
		grid.performItemClick(grid.getChildAt(photos), photos, photos);
		settle();
		assertEquals(Arrays.asList("/Photos/Trip", "/Photos/notes.txt", "/Photos/sunset.png", "/Photos/zz.png"),
				paths(grid));
		grid.performItemClick(grid.getChildAt(3), 3, 3);

		AlbumsShowDiskActivity viewer = open(parcelled(nextStarted()));
		Gallery strip = (Gallery) viewer.findViewById(R.id.tv_album_show_cloud_gallery);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.tv_album_show_cloud_bigImage);
		assertEquals(2, strip.getCount());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, strip.getSelectedItemPosition());
		assertEquals(1, pager.getCurrentItem());
		ViewGroup cell = (ViewGroup) strip.getAdapter().getView(1, null, strip);
		ImageView thumb = (ImageView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
		assertTrue(app().uploadImageLoader.getLoadingUriForView(thumb).contains("/Photos/zz.png?"));
	}
}
