package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the screen-lock password check of the sign-in service (not rebuilt): the password
 * is compared with the one that setting "lock.password" holds (none: every password is refused),
 * answered as message 0 with "true" or "false". The right password unlocks the agent (clears
 * setting "sso.locked").
 */
public class ResultDispatcher {

	private final Handler handler;

	public ResultDispatcher(Context context, Handler handler) {
		this.handler = handler;
	}

	public void dispatchVerify(String password) throws DispatchException {
		boolean match = password != null && password.equals(System.getProperty("lock.password"));
		if (match) {
			System.clearProperty("sso.locked");
		}
		handler.obtainMessage(0, String.valueOf(match)).sendToTarget();
	}
}
