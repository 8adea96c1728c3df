/*
 * Checks whether a notification with the given id is active for this app by scanning what the
 * NotificationManager reports as shown.
 */
package net.melvivio.droidx3.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * Whether one of the app's notifications is on show.
 */
public class NotificationUtil {

    public static boolean isShowing(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == id) {
                return true;
            }
        }
        // An empty active list also lands here, so the answer is false.
        return false;
    }
}
