/*
 * Two focus settings: automatic focusing or a fixed focus.
 */
package com.quasavex.camera;

public enum FocusMode {
    Focus_Auto,
    Focus_Fix
}
