package com.journeyapps.barcodescanner;

import android.content.Intent;

/**
 * Stand-in for zxing-android-embedded's CaptureManager (served only as an AAR): the result intent
 * of a scan screen, which IntentIntegrator.parseActivityResult reads.
 */
public class CaptureManager {

	public static Intent resultIntent(BarcodeResult rawResult, String barcodeImagePath) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_RESULT", rawResult.getText());
		intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
		if (barcodeImagePath != null) {
			intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeImagePath);
		}
		return intent;
	}
}
