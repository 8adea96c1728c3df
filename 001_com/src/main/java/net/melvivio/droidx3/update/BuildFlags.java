package net.melvivio.droidx3.update;

import android.os.Build;

import net.melvivio.droidx3.engine.NativeStrings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's build settings (a release build, no debug log, in its normal mode, a scan of the
 * installed apps), the versions and result that the engine reports, and the entries that it has
 * recorded, by kind.
 */
public class BuildFlags {

    /** The host apps that the library is built for (its service packages), by id. */
    public enum Targets {
        MOFFICE(1, "kr.co.samsungsvc.moffice"), ANYZONE(2, "kr.co.samsungsvc.anyzone");

        private final int id;
        private final String packageName;

        Targets(int id, String packageName) {
            this.id = id;
            this.packageName = packageName;
        }

        public static Targets findByPackage(String packageName) {
            for (Targets target : values()) {
                if (target.packageName.equals(packageName)) return target;
            }
            return null;
        }

        public static Targets findById(int id) {
            for (Targets target : values()) {
                if (target.id == id) return target;
            }
            return null;
        }
    }

    private static final Map<Integer, Map<String, NativeStrings>> apps = new HashMap<>();
    private static int timeoutMillis = 10000;
    private static boolean retryAllowed = true;
    private static int engineResult;
    private static String engineVersion;
    private static String assetVersion;
    private static String dataVersion;

    public static boolean isDebug() {
        return false;
    }

    /** How long a network request of the library may take, in milliseconds. */
    public static int getTimeout() {
        return timeoutMillis;
    }

    public static int getTimeoutMillis() {
        return timeoutMillis;
    }

    public static void setTimeoutMillis(int millis) {
        timeoutMillis = millis;
    }

    /** 0 scans the installed apps, otherwise the scan includes the files too. */
    public static int getScanMode() {
        return 0;
    }

    /** The engine skips the apps that a target installed only when this build filters them. */
    public static boolean isTargetFilterEnabled() {
        return false;
    }

    /** 0: any target. */
    public static int getTargetId() {
        return 0;
    }

    /** The app version that the engine sends with an update; null takes the installed one. */
    public static String getAppVersion() {
        return null;
    }

    public static boolean isRetryAllowed() {
        return retryAllowed;
    }

    public static void setRetryAllowed(boolean allowed) {
        retryAllowed = allowed;
    }

    public static void setEngineResult(int result) {
        engineResult = result;
    }

    public static void setEngineVersion(String version) {
        engineVersion = version;
    }

    public static String getEngineVersion() {
        return engineVersion;
    }

    public static void setAssetVersion(String version) {
        assetVersion = version;
    }

    public static void setDataVersion(String version) {
        dataVersion = version;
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
