package com.quasavex.util;

/** Width and height of a camera preview or image, in pixels. */
public class PreviewSize {
    public int width;
    public int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
