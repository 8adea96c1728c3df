package com.journeyapps.barcodescanner;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Stand-in for zxing-android-embedded's BarcodeResult (served only as an AAR): a ZXing result and
 * the camera frame that it was read from.
 */
public class BarcodeResult {

	private final Result result;
	private final Bitmap bitmap;

	public BarcodeResult(Result result, Bitmap bitmap) {
		this.result = result;
		this.bitmap = bitmap;
	}

	public String getText() {
		return result.getText();
	}

	public BarcodeFormat getBarcodeFormat() {
		return result.getBarcodeFormat();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
