/*
 * Creates the agents for one WebView, registers some of them as JavaScript interfaces, and lets
 * Java code reach all of them by name through getAgent. initAgents must run before the other
 * methods, because they use the fields it fills. The optional SSO library is bound by reflection
 * at the end of initAgents and unbound first in destroy. pause and resume go to the audio agent
 * once it has started, and otherwise to the shared MdmInfoManager; the WebView timers are paused
 * or resumed either way.
 */
package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.lansabex.sdk.core.util.Logger;
import com.lansabex.sdk.core.manager.ActivityResultListener;
import com.lansabex.sdk.core.manager.MdmInfoManager;

import java.lang.reflect.Method;

import unnamed.UIManager;

public class BrowserAgent
{
  private Context context = null;
  public MdmInfoManager sso;
  public boolean ssoBound = false;
  private boolean suspended;
  private WebView webView = null;
  private Handler handler = null;
  private InfoAgent infoAgent = null;
  private MdhBrowserAgent browserAgent = null;
  private DeviceAgent deviceAgent = null;
  private AndroidAgent androidAgent = null;
  private ContactAgent contactAgent = null;
  private FileAgent fileAgent = null;
  private AudioAgent audioAgent = null;
  private UIManager uiAgent = null;
  private ActivityResultListener activityResultListener = null;
  private final String ssoClassName = "com.a.a.a";
  
  public BrowserAgent(Context context, WebView webView, Handler handler)
  {
    this.context = context;
    this.webView = webView;
    this.handler = handler;
  }
  
  // Binds or unbinds the optional SSO library through reflection
  private final void setSsoBound(boolean bind)
  {
    // Each catch replaces this message, so the log shows which step failed: (1) no method, (2) no
    // class, (3) any other failure. That includes an exception thrown inside the invoked method;
    // success returns before logging.
    String message = "No SSO Library (3)";
    try
    {
      Class ssoClass = Class.forName("com.a.a.a");
      Class[] parameterTypes = new Class[1];
      parameterTypes[0] = Context.class;
      Method method;
      if (bind) {
        method = ssoClass.getMethod("bindSSO", parameterTypes);
      } else {
        method = ssoClass.getMethod("unbindSSO", parameterTypes);
      }
      // The method is called on a new instance each time, so the class needs a public no-argument
      // constructor.
      Object instance = ssoClass.newInstance();
      Object[] arguments = new Object[1];
      arguments[0] = this.context;
      method.invoke(instance, arguments);
      return;
    }
    catch (NoSuchMethodException e)
    {
      message = "No SSO Library (1)";
    }
    catch (ClassNotFoundException e)
    {
      message = "No SSO Library (2)";
    }
    catch (Exception e)
    {
    }
    Logger.debug(message);
  }
  
  /**
   * These names differ from the JavaScript interface names; for example, "MDHInfoAgent" here
   * against "MDHAInfoAgent" on the WebView. Unknown names, and any call before initAgents, give
   * null.
   */
  public Object getAgent(String name)
  {
    if ("MDHInfoAgent".equals(name)) {
      return this.infoAgent;
    }
    if ("MDHBrowserAgent".equals(name)) {
      return this.browserAgent;
    }
    if ("MDHDeviceAgent".equals(name)) {
      return this.deviceAgent;
    }
    if ("MDHContactAgent".equals(name)) {
      return this.contactAgent;
    }
    if ("MDHFileAgent".equals(name)) {
      return this.fileAgent;
    }
    if ("MDHAudioAgent".equals(name)) {
      return this.audioAgent;
    }
    if ("MDHUI".equals(name)) {
      return this.uiAgent;
    }
    return null;
  }
  
