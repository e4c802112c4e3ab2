package com.evvevex.homedisk.onlineplayer.photoTaker;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Chooses the camera preview size for the screen and applies it (with auto focus) to the camera.
 */
public class CameraConfigurationManager {

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;

	public CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads the screen size and picks the supported preview size closest to the screen's aspect
	 * ratio, then closest to its pixel count.
	 */
	public void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		screenResolution = new Point();
		display.getSize(screenResolution);
		// Preview sizes are given in landscape; compare a portrait screen turned sideways.
		int screenW = Math.max(screenResolution.x, screenResolution.y);
		int screenH = Math.min(screenResolution.x, screenResolution.y);

		Camera.Size best = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// With no supported sizes or a zero-height screen, the camera's current preview size is
		// kept.
		if (sizes != null && screenH > 0) {
			float screenRatio = (float) screenW / screenH;
			float bestRatioDiff = Float.MAX_VALUE;
			long bestAreaDiff = Long.MAX_VALUE;
			for (Camera.Size size : sizes) {
				float ratioDiff = Math.abs((float) size.width / size.height - screenRatio);
				// Computed in long so the width times height products cannot overflow int.
				long areaDiff = Math.abs((long) size.width * size.height - (long) screenW * screenH);
				// The aspect ratio decides first. Ratios within 0.01 of each other count as equal,
				// and then the area nearest the screen's wins. Example: for a 1280x720 screen
				// (ratio 1.778), 1280x720 beats 1920x1080 by area, and both beat 800x600 (ratio
				// 1.333).
				if (ratioDiff < bestRatioDiff - 0.01f
						|| (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
					best = size;
					bestRatioDiff = ratioDiff;
					bestAreaDiff = areaDiff;
				}
			}
		}
		// If no size could be found, cameraResolution keeps its earlier value.
		if (best != null)
			cameraResolution = new Point(best.width, best.height);
	}

	/**
	 * Sets the chosen preview size. Unless safeMode is set, auto focus is switched on too (the
	 * caller focuses with Camera.autoFocus before each shot).
	 */
	public void setDesiredCameraParameters(Camera camera, boolean safeMode) {
		Camera.Parameters parameters = camera.getParameters();
		// Until a size has been chosen, the camera's own preview size is left as it is.
		if (cameraResolution != null)
			parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		if (!safeMode) {
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Set only when supported, since an unsupported mode can make setParameters throw.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
	}
}
