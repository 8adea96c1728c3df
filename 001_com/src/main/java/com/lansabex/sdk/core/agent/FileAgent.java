/*
 * Owns a DeviceStorage helper built from the context and WebView and reached through the public
 * fileHelper field. The three type strings are public constants, and destroy releases the helper
 * before dropping it.
 */
package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.webkit.WebView;

import com.velraria.bridge.DeviceStorage;

public class FileAgent
{
  public WebView webView = null;
  public Context context = null;
  public DeviceStorage fileHelper = null;
  public final String downloadType = "download";
  public final String fileType = "file";
  public final String audioType = "audio";
  
  public FileAgent(Context context, WebView webView)
  {
    this.webView = webView;
    this.context = context;
    this.fileHelper = new DeviceStorage(this.context, this.webView);
  }
  
  public void destroy()
  {
    this.webView = null;
    this.context = null;
    this.fileHelper.release();
    this.fileHelper = null;
  }
}
