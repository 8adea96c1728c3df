/*
 * Adds a spinner ProgressDialog to AhoApiOperation. init builds the dialog and a ResultReceiver
 * whose handler turns each status code into a dialog message. On Finished that handler calls the
 * listener's onClose with the session and response. On Error and Canceled it only dismisses the
 * dialog, and on Error it may show a message box. The constructors hand that receiver to the
 * parent and tie auto retry to the static message flag. showDialog shows the dialog and then
 * starts the request.
 */
package com.ixsaro.network.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixsaro.network.AhoHttpListener;
import com.ixsaro.network.AhoHttpParameter;
import com.ixsaro.service.ResultReceiver;
import com.ixsaro.util.AhoUtil;

import org.json.JSONObject;

public class AhoProtocolDialog extends AhoApiOperation {
	private Context context = null;

	private AhoHttpListener ahoHttpListener = null;

	private static String title = "Request";
	private ProgressDialog dlg;
	private boolean _isStaticMessage = false;
	/**
	 * The parent has its own mReceiver field. This one does not replace it, so the parent uses it
	 * only through super.setReceiver.
	 */
	private ResultReceiver mReceiver = null;

	public AhoProtocolDialog(AhoHttpParameter _param) throws Exception {
		super(_param.getContext(), _param);
		init();
		// init must come first, because mReceiver is null until init creates it. With this
		// constructor the static message flag stays false, so auto retry is off.
		super.setReceiver(mReceiver);
		this.setAutoRetry(is_isStaticMessage());
	}

	public AhoProtocolDialog(AhoHttpParameter _param, boolean _isStaticMessage) throws Exception {
		super(_param.getContext(), _param);
		// The flag is set before setAutoRetry reads it, so passing true also turns on retries.
		set_isStaticMessage(_isStaticMessage);
		init();
		super.setReceiver(mReceiver);
		this.setAutoRetry(is_isStaticMessage());
	}

	public static void MessageBox(Context mContext, String msg) {
		// The box is shown only when ischeck finds the context's class is the top activity.
		if (ischeck(mContext)) {
			AlertDialog.Builder msgbox = new AlertDialog.Builder(mContext);
			msgbox.setMessage(msg);
			msgbox.setCancelable(false);
			msgbox.setPositiveButton("\u022e\ufffd\ufffd", null);
			msgbox.show();
		}
	}

	private void finish(boolean isSuccess, String response, JSONObject jsonData) {

		if (ahoHttpListener != null) {
			ahoHttpListener.onClose(isSuccess, response, jsonData);
		}
	}

	/**
	 * Asks ActivityManager for the single most recent task and compares its top activity's class
	 * name with the context's class name. An empty list leaves the result false.
	 */
	public static boolean ischeck(Context conText) {

		boolean b = false;

		ActivityManager activity_manager = (ActivityManager) conText.getSystemService(Context.ACTIVITY_SERVICE);

		java.util.List<ActivityManager.RunningTaskInfo> task_info = activity_manager.getRunningTasks(1);

		for (ActivityManager.RunningTaskInfo it : task_info) {
			String run_activity_name = conText.getClass().toString();
			Log.d("classname", "" + conText.getClass().getName().toString());
			Log.d("classname2", "" + it.topActivity.getClassName());
			if (it.topActivity.getClassName().equals(conText.getClass().getName().toString())) {
				// 최상위 액티비티 진입
				b = true;
				Log.e("ABCApplication", "ABCApplication is running");
				break;
			}
		}
		return b;

	}

	/**
	 * The dialog is built only when both the parameter and the context exist. Its cancel button
	 * calls cancel(true), which reaches onCancelled and sends the Canceled code that dismisses the
	 * dialog.
	 */
	protected void InitializeDialog() {
		if (ahoHttpParameter != null) {
			if (context != null) {
				dlg = new ProgressDialog(context);
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.setMessage("wait");
				dlg.setCancelable(false);
				dlg.setButton("\u022e\ufffd\ufffd", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AhoProtocolDialog.this.cancel(true);
					}
				});
				// The context must be an Activity, or this cast throws ClassCastException.
				dlg.setOwnerActivity((Activity) context);
			}
		}
	}

	public void cancel() {
		cancel(true);
	}

	/**
	 * Setting dlg to null makes a second close do nothing.
	 */
	public void close() {

		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
	}

	public AhoHttpListener getAhoHttpListener() {
		return ahoHttpListener;
	}

	/**
	 * Throws when the parameter or its context is null. In that case neither the dialog nor the
	 * receiver is built.
	 */
	public void init() throws Exception {

		if (ahoHttpParameter == null) {
			throw new Exception("ahoHttpParameter is null");
		}

		this.context = ahoHttpParameter.getContext();
		if (context == null) {
			throw new Exception("ahoHttpParameter.getContext() is null");
		}

		InitializeDialog();

		// Handler() binds to the calling thread's Looper, so init must run on a thread that has
		// one, and results are handled there.
		mReceiver = new ResultReceiver(new Handler()) {

			@Override
			public void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == AhoAPIStatus.Request.status()) {
					dlg.setMessage(AhoProtocolDialog.title);
				} else if (resultCode == AhoAPIStatus.Parsing.status()) {
					dlg.setMessage("Parsing");
				} else if (resultCode == AhoAPIStatus.Finished.status()) {
					// 요청 끝

					dlg.setMessage("Finished");

					// The message box depends on the AhoUtil check, but finish below still reports
					// true either way.
					if (objResponse != null) {
						if (!AhoUtil.isResponseSuccess(objResponse)) {
							if (is_isStaticMessage()) {
								AhoProtocolDialog.MessageBox(ahoHttpParameter.getContext(),
										resultData != null ? resultData.getString(API_MESSAGE) : null);
							}
						}
					}

					// Finished is sent only after success, so objResponse has been set by the time
					// this runs.
					finish(true, AhoUtil.getSession(objResponse), objResponse);
					dlg.dismiss();
				} else if (resultCode == AhoAPIStatus.Canceled.status()) {
					// 취소
					dlg.setMessage("Cancel");
					dlg.dismiss();
				} else if (resultCode == AhoAPIStatus.Error.status()) {
					// The listener is not called on Error or Canceled. Only the dialog is closed.
					dlg.dismiss();
					if (is_isStaticMessage()) {
						AhoProtocolDialog.MessageBox(ahoHttpParameter.getContext(),
								resultData != null ? resultData.getString(API_MESSAGE) : null);
					}
				}
			}
		};

	}

	public boolean is_isStaticMessage() {
		return _isStaticMessage;
	}

	public void setAhoHttpListener(AhoHttpListener ahoHttpListener) {
		this.ahoHttpListener = ahoHttpListener;
	}

	public void set_isStaticMessage(boolean _isStaticMessage) {
		this._isStaticMessage = _isStaticMessage;
	}

	/**
	 * dlg must have been built by init. Otherwise show throws before the request starts.
	 */
	public void showDialog() {
		dlg.show();
		super.start();
	}
}
