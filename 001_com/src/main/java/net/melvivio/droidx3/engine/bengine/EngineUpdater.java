/*
 * Coordinates a native scanning engine for the app. The public entry points check the shared
 * EngineState phase, and most also check the canStart flag, before setting a new phase and handing
 * a numeric mode to startTask, which starts a ScanThread with this object as its listener. When a
 * thread reports back, onThread clears the stop status and passes the thread's ScanState to
 * dispatchMessage. dispatchMessage runs on the main looper and routes the result to the static
 * EngineListener by mode, retrying once after re-copying the bundled assets when the first result
 * code is below -1. init must run first: it checks the native library and the data directory, then
 * loadEngine compares the engine version and refreshes the assets when needed. Most of the state
 * is static, so every instance shares the flags, the status, the listener and the version.
 */
package net.melvivio.droidx3.engine.bengine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.melvivio.padding.StringCrypto;
import net.melvivio.padding.ThreadListener;
import net.melvivio.droidx3.engine.EngineController;
import net.melvivio.droidx3.engine.EngineListener;
import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.engine.ScanItem;
import net.melvivio.droidx3.resource.ResourceStrings;
import net.melvivio.droidx3.update.BuildFlags;
import net.melvivio.droidx3.update.DebugLog;
import net.melvivio.droidx3.update.EngineState;
import net.melvivio.droidx3.update.NetworkUtil;

public class EngineUpdater implements ThreadListener<ScanThread>, EngineController {

    private static final String emptyText = ScanItem.decode("");
    private static final String emptyKey = NetworkUtil.decode("");


    /**
     * Set to false when scan, reload, scanFolder or scanFiles start a task, and set back to true
     * by onThread for every mode except 10 and by setCanStart; while it is false those four
     * methods refuse to start another task.
     */
    private static boolean canStart = true;
    private static boolean ready = false;
    /**
     * 1 marks a stop request made by stop() during a scan. loadEngine, onThread and the uncaught
     * handler in onThread reset it to 0, and initialize waits briefly while it is still 1.
     */
    private static int status = 0;
    /**
     * Set by checkVersion from measurePattern; it is 0 whenever the update reply is empty or
     * starts with '*'. dispatchMessage passes it twice to onPatternSize for mode 10.
     */
    private static int resultCode = 0;

    /**
     * Replaced by applyConfig with the BuildFlags timeout in whole seconds; used both for the
     * native update call and for the two URL timeouts in readRemoteVersion.
     */
    private static int timeoutSeconds = 8;
    /**
     * 101 means the data folder is not usable and 102 means the asset copy failed; loadEngine
     * derives ready from errorCode <= 0 and reports this value to onInitResult.
     */
    private static int errorCode = 0;
    private static boolean busy = false;
    private static String sessionToken = null;

    /**
     * Scan mode read from BuildFlags when a scan starts; when scan is rejected as busy, the
     * earlier value picks which mode, 0 or 8, the rejection is reported under.
     */
    private int mode;
    private int retries;

    private Context appContext;
    /**
     * Static listener shared by all instances, set by init and cleared by release; dispatchMessage
     * drops every result while it is null.
     */
    private static EngineListener engineListener;

    /**
     * Cleared before the automatic retry of an update check, and handed out by getCache.
     */
    private HashMap<Long, String> cache;
    private String host;
    private int port;
    private String engineKey;
    private String licenseKey;
    /**
     * Engine version last set by loadEngine or checkVersion; shared statically.
     */
    private static String currentVersion;

    /**
     * Defaults only: applyConfig, called from initialize, replaces the host, the port and the
     * engine key, so the values set here matter only until init runs.
     */
    public EngineUpdater() {

        this.host = ScanItem.decode("");
        this.port = 443;
        this.engineKey = NetworkUtil.decode("");
        this.licenseKey = ScanItem.decode("");
        this.mode = 0;
        this.retries = 2;
        this.cache = new HashMap<Long, String>();

        EngineState.setPhase(EngineState.Phase.IDLE);
    }

    /**
     * Asks the native side for the pattern size only when the reply is non-empty and does not
     * start with '*'. checkVersion treats the same test as a failed update, so a failed update
     * always yields 0.
     */
    private int measurePattern(Context context, String str) {
        return (str != null && str.length() >= 1 && str.charAt(0) != '*')
                ? BEngineJNI.MeasurePatternSize(0)
                : 0;
    }

