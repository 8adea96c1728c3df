package com.journeyapps.barcodescanner;

/**
 * Stand-in for zxing-android-embedded's Size (served only as an AAR): a width and a height in pixels.
 */
public class Size {

	public final int width;
	public final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
