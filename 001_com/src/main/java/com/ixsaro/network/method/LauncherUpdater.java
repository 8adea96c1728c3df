/*
 * Downloads one file described by a Request on an AsyncTask worker thread, writes it to the
 * request's destination path and, when enabled, hands it to the system package installer. Callers
 * must call enqueue before start, and may set a Notify, the install flag and a ResultReceiver
 * beforehand. onPreExecute shows a progress dialog and, if a Notify was given, an ongoing
 * notification with id 42. doInBackground then streams the body and publishes the whole megabytes
 * written. onPostExecute reports 0 and "success" to the receiver, while a null result is routed
 * through onCancelled, which reports -1 and "fail".
 */
package com.ixsaro.network.method;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.ixsaro.service.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The String parameters are ignored, progress values are whole megabytes, and the Long result is
 * null on failure and 0 on success.
 */
public class LauncherUpdater extends AsyncTask<String, Integer, Long> {
	
	/**
	 * Bundle key under which the receiver gets "success" or "fail".
	 */
	public static final String BUNDLE_MESSAGE_STRING = "message";

	Context mContext = null;
	
	/**
	 * Running count of bytes written to the destination, divided down to megabytes before it is
	 * published.
	 */
	int progress = 0;
	/**
	 * Replaced by the Content-Length value in bytes when the response carries that header;
	 * otherwise it keeps 100.
	 */
	int maxProgress = 100;
	/**
	 * The notification, its manager and its view are only created in onPreExecute when a Notify
	 * was set, so every use of them is guarded by a noti check.
	 */
	Notification notification = null;
	NotificationManager notificationManager = null;
	RemoteViews remoteView = null;
	int percent = 0;
	Handler handler = null;

	/**
	 * Set by enqueue; onPreExecute and doInBackground dereference it, so enqueue must come before
	 * start.
	 */
	Request req = null;
	Notify noti = null;


	/**
	 * Optional; receives result code 0 on success and -1 on failure.
	 */
	ResultReceiver mReceiver = null;
	private boolean isInstall = false;
	
	ProgressDialog pdi = null;
	/**
	 * The context is used for the dialog and the notification, and is cast to Activity when
	 * installing. The no-argument Handler binds to the calling thread's Looper, so construct this
	 * on the UI thread.
	 */
	public LauncherUpdater(Context context) {
		mContext = context;
		
		pdi = new ProgressDialog(mContext);
		pdi.setMessage("다운로드중...");
		pdi.setIndeterminate(false);
		pdi.setMax(100);
		pdi.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdi.setCancelable(false);
		pdi.setCanceledOnTouchOutside(false);
		
		handler = new Handler(){
			
			// Redraws the notification's text and bar from percent and reposts it under the same
			// id 42, which replaces the earlier notification rather than adding one.
			public void handleMessage(Message msg){
				if (noti != null) {
					notification.contentView.setTextViewText(noti.id_status_text, percent+"%");
					notification.contentView.setProgressBar(noti.id_status_progress, 100, percent, false);
					notificationManager.notify(42, notification);
				}
			}
		};
		
	}
	
	/**
	 * Builds a client that serves http on port 80 and https on 443 through SFSSLSocketFactory; if
	 * any step throws, it falls back to a default DefaultHttpClient.
	 */
	private HttpClient getHttpClient() {
		 
	    HttpClient client = null;
	 
	    try {
	 
	    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	    // Loading with a null stream initialises an empty key store, a step every KeyStore needs
	    // before use.
	    trustStore.load(null, null);
	 
	    SSLSocketFactory sf = new SFSSLSocketFactory(trustStore);
	    sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	 
	    HttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	 
	    SchemeRegistry registry = new SchemeRegistry();
	    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    registry.register(new Scheme("https", sf, 443));
	 
	    // The thread-safe manager pools connections for the registry above; the finally and abort
	    // steps in doInBackground hand connections back to it.
	    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	 
	    client = new DefaultHttpClient(ccm, params); 
	 
	    } catch (Exception e) {
	    	client = new DefaultHttpClient();
	    }
	 
	    return client;
	}
	
