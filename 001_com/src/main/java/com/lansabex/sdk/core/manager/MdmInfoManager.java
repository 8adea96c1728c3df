package com.lansabex.sdk.core.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.braratra.host.HybridActivity;
import com.lansabex.sdk.core.util.Logger;

import java.lang.reflect.Method;

import unnamed.UIManager;

/**
 * Dispatches the page's service calls of one hybrid WebView: the native UI service (MDHUI) goes to
 * the activity's handler as message 7; another service reaches the agent of that name through its
 * method named by the action, taking (callbackId, option) or the option alone; an unknown one
 * answers -10700.
 */
public class MdmInfoManager {

    private static MdmInfoManager instance;

    private Context context;
    private WebView webView;
    private boolean paused;

    private MdmInfoManager(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public static synchronized MdmInfoManager getInstance(Context context, WebView webView) {
        if (instance == null || instance.webView != webView) {
            instance = new MdmInfoManager(context, webView);
        }
        return instance;
    }

    public void callService(String service, String action, String callbackId, String option, boolean async) {
        if (paused || !(context instanceof HybridActivity)) {
            Logger.debug("callService dropped: " + service + "." + action);
            return;
        }
        HybridActivity activity = (HybridActivity) context;
        Object agent = activity.browserAgent == null ? null : activity.browserAgent.getAgent(service);
        if (agent instanceof UIManager) {
            Message message = HybridActivity.getMessageHandler().obtainMessage(7, agent);
            Bundle data = new Bundle();
            data.putString("service", service);
            data.putString("action", action);
            data.putString("callbackId", callbackId);
            data.putString("option", option);
            message.setData(data);
            if (async) {
                message.sendToTarget();
            } else {
                activity.handleServiceMessage(message);
            }
            return;
        }
        try {
            try {
                Method method = agent.getClass().getMethod(action, String.class, String.class);
                method.invoke(agent, callbackId, option);
            } catch (NoSuchMethodException e) {
                // an action that takes only its option, such as the audio agent's stop(action)
                agent.getClass().getMethod(action, String.class).invoke(agent, option);
            }
        } catch (Exception e) {
            Logger.debug("No service " + service + "." + action);
            ((HybridActivity.HybridWebView) webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10700)));
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        paused = true;
        if (instance == this) {
            instance = null;
        }
    }
}
