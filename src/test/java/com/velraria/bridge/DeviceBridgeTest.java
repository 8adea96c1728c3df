/*
 * Tests the hybrid activity's JavaScript bridge as the page would call it. Each call goes through
 * the "MDHAndroid" interface's callService with a service name, an action, a callback id, and an
 * argument string. Answers come back as javascript: URLs loaded into the WebView, which lastScript
 * reads after idling the main looper. The tests drive overlay UI building, touch events, sensors,
 * location, camera and gallery pictures through a fake media store, battery broadcasts, and audio
 * playback through Robolectric's media player shadow.
 */
package com.velraria.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braratra.host.HybridActivity;
import com.lansabex.sdk.core.agent.AndroidAgent;
import com.lansabex.sdk.core.agent.InfoAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.TouchButton;

/** The second shell's overlay UI and device bridge, reached as its page reaches them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {

	/**
	 * Rebuilt for each test by start.
	 */
	private HybridActivity activity;
	/**
	 * The shadow of the activity's WebView; its last loaded URL is the last script sent to the
	 * page.
	 */
	private ShadowWebView page;
	/**
	 * The bridge object the page calls; every test goes through its callService.
	 */
	private AndroidAgent android;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(HybridActivity.class).setup().get();
		WebView web = HybridActivity.getWebView(activity);
		page = shadowOf(web);
		android = (AndroidAgent) page.getJavascriptInterface("MDHAndroid");
	}

	private String lastScript() {
		// Idling first lets any script the bridge posted to the main looper load before the URL is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return page.getLastLoadedUrl();
	}

	private static TouchButton findButton(View view) {
		// A depth-first search that returns the first TouchButton found, or null if there is none.
		if (view instanceof TouchButton) return (TouchButton) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TouchButton found = findButton(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void overlayButtonAndNestedContainerAreBuiltAndTheTouchReachesThePage() {
		// The count is taken before anything is built, so the checks below can compare against it.
		int before = activity.rootLayout.getChildCount();
		android.callService("MDHUI", "start", "s", "{}");
		// Container 1 is the main view under parent 0. p and l hold its portrait and landscape
		// geometry.
		android.callService("MDHUI", "createContainer", "c", "{\"uiId\":1,\"pUiId\":0,\"_uiType\":1,\"mainview\":true,"
				+ "\"bgColor\":\"#336699\",\"p\":{\"x\":0,\"y\":0,\"w\":320,\"h\":60},\"l\":{\"x\":0,\"y\":0,\"w\":480,\"h\":60}}");
		// Component 2 is a button placed in container 1.
		android.callService("MDHUI", "createComponent", "b", "{\"uiId\":2,\"pUiId\":1,\"_uiType\":2,\"_uiCompType\":11,\"text\":\"Home\","
				+ "\"p\":{\"x\":10,\"y\":10,\"w\":100,\"h\":40},\"l\":{\"x\":10,\"y\":10,\"w\":100,\"h\":40}}");
		android.callService("MDHUI", "addComponent", "a", "{\"uiId\":2,\"pUiId\":1}");
		android.callService("MDHUI", "createContainer", "n", "{\"uiId\":3,\"pUiId\":1,\"_uiType\":1,\"mainview\":false,"
				+ "\"bgColor\":\"#993333\",\"p\":{\"x\":200,\"y\":5,\"w\":50,\"h\":50},\"l\":{\"x\":200,\"y\":5,\"w\":50,\"h\":50}}");
		// Container 3 is nested inside container 1, at 200,5 and 50 wide.
		android.callService("MDHUI", "addContainer", "nest", "{\"uiId\":3,\"pUiId\":1}");
		assertEquals("javascript:MDHBasic.Callback.success(\"nest\")", lastScript());
		android.callService("MDHUI", "end", "e", "{}");
		assertEquals("javascript:MDHBasic.Callback.success(\"e\",\"\")", lastScript());
		// end adds two views to the root. The second one, at before + 1, is read as the portrait
		// layout.
		assertEquals(before + 2, activity.rootLayout.getChildCount());
		ViewGroup portrait = (ViewGroup) activity.rootLayout.getChildAt(before + 1);
		// The nested container is the last child of the portrait container, with its width of 50
		// taken from p.w.
		View nested = portrait.getChildAt(portrait.getChildCount() - 1);
		assertEquals(50, nested.getLayoutParams().width);
		assertEquals(View.VISIBLE, nested.getVisibility());

		// link ties the event name "touch.button.2" to the button.
		android.callService("MDHUI", "link", "l", "touch.button.2");
		assertEquals("javascript:MDHBasic.Callback.success(\"l\")", lastScript());
		TouchButton button = findButton(activity.rootLayout);
		assertNotNull(button);
		long now = SystemClock.uptimeMillis();
		button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// The URL is read without idling, so the touch fires the page event synchronously.
		assertEquals("javascript:MDHBasic.Event.fire({ type: \"touch.button.2\" })", page.getLastLoadedUrl());

		android.callService("MDHUI", "setWebContentView", "w", "{\"uiId\":9}");
		// uiId 9 was never created, so the call answers error -10703 and the root keeps the same
		// child count.
		assertEquals("javascript:MDHBasic.Callback.error(\"w\",\"-10703\")", lastScript());
		assertEquals(before + 2, activity.rootLayout.getChildCount());
		// start can be called again with a list of existing containers.
		android.callService("MDHUI", "start", "again", "{\"containers\":[1]}");
		assertEquals("javascript:MDHBasic.Callback.success(\"again\")", lastScript());
	}

	@Test
	public void sensorAndLocationReadingsReachThePage() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager must have an accelerometer registered before
		// startAccelerometer can find one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		android.callService("MDHDeviceAgent", "startAccelerometer", "a", "");
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1f, 2f, 9.5f }).build());
		// The three sensor values reach the page in order as x, y, z.
		assertEquals("javascript:MDHDevice.Accelerator._onUpdate(1.0, 2.0, 9.5)", lastScript());

		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The provider has to be enabled before startGps, or no fix would reach the page.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		android.callService("MDHDeviceAgent", "startGps", "g", "");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.0);
		fix.setTime(1000);
		shadowOf(locations).simulateLocation(fix);
		String script = lastScript();
		// Only the start is checked, up to the "127" of the longitude, so the check holds whether
		// it is printed as 127 or 127.0.
		assertTrue(script, script.startsWith("javascript:MDHDevice.GPS._setPosition({\"timestamp\":1000,\"coords\":{\"latitude\":37.5,\"longitude\":127"));
	}

	/** The device's media store: rows of DATA paths, newest last, each file opened from its path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Each row holds a file path and an id. Ids start at 1, which is why openFile uses id
		 * minus 1 as the cursor position.
		 */
		final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is the row count plus 1. For example, the first insert stores id 1 and
			// returns a Uri ending in /1.
			rows.addRow(new Object[] { values.getAsString(MediaStore.Images.Media.DATA), rows.getCount() + 1 });
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getCount());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor answer = new MatrixCursor(rows.getColumnNames());
			// A last segment of "media", which ends the collection Uri, selects every row. Any
			// other segment is compared with each row's id.
			String id = uri.getLastPathSegment();
			for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
				if (id.equals("media") || id.equals(rows.getString(1)))
					answer.addRow(new Object[] { rows.getString(0), rows.getLong(1) });
			}
			return answer;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Moves to the row for the id in the Uri, for example id 1 to position 0, and opens
			// that row's path read-only.
			rows.moveToPosition((int) ContentUris.parseId(uri) - 1);
			return ParcelFileDescriptor.open(new File(rows.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureTakenOrPickedAnswersThePageCallback() throws Exception {
		// Registering under the media store authority sends the resolver's media calls to this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		android.callService("MDHDeviceAgent", "getPicture", "cam", "{\"sourceType\":1,\"destinationType\":1}");
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The capture output Uri points at a row the agent inserted, so the test reads that row's
		// path and writes a real JPEG there, as a camera would.
		Uri taken = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Cursor row = activity.getContentResolver().query(taken, null, null, null, null);
		row.moveToFirst();
		String path = row.getString(0);
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A camera result carries no data Intent; the agent answers with the path from its own
		// row.
		activity.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		// The path is JSON-escaped, so each slash appears as \/.
		assertEquals("javascript:MDHBasic.Callback.success(\"cam\",\"" + path.replace("/", "\\/") + "\")", lastScript());

		// destinationType 0 answers with the picture data itself, not a path. The check below
		// looks only at the start of it.
		android.callService("MDHDeviceAgent", "getPicture", "pick", "{\"sourceType\":0,\"destinationType\":0,\"quality\":80}");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked Uri is the same row the camera test filled.
		activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(taken));
		String script = lastScript();
		assertTrue(script, script.startsWith("javascript:MDHBasic.Callback.success(\"pick\",\"\\/9j\\/"));

		android.callService("MDHDeviceAgent", "getPicture", "again", "{\"sourceType\":0}");
		// A cancelled pick answers error -10003.
		activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:MDHBasic.Callback.error(\"again\",\"-10003\")", lastScript());
	}

	@Test
	public void batteryIsTrackedFromItsBroadcast() {
		// level 45 out of scale 50 is reported as 90 percent. The broadcast is sticky, and idling
		// delivers it to the receiver.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"level\":90,\"charging\":true}", ((InfoAgent) page.getJavascriptInterface("MDHAInfoAgent")).getBatteryInfo());
	}

	@Test
	public void refusedAudioSourceAnswersItsCall() {
		// The argument is a JSON string. No media info is registered for this source, so playback
		// is refused with error -10001.
		android.callService("MDHAudioAgent", "execute", "snd", "\"nowhere.mp3\"");
		assertEquals("javascript:MDHBasic.Callback.error(\"snd\",\"-10001\")", lastScript());
	}

	@Test
	public void audioPlaysWithItsProgressTick() throws Exception {
		// The shadow player only plays sources that have media info: here 3000 ms long with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/a.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		android.callService("MDHAudioAgent", "execute", "p", "\"http://127.0.0.1/a.mp3\"");
		// Advancing the clock by 1500 ms lets the timed progress updates run, so a currentTime
		// status reaches the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		String script = lastScript();
		assertTrue(script, script.startsWith("javascript:MDHDevice.MediaMgr._onStatus(\"http://127.0.0.1/a.mp3\", \"currentTime\""));

		// Playback is stopped before the second source starts, and an https address plays the same
		// way as http.
		android.callService("MDHAudioAgent", "stop", "s", "\"\"");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://127.0.0.1/b.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		android.callService("MDHAudioAgent", "execute", "q", "\"https://127.0.0.1/b.mp3\"");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		script = lastScript();
		assertTrue(script, script.startsWith("javascript:MDHDevice.MediaMgr._onStatus(\"https://127.0.0.1/b.mp3\", \"currentTime\""));
	}
}
