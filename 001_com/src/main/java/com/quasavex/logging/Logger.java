package com.quasavex.logging;

import android.util.Log;

/** Decoder log lines, written to the Android log. */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }
}
