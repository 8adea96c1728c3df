/*
 * Holds a context and WebView and looks up the connectivity service at construction; release()
 * clears the context and WebView but keeps the connectivity manager.
 */
package com.velraria.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

public class NetworkInfo2 {
    /**
     * Static, so one value is shared by all instances.
     */
    public static String defaultType = "0";
    private ConnectivityManager mConnectivityManager = null;
    private Context context = null;
    private WebView webView = null;

    public NetworkInfo2(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.mConnectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void release() {
        this.context = null;
        this.webView = null;
    }
}
