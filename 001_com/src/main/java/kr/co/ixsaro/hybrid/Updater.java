/*
 * Downloads one file over HTTP on a background thread with a progress dialog, then can open the
 * package installer on it. Callers pass a Request to enqueue, may set a resource map, a receiver
 * and the install flag, then call start. doInBackground streams the body to the destination path
 * and publishes whole megabytes. onPostExecute launches the installer if asked and reports
 * success, while a null result goes through onCancelled.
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

import com.ixsaro.service.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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

public class Updater extends AsyncTask<String, Integer, Long> {
	
	public static final String BUNDLE_MESSAGE_STRING = "message";
	
	Context mContext = null;
	
	//Download progress
	int progress = 0;
	int maxProgress = 100;
	
	//Download status
	Notification notification = null;
	NotificationManager notificationManager = null;
	RemoteViews remoteView = null;
	
	int percent = 0;
	Handler handler = null;
	
	//Download source
	Request req = null;
	
	//Resource id map
	Notify noti = null;
	
	//Download result callback receiver
	ResultReceiver mReceiver = null;
	
	private boolean isInstall=false;

	ProgressDialog pdi=null;
	
	/**
	 * The context must be an Activity when install is enabled, since onPostExecute casts it;
	 * Handler() needs a Looper on the constructing thread.
	 */
	public Updater(Context context) {
		
		mContext = context;

		pdi = new ProgressDialog(mContext);
		pdi.setMessage("다운로드중...");
		pdi.setIndeterminate(false);
		pdi.setMax(100);
		pdi.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdi.setCancelable(false);
		pdi.setCanceledOnTouchOutside(false);

		// Refreshes the notification's text and bar from percent and re-posts it under id 42;
		// guarded by noti because notification and notificationManager are created in onPreExecute
		// only when a map is set.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				if(noti!=null){
					notification.contentView.setTextViewText(noti.id_status_text, percent+"%");
					notification.contentView.setProgressBar(noti.id_status_progress, 100, percent, false);
					notificationManager.notify(42, notification);
				}
			}
		};
	}

	/**
	 * Plain sockets on port 80 and the default SSL factory on 443 share a thread-safe connection
	 * manager; any exception while building falls back to a default client.
	 */
	private HttpClient getHttpClient() {
		try {
			SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", factory, 443));
			
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}

	}

	private void updateDownloadProgress(Message msg) {

		Message newMsg = null;
		newMsg = Message.obtain(msg);
		handler.sendMessageDelayed(newMsg, 0);
	}

	@Override
	protected Long doInBackground(String... params) {
		
		HttpClient client = getHttpClient();

		// req is read outside the try block, so enqueue must run before start or this line throws
		// out of doInBackground.
		HttpGet getRequest = new HttpGet(req.getUri().toString());
		
		try {

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			
			// Any status other than 200, including other 2xx codes, yields null, which
			// onPostExecute treats as a failure.
			if (statusCode != HttpStatus.SC_OK) {
				
				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from "
						+ req.getUri().toString());
				
				return null;
			}

			// a chunked answer has no length: the download goes on without a known maximum
			if (response.getFirstHeader("Content-Length") != null) {
			// toString gives "Content-Length: 5242880"; stripping the prefix leaves "5242880" for
			// parseInt, and a malformed value throws into the outer catch.
			String contentLength = response.getFirstHeader("Content-Length").toString()
										   .replaceAll("Content-Length: ", "")
										   .replaceAll("Content-Length: ", "");
			
			maxProgress = Integer.parseInt(contentLength);
			}
			
			HttpEntity entity = response.getEntity();
			
			InputStream is = null;
			OutputStream os = null;
			if (entity != null) {
				try {
					
					is = entity.getContent();

					//ProgressDialog (MB 단위)
					long fileLength = entity.getContentLength() ;
					// Integer division to whole megabytes: 5,242,880 bytes gives 5, anything under
					// 1,048,576 gives 0, and an unknown length of -1 also gives 0.
					Integer lenghtOfFile = (int)(fileLength/1024/1024);
					pdi.setMax(lenghtOfFile);
					
					byte[] buf = new byte[2048];
					int ret = 0;
					os = new FileOutputStream( new File(req.getDestinationUri().toString()));
					while(true){
						ret = is.read(buf, 0, buf.length);
						if(ret > 0) {
							os.write(buf, 0, ret);
							progress+=ret;
							// progress counts bytes across reads; for example 3,200,000 bytes
							// publishes 3, on the same megabyte scale as the dialog's maximum.
							publishProgress(progress/1024/1024);
						}
						else {
							Log.d("read", String.format("%d",ret));
							break;
						}
					}
					
				} finally {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Abort releases the connection; any exception here, including file or parse errors,
			// ends the task with null.
			getRequest.abort();
			Log.d("ImageDownloader",
					"Error while retrieving bitmap from " + req.getUri().toString(),e);
			return null;
		}
		
		return (long)0;
	}
	
	
	
	/**
	 * Only stores the request; start begins the download.
	 */
	public long enqueue(Request req){
		
		this.req = req;
		
		return (long)0;
	}

	public boolean isInstall() {
		return isInstall;
	}
	/**
	 * Removes notification 42, sends code -1 with "fail" and closes the dialog; each step is
	 * guarded, so it also works with no map or receiver.
	 */
	protected void onCancelled() {
		
		if(noti!=null)
			notificationManager.cancel(42);
		
		//appl 인터페이스 callback 이벤트 처리 
		if(mReceiver!=null){
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_MESSAGE_STRING, "fail");
			mReceiver.send(-1, bundle);
		}

		if(pdi!=null)
			pdi.dismiss();
		
		super.onCancelled();
	};
	
	/**
	 * Any exception below, such as a ClassCastException for a non-Activity context, is only
	 * printed, and the receiver then hears neither success nor fail.
	 */
	protected void onPostExecute(Long result) {
		pdi.dismiss();
		Toast.makeText(mContext,"end download",Toast.LENGTH_SHORT);
		try {
			
			if(noti!=null)
				notificationManager.cancel(42);
		
			if(result == null) {
				// a failed download ends as a cancelled one: -1 / fail, no installer
				onCancelled();
				return;
			}

			if(isInstall){
				Toast.makeText(mContext,"install apk",Toast.LENGTH_SHORT);
				
				Activity v = (Activity)mContext;
				Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
				Uri uri;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(req.getDestinationUri().toString()));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}else{
					uri = Uri.fromFile(new File(req.getDestinationUri().toString()));
				}
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				v.startActivityForResult(intent, AhoInterface.REQUESTCODE_4);
				
				Log.i("APKInstall","APK installed");
				}

			
			//appl 인터페이스 callback 이벤트 처리 
			if(mReceiver!=null){
				Bundle bundle = new Bundle();
				bundle.putString(BUNDLE_MESSAGE_STRING, "success");
				mReceiver.send(0, bundle);
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	};
	
	/**
	 * Reads req's title and description when a map is set, so enqueue must come first.
	 */
	@Override
	protected void onPreExecute() {
		
		pdi.show();
		Toast.makeText(mContext,"start download",Toast.LENGTH_SHORT);
		
		if(noti!=null){
			
			Intent notificationIntent = new Intent(mContext, Updater.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			
			notification = new Notification(android.R.drawable.ic_dialog_info, req.getTitle(), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = contentIntent;
			
			remoteView = new RemoteViews(mContext.getPackageName(), noti.id_layout);
			
			notification.contentView = remoteView;
			notification.contentView.setImageViewResource(noti.id_status_icon, android.R.drawable.ic_dialog_info);
			notification.contentView.setTextViewText(noti.id_status_text, req.getDescription());
			notification.contentView.setProgressBar(noti.id_status_progress, 100, progress, false);
			
			notificationManager =  (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.notify(42, notification);
			
		}
		
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
		pdi.setProgress(values[0]);
	}
	
	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}
	
	/**
	 * Must be set before start, because onPreExecute alone decides from it whether to build the
	 * notification.
	 */
	public void setNoti(Notify noti) {
		this.noti = noti;
	}
	
	public void setReceiver(ResultReceiver mReceiver) {
		this.mReceiver = mReceiver;
	}
	
	/**
	 * AsyncTask runs an instance once: a second start throws IllegalStateException, so each
	 * download needs a new Updater.
	 */
	public void start(){
		
		this.execute();	
	}
}
