/*
 * Reports the battery state to the page as a JSON string, read from a BatteryMonitor built from
 * the context. destroy stops and drops the monitor, after which getBatteryInfo throws
 * NullPointerException.
 */
package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velraria.bridge.BatteryMonitor;

public class InfoAgent
{
  private Context context = null;
  private WebView webView = null;
  private BatteryMonitor ssoHelper = null;
  private final int loginCode = 0;
  private final int logoutCode = 1;
  private String ssoClassName = "com.HybridPlatformPlugin.SSO.SSO";
  
  public InfoAgent(Context context, WebView webView)
  {
    this.context = context;
    this.webView = webView;
    this.ssoHelper = new BatteryMonitor(context);
  }
  
  /** The battery as the monitor last heard it: {"level":percent,"charging":bool}. */
  @JavascriptInterface
  public String getBatteryInfo()
  {
    // Example: level 80 while charging gives {"level":80,"charging":true}; the values are joined
    // as text.
    return "{\"level\":" + this.ssoHelper.getBatteryLevel() + ",\"charging\":" + this.ssoHelper.isCharging() + "}";
  }

  public void destroy()
  {
    this.context = null;
    this.webView = null;
    this.ssoHelper.stop();
    this.ssoHelper = null;
  }
}
