/*
 * Four capture resolutions, each named by width by height in pixels.
 */
package com.quasavex.preview;

public enum CameraResolution {
    Resolution_640x480,
    Resolution_1280x720,
    Resolution_1920x1080,
    Resolution_3840x2160
}
