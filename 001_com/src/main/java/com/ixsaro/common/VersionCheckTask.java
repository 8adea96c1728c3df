/*
 * Fetches a small XML reply from a server URL to learn a version string and a URL, then reports
 * both to a listener. doInBackground does the HTTP request and parses the reply by string
 * replacement. It stores the results in fields that onPostExecute reads on the main thread. It
 * returns 1 on success and 0 on any failure, and a failure shows a toast instead. Set the listener
 * before calling execute.
 */
package com.ixsaro.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class VersionCheckTask extends AsyncTask<ArrayList<String>, Void, Long> {
	private String TAG = "AnyWayLog";
	private Context _context;
	private ProgressDialog mProgressDialog;
	private String _version = null;
	private String _serverUrl = null;
	private String _serverVersion = null;
	private IVersionCheck _onVersionCheck = null;
	
	public VersionCheckTask(Context context, String version, String SeverUrl){
		_context = context;
		_version = version;
		_serverUrl = SeverUrl;
		_serverVersion = null;
	}
	
	private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
           	mProgressDialog = null;
        }
    }
	
	public interface IVersionCheck{
		void onVersionCheckListner(String serverVersion, String url );
	}
	
	/**
	 * Optional; with no listener, a successful check still closes the dialog but reports nothing.
	 */
	public void setOnVersioncheckListener(IVersionCheck listner){
		_onVersionCheck = listner;
	}
	
	@Override
	protected Long doInBackground(ArrayList<String>... commands) {
		try{
			try{
				
				URL url = new URL(_serverUrl);
				HttpURLConnection conn = null;
				
				
				try{
					conn = (HttpURLConnection) url.openConnection();
				
				// Any other status returns 0.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
		
					String line = "";
					String read;
					
					// read until end of stream, not only what is already buffered
					while ((read = reader.readLine()) != null) {
						line += read;
					}
		
					Log.i("tag", line);
					// Example: a reply of the expected form ending in
					// <version>2.1</version><url>U</url></row></release></AnyWay> is cut by both
					// replacements to 2.1</version><url>U, which the split below turns into
					// version 2.1 and URL U. replaceAll treats its first argument as a regex,
					// hence the escaped question marks.
					line = line
						.replaceAll(
								"<\\?xml version=\\'1.0\\' encoding=\\'UTF-8\\'\\?><AnyWay><release><row><version>",
								"");
				
					line = line.replaceAll("</url></row></release></AnyWay>", "");
					
					String [] aa = line.split("</version><url>");
					
					_serverVersion = aa[0];
					// Overwrites the request URL with the parsed one, which is what the listener
					// receives. A reply without the separator leaves a single element; the
					// resulting ArrayIndexOutOfBoundsException is caught by the outer handler,
					// which returns 0.
					_serverUrl = aa[1];
					
				} else {
					System.out.println("HTTP connection response !=  HTTP_OK");
					return 0L;
				}
			}catch(IOException e){
				e.printStackTrace();
				
				return 0L;
			}finally{
				// Runs on every path out of the inner try, including the early returns.
				if (conn != null){
					conn.disconnect();
				} 
			}
			
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
			return 0L;
		}
		}catch( Exception ex){
			
			ex.printStackTrace();
			return 0L;
		}
		
		return 1L;
	}
	protected void onPreExecute() {
		showProgressDialog("Check Version");
	}
	/**
	 * A positive value means doInBackground parsed a reply and set both fields read below.
	 */
	protected void onPostExecute(Long is_error) {
		if (is_error > 0L) {

			dismissProgressDialog();
			if (_onVersionCheck != null)
				_onVersionCheck.onVersionCheckListner(_serverVersion, _serverUrl);
			
		}else{
			dismissProgressDialog();
			Toast.makeText(_context, "Check Version Fail", Toast.LENGTH_SHORT).show();
		}
	}
	
	void showProgressDialog(String msg) {
        mProgressDialog = new ProgressDialog(_context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                cancel(true);
            }
        });
        mProgressDialog.show();
    }

}