  public void initAgents()
  {
    // Only the info, browser, device, Android and UI agents are added to the WebView. The contact,
    // file and audio agents are reached from Java through getAgent.
    this.infoAgent = new InfoAgent(this.context, this.webView);
    this.webView.addJavascriptInterface(this.infoAgent, "MDHAInfoAgent");
    this.browserAgent = new MdhBrowserAgent(this.context, this.webView, this.handler);
    this.webView.addJavascriptInterface(this.browserAgent, "MDHABrowserAgent");
    this.deviceAgent = new DeviceAgent(this.context, this.webView, this.handler);
    this.webView.addJavascriptInterface(this.deviceAgent, "MDHADeviceAgent");
    this.androidAgent = new AndroidAgent(this.context, this.webView, this);
    this.webView.addJavascriptInterface(this.androidAgent, "MDHAndroid");
    this.contactAgent = new ContactAgent(this.context, this.webView);
    this.fileAgent = new FileAgent(this.context, this.webView);
    this.audioAgent = new AudioAgent(this.context, this.webView);
    this.sso = MdmInfoManager.getInstance(this.context, this.webView);
    setSsoBound(true);
    this.uiAgent = new UIManager(this.context, this.webView, this.handler);
    this.webView.addJavascriptInterface(this.uiAgent, "MDHUI");
  }
  
  public void notifyUi(int view)
  {
    this.uiAgent.switchView(view);
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The optional listener sees each result first, then the device agent receives it as well.
    if (this.activityResultListener != null) {
      this.activityResultListener.onActivityResult(requestCode, resultCode, data);
    }
    this.deviceAgent.onActivityResult(requestCode, resultCode, data);
  }
  
  public void destroy()
  {
    setSsoBound(false);
    // The interfaces are removed before their agents are destroyed, and each agent is
    // null-checked, so destroy also runs after a partial initAgents.
    this.webView.removeJavascriptInterface("MDHAInfoAgent");
    this.webView.removeJavascriptInterface("MDHABrowserAgent");
    this.webView.removeJavascriptInterface("MDHADeviceAgent");
    this.webView.removeJavascriptInterface("MDHAndroid");
    if (this.infoAgent != null) {
      this.infoAgent.destroy();
    }
    this.infoAgent = null;
    if (this.browserAgent != null) {
      this.browserAgent.destroy();
    }
    this.browserAgent = null;
    if (this.deviceAgent != null) {
      this.deviceAgent.destroy();
    }
    this.deviceAgent = null;
    if (this.contactAgent != null) {
      this.contactAgent.destroy();
    }
    this.contactAgent = null;
    if (this.fileAgent != null) {
      this.fileAgent.destroy();
    }
    this.fileAgent = null;
    if (this.audioAgent != null) {
      this.audioAgent.destroy();
    }
    this.audioAgent = null;
    if (this.androidAgent != null) {
      this.androidAgent.destroy();
    }
    this.androidAgent = null;
    if (this.sso != null) {
      this.sso.release();
    }
    this.sso = null;
    this.webView.removeJavascriptInterface("MDHUI");
    if (this.uiAgent != null) {
      this.uiAgent.destroy();
    }
    this.uiAgent = null;
  }
  
  public void pause()
  {
    // While audio has started, pause calls the audio agent's resume, which stops playback, and the
    // timers pause. When ssoBound is true and no audio has started, nothing is paused.
    if (this.audioAgent.started)
    {
      this.audioAgent.resume();
      this.webView.pauseTimers();
      return;
    }
    if (!this.ssoBound)
    {
      this.sso.pause();
      this.webView.pauseTimers();
    }
  }
  
  public void resume()
  {
    if (this.audioAgent.started)
    {
      this.audioAgent.pause();
      this.webView.resumeTimers();
      return;
    }
    if ((!this.ssoBound) || (this.suspended))
    {
      // With suspended set, the flag is copied into ssoBound (true) and then cleared. Trace:
      // ssoBound false and suspended true makes ssoBound true and suspended false, and the manager
      // and timers resume; a later pause with no audio then does nothing.
      boolean wasSuspended = this.suspended;
      if (wasSuspended)
      {
        this.ssoBound = wasSuspended;
        this.suspended = false;
      }
      this.sso.resume();
      this.webView.resumeTimers();
    }
  }
}
