package net.melvivio.droidx3.engine;

import java.util.ArrayList;

/**
 * What the engine reports, on the main thread, to the one who drives it.
 */
public interface EngineListener {
    String getEngineKey();

    void onInitResult(int result);

    void onScanResult(NativeStrings result);

    void onScanResults(ArrayList<NativeStrings> results);

    void onProgress(int count, int total, String label);

    void onUpdateResult(ArrayList<ScanItem> items);

    void onUpdateCheck(ArrayList<ScanItem> items);

    void onPatternSize(int size, int total);

    void onVersionInfo(String version);
}
