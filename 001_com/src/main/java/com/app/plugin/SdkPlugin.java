package com.app.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.base.plugin.BasePlugin;
import com.core.sdk.base.plugin.PluginResult;
import com.lansabex.sdk.core.util.Logger;

import unnamed.BatchQueryException;
import unnamed.BatchQueryHandler;

public class SdkPlugin extends BasePlugin {

    private BatchQueryHandler worker = null;

    public SdkPlugin() {
    }

    public void start(Context context) {
        BatchQueryHandler.initialize(context);
    }

    public void stop(Context context) {
        BatchQueryHandler.shutdown(context);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1000:
                        SdkPlugin.this.sendNamedResult(BatchQueryHandler.xorDecode("zoyzdmj>pqg}zx'", 9), new PluginResult(0, msg.obj.toString(), false));
                        return;
                    case 0:
                        if(msg.obj != null)
                            SdkPlugin.this.sendResult(new PluginResult(0, msg.obj.toString(), false));
                        else
                            SdkPlugin.this.sendResult(new PluginResult(0, Logger.format(BatchQueryHandler.xorDecode("\u000e\t", 65))));
                        return;
                    // known error codes are passed on as they are
                    case -10105:
                    case -10104:
                    case -10103:
                    case -10102:
                    case -10101:
                    case -10100:
                    case -10002:
                    case -10001:
                        SdkPlugin.this.sendResult(new PluginResult(msg.what));
                        return;
                    default:
                        SdkPlugin.this.sendResult(new PluginResult(-10099));
                        return;
                }
            } catch (BatchQueryException e) {
            }
        }
    };

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    // Runs the query on a worker thread; the result arrives through the handler.
    public PluginResult request(final String input) {
        if(worker == null)
            worker = new BatchQueryHandler(getActivity().getApplicationContext(), handler);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    worker.queryBatch(input);
                } catch (BatchQueryException e) {
                    handler.sendEmptyMessage(-10099);
                }
            }
        }).start();

        return new PluginResult(10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static boolean started = false;
}
