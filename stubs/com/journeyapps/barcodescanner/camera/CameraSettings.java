package com.journeyapps.barcodescanner.camera;

/**
 * Stand-in for zxing-android-embedded's CameraSettings (served only as an AAR): which camera the
 * scanner opens and whether it reads light-on-dark codes.
 */
public class CameraSettings {

	private int requestedCameraId = -1;
	private boolean scanInverted;

	public int getRequestedCameraId() {
		return requestedCameraId;
	}

	public void setRequestedCameraId(int requestedCameraId) {
		this.requestedCameraId = requestedCameraId;
	}

	public boolean isScanInverted() {
		return scanInverted;
	}

	public void setScanInverted(boolean scanInverted) {
		this.scanInverted = scanInverted;
	}
}
