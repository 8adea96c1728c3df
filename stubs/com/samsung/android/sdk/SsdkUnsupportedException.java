package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung SDK's exception for a device without the SDK's service.
 */
public class SsdkUnsupportedException extends Exception {

	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
