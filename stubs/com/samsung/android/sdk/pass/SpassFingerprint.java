package com.samsung.android.sdk.pass;

import android.content.Context;

/**
 * Stand-in for Samsung Pass fingerprint (proprietary, not served): no finger is registered here.
 */
public class SpassFingerprint {

	public SpassFingerprint(Context context) {
	}

	public boolean hasRegisteredFinger() {
		return false;
	}

	public void startIdentifyWithDialog(Context context, boolean backupPassword) {
		throw new IllegalStateException("Samsung Pass is not available on this device");
	}
}
