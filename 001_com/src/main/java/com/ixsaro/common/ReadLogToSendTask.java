/*
 * Collects the device log and hands it to an email chooser. onPreExecute shows a cancellable
 * progress dialog and writes build details to the log. doInBackground then dumps logcat output
 * into a StringBuilder off the main thread. onPostExecute closes the dialog, keeps only the newest
 * part of the text and starts a send intent. The dialog field is shared between these steps and is
 * created only by showProgressDialog.
 */
package com.ixsaro.common;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ReadLogToSendTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {
	private String TAG = "AnyWayLog";
	private Context mContext;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Upper bound, in characters, on the log text put into the send intent; older text beyond it
	 * is dropped.
	 */
	private static final int MAX_LOG_MESSAGE_LENGTH = 100000;
	
	public ReadLogToSendTask(Context c){
		mContext = c;
	}
	
	/**
	 * Does nothing when the dialog was never created or is already closed, for example after the
	 * user cancelled it.
	 */
	private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
           	mProgressDialog = null;
        }
    }
	
	@Override
	protected StringBuilder doInBackground(ArrayList<String>... logLevels) {
		StringBuilder log = new StringBuilder();
        try {
        	ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            commandLine.add("-v");
            commandLine.add("time");
            // Only the first list passed to execute is used; its strings, such as filter specs,
            // are appended as extra logcat arguments after the fixed -d -v time options.
            ArrayList<String> cmdLineLogLevels =
                    logLevels != null && logLevels.length > 0 ? logLevels[0] : null;
            
            if (cmdLineLogLevels != null)
            	commandLine.addAll(cmdLineLogLevels);
            
            Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            // The -d option makes logcat dump its current buffer and exit, so the stream ends and
            // this loop finishes; on an IOException the builder keeps the lines read so far.
            while ((line = br.readLine()) != null) {
                log.append(line);
                log.append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "CollectLogTask.doInBackground failed", e);
        }
        return log;
	}
	/**
	 * Runs on the main thread before doInBackground, so the build details logged here are already
	 * in the buffer when logcat -d dumps it, unless the extra arguments filter them out.
	 */
	protected void onPreExecute() {
		showProgressDialog("Read Log");
		
        Log.e("BOARD", Build.BOARD);
        Log.e("BRAND", Build.BRAND);
        Log.e("CPU_ABI", Build.CPU_ABI);
        Log.e("DEVICE", Build.DEVICE);
        Log.e("DISPLAY", Build.DISPLAY);
        Log.e("FINGERPRINT", Build.FINGERPRINT);
        Log.e("HOST", Build.HOST);
        Log.e("ID", Build.ID);
        Log.e("MANUFACTURER", Build.MANUFACTURER);
        Log.e("MODEL", Build.MODEL);
        Log.e("PRODUCT", Build.PRODUCT);
        Log.e("TAGS", Build.TAGS);
        Log.e("TYPE", Build.TYPE);
        Log.e("USER", Build.USER);
        Log.e("VERSION.CODENAME", Build.VERSION.CODENAME);
        Log.e("VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);
        Log.e("VERSION.RELEASE", Build.VERSION.RELEASE);
        Log.e("VERSION.SDK", Build.VERSION.SDK);
        Log.e("VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        Log.e("TIME", String.valueOf(Build.TIME));
        
	}
	protected void onPostExecute(StringBuilder logContent) {
		if (logContent != null) {

			dismissProgressDialog();

            // trim the log to the requested size (shave off from the front).
            int offset = Math.max(logContent.length() - MAX_LOG_MESSAGE_LENGTH, 0);
            if (offset > 0) {
            	logContent.delete(0, offset);
            }
            
        	Intent intent = new Intent(Intent.ACTION_SEND);
        	intent.setType("plain/text");
        	intent.putExtra(Intent.EXTRA_SUBJECT, "log Send");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "logs@mail.example" });
			// This replaces the type set above, so only this value goes out with the intent.
			intent.setType("text/plan"); 
			intent.putExtra(Intent.EXTRA_TEXT,logContent.toString());

			try {
				// The chooser lets the user pick any app that handles the send action; if none
				// exists, a toast is shown instead.
				mContext.startActivity(Intent.createChooser(intent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(mContext,"There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			dismissProgressDialog();
			Toast.makeText(mContext, "Read Log Fail", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	void showProgressDialog(String msg) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(true);
        // Cancelling the dialog cancels the task with interruption allowed; AsyncTask then calls
        // onCancelled instead of onPostExecute.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                cancel(true);
            }
        });
        mProgressDialog.show();
    }

}
