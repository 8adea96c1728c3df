/*
 * Exposes to the page a service call and an orientation-event setter. The service call goes
 * straight to the MdmInfoManager instance taken at construction, always with true as its last
 * argument. The orientation setter passes the target and type to HybridActivity.
 */
package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.braratra.host.HybridActivity;
import com.lansabex.sdk.core.manager.MdmInfoManager;

public class AndroidAgent
{
  private Context context = null;
  private WebView webView = null;
  private BrowserAgent owner = null;
  private boolean active = true;
  public MdmInfoManager ssoHelper;
  
  public AndroidAgent(Context context, WebView webView, BrowserAgent owner)
  {
    this.context = context;
    this.webView = webView;
    this.owner = owner;
    this.ssoHelper = MdmInfoManager.getInstance(this.context, this.webView);
  }
  
  /** The page's service call, handed to the dispatcher. */
  @JavascriptInterface
  public void callService(String service, String action, String callbackId, String option)
  {
    this.ssoHelper.callService(service, action, callbackId, option, true);
  }

  /** The page's object and event type that hear orientation changes. */
  @JavascriptInterface
  public void setOrientationEvent(String target, String type)
  {
    // The cast needs the context to be a HybridActivity; any other context throws
    // ClassCastException here.
    HybridActivity.setOrientationEvent((HybridActivity) this.context, target, type);
  }

  public void destroy()
  {
    // Only the context and WebView are cleared, so ssoHelper stays set and callService still
    // reaches the manager after destroy.
    this.context = null;
    this.webView = null;
  }
}
