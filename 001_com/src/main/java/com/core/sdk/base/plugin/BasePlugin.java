package com.core.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.sso.sdk.core.data.ResponseData;

import kr.co.ixsaro.hybrid.AhoPlugin;

/**
 * A plug-in that the main screen creates itself (SSO, screen lock): set up on the screen's WebView,
 * it hands its results to the screen's handler as msg.what = status, msg.obj = ResponseData.
 */
public abstract class BasePlugin extends AhoPlugin {

    private Handler resultHandler;

    public abstract void onStart();

    public void setup(Context context, WebView webView) {
        initPlugin(context, webView);
        onStart();
    }

    public void setHandler(Handler handler) {
        resultHandler = handler;
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public void sendResult(PluginResult result) {
        sendNamedResult(null, result);
    }

    public void sendNamedResult(String name, PluginResult result) {
        if (resultHandler != null) {
            resultHandler.sendMessage(resultHandler.obtainMessage(result.getCode(), new ResponseData(name, result.toJSONString())));
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
    }
}
