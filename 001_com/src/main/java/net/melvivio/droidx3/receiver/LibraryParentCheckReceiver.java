/*
 * Checks, when a broadcast arrives, whether a running service's class name ends with a given
 * suffix. If no such service is found, or none is found while no handler is registered in
 * CheckerRegistry, it cancels notification -60876. It also cancels the alarm broadcast that uses
 * the same request code. Only a running matching service with a registered handler keeps both in
 * place.
 */
package net.melvivio.droidx3.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import net.melvivio.droidx3.checker.CheckerRegistry;
import net.melvivio.droidx3.text.codec.StringDecoder;
import net.melvivio.droidx3.update.ConstantKeys;
import net.melvivio.droidx3.update.DebugLog;

public class LibraryParentCheckReceiver extends BroadcastReceiver {

    private final String tag = LibraryParentCheckReceiver.class.getSimpleName();

    /**
     * Set at the start of each onReceive, and both helper methods depend on it being set.
     */
    private Context mContext = null;

    // Drops the parent-check notification and the matching alarm broadcast
    private void cancelParentCheck() {
        DebugLog.debug(tag, StringDecoder.decode(""));
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(StringDecoder.decode(""));
        if (notificationManager != null)
            notificationManager.cancel(-60876);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(StringDecoder.decode(""));
        Intent intent = new Intent(mContext, LibraryParentCheckReceiver.class);
        // With FLAG_NO_CREATE this returns null when no matching broadcast PendingIntent exists.
        // That makes it a probe for whether the alarm was ever set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, -60876, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if (alarmManager != null && pendingIntent != null) {
            DebugLog.debug(tag, StringDecoder.decode(""));
            // Gets the existing PendingIntent again so the alarm can be cancelled and the
            // PendingIntent itself invalidated.
            PendingIntent cancelIntent = PendingIntent.getBroadcast(mContext, -60876, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (cancelIntent != null) {
                alarmManager.cancel(cancelIntent);
                cancelIntent.cancel();
            }
        }
    }

    private void checkParentService(Intent intent) {
        String packageName = intent.getStringExtra(ConstantKeys.EXTRA_PACKAGE_NAME);

        boolean isRunning = false;

        // Get the Activity Manager
        ActivityManager manager = (ActivityManager) mContext.getSystemService(StringDecoder.decode(""));

        // Get a list of running services
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(1000);

        for (ActivityManager.RunningServiceInfo service : runningService) {

            // The first service whose class name ends with the suffix counts as running and ends
            // the search.
            if (service.service.getClassName().endsWith(StringDecoder.decode(""))) {
                DebugLog.debug(tag, service.service.toString());
                isRunning = true;
                break;
            }
        }

        // Not running: log and cancel. Running with a handler: return and keep everything. Running
        // without a handler: cancel.
        if (!isRunning) {
            DebugLog.debug(tag, StringDecoder.decode("") + packageName);
        } else {
            if (CheckerRegistry.getHandler() != null)
                return;
        }
        cancelParentCheck();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context.getApplicationContext();

        Log.d(tag, StringDecoder.decode("") + intent.getStringExtra(ConstantKeys.EXTRA_PACKAGE_NAME));

        checkParentService(intent);
    }
}
