/*
 * Hosts a full-screen WebView in an Android activity and connects configuration, keys, touches and
 * lifecycle events to it. onCreate builds the views and applies ConfigReader settings to logging,
 * the window and the WebView. It then creates a static Handler and a BrowserAgent that share the
 * WebView; onStart loads the start page and onDestroy releases everything. Back, menu and
 * orientation events become JavaScript fire calls, failed loads are retried or sent to an error
 * page, and deferred URL loads travel through the Handler as message 3. Message 7 drives a
 * UIManager, and user events probe an optional screen lock class by reflection.
 */
package com.braratra.host;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansabex.sdk.core.agent.BrowserAgent;
import com.lansabex.sdk.core.agent.MdhBrowserAgent;
import com.sdk.core.internal.config.ConfigReader;
import com.lansabex.sdk.core.manager.MdmInfoManager;
import com.lansabex.web.core.log.LogSettings;
import com.lansabex.sdk.core.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import unnamed.UIManager;

/**
 * Activity whose content is rootLayout: webContainer holding the HybridWebView, plus imageLayout
 * (two ImageViews stacked vertically) added after it and so drawn above it. Anonymous listeners
 * and outside callers reach many private fields through the static accessors further down, each of
 * which takes the activity as an argument.
 */
public class HybridActivity extends Activity {

    //HybridWebView
    private HybridWebView webView = null;
    private ImageView topImage = null;
    private ImageView bottomImage = null;
    private RelativeLayout webContainer = null;
    private LinearLayout imageLayout = null;
    public RelativeLayout rootLayout = null;
    /**
     * Static, so one handler is shared by every instance of the activity. onCreate replaces it and
     * onDestroy sets it to null; after that, postLoadUrl and postLoadUrlDelayed end up in their
     * NullPointerException catch.
     */
    private static Handler messageHandler = null;
    /**
     * Set to this at the start of onCreate; the key listeners cast it back to HybridActivity, so
     * it must remain the activity itself.
     */
    private Context hostContext = null;
    /**
     * Last orientation reported by onConfigurationChanged; starts as portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Created in onCreate after the handler. Lifecycle callbacks and onActivityResult forward to
     * it, and onDestroy destroys it and sets it to null, so calls after that point find no agent.
     */
    public BrowserAgent browserAgent = null;

    // Whether the screen lock library is still checked on user events
    public static boolean appScreenLockEnabled = true;

    /**
     * Returns true when Build.MODEL equals any entry of us ignoring case, when the model contains
     * "Nexus", or when either of two launcher packages is installed. PackageManager throwing for a
     * missing package is what moves the probe on to the second name and finally to false. A null
     * array returns false at once, before the model or package checks. Example: model "SHW-M180S"
     * with the zoom list matches the first entry and skips the package probe.
     */
    public static boolean isExcludedDevice(String[] us, Context context) {
        if (us == null) {
            return false;
        }
        boolean rtn = false;
        String tt = Build.MODEL.toString();
        for (String u : us) {
            if (tt.equalsIgnoreCase(u)) {
                rtn = true;
                break;
            }
        }

        if (tt.contains("Nexus")) {
            rtn = true;
        }

        // The package probe runs only when neither model test matched.
        if (!rtn) {
            try {
                context.getPackageManager().getPackageInfo("com.sec.android.app.twlauncher",
                        0);
                rtn = true;
            } catch (Exception e) {
                try {
                    context.getPackageManager().getPackageInfo("com.sec.android.app.launcher",
                            0);
                    rtn = true;
                } catch (Exception ex) {
                    rtn = false;
                    Logger.debug("Tw classes do not exist ");
                }
            }
        }
        return rtn;
    }

    /**
     * These strings start as the empty literal, and the key and orientation handlers compare them
     * with != against that literal, so a branch is taken only once a field holds a different
     * String object.
     */
    private String errorPage = "";
    private String startPage = "";
    private String eventTarget = "";
    private String menuEventType = "";
    private String backEventType = "";
    private String backGoBackEventType = "";
    private String orientationEventType = "";
    private String extraInfo = "";
    private String pageTitle = "";

    private double zoomScale = 1.5;

    /**
     * Holds the zoom setter looked up last by hasSetSupportZoomMethod or
     * hasDisplayZoomControlsMethod; setZoomControls invokes it on the WebSettings.
     */
    private Method zoomControlMethod = null;

    /**
     * Computed once in onCreate by isTabletDevice and returned by isTablet.
     */
    private boolean tablet = false;
    // Configuration
    private ConfigReader config = null;

    //Values for Service
    private HashMap<String, String> serviceParams = null;


    /**
     * getResourceDir substitutes a default path while this is null or empty.
     */
    private String resourceDir = "";

    // Screen lock library class
    private final String screenLockClassName = "com.a.a.b";

    /**
     * Records the URL before loading it, so applyStartConfig sees a non-empty startPage and skips
     * its default on later onStart calls. Needs webView, which exists only between onCreate and
     * onDestroy.
     */
    public void loadStartPage(String url) {
        startPage = url;
        webView.loadUrl(startPage);
    }

    /**
     * Read by onReceivedError through getErrorPage; setting it before onStart keeps
     * applyStartConfig from replacing it with the configured page.
     */
    public void setErrorPage(String url) {
        errorPage = url;
    }

    /**
     * Set HardwareAccelerated on the Window.
     */
    public void setHardwareAccelerated(boolean aConfigHWAccelerated) {
        // Acts only on Honeycomb or later; older versions leave the window untouched. The flag is
        // written only when its current state differs, and clearing uses setFlags(0, mask), which
        // zeroes just that bit and leaves the other window flags as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window window = getWindow();
            int flags = window.getAttributes().flags;
            if (aConfigHWAccelerated) {
                if ((flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) {
                    // Set the flag
                    window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
            } else {
                if ((flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                        == WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) {
                    // Remove the flag
                    window.setFlags(0, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
            }
        }
    }

    /**
     * Set ScrollBars.
     */
    public void setScrollBars(boolean aVerticalScroll, boolean aHorizontalScroll) {
        // Called from initWebView with the two configured scroll bar values; webView must already
        // exist.
        webView.setHorizontalScrollBarEnabled(aHorizontalScroll);
        webView.setVerticalScrollBarEnabled(aVerticalScroll);
    }

    /**
     * Apply LayerType. It needs WebView object created before.
     *
     * @return always false.
     */
    public boolean applyLayerType(int type) {
        // Delegates to updateLayerType on Honeycomb or later, but returns false in every case, so
        // the result does not tell whether the layer type changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            updateLayerType(type);
        }
        return false;
    }


    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getWebContainer() {
        return webContainer;
    }

    /**
     * Display.getSize needs API 13. isTabletDevice calls this pair only on Honeycomb MR2 or later
     * and uses getWidth and getHeight on older versions.
     */
    @TargetApi(13)
    private int getDisplayHeight(Display display) {
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    @TargetApi(13)
    private int getDisplayWidth(Display display) {
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * Counts a device as a tablet when its natural orientation is landscape: at rotation 0 or 180
     * the width must exceed the height, at 90 or 270 the height must exceed the width. Example:
     * 1280x800 at rotation 0 gives 480 > 0, so true; a phone at rotation 90 reporting 1280x720
     * gives 560, not below 0, so false. A square display gives false in both cases.
     */
    public boolean isTabletDevice() {
        WindowManager windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        boolean rtn = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
                rtn = getDisplayWidth(display) - getDisplayHeight(display) > 0;
            } else if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270){
                rtn = getDisplayWidth(display) - getDisplayHeight(display) < 0;
            }
        } else {
            if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
                rtn = display.getWidth() - display.getHeight() > 0;
            } else if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270){
                rtn = display.getWidth() - display.getHeight() < 0;
            }
        }
        return rtn;
    }

