package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * Stand-in for zxing-android-embedded's BarcodeCallback (served only as an AAR): hears each decoded code.
 */
public interface BarcodeCallback {

	void barcodeResult(BarcodeResult result);

	void possibleResultPoints(List<ResultPoint> resultPoints);
}
