/*
 * Callback interface that receives a NotificationChannel through onChannel.
 */
package net.melvivio.droidx3.notification;

import android.app.NotificationChannel;

/*
Channel Callback
 */
public interface ChannelCallback {
    public void onChannel(NotificationChannel channel);
}
