package net.melvivio.droidx3.checker;

import android.content.Context;
import android.os.Bundle;

/**
 * Holds the host's handler of the library's package events and checks. Its decode hands the
 * library's hidden strings back as they are given (their literals are blank in this tree).
 */
public class CheckerRegistry {

    /** What the host does with package events and finished checks. */
    public interface EventHandler {
        void onCheck(boolean done);

        void onCheck(boolean done, String packageName);

        void onEvent(Context context, Bundle bundle);

        void onEvent(Context context, Bundle bundle, String packageName);
    }

    private static final CheckerRegistry instance = new CheckerRegistry();
    private static EventHandler handler;

    public static String decode(String s) {
        return s;
    }

    public static EventHandler getHandler() {
        return handler;
    }

    public static void setHandler(EventHandler eventHandler) {
        handler = eventHandler;
    }

    public static CheckerRegistry getInstance() {
        return instance;
    }

    /** An uninstall prompt has closed: the handler hears which package (or the whole list). */
    public void onUninstallFinished(boolean fullList, String packageName) {
        if (handler != null) {
            handler.onCheck(fullList, packageName);
        }
    }
}
