package com.lansabex.web.core.log;

import android.content.Context;

/**
 * The log settings that the hybrid shell reads from its config. Logging goes to logcat only, so
 * the file log ("semp") settings are taken and not used.
 */
public class LogSettings {

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setSempEnabled(boolean enabled) {
    }

    public static void setSempLevel(String level) {
    }

    public static void setSempMaxSize(String maxSize) {
    }

    public static void setSempMaxHistory(String maxHistory) {
    }

    public static void initSemp(Context context) {
    }
}
