package kr.co.ixsaro.sfa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears packages being installed while the main screen runs.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PackageReceiver", intent.getAction() + " " + intent.getData());
	}
}
