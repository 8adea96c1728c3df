/*
 * Draws only the dark mask, with no laser line or result points as the library's ViewfinderView
 * draws.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for zxing-android-embedded's ViewfinderView (served only as an AAR): darkens the
 * preview outside the framing rectangle of its camera preview.
 */
public class ViewfinderView extends View {

	private final BarcodeView cameraPreview;
	private final Paint mask = new Paint();

	public ViewfinderView(Context context, BarcodeView cameraPreview) {
		super(context);
		this.cameraPreview = cameraPreview;
		mask.setColor(Color.argb(96, 0, 0, 0));
	}

	public BarcodeView getCameraPreview() {
		return cameraPreview;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Size frame = cameraPreview.getFramingRectSize();
		int left = (getWidth() - frame.width) / 2;
		int top = (getHeight() - frame.height) / 2;
		canvas.drawRect(0, 0, getWidth(), top, mask);
		canvas.drawRect(0, top + frame.height, getWidth(), getHeight(), mask);
		canvas.drawRect(0, top, left, top + frame.height, mask);
		canvas.drawRect(left + frame.width, top, getWidth(), top + frame.height, mask);
	}
}
