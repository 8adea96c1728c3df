/*
 * Shows a live front-camera preview, reads QR codes from it and hands each newly seen code to the
 * shared hybrid WebView by calling its onQrCodeScanResult JavaScript function. onCreate fills the
 * location label from the JSON_STRING extra and wires the camera and detector, and onResume starts
 * a worker thread that pings updateHendler once a second. Each tick updates the clock label,
 * reverts the result label to DEFAULT_TEXT some time after the last scan, and periodically calls
 * refreshSession() in the page. mLastScanTime is shared between the detector callback, which
 * writes it, and the tick handler, which reads it.
 */
package kr.co.ixsaro.sfa.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.samsungsvc.moffice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScan extends Activity {

    private static final String TAG = "[NEKO][QRCodeScan]";

    private static final int MIN_DELEAY_MILLISECS = 2 * 1000;               // QRCORD 스캔 지연 시간
    private static final int RESET_RESULT_DELEAY = 5 * 1000;                // QRCORD 정보 리셋 시간
    private static final int REFRESH_SESSION_DELEAY = 8 * 60 * 60 * 1000;   // WEBVIEW SESSION 리셋 시간

    /**
     * Zero means no scan and no tick yet; the first tick replaces it with the current time so the
     * reset countdown starts there.
     */
    private long mLastScanTime = 0;
    /**
     * Set in onCreate, so the first refreshSession() fires about 28,800,000 ms (8 hours) after the
     * activity is created, then every 8 hours while ticks keep arriving.
     */
    private long mLastSessionTime = 0;

    SurfaceView cameraSurface;
    CameraSource cameraSource;
    WebView webView;
    Thread thread;
    /**
     * Loop flag for the worker thread; onResume sets it true and onPause sets it false.
     */
    private boolean threadRun = false;

    /**
     * Runs on the thread that builds this activity, so it may touch views directly; each message
     * is one one-second tick from the worker thread.
     */
    private Handler updateHendler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String curentTime = simpleDateFormat.format(calendar.getTime());
                resultView2.setText("현재 시간 : " + curentTime);

                long curentTimeMilis = System.currentTimeMillis();
                if( mLastScanTime == 0 ) {
                    mLastScanTime = curentTimeMilis;
                }

                // Example: a code is scanned at t=0 and the label shows something other than
                // DEFAULT_TEXT; the tick at about t=6 s sees 6000 > 5000 and restores the default.
                // It does not clear resultText, so the same code shown again is still ignored by
                // the detector.
                if( !resultView3.getText().equals(DEFAULT_TEXT)
                        && (curentTimeMilis - mLastScanTime) > RESET_RESULT_DELEAY ) {
                    setResultText(DEFAULT_TEXT);
                }

                // Subtraction of two millisecond timestamps, compared against the 8-hour constant;
                // the timestamp is updated before posting so the next refresh is a full period
                // later.
                if ((curentTimeMilis - mLastSessionTime) > REFRESH_SESSION_DELEAY) {
                    mLastSessionTime = curentTimeMilis;

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            AhoActivity.mWebView.loadUrl("javascript:refreshSession()");
                        }
                    });
                }
            }
        };

    private static final String DEFAULT_TEXT = "QR코드 스캔";
    /**
     * Last code sent to the page; a detection equal to it is dropped, so holding one code in front
     * of the camera produces a single call.
     */
    private String resultText = "";

    /**
     * Static and assigned only in onCreate; before that, setResultText only logs.
     */
    private static TextView resultView1;
    /**
     * Clock label, rewritten on every tick.
     */
    private static TextView resultView2;
    /**
     * Result label; the tick handler compares it with DEFAULT_TEXT to decide whether a reset is
     * due.
     */
    private static TextView resultView3;
    private static Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Starts the session-refresh timer from activity creation.
        mLastSessionTime = System.currentTimeMillis();

        setContentView(R.layout.activity_qrcode_scan);

        resultView1 = (TextView) findViewById(R.id.text_qr_scanner_location);
        resultView2 = (TextView) findViewById(R.id.text_qr_scanner_time);
        resultView3 = (TextView) findViewById(R.id.text_qr_scanner_result);

        webView = AhoActivity.mWebView;

        Intent intent = getIntent();
        String jsonString = intent.getStringExtra("JSON_STRING");
        try {
            // Any missing key makes get or getString throw JSONException, which skips the
            // remaining logs and leaves the location label unset.
            JSONObject params = new JSONObject(jsonString);

            Log.d(TAG, "LOCATION : " + params.get("LOCATION"));
            Log.d(TAG, "BBSID : " + params.get("BBSID"));
            Log.d(TAG, "DEVICE_ID : " + params.get("DEVICE_ID"));
            resultView1.setText("현재 위치 : " + params.getString("CENTER_CODE") + " - " + params.getString("LOCATION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cameraSurface = (SurfaceView) findViewById(R.id.cameraSurface);

        /* ******************************************************************** *\
         *                       BarcodeDetector 생성
         * ******************************************************************** */
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(256).build();       // 256: QR_CODE 포맷
        Log.d("NowStatus", "BarcodeDetector Build Complete");

        /* ******************************************************************** *\
         *                       CameraSource 생성
         * ******************************************************************** */
        //디스플레이의 Width와 Height를 구합니다.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Display size in pixels, passed below with height as the first (width) argument.
        int height = size.y;

        cameraSource = new CameraSource.Builder(this, barcodeDetector)       // builder 생성 및 활당
                .setFacing(1)                                 // FRONT CAMERA사용
                .setRequestedFps(29.8f)                                       // 화면 FPS 설정
                .setRequestedPreviewSize(height, width)                               // 화면 거로 세로 설정
                .setAutoFocusEnabled(true)                                  // 자동 Focus기능 설정
                .build();                                       //CameraSource 생성
        Log.d("NowStatus", "CameraSource Build Complete");

        /* ******************************************************************** *\
         *                       SurfaceView 사용 설정
         * ******************************************************************** */
        cameraSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without camera permission the preview stays empty and no detections arrive;
                    // permission is not requested here.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(cameraSurface.getHolder());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stopping here frees the camera whenever the surface goes away, and
                // surfaceCreated starts it again when a new surface appears.
                cameraSource.stop();
                Log.d("NowStatus", "SurfaceView Destroyed and CameraSource Stopped");
            }
        });

        /* ******************************************************************** *\
         *                       BarcodeDetector 이벤트 설정
         * ******************************************************************** */
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called on the camera source's frame-processing thread, not the UI thread, which
                // is why the page call is posted to the WebView.
                SparseArray<Barcode> barcodes = detections.getDetectedItems();

                long curentTimeMilis = System.currentTimeMillis();
                if (barcodes.size() != 0) {
                    // Only the first detected barcode in the frame is used; any others are
                    // ignored.
                    String detection = barcodes.valueAt(0).rawValue;

                    if ( !resultText.equals(detection) ) {

                        resultText = detection;
                        // Restarts the five-second result-reset countdown used by the tick
                        // handler.
                        mLastScanTime = curentTimeMilis;

                        Log.d(TAG, "Detection >> " + detection);

                        final JSONObject params = new JSONObject();
                        try {
                            params.put("Detection", detection);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // JSON 문자열을 JS 문자열 리터럴로 안전하게 전달
                                AhoActivity.mWebView.loadUrl("javascript:onQrCodeScanResult(" + JSONObject.quote(params.toString()) + ")");
                            }
                        });

                    }
                }
            }

            @Override
            public void release() {
                Log.d("NowStatus", "BarcodeDetector SetProcessor Released");
            }
        });
    }

    /**
     * Static so it can be called without an instance; it writes to whichever result label the most
     * recent onCreate found.
     */
    public static void setResultText(String resultText) {
        Log.d(TAG, "setResultText( data : " + resultText + ")");
        if (resultView3 != null) {
            resultView3.setText(resultText);
        }
    }

    @Override
    protected void onPause() {
        // Clearing the flag lets the loop exit after its current sleep, so at most one more tick
        // can arrive after pausing.
        if(thread.isAlive()) {
            threadRun = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        // A new thread is created on every resume because a finished Thread cannot be restarted.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(threadRun) {
                    try {
                        // Sends an empty message that updateHendler handles as a tick, then sleeps
                        // about one second; an interrupt only logs and the loop continues while
                        // threadRun is true.
                        updateHendler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Must be set before start(), otherwise the loop could check it while false and exit at
        // once.
        threadRun = true;
        thread.start();

        super.onResume();
    }
}