    /**
     * Sets the WebView's layer type only when it differs from the current one, always with a null
     * Paint. A value other than the three layer constants leaves the layer type unchanged. Returns
     * true in each case.
     */
    @TargetApi(11)
    private boolean updateLayerType(int aWebViewLayerType) {

        switch (aWebViewLayerType) {
            case View.LAYER_TYPE_SOFTWARE:
                if (webView.getLayerType() != View.LAYER_TYPE_SOFTWARE)
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            case View.LAYER_TYPE_HARDWARE:
                if (webView.getLayerType() != View.LAYER_TYPE_HARDWARE)
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                break;
            case View.LAYER_TYPE_NONE:
                if (webView.getLayerType() != View.LAYER_TYPE_NONE)
                    webView.setLayerType(View.LAYER_TYPE_NONE, null);
                break;
        }
        return true;
    }

    /**
     * Before normal dispatch, if the focused view's direct parent is the HybridWebView, gives that
     * view a key listener routing keys to handleKeyEvent. The listener is installed again on every
     * key event, replacing any earlier one on that view, and super.dispatchKeyEvent still runs
     * afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("Activity dispatchKeyEvent event:" + event.getAction());


        View  currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ViewParent viewParent = currentFocus.getParent();
            if (viewParent instanceof HybridWebView) {
                currentFocus.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        return forwardKeyEvent((HybridActivity)HybridActivity.getHostContext(HybridActivity.this),
                                                view,
                                                keyCode,
                                                event);
                    }
                });
         }
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Static entry used by the key listeners; it only delegates to the given activity's
     * handleKeyEvent.
     */
    public static boolean forwardKeyEvent(HybridActivity activity, View view, int keyCode, KeyEvent event) {
        boolean ret = activity.handleKeyEvent(view, keyCode, event);
        return ret;
    }

    /**
     * Returns true only when it consumes a back key release; every other key, menu included,
     * returns false so normal handling continues. The back branches are tried in order: a custom
     * back event, a custom event followed by goBack when history exists, and a plain goBack. A
     * custom branch taken while eventTarget is unset falls through to the screen lock check and
     * returns false.
     */
    private boolean handleKeyEvent(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
            if (backEventType != "") {
                Logger.debug("BACK KEY is pressed for custom " + event.getAction());
                if (eventTarget != "") {
                    // Example: eventTarget "app" and backEventType "back" load
                    // javascript:app.fire({ type: "back" }) into the page. This branch does not
                    // test canGoBack, so the page alone decides what back does.
                    Logger.debug("javascript:" + eventTarget + ".fire({ type: \"" + backEventType + "\" })");
                    webView.loadUrl("javascript:" + eventTarget + ".fire({ type: \"" + backEventType +"\" })");
                    return true;
                }
            } else if (backGoBackEventType != "" && webView.canGoBack()) {
                Logger.debug("BACK KEY is pressed for custom with goback() " + event.getAction());
                if (eventTarget != "") {
                    Logger.debug("javascript:" + eventTarget + ".fire({ type: \"" + backGoBackEventType + "\" })");
                    // The event is sent to the page before goBack is requested.
                    webView.loadUrl("javascript:" + eventTarget + ".fire({ type: \"" + backGoBackEventType + "\" })");
                    webView.goBack();
                    return true;
                }
            } else if (webView.canGoBack()) {
                Logger.debug("BACK KEY is pressed for normal");
                // Each back or menu key that reaches a screen lock check counts as a user event
                // for the lock library.
                checkScreenLock();
                webView.goBack();
                return true;
            }
            // Reached when no back branch consumed the key, including when there is no history;
            // the method then returns false and the key continues through normal dispatch.
            checkScreenLock();
        }

