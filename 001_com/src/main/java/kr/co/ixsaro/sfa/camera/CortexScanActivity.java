/*
 * Runs a full-screen barcode and QR scanner on the decoder library and returns the decoded text, a
 * format tag and an optional saved image path to the calling activity. onCreate reads the caller's
 * JSON "option" extra, rewrites the symbology switches in the "scannerOptions" preferences to fit
 * the chosen mode, and builds the preview and zoom bar. onResume checks the license and starts the
 * preview and decoding, and onPause stops them. Each decode arrives in receivedDecodedData, which
 * checks it and then either finishes at once, waits for the captured image file, or scans on. The
 * torch and camera-facing buttons flip a key in the same preference JSON and restart the camera
 * from it.
 */
package kr.co.ixsaro.sfa.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quasavex.license.ActivationListener;
import com.quasavex.license.LicenseStatus;
import com.quasavex.scanner.BarcodeListener;
import com.quasavex.scanner.CodeDecoder;
import com.quasavex.symbology.SymbologyType;

import java.io.File;
import java.util.regex.Pattern;

import kr.co.samsungsvc.moffice.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the decoder's callback in onCreate, so the library calls receivedDecodedData and
 * the other listener methods below.
 */
public class CortexScanActivity extends AppCompatActivity implements BarcodeListener {

    final static String TAG = "[NEKO]"+CortexScanActivity.class.getSimpleName();

    private TextView noLicenseTextView;
    private RelativeLayout mCameraFrame;
    private CrosshairsView mCrosshairs;
    private View mCameraPreview;
    private SeekBar zoomSeekbar;
    private CodeDecoder mCortexDecoderLibrary;
    private Handler mMainHandler;
    private SharedPreferences sharedPref;
    private JSONObject scanOptionObj;
    private ImageButton flashBtn, frontBackBtn;

    // Default
    private String mode = MODE_QRCODE;
    /**
     * Preference keys for the linear symbologies; onCreate sets all four to one "true" or "false"
     * string, chosen by the mode.
     */
    private String[] barCodeFormats = {"code39", "code128", "ean13", "ean8"};
    /**
     * Preference keys for the 2D symbologies; they get the opposite switch from the list above in
     * MODE_BARCODE and MODE_QRCODE, and the same switch in MODE_ALL.
     */
    private String[] qrCodeFormats = {"qr_code", "data_matrix"};
    private boolean mTorchOption = false;

    /**
     * The modes are compared with equals against the caller's "defaultMode" string, so a caller
     * must send these exact texts.
     */
    public static String MODE_BARCODE = "MODE_BARCODE";
    public static String MODE_QRCODE = "MODE_QRCODE";
    public static String MODE_ALL = "MODE_ALL";

    /**
     * Result state shared by receivedDecodedData, the file-watching thread and the UI runnable
     * that packs the result intent.
     */
    private String resultText = "";
    private String strImgURI = "";
    private String barcodeFormat = "";
    /**
     * Multi mode sets bUsedSaveImage to false in onCreate, so the two flags never lead to an image
     * save together.
     */
    private boolean isMultiMode = false;
    private boolean bUsedSaveImage = true;
    // held here so that it keeps watching until the saved image arrives
    private FileObserver observer;

