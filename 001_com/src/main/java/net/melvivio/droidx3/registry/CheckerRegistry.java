package net.melvivio.droidx3.registry;

import net.melvivio.droidx3.update.DebugLog;

/**
 * Where the library's remote config comes from (setting "droidx.server.url"; none: the library's
 * own address) and where its checks report that they finished.
 */
public class CheckerRegistry {

    private static final CheckerRegistry instance = new CheckerRegistry();

    public static CheckerRegistry getInstance() {
        return instance;
    }

    public String getServerUrl() {
        return System.getProperty("droidx.server.url");
    }

    public void onCheckFinished(String source) {
        DebugLog.debug("CheckerRegistry", "check finished: " + source);
    }
}
