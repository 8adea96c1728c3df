/*
 * Starts MainActivity through MainScreen.start and checks that the WebView loads the login page.
 * It then checks that a plug-in call reaches native code both ways: synchronously as a returned
 * string, and asynchronously as a runCallback script evaluated back into the same WebView. A
 * second test builds the activity directly with Robolectric, without MainScreen's start, and
 * destroys it; that test passes if neither step throws.
 */
package kr.co.ixsaro.sfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.ixsaro.hybrid.AhoInterface;

import org.junit.Test;
import testsupport.Loopers;
import testsupport.MainScreen;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startLoadsThePageAndThePageReachesAPluginBothWays() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = MainScreen.start();

		// AhoActivity.mWebView is static, so the test reads it directly once the activity has
		// started.
		assertEquals("file:///android_asset/www/login.html", shadowOf(AhoActivity.mWebView).getLastLoadedUrl());
		String answer = AhoInterface.getAhoInterface(activity, AhoActivity.mWebView).runAnywaySyncPlugin("PLUGIN.getModelNo");
		assertTrue(answer, answer.contains(Build.MODEL));

		// The async form returns at once; its answer comes later as a callback script, so the
		// looper is pumped until that script appears.
		AhoInterface.getAhoInterface(activity, AhoActivity.mWebView).runAnywayAsyncPlugin("PLUGIN.getModelNo");
		Loopers.idleUntil(() -> String.valueOf(shadowOf(AhoActivity.mWebView).getLastEvaluatedJavascript())
				.startsWith("javascript:Any.callback.runCallback(\"PLUGIN.getModelNo\",\"true\""));
		assertTrue(shadowOf(AhoActivity.mWebView).getLastEvaluatedJavascript().contains(Build.MODEL));
	}

	@Test
	public void screenClosedBeforeThePermissionsWereGivenIsDestroyedQuietly() {
		// Destroying right after setup is the whole check: the test fails only if an exception
		// escapes.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
	}
}
