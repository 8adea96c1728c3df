/*
 * Holds a context and WebView for later use; release() nulls both so the holder no longer
 * references them.
 */
package com.velraria.bridge;

import android.content.Context;
import android.webkit.WebView;

public class BridgeHolder {
    public WebView webView = null;
    public Context context = null;

    public BridgeHolder(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
    }

    public void release() {
        this.context = null;
        this.webView = null;
    }
}
