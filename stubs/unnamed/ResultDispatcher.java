package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the screen-lock password check of the sign-in service (not rebuilt): with no
 * service to ask, every password is refused, answered as message 0 with "false".
 */
public class ResultDispatcher {

	private final Handler handler;

	public ResultDispatcher(Context context, Handler handler) {
		this.handler = handler;
	}

	public void dispatchVerify(String password) throws DispatchException {
		handler.obtainMessage(0, "false").sendToTarget();
	}
}
