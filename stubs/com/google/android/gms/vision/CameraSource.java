package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for Google Play services' vision CameraSource (served only as an AAR): shows the camera
 * preview on a surface and feeds each frame to the detector.
 */
public class CameraSource {

	public static class Builder {

		private final CameraSource source = new CameraSource();

		public Builder(Context context, Detector<?> detector) {
			source.detector = detector;
		}

		public Builder setFacing(int facing) {
			source.facing = facing;
			return this;
		}

		/**
		 * This stub ignores the requested frame rate, unlike Play services' CameraSource, which
		 * uses it to pick the preview frame-rate range.
		 */
		public Builder setRequestedFps(float fps) {
			return this;
		}

		public Builder setRequestedPreviewSize(int width, int height) {
			source.width = width;
			source.height = height;
			return this;
		}

		public Builder setAutoFocusEnabled(boolean enabled) {
			source.autoFocus = enabled;
			return this;
		}

		public CameraSource build() {
			return source;
		}
	}

	private Detector<?> detector;
	private int facing;
	private int width;
	private int height;
	private boolean autoFocus;
	private Camera camera;

	public CameraSource start(SurfaceHolder holder) throws IOException {
		camera = Camera.open(cameraId());
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (best == null || Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height)) {
				best = size;
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		if (autoFocus && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		camera.setPreviewDisplay(holder);
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				// Each frame is passed to the detector on the preview callback itself, while Play
				// services' CameraSource hands frames to its own processing thread.
				detector.receiveFrame(data, size.width, size.height);
			}
		});
		camera.startPreview();
		return this;
	}

	public void stop() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** The first camera that faces as asked (0 back, 1 front), else camera 0. */
	private int cameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return id;
			}
		}
		return 0;
	}
}
