/*
 * Downloads the file at a request's URI to its destination path on a background thread, showing a
 * modal progress dialog counted in megabytes and, when a Notify is set, an ongoing notification
 * posted under id 42. Callers build it with a Context, pass the Request to enqueue, optionally
 * call setNoti, setReceiver and setInstall, then call start; onPreExecute and doInBackground both
 * read the request, so enqueue must come first. doInBackground returns 0 on success and null on
 * failure, and onPostExecute turns that into receiver code 0 with "success" or -1 with "fail".
 * With the install flag set, a finished download goes to the package installer through the
 * Context, which must then be an Activity.
 */
package kr.co.ixsaro.hybrid;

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

import com.ixsaro.network.method.Request;
import com.ixsaro.network.method.SFSSLSocketFactory;
import com.ixsaro.service.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
 * The String params are ignored, progress values are whole megabytes, and the Long result is
 * either 0 or null.
 */
public class Downloader extends AsyncTask<String, Integer, Long> {

	Context mContext = null;
	/**
	 * Running count of bytes written, added to in doInBackground and drawn as the starting bar
	 * value in onPreExecute, where it is still 0 on a fresh task.
	 */
	int progress = 0;
	/**
	 * Byte total used as the divisor for the percent; stays 100 when the response carries no
	 * Content-Length header.
	 */
	int maxProgress = 100;

  	Notification notification = null;
  	NotificationManager notificationManager = null;
  	RemoteViews remoteView = null;
  	
  	/**
  	 * Last computed percent, written on the worker thread and read by the handler when it redraws
  	 * the notification.
  	 */
  	int percent = 0;
  	Handler handler = null;
  	
  	public static final String BUNDLE_MESSAGE_STRING = "message";
  	
	Request req = null;
	Notify noti = null;
	
	ResultReceiver mReceiver = null;
	private boolean isInstall = false;
	
