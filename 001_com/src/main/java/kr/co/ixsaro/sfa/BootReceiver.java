/*
 * Reads the JSON array stored under ALARM_LIST and uses AlarmManager to arm again each alarm whose
 * time has not passed, since a reboot clears armed alarms. Every entry needs time and requestCode,
 * while contentText and contentTitle may be missing.
 */
package kr.co.ixsaro.sfa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After a reboot, arms again the alarms that AhoInterface.setAlarm kept in ALARM_LIST and that are
 * still to come.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			return;
		}
		String list = context.getSharedPreferences(Util.PREFS, Context.MODE_PRIVATE).getString("ALARM_LIST", "");
		if (list.isEmpty()) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		try {
			JSONArray alarms = new JSONArray(list);
			for (int i = 0; i < alarms.length(); i++) {
				JSONObject alarm = alarms.getJSONObject(i);
				long time = alarm.getLong("time");
				// Past alarms are skipped rather than fired late, and they stay in the stored
				// list.
				if (time < System.currentTimeMillis()) {
					continue;
				}
				int requestCode = alarm.getInt("requestCode");
				Intent fire = AlarmReceiver.alarmIntent(context, alarm.optString("contentText"), alarm.optString("contentTitle"), requestCode, time);
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time,
						PendingIntent.getBroadcast(context, requestCode, fire, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
		} catch (JSONException e) {
			// The catch sits outside the loop, so a malformed entry stops the loop there and the
			// entries after it stay unarmed.
			Log.e("BootReceiver", "ALARM_LIST", e);
		}
	}
}
