/*
 * Builds the broadcast that an armed alarm sends and, when it arrives, posts a notification from
 * its extras. One request code serves as the alarm's key, the notification id and the tap
 * PendingIntent's code, so a later alarm with the same code replaces the earlier notification.
 */
package kr.co.ixsaro.sfa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import kr.co.samsungsvc.moffice.R;

/**
 * Posts the notification of an alarm that AhoInterface.setAlarm armed, from the alarm's extras;
 * a tap opens the main screen.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/** The broadcast that an armed alarm sends to this receiver, with the extras onReceive reads. */
	public static Intent alarmIntent(Context context, String contentText, String contentTitle, int requestCode, long alarmTime) {
		return new Intent(context, AlarmReceiver.class)
				.putExtra("CONTENT_TEXT", contentText)
				.putExtra("CONTENT_TITLE", contentTitle)
				.putExtra("REQUEST_CODE", requestCode)
				.putExtra("ALARM_TIME", alarmTime);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from Android O; creating a channel whose id already exists is
			// allowed, so this runs on every alarm.
			manager.createNotificationChannel(new NotificationChannel(MainActivity.NOTI_CHANNEL_ID, "MOffice", NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, MainActivity.NOTI_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Defaults to 0 when the extra is missing, so all such alarms share notification id 0.
		int requestCode = intent.getIntExtra("REQUEST_CODE", 0);
		// SINGLE_TOP reuses MainActivity if it is already on top instead of stacking another copy.
		Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setSmallIcon(R.drawable.moffice)
				.setContentTitle(intent.getStringExtra("CONTENT_TITLE"))
				.setContentText(intent.getStringExtra("CONTENT_TEXT"))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, requestCode, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(requestCode, builder.build());
	}
}
