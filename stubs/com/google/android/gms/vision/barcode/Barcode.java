package com.google.android.gms.vision.barcode;

/**
 * Stand-in for Google Play services' vision Barcode (served only as an AAR): one code read from a frame.
 */
public class Barcode {

	public static final int QR_CODE = 256;

	public String rawValue;
}
