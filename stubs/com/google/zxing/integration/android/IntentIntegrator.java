package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for zxing-android-embedded's IntentIntegrator (served only as an AAR): starts the scan
 * screen for a result, with the extras given, and reads the answer back.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;

	private final Activity activity;
	private final Map<String, Object> moreExtras = new LinkedHashMap<String, Object>();
	private Class<?> captureActivity;

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	public IntentIntegrator setCaptureActivity(Class<?> captureActivity) {
		this.captureActivity = captureActivity;
		return this;
	}

	public IntentIntegrator addExtra(String key, Object value) {
		moreExtras.put(key, value);
		return this;
	}

	public void initiateScan() {
		Intent intent = new Intent(activity, captureActivity);
		intent.setAction("com.google.zxing.client.android.SCAN");
		for (Map.Entry<String, Object> entry : moreExtras.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				intent.putExtra(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(entry.getKey(), (Integer) value);
			} else {
				intent.putExtra(entry.getKey(), String.valueOf(value));
			}
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** The scan's answer, or null when the result is not the scan's. */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode != Activity.RESULT_OK || intent == null) {
			return new IntentResult(null, null, null);
		}
		return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"),
				intent.getStringExtra("SCAN_RESULT_IMAGE_PATH"));
	}
}