	/**
	 * Copies the message so the handler gets its own instance, and posts it with no delay to the
	 * handler's thread, where handleMessage redraws the notification.
	 */
	private void updateDownloadProgress (Message msg) {
	    Message pending = Message.obtain(msg);
	    handler.sendMessageDelayed(pending, 0);
	  }
	
	
	/**
	 * Runs on the worker thread. Any status other than 200, or any exception, yields null; a
	 * completed copy yields 0, and onPostExecute picks its branch from that.
	 */
	@Override
	protected Long doInBackground(String... params) {
		    

		    HttpClient client = getHttpClient();
		    HttpGet getRequest = new HttpGet(req.getUri().toString());
		    
		    try{
		      HttpResponse response = client.execute(getRequest);
		      final int statusCode = response.getStatusLine().getStatusCode();

		      // Only an exact 200 counts; every other code, including other 2xx values, ends the
		      // task as a failure before the destination file is opened.
		      if (statusCode != HttpStatus.SC_OK) { 
		        Log.w("ImageDownloader", "Error " + statusCode + 
		              " while retrieving bitmap from " + req.getUri()); 
		        return null;
		      }

		      	// a chunked answer has no length: the download goes on without a known maximum
		      	if (response.getFirstHeader("Content-Length") != null) {
		      	// Header.toString gives "Name: value", so removing the prefix leaves the digits,
		      	// e.g. "Content-Length: 5242880" becomes 5242880. A value above the int range
		      	// makes parseInt throw, which the outer catch turns into null.
		      	String maxLen = response.getFirstHeader("Content-Length").toString();
				maxLen = maxLen.replaceAll("Content-Length: ", "");
				maxLen = maxLen.replaceAll("Content-Length: ", "");
				maxProgress = Integer.parseInt(maxLen);
		      	}
		      
		      HttpEntity entity = response.getEntity();

		      if (entity != null) {
		        InputStream inputStream = null;

		        try {
		        	inputStream = entity.getContent();
		        	// The length is -1 when unknown, and integer division gives 0 for anything
		        	// under 1 MiB; a 5,242,880 byte body gives a dialog maximum of 5.
		        	long length = entity.getContentLength();
		        	// the dialog counts in megabytes
		        	pdi.setMax((int)(length/(1024 * 1024)));
		        	int bufferSize = 2 * 1024;
		        	byte[] buffer = new byte[bufferSize];
		        	int len = 0;
		        	// The destination Uri's string is opened as a file path, creating or
		        	// truncating the file.
		        	OutputStream file = new FileOutputStream(new File(req.getDestinationUri().toString()));
		        	while (true) {
		        		// read returns -1 at end of stream; the loop writes every positive chunk
		        		// and stops on the first non-positive result.
		        		len = inputStream.read(buffer, 0, bufferSize);
		        	  if (len > 0) {
			        		file.write(buffer, 0, len);
			        		progress += len;

			        		// Publishes the whole megabytes written so far, on the same scale as
			        		// the dialog maximum; e.g. 3,145,728 bytes gives 3.
			        		publishProgress(progress/(1024*1024));
						}
		        	  else {
		        		  Log.d("read", String.format("%d", len));
		        	  }
		        	  
		        	  if (len <= 0) {
		        		  break;
		        	  }
		        	}

		        } finally {
		          // Closing the stream and consuming the entity release the connection even when
		          // the copy throws.
		          if (inputStream != null) {
		            inputStream.close();  
		          }
		          entity.consumeContent();
		        }
		      }
		    } catch (Exception e) {
		      // Aborting drops the request's connection so the manager does not keep a half-read
		      // response.
		      getRequest.abort();
		      Log.d("ImageDownloader", "Error while retrieving bitmap from " + req.getUri().toString(), e);
		      return null;
		    }

		    // Zero marks success; onPostExecute only tests for null.
		    return (long)0;
	}
	
	/**
	 * Only stores the request; the returned 0 is a constant, not an id.
	 */
	public long enqueue(Request request) {
		req = request;
		return 0;
	}
	
