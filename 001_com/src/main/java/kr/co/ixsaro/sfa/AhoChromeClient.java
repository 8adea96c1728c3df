/*
 * Replaces the WebView's default alert with a dialog on MainActivity that cannot be cancelled, so
 * the page waits until its one button is pressed.
 */
package kr.co.ixsaro.sfa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's alert() as a dialog of the main screen.
 */
public class AhoChromeClient extends WebChromeClient {

	private final MainActivity activity;

	public AhoChromeClient(MainActivity activity, WebView webView) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).show();
		// True tells the WebView the alert is handled here; the button's confirm() then releases
		// the page.
		return true;
	}
}
