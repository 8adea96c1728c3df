package com.lansabex.sdk.core.util;

import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log helper shared by the libraries of the app, and the builder of the callback scripts that answer the page
 * (every builder gives a whole {@code javascript:} URL).
 */
public class Logger {

    private static final String TAG = "Logger";

    /** Set while the hybrid activity is gone, so late messages are dropped. */
    public static boolean destroyed = false;

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        debug(message);
    }

    public static void log(String message) {
        debug(message);
    }

    public static void log(boolean enabled, String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        Log.e(TAG, format(t));
    }

    public static void printException(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    /** The page's console, logged; the message is handled. */
    public static boolean logConsoleMessage(ConsoleMessage message) {
        debug(message.sourceId() + ":" + message.lineNumber() + " " + message.message());
        return true;
    }

    public static boolean isIcsOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName() {
        return "1.0";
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

    /** A string as a JavaScript string literal. */
    public static String quote(String s) {
        return JSONObject.quote(s);
    }

    public static String toJsArgument(String s) {
        return quote(s);
    }

    public static String toPayload(String s) {
        return quote(s);
    }

    public static String wrapResult(String s) {
        return quote(s);
    }

    /** The script that hands the page's callback its result (a JavaScript value). */
    public static String success(String callbackId, String payload) {
        String argument = payload == null || payload.isEmpty() ? "" : "," + payload;
        return "javascript:MDHBasic.Callback.success(" + quote(callbackId) + argument + ")";
    }

    /** The script that hands the page's callback an error code. */
    public static String error(String callbackId, String code) {
        return "javascript:MDHBasic.Callback.error(" + quote(callbackId) + "," + quote(code) + ")";
    }

    public static String successCallback(String callbackId, String payload) {
        return success(callbackId, payload);
    }

    public static String buildResultScript(String callbackId, String argument) {
        return success(callbackId, argument);
    }

    /** The result as text, for bytes that are already Base64. */
    public static String buildDataResultScript(String callbackId, byte[] base64) {
        return success(callbackId, quote(new String(base64, java.nio.charset.StandardCharsets.US_ASCII)));
    }

    public static String errorCallback(String callbackId, String code) {
        return error(callbackId, code);
    }

    public static String buildErrorScript(String callbackId, String code) {
        return error(callbackId, code);
    }
}
