/*
 * Builds its children in code and passes attrs only to FrameLayout, whereas the library inflates
 * its layout and reads scanner settings from those attributes.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for zxing-android-embedded's DecoratedBarcodeView (served only as an AAR): the camera
 * preview with its viewfinder, a status line at the bottom and a result text at the top.
 */
public class DecoratedBarcodeView extends FrameLayout {

	public interface TorchListener {
		void onTorchOn();

		void onTorchOff();
	}

	private final BarcodeView barcodeView;
	private final ViewfinderView viewFinder;
	private final TextView statusView;
	private final TextView resultView;
	private TorchListener torchListener;

	public DecoratedBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barcodeView = new BarcodeView(context);
		viewFinder = new ViewfinderView(context, barcodeView);
		statusView = new TextView(context);
		statusView.setTextColor(Color.WHITE);
		resultView = new TextView(context);
		resultView.setTextColor(Color.WHITE);
		addView(barcodeView);
		addView(viewFinder);
		addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		addView(resultView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public BarcodeView getBarcodeView() {
		return barcodeView;
	}

	public ViewfinderView getViewFinder() {
		return viewFinder;
	}

	public void setStatusText(String text) {
		statusView.setText(text);
	}

	public void setResultText(String text) {
		resultView.setText(text);
	}

	public void setTorchListener(TorchListener listener) {
		torchListener = listener;
	}

	public void decodeContinuous(BarcodeCallback callback) {
		barcodeView.decodeContinuous(callback);
	}

	public void resume() {
		barcodeView.resume();
	}

	public void pause() {
		barcodeView.pause();
	}

	public void setTorchOn() {
		barcodeView.setTorch(true);
		if (torchListener != null) {
			torchListener.onTorchOn();
		}
	}

	public void setTorchOff() {
		barcodeView.setTorch(false);
		if (torchListener != null) {
			torchListener.onTorchOff();
		}
	}
}
