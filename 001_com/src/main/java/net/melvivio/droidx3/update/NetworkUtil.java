package net.melvivio.droidx3.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and the network module's hidden strings: their literals are blank
 * in this tree, and decode hands a string back as it is given.
 */
public class NetworkUtil {

    public static String decode(String s) {
        return s;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
