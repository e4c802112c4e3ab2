/*
 * Runs the ScanCore singleton through one camera session on a 1280x720 landscape screen. setParams
 * ties it to a SurfaceView, and setCallBack gives it a ScanInterface whose afterGetPicFile counts
 * saved photos. startCapture opens the preview once the surface exists. Each takePhoto waits for
 * the shutter sound to load, then plays it, turns on the torch and asks for focus. The next
 * preview frame is written as a PNG to the pic path, and the torch goes off. After one saved
 * photo, a second is aimed at a folder that does not exist, and stopCapture releases the camera.
 */
package com.evvevex.homedisk.onlineplayer.photoTaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvevex.homedisk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScanCoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void previewsThenTakesPhotoOnFocusWithShutterSound() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SurfaceView view = new SurfaceView(app);
		// An array so the anonymous callback can count saves into a local.
		final int[] saved = { 0 };
		ScanCore core = ScanCore.getScanCoreInstance();
		core.setParams(app, view);
		core.setCallBack(new ScanInterface() {
			public void afterGetPicFile() {
				saved[0]++;
			}

			public void netWorkError(String error) {
			}

			public int[] getOrientation() {
				return new int[] { Surface.ROTATION_0, 1 };
			}
		});
		File pic = new File(tmp.getRoot(), "photo.png");
		core.setPicPath(pic.getPath());
		core.startCapture();
		// A surface is never created on its own here, so each registered callback is told by hand
		// that the holder's surface is ready.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// The camera ScanCore opened, read from its private field.
		Camera camera = ReflectionHelpers.getField(core, "camera");
		assertSame(view.getHolder(), shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Parameters params = camera.getParameters();
		// of the camera's 4:3 sizes, the one nearest the 1280x720 screen
		assertEquals(Arrays.asList(640, 480, Camera.Parameters.FOCUS_MODE_AUTO),
				Arrays.asList(params.getPreviewSize().width, params.getPreviewSize().height, params.getFocusMode()));

		// A camera with a torch: it lights the photo, from the focus request until the frame is taken.
		shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		// Setting the parameters back makes the torch a supported flash mode before takePhoto
		// runs.
		camera.setParameters(params);
		core.takePhoto();
		SoundPool sounds = ReflectionHelpers.getField(core, "soundPool");
		// Focus is not requested until the shutter sound has loaded.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		// Signalling that the sound loaded makes ScanCore play it, turn on the torch and ask for
		// focus.
		shadowOf(sounds).notifyResourceLoaded(R.raw.camera_photo, true);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.camera_photo));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// An NV21 frame of the 640x480 preview takes 640 × 480 × 3 / 2 = 460800 bytes (1.5 bytes
		// per pixel).
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(1, saved[0]);
		byte[] png = Files.readAllBytes(pic.toPath());
		// The first four bytes of the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		assertEquals("文件已经上传", ShadowToast.getTextOfLatestToast());
		// A 1280x960 frame is scaled to at most 500 with its shape kept.
		Bitmap scaled = ReflectionHelpers.callInstanceMethod(core, "scaleLargeBitmap",
				ClassParameter.from(Bitmap.class, Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888)));
		// 1280x960 is scaled by 500/1280, so the height becomes 960 × 500 / 1280 = 375.
		assertEquals(Arrays.asList(500, 375), Arrays.asList(scaled.getWidth(), scaled.getHeight()));

		// A photo that can't be written is not reported as saved.
		core.setPicPath(new File(tmp.getRoot(), "gone/photo.png").getPath());
		// Cleared so the failure case can show that no toast was raised.
		ShadowToast.reset();
		core.takePhoto();
		shadowOf(sounds).notifyResourceLoaded(R.raw.camera_photo, true);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		// The count stays at 1, so the failed write was not reported as saved.
		assertEquals(1, saved[0]);
		assertEquals(0, ShadowToast.shownToastCount());

		core.stopCapture();
		// stopCapture releases the camera so other code can open it.
		assertTrue(shadowOf(camera).isReleased());
	}
}
