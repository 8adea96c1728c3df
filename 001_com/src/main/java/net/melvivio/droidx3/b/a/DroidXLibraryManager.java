package net.melvivio.droidx3.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import net.melvivio.droidx3.engine.EngineListener;
import net.melvivio.droidx3.engine.MalwareInfo;
import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.engine.ScanItem;
import net.melvivio.droidx3.engine.bengine.EngineUpdater;
import net.melvivio.droidx3.text.DroidXServiceListener;
import net.melvivio.droidx3.update.BuildFlags;

/**
 * The Droid-X library manager: it drives the engine (EngineUpdater) through the steps that the host
 * asks for (start, update, rooting check, scan of the installed apps) and hands what the engine
 * reports on to the host's listener.
 */
public class DroidXLibraryManager implements EngineListener {

	private static DroidXLibraryManager instance;
	private final Context context;
	private EngineUpdater engine;
	private DroidXServiceListener listener;

	private DroidXLibraryManager(Context context) {
		this.context = context;
	}

	public static DroidXLibraryManager getInstance(Context context) {
		if (instance == null) {
			instance = new DroidXLibraryManager(context.getApplicationContext());
		}
		return instance;
	}

	public static DroidXLibraryManager getInstance() {
		return instance;
	}

	/** Options of the library's own service (notification, real-time scan, ...): the engine takes none. */
	public void a(boolean option) {
	}

	/** How long the engine's network requests may take. */
	public void setTimeoutMillis(int timeoutMillis) {
		BuildFlags.setTimeoutMillis(timeoutMillis);
	}

	public void b(boolean option) {
	}

	public void c(boolean option) {
	}

	public void e(boolean option) {
	}

	public void f(boolean option) {
	}

	public void setListener(DroidXServiceListener listener) {
		this.listener = listener;
	}

	/** Starts the engine; its init result goes to the listener's callbackInit. */
	public boolean start() {
		engine = new EngineUpdater();
		engine.init(context, this);
		return EngineUpdater.isReady();
	}

	/** Updates the engine; the listener hears the version (measureUpdateEngine), then callbackUpdate. */
	public void updateEngine() {
		engine.requestVersion();
	}

	/** Rooting check; the listener hears callbackRoot. */
	public void runRootingCheck() {
		engine.update();
	}

	/** Scan of the installed apps; the listener hears callbackMalwareResult with what was found, by path. */
	public void runMalwareScan() {
		engine.scan(false);
	}

	public boolean isStarted() {
		return engine != null;
	}

	/** Stops the engine. */
	public void stop() {
		if (engine != null) {
			engine.stop();
			engine.release(this);
			engine = null;
		}
	}

	@Override
	public String getEngineKey() {
		return context.getPackageName();
	}

	@Override
	public void onInitResult(int result) {
		listener.callbackInit(result);
	}

	@Override
	public void onScanResult(NativeStrings result) {
		listener.callbackRealTimeMalware(result == null ? 0 : 1);
	}

	@Override
	public void onScanResults(ArrayList<NativeStrings> results) {
		HashMap<String, MalwareInfo> found = new HashMap<String, MalwareInfo>();
		int flag = results == null ? -1 : 0;
		if (results != null) {
			for (NativeStrings entry : results) {
				if (entry.getResultCode() < 0) {
					flag = -1;
					continue;
				}
				found.put(entry.getPath(), new MalwareInfo(entry.getPath(), entry.getPackageName(), entry.getName()));
				flag = 1;
			}
		}
		listener.callbackMalwareResult(0, flag, found);
	}

	@Override
	public void onProgress(int count, int total, String label) {
		listener.updateProgress(total == 0 ? 0 : count * 100 / total, label);
	}

	/** The rooting check's findings, one code together (an error code alone). */
	@Override
	public void onUpdateResult(ArrayList<ScanItem> items) {
		int code = 0;
		if (items != null) {
			for (ScanItem item : items) {
				if (item.getResult() < 0) {
					code = item.getResult();
					break;
				}
				code |= item.getResult();
			}
		}
		listener.callbackRoot(code);
	}

	@Override
	public void onUpdateCheck(ArrayList<ScanItem> items) {
		onUpdateResult(items);
	}

	@Override
	public void onPatternSize(int size, int total) {
	}

	/** The engine turns idle once this returns, so the host's next step (the rooting check) is posted after it. */
	@Override
	public void onVersionInfo(final String version) {
		listener.measureUpdateEngine(version);
		new Handler(Looper.getMainLooper()).post(() -> listener.callbackUpdate(version == null ? -1 : 0));
	}
}
