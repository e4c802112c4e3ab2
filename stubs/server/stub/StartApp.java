/*
 * HOST: the start. Robolectric stands in for the TV the app runs on: this class does the host's part
 * only. It starts the server stand-in (HomeDiskServer, through AppTestBase) on a copy of the sample disk,
 * launches the manifest's launcher activity (AppStartActivity), lets the splash run, follows the screen it
 * opens (the main menu) and saves a PNG of each screen under target/screens/, printing the paths.
 *
 * Run:  mvn -q test -Dtest=StartApp
 */
package stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvevex.homedisk.AppTestBase;
import com.evvevex.homedisk.activities.AppStartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		shoot(Robolectric.buildActivity(AppStartActivity.class).setup().get(), "1-start");
		// The splash opens its next screen after 1.6 s; the menu opens none by itself.
		idleFor(1700);
		Activity menu = open(nextStarted());
		shoot(menu, "2-" + menu.getClass().getSimpleName());
	}

	private static void shoot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
