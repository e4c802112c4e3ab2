/*
 * Checks the path from splash to menu and the menu's layout. After 1.7 s of main-looper time the
 * splash finishes and starts AppMainMenuActivity. All five tiles are visible and sized from
 * SCREEN_HEIGHT, and all three reflection views hold bitmaps. Focusing the disk tile starts an
 * animation whose end shows its shadow.
 */
package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AppStartActivityTest extends AppTestBase {

	@Test
	public void splashOpensMenuWithSizedTilesReflectionsAndFocusEffect() throws Exception {
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// 1700 ms of main-looper time lets the splash's delayed start of the menu fall due.
		idleFor(1700);
		assertTrue(start.isFinishing());
		Intent next = nextStarted();
		assertEquals(AppMainMenuActivity.class.getName(), next.getComponent().getClassName());

		AppMainMenuActivity menu = open(next);
		int h = app().SCREEN_HEIGHT;
		int[] tiles = { R.id.iv_app_main_menu_login, R.id.iv_app_main_menu_disk, R.id.iv_app_main_menu_video,
				R.id.iv_app_main_menu_photo, R.id.iv_app_main_menu_music };
		for (int id : tiles) {
			View tile = menu.findViewById(id);
			assertEquals(View.VISIBLE, tile.getVisibility());
			// Each tile's height is 0.375 of the screen height, truncated to an int. For a height
			// of 720 that is 270.
			assertEquals((int) (0.375f * h), tile.getHeight());
		}
		int[] reflections = { R.id.set_refimg_1, R.id.set_refimg_2, R.id.set_refimg_3 };
		for (int id : reflections) {
			ImageView reflection = (ImageView) menu.findViewById(id);
			assertNotNull(((BitmapDrawable) reflection.getDrawable()).getBitmap());
			assertTrue(reflection.getHeight() > 0);
		}

		View disk = menu.findViewById(R.id.iv_app_main_menu_disk);
		View shadow = menu.findViewById(R.id.iv_app_main_menu_disk_shadow);
		assertEquals(View.GONE, shadow.getVisibility());
		// Focus starts the tile's scale-up animation. The shadow stays GONE until that animation
		// ends.
		disk.requestFocus();
		assertNotNull(disk.getAnimation());
		// The scale-up's end shows the shadow (views are not drawn here, so the animation is ended by hand).
		Animation.AnimationListener listener = ReflectionHelpers.getField(disk.getAnimation(), "mListener");
		listener.onAnimationEnd(disk.getAnimation());
		assertEquals(View.VISIBLE, shadow.getVisibility());
	}
}
