package com.ixsaro.service;

import android.os.Handler;

/**
 * Result callback of the downloaders and HTTP operations: send(code, bundle) reaches
 * onReceiveResult on the handler's thread.
 */
public class ResultReceiver extends android.os.ResultReceiver {

	public ResultReceiver(Handler handler) {
		super(handler);
	}

	@Override
	public void onReceiveResult(int resultCode, android.os.Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
	}
}
