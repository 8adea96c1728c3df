/*
 * Opens the camera once both resume and surfaceCreated have happened, in either order, and runs
 * the decoder synchronously inside each onPreviewFrame, unlike the library, whose BarcodeView is a
 * ViewGroup that decodes on a background thread.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for zxing-android-embedded's BarcodeView (served only as an AAR): shows the camera
 * preview and reads each frame's centre, the framing rectangle, with the decoder factory; every
 * code found goes to the callback on the main thread.
 */
public class BarcodeView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "BarcodeView";

	private Camera camera;
	private CameraSettings cameraSettings = new CameraSettings();
	private DefaultDecoderFactory decoderFactory;
	private BarcodeCallback callback;
	private Size framingRectSize = new Size(250, 250);
	private boolean surfaceReady;
	private boolean resumed;

	public BarcodeView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setFramingRectSize(Size framingRectSize) {
		this.framingRectSize = framingRectSize;
	}

	public Size getFramingRectSize() {
		return framingRectSize;
	}

	public void setDecoderFactory(DefaultDecoderFactory decoderFactory) {
		this.decoderFactory = decoderFactory;
	}

	public void setCameraSettings(CameraSettings cameraSettings) {
		this.cameraSettings = cameraSettings;
	}

	public void decodeContinuous(BarcodeCallback callback) {
		this.callback = callback;
	}

	public void resume() {
		resumed = true;
		if (surfaceReady && camera == null) {
			openCamera();
		}
	}

	public void pause() {
		resumed = false;
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	public void setZoom(int zoom) {
		if (camera != null && camera.getParameters().isZoomSupported()) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
			camera.setParameters(parameters);
		}
	}

	private void openCamera() {
		try {
			int id = cameraSettings.getRequestedCameraId();
			camera = Camera.open(id >= 0 ? id : 0);
			camera.setPreviewDisplay(getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// A camera that fails to open is only logged here, while the library reports it to its
			// state listeners as a camera error.
			Log.e(TAG, "camera unavailable", e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (callback == null || decoderFactory == null || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = Math.min(framingRectSize.width, size.width);
		int height = Math.min(framingRectSize.height, size.height);
		LuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				(size.width - width) / 2, (size.height - height) / 2, width, height, false);
		Result result = decoderFactory.decode(cameraSettings.isScanInverted() ? source.invert() : source);
		if (result != null) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
					.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
			callback.barcodeResult(new BarcodeResult(result, bitmap));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (resumed) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		releaseCamera();
	}
}