    /**
     * Reads up to 1024 bytes of a bundled asset. When the first read returns at least 4 bytes, it
     * takes the little-endian int at byte offsets 4 to 7 and writes it in decimal, then keeps the
     * first 8 digits, a decoded separator and digits 8 to 9. For example, 1234567890 gives
     * "12345678", the separator, then "90". If the number has fewer than 10 digits, or nothing was
     * read, substring throws, the catch logs it, and s keeps its last value: the plain digits or
     * "".
     */
    private String readVersionFile(Context context) {
        String s = "";
        InputStream in = null;
        try {
            AssetManager assetMan = context.getAssets();
            in = assetMan.open(NetworkUtil.decode(""));
            byte[] buff = new byte[1024];
            if (in != null) {
                if (in.read(buff) >= 4) {
                    int ver32 = ByteBuffer.wrap(buff, 4, 8)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .getInt();
                    s = String.valueOf(ver32);
                }
                s = s.substring(0, 8)
                        + ScanItem.decode("")
                        + s.substring(8, 10);
            }
        } catch (IndexOutOfBoundsException | IOException | NullPointerException e) {
            DebugLog.error(NetworkUtil.decode(""), Arrays.toString(e.getStackTrace()));
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Converts one native result line into the given NativeStrings, or returns null. An empty line
     * gives null. A line with the decoded error prefix gets result code -2 or -1, depending on its
     * first field after two characters. Otherwise it needs exactly two fields, a name and a
     * number. The number sets the severity: 0 gives 0, below 10 gives 1 (negatives included) and
     * anything else gives 2. For example "3" gives 1 and "15" gives 2. Entries with severity 0,
     * and lines that do not split into two fields, give null. A non-numeric second field makes
     * parseInt throw.
     */
    NativeStrings parseEntry(String entry, NativeStrings str) {
        if (entry.length() > 0) {
            if (entry.startsWith(NetworkUtil.decode(""))) {
                DebugLog.error(ScanItem.decode(""), NetworkUtil.decode("") + entry);
                String[] temp1 = entry.substring(2).split(ScanItem.decode(""));
                // A code of -2 is below -1, so dispatchMessage's pending check sees it as
                // retryable, while -1 is delivered as is.
                str.setResultCode((NetworkUtil.decode("").equals(temp1[0]) ? -2 : -1));
                return str;
            }

            String[] tokens = entry.split(ScanItem.decode(""));

            if (tokens.length == 2) {
                if (Integer.parseInt(tokens[1]) == 0) str.setSeverity(0);
                else if (Integer.parseInt(tokens[1]) < 10) str.setSeverity(1);
                else str.setSeverity(2);

                str.setName(tokens[0]);
                str.setSeverityText(tokens[1]);

                if (str.getSeverity() == 0) {
                    DebugLog.debug(NetworkUtil.decode(""), ScanItem.decode(""));
                    str = null;
                }
            } else {
                DebugLog.debug(NetworkUtil.decode(""),
                        ScanItem.decode(""));
                str = null;
            }
        } else str = null;

        return str;
    }

    /**
     * Maps a task mode to a ScanThread and casts param to what that mode needs: a String for 4 and
     * 14, an ArrayList for 5 and a String[] for 13. Modes 0, 7, 8 and 10 take no parameter. Any
     * other mode leaves t null, so nothing starts and the caller's phase stays as the caller set
     * it.
     */
    private void startTask(int mode, Object param) {

        ScanThread t = null;
        switch (mode) {
            case 0:
            case 8:
                t = new ScanThread(this, appContext, mode, null, null);
                break;
            case 4:
                t = new ScanThread(this, appContext, 4, (String) param, null);
                break;
            case 5:
                t = new ScanThread(this, appContext, mode, (ArrayList) param, null);
                break;
            case 9:
                // Update and update-check tasks pass an empty native callback and get a crash
                // handler. A crash is reported as progress -1 unless a frame in its stack has a
                // decoded method name, in which case it is ignored.
                t = new ScanThread(this, appContext, 9, new BEngineJNI.EngineCallback()
                      {
                      }, null);

                t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
                  {
                      @Override
                      public void uncaughtException(Thread th, Throwable ex)
                      {
                          boolean ignore = false;
                          DebugLog.error(EngineState.decode(""), EngineState.decode(""));
                          for(StackTraceElement e : ex.getStackTrace())
                          {
                              DebugLog.debug(EngineState.decode(""), EngineState.decode("") + e.getMethodName());

                              if(e.getMethodName().equals(EngineState.decode("")))
                                  ignore = true;
                          }
                          // Progress -1 turns into a single failed ScanItem in dispatchMessage.
                          // Since -1 is not below -1, it is delivered through onUpdateResult
                          // without a retry.
                          if(!ignore)
                          {
                              ScanState st = new ScanState(EngineUpdater.this);
                              st.setProgress(-1);
                              st.setMode(9);
                              dispatchMessage(st);
                          }
                      }
                  });


                break;
            case 10:
                t = new ScanThread(this, appContext, mode, null, null);
                break;
            case 11:
                t = new ScanThread(this, appContext, 11, new BEngineJNI.EngineCallback()
                {
                }, null);

                t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException(Thread th, Throwable ex)
                    {
                        boolean ignore = false;
                        for(StackTraceElement e : ex.getStackTrace())
                        {
                            DebugLog.debug(ResourceStrings.decode(""), ResourceStrings.decode("") + e.getMethodName());

                            if(e.getMethodName().equals(ResourceStrings.decode("")))
                                ignore = true;
                        }
                        if(!ignore)
                        {
                            ScanState st = new ScanState(EngineUpdater.this);
                            st.setProgress(-1);
                            st.setMode(11);
                            dispatchMessage(st);
                        }
                    }
                });


                break;
            case 7:
                t = new ScanThread(this, appContext, mode, null, null);
                break;
            case 13:
                t = new ScanThread(this, appContext, mode, (String[]) param, null);
                break;
            case 14:
                t = new ScanThread(this, appContext, mode, (String) param, null);
                break;
        }