	ProgressDialog pdi = null;
	public Downloader (Context context) {
		mContext = context;
		
		// Back presses and outside touches cannot close the dialog, so it stays up until
		// onPostExecute or onCancelled dismisses it.
		pdi = new ProgressDialog(mContext);
		pdi.setMessage("다운로드중...");
		pdi.setIndeterminate(false);
		pdi.setMax(100);
		pdi.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdi.setCancelable(false);
		pdi.setCanceledOnTouchOutside(false);
		
		
		// The no-argument Handler binds to the looper of the thread that builds this task; it
		// returns early without a Notify because notification and notificationManager are only
		// created in onPreExecute when noti is set.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (noti == null)
					return;
				notification.contentView.setTextViewText(noti.id_status_text, percent + "%");
				notification.contentView.setProgressBar(noti.id_status_progress, 100, percent, false);
				notificationManager.notify(42, notification);
		                	
		};
	};
	}


	/**
	 * Builds an HTTP 1.1 client with UTF-8 content charset, plain sockets for http on port 80 and
	 * SFSSLSocketFactory over an empty key store for https on port 443; if any step throws, it
	 * falls back to a DefaultHttpClient with default settings.
	 */
	private HttpClient getHttpClient(){
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and password initializes an empty store; a KeyStore that
			// was never loaded throws when used.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SFSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			 HttpParams params = new BasicHttpParams();
			 HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
             HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

             SchemeRegistry schReg = new SchemeRegistry();
             schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
             schReg.register(new Scheme("https", sf, 443));

			 ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schReg);

			 return new DefaultHttpClient(manager, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}

	}

    private void updateDownloadProgress(Message msg) {
        final Message message = Message.obtain(msg);
        handler.sendMessageDelayed(message, 0);
    }
	@Override
	protected Long doInBackground(String... arg0) {
		HttpClient arrayOfFactoryCookies = getHttpClient();
		
		// req is read here outside the try, so enqueue must have been called before start.
		HttpGet localHttpGet = new HttpGet(req.getUri().toString());
		
		 try
		    {
		      HttpResponse localHttpResponse = arrayOfFactoryCookies.execute(localHttpGet);
		      
		      int statusCode = localHttpResponse.getStatusLine().getStatusCode();

		      // Any status other than 200, including other 2xx codes, ends the task with null and
		      // writes no file.
		      if (statusCode != 200) {
						
		        Log.e("aaa ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + req.getUri().toString());

		        return null;
		      }
		      Log.e("aaa statusCode", "" + statusCode);
		      
			 // a chunked answer has no length: the download goes on without a known maximum
			 if (localHttpResponse.getFirstHeader("Content-Length") != null) {
			 // The header's string form is "Content-Length: <value>", so removing the prefix
			 // leaves the number; a value that is not a valid int makes parseInt throw, which the
			 // outer catch turns into null.
			 String contentLength = localHttpResponse.getFirstHeader("Content-Length").toString().replaceAll("Content-Length: ", "");
			 contentLength = contentLength.replaceAll("Content-Length: ", "");
			 maxProgress = Integer.parseInt(contentLength);
			 }
		      
		      HttpEntity entity = localHttpResponse.getEntity();
			 
		      if (entity != null)
		      {
		        InputStream in = null;
		        try {
						   in = entity.getContent();
						   // getContentLength is negative when the length is unknown, which gives
						   // a dialog max of 0; 3,500,000 bytes gives a max of 3 after integer
						   // division.
						   long totalBytes = entity.getContentLength();
						   
						   // dialog progress is counted in megabytes
						   pdi.setMax((int)(totalBytes/1024/1024));
						   
						   byte[] buffer = new byte[2048];
						
								      // The destination is used as a plain file path and
								      // FileOutputStream truncates any existing file there.
								      OutputStream output = new FileOutputStream(new File(req.getDestinationUri().toString()));
								        int redCount = 0;
								        do{
								            // Reads at most 2048 bytes per pass; the loop stops
								            // once read returns -1 at the end of the stream.
								            redCount = in.read(buffer, 0, buffer.length);
								            if(redCount > 0)
								            {
													output.write(buffer, 0, redCount);	
													progress += redCount;
													// Percent of maxProgress, for example 512,000 of
													// 2,048,000 bytes gives 25.
													int per = (int) ((progress / (double)maxProgress) * 100);
													// Publishes whole megabytes, the same unit as the
													// dialog max: 5,242,880 bytes shows 5, delivered to
													// onProgressUpdate on the UI thread.
													publishProgress((progress/1024/1024));
													
													percent = per;
								            }else{
								            	Log.e("aaa read", String.format("%d", redCount));
								            }
								        }while(redCount > 0);
		          }
		        finally {
		        	
		          // Closing the input and consuming the entity hand the connection back to the
		          // manager, also when the copy throws.
		          if (in != null) {
		            in.close();
		          }
		          entity.consumeContent();
		        }
		      }
		      
		    }
		    catch (Exception localException)
		    {
		      // Aborting drops the connection before the failure is reported as null.
		      localHttpGet.abort();
		      Log.d("ImageDownloader", "Error while retrieving bitmap from " + req.getUri().toString(), localException);
		      return null;
		    }
		    // Also reached when the response has no entity, so no file is written yet the task
		    // still counts as success.
		    return 0L;
	}
	
	/**
	 * Only stores the request for onPreExecute and doInBackground; it starts nothing and always
	 * returns 0.
	 */
	public long enqueue(Request params) {
		this.req = params;
		
		
		return 0;
	}


	public boolean isInstall() {
		return isInstall;
	}


	@Override
	protected void onCancelled() {
		// notificationManager is only assigned in onPreExecute when noti is non-null, so the same
		// check guards it here.
		if(noti != null){
			notificationManager.cancel(42);
		}

		if(mReceiver != null){
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_MESSAGE_STRING, "fail");
			// -1 with "fail" is the same signal onPostExecute sends for a null result.
			mReceiver.send(-1, bundle);
		}
		
		if (pdi != null)
			pdi.dismiss();
		super.onCancelled();
	}


	@Override
	protected void onPostExecute(Long result) {
		Log.e("posetExecute result : ", "" + result);
		pdi.dismiss();
		Toast.makeText(mContext, "end download", Toast.LENGTH_SHORT); 
		// Any exception in this block, such as a ClassCastException when the Context is not an
		// Activity, is only printed and no result reaches the receiver.
		try {
			
			if(noti != null){
				notificationManager.cancel(42);
			}

			if(result != null){
				if(isInstall){
					 
					  Activity  activity = (Activity) mContext;
					  Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					  Uri fileUri = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(req.getDestinationUri().toString()));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						fileUri = Uri.fromFile(new File(req.getDestinationUri().toString()));
					}
				intent.setDataAndType(fileUri, "application/vnd.android.package-archive"); 
					// EXTRA_RETURN_RESULT asks the installer to report back, and
					// startActivityForResult delivers that report to the activity under
					// AhoInterface.REQUESTCODE_2.
					intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				activity.startActivityForResult(intent,AhoInterface.REQUESTCODE_2);
					        
					       Log.i("APKInstall", "APK installed"); 
					// Success is sent as soon as the installer is launched, before the user
					// completes the install.
					if(mReceiver != null){
						Bundle bundle = new Bundle();
						bundle.putString(BUNDLE_MESSAGE_STRING, "success");
						mReceiver.send(0, bundle);
					}
					        
				}else{
					if(mReceiver == null){
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString(BUNDLE_MESSAGE_STRING, "success");
					mReceiver.send(0, bundle);
					
				}
			}else{
				// A null result means the download failed; without a receiver nothing more
				// happens.
				if(mReceiver == null){
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString(BUNDLE_MESSAGE_STRING, "fail");
				mReceiver.send(-1, bundle);
				
			}        
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}


	@Override
	protected void onPreExecute() {
		pdi.show();
		
		Toast.makeText(mContext, "start download", Toast.LENGTH_SHORT);

		// The notification is built only with a Notify, whose ids select the custom layout and its
		// icon, text and progress views; it uses the fixed id 42 that the handler, onCancelled and
		// onPostExecute also use.
		if (noti != null) {
			Intent localIntent = new Intent(mContext, Downloader.class);

			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, localIntent, PendingIntent.FLAG_IMMUTABLE);
			notification = new Notification(android.R.drawable.ic_dialog_info, req.getTitle(), System.currentTimeMillis());
			// The ongoing flag keeps the notification from being swiped away, so only cancel(42)
			// removes it.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = contentIntent;

			remoteView = new RemoteViews(mContext.getPackageName(), noti.id_layout);
			notification.contentView = remoteView;

			notification.contentView.setImageViewResource(noti.id_status_icon, android.R.drawable.ic_dialog_info);
			notification.contentView.setTextViewText(noti.id_status_text, req.getDescription());
			notification.contentView.setProgressBar(noti.id_status_progress, 100, progress, false);

			notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(42, notification);
		}

		super.onPreExecute();
	}


	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is megabytes downloaded, matching the max set in doInBackground.
		pdi.setProgress(values[0]);
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public void setNoti(Notify noti) {
		this.noti = noti;
	}
	public void setReceiver(ResultReceiver receiver) {
		mReceiver = receiver;
	}
	/**
	 * Runs the task without parameters; an AsyncTask can be executed only once, so each download
	 * needs a new instance.
	 */
	public void start() {
		execute();
	}


}
