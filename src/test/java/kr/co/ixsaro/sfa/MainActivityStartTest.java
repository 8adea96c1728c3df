package kr.co.ixsaro.sfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.ixsaro.hybrid.AhoInterface;

import org.junit.Test;
import testsupport.Loopers;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startLoadsThePageAndThePageReachesAPluginBothWays() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("file:///android_asset/www/login.html", shadowOf(AhoActivity.mWebView).getLastLoadedUrl());
		String answer = AhoInterface.getAhoInterface(activity, AhoActivity.mWebView).runAnywaySyncPlugin("PLUGIN.getModelNo");
		assertTrue(answer, answer.contains(Build.MODEL));

		AhoInterface.getAhoInterface(activity, AhoActivity.mWebView).runAnywayAsyncPlugin("PLUGIN.getModelNo");
		Loopers.idleUntil(() -> String.valueOf(shadowOf(AhoActivity.mWebView).getLastEvaluatedJavascript())
				.startsWith("javascript:Any.callback.runCallback(\"PLUGIN.getModelNo\",\"true\""));
		assertTrue(shadowOf(AhoActivity.mWebView).getLastEvaluatedJavascript().contains(Build.MODEL));
	}
}
