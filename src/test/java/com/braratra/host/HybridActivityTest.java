/*
 * Robolectric tests that build HybridActivity with setup and drive it through its WebView's
 * shadow: the JavaScript interfaces a page would call, the WebViewClient and WebChromeClient,
 * broadcasts and configuration changes. Outcomes are read back as the last javascript: URL loaded,
 * as started intents, or as dialogs and cache flags on the shadow. Answers reach the page as
 * MDHBasic.Callback.success or error calls keyed by the caller's id.
 */
package com.braratra.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansabex.sdk.core.agent.AndroidAgent;
import com.lansabex.sdk.core.agent.MdhBrowserAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The second shell as its launcher starts it, driven as its page drives it. */
@RunWith(RobolectricTestRunner.class)
public class HybridActivityTest {

	private ActivityController<HybridActivity> controller;
	private HybridActivity activity;
	private WebView web;
	private ShadowWebView page;

	@Before
	public void start() {
		// setup runs create, start and resume, so the WebView and its interfaces exist before each
		// test.
		controller = Robolectric.buildActivity(HybridActivity.class).setup();
		activity = controller.get();
		web = HybridActivity.getWebView(activity);
		page = shadowOf(web);
	}

	private String lastScript() {
		// Replies that agents post to the main thread only appear after the looper runs; without
		// this the last URL could still be the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		return page.getLastLoadedUrl();
	}

	@Test
	public void startPageLoadsAndTheConfiguredUrlPolicyActs() {
		assertEquals("file:///android_asset/www/index.html", ReflectionHelpers.getField(activity, "startPage"));
		// Right after start, the last script is already an error answer to getMDMInfoFromMain with
		// -10700, the same code an unknown service gets below.
		assertEquals("javascript:MDHBasic.Callback.error(\"getMDMInfoFromMain\",\"-10700\")", page.getLastLoadedUrl());
		// The config sets webViewLink-geo off; the true default would show only if the key were
		// absent.
		assertFalse(HybridActivity.getConfig(activity).getBoolean("webViewLink-geo", true));

		WebViewClient client = page.getWebViewClient();
		// tel: is taken out of the WebView and opens an activity with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0123456789"));
		assertEquals("tel:0123456789", shadowOf(activity).getNextStartedActivity().getDataString());
		// geo: is swallowed: the client returns true but starts nothing, in line with the geo
		// setting being off.
		assertTrue(client.shouldOverrideUrlLoading(web, "geo:37.5,127.0"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// An outside https link is handed to another app through ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/inside.html");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("http://127.0.0.1/inside.html", page.getLastLoadedUrl());
	}

	@Test
	public void serviceCallFromThePageReachesItsAgentAndAnswers() {
		AndroidAgent android = (AndroidAgent) page.getJavascriptInterface("MDHAndroid");
		// "s1" is the caller's id, echoed back in the success callback.
		android.callService("MDHUI", "start", "s1", "{}");
		assertEquals("javascript:MDHBasic.Callback.success(\"s1\")", lastScript());
		// An unknown service name yields error code -10700 for its id.
		android.callService("MDHNothing", "run", "s2", "");
		assertEquals("javascript:MDHBasic.Callback.error(\"s2\",\"-10700\")", lastScript());
	}

	@Test
	public void loadingBarCacheAndHistoryFromThePage() {
		MdhBrowserAgent browser = (MdhBrowserAgent) page.getJavascriptInterface("MDHABrowserAgent");
		// Starting the bar answers at once with an empty success and shows a ProgressDialog.
		browser.startLoadingBar("load", "{\"content\":\"Loading\"}");
		assertEquals("javascript:MDHBasic.Callback.success(\"load\",\"\")", lastScript());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		browser.hideLoading();
		// The hide takes effect only after the looper runs, so the dialog is checked after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		AndroidAgent android = (AndroidAgent) page.getJavascriptInterface("MDHAndroid");
		// Cache and history clears go through the generic callService path and take effect once
		// the looper runs.
		android.callService("MDHBrowserAgent", "clearCache", "c", "");
		android.callService("MDHBrowserAgent", "clearHistory", "h", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.wasClearCacheCalled());
		assertTrue(page.wasClearHistoryCalled());
	}

	@Test
	public void hiddenKeyboardIsFiredToThePageTarget() throws Exception {
		((MdhBrowserAgent) page.getJavascriptInterface("MDHABrowserAgent")).setKeyboardEvent("screenEvents", "keyboard");
		Thread.sleep(250);
		// isVisibleWindow false in this broadcast reaches the page as didHide, fired on the target
		// named in setKeyboardEvent.
		activity.sendBroadcast(new Intent("ResponseAxT9Info").putExtra("AxT9IME.isVisibleWindow", false));
		assertEquals("javascript:screenEvents.fire({ type: \"keyboard\", value: \"didHide\" })", lastScript());
	}

	@Test
	public void orientationChangeIsFiredToThePage() {
		((AndroidAgent) page.getJavascriptInterface("MDHAndroid")).setOrientationEvent("screenEvents", "orientation");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// There is no looper idle before the check, so the orientation script is loaded within
		// onConfigurationChanged itself.
		activity.onConfigurationChanged(landscape);
		assertEquals("javascript:screenEvents.fire({ type: \"orientation\", value: \"landscape\" })", page.getLastLoadedUrl());
	}

	@Test
	public void absentScreenLockLibraryIsTurnedOff() {
		// With no screen lock library present, forwarding a back key turns this flag off.
		HybridActivity.appScreenLockEnabled = true;
		HybridActivity.forwardKeyEvent(activity, web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(HybridActivity.appScreenLockEnabled);
	}

	@Test
	public void alertShowsADialogAndDestroyClearsTheCacheAsConfigured() {
		// Returning true means the client handled the alert with its own dialog, whose message is
		// the alert text.
		assertTrue(page.getWebChromeClient().onJsAlert(web, "file:///android_asset/www/index.html", "hello", null));
		assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Destroying the activity clears the WebView cache, as configured.
		controller.destroy();
		assertTrue(page.wasClearCacheCalled());
	}
}
