/*
 * Wraps android.util.Log at five levels. Each method builds its text as a decoded prefix, the
 * caller's tag, a decoded separator and the message, and logs it under a decoded tag. Every method
 * except forceError logs only when BuildFlags.isDebug() is true. forceError's guard instead
 * compares two decoded strings.
 */
package net.melvivio.droidx3.update;

import android.util.Log;

public class DebugLog {
    private static final String TAG = CoreStrings.decode("");

    public static void debug(String tag, String message) {
        if (BuildFlags.isDebug()) {
            String logTag = CoreStrings.decode("");
            // insert(0, ...) on an empty builder acts like append, so the decoded prefix comes
            // first in the text.
            String text = new StringBuilder().insert(0, CoreStrings.decode("")).append(tag).append(CoreStrings.decode("")).append(message).toString();
            Log.d(logTag, text);
        }
    }

    public static void error(String tag, String message) {
        if (BuildFlags.isDebug()) {
            String logTag = CoreStrings.decode("");
            String text = new StringBuilder().insert(0, CoreStrings.decode("")).append(tag).append(CoreStrings.decode("")).append(message).toString();
            Log.e(logTag, text);
        }
    }

    /**
     * Its guard never reads BuildFlags. Whether it logs in a release build depends only on the two
     * decoded strings being equal.
     */
    public static void forceError(String tag, String message) {
        if (CoreStrings.decode("").equals(CoreStrings.decode(""))) {
            String logTag = CoreStrings.decode("");
            String text = new StringBuilder().insert(0, CoreStrings.decode("")).append(tag).append(CoreStrings.decode("")).append(message).toString();
            Log.e(logTag, text);
        }
    }

    public static void info(String tag, String message) {
        if (BuildFlags.isDebug()) {
            String logTag = CoreStrings.decode("");
            String text = new StringBuilder().insert(0, CoreStrings.decode("")).append(tag).append(CoreStrings.decode("")).append(message).toString();
            Log.i(logTag, text);
        }
    }

    public static void warn(String tag, String message) {
        if (BuildFlags.isDebug()) {
            String logTag = CoreStrings.decode("");
            String text = new StringBuilder().insert(0, CoreStrings.decode("")).append(tag).append(CoreStrings.decode("")).append(message).toString();
            Log.w(logTag, text);
        }
    }

    public static void verbose(String tag, String message) {
        if (BuildFlags.isDebug()) {
            String logTag = CoreStrings.decode("");
            String text = new StringBuilder().insert(0, CoreStrings.decode("")).append(tag).append(CoreStrings.decode("")).append(message).toString();
            Log.v(logTag, text);
        }
    }
}
