/*
 * Runs one HTTP request off the main thread through AhoHttp, decodes the bytes with the
 * parameter's encoding into a JSONObject, and keeps that response with AhoHttp's status code and
 * message for later getters. Each stage goes to the ResultReceiver as a result code. Request and
 * Parsing go through publishProgress, and Error goes with a message bundle. Finished comes from
 * onPostExecute only after success, and Canceled comes from onCancelled. The parameter, receiver
 * and retry flag must be set before start().
 */
package com.ixsaro.network.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.ixsaro.network.AhoHttp;
import com.ixsaro.network.AhoHttpParameter;
import com.ixsaro.service.ResultReceiver;

import org.json.JSONObject;

public class AhoApiOperation extends AsyncTask<String, Integer, Long> {
	Context mContext = null;
	public static final String API_MESSAGE = "api_msg";
	public static final String API_STATUS = "api_status";

	protected AhoHttpParameter ahoHttpParameter;
	protected JSONObject objResponse = null;
	private String anyStatusCode = null;
	private String anyStatusMsg = null;
	ResultReceiver mReceiver = null;

	String descString = null;
	boolean isSuccess = false;
	int reqCount = 0;

	boolean autoRetry = false;

	public AhoApiOperation(Context _ctx, AhoHttpParameter _param) {
		this.mContext = _ctx;
		setParameter(_param);
		reqCount = 0;
	}

	public AhoApiOperation(AhoHttpParameter _param) {
		this.mContext = _param.getContext();
		setParameter(_param);
		reqCount = 0;
	}

	@Override
	protected Long doInBackground(String... params) {
		// reqCount counts attempts, starting at the first.
		reqCount = 1;

		while (true) {
			AhoHttp aho = new AhoHttp();
			try {
				publishProgress(AhoAPIStatus.Request.status());

				byte[] bs = aho.requestToBytes(ahoHttpParameter);

				publishProgress(AhoAPIStatus.Parsing.status());
				String dataString = new String(bs, ahoHttpParameter.getEncoding());

				objResponse = new JSONObject(dataString);
				anyStatusCode = aho.getAnyStatusCode();
				anyStatusMsg = aho.getAnyStatusMsg();

				// isSuccess gates the Finished code in onPostExecute, so a failed request reports
				// Error and never Finished.
				isSuccess = true;

				break;
			} catch (Exception e) {
				e.printStackTrace();
				// retry up to two more times when auto retry is enabled
				if (autoRetry) {
					// Trace: the attempt with reqCount 1 fails and moves to 2, and the attempt
					// with 2 fails and moves to 3. A failure at 3 fails this test and reports
					// Error, so there are at most three attempts in all.
					if (reqCount <= 2) {
						reqCount++;
						continue;

					}
				}

				e.printStackTrace();
				// The message is stored before publishing Error so onProgressUpdate can attach it
				// under API_MESSAGE.
				descString = e.getMessage();
				publishProgress(AhoAPIStatus.Error.status());
				break;
			}
		}

		return 0L;
	}

	public String getAnyStatusCode() {
		return anyStatusCode;
	}

	public String getAnyStatusMsg() {
		return anyStatusMsg;
	}

	public JSONObject getObjResponse() {
		return objResponse;
	}

	@Override
	protected void onCancelled() {
		if (mReceiver != null) {
			mReceiver.send(AhoAPIStatus.Canceled.status(), null);
		}

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Long result) {
		Toast.makeText(mContext, "end download", Toast.LENGTH_SHORT);

		try {
			if (mReceiver != null) {
				if (isSuccess) {
					mReceiver.send(AhoAPIStatus.Finished.status(), null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// Only an update that finds descString set gets a bundle. Clearing it afterwards keeps
		// later codes from carrying the old message.
		if (mReceiver != null) {
			if (descString != null) {
				Bundle b = new Bundle();
				b.putInt(API_STATUS, values[0]);
				b.putString(API_MESSAGE, descString);
				mReceiver.send(values[0], b);
				descString = null;
			} else {
				mReceiver.send(values[0], null);
			}
		}
	}

	public void setAutoRetry(boolean _autoretry) {
		autoRetry = _autoretry;
	}

	public void setObjResponse(JSONObject objResponseData) {
		this.objResponse = objResponseData;
	}

	public void setParameter(AhoHttpParameter _param) {
		this.ahoHttpParameter = _param;
	}

	public void setReceiver(ResultReceiver resultReceiver) {
		this.mReceiver = resultReceiver;
	}

	public void start() {
		// An AsyncTask can be executed only once, so each request needs a new instance.
		this.execute();
	}
}
