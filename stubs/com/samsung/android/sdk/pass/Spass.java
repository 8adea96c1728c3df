package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for Samsung Pass (proprietary, not served): this machine has no Samsung Pass service, so
 * initialize reports the device unsupported, as the SDK does on such a device.
 */
public class Spass {

	public void initialize(Context context) throws SsdkUnsupportedException {
		throw new SsdkUnsupportedException("Samsung Pass is not available on this device");
	}

	public boolean isFeatureEnabled(int feature) {
		return false;
	}

	public String getVersionName() {
		return "";
	}
}
