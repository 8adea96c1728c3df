/*
 * Reads configuration values from a settings object that all ConfigReader instances share. The
 * settings are parsed by ConfigParser from the app asset setting/harpconfig.xml, or taken from
 * HarpConfig.getInstance() when there is no Context or the asset can't be opened. getInstance and
 * getDefaultInstance rebuild the reader whenever the instance or the shared settings are null, so
 * the next call after release() loads again. The getters look a key up in the common or the
 * Android preference set and fall back to the caller's default when the key or the settings are
 * missing. They also convert strings into booleans, asset URLs or integer modes.
 */
package com.sdk.core.internal.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.lansabex.sdk.core.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import unnamed.ConfigParser;
import unnamed.HarpConfig;

public class ConfigReader {
    private static ConfigReader instance;
    private static HarpConfig settings;
    private final String tag = ConfigReader.class.getSimpleName();
    private final String httpScheme = "http://";
    private final String defaultValue = "";

    private ConfigReader() {
        settings = HarpConfig.getInstance();
        Logger.log("configureProperties ");
    }

    /**
     * Times the parse in milliseconds for the log, and falls back to the same HarpConfig instance
     * the no-Context constructor uses when openConfigStream returns null.
     */
    private ConfigReader(Context context) {
        long xmlParsingTime = Calendar.getInstance().getTimeInMillis();
        InputStream inputStream = openConfigStream(context);
        if (inputStream != null) {
            settings = new ConfigParser().parse(inputStream);
            try {
                // openConfigStream leaves the stream to the caller, so it is closed here once
                // parsing is done; a failed close is only logged.
                inputStream.close();
            } catch (IOException e) {
                Logger.log("configureProperties InputStream close error : " + e);
            }
        } else {
            settings = HarpConfig.getInstance();
        }
        Logger.log("configureProperties xmlParsingTime : " + (Calendar.getInstance().getTimeInMillis() - xmlParsingTime));
    }

    public static ConfigReader getDefaultInstance() {
        if (instance == null || settings == null) {
            instance = new ConfigReader();
        }
        return instance;
    }

    /**
     * The context only matters when a new reader is built; once a reader with settings exists, for
     * example one made by getDefaultInstance, a later context does not cause the asset to be
     * parsed.
     */
    public static ConfigReader getInstance(Context context) {
        if (instance == null || settings == null) {
            if (context == null) {
                instance = new ConfigReader();
            } else {
                instance = new ConfigReader(context);
            }
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when the asset can't be opened, which the constructor takes
     * as the cue to use the default settings.
     */
    private static InputStream openConfigStream(Context context) {
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            String configPath = "setting/harpconfig.xml";
            inputStream = assetManager.open(configPath);
            return inputStream;
        } catch (IOException e1) {
            Logger.logException(e1);
            return null;
        }
    }

    public String getString(String key, String defaultVal) {
        if (settings != null) {
            String strVal = settings.getPreference(key);
            if (strVal == null) {
                return defaultVal;
            }
            return strVal;
        }
        Logger.log("getCommonVal String mData is null");
        return defaultVal;
    }

    /**
     * Only true or false in any letter case are parsed, so TRUE gives true; a value such as yes is
     * logged and the default is returned, where Boolean.parseBoolean would have turned it into
     * false.
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        String logString = "";
        if (settings != null) {
            String strVal = settings.getPreference(key);
            if (strVal == null) {
                return defaultVal;
            }
            if ("true".equalsIgnoreCase(strVal) || "false".equalsIgnoreCase(strVal)) {
                return Boolean.parseBoolean(strVal);
            }
            logString = "getAndroidVal strVal = " + strVal;
            Logger.log(logString);
            return defaultVal;
        }
        logString = "getCommonVal boolean mData is null";
        Logger.log(logString);
        return defaultVal;
    }

    public String getWebPageUrl(String key, String defaultVal) {
        if (settings != null) {
            String strVal = settings.getPreference(key);
            if (strVal == null) {
                strVal = defaultVal;
            }
            if (!(strVal.toLowerCase().indexOf("http://") == 0 || strVal.toLowerCase().indexOf("https://") == 0)) {
                strVal = "file:///android_asset/" + strVal;
            }
            return strVal;
        }
        Logger.log("getCommonWebPageValue mData is null");
        return defaultVal;
    }

    /**
     * Clears both static fields, so the next factory call builds and loads a fresh reader; any
     * Throwable on the way is logged.
     */
    public void release() {
        if (instance != null) {
            try {
                settings.reset();
                settings = null;
                instance.finalize();
                instance = null;
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
    }

    public boolean getAndroidBoolean(String key, boolean defaultVal) {
        String logString = "";
        if (settings != null) {
            String strVal = settings.getAndroidPreference(key);
            if (strVal == null) {
                return defaultVal;
            }
            if ("true".equalsIgnoreCase(strVal) || "false".equalsIgnoreCase(strVal)) {
                return Boolean.parseBoolean(strVal);
            }
            logString = "getAndroidVal strVal = " + strVal;
            Logger.log(logString);
            return defaultVal;
        }
        logString = "getAndroidVal boolean mData is null";
        Logger.log(logString);
        return defaultVal;
    }

    public String getAndroidString(String key, String defaultVal) {
        if (settings != null) {
            String strVal = settings.getAndroidPreference(key);
            if (strVal == null) {
                return defaultVal;
            }
            return strVal;
        }
        Logger.log("getAndroidVal String mData is null");
        return defaultVal;
    }

    /**
     * Returns 0, 1 or 2 for none, software or hardware; any other name, and any value below API
     * level 11 (Honeycomb), gives 0. With null settings the default string itself is interpreted.
     */
    public int getAndroidWebLayoutMode(String key, String defaultVal) {
        String strVal = defaultVal;
        if (settings != null) {
            strVal = settings.getAndroidPreference(key);
            if (strVal == null) {
                strVal = defaultVal;
            }
        } else {
            Logger.log("getAndroidWebLayoutVal mData is null");
        }
        int retval = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !strVal.equalsIgnoreCase("none")) {
            if (strVal.equalsIgnoreCase("software")) {
                retval = 1;
            } else if (strVal.equalsIgnoreCase("hardware")) {
                retval = 2;
            }
        }
        return retval;
    }

    /**
     * Returns the numbers of the WebSettings LOAD_ constants with the same names, for example 1
     * for cache_else_network and -1 for default; an unknown name gives 0, the same as normal.
     */
    public int getAndroidWebCacheMode(String key, String defaultVal) {
        String strVal = defaultVal;
        if (settings != null) {
            strVal = settings.getAndroidPreference(key);
            if (strVal == null) {
                strVal = defaultVal;
            }
        } else {
            Logger.log("getAndroidWebViewCacheModeVal mData is null");
        }
        if (strVal.equalsIgnoreCase("default")) {
            return -1;
        }
        if (strVal.equalsIgnoreCase("normal")) {
            return 0;
        }
        if (strVal.equalsIgnoreCase("cache_else_network")) {
            return 1;
        }
        if (strVal.equalsIgnoreCase("no_cache")) {
            return 2;
        }
        if (strVal.equalsIgnoreCase("cache_only")) {
            return 3;
        }
        return 0;
    }
}
