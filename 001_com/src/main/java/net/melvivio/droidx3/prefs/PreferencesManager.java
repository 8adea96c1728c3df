/*
 * Wraps the app's private SharedPreferences. Construction starts a background thread that opens
 * the preferences. If a file under the app's files directory is writable and a stored string
 * matches a decoded value, that thread writes an int, a string and a boolean in one commit.
 * putValue stores a caller's value under a caller's key, picking the put method from a type name.
 * shouldBlock asks the registered checker to confirm the install, caches the answer and combines
 * it with the build mode. The preferences field is created lazily in canWriteStorage, so each path
 * that reads or writes preferences calls that method first.
 */
package net.melvivio.droidx3.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import net.melvivio.droidx3.resource.ResourceStrings;
import net.melvivio.droidx3.ui.CheckerRegistry;
import net.melvivio.droidx3.update.BuildFlags;
import net.melvivio.droidx3.update.CoreStrings;
import net.melvivio.droidx3.update.DebugLog;

public class PreferencesManager {
    private static final String FLAG_KEY = ResourceStrings.decode("");
    private static final String MARKER_FILE = ResourceStrings.decode("");
    private static final String MARKER_KEY = CoreStrings.decode("");
    private static final String STATE_KEY = ResourceStrings.decode("");
    private static final String STATE_VALUE = CoreStrings.decode("");
    private static final String TYPE_STRING = CoreStrings.decode("");
    private Context context;
    /**
     * Cached install-verification result. It starts false and is fed back into the checker on each
     * shouldBlock call.
     */
    private boolean enabled = false;
    /**
     * Replaced by a fresh editor on every write, so no edits carry over between calls.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences preferences = null;

    /**
     * Returns at once. The defaults are written on a new thread, so they may not be stored yet
     * when the caller next uses this object.
     */
    public PreferencesManager(Context context) {
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeDefaults();
            }
        }).start();
    }

    private void writeDefaults() {
        // Must run before readStoredValue, because it is what creates the preferences field.
        boolean canWriteStorage = canWriteStorage();
        DebugLog.forceError(ResourceStrings.decode(""), CoreStrings.decode(""));
        // The short-circuit keeps readStoredValue from running unless storage is writable.
        // readStoredValue returns its decoded default when the key is absent, and that default
        // takes part in the comparison.
        if (canWriteStorage && ResourceStrings.decode("").equals(readStoredValue())) {
            this.editor = this.preferences.edit();
            this.editor.putInt(CoreStrings.decode(""), 0);
            this.editor.putString(ResourceStrings.decode(""), CoreStrings.decode(""));
            this.editor.putBoolean(ResourceStrings.decode(""), true);
            // commit blocks until the write finishes. This is acceptable here because
            // writeDefaults only runs on the constructor's background thread.
            this.editor.commit();
        }
    }

    /**
     * Synchronized so the constructor's thread and putValue callers cannot both create the
     * preferences object. Mode 0 is Context.MODE_PRIVATE. Returns false if the files-directory
     * lookup or the file check throws.
     */
    private synchronized boolean canWriteStorage() {
        if (this.preferences == null) {
            this.preferences = this.context.getSharedPreferences(CoreStrings.decode(""), 0);
        }
        try {
            return new File(this.context.getFilesDir(), ResourceStrings.decode("")).canWrite();
        } catch (Throwable t) {
            return false;
        }
    }

    private String readStoredValue() {
        return this.preferences.getString(CoreStrings.decode(""), ResourceStrings.decode(""));
    }

    /**
     * The type name picks one of four put kinds. An unknown type puts nothing, yet apply still
     * runs on the empty editor.
     */
    public void putValue(String type, String key, String value) {
        int typeIndex;
        canWriteStorage();
        if (this.editor != null) {
            this.editor = null;
        }
        this.editor = this.preferences.edit();
        // A hash match is confirmed with equals. If equals fails, control falls through to the
        // next case's check and finally to default, which gives -1.
        switch (type.hashCode()) {
            case 104431:
                if (type.equals(ResourceStrings.decode(""))) {
                    typeIndex = 1;
                    break;
                }
            case 64711720:
                if (type.equals(CoreStrings.decode(""))) {
                    typeIndex = 2;
                    break;
                }
            case 166757441:
                if (type.equals(ResourceStrings.decode(""))) {
                    typeIndex = 3;
                    break;
                }
            case -891985903:
                if (type.equals(CoreStrings.decode(""))) {
                    typeIndex = 0;
                    break;
                }
            default:
                typeIndex = -1;
                break;
        }
        switch (typeIndex) {
            case 0:
                this.editor.putString(key, value);
                break;
            case 1:
                // Integer.parseInt throws NumberFormatException on null or non-numeric text, so
                // apply is never reached in that case.
                this.editor.putInt(key, Integer.parseInt(value));
                break;
            case 2:
                // Boolean.parseBoolean returns true only for "true" in any letter case. Anything
                // else, including null, stores false.
                this.editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            case 3:
                // Stores the boolean under the key with a decoded prefix in front, which keeps it
                // apart from keys written directly.
                this.editor.putBoolean(new StringBuilder().insert(0, CoreStrings.decode("")).append(key).toString(), Boolean.parseBoolean(value));
                break;
            default:
                break;
        }
        // apply writes asynchronously, unlike the commit in writeDefaults.
        this.editor.apply();
    }

    /**
     * Returns true when the mode is 4 or the install is unverified. For example, mode 2 with the
     * checker answering true gives false. With no checker, enabled keeps its last value, which is
     * initially false, so the result is true.
     */
    public boolean shouldBlock() {
        boolean restricted = true;
        if (CheckerRegistry.getChecker() != null) {
            this.enabled = CheckerRegistry.getChecker().verifyInstall(this.context, this.enabled);
        }
        if (BuildFlags.getMode() != 4) {
            restricted = false;
        }
        return restricted || !this.enabled;
    }
}
