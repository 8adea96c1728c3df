/*
 * Drives the push-message service, the alarm and boot receivers, and NFC intent handling directly.
 * Effects are checked through the shadow NotificationManager, the shadow AlarmManager and shared
 * preferences. Permissions are granted before each test. The alarm test fires the armed
 * PendingIntent's saved intent by hand. It then cancels the alarm and shows BootReceiver arming it
 * again from what the app stored.
 */
package kr.co.ixsaro.sfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.ixsaro.hybrid.AhoInterface;
import kr.co.ixsaro.hybrid.util.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Push messages, alarms across a reboot, and an NFC card on the main screen. */
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmNfcTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		MainScreen.grantPermissions();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheApp() throws Exception {
		Bundle message = new Bundle();
		message.putString("from", "/topics/notice");
		message.putString("TITLE", "공지");
		message.putString("BODY", "점검 안내");
		message.putString("MSG_ID", "M7");
		message.putString("PAGE", "NOTICE");
		message.putString("TOPIC_TYPE", "3");
		// Robolectric builds and creates the service, then its handler is called directly with a
		// RemoteMessage built from the Bundle.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("공지", shadowOf(shown).getContentTitle().toString());
		assertEquals("점검 안내", shadowOf(shown).getContentText().toString());
		// The notification's intent opens MainActivity and carries PAGE with it.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("NOTICE", open.getStringExtra("PAGE"));
		// The message is also kept as a JSON array under FCM_LIST in the sfaHybrid preferences.
		JSONArray kept = new JSONArray(app.getSharedPreferences("sfaHybrid", Context.MODE_PRIVATE).getString("FCM_LIST", ""));
		assertEquals("M7", kept.getJSONObject(0).getString("MSG_ID"));
	}

	@Test
	public void alarmFiresItsNotificationAndIsArmedAgainAfterReboot() {
		MainActivity activity = MainScreen.start();
		AhoInterface page = AhoInterface.getAhoInterface(activity, AhoActivity.mWebView);
		page.setAlarm("{\"contentText\":\"회의\",\"contentTitle\":\"mOffice\",\"toastText\":\"set\",\"time\":"
				+ (System.currentTimeMillis() + 60000) + ",\"requestCode\":9}");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Peeking leaves the alarm scheduled; its PendingIntent's saved intent is then delivered
		// to AlarmReceiver by hand.
		PendingIntent armed = shadowOf(alarms).peekNextScheduledAlarm().operation;

		new AlarmReceiver().onReceive(app, shadowOf(armed).getSavedIntent());
		// The notification id equals the alarm's requestCode, 9.
		assertEquals("회의", shadowOf(shadowOf(notifications).getNotification(9)).getContentText().toString());

		// Cancelling stands for the alarms lost on reboot; BootReceiver must schedule it again
		// from stored state.
		alarms.cancel(armed);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		// The rescheduled alarm keeps request code 9.
		assertEquals(9, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getRequestCode());
	}

	@Test
	public void nfcCardThatCannotBeReadLeavesTheScreenRunning() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Bundle isoDepExtras = new Bundle();
		// The Tag comes from a hidden static platform factory reached by reflection, with one
		// technology and an empty extras bundle.
		Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, new byte[] { 1, 2, 3, 4 }),
				ClassParameter.from(int[].class, new int[] { 3 }),
				ClassParameter.from(Bundle[].class, new Bundle[] { isoDepExtras }),
				ClassParameter.from(long.class, 0L));
		// newIntent delivers the tag to the running activity as a tag-discovered intent; the
		// screen must not finish.
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		assertTrue(!controller.get().isFinishing());
	}
}
