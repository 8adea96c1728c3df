package net.melvivio.droidx3.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the Droid-X library manager, whose native malware engine can't be had: it runs the
 * steps MainActivity drives (start, update, rooting check, scan) and reports a clean, not rooted device
 * through the listener on the main thread.
 */
public class a_2 {

	private static a_2 instance;
	private net.melvivio.droidx3.text.a_2 listener;
	private boolean running;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	public static a_2 d() {
		return instance;
	}

	/** Options (notification, real-time scan, timeout, ...): the stand-in keeps none. */
	public void a(boolean option) {
	}

	public void a(int timeoutMillis) {
	}

	public void b(boolean option) {
	}

	public void c(boolean option) {
	}

	public void e(boolean option) {
	}

	public void f(boolean option) {
	}

	public void a(net.melvivio.droidx3.text.a_2 listener) {
		this.listener = listener;
	}

	/** Starts the engine; init is reported to the listener. */
	public boolean a() {
		running = true;
		handler.post(new Runnable() {
			public void run() {
				listener.callbackInit(0);
			}
		});
		return true;
	}

	/** Updates the engine: already current. */
	public void f() {
		handler.post(new Runnable() {
			public void run() {
				listener.callbackUpdate(0);
			}
		});
	}

	/** Rooting check: not rooted. */
	public void b() {
		handler.post(new Runnable() {
			public void run() {
				listener.callbackRoot(0);
			}
		});
	}

	/** Malware scan of the installed apps: nothing found. */
	public void c() {
		handler.post(new Runnable() {
			public void run() {
				listener.callbackMalwareResult(0, 0, new HashMap<String, Object>());
			}
		});
	}

	public boolean g() {
		return running;
	}

	/** Stops the engine. */
	public void h() {
		running = false;
	}
}
