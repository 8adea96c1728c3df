package com.app.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.base.plugin.BasePlugin;
import com.core.sdk.base.plugin.PluginResult;
import com.lansabex.sdk.core.util.Logger;

import unnamed.BatchQueryHandler;
import unnamed.DispatchException;
import unnamed.ResultDispatcher;

public class PushPlugin extends BasePlugin {

    private ResultDispatcher worker = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this plugin, so
     * results posted from the worker thread run there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 is success. The other listed codes are forwarded unchanged, and anything else
            // becomes -10099.
            switch (msg.what) {
                case 0:
                    if(msg.obj != null)
                        PushPlugin.this.sendResult(new PluginResult(0, msg.obj.toString(), false));
                    else
                        PushPlugin.this.sendResult(new PluginResult(0, Logger.format(BatchQueryHandler.xorDecode("CF", 44))));
                    return ;
                // known error codes are passed on as they are
                case -10105:
                case -10104:
                case -10103:
                case -10102:
                case -10101:
                case -10100:
                case -10002:
                case -10001:
                    PushPlugin.this.sendResult(new PluginResult(msg.what));
                    return ;
                default:
                    PushPlugin.this.sendResult(new PluginResult(-10099));
                    return ;
            }
        }
    };

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    // Runs the verification on a worker thread; the result arrives through the handler.
    public PluginResult request(final String input) {
        // Built lazily on the first request and then reused, so every later request shares one
        // dispatcher tied to the application context.
        if(worker == null)
            worker = new ResultDispatcher(getActivity().getApplicationContext(), handler);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    worker.dispatchVerify(input);
                } catch (DispatchException e) {
                    handler.sendEmptyMessage(-10099);
                }
            }
        }).start();
        // Returned at once, before the worker finishes. The real outcome arrives later through the
        // handler.
        return new PluginResult(10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
