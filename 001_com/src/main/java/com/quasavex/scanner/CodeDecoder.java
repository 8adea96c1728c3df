/*
 * Wraps a native barcode decoder in a single shared object. The decoder is reached through
 * NativeLib on the fixed handle 1, and it takes frames either from a device camera or, in
 * "nocamera" mode, straight from callers of decodeFrame. getInstance builds the object once,
 * starts the background thread and picks a camera source; activate then loads the license and
 * creates the native handle. With a camera, each source copies the luminance of a camera frame
 * into a direct buffer on the background thread and posts decodeFrame to the decode thread. There,
 * native results become BarcodeListener callbacks, beeps, vibration and saved images. The shared
 * flags isDecoding and captureNextFrame let one frame through at a time, and close tears down the
 * camera, decoder and threads in a fixed order.
 */
package com.quasavex.scanner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.quasavex.NativeLib;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.preview.CameraFacing;
import com.quasavex.preview.CameraResolution;
import com.quasavex.camera.FocusMode;
import com.quasavex.preview.PreviewController;
import com.quasavex.device.DeviceModels;
import com.quasavex.license.ActivationListener;
import com.quasavex.license.LicenseStatus;
import com.quasavex.logging.Logger;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.DecoderUtils;
import com.quasavex.util.PreviewSize;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Only one object exists at a time: the constructor is private, getInstance reuses the static
 * instance, and close sets that back to null. Every native read and write passes the fixed handle
 * 1, so decoder settings live in the native library. The static license keys and NativeLib object
 * outlive close and carry over to the next instance.
 */
public class CodeDecoder {

    /**
     * Fixed for the whole process. It selects which license path the constructor, activate,
     * isLicenseValid and close take.
     */
    private static final CodeDecoder.LicenseType licenseType = LicenseType.CD_License_EDK;
    /**
     * Written by setLicenseKey and activate and read by loadEdkLicense, which sends a placeholder
     * string in place of either one while it is null. Being static, both keys carry over to an
     * instance created after close.
     */
    private static String licenseKey, activationKey;
    /**
     * Null before the first getInstance and again after close. checkNotClosed throws while it is
     * null, and decodeFrame returns without doing any work.
     */
    private static CodeDecoder instance = null;
    /**
     * Created on first use by getNativeLib and kept for the life of the process, across close.
     */
    private static NativeLib nativeLib;
    /**
     * Raised by decodeFrame for each successful decode, but only while mCountDecodes is set.
     * stopDecodeCountHandler resets it to 0.
     */
    private static int decodeCountPerMin = 0;
    /**
     * Holds license validity for every license type except the one whose validity isLicenseValid
     * reads from the "LICENSED" preference. loadExpirationLicense sets it, activate sets it for
     * EDK, and close clears it.
     */
    private static boolean licenseValid = false;
    /**
     * The background thread carries camera opening and release, camera callbacks and preview
     * frames. The decode thread runs decodeFrame, so a slow native decode does not hold up camera
     * callbacks or the preview.
     */
    private HandlerThread mBackgroundThread, mDecodeThread;
    /**
     * mBackgroundHandler and mDecodeHandler are null while their threads are stopped. The post
     * helpers then log an error and drop the task rather than throwing.
     */
    private Handler mBackgroundHandler, mDecodeHandler, mDecodeCountHandler;
    private BarcodeListener callback;
    private ActivationListener activationListener;
    /**
     * Return value of createHandle. createDecoderHandle logs an error for any value other than 1,
     * which is the handle that every native call passes.
     */
    private int crdHandle;
    /**
     * Status of the latest native decode. decodeFrame and decodeSecondPass write it only when
     * decoding was not stopped during the call, and probeDecode returns it.
     */
    private int lastDecodeStatus;
    private HashSet<SymbologyType> barcodeTypes;
    private HashSet<PerformanceType> performanceTypes;
    private String charset = "UTF-8";
    /**
     * Passed to initMulti and decodeMulti as the number of codes, and multiplied into the
     * per-frame barcode timeout. A value of 0 gets the same timeout as 1.
     */
    private int multiCount = 1;
    /**
     * Visible part of the preview in camera image pixels, as left, top, right and bottom.
     * setDefaultRegion stores it, called from TexturePreview.onMeasure.
     */
    private Rect regionOfInterest = null;
    private RectF focusArea = null;
    private boolean customExposure = false;
    private boolean beepOnScan = true;
    private CameraResolution resolution = CameraResolution.Resolution_1920x1080;
    /**
     * mPreviewRequested records that a preview was asked for; mPreviewStarted records that one is
     * really running. startPreviewIfReady uses the gap between them to start a preview that was
     * requested before the surface or camera device was ready.
     */
    private boolean mPreviewRequested = false;
    private boolean mPreviewStarted = false;
    /**
     * Multiplied by 100 and written to native property 313 for every camera frame, which gives
     * 1000 with the default of 10.
     */
    private int decodeRateFactor = 10;
    /**
     * Open while no camera release is in progress. Each release closes it and the synchronous
     * release opens it again. openCamera waits on it for up to 5000 ms before opening, and
     * continues even if that wait times out.
     */
    private ConditionVariable cameraClosed = new ConditionVariable(true);
    /**
     * Closed for the length of each native decode call and opened again afterwards. close waits on
     * it for up to 2000 ms so that a decode in progress can finish before the native handle is
     * destroyed.
     */
    private ConditionVariable decodeLock = new ConditionVariable(true);
    /**
     * While false, preview stops and camera releases are posted to the background thread instead
     * of running on the calling thread.
     */
    private boolean closeSynchronously = false;
    /**
     * Frame gate between the camera sources and decodeFrame. A source copies and posts a frame
     * only while this is 1, and sets it to 0 when it posts; decodeFrame sets it back to 1 when it
     * finishes. The shared frame buffer is therefore not overwritten while a decode reads it, and
     * frames arriving in between are skipped.
     */
    private int captureNextFrame = 1;
    private boolean autoFocusEnabled = false;
    private boolean autoFocusOnStall = false;
    /**
     * Milliseconds between repeated auto-focus runs while autoFocusEnabled is set.
     */
    private int autoFocusDelay = 500;
    private boolean multiDecodeEnabled = true;
    /**
     * Used by the camera2 source. It is set when an auto-focus trigger is sent and cleared by
     * logFocusState once the focus state settles, so no second trigger is sent while one is
     * running.
     */
    private boolean autoFocusTriggered = false;
    /**
     * Measured in inches; the camera2 source converts it to diopters when it applies fixed focus.
     */
    private float focusDistance = 10f;
    private String emptyText = "";
    /**
     * Replaced from the "custom_exposure_val" preference when customExposure is set. The camera1
     * source applies it as an exposure compensation index. The camera2 source applies it as
     * SENSOR_EXPOSURE_TIME, which is in nanoseconds.
     */
    private Long exposureTime = 19030784L;
    private boolean zoomEnabled = false;
    /**
     * zoomEnabled and zoomRatio hold the last setZoom request, so each source can apply it again
     * when a preview starts.
     */
    private float zoomRatio = 0.0f;
    private boolean whiteBalanceEnabled = false;
    /**
     * The camera1 source passes this string to Camera.Parameters unchanged. The camera2 source
     * maps it through awbModeToInt, which gives its auto value for this default because the
     * default matches none of the names there.
     */
    private String whiteBalanceMode = "auto";
    private boolean duplicateFilter = false;
    /**
     * Keys are the decoded text followed by the symbology name. While duplicateFilter is set, the
     * set only grows; the 2000 is just a starting capacity. isDuplicate clears the set whenever
     * the filter is off.
     */
    private HashSet<String> scannedCodes = new HashSet<String>(2000);
    /**
     * Counts frames posted while autoFocusOnStall is set, since the last decoded result. From 20
     * onwards, every posted frame also triggers auto focus. decodeFrame resets it to 0 after a
     * result.
     */
    private int failedFrameCount = 0;
    /**
     * Native status from the last license load. Values 0 and 2 count as valid, 2 on its own makes
     * isActivated true, and close sets it to -1.
     */
    private int licenseStatus = 0;
    // keep a direct buffer around so we don't allocate it every frame
    private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(100);
    /**
     * Set by a source's startDecoding and cleared by its stopDecoding. In camera mode decodeFrame
     * checks it before and after the native call, and the frame callbacks drop frames while it is
     * false.
     */
    private boolean isDecoding = false;
    private boolean mCountDecodes = false;
    /**
     * Results collected across the two region passes of multi-code mode. handleDecodeResult
     * delivers both lists once multiCodeCount reaches 2, and decodeFrame empties them at the end
     * of each frame.
     */
    List<String> multiCodeStrings = new ArrayList<String>(2);
    List<SymbologyType> multiCodeTypes = new ArrayList<SymbologyType>(2);
    int multiCodeCount = 0;
    /**
     * Each entry holds left, width, top and height, in applyRegion's argument order. The
     * two-region path of multi-code mode runs only when exactly two entries are present.
     */
    private List<int[]> regionsOfInterest = new ArrayList<int[]>();
    private  boolean multiCodeMode = false;
    /**
     * Mirrors Camera1Source.camera: set when that source opens a camera and cleared when it
     * releases it.
     */
    private Camera camera1 = null;
    /**
     * Mirrors the camera2 source's stream configuration map, and is cleared when that camera is
     * released.
     */
    private StreamConfigurationMap mCameraConfigs = null;
    /**
     * ARGB buffer reused by renderBitmapWithLabels, reallocated only when the frame's pixel count
     * changes.
     */
    private int[] pixelBuffer;
    // "camera1", "camera2" or "nocamera"
    private String cameraApi = "";

