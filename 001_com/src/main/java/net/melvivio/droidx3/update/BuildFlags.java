package net.melvivio.droidx3.update;

import android.os.Build;

/**
 * The library's build settings: a release build (no debug log) in its normal mode.
 */
public class BuildFlags {

    public static boolean isDebug() {
        return false;
    }

    public static int getMode() {
        return 0;
    }

    /** The device the library runs on, for its reports. */
    public static String getBuildInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }
}