        // Menu keys check the screen lock on both press and release, but fire the page event only
        // on release.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (menuEventType != "") {
                    Logger.debug("MENU KEY is pressed for custom");
                    if (eventTarget != "") {
                        webView.loadUrl("javascript:" + eventTarget + ".fire({ type: \"" + menuEventType+"\" })");
                    }
                } else {
                    Logger.debug("MENU KEY is pressed for normal");
                }
            }
            checkScreenLock();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        return super.onTouchEvent(event);
    }
    /**************** Activity method ********************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relies on browserAgent being set; it is created in onCreate and cleared only in
        // onDestroy.
        browserAgent.onActivityResult(requestCode, resultCode, data);

    }



    @Override
    public void onBackPressed() {
        Logger.debug("onBackPressed()");
        super.onBackPressed();
    }

    /**
     * Forwards the new orientation to the agent and, when eventTarget and orientationEventType are
     * both set, fires the event with value "landscape" or "portrait". Any other orientation value
     * only updates the stored orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Changed from PORTRAIT or SQUARE to LANDSCAPE
            Logger.debug("LANDSCAPE");
            browserAgent.notifyUi(Configuration.ORIENTATION_LANDSCAPE);
            if (eventTarget != "" && orientationEventType != "") {
                webView.loadUrl("javascript:" + eventTarget + ".fire({ type: \"" + orientationEventType+"\", value: \"landscape\" })");
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Changed from LANSCAPE or SQUARE to PORTRAIT
            Logger.debug("PORTRAIT");
            browserAgent.notifyUi(Configuration.ORIENTATION_PORTRAIT);
            if (eventTarget != "" && orientationEventType != "") {
                webView.loadUrl("javascript:" + eventTarget + ".fire({ type: \"" + orientationEventType+"\", value: \"portrait\" })");
            }
        }
        orientation = newConfig.orientation;
    }

    public static Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. hostContext and Logger.destroyed are set first so the key routes and
        // handler work, and the title feature is requested before content is set. Logging is
        // configured before the views are built, and initWebView runs only after rootLayout exists
        // because it colors it. The handler is created before the BrowserAgent that receives it.
        Logger.debug("onCreate");
        hostContext = this;
        // Clears the static flag set by an earlier onDestroy, so the message handler and
        // handleServiceMessage process messages again.
        Logger.destroyed = false;
        super.onCreate(savedInstanceState);

        // No title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces the status bar and other screen decorations to show even if a theme requests full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        tablet = isTabletDevice();

        config = createConfig();
        applyDebugConfig(config);

        webView = new HybridWebView(this);
        webView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

        // Two image views stacked vertically in a full-size layout; imageLayout is added to
        // rootLayout after webContainer, so it lies over the WebView.
        topImage = new ImageView(this);
        bottomImage = new ImageView(this);
        imageLayout = new LinearLayout(this);
        imageLayout.addView(topImage);
        imageLayout.addView(bottomImage);
        imageLayout.setGravity(Gravity.LEFT);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        imageLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

        webContainer = new RelativeLayout(this);
        webContainer.addView(webView);
        webContainer.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

        rootLayout = new RelativeLayout(this);
        rootLayout.addView(webContainer);
        rootLayout.addView(imageLayout);
        rootLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        initWebView();
        // Until this line runs, the static field holds null or an earlier instance's handler, so
        // posts made before it do not reach this activity.
        messageHandler = createMessageHandler();
        browserAgent = new BrowserAgent(this, webView, messageHandler);
        browserAgent.initAgents();
        // Applied after the WebView exists, since applyLayerType changes its layer type.
        applyCreateConfig(config);
    }

    /**
     * Window hardware acceleration defaults to off, and the layer type to the value
     * getAndroidWebLayoutMode returns for "none".
     */
    private void applyCreateConfig(ConfigReader aConfig) {
        boolean windowHardwareAcceleration = aConfig.getAndroidBoolean("windowHardwareAcceleration", false);
        Logger.debug("OnCreateConfiguration - WindowHWAcceleration is " + windowHardwareAcceleration);
        setHardwareAccelerated(windowHardwareAcceleration);

        int tempLayerType = aConfig.getAndroidWebLayoutMode("webViewLayerType", "none");
        Logger.debug("OnCreateConfiguration - WebViewLayerType is " + tempLayerType);
        applyLayerType(tempLayerType);
    }

    /**
     * Logging is on when the app is built debuggable or when logEnable is true. The log-semp group
     * is read only when log-semp is true, and initSemp runs last, after level, maximum size and
     * history have been set.
     */
    private void applyDebugConfig(ConfigReader aConfig) {
        boolean tempISEnabled = aConfig.getBoolean("logEnable", false);
        boolean tempIsDebugableApp = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        LogSettings.setLogEnabled(tempIsDebugableApp || tempISEnabled);
        Logger.log(true, "setDebugModeConfiguration - logEnable is " + tempISEnabled + ", isDebugMode is " + tempIsDebugableApp);

        boolean tempIsEnableSemp = aConfig.getBoolean("log-semp", false);
        LogSettings.setSempEnabled(tempIsEnableSemp);
        Logger.log(true, "setDebugModeConfiguration - log-semp is " + tempIsEnableSemp);
        if (tempIsEnableSemp) {
            String tempSempLevel = aConfig.getString("log-semp-level", "");
            LogSettings.setSempLevel(tempSempLevel);
            Logger.log(true, "setDebugModeConfiguration - log-semp-level is " + tempSempLevel);

            String tempSempMaxSize = aConfig.getString("log-semp-maxSize", "");
            LogSettings.setSempMaxSize(tempSempMaxSize);
            Logger.log(true, "setDebugModeConfiguration - log-semp-maxSize is " + tempSempMaxSize);

            String tempSempMaxHistory = aConfig.getString("log-semp-maxHistory", "");
            LogSettings.setSempMaxHistory(tempSempMaxHistory);
            Logger.log(true, "setDebugModeConfiguration - log-semp-maxHistory is " + tempSempMaxHistory);

            LogSettings.initSemp(hostContext);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * Teardown order: Logger.destroyed is set first so pending handler messages are dropped, and
     * the clear-cache setting is applied while webView still exists. The loading indicator is
     * hidden before the agent is destroyed, and the WebView is detached from its clients and
     * destroyed before the handler's queued messages are removed.
     */
    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");

        Logger.destroyed = true;
        webView.clearAnimation();
        // A null config is reloaded here so the destroy settings can still be read.
        if (config == null) {
            config = createConfig();
        }
        applyDestroyConfig(config);
        stopBrowserAgent();

        browserAgent.destroy();
        browserAgent = null;

        // JavaScript, both clients and the touch listener are detached before destroy, so the
        // objects that reference the activity are unhooked from the WebView first.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.setOnTouchListener(null);
        webView.stopLoading();
        webView.destroy();
        webView = null;

        // load url message
        messageHandler.removeMessages(3);
        // service message
        messageHandler.removeMessages(7);
        // Only load-URL (3) and service (7) messages are removed. Other posted work, such as the
        // delayed Runnable from onPageFinished, stays queued and checks for a null WebView itself.
        messageHandler = null;

        if (config != null) {
            config.release();
            config = null;
        }

        if (serviceParams != null) {
            // Cleared while holding the map's own lock before the reference is dropped.
            synchronized (serviceParams) {
                serviceParams.clear();
                serviceParams = null;
            }
        }

        super.onDestroy();
    }

    /**
     * When asked, clears the WebView cache, disk files included; does nothing once the WebView is
     * gone.
     */
    private void setClearCacheOnDestroy(boolean aOnDestroy) {
        if (webView == null) {
            Logger.debug("setOnDestoryClearCache - mWebView == null ");
            return;
        }
        if (aOnDestroy) {
            webView.clearCache(true);
        }
    }

    @Override
    public void onPause() {
        // Pause and resume only forward to the agent after the framework call.
        Logger.debug("onPause");
        super.onPause();
        browserAgent.pause();
    }


    @Override
    public void onResume() {
        Logger.debug("onResume V3.4, 2013-01-28 10:51:40");
        super.onResume();
        browserAgent.resume();
    }

    @Override
    public void onStart() {
        // Runs on every start, including after onStop. The start and error pages are assigned only
        // while still empty, so the page loads on the first start and is kept on later ones.
        super.onStart();
        if (config == null) {
            config = createConfig();
        }
        applyStartConfig(config);

        // Requests the MDM information through MdmInfoManager while serviceParams is null.
        if (serviceParams == null) {
            fetchMdmInfo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Logger.debug("startActivityForResult");
        super.startActivityForResult(intent, requestCode);
    }

    private void applyStartConfig(ConfigReader aConfig) {
        // The second argument is the default page handed to getWebPageUrl, which returns the URL
        // that is loaded.
        if ("".equals(startPage)) {
            String tempStartPage = aConfig.getWebPageUrl("startPage", "www/index.html");
            loadStartPage(tempStartPage);
            Logger.debug("OnStartConfiguration - startPage is " + tempStartPage);
        }

        if ("".equals(errorPage)) {
            String tempErrorPage = aConfig.getWebPageUrl("errorPage", "www/pageError.html");
            setErrorPage(tempErrorPage);
            Logger.debug("OnStartConfiguration - errorPage is " + tempErrorPage);
        }
    }

    /**
     * A failure while reading or applying the setting is logged and swallowed so onDestroy carries
     * on. The cache is cleared unless onDestoryClearCache is false; the key is looked up with
     * exactly that spelling.
     */
    private void applyDestroyConfig(ConfigReader aConfig) {
        try {
            boolean tempIsDestoryClearCache = aConfig.getAndroidBoolean("onDestoryClearCache", true);
            Logger.debug("OnDestoryConfiguration - onDestoryClearCache is " + tempIsDestoryClearCache);
            setClearCacheOnDestroy(tempIsDestoryClearCache);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * These static accessors let the anonymous clients and outside callers read or write private
     * state; each takes the activity explicitly and does no checks.
     */
    public static ConfigReader loadConfig(HybridActivity aActivity) {
        return aActivity.createConfig();
    }

    public static Context getHostContext(HybridActivity activity) {
        return activity.hostContext;
    }

    public static ConfigReader getConfig(HybridActivity activity) {
        return activity.config;
    }

    public static ConfigReader setConfig(HybridActivity activity, ConfigReader config) {
        activity.config = config;
        return activity.config;
    }

    /**
     * Sets the shared eventTarget that back, menu and orientation events all use, not only
     * orientation.
     */
    public static void setOrientationEvent(HybridActivity activity, String target, String type) {
        activity.eventTarget = target;
        activity.orientationEventType = type;
    }

    public static HybridWebView getWebView(HybridActivity activity) {
        return activity.webView;
    }

    public static String getPageTitle(HybridActivity activity) {
        return activity.pageTitle;
    }

    public static String getErrorPage(HybridActivity activity) {
        return activity.errorPage;
    }

    public static void checkScreenLockFromTouch(HybridActivity activity) {
        activity.checkScreenLock();
    }

    /**
     * The handler is bound to the thread calling this, the main thread in onCreate. Message 7 goes
     * to handleServiceMessage with a UIManager in obj, 3 loads the String in obj into the WebView,
     * 1 and 2 are only logged, and anything else goes to the default handler. Nothing is processed
     * once Logger.destroyed is set.
     */
    private Handler createMessageHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message aMessage) {
                if (Logger.destroyed) {
                    return;
                }
                switch (aMessage.what) {
                    case 7:
                        // service message
                        handleServiceMessage(aMessage);
                        break;
                    case 1:
                        Logger.debug("MSG_ACTIVITY_KEYBOARD_SHOW");
                        break;
                    case 2:
                        Logger.debug("MSG_ACTIVITY_KEYBOARD_HIDE");
                        break;
                    case 3:
                        // load url message
                        String url = (String) aMessage.obj;
                        // postLoadUrl and postLoadUrlDelayed send this message; the URL is loaded
                        // into the current WebView.
                        getWebView(HybridActivity.this).loadUrl(url);
                        break;
                    default:
                        super.handleMessage(aMessage);
                        break;
                }
            }
        };
    }
    /**
     * Hides the loading indicator of the agent registered as "MDHBrowserAgent"; the result of
     * getAgent is cast to MdhBrowserAgent.
     */
    private void stopBrowserAgent() {

        if (browserAgent != null) {

            MdhBrowserAgent baMDHBrowserAgent = (MdhBrowserAgent) browserAgent.getAgent("MDHBrowserAgent");
            baMDHBrowserAgent.hideLoading();
        }

    }
    /**
     * Check the screen lock after a user event has occured.
     */
    private void checkScreenLock() {
        // Loads the class named by screenLockClassName, creates it with its no-argument
        // constructor and calls checkLockTimeForUserEvent with hostContext; the returned Boolean
        // is unboxed and ignored. On success the flag stays true. On any failure the reason is
        // logged, a missing class keeping the default message, and the static flag is cleared, so
        // every later event in the process, in any instance, skips the lookup.
        if (appScreenLockEnabled == true) {
            String result = "No ScreenLock Library";
            try {
                Class<?> btC = Class.forName(screenLockClassName);
                Method cc = btC.getMethod("checkLockTimeForUserEvent", Context.class);
                Object o = btC.newInstance();
                ((Boolean) cc.invoke(o, hostContext)).booleanValue();
                return;
            } catch (NoSuchMethodException e) {
                result = "No ScreenLock Method: checkLockTimeForUserEvent";
            } catch (ClassNotFoundException e) {
            } catch (Exception e) {
                Logger.error(e);
                result = "ScreenLock: Exception";
            }
            Logger.debug(result);
            appScreenLockEnabled = false;
        }
    }

    /**
     * Setting of WebView
     */
    private void initWebView() {
        // Most chrome callbacks only log and call super; the ones that change behavior are the
        // database quota, geolocation and alert handlers.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                Logger.debug("onCloseWindow");
                super.onCloseWindow(window);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return Logger.logConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                          android.os.Message resultMsg) {
                Logger.debug("onCreateWindow");
                return super.onCreateWindow(view, dialog, userGesture, resultMsg);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                                long estimatedDatabaseSize, long totalQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                Logger.debug("onExceededDatabaseQuota");

                super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize,
                        totalQuota, quotaUpdater);
                // Grants twice the estimated size: an estimate of 5,000,000 bytes gives a quota of
                // 10,000,000.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                Logger.debug("onGeolocationPermissionsHidePrompt");
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Logger.debug("onGeolocationPermissionsShowPrompt" + origin + callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Pages bundled with the application get the location directly,
                // other origins only after the user has agreed.
                if (origin != null && origin.startsWith("file://")) {
                    // Granted without asking; the last argument false keeps the grant from being
                    // retained.
                    callback.invoke(origin, true, false);
                    return;
                }

                final String tempOrigin = origin;
                final GeolocationPermissions.Callback tempCallback = callback;
                // The dialog is built on hostContext. Cancel and Deny both refuse and Allow
                // grants, and no answer is retained, so the same origin is asked again on its next
                // request.
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext(HybridActivity.this));
                builder.setMessage(tempOrigin + " wants to use your location.");
                builder.setOnCancelListener(new Dialog.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        tempCallback.invoke(tempOrigin, false, false);
                    }
                });
                builder.setPositiveButton("Allow", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tempCallback.invoke(tempOrigin, true, false);
                    }
                });
                builder.setNegativeButton("Deny", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tempCallback.invoke(tempOrigin, false, false);
                    }
                }).show();
            }

            @Override
            public void onHideCustomView() {
                Logger.debug("onHideCustomView");
                super.onHideCustomView();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                Logger.debug("onJsAlert");

                // Shows the alert as a native dialog, titled with pageTitle when set. OK and
                // cancelling both confirm the JsResult so the page's script resumes, and returning
                // true keeps the WebView from showing its own dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext(HybridActivity.this));
                if (getPageTitle(HybridActivity.this) != "") {
                    builder.setTitle(getPageTitle(HybridActivity.this));
                }
                builder.setMessage(message);
                builder.setOnCancelListener(new Dialog.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Logger.debug("onCancel in Dialog");
                        result.confirm();
                    }
                });
                builder.setNeutralButton("OK", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug("onClick in Dialog");
                        result.confirm();
                    }
                }).show();

                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                            JsResult result) {
                Logger.debug("onJsBeforeUnload");
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.debug("onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                Logger.debug("onJsPrompt");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsTimeout() {
                Logger.debug("onJsTimeout");
                return super.onJsTimeout();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.debug("onProgressChanged " + newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                 WebStorage.QuotaUpdater quotaUpdater) {
                Logger.debug("onReachedMaxAppCacheSize");
                super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                Logger.debug("onReceivedIcon");
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.debug("onReceivedTitle " + title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                Logger.debug("onReceivedTouchIconUrl");
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onRequestFocus(WebView view) {
                Logger.debug("onRequestFocus");
                super.onRequestFocus(view);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Logger.debug("onShowCustomView");
                super.onShowCustomView(view, callback);
            }
        });

        // Three fields persist across callbacks: errorUrlWithAnchor and errorHandled link
        // onReceivedError to onPageFinished for a failed anchored asset URL, and historyCount
        // records the history size at the failure.
        webView.setWebViewClient(new WebViewClient() {
            private String errorUrlWithAnchor = "";
            private int historyCount = 0;
            private boolean errorHandled = false;

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Logger.debug("doUpdateVisitedHistory in WebViewClient, url[" + url +
                        "], isReload[" + isReload + "]");

                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                Logger.debug("onFormResubmission in WebViewClient");
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debug("onLoadResource in WebViewClient" + url);
                // The WebView's built-in error image URL is not passed on to super.
                if ("file:///android_asset/webkit/android-weberror.png".equals(url)) {
                    return;
                }

                super.onLoadResource(view, url);
            }

            // Acts only while a retry from onReceivedError is pending and the finished URL equals
            // the failed URL with its anchor removed; other page loads are only logged.
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("onPageFinished in WebViewClient" + url);
                super.onPageFinished(view, url);

                // The base url of a failed anchored url has loaded: go back to the
                // anchored url if it is the previous history entry, else load it again.
                if (!errorUrlWithAnchor.equals("") && errorUrlWithAnchor.split("#")[0].equals(url)) {

                    Logger.debug("onPageFinished:Previous page had error!, mErrorUrlWithAnchor:" + errorUrlWithAnchor);

                    // Example: after an asset URL ending in a.html#s failed and the URL ending in
                    // a.html finished, the item at size minus 2 is the entry before the current
                    // one. If that entry is the anchored URL the WebView goes back to it;
                    // otherwise the anchored URL is queued as message 3 and loaded after this
                    // callback returns.
                    WebBackForwardList bList = getWebView(HybridActivity.this).copyBackForwardList();
                    WebHistoryItem currentHistoryItem = bList.getItemAtIndex(bList.getSize() - 2);

                    if (currentHistoryItem != null && currentHistoryItem.getUrl().equals(errorUrlWithAnchor)) {
                        getWebView(HybridActivity.this).goBack();
                    } else {
                        getWebView(HybridActivity.this).postLoadUrl(errorUrlWithAnchor);
                    }

                    // Reset so the next failure can be handled and this branch does not match
                    // again.
                    errorUrlWithAnchor = "";
                    errorHandled = false;

                    // Set the view visible again asynchronously
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 500 ms later on the message handler and shows the view that
                            // onReceivedError hid; the null check covers an activity destroyed in
                            // the meantime.
                            if( getWebView(HybridActivity.this) != null ) {
                                getWebView(HybridActivity.this).setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("onPageStarted in WebViewClient" + view + url);
            }

            // Two paths. An asset URL with an anchor that fails on versions after Gingerbread,
            // while no such retry is pending, is retried by loading its base URL with the view
            // hidden, and onPageFinished then restores the anchor. Other failures load errorPage
            // unless it is unset or is the failing URL itself, which stops a broken error page
            // from being reloaded again and again; otherwise the WebView's default handling
            // applies.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Logger.debug("onReceivedError in WebViewClient failingUrl = " + failingUrl
                        + ", errorCode = " + errorCode + ", description = " + description);

                // A local anchored url failed: load its base url first and
                // remember the anchored url for onPageFinished.
                if (failingUrl != null && !errorHandled && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD
                        && failingUrl.startsWith("file:///android_asset/") && failingUrl.contains("#")) {

                    // The history size is only logged here.
                    historyCount = getWebView(HybridActivity.this).copyBackForwardList().getSize();
                    Logger.debug("onReceivedError:failing url:" + failingUrl + ", mHistoryCount:" + historyCount);

                    // Example: a failing URL ending in a.html#s loads the same address ending in
                    // a.html, the part before the first #.
                    view.loadUrl(failingUrl.split("#")[0]);

                    // Hide the view while the base url loads
                    view.setVisibility(View.INVISIBLE);
                    // Sleeps 400 ms on the thread delivering the callback before the failure is
                    // marked as handled.
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }

                    errorHandled = true;
                    errorUrlWithAnchor = failingUrl;
                } else {
                    // Load Error page instead of default error page.
                    if (getErrorPage(HybridActivity.this) != ""
                            && !getErrorPage(HybridActivity.this).equalsIgnoreCase(failingUrl)) {
                        // Stops the failed load before replacing it with the error page.
                        view.stopLoading();
                        // For a bad URL on Jelly Bean or later the error page is loaded 300 ms
                        // later through message 3 instead of at once.
                        if (errorCode == WebViewClient.ERROR_BAD_URL
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getWebView(HybridActivity.this).postLoadUrlDelayed(getErrorPage(HybridActivity.this), 300);
                        } else {
                            view.loadUrl(getErrorPage(HybridActivity.this));
                        }
                    } else {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                                  String realm) {
                Logger.debug("onReceivedHttpAuthRequest in WebViewClient");
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.debug("onReceivedSslError in WebViewClient " + handler.toString() + ", "
                        + error.toString());
                // Cancels the request so content with a certificate error is not loaded; no dialog
                // is shown.
                handler.cancel();
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                Logger.debug("onScaleChanged in WebViewClient");
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                Logger.debug("onUnhandledKeyEvent in WebViewClient");
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Logger.debug("shouldOverrideKeyEvent in WebViewClient");
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("shouldOverrideUrlLoading in WebViewClient view:" + view + ", url:" + url);
                // Reloads config when it is null before any setting is read below.
                if (HybridActivity.getConfig(HybridActivity.this) == null) {
                    HybridActivity.setConfig(HybridActivity.this,
                            HybridActivity.loadConfig(HybridActivity.this));
                }

                try {
                    // tel, mailto, geo and sms links are never loaded in the WebView: each branch
                    // returns true, and starts the matching intent only when its webViewLink
                    // setting is true, which defaults to false.
                    if (url.startsWith("tel:")) {
                        boolean tempIsTel = HybridActivity.getConfig(HybridActivity.this).getBoolean("webViewLink-tel",
                                false);
                        Logger.debug("Configuration - shouldOverrideUrlLoading Tel is " + tempIsTel);
                        if (tempIsTel) {
                            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                            HybridActivity.this.startActivity(call);
                        }
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        boolean tempIsEmail = HybridActivity.getConfig(HybridActivity.this).getBoolean(
                                "webViewLink-mailto", false);
                        Logger.debug("Configuration - shouldOverrideUrlLoading Tel is " + tempIsEmail);
                        if (tempIsEmail) {
                            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            HybridActivity.this.startActivity(mail);
                        }
                        return true;
                    } else if (url.startsWith("geo:0,0?q=") || url.startsWith("geo:")) {
                        // Every URL starting with geo: takes this branch, since the first prefix
                        // test is contained in the second.
                        boolean tempIsMap = HybridActivity.getConfig(HybridActivity.this).getBoolean("webViewLink-geo",
                                false);
                        Logger.debug("Configuration - shouldOverrideUrlLoading Tel is " + tempIsMap);
                        if (tempIsMap) {
                            Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            HybridActivity.this.startActivity(map);
                        }
                        return true;
                    } else if (url.startsWith("sms:")) {
                        boolean tempIsSms = HybridActivity.getConfig(HybridActivity.this).getBoolean("webViewLink-sms",
                                false);
                        Logger.debug("Configuration - shouldOverrideUrlLoading SMS is " + tempIsSms);
                        if (tempIsSms) {
                            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            HybridActivity.this.startActivity(sms);
                        }
                        return true;
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        // internalURLs is a list of prefixes separated by |. Example: with "A|B",
                        // a URL starting with B stays in the WebView, while one starting with
                        // neither is opened with ACTION_VIEW and not loaded here. An empty setting
                        // keeps every http and https URL in the WebView.
                        String tempInternalURLs = HybridActivity.getConfig(HybridActivity.this).getString(
                                "internalURLs", "");
                        Logger.debug("Configuration - shouldOverrideUrlLoading InternalURLs is "
                                + tempInternalURLs);
                        if (!"".equals(tempInternalURLs)) {
                            // split takes a regular expression, so the pipe is escaped.
                            String tempInternalUrl[] = tempInternalURLs.split("\\|");
                            boolean isValidInternalUrl = false;
                            for (int i = 0; i < tempInternalUrl.length; i++) {
                                if (url.startsWith(tempInternalUrl[i])) {
                                    isValidInternalUrl = true;
                                }
                            }
                            if (!isValidInternalUrl) {
                                Intent internalUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                HybridActivity.this.startActivity(internalUrl);
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as no app being able to handle an intent, is logged and
                    // the URL is still reported as handled, so it is not loaded.
                    Logger.error(e);
                    return true;
                }
                // Other schemes, and http or https URLs accepted above, are loaded explicitly in
                // the same WebView; returning true stops the WebView from loading them a second
                // time.
                view.loadUrl(url);
                return true;
            }
        });

        // Keys delivered to the WebView itself take the same route as those of its focused
        // children in dispatchKeyEvent.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return forwardKeyEvent((HybridActivity) getHostContext(HybridActivity.this), view, keyCode, event);
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch counts as a user event for the screen lock; returning false lets the
                // WebView still handle the touch.
                checkScreenLockFromTouch(HybridActivity.this);
                return false;
            }
        });

        if (config == null) {
            config = createConfig();
        }

        // Long clicks are left alone by default; when webViewLongClickable is false a listener
        // consumes them so the WebView's own long-press handling does not run.
        boolean tempIsLongClick = config.getAndroidBoolean("webViewLongClickable", true);
        Logger.debug("Configuration - webViewLongClickable is " + tempIsLongClick);
        if (tempIsLongClick == false) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    return true;
                }
            });
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Web SQL databases go in the app-private directory named MobileDB, which getDir creates
        // if needed.
        String dir = this.getApplicationContext().getDir("MobileDB", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setDatabaseEnabled(true);

        // Application cache is off unless configured, while DOM storage and databases are always
        // enabled.
        boolean tempIsAppCache = config.getBoolean("applicationCache", false);
        webView.getSettings().setAppCacheEnabled(tempIsAppCache);
        Logger.debug("Configuration - ApplicationCache is " + tempIsAppCache);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);

        // The cache mode is whatever constant getAndroidWebCacheMode returns for the configured
        // name, with "normal" as the default name.
        int tempWebViewCacheMode = config.getAndroidWebCacheMode("webViewCacheMode",
                "normal");
        webView.getSettings().setCacheMode(tempWebViewCacheMode);
        Logger.debug("Configuration - WebViewCacheMode is " + tempWebViewCacheMode);

        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        boolean tempIsVerticalScroll = config.getBoolean("webViewVerticalScrollBar",
                true);
        boolean tempIsHorizontalScroll = config.getBoolean("webViewHorizontalScrollBar",
                true);
        setScrollBars(tempIsVerticalScroll, tempIsHorizontalScroll);
        Logger.debug("Configuration - WebViewScroll is " + tempIsVerticalScroll + ", "
                + tempIsHorizontalScroll);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        String tempBackgroundColorStr = config.getString("webViewBackgroundColor",
                "#000000");

        int tempBackgroundColor = 0;

        // Color.parseColor throws IllegalArgumentException for strings it cannot read, which the
        // catch below handles.
        try {
            tempBackgroundColor = Color.parseColor(tempBackgroundColorStr);
        } catch (Exception e) {
            // if tempBackgroundColorStr is not valid color, set to Black
            tempBackgroundColor = Color.parseColor("#000000");
            Logger.debug("Configuration - BackgroundColor str is " + tempBackgroundColorStr);
            Logger.error(e);
        }

        // The same color goes to the root layout and the WebView so no other color shows around
        // the page.
        getRootLayout().setBackgroundColor(tempBackgroundColor); // root layout
        webView.setBackgroundColor(tempBackgroundColor);
        Logger.debug("Configuration - Background Color is " + tempBackgroundColor);

        // Models listed here count as excluded; isExcludedDevice also matches other devices by
        // model name or installed launcher.
        String noZoom_Phone_Model[] = {
                "SHW-M180S", "SHW-M180L", "SHW-M180K",
                "SHW-M185S", "SHW-M180W", "SHW-M185W"
        };

        // On ICS or later, excluded devices that have setDisplayZoomControls hide the on-screen
        // zoom buttons and keep zoom support, and built-in zoom is then enabled on every device.
        // Before ICS, setSupportZoomWithoutControls is invoked with true when present; otherwise
        // excluded devices lose built-in zoom and the rest keep it.
        if (Logger.isIcsOrLater()) {
            if (isExcludedDevice(noZoom_Phone_Model, hostContext)) {
                if (hasDisplayZoomControlsMethod()) {
                    setZoomControls(false);
                    webView.getSettings().setSupportZoom(true);
                }
            }
            webView.getSettings().setBuiltInZoomControls(true);
        } else {
            if (hasSetSupportZoomMethod()) {
                setZoomControls(true);
            } else if (isExcludedDevice(noZoom_Phone_Model, hostContext)) {
                webView.getSettings().setBuiltInZoomControls(false);
            } else {
                webView.getSettings().setBuiltInZoomControls(true);
            }
        }
    }

    /**
     * Invokes the Method last stored in zoomControlMethod, so the matching lookup must run just
     * before; reflection failures are logged and ignored.
     */
    private void setZoomControls(boolean isEnabled) {
        try {
            zoomControlMethod.invoke(webView.getSettings(), isEnabled);
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        } catch (IllegalAccessException e) {
            Logger.error(e);
        } catch (InvocationTargetException e) {
            Logger.error(e);
        }
    }

    /**
     * Looks up setSupportZoomWithoutControls(boolean) on the runtime WebSettings class and stores
     * it in zoomControlMethod for setZoomControls. Returns false when the lookup throws or the
     * field is still null.
     */
    private boolean hasSetSupportZoomMethod() {
        boolean result = true;
        try {
            zoomControlMethod = webView.getSettings().getClass()
                    .getMethod("setSupportZoomWithoutControls", boolean.class);
        } catch (SecurityException e) {
            result = false;
            Logger.debug("isSupportZoomWithoutControlsValide - " + "SecurityException");
        } catch (NoSuchMethodException e) {
            result = false;
            Logger.debug("isSupportZoomWithoutControlsValide - " + "NoSuchMethodException");
        }
        if (zoomControlMethod == null) {
            result = false;
        }
        return result;
    }

    /**
     * Works like hasSetSupportZoomMethod but for setDisplayZoomControls(boolean); a failed lookup
     * leaves the previous Method in the field.
     */
    private boolean hasDisplayZoomControlsMethod() {

        boolean result = true;
        try {
            zoomControlMethod = webView.getSettings().getClass()
                    .getMethod("setDisplayZoomControls", boolean.class);
        } catch (SecurityException e) {
            result = false;
            Logger.debug("isSupportZoomWithoutControlsValideICS - " + "SecurityException");
        } catch (NoSuchMethodException e) {
            result = false;
            Logger.debug("isSupportZoomWithoutControlsValideICS - " + "NoSuchMethodException");
        }
        if (zoomControlMethod == null) {
            result = false;
        }
        return result;
    }

    // load settings, falling back to the defaults
    private ConfigReader createConfig() {
        // Uses the application context; when getInstance returns null, the default instance is
        // returned instead.
        ConfigReader tempConfig = ConfigReader.getInstance(getApplicationContext());

        if (tempConfig == null) {
            tempConfig = ConfigReader.getDefaultInstance();
        }

        return tempConfig;
    }

    /**
     * Returns "www/resource/" while resourceDir is null or empty.
     */
    public String getResourceDir() {
        if (resourceDir == null || resourceDir.equals("")) {
            // default
            return "www/resource/";
        }
        return resourceDir;
    }

    public boolean isTablet() {
        return tablet;
    }

    /**
     * Asks MdmInfoManager, given this context and the WebView, to call the MDMInfo service; the
     * remaining arguments are passed as written.
     */
    private void fetchMdmInfo() {
        MdmInfoManager tempManager = MdmInfoManager.getInstance(hostContext, webView);
        tempManager.callService("MDMInfo", "getMDMInfoFromMain", "getMDMInfoFromMain", "undefined", true);
    }

    /************** Inner Class HybridWebView *********************/

    public class HybridWebView extends WebView {
        /**
         * Non-static inner class, so each instance keeps a reference to its activity and reaches
         * the static handler through getMessageHandler. Apart from the two posting helpers, the
         * overrides only log and delegate to WebView.
         */
        public HybridWebView(Context context) {
            super(context);
        }

        /**
         * Defers the load to the handler as message 3, so it happens after the current callback
         * returns, on the handler's thread. A null handler, as after onDestroy, throws
         * NullPointerException, which is logged and the URL dropped.
         */
        public void postLoadUrl(String url) {
            try {
                Message msg = getMessageHandler().obtainMessage(3);
                msg.obj = url;
                getMessageHandler().sendMessage(msg);
            } catch (NullPointerException e) {
                Logger.error(e);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * Same as postLoadUrl but delayed by delayMillis; onReceivedError passes 300.
         */
        public void postLoadUrlDelayed(String url, int delayMillis) {
            try {
                Message msg = getMessageHandler()
                        .obtainMessage(3);
                msg.obj = url;
                getMessageHandler().sendMessageDelayed(msg, delayMillis);
            } catch (NullPointerException e) {
                Logger.error(e);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onAnimationEnd() {
            Logger.debug("MDHWebView.onAnimationEnd");
            super.onAnimationEnd();
        }

        @Override
        public void onAnimationStart() {
            Logger.debug("MDHWebView.onAnimationStart");
            super.onAnimationStart();
        }

        @Override
        public void onAttachedToWindow() {
            Logger.debug("MDHWebView.onAttachedToWindow");
            super.onAttachedToWindow();
        }

        @Override
        public boolean onCheckIsTextEditor() {
            Logger.debug("MDHWebView.onCheckIsTextEditor");

            return super.onCheckIsTextEditor();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Logger.debug("MDHWebView.onConfigurationChanged");
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
            Logger.debug("MDHWebView.onCreateContextMenu");

            super.onCreateContextMenu(menu);
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            Logger.debug("MDHWebView.onCreateDrawableState");

            int[] stateSet = super.onCreateDrawableState(extraSpace);
            return stateSet;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

            return super.onCreateInputConnection(outAttrs);
        }

        @Override
        public void onDetachedFromWindow() {
            Logger.debug("MDHWebView.onDetachedFromWindow");
            super.onDetachedFromWindow();
        }

        @Override
        public void onDisplayHint(int hint) {
            Logger.debug("MDHWebView.onDisplayHint");
            super.onDisplayHint(hint);
        }

        @Override
        public void onDraw(Canvas canvas) {

            super.onDraw(canvas); // default
        }

        @Override
        public void onFinishInflate() {
            Logger.debug("MDHWebView.onFinishInflate");
            super.onFinishInflate();
        }

        @Override
        public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

            // The rectangle itself is not printed here; its center is logged below when present.
            Logger.debug("MDHWebView.onFocusChanged, focused:" + focused + ", direction:" + direction
                    + ", previouslyFocusedRect:" + "[" + "]");
            if (previouslyFocusedRect != null) {
                Logger.debug("+ previouslyFocusedRect" + previouslyFocusedRect.centerX()
                        + previouslyFocusedRect.centerY());
            }
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

            Logger.debug("MDHWebView.onInterceptTouchEvent");

            boolean tempBoolean = super.onInterceptTouchEvent(ev);
            return tempBoolean;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {

            Logger.debug("MDHWebView.onKeyPreIme");
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            Logger.debug("MDHWebView.onMeasure");

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean onRequestFocusInDescendants(int direction,
                                                   Rect previouslyFocusedRect) {
            Logger.debug("MDHWebView.onRequestFocusInDescendants");
            boolean tempBoolean = super.onRequestFocusInDescendants(direction,
                    previouslyFocusedRect);
            return tempBoolean;
        }

        @Override
        public void onRestoreInstanceState(Parcelable state) {
            Logger.debug("MDHWebView.onRestoreInstanceState");
            super.onRestoreInstanceState(state);
        }

        @Override
        public Parcelable onSaveInstanceState() {
            Logger.debug("MDHWebView.onSaveInstanceState");
            return super.onSaveInstanceState();
        }

        @Override
        public void onScrollChanged(int newX, int newY, int oldX, int oldY) {

            super.onScrollChanged(newX, newY, oldX, oldY); // default

        }

        @Override
        public boolean onSetAlpha(int alpha) {
            Logger.debug("MDHWebView.onSetAlpha");
            boolean tempBoolean = super.onSetAlpha(alpha);
            return tempBoolean;
        }

        @Override
        public void onSizeChanged(int w, int h, int ow, int oh) {

            Logger.debug("MDHWebView.onSizeChanged w = " + w + ", h = " + h + ", ow = " + ow + ", oh = "
                    + oh);
            super.onSizeChanged(w, h, ow, oh);
        }

        @Override
        public void onStartTemporaryDetach() {
            Logger.debug("MDHWebView.onStartTemporaryDetach");
            super.onStartTemporaryDetach();
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
            Logger.debug("MDHWebView.onVisibilityChanged");
            super.onVisibilityChanged(changedView, visibility);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {

            Logger.debug("MDHWebView.onWindowFocusChanged, hasWindowFocus:" + hasWindowFocus);
            super.onWindowFocusChanged(hasWindowFocus);
        }

        @Override
        public void onWindowVisibilityChanged(int visibility) {
            Logger.debug("MDHWebView.onWindowVisibilityChanged");
            super.onWindowVisibilityChanged(visibility);
        }

        @Override
        public boolean verifyDrawable(Drawable who) {

            Logger.debug("MDHWebView.verifyDrawable");
            boolean tempBoolean = super.verifyDrawable(who);
            return tempBoolean;
        }
    }


    /**
     * Reads service, action, callbackId and option from the message data and the UIManager from
     * obj, then runs the UIManager call matching the action. The action and manager are used
     * without null checks. Example: action "createComponent" calls addItem(callbackId, option).
     * link and unlink pass "on" or "off" to setCustomListener with the MDHBasic.Event target.
     * Unmatched actions are only logged as service.action.
     */
    public void handleServiceMessage(Message aMessage) {
        // Checked again here because the method is public and can be called outside the handler.
        if (Logger.destroyed) {
            return;
        }
        Bundle tempData = aMessage.getData();
        UIManager tempUIManager = (UIManager) aMessage.obj;

        String tempServiceName = tempData.getString("service");
        String tempActionName = tempData.getString("action");
        String tempCallbackId = tempData.getString("callbackId");
        String tempParam = tempData.getString("option");
        String tempEventStr;

        if (tempActionName.equals("start")) {
            tempUIManager.removeContainers(tempCallbackId, tempParam);
        } else if (tempActionName.equals("end")) {
            tempUIManager.restoreContainers(tempCallbackId, tempParam);
        } else if (tempActionName.equals("createContainer")) {
            tempUIManager.addContainer(tempCallbackId, tempParam);
        } else if (tempActionName.equals("setWebContentView")) {
            tempUIManager.setItem(tempCallbackId, tempParam);
        } else if (tempActionName.equals("addContainer")) {
            tempUIManager.reparentItem(tempCallbackId, tempParam);
        } else if (tempActionName.equals("createComponent")) {
            tempUIManager.addItem(tempCallbackId, tempParam);
        } else if (tempActionName.equals("addComponent")) {
            tempUIManager.moveItemToContainer(tempCallbackId, tempParam);
        } else if (tempActionName.equals("setAttribute")) {
            tempUIManager.changeItem(tempCallbackId, tempParam);
        } else if (tempActionName.equals("removeContainer")) {
            tempUIManager.removeContainer(tempCallbackId, tempParam);
        } else if (tempActionName.equals("removeComponent")) {
            tempUIManager.hideContainer(tempCallbackId, tempParam);
        } else if (tempActionName.equals("link")) {
            tempEventStr = "on";
            tempUIManager.setCustomListener(tempCallbackId, "MDHBasic.Event", tempParam, tempEventStr);
        } else if (tempActionName.equals("unlink")) {
            tempEventStr = "off";
            tempUIManager.setCustomListener(tempCallbackId, "MDHBasic.Event", tempParam, tempEventStr);
        } else {
            Logger.debug("There is NO matched service. [" + tempServiceName + "." + tempActionName + "]");
        }
    }

}