    private Runnable decodeTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.verbose("CDL", "Timed out waiting for decoder to process packet");
            setProperty(301, 1);
        }
    };
    private long lastDecodeTime = 0;
    /**
     * Posts to the main looper. Used for layout requests after a camera opens or a preview size is
     * chosen, and for the activation result of the asynchronous license path.
     */
    private Handler mainHandler;
    // General
    private Context context;
    /**
     * Default shared preferences of the context. They hold "LICENSED" and "Result" from activate,
     * and "custom_exposure_val", which the sources read when customExposure is set.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Kept so that the camera1 source can apply the torch again when its preview starts; the
     * camera2 source reads it when its capture session is configured.
     */
    private boolean torchOn;
    private CameraFacing cameraFacing;
    private FocusMode focusMode;
    private boolean vibrateOnScan;
    /**
     * When set, decodeFrame renders each camera frame into scannedImage and handleDecodeResult
     * redraws it with labels. A delivered result then stops decoding and saves the image.
     */
    private boolean scannedImageCapture;
    private Bitmap scannedImage;
    /**
     * Milliseconds taken by the latest camera-mode decode. It is used as the time label of the
     * next rendered image.
     */
    private long decodeTime;
    private BeepPlayer beepPlayer;
    /**
     * Camera1Source or Camera2Source, chosen in the constructor. It stays null in "nocamera" mode,
     * so the camera methods that call it must not be used there.
     */
    private PreviewController cameraSource;
    /**
     * Size of the frames handed to the decoder: the preview size for camera1, the ImageReader size
     * for camera2.
     */
    private PreviewSize previewSize;
    // Save bitmap in background
    private HandlerThread saveThread;
    /**
     * Handler of saveThread. captureCurrentImage posts bitmap writes here, so file output does not
     * run on the decode thread.
     */
    private Handler saveHandler;
    /**
     * surfaceHolder and surfaceCreated are used by the camera1 source only. The preview can be
     * shown only once the SurfaceView's surface exists.
     */
    private SurfaceHolder surfaceHolder;
    private boolean surfaceCreated;

    private CodeDecoder(Context context, String cameraType) {
        // A null context is only logged. Construction goes on, and the preference lookup below
        // receives the null context.
        if (context == null) {
            Log.e("CDL", "Context must not be null:", new Throwable());
        }
        // Stored first so that isNoCamera works further down. The automatic branch of the switch
        // overwrites it with the API it picks.
        setCameraApi(cameraType);
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        // Started before any camera source is built, because Camera2Source(true) opens its camera
        // at once and needs mBackgroundHandler for the device callbacks.
        startBackgroundThread();
        // Must be ready before isLicenseValid below, which reads these preferences for one of the
        // license types.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        preferencesEditor = preferences.edit();
        frameBuffer.rewind();
        if (licenseType == LicenseType.CD_License_Gemalto) {
            getNativeLib().a();
        }

        // Only the Gemalto and Expiration types load a license here. For EDK, the handle is
        // created later by activate through loadEdkLicense.
        if (isLicenseValid() && licenseType == LicenseType.CD_License_Gemalto) {
            // A stored valid license for this type is loaded at once. The Expiration type always
            // loads here. For EDK the native handle waits for activate.
            loadGemaltoLicense();
        } else if (licenseType == LicenseType.CD_License_Expiration) {
            loadExpirationLicense();
        } else if (licenseType == LicenseType.CD_License_EDK) {
            getNativeLib().c();
        }

        // "nocamera" mode skips all camera state, so cameraSource, beepPlayer and saveHandler stay
        // null in that mode.
        if (!isNoCamera()) {
            // Initialize default state variables
            torchOn = false;
            cameraFacing = CameraFacing.BackFacing;
            focusMode = FocusMode.Focus_Auto;
            vibrateOnScan = false;
            scannedImageCapture = false;
            scannedImage = null;
            decodeTime = 0;
            if (beepPlayer == null) {
                beepPlayer = new BeepPlayer(this.context);
            }

            // "camera1" and "camera2" are used as given, without checking device support. Any
            // other string chooses camera2 only when supportsCamera2 holds and the device model is
            // not one of the three listed, and camera1 otherwise.
            switch (cameraType) {

                case "camera1":
                    cameraSource = new Camera1Source();
                    break;

                case "camera2":
                    cameraSource = new Camera2Source(true);
                    break;

                default:
                    // supportsCamera2 builds a Camera2Source without a preview; that object only
                    // reads camera characteristics and is then discarded.
                    if (supportsCamera2()
                            && !DeviceModels.isGalaxyS5()
                            && !DeviceModels.isGalaxyS6OrS8()
                            && !DeviceModels.isLgV495()) {
                        cameraSource = new Camera2Source(true);
                        setCameraApi("camera2");
                    } else {
                        cameraSource = new Camera1Source();
                        setCameraApi("camera1");
                    }
                    break;
            }

            // Initialize JPEG save thread
            saveThread = new HandlerThread("SaveBitmap");
            // The save thread exists only in camera mode, matching captureCurrentImage, which is
            // called only when a camera is present.
            saveThread.start();
            saveHandler = new Handler(saveThread.getLooper());
        }
    }

    private static int createHandle() {
        // Returns the handle the native side created; createDecoderHandle expects it to be 1.
        return getNativeLib().CRD_Create();
    }

    private static int destroyHandle() {
        // Destroys the fixed handle 1, whichever value createHandle returned.
        return getNativeLib().CRD_Destroy(1);
    }

    private static NativeLib getNativeLib() {
        if(nativeLib == null){
            nativeLib = new NativeLib();
        }
        return nativeLib;
    }

    private void notifyDecodeFailed() {
        // Used only in "nocamera" mode. Unlike handleDecodeResult, this does not check callback
        // for null, so a listener must be set before decoding without a camera.
        callback.barcodeDecodeFailed(true);
    }

    private void startPreviewIfReady() {
        // Called from the surface-created and device-opened callbacks. It starts a preview that
        // was requested earlier but could not start then, and does nothing otherwise.
        if (mPreviewRequested && !mPreviewStarted) {
            startCameraPreview();
        }
    }

    private int probeDecode() {
        // Forces isDecoding on so that decodeFrame's camera-mode checks do not drop the probe,
        // then restores the caller's state. The 10 by 10 size fits the 100-byte frameBuffer
        // exactly. In multi-code mode, this size also makes decodeFrame run the native decode even
        // without two regions.
        boolean previousDecodeState = isDecoding;
        isDecoding = true;
        // Dummy 10x10 frame, only the returned status is of interest
        decodeFrame(frameBuffer, 10, 10, 1);
        // lastDecodeStatus holds the probe's status only if decodeFrame got past its recheck;
        // otherwise the previous status is returned. isActivated compares the result with 908.
        isDecoding = previousDecodeState;
        return lastDecodeStatus;
    }

    private void stopDecodeCountHandler() {
        // Resets the count before the null check, so the count returns to 0 even when no counting
        // handler exists.
        decodeCountPerMin = 0;
        if (mDecodeCountHandler == null) {
            return;
        }
        Logger.debug("CDL", "stopDecodeCountPerMinHandler()");
        mDecodeCountHandler.removeCallbacksAndMessages(null);
        mDecodeCountHandler = null;
    }

    private synchronized void startBackgroundThread() {
        Logger.debug("CDL", "startBackgroundThread()");
        // A second start is logged and ignored, keeping the existing thread and handler.
        if (mBackgroundThread != null) {
            Log.e("CDL", "Background thread already started!");
            return;
        }
        mBackgroundThread = new HandlerThread("CameraBackground", Process.THREAD_PRIORITY_BACKGROUND);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private synchronized void stopBackgroundThread() {
        Logger.debug("CDL", "stopBackgroundThread()");
        if (mBackgroundHandler == null) {
            return;
        }
        // Handler pending messages and shut down the thread
        final HandlerThread thread = mBackgroundThread; // need a final ref for the runnable
        // The quit is posted rather than called at once, so tasks queued before it, such as a
        // camera release posted by closeCamera, still run. The fields are cleared straight away,
        // so later posts log an error and are dropped.
        if (thread != null) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                }
            });
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    private synchronized void stopDecodeThread() {
        Logger.debug("CDL", "stopDecoderThread()");
        if (mDecodeHandler == null) {
            return;
        }
        // Pending decode tasks are removed first, so only the quit runs after a decode that is
        // already in progress.
        mDecodeHandler.removeCallbacksAndMessages(null);
        // Handler pending messages and shut down the thread
        final HandlerThread thread = mDecodeThread; // need a final ref for the runnable
        if (thread != null) {
            mDecodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                }
            });
        }
        mDecodeThread = null;
        mDecodeHandler = null;
    }

    private synchronized void startDecodeThread() {
        Logger.debug("CDL", "startDoDecodeBackgroundThread()");
        // A second start is logged and ignored. The camera sources call this only while
        // mDecodeHandler is null.
        if (mDecodeThread != null) {
            Log.e("CDL", "The DeDecode thread already started!");
            return;
        }
        mDecodeThread = new HandlerThread("DecodeBackground", Process.THREAD_PRIORITY_BACKGROUND);
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    public static int setProperty(int id, int value) {
        // Every native property write goes to handle 1 and returns the native status; callers such
        // as the license loaders keep that status.
        return getNativeLib().CRD_Set(1, id, value);
    }

    private static int setBufferProperty(int id, ByteBuffer buffer) {
        // Hands the buffer itself to the native side: decodeFrame's frame data, or the license and
        // activation keys.
        return getNativeLib().CRD_Set(1, id, buffer);
    }

    public static int setBooleanProperty(int id, boolean value) {
        // Maps true to 1 and false to 0 on the native property.
        return getNativeLib().CRD_Set(1, id, value ? 1 : 0);
    }

    private int decodeSecondPass(long decodeStartTime) {
        // Second region pass of multi-code mode. It runs on the same frame after a first pass has
        // delivered a result. It applies region 1 and writes -1 to property 209 and 0 to property
        // 374, where the first pass writes 1 and 1. It returns 0 when decoding was stopped, and
        // -100 when there are not exactly two regions.
        int status;
        Logger.verbose("CDL", "Decode two entry");
        if (!isDecoding && !isNoCamera()) {
            return 0;
        }
        status = -100;
        // With fewer or more than two regions, no native call is made and -100 is returned, which
        // decodeFrame does not count as a result.
        if (regionsOfInterest.size() == 2) {
            applyRegion(regionsOfInterest.get(1)[0], regionsOfInterest.get(1)[1],regionsOfInterest.get(1)[2],regionsOfInterest.get(1)[3]);
            setProperty(209, -1);
            setProperty(374,0);
            decodeLock.close();
            if (!multiDecodeEnabled) {
                initMulti(multiCount);
                status = decodeMulti(0);
            } else {
                initMulti(multiCount);
                status = decodeMulti(multiCount);
            }
            decodeLock.open();
        }
        // Same recheck as in decodeFrame: a result that finished after stopDecoding is dropped,
        // and 0 is returned instead.
        if (!isDecoding && !isNoCamera()) {
            return 0;
        }
        Logger.debug("CDL", "CRD_DecodeMulti in decode2 returns %d" + status);
        lastDecodeStatus = status;
        // decodeStartTime is the time at which the first pass ended, so this measures the second
        // pass alone.
        long elapsedTime = System.currentTimeMillis() - decodeStartTime;
        Logger.verbose("CDL", "Decode2 time " + elapsedTime + " ms");
        Logger.verbose("CDL", "Decode2 successful status code " + status);

        if (!isNoCamera())
            decodeTime = elapsedTime;

        return status;
    }

    private Bitmap renderBitmap(ByteBuffer data, int width, int height, long elapsedTime) {
        // Unlabelled variant: the label arguments are null, so renderBitmapWithLabels takes its
        // plain branch.
        return renderBitmapWithLabels(data, width, height, elapsedTime, null, null);
    }

    /**
     * Reads width times height bytes from the start of the buffer, one grey byte per pixel, and
     * turns them into an opaque ARGB_8888 bitmap. The buffer's position is left at the end of the
     * pixels it read.
     */
    private Bitmap renderBitmapWithLabels(ByteBuffer data, int width, int height, long elapsedTime,
                                          String decodedString, String strSymbology) {
        Logger.debug("CDL", "CAB - width=" + width + " height=" + height);

        long paintStart = System.currentTimeMillis();
        data.rewind();
        // For a 1920 by 1080 frame this is 2,073,600 pixels, and so 2,073,600 bytes read from
        // data.
        int pixels = width * height;
        if (this.pixelBuffer == null || this.pixelBuffer.length != pixels) {
            this.pixelBuffer = new int[pixels];
        }

        // Gray value to opaque ARGB
        for (int i = 0; i < pixels; ++i) {
            // Masking with 255 turns the signed byte into 0 to 255, so a byte of -128 becomes 128.
            int y = data.get() & 255;
            // The grey value is copied into red, green and blue under full alpha; 128 gives
            // 0xff808080.
            this.pixelBuffer[i] = 0xff000000 | y << 16 | y << 8 | y;
        }

        Bitmap imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        imageBitmap.setPixels(this.pixelBuffer, 0, width, 0, 0, width, height);

        long timeStamp;
        // The text branch runs only when both labels are given, which handleDecodeResult does
        // after a successful decode.
        if (decodedString != null && strSymbology != null) {
            Canvas canvasOverlay = new Canvas(imageBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setAlpha(128);
            paint.setStyle(Paint.Style.FILL);
            int midX = width / 2;
            decodedString = "Barcode: " + decodedString;
            strSymbology = "Symbology: " + strSymbology;
            String strDecodeTime = "DecodeTime: " + elapsedTime + "ms";
            int maxFontSize = (int) (height * 0.1);
            // Shrink the font until both labels fit the width
            int fontSize = maxFontSize;
            // Width of the wider of the two labels at the current font size.
            float strWidth;
            // Starts at a tenth of the height, 108 for a 1080-pixel frame, and lowers the size by
            // one until both labels fit the width. Because the decrement follows the measurement,
            // fontSize ends one below the last size measured.
            do {
                paint.setTextSize(fontSize);
                strWidth = Math.max(paint.measureText(decodedString), paint.measureText(strSymbology));
                fontSize--;
            } while (strWidth > (float) width);
            timeStamp = System.currentTimeMillis();
            Logger.verbose("CDL", "Bitmap paint time " + (timeStamp - paintStart) + " ms");
        } else {
            Canvas canvasOverlay = new Canvas(imageBitmap);
            Paint paint = new Paint();
            int midX = width / 2;
            paint.setColor(Color.WHITE);
            timeStamp = System.currentTimeMillis();
            Logger.verbose("CDL", "Bitmap paint time " + (timeStamp - paintStart) + " ms");
        }
        return imageBitmap;
    }

    /**
     * Creates the single shared object instance and returns it
     *
     * @param context    The context to use
     * @param cameraType "camera1", "camera2" or "nocamera"; any other value picks the camera API automatically
     * @return The shared object instance
     */
    public static CodeDecoder getInstance(Context context, String cameraType) {
        // Context and cameraType matter only when no instance exists; while one exists, later
        // calls return it whatever they pass. After close, the next call builds a fresh instance.
        if (instance == null) {
            instance = new CodeDecoder(context, cameraType);
        }
        return instance;
    }

    /**
     * Returns the name of the Symbology
     *
     * @param symbology The symbology to get the name of
     * @return The name of the symbology
     */
    public static String getSymbologyName(SymbologyType symbology) {
        // Delegates to DecoderUtils. isDuplicate also uses it to build its keys.
        return DecoderUtils.getSymbologyName(symbology);
    }

    /**
     * Sets the default region of interest.
     *
     * @param left   x coordinate of upper left corner
     * @param top    y coordinate of upper left corner
     * @param width  width of region of interest
     * @param height height of region of interest
     */
    private void setDefaultRegion(int left, int top, int width, int height) {
        // Converts width and height into right and bottom edges. For example, (100, 50, 800, 600)
        // gives left 100, right 900, top 50 and bottom 650. Only the local Rect changes; nothing
        // is sent to the native decoder.
        Logger.debug("CDL", String.format("setDefaultRegionOfInterest(%d, %d, %d, %d)", left, top, width, height));
        if (regionOfInterest == null) {
            regionOfInterest = new Rect(0, 0, 0, 0);
        }
        regionOfInterest.left = left;
        regionOfInterest.right = left + width;
        regionOfInterest.top = top;
        regionOfInterest.bottom = top + height;
    }

    //**********************************************************************************************
    //                                   ASYNC UTILITY FUNCTIONS
    //**********************************************************************************************
    private void postToBackground(Runnable task) {
        // Tasks posted after stopBackgroundThread are logged and dropped, not run on the caller's
        // thread.
        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(task);
        } else {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    private void postToBackgroundDelayed(Runnable task, int delay) {
        // Used by the camera1 auto-focus callback to run the next focus after autoFocusDelay
        // milliseconds.
        if (mBackgroundHandler != null) {
            mBackgroundHandler.postDelayed(task, delay);
        } else {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    //**********************************************************************************************
    //                                DECODER HELPER FUNCTIONS
    //**********************************************************************************************

    private boolean isDuplicate(String data, SymbologyType symbology) {
        // With the filter off, the set is emptied on every check, so switching the filter on later
        // starts from no history.
        if (!duplicateFilter) {
            scannedCodes.clear();
            return false;
        }
        Log.i("Size: ", scannedCodes.size() + "");
        // Text "123" with a symbology named "EAN13" gives the key "123EAN13". Equal text under a
        // different symbology is therefore not treated as a duplicate.
        String barcode = data + getSymbologyName(symbology);
        if (scannedCodes.contains(barcode)) {
            return true;
        }
        scannedCodes.add(barcode);
        return false;
    }

    /**
     * Gets bytes of a multi-code result.
     *
     * @param id     the id
     * @param nbytes the number of bytes
     * @param index  the index
     * @return the bytes
     */
    private static byte[] getMultiBytes(int id, int nbytes, int index) {
        // nbytes is the byte count to fetch and index selects which result of the last multi
        // decode to read.
        return getNativeLib().CRD_GetMulti2(id, nbytes, index);
    }


    /**
     * Implementation of the CRD_Get Integer function
     *
     * @param id    The property id
     * @param index The index
     * @return The value of the property
     */
    private static int getIntProperty(int id, int index) {
        // Reads from handle 1. index is 0 for every property read in this class.
        return getNativeLib().CRD_Get(1, id, index);
    }

    /**
     * Sets the left, width, top and height properties of the region of interest
     *
     * @param left   the left
     * @param width  the width
     * @param top    the top
     * @param height the height
     */
    private void applyRegion(int left, int width, int top, int height) {
        // Argument order is left, width, top, height, matching the int[] layout of
        // regionsOfInterest. Each setter writes one native property and throws if the object is
        // closed.
        setRegionTop(top);
        setRegionLeft(left);
        setRegionWidth(width);
        setRegionHeight(height);
    }

    /**
     * Posts the task to the main thread
     *
     * @param task the task
     */
    private void postToMain(Runnable task) {
        // mainHandler is set in the constructor, so the null branch applies only if construction
        // failed before that point.
        if (mainHandler != null) {
            mainHandler.post(task);
        } else {
            Log.e("CDL", "mMainHandler is null!");
        }
    }

    // Handle decode result; returns true for a duplicate or when there were results
    private boolean handleDecodeResult(ByteBuffer data, int width, int height, int decodeStatus) {
        // decodeStatus is the number of results from the native decode; decodeFrame passes values
        // from 1 to 899 only. For each result, the text comes from properties 403 and 404, the
        // corners from 400, and the symbology from 402, with 412 as the fallback. barcode,
        // symbology and cornerBytes end up holding the last result, and that last result alone
        // drives the duplicate check and the single-code callback.
        SymbologyType symbology = DecoderUtils.symbologyFromExtendedFlag(0);
        String barcode = "";

        String[] decodeResults = new String[decodeStatus];
        SymbologyType[] decodeTypes = new SymbologyType[decodeStatus];

        int[] cornerBytes = new int[8];
        int index = 0;
        for (int i = 0; i < decodeStatus; ++i) {
            // Length first, so that exactly that many bytes are fetched for result i.
            int result_length = getMultiLength(403, i);
            Logger.verbose("CDL", "Barcode result length " + result_length);
            barcode = DecoderUtils.decodeBytes(getMultiBytes(404, result_length, i), charset);
            decodeResults[i] = barcode;
            if (!isNoCamera()) {
                // 32 bytes give eight 32-bit values, the four corners as X and Y pairs.
                byte[] corners = getMultiBytes(400, 32, i);
                index = 0;
                //Corner points length is 32, we need to fill, X1,Y1,X2,Y2 ... Y4 coordinates
                for (int j = 0; j < 8; ++j) {
                    // Each group of four bytes is passed to packBytes highest index first. Bytes 0
                    // to 3 make X1, bytes 4 to 7 make Y1, and so on up to Y4.
                    cornerBytes[j] = DecoderUtils.packBytes(corners[index + 3], corners[index + 2], corners[index + 1], corners[index + 0]);
                    index += 4;
                }
            }
            // A zero from property 402 means no flag there, so the code reads property 412 instead
            // and maps it with the extended table.
            int symbologyFlag = getMultiLength(402, i);
            boolean isHex = false;
            if (symbologyFlag == 0) {
                symbologyFlag = getMultiLength(412, i);
                isHex = true;
            }
            if (!isHex) {
                symbology = DecoderUtils.symbologyFromFlag(symbologyFlag);
            } else {
                symbology = DecoderUtils.symbologyFromExtendedFlag(symbologyFlag);
            }

            // Redrawn for every result, so with several results the saved image carries the labels
            // of the last one.
            if (!isNoCamera() && scannedImageCapture) {
                scannedImage = renderBitmapWithLabels(data, width, height, decodeTime, barcode, getSymbologyName(symbology));
            }

            Logger.debug("CDL", "Calling receivedDecodedData(" + barcode + ", " + symbology + ")");
            decodeTypes[i] = symbology;
        }
        // The duplicate check runs only in camera single-code mode. A duplicate returns true
        // before any beep or callback, and decodeFrame then treats it like a delivered result and
        // asks for the next frame.
        if (!isNoCamera() && !multiCodeMode) {
            if (isDuplicate(barcode, symbology)) {
                return true;
            }
            if (beepOnScan && beepPlayer != null) {
                beepPlayer.play();
            }
        }

        // Single-code delivery. A status of 1 sends one text with its corners; a larger status
        // sends every text and type together. Image capture mode stops decoding after a delivered
        // result, so no later frame replaces scannedImage before it is saved.
        if (!multiCodeMode) {
            if (scannedImageCapture) {
                stopDecoding();
            }

            if (vibrateOnScan) {
                Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(300);
            }

            if (callback != null) {
                if (decodeStatus == 1) {
                    callback.receivedDecodedData(barcode, symbology);

                    if (!isNoCamera()) {
                        callback.receiveBarcodeCorners(cornerBytes);
                    }
                } else {
                    callback.receivedMultipleDecodedData(decodeResults, decodeTypes);
                }
                // The image is saved only when a listener was notified.
                if (!isNoCamera())
                    captureCurrentImage();
            }
        } else {
            // Multi-code mode adds only the last result of this pass. After the first pass the
            // count is 1; after the second pass it is 2, and both results are delivered together.
            multiCodeTypes.add(symbology);
            multiCodeStrings.add(barcode);
            multiCodeCount++;
            if (multiCodeCount == 2) {
                if (scannedImageCapture) {
                    stopDecoding();
                }
                if (beepOnScan) {
                    beepPlayer.play();
                }
                if (vibrateOnScan) {
                    Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(300);
                }
                if (callback != null) {
                    callback.receivedMultipleDecodedData(multiCodeStrings.toArray(new String[0]), multiCodeTypes.toArray(new SymbologyType[0]));
                    if (!isNoCamera()) {
                        callback.receiveBarcodeCorners(cornerBytes);
                    }
                    captureCurrentImage();
                }
            }
        }//Multicode
        // Both callers pass a positive status, and the duplicate return is true as well, so every
        // call from decodeFrame gets true.
        return decodeStatus > 0;
    }

    private static byte[] getByteProperty(int id, int index) {
        // Raw byte read from handle 1. getDecoderVersion uses it with the length from property
        // 398.
        return getNativeLib().CRD_Get2(1, id, index);
    }

    private static int getMultiLength(int id, int index) {
        // Per-result integer for the last multi decode: length with 403, symbology flags with 402
        // and 412.
        return getNativeLib().CRD_GetMulti(id, index);
    }

    private void setCameraApi(String cameraType) {
        // Called with the constructor argument, and again with the API the automatic branch
        // picked.
        cameraApi = cameraType;
    }

    private HashSet<SymbologyType> collectBarcodeTypes(int symbologyFlags, int extendedSymbologyFlags) {
        // Union of the symbologies named by the basic flags and by the extended flags; the set
        // removes any symbology named by both.
        HashSet<SymbologyType> result = new HashSet<>();
        result.addAll(DecoderUtils.symbologiesFromFlags(symbologyFlags));
        result.addAll(DecoderUtils.extendedSymbologiesFromFlags(extendedSymbologyFlags));
        return result;
    }

    private void setLicenseStatus(int status) {
        // Later reads of licenseStatus decide validity (0 or 2) and isActivated (2).
        licenseStatus = status;
    }

    private static int initMulti(int flags) {
        // The argument is the number of codes, as decodeFrame and decodeSecondPass pass
        // multiCount.
        return getNativeLib().CRD_InitMulti(1, flags);
    }

    private static int decodeMulti(int numDecodes) {
        // Passing 0 runs the decode without a code count; the callers do this when
        // multiDecodeEnabled is false.
        return getNativeLib().CRD_DecodeMulti(1, numDecodes);
    }

    private HashSet<PerformanceType> collectPerformanceTypes(int performanceFlags) {
        // Maps the performance flags read by loadDecoderInfo into the PerformanceType enum.
        HashSet<PerformanceType> result = new HashSet<>();
        result.addAll(DecoderUtils.performanceTypesFromFlags(performanceFlags));
        return result;
    }

    private boolean isNoCamera() {
        // Case-insensitive, so "NoCamera" counts as well. Until setCameraApi runs, cameraApi is
        // empty and the result is false.
        if (getCameraApi().equalsIgnoreCase("nocamera")) {
            return true;
        } else {
            return false;
        }
    }

    private int getLicenseStatus() {
        // Last status stored by setLicenseStatus.
        return licenseStatus;
    }


    private void checkNotClosed() {
        // instance is static, so after close every guarded method of the old object throws, until
        // getInstance builds a new one.
        if (instance == null) {
            Log.e("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    private void createDecoderHandle() {
        // For EDK the constructor has already made this call.
        if (licenseType != LicenseType.CD_License_EDK) {
            getNativeLib().c();
        }
        // The old handle is destroyed before a new one is created, so loading a license again, as
        // a repeated activate does, reuses handle 1 rather than adding a second one.
        destroyHandle();
        crdHandle = createHandle();
        if (crdHandle != 1) Log.e("CDL", "Error creating CRD handle------------------------------");
    }

    private void loadDecoderInfo() {
        // Property 146 is written twice in a row before 165.
        setProperty(146, 0);
        setProperty(146, 0);
        setProperty(165, 0);

        // Capability flags of the loaded license: basic symbologies, extended symbologies and
        // performance features.
        int symbologyFlags = getIntProperty(41, 0);
        int extendedSymbologies = getIntProperty(42, 0);
        int performanceFlags = getIntProperty(34, 0);

        Log.i("CDL", "Decoder Version: " + getDecoderVersion());
        Log.i("CDL", "Library Version: " + this.getLibraryVersion());

        // Both sets are nulled just above, so the two rebuilds below run on every call and reflect
        // the license just loaded.
        barcodeTypes = null;
        performanceTypes = null;

        if (barcodeTypes == null || barcodeTypes.size() <= 0) {
            barcodeTypes = collectBarcodeTypes(symbologyFlags, extendedSymbologies);
        }

        if (performanceTypes == null || performanceTypes.size() <= 0) {
            performanceTypes = collectPerformanceTypes(performanceFlags);
        }
    }

    /**
     * Statuses 0 and 2 count as a valid license here, as they do in loadEdkLicense and activate.
     */
    private void loadExpirationLicense() {
        // Creates the handle, writes property 9 back with the value just read, and records the
        // status of that write. A valid status enables property 31 and loads the decoder info; any
        // other status clears licenseValid.
        Log.d("CDL", "In loadExpirationCRD..........................");
        createDecoderHandle();
        int value = getIntProperty(9, 0);
        // XOR with 0 keeps the value as read.
        value = value ^ 0;
        setLicenseStatus(setProperty(9, value));

        if (getLicenseStatus() == 0 || getLicenseStatus() == 2) {
            licenseValid = true;
            setProperty(31, 0);
            loadDecoderInfo();
        } else {
            licenseValid = false;
        }
    }

    private void loadGemaltoLicense() {
        // Creates the handle and records the status of writing property 38. The decoder info is
        // loaded whatever that status is. For this license type, validity comes from the
        // "LICENSED" preference, not from licenseValid.
        Log.d("CDL", "In loadGemaltoCRD..........................");
        createDecoderHandle();
        setLicenseStatus(setProperty(38, 0));
        loadDecoderInfo();
    }

    private int loadEdkLicense() {
        // License key first, then activation key. The status of the activation-key write becomes
        // the license status that activate reports. Decoder info is loaded only for 0 or 2.
        Log.d("CDL", "In loadEDKCRD..........................");
        createDecoderHandle();
        getNativeLib().b();
        // A null key is replaced by a placeholder string, so the native side always receives a
        // buffer.
        setBufferProperty(36, DecoderUtils.toNativeBuffer((licenseKey == null) ? "ReplaceExpirationLib" : licenseKey));
        setLicenseStatus(setBufferProperty(37, DecoderUtils.toNativeBuffer((activationKey == null) ? "NoString" : activationKey)));

        if (getLicenseStatus() == 0 || getLicenseStatus() == 2) {
            loadDecoderInfo();
        }
        return getLicenseStatus();
    }

    /**
     * Checks if any of the cameras on the device supports setting the focus distance.
     * Lollipop and higher only.
     *
     * @return true if camera2 supported
     */
    private boolean supportsCamera2() {
        // The version check comes first because the camera2 classes exist only from Lollipop on.
        // Beyond that, camera2 is chosen when any camera, of either facing, reports focus distance
        // support.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        return new Camera2Source(false).hasAutoFocusDevice();
    }

    /**
     * Returns the camera API in use
     *
     * @return "camera1", "camera2" or the value passed on creation
     */
    public String getCameraApi() {
        // Empty only until the constructor stores the requested type.
        return cameraApi;
    }

    /**
     * Sets the total time the SDK will scan before cancelling a barcode scan
     *
     * @param time time in ms
     */
    public void setBarcodeTimeout(int time) {
        // decodeFrame overwrites this property on every frame with its own value. A timeout set
        // here therefore lasts only until the next frame is decoded.
        setProperty(310, time);
    }

    /**
     * Set the resolution for the camera
     *
     * @param resolution The camera resolution to use
     */
    public void setResolution(CameraResolution resolution) {
        // The camera2 source applies it at the next preview start; the camera1 source applies it
        // at once if its camera is open.
        Logger.debug("CDL", "setDecoderResolution(" + resolution + ")");
        checkNotClosed();
        cameraSource.setDecoderResolution(resolution);
    }

    /**
     * Sets the callback to receive notifications of decoded barcodes
     *
     * @param callback callback object to notify when locked on a barcode
     */
    public void setCallback(BarcodeListener callback) {
        // Null is accepted. Camera-mode results are then not delivered, but no-camera failures
        // still call notifyDecodeFailed, which needs a listener.
        Logger.debug("CDL", "setCallback(" + callback + ")");
        checkNotClosed();
        this.callback = callback;
    }

    /**
     * @param activationListener listener for activation results
     */
    public void setActivationListener(ActivationListener activationListener) {
        // activate calls this listener without a null check, so it must be set before activate is
        // called.
        this.activationListener = activationListener;
    }

    /**
     * Performs a decode on the passed buffer
     *
     * @param data        The frame buffer
     * @param width       The frame width
     * @param height      The frame height
     * @param rowStride   the frame stride
     */
    public void decodeFrame(ByteBuffer data, final int width, final int height, int rowStride) {

        // Runs on the decode thread in camera mode and on the caller's thread in "nocamera" mode.
        // Steps: check the gates, hand the frame and its sizes to native properties 0 to 3, set
        // camera-only properties and the timeout, then run the native decode under decodeLock.
        // After that it rechecks isDecoding, dispatches on the status and opens the frame gate
        // again.
        if (instance == null || data == null) {
            return;
        }

        // With a camera, frames that arrive after stopDecoding are ignored. Without a camera
        // every call is decoded.
        if (!isDecoding && !isNoCamera()) {
            return;
        }
        // Start time of this decode. this.decodeTime, the field, is set from it only after the
        // native call.
        long decodeTime = System.currentTimeMillis();

        // Without a camera, decoding needs a license type that allows it
        if (isNoCamera() && (!isLicenseValid() || licenseType != LicenseType.CD_License_Gemalto)
                && licenseType != LicenseType.CD_License_EDK && licenseType != LicenseType.CD_License_Expiration) {
            // Reached only in "nocamera" mode, for the license type that is neither EDK nor
            // Expiration, and only while its license is not valid.
            notifyDecodeFailed();
            return;
        }
        // Resets the position to 0 before the buffer is handed to the native side.
        data.rewind();
        setBufferProperty(0, data);
        setProperty(1, width);
        setProperty(2, height);
        // rowStride may exceed width. The camera2 source passes the Y plane's row stride; the
        // camera1 source and probeDecode pass the width.
        setProperty(3, rowStride);

        // -100 is kept when no native decode runs, as in multi-code mode without two regions. The
        // dispatch below then reaches its last branch.
        int status = -100; // Setting default invalid value (when decoder is not activated and called a decode)
        if (!isNoCamera()) {
            // Packs half the width into the upper 16 bits and half the height into the lower 16
            // bits. A 1920 by 1080 frame gives (960 << 16) | 540 = 62,915,100.
            setProperty(314, (width / 2 << 16) | (height / 2));
            setProperty(313, decodeRateFactor * 100);
            Logger.verbose("CDL", "Starting decode");
            // Barcode timeout depends on the resolution and the number of codes
            if (resolution == CameraResolution.Resolution_1920x1080 || resolution == CameraResolution.Resolution_3840x2160) {
                // 100 ms per code for the 1920x1080 and 3840x2160 resolutions and 50 ms per code
                // otherwise, with 0 codes timed like 1. For example, three codes at 1920x1080 give
                // 300 ms.
                if (multiCount == 0) {
                    setBarcodeTimeout(100);
                } else {
                    setBarcodeTimeout(100 * multiCount);
                }
            } else {
                if (multiCount == 0) {
                    setBarcodeTimeout(50);
                } else {
                    setBarcodeTimeout(50 * multiCount);
                }
            }

            if (scannedImageCapture) {
                // Rendered before the decode from the raw frame. this.decodeTime still holds the
                // previous frame's decode time at this point.
                scannedImage = renderBitmap(data, width, height, this.decodeTime);
            }

            if (multiCodeMode && regionsOfInterest.size() == 2) {
                // First region pass: region 0, with 1 written to both properties 209 and 374;
                // decodeSecondPass later applies region 1 with other values.
                applyRegion(regionsOfInterest.get(0)[0], regionsOfInterest.get(0)[1],regionsOfInterest.get(0)[2],regionsOfInterest.get(0)[3]);
                setProperty(209, 1);
                setProperty(374,1);
            }

            // Closed just before the native calls and opened right after them, so close can wait
            // for exactly this window.
            decodeLock.close();
            if (multiCodeMode) {
                // In multi-code mode the native decode runs only for the 10 by 10 probe frame or
                // when exactly two regions exist. Otherwise status stays -100.
                if ((width == 10 && height == 10) || regionsOfInterest.size() == 2){
                    if (!multiDecodeEnabled) {
                        initMulti(multiCount);
                        status = decodeMulti(0);
                    } else {
                        initMulti(multiCount);
                        status = decodeMulti(multiCount);
                    }
                }
            } else {
                 // With multiDecodeEnabled off, the decode is asked for with a count of 0 instead
                 // of multiCount.
                 if(!multiDecodeEnabled){
                     initMulti(multiCount);
                     status = decodeMulti(0);
                 }else {
                     initMulti(multiCount);
                     status = decodeMulti(multiCount);
                 }
            }
              decodeLock.open();
            Logger.debug("CDL", "CRD_DecodeMulti returns - " + status);
        }

        // "nocamera" mode always uses a 100 ms timeout per code and a plain multi decode, with no
        // regions and no image rendering.
        if (isNoCamera()) {
            if (multiCount == 0) {
                setBarcodeTimeout(100);
            } else {
                setBarcodeTimeout(100 * multiCount);
            }
            decodeLock.close();
            initMulti(multiCount);
            status = decodeMulti(multiCount);
            decodeLock.open();
        }

        // stopDecoding can run on another thread while the native call is in progress. This
        // recheck drops that late result and leaves captureNextFrame at 0, so no further frame is
        // requested once decoding was stopped.
        if (!isDecoding && !isNoCamera()) {
            // Leaving here keeps captureNextFrame at 0, so the source posts no further frame until
            // startDecoding sets it to 1 again.
            return;
        }

        // Only decodes that get past the recheck update this status, so probeDecode reads its own
        // result.
        lastDecodeStatus = status;

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - decodeTime;

        Logger.verbose("CDL", "Decode time " + elapsedTime + " ms");
        Logger.verbose("CDL", "Decode successful status code " + status);
        // In "nocamera" mode the field keeps its value, and close resets it only in camera mode.
        if (!isNoCamera())
            this.decodeTime = elapsedTime;

        // 1 to 899 means that many results; 900 and above and 0 or below are the error and end
        // states handled below.
        if (status > 0 && status < 900) {
            Logger.verbose("CDL", "Decode successful");
            if (mCountDecodes) {
                CodeDecoder.decodeCountPerMin++;
            }
            // In single-code mode a delivered or duplicate result opens the gate, clears the stall
            // count and returns, skipping the tail below. In multi-code camera mode, a second
            // region pass follows on the same frame.
            if (handleDecodeResult(data, width, height, status)) {
                if (!multiCodeMode) {
                    if (!isNoCamera()) {
                        captureNextFrame = 1;
                        failedFrameCount = 0;
                    }
                    return;
                } else {
                    if (!isNoCamera()) {
                        int multiCodeStatus = 0;
                        // The second pass is timed from currentTime, the end of the first pass.
                        multiCodeStatus = decodeSecondPass(currentTime);
                        if (multiCodeStatus > 0 && multiCodeStatus < 900) {
                            if (handleDecodeResult(data, width, height, multiCodeStatus)) {
                                captureNextFrame = 1;
                                failedFrameCount = 0;
                                //resetMultiCodeState
                                multiCodeCount = 0;
                                multiCodeStrings.clear();
                                multiCodeTypes.clear();
                                return;
                            }
                        }
                    }
                }

            }
        } else if (status == 999) {
            // In "nocamera" mode, statuses 999, 900, 0 and any unlisted value, such as the default
            // -100, report a failure to the listener. Statuses 901 to 906 are only logged.
            Logger.verbose("CDL", "DECODE_QUIT");
            if (isNoCamera()) {
                notifyDecodeFailed();
            }

        } else if (status == 900) {
            Log.e("CDL", "ERR_INVALID_HANDLE");
            if (isNoCamera()) {
                notifyDecodeFailed();
            }

        } else if (status == 901) {
            Log.e("CDL", "ERR_INSUFFICIENT_MEMORY");
        } else if (status == 902) {
            Log.e("CDL", "ERR_INVALID_PROPERTY");
        } else if (status == 903) {
            Log.e("CDL", "ERR_INVALID_VALUE");
        } else if (status == 904) {
            Log.e("CDL", "ERR_RESERVED_1");
        } else if (status == 905) {
            Log.e("CDL", "ERR_NO_SYMBOLOGY_ENABLED");
        } else if (status == 906) {
            Log.e("CDL", "ERR_MULTICODE_UNSUPPORTED");
        } else if (status == 0) {
            // 0 means the search finished with no code found.
            if (isNoCamera()) {
                notifyDecodeFailed();
            }
            Logger.verbose("CDL", "SEARCH_COMPLETED");
        } else {
            // Covers negative statuses, the unset -100, and any value from 907 to 998.
            if (isNoCamera()) {
                notifyDecodeFailed();
            }
        }

        // Reached after every status that did not return early, including a multi-code first pass
        // whose second pass found nothing. The frame gate opens and partial multi-code results are
        // discarded, so the next frame starts both passes afresh.
        if (!isNoCamera()) {
            captureNextFrame = 1;
            if (this.multiCodeMode) {
                multiCodeCount = 0;
                multiCodeStrings.clear();
                multiCodeTypes.clear();
            }
        }
    }

    /**
     * Enables or disables vibration on successful scan, default is false
     * Note that this requires the VIBRATOR permission
     *
     * @param vibrate true to enable vibrator, false to disable
     */
    public void setVibrateOnScan(boolean vibrate) {
        // The flag takes effect in handleDecodeResult, which asks the system vibrator for 300 ms
        // per delivered result.
        Logger.debug("CDL", "enableVibrateOnScan(" + vibrate + ")");
        checkNotClosed();
        this.vibrateOnScan = vibrate;
    }

    /**
     * Enables or disables zoom
     *
     * @param enabled true to enable zoom
     * @param bar     zoom value
     */
    public void setZoom(boolean enabled, float bar) {
        // The camera1 source treats bar as an index into the camera's zoom steps; the camera2
        // source treats it as a zoom factor.
        cameraSource.setZoom(enabled, bar);
    }

    /**
     * Use this method to select a camera
     * This call will fail if a camera is not found with the specified facing
     *
     * @param facing FrontFacing or BackFacing
     * @return true if supported, false when the camera type is not supported
     */
    public boolean setCameraFacing(CameraFacing facing) {
        // Returns false when no camera with that facing exists. While a camera is open, it is
        // closed and reopened with the new facing.
        Logger.debug("CDL", "setCameraType(" + facing + ")");
        checkNotClosed();
        return cameraSource.setCameraFacing(facing);
    }

    /**
     * Sets the license key used for EDK-based license types
     *
     * @param licenseKey License Key string
     * @return true if the license type is EDK and the license key is not empty, false otherwise
     */
    public boolean setLicenseKey(String licenseKey) {
        // Accepted only for the EDK license type. The key is kept statically and takes effect at
        // the next activate.
        if (licenseType != LicenseType.CD_License_EDK || licenseKey == null || licenseKey.trim().isEmpty()) {
            // The key is also refused for a null, empty or whitespace-only string, and the stored
            // key is then left unchanged.
            return false;
        }
        CodeDecoder.licenseKey = licenseKey;
        return true;
    }

    /**
     * Eliminates barcode acquisition outside this region from left edge
     *
     * @param cl the value of left from which to eliminate barcode acquisition.
     */
    public void setRegionLeft(int cl) {
        // Written to the native decoder at once, and it holds for later decodes until changed. The
        // multi-code region passes overwrite this property and the three sibling region properties
        // on every frame.
        Logger.debug("CDL", "regionOfInterestLeft(" + cl + ")");
        checkNotClosed();
        setProperty(306, cl);
    }

    /**
     * Call this to activate the sdk with a given key
     * Must be done before attempting to use the sdk
     *
     * @param activationKey activation key
     */
    public void activate(final String activationKey) {
        // A null or blank key is refused at once with an invalid result, delivered synchronously
        // on the caller's thread. For the Expiration type, nothing further happens and the
        // listener is not called.
        if (activationKey == null || activationKey.trim().isEmpty()) {
            activationListener.onActivationResult(LicenseStatus.LicenseStatus_LicenseInvalid);
            return;
        }
        if (licenseType == LicenseType.CD_License_Gemalto) {
            // This license type is activated on the background thread and its result is posted to
            // the main thread. Calling activate from the background thread still works, because
            // the task only queues behind the current one.
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    String result;

                    // When the stored license is valid but isActivated is false, no native
                    // activation is made, and "00" is taken as success.
                    if (isLicenseValid() && !isActivated()) {
                        result = "00";
                    } else {
                        result = getNativeLib().activate(activationKey);
                    }

                    final int licenseResult;
                    // "0" and "00" count as success and map to status 0. Any other reply maps to
                    // 99, and the license is not loaded.
                    if (result.equals("0") || result.equals("00")) {
                        licenseResult = 0;
                        loadGemaltoLicense();
                        // Success and failure are both stored, so isLicenseValid for this type
                        // follows the latest activation even after the process restarts.
                        preferencesEditor.putBoolean("LICENSED", true);
                    } else {
                        licenseResult = 99;
                        preferencesEditor.putBoolean("LICENSED", false);
                    }
                    Log.d("CDL", "result==============" + result);
                    preferencesEditor.putInt("Result", licenseResult);
                    // commit writes synchronously; that is acceptable here because this runs on
                    // the background thread.
                    preferencesEditor.commit();
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            activationListener.onActivationResult(DecoderUtils.toLicenseStatus(licenseResult));
                        }
                    });
                }
            });
        } else if (licenseType == LicenseType.CD_License_EDK) {
            // Stored before loadEdkLicense, which reads the static key.
            CodeDecoder.activationKey = activationKey;
            int licenseStatus = loadEdkLicense();
            // EDK activation runs and reports on the caller's thread. Statuses 0 and 2 make the
            // license valid, and the listener gets the mapped status in every case.
            licenseValid = licenseStatus == 0 || licenseStatus == 2;
            activationListener.onActivationResult(DecoderUtils.toLicenseStatus(licenseStatus));
        }
    }


    /**
     * Sets if beep should played on scan
     *
     * @param beep true if beep should be played
     */
    public void setBeepOnScan(boolean beep) {
        // The flag takes effect on the next delivered result. beepPlayer exists only in camera
        // mode.
        Logger.debug("CDL", "enableBeepOnScan(" + beep + ")");
        checkNotClosed();
        beepOnScan = beep;
    }

    /**
     * Returns true when the sdk is activated and false when not
     *
     * @return true if the sdk is activated, false otherwise
     */
    public boolean isActivated() {
        // Status 2 counts as activated without any further check. Otherwise a valid license is
        // needed and a native probe decode on the caller's thread must return 908.
        if (getLicenseStatus() == 2) return true;
        return isLicenseValid() && probeDecode() == 908;
    }

    /**
     * Eliminates barcode acquisition outside this region from top
     *
     * @param top the value of top from which to eliminate barcode acquisition.
     */
    public void setRegionTop(int top) {
        // Property 307; the other three region setters use 306, 308 and 309.
        Logger.debug("CDL", "regionOfInterestTop(" + top + ")");
        checkNotClosed();
        setProperty(307, top);
    }


    /**
     * Selects the sound that should be played on scan
     *
     * @param uri the sound's uri
     */
    public void changeBeepSound(String uri) {
        // Needs beepPlayer, which exists only in camera mode and is released by close.
        Logger.debug("CDL", "changeBeepPlayerSound(" + uri + ")");
        checkNotClosed();
        beepPlayer.setSound(uri);
    }

    /**
     * Sets whether or not the device's torch light should be turned on
     *
     * @param torch true to enable the torch, false to disable
     */
    public void setTorch(boolean torch) {
        Logger.debug("CDL", "setTorch(" + torch + ")");
        checkNotClosed();
        // The flag is kept and applied at the next preview start. The source's setTorch switches the torch
        // at once only while the preview runs.
        torchOn = torch;
        // While only requested or stopped, the stored flag is applied by the source when its
        // preview starts.
        if (mPreviewStarted) {
            cameraSource.setTorch(torch);
        }
    }

    /**
     * Checks if the current license is valid
     *
     * @return true if the license is valid at the moment false otherwise
     */
    public boolean isLicenseValid() {
        // This license type reads the "LICENSED" preference, which activate writes, so its
        // validity survives process restarts. Every other type uses the in-memory licenseValid.
        if (licenseType == LicenseType.CD_License_Gemalto) {
            return preferences.getBoolean("LICENSED", false);
        }
        return licenseValid;
    }

    /**
     * Closes the shared instance of CodeDecoder
     */
    public void close() {
        // Order matters here. The camera is closed before the decode thread stops, and the wait on
        // decodeLock lets a running native decode finish before its handle is destroyed. The
        // background thread stops last, so a camera release posted to it by closeCamera still
        // runs.
        Logger.debug("CDL", "closeSharedObject()");
        // Throws on an already closed object. A second close therefore reaches none of the
        // teardown below.
        checkNotClosed();
        // "nocamera" mode has no camera, beep player, save thread or decode thread, so only the
        // native handle and shared state are cleaned up.
        if (!isNoCamera()) {
            closeCamera();
            beepPlayer.release();
            beepPlayer = null;
            scannedImage = null;
            decodeTime = 0;
            if (saveThread != null) {
                saveThread.quit();
                saveThread = null;
                saveHandler = null;
            }
            // Waits up to 2000 ms for a native decode in progress. After the timeout, close goes
            // on and the decode may still be running.
            decodeLock.block(2000);
            stopDecodeThread();
        }
        // The native handle is destroyed only while the license is valid.
        if (isLicenseValid()) {
            destroyHandle();
            // The preference-based type keeps its stored validity, so a new instance can load its
            // license without activating again.
            if (licenseType != LicenseType.CD_License_Gemalto) {
                licenseValid = false;
                setLicenseStatus(-1);
            }
        }
        resetMultiCodeState();
        // Cleared before the handlers stop, so calls arriving from other threads meanwhile fail in
        // checkNotClosed.
        instance = null;
        stopDecodeCountHandler();
        stopBackgroundThread();
    }

    /**
     * Eliminates barcode acquisition outside this region from right edge
     *
     * @param width the value of width from which to eliminate barcode acquisition.
     */
    public void setRegionWidth(int width) {
        Logger.debug("CDL", "regionOfInterestWidth(" + width + ")");
        checkNotClosed();
        setProperty(308, width);
    }

    /**
     * Set AutoFocus on Stall mode
     * By Default this mode is disabled and set to FALSE
     *
     * @param autoFocusOnStall is True or False
     */
    public void setAutoFocusOnStall(boolean autoFocusOnStall) {
        // The flag is read for each posted frame, so a change takes effect on the next frame.
        this.autoFocusOnStall = autoFocusOnStall;
    }

    /**
     * Closes the camera
     */
    public void closeCamera() {
        // Decoding stops before the preview and the release, so frames still arriving during
        // teardown are dropped by the isDecoding checks.
        Logger.debug("CDL", "closeCamera()");
        checkNotClosed();
        stopDecoding();
        stopCameraPreview();
        cameraSource.releaseCamera(closeSynchronously);
    }

    /**
     * Eliminates barcode acquisition outside this region from bottom
     *
     * @param height the value of height from which to eliminate barcode acquisition.
     */
    public void setRegionHeight(int height) {
        // Property 309; applyRegion writes it last.
        Logger.debug("CDL", "regionOfInterestHeight(" + height + ")");
        checkNotClosed();
        setProperty(309, height);
    }

    /**
     * Call enableScannedImageCapture if you need to grab the scanned frame
     * The default is disabled.
     *
     * @param capture set this to true/false to enable/disable image capture
     */
    public void setScannedImageCapture(boolean capture) {
        // Turning this off keeps any image already rendered; captureCurrentImage then refuses to
        // save.
        Logger.debug("CDL", "enableScannedImageCapture(" + capture + ")");
        checkNotClosed();
        scannedImageCapture = capture;
    }

    /**
     * The view is created and returned by this getter.
     * Make sure to add this to your view using layout.addView() to enable the camera preview
     *
     * @return View an Android View to be attached in your layout
     */
    public View getCameraPreview() {
        // The view is created once by the source and returned again on later calls; camera1 gives
        // a SurfaceView, camera2 a TextureView.
        Logger.debug("CDL", "getCameraPreview()");
        checkNotClosed();
        return cameraSource.getCameraPreview();
    }

    /**
     * Opens the camera device and starts creating preview images that will be displayed on the view
     */
    public void startCameraPreview() {
        // Can be called before the view is attached. The preview then starts from the surface
        // callback through startPreviewIfReady.
        Logger.debug("CDL", "startCameraPreview()");
        checkNotClosed();
        // The camera source opens the camera if needed, or records the request until the surface
        // or the device becomes ready.
        cameraSource.startCameraPreview();
    }

    /**
     * Stops the camera from collecting frames
     */
    public void stopCameraPreview() {
        // closeSynchronously decides whether the stop runs on this thread or on the background
        // thread.
        Logger.debug("CDL", "stopCameraPreview()");
        checkNotClosed();
        cameraSource.stopCameraPreview(closeSynchronously);
    }

    /**
     * Starts the decoding process and will try to return results on the specified callback
     */
    public synchronized void startDecoding() {
        // Synchronized with stopDecoding, so a start and a stop from different threads do not
        // interleave their flag changes.
        Logger.debug("CDL", "startDecoding()");
        checkNotClosed();
        startCameraPreview();
        // Preview comes first. Then the source sets isDecoding and captureNextFrame and starts the
        // decode thread if it is not running.
        cameraSource.startDecoding();
    }

    /**
     * Stops the decoding process.
     */
    public synchronized void stopDecoding() {
        // Clears isDecoding and the frame gate through the source. A native decode already running
        // finishes, and decodeFrame then drops its result.
        Logger.debug("CDL", "stopDecoding()");
        checkNotClosed();
        cameraSource.stopDecoding();
    }

    /**
     * Determines the version of the current decoder.
     *
     * @return the decoder version string
     */
    public String getDecoderVersion() {
        // A non-positive length means no version is available, and a fixed placeholder text is
        // returned.
        int nlength = getIntProperty(398, 0);
        if (nlength > 0) {
            byte[] data = getByteProperty(399, nlength);
            return DecoderUtils.decodeAscii(data);
        } else {
            return "cd(" + "Unknown" + ")";
        }
    }

    /**
     * Determines the version of the current SDK
     *
     * @return Library version string
     */
    public String getLibraryVersion() {
        // Fixed text, independent of the native library's own version, which getDecoderVersion
        // reads.
        return "2.0.10";
    }

    /**
     * Retrieves the size of the decoder video frame
     *
     * @return current size of Decoder video
     */
    public PreviewSize getDecoderVideoSize() {
        Logger.debug("CDL", "currentSizeOfDecoderVideo()");
        checkNotClosed();

        // Derived from the configured resolution, not from the size the camera actually delivers.
        return DecoderUtils.getSizeForResolution(this.resolution);
    }

    /**
     * Returns the available zoom ratios of the camera
     *
     * @return the zoom ratios, or null if they could not be retrieved
     */
    public float[] getZoomRatios() {
        // camera1 returns the camera's zoom steps, camera2 the range from 1 to the maximum digital
        // zoom. Both return null on failure.
        return cameraSource.getZoomRatios();
    }

    /**
     * Captures an image of the current frame
     */
    public void captureCurrentImage() {
        Logger.verbose("CDL", "captureCurrentImageInBuffer()");
        checkNotClosed();

        // Called from handleDecodeResult even when capture is off; this branch then only logs.
        if (!scannedImageCapture) {
            Log.e("CDL", "enableScannedImageCapture(true) must be called before captureCurrentImageInBuffer().");
            return;
        }

        // The name combines the current local time, a running counter from DecoderUtils and a
        // fixed suffix, so two saves in the same second still get different names.
        if (scannedImageCapture && scannedImage != null) {
            final String name = String.format("%s-%d-Decoded Image",
                    DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date()),
                    DecoderUtils.count++);
            // The current bitmap is captured in a final local, so a later frame that replaces
            // scannedImage does not change the image being saved.
            final Bitmap image = scannedImage;
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    DecoderUtils.saveBitmap(context, name, image);
                }
            });
        }
    }

    public void resetMultiCodeState() {
        // Unlike the resets at the end of decodeFrame, this also removes the regions, ending the
        // two-region path until new regions are added.
        regionsOfInterest.clear();
        multiCodeCount = 0;
        multiCodeTypes.clear();
        multiCodeStrings.clear();
    }

    public enum DpmMode {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch
    }

    public enum DataParsingMode {
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing
    }

    private enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration
    }

    /**
     * Filled from the performance flags of the loaded license by loadDecoderInfo.
     */
    public enum PerformanceType {
        CD_PerformanceType_Undefined,
        CD_PerformanceType_LOW_CONTRAST,
        CD_PerformanceType_MULTICODE,
        CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL,
        CD_PerformanceType_PARSE_GS1,
        CD_PerformanceType_PARSE_UDI
    }

    /**
     * Camera source for the older android.hardware.Camera API. The camera is opened on the
     * background thread, so its preview and auto-focus callbacks arrive there as well. lock
     * serialises opening, parameter changes, preview stops and frame processing.
     */
    private class Camera1Source implements Camera.PreviewCallback, PreviewController {

        /**
         * Non-null only between a successful open and the next release.
         */
        private Camera camera;
        /**
         * Index of the opened camera; getRotation reads its orientation.
         */
        private int cameraId;

        private SurfacePreview preview;
        /**
         * supportedFlashModes and focusModes are read when the camera opens and cleared on a
         * facing change, because they belong to one camera.
         */
        private List<String> supportedFlashModes;
        private byte[] frameData;
        // keep a direct buffer around so we don't allocate it every frame
        private ByteBuffer frameBuffer;

        /**
         * Guards camera parameters and frame processing; processPreviewFrame runs while holding
         * it.
         */
        private final Object lock = new Object();
        private List<String> focusModes = null;

        /**
         * True from an autoFocus request until its callback, so stopCameraPreview knows whether
         * there is a focus run to cancel.
         */
        private boolean autoFocusing = false;

        private void allocateFrameBuffer(int width, int height) {
            // One byte per pixel, the luminance plane only; a 1280 by 720 preview needs 921,600
            // bytes.
            int size = width * height;
            long startTime = System.currentTimeMillis();
            // realloc byte buffers
            if (frameData == null || frameData.length != size) {
                // Reallocated only when the size changes, so steady previews reuse the same
                // buffers.
                frameData = new byte[size];
                frameBuffer = ByteBuffer.allocateDirect(size);
            }
            Logger.verbose("CDL.Camera1", "Allocation time " + (System.currentTimeMillis() - startTime) + " ms");
        }

        private boolean setFocusModeSafe(String mode) {
            // Any failure, such as an unsupported mode or no open camera, gives false. On success
            // an auto-focus run is also started, but startAutoFocus only runs one in "auto" mode
            // with a running preview.
            try {
                synchronized (lock) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFocusMode(mode);
                    camera.setParameters(params);
                    startAutoFocus();
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }

        private Runnable autoFocusTask = new Runnable() {
            // Runs from the focus callback after autoFocusDelay, and directly when a frame needs
            // focus.
            @Override
            public void run() {
                Logger.debug("CDL.Camera1", "doAutoFocus.run()");
                startAutoFocus();
            }
        };

        /**
         * Runs on the background thread, where openCamera posts it. Opens the camera with the
         * requested facing, applies the stored resolution and schedules a relayout on the main
         * thread so the preview view takes the new size.
         */
        private boolean openCameraSynchronous() {
            // Waits for lock so it cannot open while a frame or parameter change is in progress.
            Logger.debug("CDL.Camera1", "openCameraSynchronous()");
            synchronized (lock) {
                int numberOfCameras = Camera.getNumberOfCameras();
                // Opens the first camera whose facing matches the requested facing
                for (int i = 0; i < numberOfCameras; i++) {
                    // Cameras whose facing differs from the requested one are skipped; the first
                    // match that opens is kept.
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                            && cameraFacing != CameraFacing.BackFacing) {
                        continue;
                    }
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                            && cameraFacing != CameraFacing.FrontFacing) {
                        continue;
                    }
                    Logger.debug("CDL.Camera1", "mCamera = Camera.open(" + i + ")");
                    try {
                        camera = Camera.open(i);
                        if (camera == null) {
                            Log.e("CDL.Camera1", "Could not open camera!");
                            return false;
                        }
                        this.cameraId = i;
                        camera1 = camera;
                        Camera.Parameters parameters = camera.getParameters();
                        //for flash
                        supportedFlashModes = parameters.getSupportedFlashModes();
                        //for focus
                        focusModes = parameters.getSupportedFocusModes();

                        // On the models this check matches, the frame callback is set when the
                        // camera opens. On all other devices it is set when the preview starts,
                        // and the stop and release paths clear it at the matching points.
                        if (DeviceModels.isNexus5WithBuggyApi()) {
                            Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                            camera.setPreviewCallback(this);
                        }
                        // Applies the stored resolution now that a camera exists, picking the
                        // closest supported preview size.
                        setDecoderResolution(resolution);

                        // Requesting surface view layout to adjust the size
                        mainHandler.post(new Runnable() {
                            // The preview view measures itself from the camera's preview size, so
                            // it has to be laid out again once that size is known.
                            @Override
                            public void run() {
                                Logger.debug("CDL.Camera1", "getCameraPreview().requestLayout();");
                                getCameraPreview().requestLayout();
                            }
                        });

                        // Sets a centred focus area before the preview starts.
                        setFocusAreas();
                        // Stops at the first camera that opens. When Camera.open throws, the loop
                        // tries the next camera with the same facing.
                        break;
                    } catch (Exception e) {
                        Log.e("CDL.Camera1", "Camera.open(): " + e);
                    }
                }
                // Without a matching camera, or when every open fails, camera stays null and false
                // is returned.
                return camera != null;
            }
        }

        private void stopPreviewSynchronous() {
            Logger.debug("CDL.Camera1", "stopCameraPreviewSynchronous()");
            try {
                synchronized (lock) {
                    if (camera == null) {
                        Log.e("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                        return;
                    }
                    // The frame callback is removed before the preview stops, so no frame arrives
                    // for a stopped preview.
                    if (!DeviceModels.isNexus5WithBuggyApi()) {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }
                    Logger.debug("CDL.Camera1", "mCamera.stopPreview()");
                    camera.stopPreview();
                    autoFocusing = false;
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in stopCameraPreviewSynchronous():", e);
            }
        }

        //////////////////////////////////////////////////////////////////////////////
        //                         Camera1 Controller Methods                       //
        //////////////////////////////////////////////////////////////////////////////

        private boolean needsPreviewRestart() {
            // Decides whether stopCameraPreview also releases the camera. It returns false only
            // for one model on SDK levels up to Lollipop and for two other models; every other
            // device gets true.
            if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            }
            if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            if (Build.MODEL.equals("SAMSUNG-SM-G900A")) {
                return false;
            }
            if (Build.MODEL.equals("SAMSUNG-SM-G920A")) {
                return false;
            }
            if (Build.MODEL.equals("HP Pro Slate 8")) {
                return true;
            }
            return true;
        }

        private void setFocusAreas() {
            ArrayList<Camera.Area> focusAreas = new ArrayList<>();
            // Camera area coordinates run from -1000 to 1000 on each axis, so this is the centred
            // square covering the middle quarter of the frame in each direction, at the maximum
            // weight of 1000.
            Rect focusRect = new Rect(-250, -250, 250, 250);
            focusAreas.add(new Camera.Area(focusRect, 1000));
            try {
                Camera.Parameters p = camera.getParameters();
                p.setFocusAreas(focusAreas);
                camera.setParameters(p);
            } catch (Exception e) {
                return;
            }
        }

        private String getFocusMode() {
            // Null when the parameters cannot be read, for example with no open camera.
            String mode;
            try {
                mode = camera.getParameters().getFocusMode();
            } catch (Exception e) {
                return null;
            }
            return mode;
        }

        private void startAutoFocus() {
            Logger.debug("CDL.Camera1", "startAutoFocus()"
                    + " mCamera=" + camera
                    + " mFocusMode=" + focusMode
                    + " mPreviewStarted=" + mPreviewStarted);
            // Runs only in "auto" focus mode with a running preview. Continuous modes focus by
            // themselves, and a stopped preview must not start new focus runs.
            if (camera != null && "auto".equals(getFocusMode()) && mPreviewStarted) {
                try {
                    Logger.debug("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback)");
                    camera.autoFocus(autoFocusCallback);
                    autoFocusing = true;
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + e);
                }
            } else {
                Logger.debug("CDL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
            }
        }

        Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                autoFocusing = false;
                Logger.debug("CDL.Camera1", "onAutoFocus(success " + success + ")");
                // Repeats auto focus every autoFocusDelay ms, 500 by default, for as long as
                // autoFocusEnabled stays set.
                if (autoFocusEnabled) {
                    postToBackgroundDelayed(autoFocusTask, autoFocusDelay);
                }
            }
        };

        /**
         * The ideal size comes from the resolution and is matched to the closest size the camera
         * supports. previewSize is set before setParameters, so it holds the chosen size even if
         * applying it fails.
         */
        @Override
        public void setDecoderResolution(CameraResolution resolution) {
            Logger.debug("CDL.Camera1", "setDecoderResolution(" + resolution + ")");
            // The resolution is stored even with the camera closed. openCameraSynchronous applies
            // it on the next open.
            CodeDecoder.this.resolution = resolution;
            // With no camera open, the stored resolution is applied when openCameraSynchronous
            // next opens one.
            if (camera == null) {
                return;
            }
            try {
                PreviewSize idealSize = DecoderUtils.getSizeForResolution(resolution);
                PreviewSize actualSize = DecoderUtils.getClosestCameraPreviewSize(camera, idealSize.width, idealSize.height);
                Camera.Parameters p = camera.getParameters();
                Logger.debug("CDL.Camera1", "p.setPreviewSize(" + actualSize.width + ", " + actualSize.height + ")");
                p.setPreviewSize(actualSize.width, actualSize.height);
                previewSize = actualSize;
                camera.setParameters(p);
                // Set the picture size to match the preview size on a best-effort basis
                try {
                    // The same parameters are reused, so a refused picture size leaves the preview
                    // size that was already applied in place.
                    p.setPictureSize(actualSize.width, actualSize.height);
                    camera.setParameters(p);
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "Could not set picture size to match preview size: " + e);
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "setDecoderResolution(" + resolution + "):" + e);
            }
        }

        /**
         * With synchronous set, the release runs on the calling thread; otherwise it is posted to
         * the background thread behind any preview stop already queued there.
         */
        @Override
        public void releaseCamera(boolean synchronous) {
            Logger.debug("CDL.Camera1", "releaseCamera(synchronous " + synchronous + ")");
            if (camera == null) {
                Logger.debug("CDL.Camera1", "releaseCamera(): camera already closed");
                cameraClosed.open();
                return;
            }
            // A closed condition variable means a release is already under way, and waiting 1 ms
            // only tests for that. Closing it here makes openCamera wait until
            // releaseCameraSynchronous opens it again.
            if (!cameraClosed.block(1)) {
                Logger.debug("CDL.Camera1", "releaseCamera(): releaseCamera() already pending");
                return;
            }
            // From here until releaseCameraSynchronous opens it again, openCamera blocks.
            cameraClosed.close();
            if (synchronous) {
                releaseCameraSynchronous();
            } else {
                postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        releaseCameraSynchronous();
                    }
                });
            }
        }

        /**
         * bar is truncated to an index, so 3.7 selects zoom step 3. Values above getMaxZoom or
         * below 0 are refused, but zoomRatio keeps the requested value. With no camera open, the
         * exception is logged.
         */
        @Override
        public void setZoom(boolean enabled, float bar) {
            if (enabled) {
                try {
                    zoomEnabled = true;
                    Camera.Parameters params = camera.getParameters();
                    // The zoom value is an index into the zoom ratios
                    int zoomIndex = (int) bar;
                    zoomRatio = bar;
                    // The range check uses the float value, so a bar of exactly getMaxZoom passes.
                    if (bar > params.getMaxZoom() || bar < 0) {
                        return;
                    } else {
                        params.setZoom(zoomIndex);
                        camera.setParameters(params);
                    }
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "Error in setting Camera Zoom: " + e);
                }
            } else {
                zoomEnabled = false;
            }
        }

        /**
         * Disabling only clears the flag; the camera keeps the last white balance mode it was
         * given until it is reopened.
         */
        public void setWhiteBalance(boolean isEnabled, String wbValue) {
            try {
                Camera.Parameters p = camera.getParameters();
                if (p != null) {
                    if (isEnabled) {
                        p.setWhiteBalance(wbValue);
                        camera.setParameters(p);
                        whiteBalanceEnabled = true;
                        whiteBalanceMode = wbValue;
                    } else {
                        whiteBalanceEnabled = false;
                    }
                }

            } catch (Exception e) {
                Log.e("CDL.Camera1", "Could not set White Balance mode to " + wbValue + ":" + e);
            }
        }

        //////////////////////////////////////////////////////////////////////////////
        //                           Camera Public Methods                          //
        //////////////////////////////////////////////////////////////////////////////

        public void processPreviewFrame(byte[] data) {
            // Runs on the background thread while holding lock. In the default NV21 preview
            // format, the first width times height bytes of data are the luminance plane that the
            // decoder needs.
            Logger.verbose("CDL.Camera1", "onPreviewFrame2()");
            if (!isDecoding) {
                Logger.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            long startTime = 0;
            long endTime = 0;
            startTime = System.currentTimeMillis();
            // The size is read from the camera for every frame, so a resolution change shows up on
            // the next frame.
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = params.getPreviewSize();
            final int width = size.width;
            final int height = size.height;

            allocateFrameBuffer(width, height);

            // Copy only the luminance plane while a frame is wanted
            if (captureNextFrame == 1) {
                // The copy happens only while the gate is open, so a decode in progress keeps
                // reading an unchanged buffer.
                frameBuffer.rewind();
                frameBuffer.put(data, 0, width * height);
                frameBuffer.rewind();
            }

            endTime = System.currentTimeMillis();
            Logger.verbose("CDL.Camera1", "NV21 to grayscale conversion time " + (endTime - startTime) + " ms");

            if (isDecoding) {
                if (captureNextFrame == 1) {
                    // Closing the gate before posting means that later frames are neither copied
                    // nor posted until decodeFrame finishes.
                    captureNextFrame = 0;
                    if (autoFocusOnStall) {
                        // A stall is twenty or more frames posted without a result. From then on,
                        // every posted frame switches to auto focus and starts a focus run, until
                        // a result resets the count.
                        if (failedFrameCount >= 20) {
                            setFocusModeSafe("auto");
                            autoFocusTask.run();
                        }
                        failedFrameCount += 1;
                    } else {
                        // Without stall mode, every posted frame requests auto focus while
                        // autoFocusEnabled is set.
                        if (autoFocusEnabled) {
                            setFocusModeSafe("auto");
                            autoFocusTask.run();
                        }
                    }
                    // The row stride passed is the width, because the copied luminance plane has
                    // no row padding.
                    mDecodeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            decodeFrame(frameBuffer, width, height, width);
                        }
                    });
                }
            } else {
                Logger.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
            }
        }

        /**
         * Synchronized on the source, so two callers cannot open at once. The open itself is
         * posted to the background thread so the camera's callbacks are delivered there. The
         * caller waits up to 5000 ms, and a timed-out open returns false.
         */
        @Override
        public synchronized boolean openCamera() {
            Logger.debug("CDL.Camera1", "openCamera()");
            // A release still pending after 5000 ms is only logged, and the open goes ahead.
            if (!cameraClosed.block(5000)) {
                Log.e("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");
            }
            if (camera != null) {
                return true;
            }
            // On the background thread the open runs directly. Posting there and waiting would
            // block the very thread that has to run the task.
            if (Thread.currentThread() == mBackgroundThread) {
                Log.w("CDL.Camera1", "openCamera() called on background thread!");
                return openCameraSynchronous();
            }
            // The single-element array carries the result out of the posted task.
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = new boolean[1];
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    result[0] = openCameraSynchronous();
                    latch.countDown();
                }
            });
            Logger.debug("CDL.Camera1", "Waiting for camera to open...");
            try {
                latch.await(5000, TimeUnit.MILLISECONDS);
                return result[0] && camera != null;
            } catch (InterruptedException e) {
                Log.e("CDL.Camera1", "Timeout waiting for camera to open");
                return false;
            }
        }

        /**
         * Opens the camera if needed. With autoFocusEnabled the mode is always "auto". Otherwise
         * Focus_Auto prefers continuous picture focus, then continuous video focus, and every
         * other mode returns false with this source.
         */
        public boolean setFocus(final FocusMode focusMode) {
            Logger.debug("CDL.Camera1", "setFocus(" + focusMode + ")");
            if (!cameraSource.openCamera()) {
                return false;
            }
            try {
                if (autoFocusEnabled) {
                    Logger.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                    setFocusModeSafe("auto");
                    CodeDecoder.this.focusMode = focusMode;
                    return true;
                } else {
                    switch (focusMode) {
                        case Focus_Auto:
                            // focusModes comes from the opened camera, so the check reflects what
                            // this camera supports.
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                Logger.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                                if (setFocusModeSafe(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                    CodeDecoder.this.focusMode = focusMode;
                                    return true;
                                }
                            }
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                Logger.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                                if (setFocusModeSafe(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                    CodeDecoder.this.focusMode = focusMode;
                                    return true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "setFocus: " + e);
            }
            return false;
        }

        /**
         * When the facing changes with a camera open, the current camera is torn down
         * synchronously, the camera with the new facing is opened, and the preview and decoding
         * states saved beforehand are restored. With no camera open, only the facing is stored for
         * the next open.
         */
        @Override
        public boolean setCameraFacing(CameraFacing cameraFacing) {
            if (!hasCameraFacing(cameraFacing)) {
                return false;
            }
            // The states are captured before stopDecoding and stopCameraPreview clear them.
            if (CodeDecoder.this.cameraFacing != cameraFacing) {
                boolean isDecoding = CodeDecoder.this.isDecoding;
                boolean isPreviewing = mPreviewRequested || mPreviewStarted;
                boolean cameraOpen = camera != null;
                if (cameraOpen) {
                    stopDecoding();
                    stopCameraPreview(true);
                    releaseCamera(true);
                }
                CodeDecoder.this.cameraFacing = cameraFacing;
                // Cleared because the cached capability lists belong to the old camera.
                supportedFlashModes = null;
                focusModes = null;
                if (cameraOpen) {
                    if (!openCamera()) {
                        return false;
                    }
                    if (isPreviewing) {
                        startCameraPreview();
                    }
                    if (isDecoding) {
                        startDecoding();
                    }
                }
                return true;
            } else {
                CodeDecoder.this.cameraFacing = cameraFacing;
                return true;
            }
        }

        /**
         * mPreviewRequested is set before anything can fail, so a surface created later still
         * starts the preview through startPreviewIfReady. Without a surface, the camera is opened
         * and oriented but the preview does not start.
         */
        @Override
        public void startCameraPreview() {
            Logger.debug("CDL.Camera1", "startCameraPreview()");
            mPreviewRequested = true;
            if (mPreviewStarted) {
                Logger.debug("CDL.Camera1", "startCameraPreview() preview already started");
                return;
            }
            try {
                if (!openCamera()) {
                    return;
                }
                synchronized (lock) {
                    Logger.debug("CDL.Camera1", "mHolder " + surfaceHolder);
                    Logger.debug("CDL.Camera1", "mSurfaceCreated " + surfaceCreated);
                    // setPreviewDisplay is called only with a surface in place; calling it earlier
                    // would hand the camera no surface to draw on.
                    if (surfaceHolder != null && surfaceCreated) {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                        camera.setPreviewDisplay(surfaceHolder);
                    }
                    int nRotation = getRotation();
                    Logger.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + nRotation + ")");
                    camera.setDisplayOrientation(nRotation);

                    Log.i("Camera Running", "Camera1");
                    setZoom(zoomEnabled, zoomRatio);
                    // Torch, focus, white balance and exposure are applied after startPreview.
                    // setFocus starts auto focus, which needs mPreviewStarted to be true.
                    if (surfaceCreated) {
                        Logger.debug("CDL.Camera1", "mCamera.startPreview()");
                        camera.startPreview();
                        mPreviewStarted = true;
                        setTorch(torchOn);
                        setFocus(focusMode);
                        setWhiteBalance(whiteBalanceEnabled, whiteBalanceMode);
                        // The stored value is clamped into the camera's compensation range. With a
                        // range of -12 to 12, a stored 20 becomes 12 and a missing value, read as
                        // 0, stays 0.
                        if (customExposure) {
                            exposureTime = preferences.getLong("custom_exposure_val", 0);
                            if (exposureTime >= getExposureRange()[1]) {
                                exposureTime = getExposureRange()[1];
                            } else if (exposureTime <= getExposureRange()[0]) {
                                exposureTime = getExposureRange()[0];
                            }
                            setExposure();
                        }
                    }
                    // The frame callback is set last, so the first frames arrive with the preview
                    // settings already applied.
                    if (!DeviceModels.isNexus5WithBuggyApi()) {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                        camera.setPreviewCallback(this);
                    }
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "startCameraPreview: " + e);
            }
        }

        //////////////////////////////////////////////////////////////////////////////
        //                       Camera Callback Implementations                    //
        //////////////////////////////////////////////////////////////////////////////

        @Override
        public void stopCameraPreview(boolean synchronous) {
            // mPreviewRequested is cleared first, so startPreviewIfReady does not restart a
            // preview that was stopped on purpose.
            Logger.debug("CDL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");
            mPreviewRequested = false;
            if (camera == null || !mPreviewStarted) {
                Logger.debug("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
                return;
            }
            // Turn torch off if it is turned on
            setTorch(false);
            // mPreviewStarted is cleared before focus is cancelled, so startAutoFocus issues no
            // new runs.
            mPreviewStarted = false;
            // Cancels only a focus run that is still pending.
            if (autoFocusing) {
                camera.cancelAutoFocus();
                Logger.debug("CDL.Camera1", "cancelled auto focus");
            }
            // The stop runs on the caller's thread or is posted to the background thread, as
            // synchronous says.
            try {
                if (synchronous) {
                    stopPreviewSynchronous();
                } else {
                    postToBackground(new Runnable() {
                        @Override
                        public void run() {
                            stopPreviewSynchronous();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in stopCameraPreview(): " + e);
            }
            // On devices where needsPreviewRestart holds, the camera is released too, and the next
            // preview start reopens it.
            if (needsPreviewRestart()) {
                releaseCamera(synchronous);
            }
        }


        //////////////////////////////////////////////////////////////////////////////
        //                            Camera Source Methods                         //
        //////////////////////////////////////////////////////////////////////////////

        public boolean hasCameraFacing(CameraFacing cameraFacing) {
            // Same facing test as openCameraSynchronous, without opening anything.
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraFacing == CameraFacing.BackFacing) {
                    return true;
                }
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraFacing == CameraFacing.FrontFacing) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Opens the frame gate and sets the flag before the decode thread exists, so the first
         * frame after this is posted once the thread is up.
         */
        @Override
        public void startDecoding() {
            isDecoding = true;
            captureNextFrame = 1;

            if (mDecodeHandler == null) {
                startDecodeThread();
            }
        }

        @Override
        public void setTorch(boolean torchOn) {
            Logger.debug("CDL.Camera1", "setTorch(" + torchOn + ")");
            Camera c = this.camera;
            // With no camera the call does nothing; CodeDecoder keeps the flag and applies it at
            // the next preview start.
            if (c == null) {
                return;
            }
            try {
                Camera.Parameters parameters = c.getParameters();
                String flashMode;
                if (torchOn) {
                    Logger.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                    flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                } else {
                    Logger.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_OFF)");
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                }

                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e("CDL.Camera1", "Could not set flash mode to " + torchOn + ":" + e);
            }
        }

        /**
         * Closes the frame gate and removes queued decodes. A decode already running still
         * finishes, and decodeFrame's recheck drops its result.
         */
        @Override
        public void stopDecoding() {
            captureNextFrame = 0;
            isDecoding = false;
            if (mDecodeHandler != null) {
                mDecodeHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * The camera reports ratios in hundredths, so 1x appears as 100.0. Failure, including no
         * open camera, gives null.
         */
        @Override
        public float[] getZoomRatios() {
            float ratios[];

            try {
                Camera.Parameters p = camera.getParameters();
                List<Integer> zoomratios = p.getZoomRatios();
                ratios = new float[zoomratios.size()];
                for (int i = 0; i < zoomratios.size(); i++) {
                    ratios[i] = zoomratios.get(i);
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in retrieving Zoom Ratios: " + e);
                return null;
            }
            return ratios;
        }

        /**
         * Opens the camera if needed, which can block for up to 5000 ms. It is called from
         * onMeasure on the main thread.
         */
        @Override
        public PreviewSize getPreviewSize() {
            if (!openCamera()) return null;
            try {
                Camera.Parameters p = camera.getParameters();
                Camera.Size size = p.getPreviewSize();
                return new PreviewSize(size.width, size.height);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public View getCameraPreview() {
            if (preview == null) {
                preview = new SurfacePreview(context);
            }
            return preview;
        }

        /**
         * Display rotation in degrees combined with the camera's mounting orientation. For a back
         * camera at 90 with the display at 90, the result is (90 - 90 + 360) % 360 = 0.
         */
        @Override
        public int getRotation() {
            int degrees = 0;
            int rotation  = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Logger.debug("CDL.Camera1", "Camera rotation " + info.orientation);
            Logger.debug("CDL.Camera1", "Display rotation " + degrees);
            int result;
            // The front camera is mirrored. At orientation 270 with the display at 0, (270 + 0) %
            // 360 = 270, then (360 - 270) % 360 = 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;

            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            return result;
        }

        //Exposure Time

        public void setExposure() {
            // Uses exposureTime as a compensation index. The compensation is skipped when minimum
            // and maximum are both 0, meaning the camera has no adjustable compensation.
            try {
                Camera.Parameters p = camera.getParameters();
                int max = p.getMaxExposureCompensation();
                int min = p.getMinExposureCompensation();
                if (max == 0 && min == 0) {
                    return;
                }
                p.setExposureCompensation(exposureTime.intValue());
                camera.setParameters(p);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setting Exposure Time: " + e);
            }
        }

        /**
         * Stops the preview first. cameraClosed is opened on every normal return, including when
         * no camera is open, so waiters in openCamera continue.
         */
        public void releaseCameraSynchronous() {
            // Stops the preview first, then releases the camera while holding lock so no frame is
            // processed during the release.
            Logger.debug("CDL.Camera1", "releaseCameraSynchronous()");
            try {
                stopPreviewSynchronous();
                synchronized (lock) {
                    if (camera == null) {
                        Logger.debug("CDL.Camera1", "releaseCamera(): camera already closed");
                        cameraClosed.open();
                        return;
                    }
                    // Closed again inside the lock in case this method is called directly, without
                    // releaseCamera having closed it.
                    cameraClosed.close();
                    if (DeviceModels.isNexus5WithBuggyApi()) {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }

                    Logger.debug("CDL.Camera1", "mCamera.release()");
                    camera.release();
                    camera = null;
                    camera1 = null;
                    cameraClosed.open();
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in releaseCameraSynchronous(): " + e);
            }

        }

        /**
         * Compensation bounds as {min, max}; null when the parameters cannot be read.
         */
        public long[] getExposureRange() {
            long range[];
            try {
                Camera.Parameters p = camera.getParameters();
                int max = p.getMaxExposureCompensation();
                int min = p.getMinExposureCompensation();
                range = new long[]{min, max};
                return range;
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in retrieving Exposure Time: " + e);
                return null;
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Logger.verbose("CDL.Camera1", "onPreviewFrame()");
            // A frame from a camera object that has since been replaced is ignored.
            if (camera != this.camera) {
                Log.e("CDL.Camera1", "Got preview frame for wrong camera!");
                return;
            }
            if (!isDecoding) {
                Logger.verbose("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disabled");
                return;
            }
            try {
                synchronized (lock) {
                    processPreviewFrame(data);
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in onPreviewFrame:", e);
            }
        }

        //////////////////////////////////////////////////////////////////////////////
        //                             Camera Callbacks                             //
        //////////////////////////////////////////////////////////////////////////////

        public class SurfacePreview extends SurfaceView implements SurfaceHolder.Callback {

            /**
             * Stores the holder in CodeDecoder and registers for the surface callbacks that drive
             * surfaceCreated and startPreviewIfReady.
             */
            private SurfacePreview(Context context) {
                super(context);
                Logger.debug("CDL.CameraPreview", "CameraPreview(Context)");
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            /**
             * Scales the view so the camera image covers the measured area with its aspect ratio
             * kept, then centres it with a translation. For a 1080 by 1800 area and a 1080 by 1920
             * image: 1080 × 1920 is not smaller than 1800 × 1080, so the height becomes 1920 and
             * the translation in Y is -60.
             */
            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Logger.debug("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                int width = measuredWidth;
                int height = measuredHeight;
                Logger.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + width + " x " + height);
                // Opens the camera if needed; without a camera the default measurement from the
                // parent class stays.
                PreviewSize cameraImageSize = cameraSource.getPreviewSize();
                if (cameraImageSize != null) {
                    int imageWidth = cameraImageSize.width;
                    int imageHeight = cameraImageSize.height;
                    int displayOrientation = Camera1Source.this.getRotation();
                    // At 90 and 270 degrees the image is shown rotated, so its width and height
                    // are swapped before comparing them with the view.
                    if (displayOrientation == 90 || displayOrientation == 270) {
                        int temp = imageWidth;
                        //noinspection SuspiciousNameCombination
                        imageWidth = imageHeight;
                        imageHeight = temp;
                    }
                    Logger.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);
                    if (width * imageHeight < height * imageWidth) {
                        width = height * imageWidth / imageHeight;
                    } else {
                        height = width * imageHeight / imageWidth;
                    }
                    setMeasuredDimension(width, height);
                    Logger.debug("CDL.CameraPreview", "onMeasure: window final size: " + width + " x " + height);

                    float translationX = (measuredWidth - width) / 2f;
                    float translationY = (measuredHeight - height) / 2f;
                    Logger.debug("CDL.CameraPreview", String.format("onMeasure: offset %f %f", translationX, translationY));
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                }
            }

            /**
             * Only the orientation is refreshed; with no camera open, the exception is caught and
             * logged.
             */
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.debug("CDL.CameraPreview", "surfaceChanged(" + width + ", " + height + ")");
                int displayOrientation = Camera1Source.this.getRotation();
                try {
                    camera.setDisplayOrientation(displayOrientation);
                } catch (Exception e) {
                    Log.e("CDL.CameraPreview", "setDisplayOrientation() is called on a null Camera1 object");
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.debug("CDL.CameraPreview", "surfaceCreated()");
                // Set before startPreviewIfReady so that startCameraPreview sees the surface.
                surfaceCreated = true;
                startPreviewIfReady();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.debug("CDL.CameraPreview", "surfaceDestroyed");
                surfaceCreated = false;
                // The preview cannot run without its surface, so it is stopped and
                // mPreviewRequested is cleared with it.
                stopCameraPreview(getCodeDecoder().closeSynchronously);
            }
        }

        final CodeDecoder getCodeDecoder() {
            // Used by the preview view's callbacks to reach closeSynchronously on the outer
            // object.
            return CodeDecoder.this;
        }
    }

    /**
     * Camera source for the camera2 API. The device opens through CameraManager with callbacks on
     * the background handler. Preview goes to a TextureView, and decode frames come from a
     * YUV_420_888 ImageReader holding one image. Its listener copies the Y plane under frameLock
     * and posts decodeFrame when the frame gate is open.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class Camera2Source implements PreviewController {

        /**
         * Characteristics of the camera last looked at by openCamera. Focus, zoom, rotation and
         * exposure helpers read them.
         */
        private CameraCharacteristics characteristics;
        private StreamConfigurationMap streamConfig;
        private CameraDevice cameraDevice;
        private CaptureRequest.Builder requestBuilder;
        private CameraCaptureSession captureSession;
        private CameraManager cameraManager;
        private byte[] frameData;
        private ByteBuffer frameBuffer;
        /**
         * cameraPreviewSize is the size chosen for the preview texture, and surfaceSize the size
         * of the TextureView's surface; tryConfigPreviewSize needs both.
         */
        private PreviewSize cameraPreviewSize, surfaceSize;
        private TextureView preview;
        private ImageReader imageReader;

        /**
         * Replaced for every open attempt, and counted down on open, error and disconnect, so
         * openCamera stops waiting on any of them.
         */
        private CountDownLatch openLatch = new CountDownLatch(1);

        /**
         * Without a preview, the object only answers capability queries such as hasAutoFocusDevice
         * and never opens a camera.
         */
        public Camera2Source(boolean initPreview) {
            if (initPreview) {
                // Creates the preview
                initPreview();
            }
        }

        /**
         * Held while a frame is processed and while the ImageReader is closed, so the reader is
         * not closed in the middle of a frame.
         */
        private final Object frameLock = new Object();

        /**
         * Diopters are the reciprocal of the distance in metres; 10 inches is 0.254 m, or about
         * 3.94 diopters.
         */
        private float inchesToDiopters(double distInches) {
            return (float) (1.0 / (distInches * 0.0254));
        }

        /**
         * Reverse of inchesToDiopters; 2.5 diopters is 0.4 m, or about 15.75 inches.
         */
        private double diopterToInches(float diopters) {
            return 1.0 / diopters / 0.0254;
        }

        /**
         * Only at 90 and 270 degrees is a matrix built: it maps the view onto the buffer with
         * width and height swapped, scales to cover, and rotates by 90 × (rotation − 2). That
         * gives -90 degrees for ROTATION_90 and 90 for ROTATION_270; other rotations get the
         * identity.
         */
        private void configureTransform(int viewWidth, int viewHeight) {
            Logger.debug("CDL.Camera2", "configureTransform(" + viewWidth + ", " + viewHeight + ")");
            if (preview == null || cameraPreviewSize == null) {
                return;
            }
            // Display rotation as a Surface.ROTATION constant.
            int rotation = DecoderUtils.getDisplayRotation(context);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // Width and height are swapped because the buffer is rotated relative to the view in
            // the two cases handled here.
            RectF bufferRect = new RectF(0, 0, cameraPreviewSize.height, cameraPreviewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max(
                        (float) viewHeight / cameraPreviewSize.height,
                        (float) viewWidth / cameraPreviewSize.width);
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            preview.setTransform(matrix);
        }

        // Last logged autofocus state
        int afState = -1;

        /**
         * Besides logging, settled focus states clear autoFocusTriggered so that autoFocusTask can
         * trigger again. An inactive state in auto mode triggers a new focus run at once.
         */
        private void logFocusState(CaptureResult result) {
            if (result.get(CaptureResult.CONTROL_AF_STATE) == null) {
                return;
            }
            int s = result.get(CaptureResult.CONTROL_AF_STATE);
            // A repeated state is skipped, except the inactive state, which is handled every time.
            if (s == afState && s != CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                return;
            }
            afState = s;
            if (s == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                Log.d("CDL.Camera2", "afState " + s + " active scan");
            } else if (s == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                autoFocusTriggered = false;
                Log.d("CDL.Camera2", "afState " + s + " focused locked");
            } else if (s == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                autoFocusTriggered = false;
                // Reads the mode from requestBuilder, so it follows the last mode set on the
                // builder.
                if (requestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                    autoFocusTask.run();
                }
                Log.d("CDL.Camera2", "afState " + s + " inactive");
            } else if (s == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                autoFocusTriggered = false;
                Log.d("CDL.Camera2", "afState " + s + " not focused locked");
            } else if (s == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                autoFocusTriggered = false;
                Log.d("CDL.Camera2", "afState " + s + " passive focused");
            } else if (s == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                Log.d("CDL.Camera2", "afState " + s + " passive scan");
            } else if (s == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                Log.d("CDL.Camera2", "afState " + s + " passive unfocused");
            } else {
                Log.d("CDL.Camera2", "afState " + s + " ?");
            }
        }

        /**
         * Runs on the background handler given to openCamera.
         */
        private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
            @Override
            public void onClosed(CameraDevice device) {
                Logger.debug("CDL.Camera2", "onClosed(" + device + ")");
            }

            @Override
            public void onDisconnected(CameraDevice device) {
                Logger.debug("CDL.Camera2", "onDisconnected(" + device + ")");
                // it may come before onOpened, while cameraDevice is still unset
                openLatch.countDown();
                // The device is closed and forgotten, so a later openCamera opens it afresh.
                device.close();
                cameraDevice = null;
            }

            @Override
            public void onError(CameraDevice device, int error) {
                Logger.debug("CDL.Camera2", "onError(" + device + ", error " + error + ")");
                // Counting down here stops openCamera from waiting the full 5000 ms for an open
                // that failed.
                openLatch.countDown();
                // Cleared before the device is closed, so no other path uses a failed device.
                cameraDevice = null;
                String msg = "ERROR_UNKNOWN";
                if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
                    msg = "ERROR_CAMERA_IN_USE";
                } else if (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
                    msg = "ERROR_MAX_CAMERAS_IN_USE";
                } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
                    msg = "ERROR_CAMERA_DISABLED";
                } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE) {
                    msg = "ERROR_CAMERA_DEVICE";
                } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
                    msg = "ERROR_CAMERA_SERVICE";
                }
                Logger.debug("CDL.Camera2", "onError(" + msg + ")");
                device.close();
            }

            // The device is stored before the latch is released, so openCamera sees it when it
            // wakes. The preview then starts if it was requested while the device was opening.
            @Override
            public void onOpened(CameraDevice device) {
                Logger.debug("CDL.Camera2", "onOpened(" + device + ")");
                cameraDevice = device;
                openLatch.countDown();
                startPreviewIfReady();
            }
        };

        private boolean isFocusDistanceSupported(CameraCharacteristics characteristics) {
            try {
                // FULL devices are taken as supporting manual focus and LEGACY devices as not;
                // other levels decide by the minimum focus distance.
                int hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    return true;
                }
                if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
                // A minimum focus distance of 0 diopters marks a fixed-focus lens.
                float minFocus = getMinFocusDistance(characteristics);
                return minFocus > 0;
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in isFocusDistanceSupported:", e);
                Logger.debug("CDL.Camera2", "Focus distance not supported");
                return false;
            }
        }

        private float getMinFocusDistance(CameraCharacteristics characteristics) {
            try {
                // A missing key throws while unboxing, and 0 is returned.
                return characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception e) {
                Log.w("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                return 0;
            }
        }

        private boolean isAfModeSupported(int mode) {
            try {
                // Any failure to read the list counts as unsupported.
                int afModes[] = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                for (int m : afModes) {
                    if (mode == m) {
                        Logger.debug("CDL.Camera2", "AF mode " + afModeName(m) + " is supported");
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }
            Logger.debug("CDL.Camera2", "AF mode " + afModeName(mode) + " is not supported");
            return false;
        }

        /**
         * cameraClosed is opened in every case, so waiters in openCamera continue.
         */
        private synchronized void releaseCameraSynchronous() {
            // Synchronized with releaseCamera and startCameraPreview on this source, so a release
            // never overlaps a preview setup.
            Logger.debug("CDL.Camera2", "releaseCameraSynchronous()");
            if (cameraDevice != null) {
                Logger.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                Logger.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
                mCameraConfigs = null;
            }
            Logger.debug("CDL.Camera2", "releaseCameraSynchronous: mCameraIsStopping.open()");
            // Opened whether or not a device was open, so openCamera never waits on a camera that
            // is already closed.
            cameraClosed.open();
        }

        /**
         * Sends one capture with the trigger set to START, then one with IDLE, so the next run can
         * trigger again. It reschedules itself while autoFocusEnabled is set. It does nothing
         * before a capture session exists or once the preview has stopped.
         */
        private Runnable autoFocusTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("CDL.Camera2", "doAutoFocus.run()");
                if (requestBuilder != null && mPreviewStarted) {
                    try {
                        CaptureRequest.Builder auto = requestBuilder;
                        // While a trigger is outstanding, no new one is sent; logFocusState clears
                        // the flag when focus settles.
                        if (!autoFocusTriggered) {
                            autoFocusTriggered = true;
                            auto.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                            Logger.debug("CDL.Camera2", "CONTROL_AF_TRIGGER = CONTROL_AF_TRIGGER_START");
                            captureSession.capture(auto.build(), null, mBackgroundHandler);
                            // Reset the trigger so that it can be triggered again
                            auto.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                            captureSession.capture(auto.build(), null, mBackgroundHandler);
                        }
                        if (autoFocusEnabled) {
                            scheduleAutoFocus();
                        }
                    } catch (Exception e) {
                        Log.e("CDL.Camera2", "mCameraDevice.autoFocus(autoFocusCallback): " + e);
                    }
                }
            }
        };

        private void scheduleAutoFocus() {
            // Always posted to the background handler, delayed by autoFocusDelay.
            mBackgroundHandler.postDelayed(autoFocusTask, autoFocusDelay);
        }

        // Focus on a square in the middle of the sensor
        private void setFocusRegion() {
            // A square centred on the active sensor array whose half side is 15 percent of the
            // shorter side. For a 4000 by 3000 array the half side is 450, giving (1550, 1050) to
            // (2450, 1950). CodeDecoder keeps a copy normalised to 0 to 1, here left 0.3875.
            Rect sensorArraySize;
            try {
                sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Rect focusArea = new Rect(sensorArraySize);
                int maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                // The shorter side makes the region square and inside the array for any aspect
                // ratio.
                int length = (int) (Math.min(focusArea.width(), focusArea.height()) * 0.15);
                focusArea.left = sensorArraySize.centerX() - length;
                focusArea.right = sensorArraySize.centerX() + length;
                focusArea.top = sensorArraySize.centerY() - length;
                focusArea.bottom = sensorArraySize.centerY() + length;
                MeteringRectangle meteringRectangle = new MeteringRectangle(focusArea, 1000);
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRectangle});
                // Normalised by the array's width and height, so focusArea does not depend on
                // sensor resolution.
                CodeDecoder.this.focusArea = new RectF(focusArea);
                CodeDecoder.this.focusArea.left /= (float) sensorArraySize.width();
                CodeDecoder.this.focusArea.right /= (float) sensorArraySize.width();
                CodeDecoder.this.focusArea.top /= (float) sensorArraySize.height();
                CodeDecoder.this.focusArea.bottom /= (float) sensorArraySize.height();
            } catch (Exception e) {
                Log.w("CDL.Camera2", "SENSOR_INFO_ACTIVE_ARRAY_SIZE not supported");
            }
        }

        private boolean isFixedFocusSupported() {
            // Fixed focus is treated as supported wherever the focus distance can be set.
            return isFocusDistanceSupported(characteristics);
        }

        private void logAfModes() {
            // Logs each available focus mode; the result does not affect which mode is chosen.
            try {
                int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                for (int mode : afModes) {
                    Logger.debug("CDL.Camera2", "AF available mode: " + afModeName(mode));
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }
        }

        private float getMinFocusDistanceValue() {
            // In diopters. onConfigured caps the fixed-focus value with it.
            return getMinFocusDistance(characteristics);
        }

        private void logFocusCalibration() {
            // An uncalibrated lens only produces a warning, and fixed focus is still applied.
            try {
                int focusCalibration = characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
                Logger.debug("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION " + focusCalibration);
                if (focusCalibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED) {
                    Log.w("CDL.Camera2", "Lens focus distance is uncalibrated!");
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION not supported");
            }
        }

        private void stopPreviewSynchronous() {
            // Clears mPreviewStarted at once, so callbacks from the closing session make no new
            // requests.
            Logger.debug("CDL.Camera2", "stopCameraPreviewSynchronous()");
            mPreviewStarted = false;
            if (captureSession != null) {
                try {
                    // On matching phones, pending captures are aborted before the repeating
                    // request stops.
                    if (DeviceModels.isNexusPhone()) {
                        Logger.debug("CDL.Camera2", "mCaptureSession.abortCaptures()");
                        captureSession.abortCaptures();
                    }
                    captureSession.stopRepeating();
                } catch (CameraAccessException e) {
                    Log.e("CDL.Camera2", "Error in stopCameraPreviewSynchronous():", e);
                }
                // Closed even when stopping the requests failed.
                captureSession.close();
                captureSession = null;
            }
            // The reader is closed under frameLock so that it waits for any frame being processed.
            synchronized (frameLock) {
                if (imageReader != null) {
                    imageReader.close();
                    Logger.debug("CDL.Camera2", "mImageReader.close() finished");
                    imageReader = null;
                }
            }
        }

        private boolean isNexusDevice() {
            if (android.os.Build.MODEL.equals("Nexus 7")) {
                return true;
            }
            if (android.os.Build.MODEL.equals("Nexus 5")) {
            }
            return false;
        }

        private void modifyCaptureSession() {
            // Rebuilds the repeating request from the builder after a torch change.
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                // On failure the session is closed and the preview marked as stopped, so a later
                // startCameraPreview builds a new session.
                Log.e("CDL.Camera2", "Error in modifyCaptureSession:", e);
                captureSession.close();
                captureSession = null;
                mPreviewStarted = false;
            }
        }

        int awbModeToInt(String wbValue) {
            // The numbers match the values of the CaptureRequest CONTROL_AWB_MODE constants, from
            // OFF as 0 to SHADE as 8. A name not in the list gives 1, auto.
            int value = 1;
            if (wbValue.equals("CONTROL_AWB_MODE_OFF")) {
                value = 0;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_AUTO")) {
                value = 1;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_INCANDESCENT")) {
                value = 2;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_FLUORESCENT")) {
                value = 3;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT")) {
                value = 4;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_DAYLIGHT")) {
                value = 5;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT")) {
                value = 6;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_TWILIGHT")) {
                value = 7;
            }
            if (wbValue.equals("CONTROL_AWB_MODE_SHADE")) {
                value = 8;
            }

            return value;
        }

        String afModeName(int mode) {
            // Used only in log messages.
            if (mode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                return "CONTROL_AF_MODE_OFF";
            } else if (mode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                return "CONTROL_AF_MODE_AUTO";
            } else if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                return "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
            } else if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                return "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
            } else if (mode == CaptureRequest.CONTROL_AF_MODE_EDOF) {
                return "CONTROL_AF_MODE_EDOF";
            } else if (mode == CaptureRequest.CONTROL_AF_MODE_MACRO) {
                return "CONTROL_AF_MODE_MACRO";
            } else {
                return "UNKNOWN";
            }
        }

        public void processImage(ImageReader reader) {
            // Runs on the background thread under frameLock. It copies the whole Y plane, padding
            // included, and passes its row stride, so decodeFrame can step over padded rows.
            Logger.verbose("CDL.Camera2", "onPreviewFrame()");
            Image image;
            // Try to get an image and skip the frame on failure
            try {
                // A failed acquire skips the frame. With a one-image reader, frames queue until
                // the current image is closed.
                image = reader.acquireNextImage();
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Could not acquire image: " + e);
                return;
            }
            // The image is closed even when its frame is dropped, so the reader can deliver the
            // next one.
            if (!isDecoding) {
                image.close();
                Logger.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }
            final int width = image.getWidth();
            final int height = image.getHeight();
            Logger.verbose("CDL.Camera2", "onPreviewFrame(" + width + " x " + height + ")");

            Image.Plane y = image.getPlanes()[0];
            // The row stride can be larger than the width; decodeFrame hands it to the native side
            // as property 3.
            final int rowStride = y.getRowStride();
            // byte buffer backing Y plane
            final int capacity = y.getBuffer().capacity();
            // Buffers are reallocated only when the plane size changes.
            if (frameData == null || frameData.length != capacity) {
                frameData = new byte[capacity];
            }
            // Copied into the heap array first, then into the direct buffer that the native side
            // reads.
            y.getBuffer().get(frameData, 0, capacity);
            if (frameBuffer == null || frameBuffer.capacity() != capacity) {
                frameBuffer = ByteBuffer.allocateDirect(capacity);
            }
            // Copies the decode data into the direct buffer frame Buffer
            if (captureNextFrame == 1) {
                // Copied only while the frame gate is open, so a decode in progress keeps reading
                // an unchanged buffer.
                frameBuffer.rewind();
                frameBuffer.put(frameData);
                frameBuffer.rewind();
            }
            // Closed right after the copy, before the decode is posted, so the camera can fill the
            // next image during the decode.
            image.close();

            // Decoding may have stopped during the copy; such a frame is dropped here.
            if (!isDecoding) {
                Logger.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            // Closing the gate before posting keeps further frames from being copied or posted
            // until decodeFrame finishes.
            if (captureNextFrame == 1) {
                captureNextFrame = 0;
                // A stall is twenty or more frames posted without a result. The source then
                // switches to auto focus, triggers it, and resubmits the requests with
                // captureCallback so the focus states are logged. Failures there are ignored.
                if (autoFocusOnStall) {
                    if (failedFrameCount >= 20) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        autoFocusTask.run();
                        try {
                            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, mBackgroundHandler);
                            captureSession.capture(requestBuilder.build(), captureCallback, mBackgroundHandler);
                        } catch (Exception e) {
                        }
                    }
                    failedFrameCount += 1;
                }
                // The shared buffer is decoded on the decode thread with the plane's own row
                // stride.
                mDecodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decodeFrame(frameBuffer, width, height, rowStride);
                    }
                });
            }
        }

        /**
         * The preview size is cleared only when the resolution changes, which makes
         * tryConfigPreviewSize choose a new one at the next preview start. An unchanged
         * resolution keeps the current size.
         */
        @Override
        public void setDecoderResolution(CameraResolution resolution) {
            // Only the resolution and preview size change here; a running session keeps its
            // current sizes until the preview restarts.
            Logger.debug("CDL.Camera2", "setDecoderResolution(" + resolution + ")");
            if (CodeDecoder.this.resolution != resolution) {
                cameraPreviewSize = null;
            }
            CodeDecoder.this.resolution = resolution;
        }

        @Override
        public synchronized void releaseCamera(boolean synchronous) {
            Logger.debug("CDL.Camera2", "releaseCamera(synchronous " + synchronous + ")");
            // The preview stops first, so no capture session outlives the device.
            stopCameraPreview(closeSynchronously);
            Logger.debug("CDL.Camera2", "releaseCamera(): mCameraIsStopping.block(1)");
            // Block for at most one millisecond to see if a release is pending
            if (!cameraClosed.block(1)) {
                Log.i("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
                return;
            }
            // From here until releaseCameraSynchronous opens it again, openCamera blocks.
            cameraClosed.close();
            // Both this release and the preview stop above run synchronously or in the background
            // as closeSynchronously says.
            if (closeSynchronously) {
                releaseCameraSynchronous();
                return;
            }
            Logger.debug("CDL.Camera2", "releaseCamera(): runInBackground releaseCameraSynchronous()");
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    releaseCameraSynchronous();
                }
            });

        }

        /**
         * Crops the sensor region to zoom in.
         *
         * @param zoom true to enable zoom, false to disable it
         * @param bar  zoom factor
         */
        @Override
        public void setZoom(boolean zoom, float bar) {
            // Turning zoom off only clears the flag; the crop region stays on the request builder
            // until a new session is built.
            if (!zoom) {
                zoomEnabled = zoom;
            } else {
                try {
                    zoomEnabled = true;
                    zoomRatio = bar;
                    // Crops a centred region of 1/bar of the sensor in each direction. For a
                    // 4000x3000 array and bar 2, the crop is 2000x1500 from (1000, 750) to (3000,
                    // 2250). bar is expected between 1 and the maximum digital zoom, the range
                    // getZoomRatios reports.
                    Rect sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    //Setting the Zoom Rectangle, Zooms in within the device boundary
                    int width = (int) (sensorArraySize.right / bar);
                    // With the truncation, a 3000-pixel bottom at bar 2 gives a crop height of
                    // 1500.
                    int height = (int) (sensorArraySize.bottom / bar);
                    // Half the leftover width on each side centres the crop: (4000 − 2000) / 2 =
                    // 1000.
                    int left = (sensorArraySize.right - width) / 2;
                    int top = (sensorArraySize.bottom - height) / 2;
                    int right = left + width;
                    int bottom = top + height;
                    Rect zoomRect = new Rect(left, top, right, bottom);
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, mBackgroundHandler);
                } catch (Exception e) {
                    Log.e("CDL.Camera2", "Error in setting Camera Zoom: " + e);
                }
            }

        }

        /**
         * Needs a capture session. Before onConfigured has run, the request builder or the session
         * is missing and the exception is logged. A successful change also reschedules auto focus
         * while that is enabled.
         */
        public void setWhiteBalance(boolean isEnabled, String wbValue) {
            try {
                if (!isEnabled) {
                    whiteBalanceEnabled = false;
                } else {
                    whiteBalanceEnabled = true;
                    whiteBalanceMode = wbValue;
                    // The string is mapped to the numeric camera2 mode, with unknown names giving
                    // auto.
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, awbModeToInt(wbValue));
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, mBackgroundHandler);
                    if (autoFocusEnabled) {
                        scheduleAutoFocus();
                    }
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in setting the White Balance: " + e);
            }
        }

        /**
         * Opens the first camera whose lens faces the requested way and waits up to 5000 ms for
         * the device callback. It returns whether a device was set. Cameras without a facing value
         * are skipped.
         */
        @Override
        public boolean openCamera() {
            Logger.debug("CDL.Camera2", "openCamera()");
            // A release still pending after 5000 ms is only logged, and the open goes ahead.
            if (!cameraClosed.block(5000)) {
                Log.e("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");
            }
            // An open device is reused whatever its facing; setCameraFacing releases it first when
            // the facing changes.
            if (cameraDevice != null) {
                return true;
            }
            // The device callbacks are delivered on the background handler, so waiting for them on
            // that same thread would never see onOpened.
            if (Thread.currentThread() == mBackgroundThread) {
                throw new RuntimeException("openCamera() called on background thread!");
            }
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            try {
                for (String cameraID : cameraManager.getCameraIdList()) {

                    characteristics = cameraManager.getCameraCharacteristics(cameraID);
                    // Skip cameras without the facing property or with another facing
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == null) {
                        continue;
                    }
                    if (cameraFacing == CameraFacing.FrontFacing && facing != CameraCharacteristics.LENS_FACING_FRONT) {
                        continue;
                    }
                    if (cameraFacing == CameraFacing.BackFacing && facing != CameraCharacteristics.LENS_FACING_BACK) {
                        continue;
                    }

                    // The hardware level is only logged here; isFocusDistanceSupported uses it to
                    // decide fixed focus.
                    Integer hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        Logger.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is FULL");
                    } else if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        Logger.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY");
                    } else if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        Logger.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED");
                    }

                    // A fresh latch for each attempt, so a count-down left over from an earlier
                    // attempt does not end this wait.
                    openLatch = new CountDownLatch(1);
                    // The open is asynchronous; the result comes through deviceCallback on the
                    // background handler.
                    cameraManager.openCamera(cameraID, deviceCallback, mBackgroundHandler);
                    // Read while the device opens, so tryConfigPreviewSize can choose a preview
                    // size as soon as the surface size is known.
                    streamConfig = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    mCameraConfigs = streamConfig;
                    // Chooses a preview size now if the surface size is already known; otherwise
                    // the surface callback chooses it.
                    tryConfigPreviewSize();

                    Logger.debug("CDL.Camera2", "Waiting for camera to open...");
                    // A timeout is not reported separately: the method returns false while
                    // cameraDevice is still null.
                    openLatch.await(5000, TimeUnit.MILLISECONDS);
                    // Returns after the first camera with the right facing, whether or not it
                    // opened.
                    return cameraDevice != null;
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in openCamera: " + e);
            }
            return false;
        }

        /**
         * Unlike the camera1 source, a facing change always releases and reopens, even with no
         * camera open. Preview and decoding states saved beforehand are restored afterwards.
         */
        @Override
        public boolean setCameraFacing(CameraFacing cameraFacing) {
            if (!hasCameraFacing(cameraFacing)) {
                return false;
            }
            if (CodeDecoder.this.cameraFacing != cameraFacing) {
                boolean isDecoding = CodeDecoder.this.isDecoding;
                boolean isPreviewing = mPreviewRequested || mPreviewStarted;
                stopDecoding();
                stopCameraPreview(true);
                // Runs the release on this thread, so the new open does not wait on cameraClosed.
                releaseCameraSynchronous();
                CodeDecoder.this.cameraFacing = cameraFacing;
                if (!openCamera()) {
                    return false;
                }
                if (isPreviewing) {
                    startCameraPreview();
                }
                if (isDecoding) {
                    startDecoding();
                }
                return true;
            } else {
                CodeDecoder.this.cameraFacing = cameraFacing;
                return true;
            }
        }

        /**
         * Each early return waits for a later trigger. onOpened restarts through
         * startPreviewIfReady once the device exists. A preview size is chosen when the surface
         * appears, and onSurfaceTextureAvailable then restarts. A missing texture also waits for
         * that callback.
         */
        @Override
        public synchronized void startCameraPreview() {
            Logger.debug("CDL.Camera2", "startCameraPreview()");
            // Set before anything can fail, so the triggers above know a preview is wanted.
            mPreviewRequested = true;
            if (!openCamera()) {
                Log.e("CDL.Camera2", "startCameraPreview(): could not open camera!");
                // A failed open is tried once more before giving up.
                if (!openCamera()) {
                    return;
                }
            }
            if (preview == null) {
                Log.e("CDL.Camera2", "startCameraPreview(): mCameraPreview is null!");
                return;
            }
            // tryConfigPreviewSize is called here in case the stream configuration is known by
            // now.
            if (cameraPreviewSize == null) {
                Logger.debug("CDL.Camera2", "startCameraPreview(): camera preview size not yet known");
                tryConfigPreviewSize();
                return;
            }
            if (preview.getSurfaceTexture() == null) {
                Logger.debug("CDL.Camera2", "startCameraPreview(): surface texture not yet created");
                return;
            }
            // A preview already starting or running is left alone.
            if (mPreviewStarted) {
                Logger.debug("CDL.Camera2", "startCameraPreview(): preview already started!");
                return;
            }
            // Set before the asynchronous session setup. onConfigured checks it, so a stop that
            // comes before configuration completes prevents the session from being used.
            mPreviewStarted = true;
            try {
                // A new request builder for every preview start, so settings from an earlier
                // session do not carry over.
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                SurfaceTexture texture = this.preview.getSurfaceTexture();
                Logger.debug("CDL.Camera2", "texture.setDefaultBufferSize(" + cameraPreviewSize.width + ", " + cameraPreviewSize.height + ");");
                // The texture's buffer size must match the chosen preview size, or the preview
                // would be scaled to another size.
                texture.setDefaultBufferSize(cameraPreviewSize.width, cameraPreviewSize.height);
                Surface previewSurface = new Surface(texture);
                requestBuilder.addTarget(previewSurface);

                // Height over width of the preview, such as 1080 / 1920 = 0.5625; the ImageReader
                // gets the closest YUV size with that shape.
                double ratio = (cameraPreviewSize.height * 1.0 / cameraPreviewSize.width);
                getDecoderVideoSize();
                PreviewSize imageSize = DecoderUtils.findClosestSizeForAspect(
                        streamConfig.getOutputSizes(ImageFormat.YUV_420_888), cameraPreviewSize, ratio
                );

                previewSize = imageSize;
                // A single image: frames not yet closed by processImage hold back newer ones
                // instead of queueing up.
                imageReader = ImageReader.newInstance(imageSize.width, imageSize.height, ImageFormat.YUV_420_888, 1);
                imageReader.setOnImageAvailableListener(imageListener, mBackgroundHandler);
                requestBuilder.addTarget(imageReader.getSurface());

                Logger.debug("CDL.Camera2", "surfacePreviewSize(" + cameraPreviewSize.width + ", " + cameraPreviewSize.height + ");");
                Logger.debug("CDL.Camera2", "imageReaderSize(" + imageSize.width + ", " + imageSize.height + ");");
                Logger.debug("CDL.Camera2", "startCameraPreview(): Creating capture session");
                // The session outputs the preview texture and the decode reader; onConfigured
                // starts the repeating request later on the background handler.
                cameraDevice.createCaptureSession(Arrays.asList(
                        previewSurface, imageReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onActive(CameraCaptureSession session) {
                                Logger.debug("CDL.Camera2", "onActive(" + session + ")");
                                super.onActive(session);
                            }

                            @Override
                            public void onClosed(CameraCaptureSession session) {
                                Logger.debug("CDL.Camera2", "onClosed(" + session + ")");
                                super.onClosed(session);
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                Log.e("CDL.Camera2", "onConfigureFailed(" + session + ")");
                                // Lets a later startCameraPreview try again.
                                mPreviewStarted = false;
                            }

                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                Logger.debug("CDL.Camera2", "onConfigured(CameraCaptureSession)");
                                // Leaves if the device was released or the preview stopped while
                                // the session was being configured.
                                if (cameraDevice == null) {
                                    Logger.debug("CDL.Camera2", "onConfigured(): exiting because mCameraDevice is null");
                                    return;
                                }
                                if (!mPreviewStarted) {
                                    Logger.debug("CDL.Camera2", "onConfigured(): exiting because preview is stopped");
                                    return;
                                }
                                // Settings are applied in order: focus region, torch, zoom and
                                // white balance, then exposure, then the focus mode and the final
                                // repeating request. Zoom and white balance each submit their own
                                // repeating request on the way.
                                captureSession = session;
                                try {
                                    float minDistance = getMinFocusDistanceValue();
                                    Logger.debug("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE " + minDistance);
                                    logFocusCalibration();
                                    logAfModes();
                                    setFocusRegion();
                                    FocusMode focus = focusMode;
                                    requestBuilder.set(
                                            CaptureRequest.FLASH_MODE,
                                            torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                                    setZoom(zoomEnabled, zoomRatio);
                                    setWhiteBalance(whiteBalanceEnabled, whiteBalanceMode);
                                    Log.i("Camera Running", "Camera2");
                                    if (customExposure) {
                                        // A missing preference defaults to the minimum exposure
                                        // time. The value is clamped into the sensor's range in
                                        // nanoseconds.
                                        exposureTime = preferences.getLong("custom_exposure_val", getExposureRange()[0]);
                                        if (exposureTime <= getExposureRange()[0]) {
                                            exposureTime = getExposureRange()[0];
                                        } else if (exposureTime >= getExposureRange()[1]) {
                                            exposureTime = getExposureRange()[1];
                                        }
                                        setExposure();
                                    }
                                    // Auto mode uses captureCallback on the repeating request, so
                                    // logFocusState sees every result and can trigger focus again.
                                    if (autoFocusEnabled) {
                                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                                        autoFocusTask.run();
                                        captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, mBackgroundHandler);
                                        captureSession.capture(requestBuilder.build(), captureCallback, mBackgroundHandler);
                                    } else {
                                        // Fixed focus sets the lens distance by hand where
                                        // supported. Where not, it falls back to the continuous
                                        // modes below.
                                        if (focus == FocusMode.Focus_Fix) {
                                            boolean supported = isFixedFocusSupported();
                                            if (supported) {
                                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                                                Logger.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");
                                                // The minimum focus distance is the largest diopter
                                                // value the lens reaches, so the smaller value is
                                                // used. With 10 inches, about 3.94 diopters, and a
                                                // lens minimum of 2.5 diopters, the lens is set to
                                                // 2.5, about 15.75 inches.
                                                float focusValue = Math.min(inchesToDiopters((double) focusDistance), minDistance);
                                                double inches = diopterToInches(focusValue);
                                                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusValue);
                                                Logger.debug("CDL.Camera2", "LENS_FOCUS_DISTANCE = " + focusValue + " diopters (" + inches + " inches)");
                                            } else {
                                                focus = FocusMode.Focus_Auto;
                                            }
                                        }
                                        // Continuous picture focus is preferred, then continuous
                                        // video; if neither is available, the template's default
                                        // stays.
                                        if (focus == FocusMode.Focus_Auto) {
                                            if (isAfModeSupported(CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                                Logger.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                                            } else if (isAfModeSupported(CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                                Logger.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                                            }
                                        }
                                        // The repeating request carries no callback. The single
                                        // capture after it, with captureCallback, logs the focus
                                        // state once.
                                        captureSession.setRepeatingRequest(requestBuilder.build(), null, mBackgroundHandler);

                                        captureSession.capture(requestBuilder.build(), captureCallback, mBackgroundHandler);
                                    }
                                } catch (CameraAccessException e) {
                                    // On failure the session is closed and the preview marked as
                                    // stopped, so a later start builds everything again.
                                    Log.e("CDL.Camera2", "Error in startCameraPreview:", e);
                                    captureSession.close();
                                    captureSession = null;
                                    mPreviewStarted = false;
                                }
                            }

                            @Override
                            public void onReady(CameraCaptureSession session) {
                                Logger.debug("CDL.Camera2", "onReady(" + session + ")");
                                super.onReady(session);
                            }
                        }, mBackgroundHandler);
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in startCameraPreview:", e);
                mPreviewStarted = false;
            }
        }

        /**
         * Only completed and partial results feed logFocusState; the other callbacks only log.
         */
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                Logger.debug("CDL.Camera2", "onCaptureCompleted");
                super.onCaptureCompleted(session, request, result);
                logFocusState(result);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                Logger.debug("CDL.Camera2", "onCaptureFailed");
                super.onCaptureFailed(session, request, failure);
            }

            @Override
            public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                Logger.debug("CDL.Camera2", "onCaptureProgressed");
                super.onCaptureProgressed(session, request, partialResult);
                logFocusState(partialResult);
            }

            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
                Logger.debug("CDL.Camera2", "onCaptureSequenceAborted");
                super.onCaptureSequenceAborted(session, sequenceId);
            }

            @Override
            public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
                Logger.debug("CDL.Camera2", "onCaptureSequenceCompleted");
                super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            }

            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                Logger.debug("CDL.Camera2", "onCaptureStarted");
                super.onCaptureStarted(session, request, timestamp, frameNumber);
            }
        };

        @Override
        public synchronized void stopCameraPreview(boolean synchronous) {
            Logger.debug("CDL.Camera2", "stopCameraPreview(synchronous " + synchronous + ")");
            // mPreviewRequested is cleared first, so startPreviewIfReady does not restart a
            // preview stopped on purpose.
            mPreviewRequested = false;
            if (!mPreviewStarted) {
                Logger.debug("CDL.Camera2", "stopCameraPreview: mPreviewStarted is false, returning");
                return;
            }
            mPreviewStarted = false;
            // Decoding stops before the session is torn down, so no frame is posted for a closing
            // session.
            stopDecoding();
            if (synchronous) {
                stopPreviewSynchronous();
                return;
            }
            Logger.debug("CDL.Camera2", "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    stopPreviewSynchronous();
                }
            });
            if (isNexusDevice()) {
                releaseCamera(synchronous);
            }
        }

        //////////////////////////////////////////////////////////////////////////////
        //                            Camera Source Methods                         //
        //////////////////////////////////////////////////////////////////////////////

        public boolean hasCameraFacing(CameraFacing cameraFacing) {
            // Needs cameraManager, which openCamera and hasAutoFocusDevice set. Before either has
            // run, the lookup throws and false is returned.
            try {
                // Needs cameraManager, which openCamera and hasAutoFocusDevice set; lookups that
                // fail return false.
                for (String cameraID : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == null) {
                        continue;
                    }
                    if (cameraFacing == CameraFacing.FrontFacing && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        return true;
                    }
                    if (cameraFacing == CameraFacing.BackFacing && facing == CameraCharacteristics.LENS_FACING_BACK) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        public void startDecoding() {
            Logger.debug("CDL.Camera2", "startDecoding()");
            // Opens the frame gate and sets the flag before the decode thread exists; the next
            // image is posted once the thread is running.
            isDecoding = true;
            captureNextFrame = 1;
            if (mDecodeHandler == null) {
                startDecodeThread();
            }
        }

        @Override
        public void setTorch(boolean torchOn) {
            Logger.debug("CDL.Camera2", "setTorch(" + torchOn + ")");
            // Stored even without a session, because onConfigured applies the flag when it builds
            // the request.
            CodeDecoder.this.torchOn = torchOn;
            if (captureSession != null) {
                requestBuilder.set(
                        CaptureRequest.FLASH_MODE,
                        CodeDecoder.this.torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                modifyCaptureSession();
            }
        }

        @Override
        public void stopDecoding() {
            Logger.debug("CDL.Camera2", "stopDecoding()");
            captureNextFrame = 0;
            isDecoding = false;
            if (mDecodeHandler != null) {
                mDecodeHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public float[] getZoomRatios() {
            // Null until openCamera has read the characteristics.
            if (characteristics == null) return null;

            float bounds[];
            try {
                // The range that setZoom's bar is expected to fall in: from 1 to the maximum
                // digital zoom.
                bounds = new float[]{
                        1,
                        characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM),
                };
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in retrieving Zoom Ratios: " + e);
                return null;
            }
            return bounds;
        }

        @Override
        public PreviewSize getPreviewSize() {
            return cameraPreviewSize;
        }

        /**
         * Same formula as the camera1 source. It needs characteristics, which openCamera sets.
         */
        @Override
        public int getRotation() {
            // Display rotation in degrees combined with SENSOR_ORIENTATION; front lenses are
            // mirrored as in the camera1 source.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation, degrees = 0;
            rotation = windowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Logger.debug("CDL.Camera2", "Camera rotation " + orientation);
            Logger.debug("CDL.Camera2", "Display rotation " + degrees);
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                orientation = (orientation + degrees) % 360;
                orientation = (360 - orientation) % 360;
            } else {
                orientation = (orientation - degrees + 360) % 360;
            }
            return orientation;
        }

        @Override
        public View getCameraPreview() {
            if (preview == null) {
                preview = new TexturePreview(context);
            }
            return preview;
        }

        /**
         * Creates the texture view, registers the listener that drives preview sizing and start,
         * then opens the camera. The constructor calls it on the thread building CodeDecoder, and
         * openCamera throws if that is the background thread.
         */
        public void initPreview() {
            getCameraPreview();
            preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // Record the surface size, choose the preview size, fit the transform, then
                    // start the preview if one was requested.
                    Log.e("CDL.Camera2", "onSurfaceTextureAvailable " + width + " x " + height);
                    surfaceSize = new PreviewSize(width, height);
                    tryConfigPreviewSize();
                    // Rotate width and height if needed
                    configureTransform(width, height);
                    startPreviewIfReady();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Log.e("CDL.Camera2", "onSurfaceTextureDestroyed");
                    // Both sizes are cleared, so a new surface chooses its preview size again.
                    surfaceSize = cameraPreviewSize = null;
                    stopCameraPreview(getCodeDecoder().closeSynchronously);
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    // Only the transform follows size changes; the chosen preview size stays.
                    Log.e("CDL.Camera2", "onSurfaceTextureSizeChanged " + width + " x " + height);
                    configureTransform(width, height);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            // Opened at once, so the stream configuration can be read while the view waits for its
            // surface.
            openCamera();
        }

        /**
         * Picks the camera preview size once the surface size is known
         */
        void tryConfigPreviewSize() {
            // Needs both the stream configuration, set by openCamera, and the surface size, set
            // when the texture appears. Whichever arrives second makes the choice.
            if (streamConfig == null) {
                Log.e("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
                return;
            }
            //If surface size is not null and camera preview size is null
            if (surfaceSize != null && cameraPreviewSize == null) {
                // The configured resolution is the target size for the choice, and the surface's
                // shape gives the aspect ratio.
                PreviewSize actualSize = getDecoderVideoSize();
                PreviewSize s = DecoderUtils.rotateSize(surfaceSize, cameraSource);
                // A size already chosen is kept until setDecoderResolution or surface destruction clears
                // it. The ratio is height over width of the rotated surface size, such as
                // 1080/1920 = 0.5625.
                double ratio = (s.height * 1.0 / s.width);
                // Chosen from the sizes the camera can output to a SurfaceTexture.
                cameraPreviewSize = DecoderUtils.findClosestSizeForAspect(
                        streamConfig.getOutputSizes(SurfaceTexture.class), actualSize, ratio
                );
                // Requesting surface view layout to adjust the size
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        preview.requestLayout();
                    }
                });
            }
        }

        /**
         * Turns auto exposure off so the fixed exposure time in nanoseconds takes effect. Without
         * a session, the exception is logged.
         */
        public void setExposure() {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
                captureSession.setRepeatingRequest(requestBuilder.build(), null, mBackgroundHandler);
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in Setting Exposure Time: " + e);
            }
        }


        /**
         * Sensor exposure time range in nanoseconds as {lower, upper}; null when the key cannot be
         * read.
         */
        public long[] getExposureRange() {
            long nanoRange[];
            try {
                Range<Long> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                nanoRange = new long[]{(long) range.getLower(), (long) range.getUpper()};
                return nanoRange;
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in retrieving Exposure Time: " + e);
                return null;
            }
        }

        /**
         * True if any camera, of either facing, supports setting the focus distance. It also sets
         * cameraManager, which hasCameraFacing needs.
         */
        public boolean hasAutoFocusDevice() {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            try {
                for (String cameraID : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
                    if (isFocusDistanceSupported(characteristics)) {
                        return true;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            return false;
        }

        final CodeDecoder getCodeDecoder() {
            return CodeDecoder.this;
        }

        /**
         * Errors are caught as well as exceptions, so a failure while processing one frame is
         * logged rather than ending the background thread.
         */
        private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.verbose("CDL.Camera2", "onImageAvailable(ImageReader)");
                try {
                    synchronized (frameLock) {
                        processImage(reader);
                    }
                } catch (Exception | Error e) {
                    Log.e("CDL.Camera2", "Error in onPreviewFrame: ", e);
                }
            }
        };

        public class TexturePreview extends TextureView {

            private TexturePreview(Context context) {
                super(context);
                Logger.debug("CDL.CameraPreview", "CameraPreview(Context)");
            }

            /**
             * Same cover scaling as the camera1 view, using the rotated preview size. It also
             * works out which part of the camera image the view shows and stores that as the
             * default region.
             */
            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Logger.debug("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                int width = measuredWidth;
                int height = measuredHeight;
                Logger.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + width + " x " + height);
                // Swapped for the display rotation, so the comparison below is in screen
                // orientation.
                PreviewSize cameraImageSize = DecoderUtils.rotateSize(cameraPreviewSize, cameraSource);
                if (cameraImageSize != null) {
                    int imageWidth = cameraImageSize.width;
                    int imageHeight = cameraImageSize.height;

                    Logger.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);
                    // The side whose aspect is too small is stretched. A 1080 by 1800 area with a
                    // 1080 by 1920 image gives height 1920.
                    if (width * imageHeight < height * imageWidth) {
                        width = height * imageWidth / imageHeight;
                    } else {
                        height = width * imageHeight / imageWidth;
                    }
                    setMeasuredDimension(width, height);
                    Logger.debug("CDL.CameraPreview", "onMeasure: window final size: " + width + " x " + height);

                    // Centres the enlarged view. In that example the translation in Y is (1800 −
                    // 1920) / 2 = -60.
                    float translationX = (measuredWidth - width) / 2f;
                    float translationY = (measuredHeight - height) / 2f;
                    Logger.debug("CDL.CameraPreview", String.format("onMeasure: offset %f %f", translationX, translationY));
                    setTranslationX(translationX);
                    setTranslationY(translationY);

                    // Visible part of the view in camera image coordinates
                    double ratio = imageHeight * 1.0 / height;
                    // View pixels are scaled into image pixels by imageHeight / height. In that
                    // example the ratio is 1.0, and the rectangle before rotation is (0, 60, 1080,
                    // 1800).
                    Rect rotated = DecoderUtils.rotateRect(new Rect(
                            (int) (-translationX * ratio),
                            (int) (-translationY * ratio),
                            (int) (measuredWidth * ratio),
                            (int) (measuredHeight * ratio)
                    ), cameraSource);
                    // The rotated right and bottom are passed as width and height, and
                    // setDefaultRegion adds them to left and top.
                    setDefaultRegion(rotated.left, rotated.top, rotated.right, rotated.bottom);
                }
            }
        }
    }
}
