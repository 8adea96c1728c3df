/*
 * Receives the platform's fingerprint callbacks. startAuth begins a check that stopFingerAuth can
 * cancel, and a non-matching finger only shows a toast while the scan goes on. A match closes
 * AhoInterface's fingerprint dialog and, for type screen, passes the stored password to
 * MainActivity's screen lock.
 */
package kr.co.ixsaro.sfa;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import kr.co.ixsaro.hybrid.AhoInterface;

/**
 * Platform fingerprint check: on success the fingerprint dialog closes and, for type "screen", the
 * screen lock is opened with the password kept in "screenLockInfo".
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

	private final Context context;
	private final String type;
	private CancellationSignal cancellationSignal;

	public FingerprintHandler(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
		// Each check gets a new signal, because a cancelled signal cannot be used again.
		cancellationSignal = new CancellationSignal();
		manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
	}

	public void stopFingerAuth() {
		// These checks skip the cancel when startAuth never ran or the signal is already
		// cancelled.
		if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
			cancellationSignal.cancel();
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		if (AhoInterface.FingerDlg != null) {
			AhoInterface.FingerDlg.dismiss();
		}
		if ("screen".equals(type) && MainActivity.g_ScreenLock != null) {
			// An empty password is passed when none is stored.
			MainActivity.g_ScreenLock.request(context.getSharedPreferences("screenLockInfo", Activity.MODE_PRIVATE).getString("PW", ""));
		}
	}

	@Override
	public void onAuthenticationFailed() {
		Toast.makeText(context, "지문이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
	}
}
