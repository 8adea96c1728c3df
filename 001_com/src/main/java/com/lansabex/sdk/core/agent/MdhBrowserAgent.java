/*
 * Serves the page's loading-bar, cache and history calls and reports keyboard visibility back to
 * it. Page calls arrive on the WebView's JavaScript bridge thread and only post messages to
 * dialogHandler, which runs on the thread that built the agent: 10 closes the bar, 11 builds and
 * shows it, 12 is the timeout, 13 and 14 clear the cache and history. The loading options persist
 * in fields between calls. A cancel, timeout, hideLoading or destroy resets the timeout fields to
 * -1 and "". A receiver registered in the constructor turns keyboard broadcasts into
 * callback-handler messages or page scripts; destroy unregisters it and must be the last call.
 */
package com.lansabex.sdk.core.agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lansabex.sdk.core.util.Logger;
import com.braratra.host.HybridActivity.HybridWebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MdhBrowserAgent
{
  /**
   * Static, so one debounce window is shared by every instance; it starts at class load, so an
   * event within 200 ms of that load also counts as inside the window.
   */
  private static Long lastEventTime = Long.valueOf(System.currentTimeMillis());
  private static Long debounceMillis = Long.valueOf(200L);
  private Context context = null;
  private WebView webView = null;
  private Handler callbackHandler = null;
  private ProgressDialog loadingDialog = null;
  private InputMethodManager inputMethodManager = null;
  private BroadcastReceiver keyboardReceiver = null;
  /**
   * Read once in the constructor, which needs the context to be an Activity.
   */
  public int originalOrientation = -1;
  public String targetId = "";
  public String eventName = "";
  private final String ssoClassName = "com.a.a.a";
  private String loadingTitle = "";
  private String loadingMessage = "";
  private boolean cancelable = true;
  /**
   * In seconds; -1 or 0 schedules nothing, because case 11 posts message 12 only for values above
   * zero.
   */
  private int timeoutSeconds = -1;
  private String timeoutUrl = "";
  
  private Handler dialogHandler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 10: 
        if (MdhBrowserAgent.this.loadingDialog != null)
        {
          MdhBrowserAgent.this.loadingDialog.hide();
          MdhBrowserAgent.this.loadingDialog.dismiss();
          MdhBrowserAgent.this.loadingDialog = null;
        }
        break;
      case 11: 
      {
        // obj holds the callback id and the JSON options of the loading bar
        ArrayList args = (ArrayList) message.obj;
        final String callbackId = (String) args.get(0);
        String options = (String) args.get(1);
        // Once its two strings are read, the list is cleared, leaving an empty list in the
        // message.
        args.clear();
        try
        {
          // Empty or "undefined" options skip parsing, so the previous call's title, content,
          // cancelable flag and timeout are reused.
          if ((!options.equals("")) && (!options.equals("undefined")))
          {
            // The options must be a JSON object, since any other JSON value fails this cast.
            JSONObject json = (JSONObject) new JSONTokener(options).nextValue();
            MdhBrowserAgent.this.loadingTitle = json.optString("title", "");
            MdhBrowserAgent.this.loadingMessage = json.optString("content", "");
            MdhBrowserAgent.this.cancelable = json.optBoolean("cancelable", true);
            try
            {
              // The timeout arrives as a string; "5" schedules the timeout 5000 ms after show. A
              // non-numeric value throws NumberFormatException, which is caught below and leaves
              // the previous timeout in place.
              if ((json.has("timeout")) && (!json.getString("timeout").equalsIgnoreCase(""))) {
                MdhBrowserAgent.this.timeoutSeconds = Integer.parseInt(json.getString("timeout"));
              }
              if (json.has("timeoutUrl")) {
                MdhBrowserAgent.this.timeoutUrl = json.getString("timeoutUrl");
              }
            }
            catch (Exception e)
            {
              // The log reads both keys with getString. If timeoutUrl is absent, this throws
              // JSONException into the outer catch, and no dialog is shown for that call.
              Logger.debug("STARTLOADINGBAR Invalid Argument : timeout-"
                  + json.getString("timeout") + " timeoutUrl-"
                  + json.getString("timeoutUrl"));
            }
          }
          // An existing dialog is reused and reconfigured, and an empty title or content leaves
          // the dialog's previous text.
          if (MdhBrowserAgent.this.loadingDialog == null) {
            MdhBrowserAgent.this.loadingDialog = new ProgressDialog(MdhBrowserAgent.this.context);
          }
          if (!MdhBrowserAgent.this.loadingTitle.equals("")) {
            MdhBrowserAgent.this.loadingDialog.setTitle(MdhBrowserAgent.this.loadingTitle);
          }
          if (!MdhBrowserAgent.this.loadingMessage.equals("")) {
            MdhBrowserAgent.this.loadingDialog.setMessage(MdhBrowserAgent.this.loadingMessage);
          }
          MdhBrowserAgent.this.loadingDialog.setIndeterminate(true);
          MdhBrowserAgent.this.loadingDialog.setCancelable(MdhBrowserAgent.this.cancelable);
          MdhBrowserAgent.this.loadingDialog.setCanceledOnTouchOutside(false);
          // The page's success callback is posted only once the dialog is actually shown.
          MdhBrowserAgent.this.loadingDialog.setOnShowListener(new DialogInterface.OnShowListener()
          {
            @Override
            public synchronized void onShow(DialogInterface dialog)
            {
              Logger.debug("Loading bar is start : " + callbackId);
              ((HybridWebView) MdhBrowserAgent.this.webView)
                  .postLoadUrl(Logger.successCallback(callbackId, Logger.wrapResult("")));
            }
          });
          // A user cancel clears the timeout and drops queued close, show and timeout messages, so
          // a pending timeout cannot open the timeout URL afterwards.
          MdhBrowserAgent.this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            @Override
            public synchronized void onCancel(DialogInterface dialog)
            {
              MdhBrowserAgent.this.timeoutSeconds = -1;
              MdhBrowserAgent.this.timeoutUrl = "";
              if (MdhBrowserAgent.this.dialogHandler != null)
              {
                MdhBrowserAgent.this.dialogHandler.removeMessages(12);
                MdhBrowserAgent.this.dialogHandler.removeMessages(11);
                MdhBrowserAgent.this.dialogHandler.removeMessages(10);
              }
            }
          });
          MdhBrowserAgent.this.loadingDialog.show();
          // Example: a timeout of 3 posts message 12 for 3000 ms later; hideLoading or a cancel
          // removes it before it fires.
          if (MdhBrowserAgent.this.timeoutSeconds > 0)
          {
            Message timeoutMessage = MdhBrowserAgent.this.dialogHandler.obtainMessage(12);
            MdhBrowserAgent.this.dialogHandler.sendMessageDelayed(timeoutMessage, MdhBrowserAgent.this.timeoutSeconds * 1000);
          }
          break;
        }
        catch (JSONException e)
        {
          Logger.printException(e);
          break;
        }
      }
      case 12: 
      {
        // loading bar timed out: close it and open the timeout page if one was given
        if (MdhBrowserAgent.this.loadingDialog != null)
        {
          MdhBrowserAgent.this.loadingDialog.hide();
          MdhBrowserAgent.this.loadingDialog.dismiss();
          MdhBrowserAgent.this.loadingDialog = null;
          if (!MdhBrowserAgent.this.timeoutUrl.equalsIgnoreCase(""))
          {
            if (MdhBrowserAgent.this.timeoutUrl.startsWith("http"))
            {
              if (MdhBrowserAgent.this.webView != null) {
                MdhBrowserAgent.this.webView.loadUrl(MdhBrowserAgent.this.timeoutUrl);
              }
            }
            else if (MdhBrowserAgent.this.webView != null)
            {
              String url = "file:///android_asset/www/" + MdhBrowserAgent.this.timeoutUrl;
              MdhBrowserAgent.this.webView.loadUrl(url);
            }
          }
          MdhBrowserAgent.this.timeoutSeconds = -1;
          MdhBrowserAgent.this.timeoutUrl = "";
        }
        MdhBrowserAgent.this.timeoutSeconds = -1;
        MdhBrowserAgent.this.timeoutUrl = "";
        break;
      }
      case 13: 
        if (MdhBrowserAgent.this.webView != null) {
          MdhBrowserAgent.this.webView.clearCache(true);
        }
        break;
      case 14: 
        if (MdhBrowserAgent.this.webView != null) {
          MdhBrowserAgent.this.webView.clearHistory();
        }
        break;
      default: 
        // Other codes go to the base Handler, whose handleMessage does nothing.
        super.handleMessage(message);
        break;
      }
    }
  };
  
  public MdhBrowserAgent(Context context, WebView webView, Handler callbackHandler)
  {
    Logger.debug("MDHBrowserAgent.constructor");
    this.context = context;
    this.webView = webView;
    this.callbackHandler = callbackHandler;
    this.inputMethodManager = (InputMethodManager) this.context.getSystemService("input_method");
    this.originalOrientation = ((Activity) this.context).getRequestedOrientation();
    if (this.keyboardReceiver == null) {
      this.keyboardReceiver = createKeyboardReceiver();
    }
    // The receiver hears only this action. Each new agent registers its own receiver, so destroy
    // must run to unregister it from the context.
    this.context.registerReceiver(this.keyboardReceiver, new IntentFilter("ResponseAxT9Info"));
  }
  
  private final BroadcastReceiver createKeyboardReceiver()
  {
    this.keyboardReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context receiverContext, Intent intent)
      {
        // Within 200 ms of the last counted event, a visible keyboard sends what 1 and a hidden
        // one sends what 2 to the callback handler, and lastEventTime is not moved. Trace: events
        // at 0, 150 and 300 ms send the 150 one to the handler, while the 300 one is handled here
        // and becomes the new anchor.
        Long now = Long.valueOf(System.currentTimeMillis());
        // events arriving within the debounce window only go to the callback handler
        if (now.longValue() - MdhBrowserAgent.lastEventTime.longValue() < MdhBrowserAgent.debounceMillis.longValue())
        {
          Handler handler;
          int what;
          if (intent.getBooleanExtra("AxT9IME.isVisibleWindow", false))
          {
            handler = MdhBrowserAgent.this.callbackHandler;
            what = 1;
          }
          else
          {
            handler = MdhBrowserAgent.this.callbackHandler;
            what = 2;
          }
          Message message = handler.obtainMessage(what);
          MdhBrowserAgent.this.callbackHandler.sendMessage(message);
          return;
        }
        MdhBrowserAgent.lastEventTime = now;
        String action = intent.getAction();
        // For broadcasts admitted by the filter above, this check always passes.
        if ("ResponseAxT9Info".equals(action))
        {
          boolean visible = intent.getBooleanExtra("AxT9IME.isVisibleWindow", false);
          Logger.debug("action:" + action + ", visible:" + visible);
          // A shown keyboard is only logged. A hidden one fires targetId.fire({type: eventName,
          // value: "didHide"}) on the page, skipped while both fields still hold their initial
          // empty strings.
          if (visible)
          {
            if ((MdhBrowserAgent.this.targetId != "") && (MdhBrowserAgent.this.eventName != "")) {
              Logger.debug("keyboard visible" + MdhBrowserAgent.this.targetId + ".fire({ type: \"" + MdhBrowserAgent.this.eventName
                  + "\", value: \"didShow\" })");
            }
          }
          else if ((MdhBrowserAgent.this.targetId != "") && (MdhBrowserAgent.this.eventName != ""))
          {
            Logger.debug("keyboard invisible" + MdhBrowserAgent.this.targetId + ".fire({ type: \"" + MdhBrowserAgent.this.eventName
                + "\", value: \"didHide\" })");
            ((HybridWebView)MdhBrowserAgent.this.webView)
                .postLoadUrl("javascript:" + MdhBrowserAgent.this.targetId + ".fire({ type: \"" + MdhBrowserAgent.this.eventName
                + "\", value: \"didHide\" })");
          }
        }
      }
    };
    return this.keyboardReceiver;
  }
  
  public void destroy()
  {
    // The bar is dismissed directly rather than through the handler. Because dialogHandler ends up
    // null, a later startLoadingBar, clearCache or clearHistory throws NullPointerException.
    this.timeoutSeconds = -1;
    this.timeoutUrl = "";
    if (this.dialogHandler != null) {
      this.dialogHandler.removeMessages(12);
    }
    if (this.loadingDialog != null)
    {
      this.loadingDialog.dismiss();
      this.loadingDialog = null;
    }
    this.context.unregisterReceiver(this.keyboardReceiver);
    this.inputMethodManager = null;
    this.context = null;
    this.webView = null;
    this.dialogHandler = null;
  }
  
  /** Shows the loading bar; options {title, content, cancelable, timeout (s), timeoutUrl}. */
  @JavascriptInterface
  public void startLoadingBar(String callbackId, String options)
  {
    // The two strings travel together as one list in the message; case 11 reads them at indexes 0
    // and 1.
    ArrayList<String> args = new ArrayList<String>();
    args.add(callbackId);
    args.add(options);
    this.dialogHandler.sendMessage(this.dialogHandler.obtainMessage(11, args));
  }

  @JavascriptInterface
  public void clearCache(String callbackId, String options)
  {
    this.dialogHandler.sendEmptyMessage(13);
  }

  @JavascriptInterface
  public void clearHistory(String callbackId, String options)
  {
    this.dialogHandler.sendEmptyMessage(14);
  }

  /** The page's object and event type that hear the keyboard being hidden. */
  @JavascriptInterface
  public void setKeyboardEvent(String targetId, String eventName)
  {
    // Both values are spliced unescaped into a javascript: URL, so they must form a valid object
    // expression and event name.
    this.targetId = targetId;
    this.eventName = eventName;
  }

  @JavascriptInterface
  public void hideLoading()
  {
    // Drops any pending timeout, any queued show and any earlier close, then queues a single
    // close, so a startLoadingBar still waiting in the queue is discarded.
    this.timeoutSeconds = -1;
    this.timeoutUrl = "";
    if (this.dialogHandler != null)
    {
      this.dialogHandler.removeMessages(12);
      this.dialogHandler.removeMessages(11);
      Message message = this.dialogHandler.obtainMessage(10);
      this.dialogHandler.removeMessages(10);
      message.obj = "";
      this.dialogHandler.sendMessage(message);
    }
  }
}