    ScanOptionSet mApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if(intent!=null){
            try{
                if(intent.hasExtra("option")){
                    String strOption = intent.getStringExtra("option");
                    JSONObject objOption = new JSONObject(strOption);
                    Log.e(TAG,"???="+objOption.toString());

                    // A missing key falls back to false here and to true for isSaveImage; a
                    // JSONException on any line of this block skips the rest, so mode keeps its
                    // field default.
                    isMultiMode = objOption.has("isMultiMode") ? objOption.getBoolean("isMultiMode") : false;

                    if(isMultiMode) bUsedSaveImage = false;
                    else bUsedSaveImage = objOption.has("isSaveImage") ? objOption.getBoolean("isSaveImage") : true;


                    // The field default MODE_QRCODE holds only without an "option" extra or when
                    // parsing stops before this line; an option object without "defaultMode" gives
                    // MODE_ALL.
                    mode = !(objOption.has("defaultMode")) ? MODE_ALL : objOption.getString("defaultMode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "mode : "+mode);


        /* Get user's saved preferences */
        sharedPref = getSharedPreferences("scannerOptions", Context.MODE_PRIVATE);
        /*
        Here we program a JSON object into the sharedPref file.
        We need it globally, so we are going to access as a global variable.
        If it is already there, leave it alone.
        If not, set default options with every symbology turned off.
        */
        String strOptions = sharedPref.getString("options", "NONE");
        /* Need to check the preference to see if a value exists, which will be JSON */
        Log.e(TAG, "Initial Options == " + strOptions);
        try {
            // "NONE" is the default string passed to getString above, so it marks a first run in
            // which the defaults must be built and saved.
            if (strOptions.equals("NONE")) {
                scanOptionObj = initScannerOptions(sharedPref);
            } else {
                scanOptionObj = new JSONObject(strOptions);
            }

            // Both switches start on, and any mode text other than the two single modes leaves
            // them on. For example MODE_BARCODE writes "true" to code39, code128, ean13 and ean8
            // and "false" to qr_code and data_matrix.
            String barOption = "true";
            String qrOption = "true";
            if (mode.equals(MODE_BARCODE)) {
                qrOption = "false";
            }
            if (mode.equals(MODE_QRCODE)) {
                barOption = "false";
            }
            if (mode.equals(MODE_ALL)) {
                barOption = "true";
                qrOption = "true";
            }
            for (String format : barCodeFormats) {
                scanOptionObj.put(format, barOption);
            }
            for (String format : qrCodeFormats) {
                scanOptionObj.put(format, qrOption);
            }

            // commit writes synchronously, so the stored options match the chosen mode before
            // onResume hands them to ScanOptionSet.settingOptions.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("options",scanOptionObj.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Current Options == " + sharedPref.getString("options", "NONE"));


        setContentView(R.layout.cortex_main_view);

        /* Store the library into a variable for easy access */
        mCortexDecoderLibrary = CodeDecoder.getInstance(this, "");
        /* Set callback functions */
        mCortexDecoderLibrary.setCallback(this);

        // Only an expired license status produces a toast; every other status is just logged.
        mCortexDecoderLibrary.setActivationListener(new ActivationListener() {
            @Override
            public void onActivationResult(LicenseStatus licenseStatus) {
                Log.e(TAG, "onActivationResult:" + licenseStatus);
                switch (licenseStatus) {
                    case LicenseStatus_LicenseExpired:
                        Toast.makeText(getApplicationContext(), R.string.expiredLicenseToast, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            public void onDeviceIDResult(int resultCode, String deviceId) {
            }
        });

        /* Set license credentials */
        mCortexDecoderLibrary.setLicenseKey("YOUR_CORTEX_CUSTOMER_ID");
        String licenseString = "YOUR_CORTEX_LICENSE_KEY";
        // Image capture is turned on so that a decoded frame can be saved; receivedDecodedData
        // watches a directory for it when bUsedSaveImage is set.
        mCortexDecoderLibrary.activate(licenseString);
        mCortexDecoderLibrary.setScannedImageCapture(true);


        mCameraPreview = mCortexDecoderLibrary.getCameraPreview();
        /* Add the camera as the base layer */
        mCameraFrame = (RelativeLayout) findViewById(R.id.cortex_scanner_view);
        // Index 0 puts the preview under the layout's other children, so the crosshairs, buttons
        // and zoom bar draw on top of it.
        mCameraFrame.addView(mCameraPreview, 0);

        /*
        Set all of the view items
         */
        noLicenseTextView = (TextView) findViewById(R.id.no_license);
        flashBtn = (ImageButton) findViewById(R.id.flashBtn);
        frontBackBtn = (ImageButton) findViewById(R.id.frontBackBtn);

        mCrosshairs = (CrosshairsView) findViewById(R.id.crosshairs_view);
        // Bound to the main looper, so startScanning and the button re-enable delays always run
        // their work on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());

        // Set SeekBar for manual zoom
        zoomSeekbar = findViewById(R.id.zoom);
        zoomSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The bar's maximum is reset from the zoom ratios on each change. With camera2 and a
            // last ratio of 8.0 the maximum is 8, and progress 3 calls setZoom(true, 3.0). With
            // the other camera API the last ratio is divided by 10, so 400 gives a maximum of 40.
            // Progress 0 always takes the first ratio, and a value above the last ratio is
            // ignored.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float[] vals = mCortexDecoderLibrary.getZoomRatios();
                float maxVal;
                if (mCortexDecoderLibrary.getCameraApi().equalsIgnoreCase("camera2")){
                    maxVal = vals[vals.length -1];
                    zoomSeekbar.setMax((int)maxVal);
                } else {
                    maxVal = vals[vals.length -1]/10;
                    zoomSeekbar.setMax((int)maxVal);
                }
                    if (progress == 0) {
                        mCortexDecoderLibrary.setZoom(true, vals[0]);
                    } else {
                        float val = progress;
                        if (val > vals[vals.length - 1]){
                            //not zoom
                        } else {
                            mCortexDecoderLibrary.setZoom(true, val);
                        }
                    }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }


    /*
    This is part of the Android Activity lifecycle.
    Housekeeping goes here.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "===onDestroy()===");
        // Releases the decoder and its camera; no library call may follow this one.
        mCortexDecoderLibrary.close();

        super.onDestroy();
    }

    /*
    This is part of the Android Activity lifecycle
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "===onPause()===");
        super.onPause();
        // Decoding stops before the preview and the camera are released; onResume starts them
        // again through startScanning.
        stopCamera();
        closeCamera();
    }

    /*
    This is part of the Android Activity lifecycle
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "===onResume()===");
        super.onResume();

        String msg;
        /* Is the license valid? */
        if (mCortexDecoderLibrary.isLicenseValid()) {
            noLicenseTextView.setVisibility(View.INVISIBLE);
        } else {
            msg = "라이센스를 활성화 시켜주세요.";
            noLicenseTextView.setVisibility(View.VISIBLE);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        /* Start decoding, otherwise report that the license has expired */
        if (!mCortexDecoderLibrary.isActivated()) {
            ScanOptionSet.settingOptions(sharedPref, mCortexDecoderLibrary);
            startScanning();
        } else {
            msg = "스캐너 라이센스가 만료되었습니다.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /*
    This is part of the Android Activity lifecycle
     */
    @Override
    protected void onStop() {
        Log.e(TAG, "===onStop()===");
        super.onStop();
    }

    /*
    This is where we receive the decoded data from the image
    and pass the value back to the calling activity
     */
    @Override
    public void receivedDecodedData(final String data, final SymbologyType result) {
        Log.e(TAG, "============receivedDecodedData=============");

        // Decoding and preview stop first, so no further decode callback arrives while this result
        // is checked, saved or returned; every path that keeps the activity open has to call
        // startScanning again.
        mCortexDecoderLibrary.stopDecoding();
        mCortexDecoderLibrary.stopCameraPreview();

        /* Get the name of the symbology type */
        String symbologyName = CodeDecoder.getSymbologyName(result);
        Log.e(TAG, "data==="+data+ "     Sym="+symbologyName);


        barcodeFormat = "";
        strImgURI = "";

        // Only the "QR Code" symbology name yields a format tag; every other symbology, data
        // matrix included, returns an empty BARCODE_FORMAT.
        if(symbologyName.equals("QR Code")) barcodeFormat = "QR_CODE";

        this.resultText = data;

        boolean isValidCode = true;
        // Barcode mode needs at least 10 characters, all of them Hangul syllables, ASCII letters,
        // digits, parentheses, a double quote or a hyphen. "ABC-123456" passes, "ABC 123456" fails
        // on the space, and "123456789" fails on length. A failed check sends no result, and the
        // activity scans on.
        if (mode.equals(MODE_BARCODE)) {
            if(this.resultText.length() > 9) {
                Pattern pattern = Pattern.compile(".*[^가-힣a-zA-Z0-9()\"-].*");
                isValidCode = !pattern.matcher(this.resultText).matches();
                if(isValidCode) Log.i(TAG, "정상");
                else  Log.i(TAG, "유효하지 않은 문자 포함 >> "+this.resultText);
            } else {
                Log.i(TAG,"길이부족");
                isValidCode = false;
            }
        }
        if(isValidCode){
            // With image saving on, the result is not sent here but after the captured image file
            // appears and has been moved.
            if(bUsedSaveImage) {
                final String filePath = Environment.getExternalStorageDirectory() + "/Pictures/CortexDecoder";
                final File targetDir =  new File(filePath);

                // Watches only for file creation in the decoder image directory; FileObserver
                // delivers events on its own thread, so the slow work runs on a new thread and the
                // result is posted back to the UI thread.
                observer = new FileObserver(filePath,FileObserver.CREATE) {
                    @Override
                    public void onEvent(int event, String scannedfile) {
                        Log.d(TAG, "FileObserver >> fileName : " + scannedfile);
                        // An event without a file name gives nothing to open and is ignored.
                        if (scannedfile == null) return;

                        final File newFile = new File(targetDir, scannedfile);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Polls the size every 100 ms until three readings in a row
                                    // match the previous non-zero size. For example the sizes 0,
                                    // 500, 800, 800, 800, 800 give counts 0, 0, 0, 1, 2, 3, so the
                                    // loop ends on the sixth reading. An interrupt ends the wait
                                    // early, and the move is tried anyway.
                                    long lastSize = -1;
                                    int stableCount = 0;
                                    while (stableCount < 3) {
                                        long size = newFile.length();
                                        if (size > 0 && size == lastSize) {
                                            stableCount++;
                                        } else {
                                            stableCount = 0;
                                        }
                                        lastSize = size;
                                        try { Thread.sleep(100); } catch (InterruptedException e) { break; } // 0.1초 대기
                                    }

                                    String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MofficePhoto";
                                    File newDir =  new File(savePath);
                                    if(!newDir.exists()) newDir.mkdirs();
                                    // The target name is fixed, so every scan returns the same
                                    // path and replaces the earlier image there.
                                    File targetFile = new File(newDir, "scanImgTemp.png");

                                    // When the rename fails, for example across storage volumes,
                                    // the file is copied in 8 KB blocks and the source is deleted,
                                    // so the watched directory does not keep it.
                                    boolean moved = newFile.renameTo(targetFile);
                                    if(!moved) {
                                        Log.e(TAG, "파일 이동 실패");
                                        try (java.io.FileInputStream in = new java.io.FileInputStream(newFile);
                                             java.io.FileOutputStream out = new java.io.FileOutputStream(targetFile)) {

                                            byte[] buffer = new byte[8192];
                                            int read;
                                            while ((read = in.read(buffer)) > 0) {
                                                out.write(buffer, 0, read);
                                            }

                                        } catch (java.io.IOException e) {
                                            Log.e(TAG, "File copy failed", e);
                                        }

                                        if (newFile.exists()) {
                                            newFile.delete();
                                        }
                                    }

                                    // Set before the UI runnable is posted, so the result intent
                                    // carries the moved image path.
                                    strImgURI = targetFile.getAbsolutePath();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("BARCODE_FORMAT", barcodeFormat);
                                            resultIntent.putExtra("DECODE", resultText);
                                            resultIntent.putExtra("FILE_URL", strImgURI);

                                            setResult(RESULT_OK, resultIntent);
                                            finish();
                                        }
                                    });

                                    // Resolves to the enclosing FileObserver's method, since the
                                    // Runnable has none; watching ends after the first handled
                                    // file.
                                    stopWatching();

                                } catch (final Exception e) {
                                    throw e;
                                }
                            }
                        }).start();
                    }
                };
                observer.startWatching();
            }else {
                // Without image saving the result goes back at once with an empty FILE_URL; in
                // multi mode nothing is returned and the call below restarts scanning.
                if(!isMultiMode){
                    Intent intent = new Intent();
                    intent.putExtra("BARCODE_FORMAT", barcodeFormat);
                    intent.putExtra("DECODE", resultText);
                    intent.putExtra("FILE_URL", strImgURI);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
        // A refused code, or one taken in multi mode without an image, goes on scanning
        if (!isValidCode || (isMultiMode && !bUsedSaveImage)) {
            startScanning();
        }



    }

    /*
    This functions handles multiple codes at once
     */
    @Override
    public void receivedMultipleDecodedData(String[] datas, SymbologyType[] results) {
        // Multi-code results are only logged; every returned result comes from
        // receivedDecodedData.
        Log.e(TAG, "============receivedMultipleDecodedData=============");
    }

    /*
    Receive barcode corners
     */
    @Override
    public void receiveBarcodeCorners(int[] corners) {
        // Corner coordinates are only logged and not drawn.
        Log.e(TAG, "============receiveBarcodeCorners=============");
    }

    /*
    Called when a barcode could not be decoded
     */
    @Override
    public void barcodeDecodeFailed(boolean result) {
        // A failed decode is only logged; decoding carries on by itself, since nothing here stops
        // it.
        Log.e(TAG, "============barcodeDecodeFailed=============");

    }

    /**
     * Both steps go to the main thread: runOnUiThread runs at once when already there, while the
     * handler post always queues, so preview and decoding start after the current main-thread
     * work, such as onResume, has returned.
     */
    private void startScanning(){
        Log.e(TAG, "=== startScanning() ===");
        //Bring the crosshairs back to the screen
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCrosshairs.setVisibility(View.VISIBLE);
            }
        });

        /* Start the camera preview and decoding on the main thread */
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "========== handler POST");
                mCortexDecoderLibrary.startCameraPreview();
                mCortexDecoderLibrary.startDecoding();
            }
        });
    }

    private void stopCamera() {
        mCortexDecoderLibrary.stopDecoding();
    }
    /**
     * Unlike stopCamera, this also stops the preview and releases the camera, so startScanning
     * must reopen it through startCameraPreview.
     */
    private void closeCamera() {
        mCortexDecoderLibrary.stopDecoding();
        mCortexDecoderLibrary.stopCameraPreview();
        mCortexDecoderLibrary.closeCamera();
    }

    /*
    Removes the images saved by the decoder
     */
    private void deleteImgFiles() {
        Log.e(TAG, " :: deleteImgFiles :: ");
        File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/CortexDecoder");
        if (!dir.exists()) {
            Log.e(TAG, "폴더 경로가 존재하지 않습니다.");
            return;
        }
        for (File imgFile : dir.listFiles()) {
            Log.e(TAG, "" + imgFile.getName());
            imgFile.delete();
        }
    }

    /*
    Responsible for flash on and off
     */
    public void toggleTorch(View v){

        Log.e(TAG, "============toggelTorch=============");
        try {
            setBtns(false);
            stopCamera();
            closeCamera();

            // A missing "flash" key or a stored "NONE" throws here and is caught below, so nothing
            // is toggled.
            JSONObject scanOption = new JSONObject(sharedPref.getString("options", "NONE"));
            if (scanOption.getBoolean("flash")) {
                setPreference(sharedPref, "flash", false);
            } else {
                setPreference(sharedPref, "flash", true);
            }
            // Set all options for a scanner program
            /* Sync the library with what is in the preference library file */

            ScanOptionSet.settingOptions(sharedPref, mCortexDecoderLibrary);
            /* Start the scanning process again */
            startScanning();
            /* Wait 2 seconds before enabling the buttons again */
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBtns(true);
                }
            }, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    Responsible for changing between the front and back facing camera on the device
     */
    public void frontBackCamera(View v) {

        Log.e(TAG, "============ frontBackCamera() =============");
        try {
            setBtns(false);
            stopCamera();
            closeCamera();

            JSONObject scanOption = new JSONObject(sharedPref.getString("options", "NONE"));
            // Only the exact values "front" and "back" are swapped; any other value is stored back
            // unchanged.
            if (scanOption.getString("frontBack").equals("front")) {
                setPreference(sharedPref, "frontBack", "back");
            } else if (scanOption.getString("frontBack").equals("back")) {
                setPreference(sharedPref, "frontBack", "front");
            }
            // Set all options for a scanner program
            /* Sync the library with what is in the preference library file */
            ScanOptionSet.settingOptions(sharedPref, mCortexDecoderLibrary);
            /* Prepare the Cortex Decoder to start scanning */
            startScanning();
            /* Wait 1 second before enabling the buttons again */
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBtns(true);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only clickability changes, so the buttons keep their look while disabled.
     */
    private void setBtns(boolean enable) {
        flashBtn.setClickable(enable);
        frontBackBtn.setClickable(enable);
    }

    /*
    A local function that handles the setting of preferenes
     */
    private void setPreference(SharedPreferences sharedPref, String strPref, Object val) {
        Log.e(TAG, "=== setPreference() ===");
        Log.i(TAG, "key="+strPref + "   val="+val);
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            JSONObject optionsObject = new JSONObject(sharedPref.getString("options", "NONE"));
            Object val2;
            if (val instanceof String) {
                val2 = (String) val;
            } else if (val instanceof Boolean) {
                val2 = (Boolean) val;
            } else {
                throw new RuntimeException("Programming error!  Unknown value type.");
            }
            optionsObject.put(strPref, val2);
            editor.putString("options", optionsObject.toString());
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // settingOptions call that follows already reads the new value.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
 *   This function sets the preferences if it is the first time running
 */
    private JSONObject initScannerOptions(SharedPreferences sharedPref) {
        Log.e(TAG, "=== initScannerOptions() ===");
        String[] formatArray = {
                "aztec",
                "code11",
                "code128",
                "code32",
                "code39",
                "code49",
                "code93",
                "codabar",
                "codablockf",
                "composite_code",
                "data_matrix",
                "ean13",
                "ean8",
                "grid_matrix",
                "gs1_databar",
                "hanxin_code",
                "hong_kong_2_of_5",
                "iata_2_of_5",
                "interleaved_2_of_5",
                "maxi_code",
                "matrix_2_of_5",
                "micropdf417",
                "microqr",
                "msi_plessey",
                "nec_2_of_5",
                "pdf417",
                "plessey",
                "qr_code",
                "straight_2_of_5",
                "telepen",
                "trioptic",
                "upc-a",
                "upc-e",
                "australia_post",
                "canada_post",
                "dutch_post",
                "japan_post",
                "korea_post",
                "royal_mail",
                "usps_intelligent_mail",
                "usps_planet",
                "usps_postnet",
                "upu"
        };


        SharedPreferences.Editor editor = sharedPref.edit();
        JSONObject json = new JSONObject();
        try {
            // Save the options to preferences
            json.put("frontBack", "back");
            json.put("flash", false);
            json.put("vibrateOnScan", true);
            json.put("beepOnScan", true);
            json.put("beepSound", "1");
            json.put("resolution", "1920 x 1080");

            // Symbology switches are stored as the strings "true" and "false", unlike "flash",
            // which is a JSON boolean; onCreate keeps the same string form.
            for (String barcodeFormat : formatArray) {
                json.put(barcodeFormat, "false");
            }

            editor.putString("options", json.toString());
            editor.apply();

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json;
    }

}
