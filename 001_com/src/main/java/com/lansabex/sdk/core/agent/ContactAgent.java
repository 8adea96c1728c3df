/*
 * Holds a ContactFieldMap built from the context and WebView and reached through the public
 * contactHelper field; destroy only drops all three references.
 */
package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.webkit.WebView;

import com.velraria.bridge.ContactFieldMap;

public class ContactAgent
{
  private Context context = null;
  private WebView webView = null;
  public ContactFieldMap contactHelper = null;
  
  public ContactAgent(Context context, WebView webView)
  {
    this.context = context;
    this.webView = webView;
    this.contactHelper = new ContactFieldMap(this.context, this.webView);
  }
  
  public void destroy()
  {
    this.context = null;
    this.webView = null;
    this.contactHelper = null;
  }
}
