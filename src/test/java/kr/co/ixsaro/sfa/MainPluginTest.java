/*
 * Calls the PLUGIN plug-in (and the CAMERA scanner entry point once) the way the page does.
 * Synchronous calls are checked through their return values; asynchronous ones through the
 * runCallback script that MainScreen.callbackOf returns. Device state is staged through shadows
 * before each call: location providers, a simulated fix, the telecom and Wi-Fi services, started
 * intents and a registered call-log provider. One test shows that a blocked synchronous call gets
 * its late result while the page's last callback stays untouched.
 */
package kr.co.ixsaro.sfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;


import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;

import testsupport.Loopers;
import testsupport.MainScreen;
import testsupport.MainScreenTest;

/** The PLUGIN plug-in's jobs, called as the page calls them and answered through its callback. */
@RunWith(RobolectricTestRunner.class)
public class MainPluginTest extends MainScreenTest {

	/**
	 * Supplies /app.apk for the install test.
	 */
	@ClassRule
	public static final MainScreen.ApkServer server = new MainScreen.ApkServer();


	@Test
	public void gpsStateAndLocationReachThePage() {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the callback carries the "false" flag followed by the code "-101".
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		page.runAnywayAsyncPlugin("PLUGIN.getGPSEnabled");
		assertTrue(MainScreen.callbackOf("PLUGIN.getGPSEnabled").contains("\"false\",\"-101\""));

		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With the network and fused providers on, getLocation registers a listener; the test
		// waits for that listener before feeding it a fix.
		shadowOf(locations).setProviderEnabled(LocationManager.FUSED_PROVIDER, true);
		page.runAnywayAsyncPlugin("PLUGIN.getLocation");
		Loopers.idleUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.FUSED_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.25);
		// The simulated fix reaches the listener, and the callback reports longitude before
		// latitude.
		shadowOf(locations).simulateLocation(fix);
		String script = MainScreen.callbackOf("PLUGIN.getLocation");
		assertTrue(script, script.contains("\"true\",{\"longitude\":127.25,\"latitude\":37.5}"));
	}

	@Test
	public void datePickerAnswersThePickedDate() {
		// The picker starts on the given year, month and day; the answer must contain year 2026.
		page.runAnywayAsyncPlugin("PLUGIN.showDatePicker", "{\"year\":2026,\"month\":12,\"day\":17}");
		Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Pressing the positive button returns the preset date to the page.
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		String script = MainScreen.callbackOf("PLUGIN.showDatePicker");
		assertTrue(script, script.contains("\"true\""));
		assertTrue(script, script.contains("2026"));
	}

	@Test
	public void lateResultAnswersTheWaitingSyncCallAlone() throws Exception {
		// openNavigation answers at once, so its callback script is the last one evaluated before
		// the sync call starts.
		page.runAnywayAsyncPlugin("PLUGIN.openNavigation", "{\"addr\":\"Seoul\"}");
		String navigation = MainScreen.callbackOf("PLUGIN.openNavigation");
		String[] answer = new String[1];
		// A sync call blocks its caller until the result exists, so it runs on its own thread
		// while the main looper shows the dialog.
		Thread call = new Thread(() -> answer[0] = page.runAnywaySyncPlugin("PLUGIN.showTimePicker", "{\"hours\":16,\"minutes\":5}"));
		call.start();
		Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// The timeout bounds the wait in case the answer never arrives.
		call.join(5000);
		assertEquals("{\"hours\":16,\"minutes\":5}", answer[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// The last evaluated script is still the navigation callback, so the time picker's result
		// went only to the blocked sync call and not to the page as a callback.
		assertEquals(navigation, shadowOf(web).getLastEvaluatedJavascript());
	}

	@Test
	public void callAndServiceIntentsGoOut() {
		// doCallPhone opens the dialer with a tel: URI and does not place the call.
		page.runAnywaySyncPlugin("PLUGIN.doCallPhone", "0123456789");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0123456789", dial.getDataString());

		page.runAnywayAsyncPlugin("PLUGIN.doVoiceCall", "0123456789");
		ShadowTelecomManager telecom = shadowOf((TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE));
		Loopers.idleUntil(() -> !telecom.getAllOutgoingCalls().isEmpty());
		// doVoiceCall places the call through TelecomManager with an audio-only video state.
		assertEquals(VideoProfile.STATE_AUDIO_ONLY, telecom.getLastOutgoingCall().extras.getInt(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE));

		page.runAnywaySyncPlugin("PLUGIN.startGpsService", "{\"SITE_CD\":\"S1\",\"USER_ID\":\"kim\",\"DEPT\":\"D1\"}");
		// Starting the GPS service stores USER_ID, which Util.getPreferences reads back.
		assertEquals("kim", Util.getPreferences("USER_ID"));
		page.runAnywaySyncPlugin("PLUGIN.stopGpsService");
	}

	@Test
	public void lastScannedCodeIsHandedBack() {
		page.runAnywayAsyncPlugin("CAMERA.openQRScanner", "{}");
		Loopers.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The scanned code comes back padded with spaces; getRefData answers with it trimmed.
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
				new Intent().putExtra("DECODE", " 8801234567893 ").putExtra("BARCODE_FORMAT", "EAN_13"));
		assertEquals("8801234567893", page.runAnywaySyncPlugin("PLUGIN.getRefData"));
	}

	@Test
	public void installDownloadsAndOpensTheInstaller() {
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
		page.runAnywaySyncPlugin("PLUGIN.doInstall", server.url("/app.apk"));
		// The install download runs in the background, so the test waits until the installer
		// intent is queued.
		Loopers.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	/** The phone's call log: one call to 0123456789. */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * Returns a row only when the first selection argument equals the test number, so other
		 * numbers give an empty cursor; it expects at least one selection argument.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor calls = new MatrixCursor(new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.FEATURES, CallLog.Calls.DATE });
			// Columns are number, duration, features and date; duration "42" and date 1000 are the
			// values the test asserts.
			if ("0123456789".equals(args[0])) calls.addRow(new Object[] { "0123456789", "42", 0, 1000L });
			return calls;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void callDetailsAndWifiListReachThePage() throws Exception {
		// Creating the provider under the call-log authority sends content queries for CallLog to
		// it.
		Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
		JSONObject call = new JSONObject(page.runAnywaySyncPlugin("PLUGIN.getCallDetails", "\"0123456789\""));
		assertEquals("42", call.getString("duration"));
		assertEquals(1000L, call.getLong("date"));

		// GPS is turned on before the Wi-Fi scan request.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ScanResult network = new ScanResult();
		network.BSSID = "00:11:22:33:44:55";
		network.SSID = "office";
		network.level = -40;
		page.runAnywayAsyncPlugin("PLUGIN.getWifiList");
		// The broadcast must follow the plug-in's receiver registration for scan results, or
		// nothing would receive it.
		Loopers.idleUntil(() -> shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getIntentFilter().hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
		Thread.sleep(100);
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(network));
		// The broadcast marks the results as updated, so the plug-in reads the scan list just set
		// on the Wi-Fi shadow.
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
		String script = MainScreen.callbackOf("PLUGIN.getWifiList");
		// Each network becomes an object with BSSID, SSID and LEVEL inside a data array.
		assertTrue(script, script.contains("{\"data\":[{\"BSSID\":\"00:11:22:33:44:55\",\"SSID\":\"office\",\"LEVEL\":-40}]}"));
	}
}
