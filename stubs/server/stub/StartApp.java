/*
 * HOST: the start. Robolectric stands in for the TV the app runs on: this class does the host's part
 * only. It starts the server stand-in (HomeDiskServer) on a copy of the sample disk, launches the
 * manifest's launcher activity (AppStartActivity), lets the splash run, follows the screen it opens
 * (the main menu) and saves a PNG of each screen under target/screens/, printing the paths.
 *
 * Run:  mvn -q test -Dtest=StartApp
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evvevex.homedisk.activities.AppStartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		File disk = new File("target/start-disk");
		copy(new File("stubs/disk").toPath(), disk.toPath());
		HomeDiskServer server = HomeDiskServer.start(disk, new File("stubs/users.txt"), new File("stubs/version"), 80, 8080);
		try {
			Activity screen = Robolectric.buildActivity(AppStartActivity.class).setup().get();
			shoot(screen, "1-start");
			// The splash opens its next screen after 1.6 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			int n = 2;
			while (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screen = Robolectric.buildActivity(cls, next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				shoot(screen, n++ + "-" + cls.getSimpleName());
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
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

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
