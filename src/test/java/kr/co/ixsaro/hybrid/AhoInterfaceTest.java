/*
 * Calls the page's bridge object (`page`, supplied by MainScreenTest) the way page script would,
 * and checks what each call does on the Android side through Robolectric shadows. The checked
 * effects are scheduled alarms, stored preferences, started intents, toasts, and the JavaScript
 * the bridge evaluates back into the WebView. HTTP requests and downloads finish off the main
 * thread, so those tests pump loopers with Loopers.idleUntil until the expected callback script or
 * toast appears. One server, shared by the whole class, supplies the HTTP reply and the APK files.
 */
package kr.co.ixsaro.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import kr.co.ixsaro.sfa.MainActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testsupport.Loopers;
import testsupport.MainScreen;
import testsupport.MainScreenTest;

/** AhoInterface's jobs as the page calls them, on the interface that MainActivity hands the page. */
@RunWith(RobolectricTestRunner.class)
public class AhoInterfaceTest extends MainScreenTest {

	/**
	 * The rule starts a single server for every test in the class; /api, /auth and /app.apk are
	 * fetched from it, while a download of /none.apk is expected to fail.
	 */
	@ClassRule
	public static final MainScreen.ApkServer server = new MainScreen.ApkServer();

	@Test
	public void pluginCallToAMissingMethodAnswersItsError() {
		// An unknown method on a known plug-in comes back as an error string from the synchronous
		// call, not as an exception thrown into the test.
		assertEquals("NO_SUCH_METHOD_EXCEPTION", page.runAnywaySyncPlugin("PLUGIN.noSuchMethod", "{}"));
	}

	@Test
	public void alarmIsScheduledAndRemoved() {
		// The shadow of the alarm service records scheduled operations, so the test can inspect
		// them without any real time passing.
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The time is one minute ahead so the alarm lies in the future; requestCode 7 is the key
		// that removeAlarm uses below.
		page.setAlarm("{\"contentText\":\"meeting\",\"contentTitle\":\"mOffice\",\"toastText\":\"set\",\"time\":"
				+ (System.currentTimeMillis() + 60000) + ",\"requestCode\":7}");
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		page.removeAlarm(7);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		// Removing the only alarm leaves the stored ALARM_LIST reading as the empty string.
		assertEquals("", page.getSharedPreferences("ALARM_LIST"));
	}

	@Test
	public void preferencesAndCryptoHelpersRoundTrip() {
		page.saveSharedPreferences("USER", "kim");
		assertEquals("kim", page.getSharedPreferences("USER"));
		page.removeSharedPreferences("USER");
		// A removed key reads back as "", the same answer a key that was never saved would give.
		assertEquals("", page.getSharedPreferences("USER"));

		// Mixed ASCII and Hangul text checks that the cipher round trip keeps multi-byte UTF-8
		// characters intact.
		String cipher = page.AnyZone_AES256("hello 안녕");
		assertNotEquals("E", cipher);
		assertEquals("hello 안녕", page.AnyZone_AES256_Decode(cipher));
		// The argument is a JSON string literal with its quotes; the answer wraps an uppercase hex
		// digest in a returnCd/data object with returnCd 0.
		assertEquals("{\"returnCd\":0,\"data\":\"BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD\"}", page.passwordEncoding256("\"abc\""));
	}

