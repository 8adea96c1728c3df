/*
 * Plays audio for the page through an AudioController built from the context and WebView. Any
 * failure goes back to the page as an error script addressed to the stored callbackId. The started
 * flag is set only after play returns, and the browser agent reads it to decide whether its pause
 * and resume come here. While the controller is playing, resume stops it and pause replays
 * pendingAction.
 */
package com.lansabex.sdk.core.agent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.sdk.core.common.JsException;
import com.lansabex.sdk.core.util.Logger;
import com.velraria.bridge.AudioController;
import com.braratra.host.HybridActivity.HybridWebView;

public class AudioAgent
{
  public WebView webView = null;
  public Context context = null;
  public AudioController audioRecorder = null;
  public String callbackId = null;
  public boolean started = false;
  private boolean released = false;
  public String pendingAction = null;
  
  public AudioAgent(Context context, WebView webView)
  {
    this.context = context;
    this.webView = webView;
    this.audioRecorder = new AudioController(this.context, this.webView);
    this.callbackId = "";
    this.started = false;
    this.pendingAction = "";
    this.released = false;
  }
  
  public void destroy()
  {
    this.webView = null;
    this.context = null;
    this.audioRecorder.release();
    this.audioRecorder = null;
    this.started = false;
    this.pendingAction = null;
    this.released = false;
  }
  
  /** The page's call: play's answers go to the call's callbackId. */
  public void execute(String callbackId, String source)
  {
    // Kept in the field so that the one-argument execute, and its error paths, answer this caller.
    this.callbackId = callbackId;
    execute(source);
  }

  public void execute(String source)
  {
    try
    {
      // If play throws, started keeps its previous value, so a first failed play leaves the
      // browser agent routing pause and resume elsewhere.
      this.audioRecorder.play(source);
      this.started = true;
      return;
    }
    catch (JsException e)
    {
      // A JsException sends its own error code to the page as a string; any other exception sends
      // the fixed code -10099.
      String script = Logger.errorCallback(this.callbackId, Integer.toString(e.getErrorCode()));
      ((HybridWebView)this.webView).postLoadUrl(script);
      Logger.printException(e);
      return;
    }
    catch (Exception e)
    {
      String script = Logger.errorCallback(this.callbackId, Integer.toString(-10099));
      ((HybridWebView)this.webView).postLoadUrl(script);
      Logger.printException(e);
    }
  }
  
  public void resume()
  {
    if (!this.released) {
      stop(this.pendingAction);
    }
  }
  
  public void stop(String action)
  {
    this.audioRecorder.stop();
  }
  
  public void pause()
  {
    if ((!this.released) && (this.audioRecorder.getState() == AudioController.STATE_PLAYING)) {
      execute(this.pendingAction);
    }
  }
}
