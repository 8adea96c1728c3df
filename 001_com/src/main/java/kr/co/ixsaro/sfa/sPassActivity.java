package kr.co.ixsaro.sfa;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * State of the Samsung Pass fingerprint service, set up by MainActivity when the device offers it.
 */
public class sPassActivity {

	public static boolean isFeatureEnabled_fingerprint = false;
	public static boolean isFeatureEnabled_index = false;
	public static boolean isFeatureEnabled_custom = false;
	public static boolean isFeatureEnabled_backupPw = false;
	public static boolean hasRegisteredFinger = false;
	public static SpassFingerprint mSpassFingerprint;

	public static void registerBroadcastReceiver() {
		Log.d("Spass", "registerBroadcastReceiver");
	}

	public static void logClear() {
		Log.d("Spass", "logClear");
	}

	/** Sends the user to the settings where a fingerprint is registered. */
	public static void registerFingerprint() {
		MainActivity.nContext.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
	}

	/** Identifies the finger through Samsung Pass; on success the screen of type is unlocked. */
	public static void startIdentifyDialog(boolean backup, String type) {
		mSpassFingerprint.startIdentifyWithDialog(MainActivity.nContext, backup);
	}
}
