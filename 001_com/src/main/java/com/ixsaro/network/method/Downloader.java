/*
 * Downloads one file described by a Request into its destination path with Apache HttpClient. It
 * shows progress in a horizontal ProgressDialog counted in megabytes. If setNoti supplied a
 * layout, it also shows an ongoing notification with id 42. On success it can open the package
 * installer for the file and sends 0 with "success" to the receiver. A failure or cancel sends -1
 * with "fail". Call enqueue and the setters before start, because onPreExecute and doInBackground
 * read req, noti and the other settings.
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

import org.apache.http.Header;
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

public class Downloader extends AsyncTask<String, Integer, Long> {
    Context mContext = null;
    /**
     * Bytes written so far. This is the numerator of percent.
     */
    int progress = 0;
    /**
     * Set from the Content-Length header. It stays 100 when the header is missing.
     */
    int maxProgress = 100;
    Notification notification = null;
    NotificationManager notificationManager = null;
    RemoteViews remoteView = null;
    public static final String BUNDLE_MESSAGE_STRING = "message";
    int percent = 0;
    Handler handler = null;
    Request req = null;
    Notify noti = null;
    ResultReceiver mReceiver = null;
    private boolean isInstall = false;
    ProgressDialog pdi = null;

    /**
     * Both the dialog and Handler() need the calling thread's Looper, so construct this on the UI
     * thread with an Activity context.
     */
    public Downloader(Context _ctx) {
        this.mContext = _ctx;

        pdi = new ProgressDialog(mContext);
        pdi.setMessage("다운로드중...");
        pdi.setIndeterminate(false);
        pdi.setMax(100);
        pdi.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdi.setCancelable(false);
        pdi.setCanceledOnTouchOutside(false);

        // Copies percent into the notification's text and bar. It does nothing unless a Notify
        // layout was given.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (noti != null) {
                    notification.contentView.setTextViewText(noti.id_status_text, percent + "%");
                    notification.contentView.setProgressBar(noti.id_status_progress, 100, percent, false);
                    // Id 42 is the same one used by notify in onPreExecute and by the cancel
                    // calls, so all of them act on this one notification.
                    notificationManager.notify(42, notification);
                }
            }
        };
    }

    /**
     * Registers plain sockets on port 80 and SFSSLSocketFactory, built over an empty keystore, on
     * port 443. The client uses a thread-safe connection manager with HTTP/1.1 and UTF-8. If any
     * step throws, it returns a default client instead.
     */
    private HttpClient getHttpClient() {

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use, and loading with null creates it empty.
            trustStore.load(null, null);
            SSLSocketFactory sf = new SFSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Copies the message and queues it with no delay, so handleMessage runs on the handler's
     * thread.
     */
    private void updateDownloadProgress(Message msg) {
        Message m = Message.obtain(msg);
        handler.sendMessageDelayed(m, 0);
    }

    @Override
    protected Long doInBackground(String... params) {

        // req must already be set by enqueue, or the next line throws before the try block.
        HttpClient hc = getHttpClient();
        HttpGet get = new HttpGet(req.getUri().toString());

        try {
            HttpResponse response = hc.execute(get);

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 returns null, which onPostExecute treats as a failure.
            if (statusCode == HttpStatus.SC_OK) {
                Log.e("aaa statusCode", statusCode + "");
                Header h = response.getFirstHeader("Content-Length");
                // a chunked answer has no length: the download goes on without a known maximum
                if (h != null) {
                // The header's text looks like "Content-Length: 5242880". Removing the prefix
                // leaves "5242880" for parseInt. A value that does not parse throws, and the outer
                // catch returns null.
                String sht = h.toString();
                sht = sht.replaceAll("Content-Length: ", "");
                sht = sht.replaceAll("Content-Length: ", "");
                int len = Integer.parseInt(sht);
                maxProgress = len;
                }

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream is = null;
                    try {
                        is = entity.getContent();
                        // Integer division truncates. 5,242,880 bytes gives a max of 5, anything
                        // under 1 MiB gives 0, and an unknown length of -1 also gives 0.
                        long len2 = entity.getContentLength();
                        // progress dialog counts in megabytes
                        pdi.setMax((int) (len2 / 1024 / 1024));
                        byte[] buf = new byte[1024 * 2];
                        int len1 = 0;
                        // The destination Uri's string form is used directly as a file path.
                        OutputStream output = new FileOutputStream(new File(req.getDestinationUri().toString()));

                        while (true) {
                            len1 = is.read(buf, 0, buf.length);
                            if (len1 > 0) {

                                output.write(buf, 0, len1);
                                progress += len1;

                                // For example, 1,048,576 of 5,242,880 bytes gives 20.0, stored as
                                // percent 20.
                                double d = ((double) progress / (double) maxProgress) * 100;

                                // Only whole megabytes are published, so the dialog moves once per
                                // MiB, matching its max.
                                publishProgress(progress / 1024 / 1024);

                                percent = (int) d;
                            } else {
                                Log.e("aaa read", String.format("%d", len1));
                            }

                            // read returns -1 at end of stream. A return of 0 also ends the loop
                            // here.
                            if (len1 <= 0) {
                                break;
                            }
                        }
                    } finally {
                        // The input is closed and the entity consumed even when a read or write
                        // throws.
                        if (is != null) {
                            is.close();
                        }
                        entity.consumeContent();
                    }
                }
            } else {
                Log.e("aaa ImageDownloader",
                        "Error " + statusCode + " while retrieving bitmap from " + req.getUri().toString());
                return null;
            }
        } catch (Exception e) {
            // Could provide a more explicit error message for IOException or
            // IllegalStateException
            get.abort();
            Log.d("ImageDownloader", "Error while retrieving bitmap from " + req.getUri().toString(), e);
            return null;
        }
        return Long.valueOf(0);
    }

    /**
     * Only stores the request and returns 0. The download begins when start is called.
     */
    public long enqueue(Request _req) {
        long result = 0;
        req = _req;
        return result;
    }

    public boolean isInstall() {
        return isInstall;
    }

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
        if (pdi != null) {
            pdi.dismiss();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Long result) {
        // The dialog is dismissed first, so it closes on every outcome.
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

            // mContext must be an Activity to launch the installer for a result.
            if (isInstall) {
                Activity a = (Activity) mContext;
                Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                Uri uri = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(new File(req.getDestinationUri().toString()));
                } else {
                    uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",
                            new File(req.getDestinationUri().toString()));
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
                promptInstall.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                // The installer's outcome reaches the Activity's onActivityResult with request
                // code 2.
                a.startActivityForResult(promptInstall, 2);
                Log.i("APKInstall", "APK installed");
            }

            // "success" is sent after the installer is launched.
            if (mReceiver != null) {
                Bundle b = new Bundle();
                b.putString(BUNDLE_MESSAGE_STRING, "success");
                mReceiver.send(0, b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is visible when reading
        // starts.
        pdi.show();
        Toast.makeText(mContext, "start download", Toast.LENGTH_SHORT);
        if (noti != null) {
            Intent notifyIntent = new Intent(mContext, Downloader.class);
            PendingIntent pendingActivity = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

            notification = new Notification(android.R.drawable.ic_dialog_info, req.getTitle(),
                    System.currentTimeMillis());

            // An ongoing notification cannot be swiped away. It stays until cancel(42).
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = pendingActivity;

            remoteView = new RemoteViews(mContext.getPackageName(), noti.id_layout);
            notification.contentView = remoteView;
            // RemoteViews로 넣었던 컨트롤러들에 setResource 함수를 통하여 ID 지정

            notification.contentView.setImageViewResource(noti.id_status_icon, android.R.drawable.ic_dialog_info);

            notification.contentView.setTextViewText(noti.id_status_text, req.getDescription());

            // The bar's max is 100, and it starts at progress, which is 0 for a new task.
            notification.contentView.setProgressBar(noti.id_status_progress, 100, progress, false);

            // notificationManager is assigned only here. The handler and the cancel calls test
            // noti instead, so setNoti must not be called after start.
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(42, notification);
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is in whole megabytes, the same unit used for the dialog's max.
        pdi.setProgress(values[0]);
    }

    public void setInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

    public void setNoti(Notify _noti) {
        noti = _noti;
    }

    public void setReceiver(ResultReceiver resultReceiver) {
        mReceiver = resultReceiver;
    }

    /**
     * An AsyncTask executes only once, so a new Downloader is needed for each download.
     */
    public void start() {
        this.execute();
    }
}
