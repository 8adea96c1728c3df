/*
 * The calls a host makes on the scan engine: init and release take the EngineListener that hears
 * its results, and the other calls start scans, updates or a stop.
 */
package net.melvivio.droidx3.engine;

import android.content.Context;

/**
 * The engine's calls.
 */
public interface EngineController {
    void init(Context context, EngineListener listener);

    void scanFile(String path);

    void scanPackage(String packageName, boolean noLimit);

    void release(EngineListener listener);

    boolean update();

    boolean scan(boolean withQuick);

    boolean stop();

    boolean scanFolder(String path);

    boolean checkUpdate();

    boolean requestVersion();

    boolean reload();
}
