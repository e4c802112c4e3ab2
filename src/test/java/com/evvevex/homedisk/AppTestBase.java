package com.evvevex.homedisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.core.net.ZLoginBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stub.HomeDiskServer;

/**
 * Runs the app under Robolectric on a 1280x720 TV screen against the server stand-in, which serves a
 * fresh copy of the sample disk (stubs/disk) and version folder (stubs/version) for each test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class AppTestBase {
	public static final String USER = "tester@homedisk.example";
	public static final String PASSWORD = "secret123";

	/**
	 * Shared by every test in the class, and copied only once per class, so files one test adds to
	 * disk are still there for later tests in that class.
	 */
	protected static File disk;
	protected static File users;
	/** The stand-in's version folder (a copy of stubs/version; version.properties is re-read per request). */
	protected static File version;
	private static HomeDiskServer server;
	private static Path root;

	/**
	 * A new folder for each test, so LOCAL_ROOT_FLODER below never points at files an earlier test
	 * left.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// A fresh temporary directory per test class keeps tests' writes out of stubs/ and away
		// from other test classes.
		root = Files.createTempDirectory("homedisk");
		disk = copy(new File("stubs/disk").toPath(), root.resolve("disk")).toFile();
		users = Files.copy(new File("stubs/users.txt").toPath(), root.resolve("users.txt")).toFile();
		version = copy(new File("stubs/version").toPath(), root.resolve("version")).toFile();
		server = HomeDiskServer.start(disk, users, version, 80, 8080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Storage is mounted, as on the TV, so the app keeps its files under Robolectric's temp folders. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected SysApp app() {
		return (SysApp) RuntimeEnvironment.getApplication();
	}

	/** Logs in through the app's own login bean, as NewLoginTask does, and marks the app logged in. */
	protected void login() {
		SysApp app = app();
		// doLogin reports success as 1; any other result fails the test here, before any app state
		// is set.
		if (new ZLoginBean(app).doLogin(USER, PASSWORD) != 1) {
			throw new AssertionError("login failed");
		}
		// LOGIN_STATE 1 means logged in; AppMainMenuActivityTest sees 2 while a stored login is
		// still being retried.
		app.LOGIN_STATE = 1;
		app.LOGIN_USERNAME = USER;
		app.UserEmail = USER;
		app.LOCAL_ROOT_FLODER = tmp.getRoot().getPath() + "/Panbox";
	}

	/**
	 * Leaves what a logged-in exit leaves (islogin, LOGIN_USERNAME and SERVER_COOKIE stored, as the login
	 * tasks and exitApp(true, ..) store them), then reads it back as SysApp.onCreate does on a new start.
	 */
	protected void loggedInExit() {
		SysApp app = app();
		if (new ZLoginBean(app).doLogin(USER, PASSWORD) != 1) {
			throw new AssertionError("login failed");
		}
		// The stored values are written first and the in-memory ones blanked afterwards, so init()
		// can only get them back from storage.
		app.getSharedPreferences("sysapp", 0).edit().putString("LOGIN_USERNAME", USER).commit();
		app.saveLoginData(true, app);
		// The chained assignment sets all four fields to the same empty string.
		app.SERVER_COOKIE = app.app_token = app.UserNickName = app.TerminalURL = "";
		app.init();
	}

	/** Waits until the app's task executor is idle and the main looper has run what they posted. */
	protected void settle() {
		// The cast requires LIMITED_TASK_EXECUTOR to be a ThreadPoolExecutor; anything else throws
		// ClassCastException.
		ThreadPoolExecutor executor = (ThreadPoolExecutor) app().LIMITED_TASK_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		// The looper is idled before the sleep so posted tasks can start, and again after it so
		// their results are delivered. The loop gives up silently after 20 s; only the test's own
		// assertions then fail.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < end);
		// Runs whatever the last task posted after the executor was found idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until a condition holds that a worker thread brings about (at most 10 s). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Returns quietly on timeout; the caller must still assert the condition.
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Advances the main looper's clock, running what falls due. */
	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds and starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; an implicit one has no component, and this
		// line then throws NullPointerException.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The text of the TextView with the id under a view (a grid cell, say). */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with the id on a screen. */
	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The absolute paths of the files a grid lists. */
	protected static List<String> paths(GridView grid) {
		List<String> paths = new ArrayList<String>();
		// getItemAtPosition covers every adapter item, not just the children currently laid out.
		for (int i = 0; i < grid.getCount(); i++) {
			paths.add(((CloudFileBean) grid.getItemAtPosition(i)).getAbsPath());
		}
		return paths;
	}

	/** Clicks the grid's item for the path and lets what the click starts run. */
	protected void click(GridView grid, String path) {
		// Child views are numbered from the first visible item. For example, if item 6 is the
		// first one shown, item 8 is child 2.
		int i = paths(grid).indexOf(path);
		grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
		settle();
	}

	/** Presses a key of the remote on a screen: down, then up. */
	protected static void key(Activity screen, int keyCode) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Switches the network off: the app then finds no active network. */
	protected void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static Path copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk visits a directory before its entries, so each folder exists before its
			// files are copied into it.
			for (Path p : (Iterable<Path>) paths::iterator) {
				// from itself relativizes to an empty path and so maps onto to. For example,
				// stubs/disk/Photos/sunset.png becomes <to>/Photos/sunset.png.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		return to;
	}
}
