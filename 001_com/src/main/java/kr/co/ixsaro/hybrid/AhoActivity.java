/*
 * Hosts the hybrid page in a WebView built in onCreate and passes the Activity's lifecycle, result
 * and menu calls to the AhoInterface created right after it. Both fields stay null until onCreate
 * runs, so addPlugin, loadUrl and the forwarded callbacks depend on onCreate having run first. The
 * back button tries three things in order: the page's registered script, then WebView history,
 * then the normal finish.
 */
package kr.co.ixsaro.hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The hybrid screen: a WebView with JavaScript on, its AhoInterface (plug-in registry and bridge),
 * and the page's back-button event. Lifecycle and results are forwarded to the plug-ins.
 */
public class AhoActivity extends Activity
{
	/**
	 * Static, so other classes can reach the page's WebView; each onCreate replaces it with the
	 * newest instance's view.
	 */
	public static WebView mWebView;
	private AhoInterface ahoInterface;
	/**
	 * Null means no script is registered, so the back button falls through to history navigation.
	 */
	private String backEvent;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		// Built only after the WebView is configured, because the bridge is handed this WebView.
		ahoInterface = new AhoInterface(this, mWebView);
	}

	public WebView getWebview()
	{
		return mWebView;
	}

	public void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}

	public void addPlugin(String name, String className)
	{
		ahoInterface.addPlugin(name, className);
	}

	/** The page's script that the back button runs instead of going back. */
	public void setBackEvent(String event)
	{
		backEvent = event;
	}

	public void deleteBackEvent()
	{
		backEvent = null;
	}

	@Override
	public void onBackPressed()
	{
		if (backEvent != null)
		{
			// The script runs as a javascript: URL instead of going back, so the screen stays open
			// for as long as the event is set.
			mWebView.loadUrl("javascript:" + backEvent);
		}
		else if (mWebView.canGoBack())
		{
			mWebView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ahoInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ahoInterface.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ahoInterface.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Plug-ins hear onDestroy before the activity's own teardown, the reverse of the order
		// used for resume and pause.
		ahoInterface.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return ahoInterface.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Plug-ins only observe the selection; the value returned is the framework's.
		ahoInterface.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
}