        // The listener is attached before start(), so the thread cannot finish before this object
        // is registered to hear about it.
        if (t != null) {
            t.addListener(this);
            t.start();
        }
    }

    public static void setStatus(int _status, String tag) {

        DebugLog.info(NetworkUtil.decode(""), tag + ScanItem.decode("") + _status);
        status = _status;
    }

    /**
     * Appends one line for each permission the package requests, then the permissions that guard
     * its receivers and services. NameNotFoundException from any of the three lookups propagates
     * to the caller, so the builder may already hold part of the text.
     */
    void appendPermissions(PackageManager pm, String packageName, StringBuilder sb)
            throws PackageManager.NameNotFoundException {

        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        String[] permissions = packageInfo.requestedPermissions;

        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                sb.append(permission);
                sb.append('\n');
            }
        }

        appendReceivers(pm, packageName, sb);
        appendServices(pm, packageName, sb);
    }

    /**
     * Copies in 1024-byte chunks until end of stream; it closes neither stream.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {

        byte[] buff = new byte[1024];
        int read;

        while ((read = in.read(buff)) != -1)
            out.write(buff, 0, read);
    }

    /**
     * A new Handler bound to the main looper is created for each call, and an empty message is
     * sent, so handleMessage runs on the UI thread with the captured state. The message carries no
     * data.
     */
    void dispatchMessage(final ScanState state) {

        Handler handler = new Handler(Looper.getMainLooper()) {

            private boolean hasPending(int mode) {

                // Progress -100 marks a request rejected as busy, and that is never retried.
                // Otherwise the first entry decides: a ScanItem result for modes 9 and 11, a
                // NativeStrings result code for all others, each pending only when below -1. For
                // example -2 retries, -1 does not.
                if (state.getProgress() == -100) return false;

                return mode == 11 || mode == 9
                        ? state.getDetails() != null && state.getDetails().size() > 0
                            && (((ScanItem) state.getDetails().get(0)).getResult() < -1)
                        : state.getResults() != null && state.getResults().size() > 0
                            && (((NativeStrings) state.getResults().get(0)).getResultCode() < -1);
            }

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                // With no listener registered, the result is dropped and the phase is left as it
                // is.
                if (getEngine() == null) return;

                if (state.getMode() == 10) {

                    // A busy rejection of a version request is copied into the return code and
                    // into BuildFlags before the listener is told.
                    if (state.getProgress() == -100) {
                        state.setReturnCode(state.getProgress());
                        BuildFlags.setEngineResult(-100);
                    }

                    getEngine().onPatternSize(getResultCode(), getResultCode());
                    getEngine().onVersionInfo(state.getSource());
                    EngineState.setPhase(EngineState.Phase.IDLE);
                } else if (state.getMode() == 9) {
                    // Negative progress replaces any details with a single item carrying that
                    // code, so both hasPending and the listener see the failure.
                    if (state.getProgress() < 0) {
                        ScanItem item = new ScanItem();
                        item.setResult(state.getProgress());
                        state.setDetails(new ArrayList<ScanItem>());
                        state.getDetails().add(item);
                    }

                    // The retry flag allows only one automatic retry: it is cleared before
                    // re-copying the assets and retrying, and set back to true only when a result
                    // is actually delivered. The phase must be IDLE again before retry() runs, or
                    // retry() would reject the call as busy.
                    if (BuildFlags.isRetryAllowed() && hasPending(9)) {
                        BuildFlags.setRetryAllowed(false);

                        copyAssets(appContext);
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        retry();
                    } else {
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        getEngine().onUpdateResult(state.getDetails());
                        BuildFlags.setRetryAllowed(true);
                    }
                } else if (state.getMode() == 11) {
                    if (state.getProgress() < 0) {
                        ScanItem item = new ScanItem();
                        item.setResult(state.getProgress());
                        state.setDetails(new ArrayList<ScanItem>());
                        state.getDetails().add(item);
                    }

                    if (BuildFlags.isRetryAllowed() && hasPending(11)) {
                        BuildFlags.setRetryAllowed(false);

                        copyAssets(appContext);
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        // The cache is emptied so the repeated update check starts without stale
                        // entries.
                        cache.clear();
                        checkUpdate();
                    } else {
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        getEngine().onUpdateCheck(state.getDetails());
                        BuildFlags.setRetryAllowed(true);
                    }
                } else if (state.getMode() == 12) {
                    // Progress reports only forward counts and a label; they neither change the
                    // phase nor touch the retry flag.
                    getEngine().onProgress(state.getReturnCode(), state.getObjectCount(), state.getLabel());
                } else if (state.getMode() == 13) {
                    if (state.getProgress() < 0) {
                        NativeStrings entry = new NativeStrings();
                        entry.setResultCode(state.getProgress());
                        state.setResults(new ArrayList<NativeStrings>());
                        state.getResults().add(entry);
                    }

                    NativeStrings scanResult;

                    if (BuildFlags.isRetryAllowed() && hasPending(13)) {
                        BuildFlags.setRetryAllowed(false);
                        copyAssets(appContext);
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        // The retry always passes no_limit true, so the source-path restriction in
                        // scanPackage does not block it.
                        scanPackage(state.getLabel(), true);
                    } else {
                        // Only the first result is handed to onScanResult, or null when there are
                        // none.
                        scanResult = state.getResults() == null || state.getResults().size() == 0
                                ? null
                                : (NativeStrings) state.getResults().get(0);
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        BuildFlags.setRetryAllowed(true);

                        DebugLog.debug(ScanItem.decode(""), NativeStrings.decode(""));
                        getEngine().onScanResult(scanResult);
                    }
                } else if (state.getMode() == 14) {
                    if (state.getProgress() < 0) {
                        NativeStrings entry = new NativeStrings();
                        entry.setResultCode(state.getProgress());
                        state.setResults(new ArrayList<NativeStrings>());
                        state.getResults().add(entry);
                    }

                    if (BuildFlags.isRetryAllowed() && hasPending(14)) {
                        BuildFlags.setRetryAllowed(false);
                        copyAssets(appContext);
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        scanFile(state.getLabel());
                    } else {
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        BuildFlags.setRetryAllowed(true);
                        NativeStrings scanResult = state.getResults() == null || state.getResults().size() == 0
                                ? null
                                : (NativeStrings) state.getResults().get(0);
                        getEngine().onScanResult(scanResult);

                        DebugLog.debug(ScanItem.decode(""), NativeStrings.decode(""));
                    }
                } else {
                    if (state.getProgress() < 0) {
                        NativeStrings entry = new NativeStrings();
                        entry.setResultCode(state.getProgress());
                        state.setResults(new ArrayList<NativeStrings>());
                        state.getResults().add(entry);
                    }

                    if (BuildFlags.isRetryAllowed() && hasPending(state.getMode())) {
                        BuildFlags.setRetryAllowed(false);
                        copyAssets(appContext);
                        EngineState.setPhase(EngineState.Phase.IDLE);
                        switch (state.getMode()) {
                            // For this mode the folder list takes precedence; the source path is
                            // rescanned only when there is no list.
                            case -2:

                                if(state.getFolders() != null)
                                {
                                    scanFiles(state.getFolders());
                                }
                                else if(state.getSource() != null)
                                {
                                    scanFolder(state.getSource());
                                }
                                break;
                            case 0:
                                // Modes 0 and 8 both rerun scan(true), which then reads the scan
                                // mode from BuildFlags again.
                                scan(true);
                                break;
                            case 7:
                                reload();
                                break;
                            case 8:
                                scan(true);
                                break;
                        }
                    } else {
                        getEngine().onScanResults(state.getResults());
                        DebugLog.debug(ScanItem.decode(""), NativeStrings.decode(""));
                        BuildFlags.setRetryAllowed(true);
                    }
                }

                // Return to idle once a delivered result needs no retry.
                if (state.getProgress() != -100 && state.getMode() != 12
                        && BuildFlags.isRetryAllowed()) {
                    EngineState.setPhase(EngineState.Phase.IDLE);
                }
            }
        };

        // The message's what value is unused; sending it only schedules handleMessage.
        handler.sendEmptyMessage(0);
    }

    /**
     * Deletes the direct children of the path, then the directory itself only if the last child
     * delete succeeded. A path that exists but is a plain file makes listFiles return null; the
     * loop then throws, the catch logs it, and the method returns false.
     */
    private boolean deleteRecursive(File fileOrDir) {

        boolean deleted = false;
        boolean result = true;
        try {
            if (fileOrDir.exists()) {
                for (File child : fileOrDir.listFiles()) {
                    result = child.delete();
                }

                if (result && fileOrDir.isDirectory()) {
                    result = fileOrDir.delete();
                }
            }
            deleted = result;
        } catch (Exception e) {
            DebugLog.debug(NetworkUtil.decode(""), ScanItem.decode(""));
        }

        return deleted;
    }

    int getRetries() {
        return retries;
    }

    /**
     * Copies every file in a bundled asset folder into a folder under the app's data directory,
     * creating that folder if it does not exist. On the first file that fails, ready becomes
     * false, errorCode becomes 102 and the copy stops, leaving any remaining files uncopied. A
     * failure outside the per-file loop also deletes the target folder.
     */
    private void copyAssets(Context context) {

        AssetManager am;
        String[] assetFileList;
        File targetFolder = null;

        try {

            am = context.getAssets();
            assetFileList = am.list(ScanItem.decode(""));
            targetFolder = new File(context.getApplicationInfo().dataDir
                    + NetworkUtil.decode(""));

            if (!targetFolder.exists()) {
                targetFolder.mkdir();
            }

            for (int i = 0; i < assetFileList.length; ++i) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = am.open(ScanItem.decode("")
                            + assetFileList[i]);
                    out = new FileOutputStream(context.getApplicationInfo().dataDir
                            + NetworkUtil.decode("") + assetFileList[i]);
                    copyStream(in, out);
                    out.flush();
                } catch (Exception e) {
                    DebugLog.error(NetworkUtil.decode(""), e.getMessage());
                    ready = false;
                    errorCode = 102;
                    return;
                } finally {
                    try {
                        // Both streams are closed here for each file, including on the failure
                        // path that returns early.
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        DebugLog.error(ScanItem.decode(""), e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            ready = false;
            DebugLog.error(ScanItem.decode(""), e.getMessage());
            if (targetFolder != null) deleteRecursive(targetFolder);
            errorCode = 102;
        }
    }

    /**
     * The order matters: store the context, apply the config, set INITIALIZING, wait out a pending
     * stop, check the native library (reported as 100), hand the data-directory prefix to the
     * native side, check the data folder (reported as 101), and only then load the engine. Each
     * early exit reports its code and returns the phase to IDLE.
     */
    private void initialize(Context context, EngineListener engine) {

        appContext = context;
        engineKey = engine.getEngineKey();

        applyConfig(engineKey);

        EngineState.setPhase(EngineState.Phase.INITIALIZING);

        // Wait briefly while a stop request is still pending.
        for (int i = 0; i != 20 && status == 1; ++i) {
            try {

                DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode(""));
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode(""));
        if (!BEngineJNI.isAvailable(appContext)) {
            engine.onInitResult(100);
            EngineState.setPhase(EngineState.Phase.IDLE);
            return;
        }

        // The prefix is the files-directory path up to the first place where a decoded marker
        // followed by the package name begins. If that text is absent, indexOf returns -1 and
        // substring throws.
        String filePre = context.getFilesDir().getAbsolutePath()
                .substring(0,
                        context.getFilesDir().getAbsolutePath().indexOf(ScanItem.decode("")
                                + context.getPackageName()));

        DebugLog.debug(NetworkUtil.decode(""), filePre);
        BEngineJNI.SetDataDirPreFix(filePre);

        if (!isDataDirWritable()) {
            errorCode = 101;
            engine.onInitResult(errorCode);
            EngineState.setPhase(EngineState.Phase.IDLE);
            return;
        }

        loadEngine();
    }

    /**
     * Only services that declare a non-empty permission contribute a line.
     */
    private void appendServices(PackageManager pm, String packageName, StringBuilder sb)
            throws PackageManager.NameNotFoundException {

        PackageInfo packageInfo;

        packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
        if (packageInfo == null || packageInfo.services == null)
            return;

        ServiceInfo[] services = packageInfo.services;

        for (ServiceInfo info : services) {
            if (info.permission == null || info.permission.length() <= 0)
                continue;
            sb.append(info.permission);
            sb.append('\n');
        }
    }

    /**
     * Returns its argument so a caller can use the assignment as an expression.
     */
    public static boolean setCanStart(boolean canStart) {

        EngineUpdater.canStart = canStart;
        return canStart;
    }

    /**
     * Returns 2 when there is no network connection or the native update reply is empty or starts
     * with '*', 1 when the reply equals the installed version, and 0 when it differs. In the last
     * case the reply becomes the new current version. The installed version comes from GetVersion,
     * cut to the text before a decoded separator when it is longer than 11 characters.
     */
    int checkVersion(Context context) {

        if(!NetworkUtil.isConnected(context))
        {
            DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode(""));
            return 2;
        }

        int ver_cmp = 0;
        String key2 = engineKey;
        // A leading decoded prefix is removed from the host before it is passed to the native
        // call.
        String host2 = host.startsWith(NetworkUtil.decode(""))
                ? host.replaceFirst(ScanItem.decode(""), "")
                : host;

        DebugLog.verbose(NetworkUtil.decode(""), ScanItem.decode("") + host2 + NetworkUtil.decode("") + port);
        DebugLog.verbose(ScanItem.decode(""), NetworkUtil.decode("") + key2 + ScanItem.decode("") + timeoutSeconds);

        String v2 = BEngineJNI.GetVersion(licenseKey, 0);
        if (v2.length() > 11) {
            String[] t = v2.split(NetworkUtil.decode(""));
            if (t.length > 1)
                v2 = t[0];
        }

        String buildVersion = BuildFlags.getAppVersion();
        String sVersionName;
        int vVersionCode;

        // Without a BuildFlags version, the package's versionName and versionCode are joined with
        // a decoded separator. An unknown package gives "".
        if (buildVersion == null)
        {
            try {
                try {
                    sVersionName = context.getPackageManager().getPackageInfo(appContext.getPackageName(), 0)
                            .versionName;
                    vVersionCode = context.getPackageManager().getPackageInfo(appContext.getPackageName(), 0)
                            .versionCode;
                    buildVersion = sVersionName + ScanItem.decode("") + vVersionCode;
                }
                catch (PackageManager.NameNotFoundException e) {

                    e.printStackTrace();
                    buildVersion = "";
                }
            }
            catch (Throwable e) {
                // The update request is still sent before the failure propagates.
                BEngineJNI.UpdateEngine(this, key2, host2, port, licenseKey, timeoutSeconds, buildVersion);
                throw e;
            }
        }
        else
        {
            DebugLog.debug(NetworkUtil.decode(""), ScanItem.decode("") + buildVersion);
        }

        String v1 = BEngineJNI.UpdateEngine(this, key2, host2, port, licenseKey, timeoutSeconds, buildVersion);
        // Computed before the reply is judged, so a failed update leaves resultCode at 0.
        resultCode = measurePattern(context, v1);

        if (v1 == null || v1.length() < 1 || v1.charAt(0) == '*') {
            ver_cmp = 2;
            DebugLog.debug(NetworkUtil.decode(""), v1);
        } else if (v2.equals(v1)) {
            DebugLog.debug(ScanItem.decode(""), v2 + NetworkUtil.decode("") + v1 + ScanItem.decode(""));
            ver_cmp = 1;
        } else {
            DebugLog.debug(NetworkUtil.decode(""), v2 + ScanItem.decode("") + v1 + NetworkUtil.decode(""));
            v2 = v1;
        }
        // On failure or a match, v2 is still the installed version, so both the static field and
        // BuildFlags always end up with a usable version string.
        currentVersion = v2;
        BuildFlags.setEngineVersion(v2);
        return ver_cmp;
    }

    HashMap getCache() {
        return cache;
    }

    /**
     * Same filter as appendServices: only receivers guarded by a non-empty permission are listed.
     */
    private void appendReceivers(PackageManager pm, String packageName, StringBuilder sb)
            throws PackageManager.NameNotFoundException {

        PackageInfo packageInfo;

        packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        if (packageInfo == null || packageInfo.receivers == null)
            return;

        ActivityInfo[] receivers = packageInfo.receivers;

        for (ActivityInfo info : receivers) {
            if (info.permission == null || info.permission.length() <= 0)
                continue;
            sb.append(info.permission);
            sb.append('\n');
        }
    }

    public static boolean setReady(boolean ready) {
        EngineUpdater.ready = ready;
        return ready;
    }

    public static String setToken(String token) {
        EngineUpdater.sessionToken = token;
        return token;
    }

    /**
     * Integer division truncates the timeout, so 8500 ms becomes 8 seconds and anything below 1000
     * ms becomes 0.
     */
    private void applyConfig(String engineKey) {

        this.host = NetworkUtil.decode("");
        this.port = 443;
        this.engineKey = engineKey;

        timeoutSeconds = BuildFlags.getTimeoutMillis() / 1000;
    }

    public static int getStatus() {

        return status;
    }

    /**
     * With the target filter off, the answer is always false. With target id 0 the package is
     * looked up by name; with any other id, only that id's existence counts and the package name
     * is ignored.
     */
    boolean isPackageReady(String packageName) {

        if (!BuildFlags.isTargetFilterEnabled()) return false;

        if (BuildFlags.getTargetId() == 0)
            return BuildFlags.Targets.findByPackage(packageName) != null;

        return BuildFlags.Targets.findById(BuildFlags.getTargetId()) != null;
    }

    // Reads the number stored in the header of the file at the given address.
    static String readRemoteVersion(String address) {
        String s = "";
        InputStream in = null;
        URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }

        if (url == null) return s;

        try {
            URLConnection connection = url.openConnection();
            // With an 8-second timeout the connect timeout is 4000 ms and the read timeout 2000
            // ms. A timeout of 0 gives 0 for both, which URLConnection treats as no limit. The
            // number is then formatted as in readVersionFile, and "" is returned for a malformed
            // address.
            connection.setConnectTimeout(timeoutSeconds * 1000 / 2);
            connection.setReadTimeout(timeoutSeconds * 1000 / 2 / 2);
            in = connection.getInputStream();
            byte[] buff = new byte[1024];
            if ((in != null ? in.read(buff) : 0) >= 4) {
                int ver32 = ByteBuffer.wrap(buff, 4, 8)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .getInt();
                s = String.valueOf(ver32);
            }
            s = s.substring(0, 8)
                    + NetworkUtil.decode("")
                    + s.substring(8, 10);
        } catch (IndexOutOfBoundsException | IOException | NullPointerException e) {
            DebugLog.error(ScanItem.decode(""), e.getMessage());
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    public static EngineListener getEngine() {

        return engineListener;
    }

    public static int getResultCode() {

        return resultCode;
    }

    public static boolean isReady(){
        return ready;
    }

    /**
     * A missing folder counts as usable because copyAssets creates it. An existing one must be a
     * readable, writable directory, and so must every entry in it.
     */
    private boolean isDataDirWritable() {

        File targetFolder = new File(appContext.getApplicationInfo().dataDir
                + NetworkUtil.decode(""));

        if (!targetFolder.exists()) return true;
        else {
            if (!targetFolder.canRead() || !targetFolder.canWrite() || !targetFolder.isDirectory())
                return false;

            for (File file : targetFolder.listFiles()) {
                if (!file.canRead() || !file.canWrite()) return false;
            }

            return true;
        }
    }

    /**
     * Synchronized, so two loads cannot interleave their version checks and asset copies.
     */
    private synchronized void loadEngine() {

        setStatus(0, ScanItem.decode(""));

        String engineVersion = BEngineJNI.GetVersion(licenseKey, 0);
        String assetVersion = readVersionFile(appContext);
        String dataVersion = "";

        // Version strings longer than 11 characters hold the engine version and the data version
        // joined by a decoded separator; shorter ones are taken whole.
        if (engineVersion.length() > 11) {
            String[] parts = engineVersion.split(NetworkUtil.decode(""));
            if (parts.length > 1) {
                dataVersion = parts[1];
                engineVersion = parts[0];
            }
        }

        if (assetVersion.length() != 0) BuildFlags.setAssetVersion(assetVersion);
        if (dataVersion.length() != 0) BuildFlags.setDataVersion(dataVersion);

        DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode("") + engineVersion);
        DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode("") + assetVersion);
        DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode("") + dataVersion);

        int versionNumber = 0;
        try {
            // A version shorter than 8 characters, or one that is not numeric, throws here and
            // leaves 0, which always falls below the threshold.
            versionNumber = Integer.parseInt(engineVersion.substring(0, 8));
        } catch (Exception e) {
            // an unparsable version counts as outdated
        }

        // Engines older than this build are refreshed from the bundled assets.
        if (versionNumber < 20220905) {
            DebugLog.debug(ScanItem.decode(""), versionNumber + NetworkUtil.decode(""));
            // errorCode is cleared so that the outcome of this copy alone decides ready; a failed
            // copy sets 102, which makes ready false and is passed to onInitResult.
            errorCode = 0;
            copyAssets(appContext);
            engineVersion = BEngineJNI.GetVersion(licenseKey, 0);
            if (engineVersion.length() > 11) {
                String[] parts = engineVersion.split(ScanItem.decode(""));
                if (parts.length > 1) {
                    engineVersion = parts[0];
                }
            }
        }

        currentVersion = engineVersion;
        DebugLog.debug(NetworkUtil.decode(""), ScanItem.decode("") + currentVersion);
        ready = errorCode <= 0;
        DebugLog.debug(NetworkUtil.decode(""), ScanItem.decode(""));
        EngineState.setPhase(EngineState.Phase.IDLE);

        // The listener can be missing if release ran while init was still working; then the result
        // is not reported.
        if (engineListener != null) {
            engineListener.onInitResult(errorCode);
        }
    }

    /**
     * The listener is stored before initialize runs, so loadEngine can report its result through
     * it.
     */
    @Override
    public void init(Context context, EngineListener engine) {

        engineListener = engine;
        initialize(context, engine);
    }

    /**
     * A request made during a running scan is dropped without any callback. Other busy phases
     * answer at once with code -100 and the file path. Otherwise mode 14 starts in the SCANNING
     * phase.
     */
    @Override
    public void scanFile(String pkg) {
        if(EngineState.getPhase().equals(EngineState.Phase.SCANNING)){
            return;
        }
        if (EngineState.isBusy())
        {
            if (engineListener != null)
            {
                NativeStrings info = new NativeStrings();
                info.setFilePath(pkg);
                info.setResultCode(-100);
                engineListener.onScanResult(info);
                return;
            }
            DebugLog.error(NetworkUtil.decode(""), ScanItem.decode(""));
            return;
        }
        EngineState.setPhase(EngineState.Phase.SCANNING);
        startTask(14, pkg);
    }

    /**
     * Same busy handling as scanFile, reporting the package name. After the phase becomes
     * SCANNING, each path that does not start a task reports null and returns the phase to IDLE:
     * no context, an empty name, an unknown package, or a source path that starts with a decoded
     * prefix when no_limit is false.
     */
    @Override
    public void scanPackage(String pkg, boolean no_limit) {

        if(EngineState.getPhase().equals(EngineState.Phase.SCANNING) ){
            return;
        }

        if (EngineState.isBusy())
        {
            if (engineListener != null)
            {
                NativeStrings info = new NativeStrings();
                info.setPackageName(pkg);
                info.setResultCode(-100);
                engineListener.onScanResult(info);
                return;
            }
            DebugLog.error(NetworkUtil.decode(""), ScanItem.decode(""));
            return;
        }
        EngineState.setPhase(EngineState.Phase.SCANNING);

        if (appContext != null) {
            if (pkg != null && !NetworkUtil.decode("").equals(pkg)) {

                PackageManager pm = appContext.getPackageManager();
                PackageInfo info;

                try {
                    info = pm.getPackageInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode(""));
                    engineListener.onScanResult(null);
                    EngineState.setPhase(EngineState.Phase.IDLE);
                    return;
                }

                String source = info.applicationInfo.sourceDir;
                if (no_limit || source == null || !source.startsWith(ScanItem.decode(""))) {

                    startTask(13, new String[]{pkg, source});
                } else {

                    engineListener.onScanResult(null);
                    EngineState.setPhase(EngineState.Phase.IDLE);
                }
            } else {
                DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode(""));
                engineListener.onScanResult(null);
                EngineState.setPhase(EngineState.Phase.IDLE);
            }
        } else {
            engineListener.onScanResult(null);
            EngineState.setPhase(EngineState.Phase.IDLE);
        }
    }

    @Override
    public void release(EngineListener engine) {

        engineListener = null;
    }

    /**
     * Installs a crash handler that frees the start flag and clears the stop status if a crash
     * happens while scanning. For every mode except version reads, the flag and status are reset
     * before the state is dispatched.
     */
    @Override
    public void onThread(ScanThread t) {

        t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (EngineState.getPhase().equals(EngineState.Phase.SCANNING)) {
                    setCanStart(true);
                    setStatus(0, StringCrypto.decode(""));
                }
            }
        });

        // Version requests leave the scan status untouched.
        if (t.getScanState() != null && t.getScanState().getMode() != 10)
        {
            canStart = true;
            setStatus(0, NetworkUtil.decode(""));
        }

        dispatchMessage(t.getScanState());
    }

    /**
     * Starts an update through retry() and always returns false, whether or not the update
     * actually started.
     */
    @Override
    public boolean update() {
        retry();
        return false;
    }

    /**
     * The busy check runs first, so a busy engine reports -100 under mode 5 even for an empty
     * list. Each path loses one trailing character when it ends with a decoded suffix, and only
     * paths that exist are kept. The method returns false without starting anything when none
     * remain or canStart is false.
     */
    public boolean scanFiles(ArrayList<String> list) {

        if (EngineState.isBusy()) {

            ScanState st = new ScanState(this);
            st.setProgress(-100);
            st.setMode(5);
            dispatchMessage(st);

            return false;
        }

        if (list == null || list.size() == 0) return false;

        ArrayList<String> result = new ArrayList<String>();

        for (String s : list) {

            if (s.endsWith(ScanItem.decode("")))
                s = s.substring(0, s.length() - 1);

            try {

                File target = new File(s);
                if (target.exists()) result.add(s);
                else DebugLog.debug(NetworkUtil.decode(""), ScanItem.decode("") + s);
            } catch(NullPointerException e) {
                // skip entries that cannot be checked
            }
        }

        if (result.size() == 0) return false;
        if (!canStart) return false;

        EngineState.setPhase(EngineState.Phase.SCANNING);
        canStart = false;
        startTask(5, result);
        return true;
    }

    @Override
    public boolean scan(boolean with_quick) {

        // A call made during a scan is not reported as busy; it falls through to canStart, which a
        // running scan has cleared, so it returns false without a callback.
        if (EngineState.isBusy() && !EngineState.getPhase().equals(EngineState.Phase.SCANNING)) {
            DebugLog.info(NetworkUtil.decode(""), ScanItem.decode("") + EngineState.getPhase().name());

            ScanState st = new ScanState(this);
            st.setProgress(-100);
            // The rejection uses the mode left from the previous scan, because this call has not
            // yet read BuildFlags.
            st.setMode(mode == 0 ? 0 : 8);
            dispatchMessage(st);

            return false;
        }
        if (!canStart) return false;
        EngineState.setPhase(EngineState.Phase.SCANNING);
        canStart = false;

        // The scan mode is read only after the phase and start flag are set: 0 starts task 0 and
        // any other value starts task 8.
        mode = BuildFlags.getScanMode();
        DebugLog.info(NetworkUtil.decode(""), ScanItem.decode("") + mode);
        if (mode == 0) {
            startTask(0, null);
        }
        else {
            startTask(8, null);
        }
        return true;
    }

    @Override
    public boolean stop() {

        // A stop that is already pending is refused. Otherwise the status becomes 1 only while
        // scanning, but true is returned either way.
        if (status == 1) {
            DebugLog.warn(NetworkUtil.decode(""), ScanItem.decode(""));

            return false;
        }

        DebugLog.verbose(NetworkUtil.decode(""), ScanItem.decode(""));
        if(EngineState.getPhase().equals(EngineState.Phase.SCANNING))
        {
            setStatus(1, NetworkUtil.decode(""));
        }
        return true;
    }

    @Override
    public boolean scanFolder(String path) {

        // Reports -100 under mode 4 when busy. A null path, a missing path, a path that is not a
        // directory, or a cleared start flag returns false without a callback.
        if (EngineState.isBusy()) {

            ScanState st = new ScanState(this);
            st.setProgress(-100);
            st.setMode(4);
            dispatchMessage(st);

            return false;
        }

        if (path == null) return false;

        File dir = new File(path);
        if (!dir.exists()) return false;
        else if (!dir.isDirectory()) return false;
        else if (!canStart) return false;

        EngineState.setPhase(EngineState.Phase.SCANNING);
        canStart = false;
        startTask(4, path);
        return true;
    }

    /**
     * Unlike the scan entry points, an update check does not consult canStart; only the busy phase
     * stops it.
     */
    @Override
    public boolean checkUpdate() {

        if (EngineState.isBusy()) {

            ScanState st = new ScanState(this);
            st.setProgress(-100);
            st.setMode(11);
            dispatchMessage(st);

            return false;
        }

        EngineState.setPhase(EngineState.Phase.CHECKING_UPDATE);
        startTask(11, null);

        return true;
    }

    @Override
    public boolean requestVersion() {

        // A request made while a version read is already running succeeds without starting a
        // second one.
        if (EngineState.getPhase() == EngineState.Phase.READING_VERSION)
            return true;

        if (EngineState.isBusy()) {

            ScanState st = new ScanState(this);
            st.setProgress(-100);
            st.setMode(10);
            dispatchMessage(st);

            return false;
        }

        EngineState.setPhase(EngineState.Phase.READING_VERSION);
        startTask(10, null);

        return true;
    }

    @Override
    public boolean reload() {

        // Same gate as scan: busy phases other than SCANNING report -100 under mode 7, and during
        // a scan the cleared start flag makes the call return false silently.
        if (EngineState.isBusy() && !EngineState.getPhase().equals(EngineState.Phase.SCANNING)) {

            ScanState st = new ScanState(this);
            st.setProgress(-100);
            st.setMode(7);
            dispatchMessage(st);

            return false;
        }

        if (!canStart) return false;

        EngineState.setPhase(EngineState.Phase.SCANNING);
        canStart = false;
        startTask(7, null);
        return true;
    }

    public void retry() {

        // A busy engine reports -100 under mode 9, which hasPending never retries, so the listener
        // receives it directly.
        if (EngineState.isBusy()) {

            ScanState st = new ScanState(this);
            st.setProgress(-100);
            st.setMode(9);
            dispatchMessage(st);
            return;
        }

        EngineState.setPhase(EngineState.Phase.UPDATING);
        startTask(9, null);
    }
}
