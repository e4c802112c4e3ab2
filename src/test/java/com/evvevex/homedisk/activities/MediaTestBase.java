package com.evvevex.homedisk.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.GridView;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Opens the media screens as the menu's tiles do. */
public abstract class MediaTestBase extends AppTestBase {
	private static final String REAL_SELECTION = "robolectric.useRealSpinnerSelection";

	/** Gallery.setSelection reports the selection after layout, with its view, as on Android. */
	@BeforeClass
	public static void realSpinnerSelection() {
		// Set before any activity in this class is built; cleared afterwards so other test classes
		// keep the default shadow selection.
		System.setProperty(REAL_SELECTION, "true");
	}

	@AfterClass
	public static void shadowSpinnerSelection() {
		System.clearProperty(REAL_SELECTION);
	}

	/** Opens MediaCloudDirActivity for the type, clicks the folder and opens the screen it starts. */
	protected <T extends Activity> T openFolder(String type, String folder) throws Exception {
		MediaCloudDirActivity dirs = open(new Intent(app(), MediaCloudDirActivity.class).putExtra("getType", type));
		click((GridView) dirs.findViewById(R.id.list_view), folder);
		Intent next = nextStarted();
		assertEquals(type, next.getStringExtra("getType"));
		return open(next);
	}

	/** The intent as another activity receives it from the system: its extras copied through a parcel. */
	protected static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewind before reading, or createFromParcel starts at the end of what was written.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// Returns the parcel to the pool once the copy has been read out of it.
		p.recycle();
		return copy;
	}
}
