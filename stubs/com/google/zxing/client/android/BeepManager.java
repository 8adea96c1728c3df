package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Stand-in for zxing-android-embedded's BeepManager (served only as an AAR): a short tone and a
 * vibration after a scan, each when enabled.
 */
public class BeepManager {

	private final Activity activity;
	private boolean beepEnabled = true;
	private boolean vibrateEnabled;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public void setBeepEnabled(boolean beepEnabled) {
		this.beepEnabled = beepEnabled;
	}

	public void setVibrateEnabled(boolean vibrateEnabled) {
		this.vibrateEnabled = vibrateEnabled;
	}

	public void playBeepSoundAndVibrate() {
		if (beepEnabled) {
			new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
		if (vibrateEnabled) {
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
	}
}
