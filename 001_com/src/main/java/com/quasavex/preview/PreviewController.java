package com.quasavex.preview;

import android.view.View;
import com.quasavex.util.PreviewSize;

/**
 * Controller for a camera preview.
 */
public interface PreviewController {
    /**
     * Switch to the camera that faces this way, reopening it and restarting what was running.
     */
    boolean setCameraFacing(CameraFacing cameraFacingHint);

    /**
     * Start the preview.
     */
    void startCameraPreview();

    /**
     * Release the camera.
     */
    void releaseCamera(boolean synchronous);

    /**
     * Stop the preview.
     */
    void stopCameraPreview(boolean synchronous);

    /**
     * Switch the torch on or off.
     */
    void setTorch(boolean on);

    /**
     * Set the preferred camera resolution.
     */
    void setDecoderResolution(CameraResolution preference);

    /**
     * Get the size of the preview frames.
     *
     * @return the preview size
     */
    PreviewSize getPreviewSize();

    /**
     * Get the zoom ratios that the camera offers.
     */
    float[] getZoomRatios();

    /**
     * Get the preview view.
     */
    View getCameraPreview();

    /**
     * Open the camera; whether it is open.
     */
    boolean openCamera();

    /**
     * Get the rotation of the preview.
     */
    int getRotation();

    /**
     * Start decoding preview frames.
     */
    void startDecoding();

    /**
     * Stop decoding. Separate from stopCameraPreview and releaseCamera; this interface sets no
     * order among the three calls, so callers follow whatever the implementation requires.
     */
    void stopDecoding();

    /**
     * Implement zoom.
     */
    void setZoom(boolean on, float level);
}