	@Test
	public void httpRequestFromThePageAnswersItsCallback() throws Exception {
		// REQUEST_URL and AUTH_URL point at the local server; the other fields are the request
		// settings the bridge sends, with compression and encryption both on.
		JSONObject info = new JSONObject().put("REQUEST_URL", server.url("/api")).put("AUTH_URL", server.url("/auth"))
				.put("USERID", "user1").put("SITE", "S1").put("BIZID", "B1").put("COMPRESS", "True").put("ENCRYPT", "True")
				.put("API_KEY", "key1").put("BIZTYPE", "T").put("DEVICEID", "").put("DATATYPE", "JSON").put("ISLOGIN", "TRUE")
				.put("DATASET", "{\"ask\":\"orders\"}");
		page.ahoHttpRequest(info.toString(), "ORDERS");
		// The request runs off the main thread, so the looper is pumped until a script naming the
		// ORDERS callback has been evaluated; String.valueOf keeps the check from failing on the
		// null seen before any script has run.
		Loopers.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"ORDERS\""));

		String script = shadowOf(web).getLastEvaluatedJavascript();
		// Callback scripts take the form runCallback(name, success flag, payload), and this
		// payload must begin with STATUS "0".
		assertTrue(script, script.startsWith("javascript:Any.callback.runCallback(\"ORDERS\",\"true\",{\"STATUS\":\"0\""));
		// The reply script must still contain the DATASET content that went out in the request.
		assertTrue(script, script.contains("\"ask\":\"orders\""));
	}

	@Test
	public void backButtonRunsThePageEventUntilItIsDeleted() {
		// While a back event is set, the back key loads it as a javascript: URL instead of closing
		// the screen.
		page.setBackBtnEvent("goHome()");
		activity.onBackPressed();
		assertEquals("javascript:goHome()", shadowOf(web).getLastLoadedUrl());
		page.deleteBackBtnEvent();
		activity.onBackPressed();
		// Once the event is deleted, the back key falls through to the default behaviour and
		// finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installDownloadsTheApkAndHandsItToTheInstaller() {
		// The download is written into the Download folder of external storage, so the test
		// creates that folder in the sandboxed file system first.
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
		page.doInstall(server.url("/app.apk"));
		// Completion is announced only by a toast, so the test waits for that text.
		Loopers.idleUntil(() -> "Download Complete".equals(ShadowToast.getTextOfLatestToast()));
		Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		// The installer intent is started for a result and points at the fixed file name temp.apk.
		assertTrue(install.getData().toString().endsWith("/Download/temp.apk"));
	}

	@Test
	public void updateReportsAMissingFileAndInstallsAGoodOne() {
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
		// /none.apk makes the update download fail, which shows the failure toast.
		page.doUpdate(server.url("/none.apk"));
		Loopers.idleUntil(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts keeps the next wait from being satisfied by the first failure's
		// toast.
		ShadowToast.reset();
		page.doInstallLauncher(server.url("/none.apk"));
		Loopers.idleUntil(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed download may start any activity, with or without a result.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// The same update call against a file that exists ends in the installer, so an earlier
		// failure leaves the bridge usable.
		page.doUpdate(server.url("/app.apk"));
		Loopers.idleUntil(() -> "Download Complete".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void deviceAndNetworkInfo() throws Exception {
		JSONObject info = new JSONObject(page.getDeviceInfo());
		// getDeviceInfo answers with a JSON string whose model field comes from Build.MODEL.
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals("kr.co.samsungsvc.moffice", info.getString("packageName"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is set connected and mobile is set absent, so the two checks below must give
		// opposite answers.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(page.isOnlineToWifi());
		assertFalse(page.isOnlineToMobile());
	}

	@Test
	public void otherAppIsFoundLaunchedAndUninstalled() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "kr.co.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// Registering the package with the shadow package manager is enough for checkInstalled to
		// find it.
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(page.checkInstalled("kr.co.other"));
		assertFalse(page.checkInstalled("kr.co.none"));

		// The first argument is "package^activity class"; "S" is the answer when the launch goes
		// out.
		assertEquals("S", page.runApplication("kr.co.other^kr.co.other.Main", "id", "pw", "e1", "", "{}"));
		Intent launch = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("kr.co.other.Main", launch.getComponent().getClassName());
		// The user id travels to the launched app as the extra strId.
		assertEquals("id", launch.getStringExtra("strId"));

		page.uninstallApp("kr.co.other", "Other");
		Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		// The uninstall request targets the package: URI built from the given package name.
		assertEquals("package:kr.co.other", uninstall.getDataString());
	}

	@Test
	public void seedPluginRoundTripsTextFromThePage() {
		// The plaintext is sixteen bytes, one 128-bit block, and is passed as a JSON string with
		// its quotes.
		String cipher = page.runAnywaySyncPlugin("SEED.GetEncrypt", "\"sixteen bytes ok\"");
		assertNotEquals("sixteen bytes ok", cipher);
		assertEquals("sixteen bytes ok", page.runAnywaySyncPlugin("SEED.GetDecrypt", "\"" + cipher + "\""));
		// getVersions takes no argument, so the one-argument form of runAnywaySyncPlugin is used.
		assertEquals("1.0", page.runAnywaySyncPlugin("SEED.getVersions"));
	}
}
