package net.melvivio.droidx3.update;

import android.os.Build;

import net.melvivio.droidx3.engine.NativeStrings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's build settings (a release build, no debug log, in its normal mode) and the entries
 * that it has recorded, by kind.
 */
public class BuildFlags {

    private static final Map<Integer, Map<String, NativeStrings>> apps = new HashMap<>();

    public static boolean isDebug() {
        return false;
    }

    /** How long a network request of the library may take, in milliseconds. */
    public static int getTimeout() {
        return 10000;
    }

    public static int getMode() {
        return 0;
    }

    /** The device the library runs on, for its reports. */
    public static String getBuildInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    /** The entries recorded under a kind, by label. */
    public static synchronized Map<String, NativeStrings> getApps(int kind) {
        Map<String, NativeStrings> entries = apps.get(kind);
        if (entries == null) {
            entries = new LinkedHashMap<>();
            apps.put(kind, entries);
        }
        return entries;
    }

    public static void record(NativeStrings entry, int kind) {
        getApps(kind).put(entry.getLabel(), entry);
    }
}
