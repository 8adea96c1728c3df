package net.melvivio.droidx3.engine.bengine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Droid-X native malware engine, whose library can't be had. It holds no patterns:
 * it takes the installed packages and folders it is given and finds nothing in them, finds no sign
 * of rooting, and has no newer version to update to.
 */
public class BEngineJNI {

    /** The engine's own version, YYYYMMDD and a build number. */
    private static final String VERSION = "2022090500";

    /** Receives the engine's findings while a rooting check runs. */
    public interface Callback {
    }

    public interface EngineCallback extends Callback {
    }

    private static final List<String> objects = new ArrayList<String>();
    private static String dataDirPrefix;
    private static Callback callback;

    public static boolean isAvailable(Context context) {
        return true;
    }

    public static void SetDataDirPreFix(String prefix) {
        dataDirPrefix = prefix;
    }

    public static String GetVersion(String licenseKey, int kind) {
        return VERSION;
    }

    /** Nothing newer is to be had: the engine stays at its version. */
    public static String UpdateEngine(EngineUpdater updater, String key, String host, int port, String licenseKey,
            int timeoutSeconds, String appVersion) {
        return VERSION;
    }

    public static int MeasurePatternSize(int kind) {
        return 0;
    }

    /** Takes the list of packages to scan, one line each, between a header and a trailer line. */
    public static synchronized void PackageBuild(int mode, String line) {
        objects.add(line);
    }

    /** No record of rooting is found. */
    public static String RootingCheck(Context context, int kind) {
        return "";
    }

    public static void RootingCheckEx(int kind) {
    }

    public static void setCallback(Callback engineCallback) {
        callback = engineCallback;
    }

    /** Takes the folders to scan, a line each. */
    public static synchronized void SetFolderList(String folders) {
        objects.clear();
        for (String folder : folders.split("\n")) {
            objects.add(folder);
        }
    }

    /** Nothing is found in the package. */
    public static String ScanPackage(String path, int retries) {
        return "";
    }

    public static synchronized String CountObjects(int mode) {
        return String.valueOf(objects.size());
    }

    /** The scan of the objects given runs to its end at once: nothing is found in them. */
    public static synchronized void ScanObjectsThread(int mode, int threads) {
        objects.clear();
    }

    /** The scan has ended, with no result records. */
    public static String GetEngineStatus(int status) {
        return "";
    }
}