	public boolean isInstall() {
		return isInstall;
	}

	/**
	 * Also called directly from onPostExecute when the download failed, so a failure and a
	 * cancellation both remove notification 42, send -1 with "fail" and close the dialog.
	 */
	@Override
	protected void onCancelled() {
		if (noti != null) {
			notificationManager.cancel(42);
		}
		if (mReceiver != null) {
			Bundle b = new Bundle();
			b.putString(BUNDLE_MESSAGE_STRING, "fail");
			mReceiver.send(-1, b);
		}
		if(pdi !=null)
			pdi.dismiss();
		
		super.onCancelled();
	}

	/**
	 * Runs on the UI thread after doInBackground. An exception inside the try, such as a context
	 * that is not an Activity, is printed and skips the success report.
	 */
	@Override
	protected void onPostExecute(Long result) {
		pdi.dismiss();
		
		Toast.makeText(mContext, "end download", Toast.LENGTH_SHORT);
		try {
			
			if (noti != null) {
				notificationManager.cancel(42);			
			}
			
			if (result == null) {
				// a failed download ends as a cancelled one: -1 / fail, no installer
				onCancelled();
				return;
			}

			if (isInstall) {
				Toast.makeText(mContext, "install apk", Toast.LENGTH_SHORT);
				
				// Throws ClassCastException when the context is not an Activity; the catch below
				// absorbs it.
				Activity act = (Activity) mContext;
				
				Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE); 
				// NEW_TASK lets the installer start in a task of its own.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri fileUri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(req.getDestinationUri().toString()));
					install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else
					fileUri = Uri.fromFile(new File(req.getDestinationUri().toString()));
				install.setDataAndType(fileUri, "application/vnd.android.package-archive");
				act.startActivity(install); 	
				
				Log.i("APKInstall", "APK installed");					
			}
			
			// Success is reported whether or not an install was requested, and right after the
			// installer is started rather than after it finishes.
			if (mReceiver != null) {
				Bundle b = new Bundle();
				b.putString(BUNDLE_MESSAGE_STRING, "success");
				mReceiver.send(0, b);
			}
		
		}
		
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread before the worker starts; req must already be set, because the title
	 * and description are read here when a Notify is present.
	 */
	@Override
	protected void onPreExecute() {
		pdi.show();
		
		Toast.makeText(mContext, "start download", Toast.LENGTH_SHORT);
		if (noti != null) {
			Intent intent = new Intent(mContext, LauncherUpdater.class);
			// FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions require on
			// every PendingIntent.
			PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			
			notification = new Notification (android.R.drawable.ic_dialog_info, req.getTitle(),
										System.currentTimeMillis());
			// Ongoing notifications cannot be swiped away; cancel(42) in onPostExecute or
			// onCancelled removes this one.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = pending;
			
			// The layout and view ids come from Notify.setResource.
			remoteView = new RemoteViews(mContext.getPackageName(), noti.id_layout);
		    notification.contentView = remoteView;                
			notification.contentView.setImageViewResource(noti.id_status_icon , android.R.drawable.ic_dialog_info);
			notification.contentView.setTextViewText(noti.id_status_text, req.getDescription());
			notification.contentView.setProgressBar(noti.id_status_progress, 100, progress, false);
			
			notificationManager = (NotificationManager)
					mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.notify(42, notification);	

		}
		super.onPreExecute();
	}

	/**
	 * Runs on the UI thread with the megabyte count from publishProgress.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		pdi.setProgress(values[0]);
	}

	public void setInstall(boolean _isInstall) {
		isInstall = _isInstall;		
	}

	public void setNoti(Notify _noti) {
		noti = _noti;
	}
	
	public void setReceiver(ResultReceiver cb) {
		mReceiver = cb;
	}

	/**
	 * Executes with an empty parameter array. An AsyncTask runs only once, so a second start on
	 * the same instance throws IllegalStateException.
	 */
	public void start() {
		String[] params = {};
		execute(params);
	}

}
