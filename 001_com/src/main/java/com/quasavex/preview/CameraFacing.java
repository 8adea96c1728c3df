/*
 * Which camera feeds the preview: the back one or the front one.
 */
package com.quasavex.preview;

public enum CameraFacing {
    BackFacing,
    FrontFacing
}
