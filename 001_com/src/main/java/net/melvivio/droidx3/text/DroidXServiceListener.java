/*
 * Callbacks through which the library manager reports init, engine update progress, malware scans
 * and root checks to its host, mostly as int result codes.
 */
package net.melvivio.droidx3.text;

import java.util.Map;

/**
 * Listener of the Droid-X library manager (net.melvivio.droidx3.b.a.DroidXLibraryManager).
 */
public interface DroidXServiceListener {
	void callbackInit(int result);

	void callbackUpdate(int result);

	void updateProgress(int percent, String message);

	void measureUpdateEngine(String id);

	void callbackMalware(int result);

	void callbackMalwareResult(int scan, int malflag, Map map);

	void callbackRealTimeMalware(int result);

	void callbackRoot(int result);
}
