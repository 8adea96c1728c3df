package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.sdk.core.manager.MdmInfoManager;

/**
 * Keeps the owning BrowserAgent and an MdmInfoManager obtained with the same context and WebView.
 */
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
  
  /**
   * Clears only the context and the WebView. The owner and ssoHelper stay referenced.
   */
  public void destroy()
  {
    this.context = null;
    this.webView = null;
  }
}
