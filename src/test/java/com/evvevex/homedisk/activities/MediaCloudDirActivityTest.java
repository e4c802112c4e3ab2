/*
 * Checks the media folder browser. After login, each main-menu tile must start
 * MediaCloudDirActivity with its own getType extra, and that screen lists only the folders holding
 * media of that type. A second test opens the video, album and music screens on an empty folder, a
 * missing folder and an expired token, and expects an alert image in place of an empty grid.
 * folders and assertAlert hold the checks the cases share.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.evvevex.homedisk.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MediaCloudDirActivityTest extends MediaTestBase {

	@Test
	public void menuTilesListTheFoldersHoldingTheirMedia() throws Exception {
		login();
		AppMainMenuActivity menu = Robolectric.buildActivity(AppMainMenuActivity.class).setup().get();
		assertEquals(Arrays.asList("/Videos"), folders(menu, R.id.iv_app_main_menu_video, "video"));
		// The album type lists /Photos/Trip as its own entry beside /Photos, so nested folders
		// appear by full path.
		assertEquals(Arrays.asList("/Photos", "/Photos/Trip"), folders(menu, R.id.iv_app_main_menu_photo, "album"));
		assertEquals(Arrays.asList("/Music"), folders(menu, R.id.iv_app_main_menu_music, "music"));
	}

	/**
	 * Checks the intent the tile started, opens it and returns the listed paths. The result is
	 * compared by equals against Arrays.asList.
	 */
	private Object folders(Activity menu, int tile, String type) throws Exception {
		menu.findViewById(tile).performClick();
		Intent next = nextStarted();
		assertEquals(MediaCloudDirActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(type, next.getStringExtra("getType"));
		MediaCloudDirActivity dirs = open(next);
		assertEquals(View.GONE, dirs.findViewById(R.id.root_layout).getVisibility());
		return paths((GridView) dirs.findViewById(R.id.list_view));
	}

	@Test
	public void emptyFoldersAndFailedLoadsShowTheirAlerts() throws Exception {
		login();
		new File(disk, "Empty").mkdir();
		// The Video and Album screens read their folder from NOW_ABS_FILEPATH on the application
		// object; their intents carry no path.
		app().NOW_ABS_FILEPATH = "/Empty";
		assertAlert(R.drawable.disk_no_file, open(new Intent(app(), VideoCloudActivity.class)));
		assertAlert(R.drawable.disk_no_file, open(new Intent(app(), AlbumCloudActivity.class)));
		// An empty folder shows the no-file image, while a folder that does not exist shows the
		// load-failure image.
		app().NOW_ABS_FILEPATH = "/Missing";
		assertAlert(R.drawable.cloud_load_file_fail, open(new Intent(app(), VideoCloudActivity.class)));
		assertAlert(R.drawable.cloud_load_file_fail, open(new Intent(app(), AlbumCloudActivity.class)));
		// With a token the server does not accept, the music folder listing fails as well and
		// shows the load-failure image.
		app().app_token = "expired";
		assertAlert(R.drawable.cloud_load_file_fail,
				open(new Intent(app(), MediaCloudDirActivity.class).putExtra("getType", "music")));
	}

	private static void assertAlert(int image, Activity screen) {
		assertEquals(0, ((GridView) screen.findViewById(R.id.list_view)).getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.root_layout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_file).getVisibility());
		// getCreatedFromResId reports which drawable resource the alert's background was built
		// from.
		assertEquals(image, shadowOf(screen.findViewById(R.id.im_no_file_alert).getBackground()).getCreatedFromResId());
	}
}
