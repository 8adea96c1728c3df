package com.lansabex.sdk.core.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log helper shared by the libraries of the app.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    /** A message as it is logged and shown. */
    public static String format(String message) {
        return String.valueOf(message);
    }

    /** The throwable with its stack trace, as text. */
    public static String format(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
