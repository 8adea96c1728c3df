package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the SSO agent client (the sign-in service is not rebuilt). The signed-in user is
 * the JSON object {userId, employeeNumber, epid} that setting "sso.user" holds; without it no
 * one is signed in (-10101). While setting "sso.locked" is "true" the agent is locked (-10102)
 * until the screen-lock password is given. xorDecode hands its text back unchanged: the app's hidden strings
 * stay hidden.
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
		String user = System.getProperty("sso.user");
		if (Boolean.getBoolean("sso.locked")) {
			handler.sendEmptyMessage(-10102);
		} else if (user == null) {
			handler.sendEmptyMessage(-10101);
		} else {
			handler.obtainMessage(0, user).sendToTarget();
		}
	}
}
