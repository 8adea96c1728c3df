package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the SSO agent client (the sign-in service is not rebuilt): no agent is signed in
 * here, so every attribute query answers -10001 to the handler. xorDecode hands its text back
 * unchanged: the app's hidden strings stay hidden.
 */
public class BatchQueryHandler {

	private final Handler handler;

	public BatchQueryHandler(Context context, Handler handler) {
		this.handler = handler;
	}

	public static void initialize(Context context) {
	}

	public static void shutdown(Context context) {
	}

	public static String xorDecode(String text, int key) {
		return text;
	}

	public void queryBatch(String input) {
		handler.sendEmptyMessage(-10001);
	}
}
