/*
 * Implements ActivityUiListener by turning status callbacks into Bundles for an optional
 * SessionListener. Each bundle is tagged under ConstantKeys.MESSAGE_TYPE_KEY with a fixed int: 3
 * for status, 48 for a flag, 49 for enabled and 65 for a text message. notifyStart passes the
 * caller's bundle through to the listener and then to the registered StartupHandler. verifyInstall
 * accepts the install when it is already verified, when the package name matches a decoded name,
 * or when a class named after the package loads. initViews does nothing, and showInfo writes a
 * header plus build info into a TextView.
 */
package net.melvivio.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvivio.droidx3.ConfigStrings;
import net.melvivio.droidx3.text.codec.StringDecoder;
import net.melvivio.droidx3.ui.ActivityUiListener;
import net.melvivio.droidx3.update.BuildFlags;
import net.melvivio.droidx3.update.ConstantKeys;
import net.melvivio.droidx3.update.DebugLog;

public class SessionReporter implements ActivityUiListener {
    /**
     * May be null. Every method that reports through it checks this first and drops the event when
     * it is null.
     */
    private SessionListener listener;

    public SessionReporter(SessionListener sessionListener) {
        this.listener = sessionListener;
    }

    @Override
    public void initViews(Activity activity, TextView textView, ImageView imageView, ImageButton imageButton) {
    }

    @Override
    public String getTitle() {
        // Returns null rather than a title, so callers must handle null.
        return null;
    }

    @Override
    public void showInfo(Context context, String label, String detail, TextView textView) {
        // The header reads ConfigStrings.keyPrefix and keySuffix at call time. Because those
        // fields are public and mutable, the header reflects whatever values they hold then.
        String header = new StringBuilder().insert(0, StringDecoder.decode("")).append(ConfigStrings.keyPrefix).append(StringDecoder.decode("")).append(ConfigStrings.keySuffix).append(StringDecoder.decode("")).toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(header));
        sb2.append(StringDecoder.decode("")).append(label);
        sb2.append(StringDecoder.decode("")).append(BuildFlags.getBuildInfo());
        // context and detail are not used. Only the label and the build info follow the header.
        textView.setText(sb2.toString());
    }

    @Override
    public void reportStatus(String status) {
        if (this.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ConstantKeys.MESSAGE_TYPE_KEY, 3);
            this.listener.onResult(bundle);
        }
    }

    @Override
    public void reportEnabled(boolean enabled) {
        if (this.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ConstantKeys.MESSAGE_TYPE_KEY, 49);
            bundle.putBoolean(ConstantKeys.FLAG_VALUE_KEY, enabled);
            this.listener.onResult(bundle);
        }
    }

    @Override
    public void reportFlag(boolean flag, String message) {
        if (this.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ConstantKeys.MESSAGE_TYPE_KEY, 48);
            bundle.putBoolean(ConstantKeys.FLAG_VALUE_KEY, flag);
            this.listener.onResult(bundle);
        }
    }

    @Override
    public void notifyStart(Context context, Bundle bundle) {
        if (this.listener != null) {
            this.listener.onResult(bundle);
        }
        if (HandlerRegistry.getHandler() != null) {
            HandlerRegistry.getHandler().onStartup(context, bundle);
        }
    }

    @Override
    public boolean verifyInstall(Context context, boolean verified) {
        String packageName = context.getPackageName();
        boolean result = true;
        if (verified) {
            return true;
        }
        if (packageName.equals(StringDecoder.decode(""))) {
            return true;
        }
        try {
            // Class.forName also initializes the class it finds. Linkage errors and initializer
            // failures are not caught here and propagate to the caller.
            Class.forName(new StringBuilder().insert(0, StringDecoder.decode("")).append(context.getPackageName()).append(StringDecoder.decode("")).toString());
        } catch (ClassNotFoundException e) {
            DebugLog.warn(StringDecoder.decode(""), e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    public void reportMessage(Context context, Bundle bundle, String message) {
        if (this.listener != null) {
            Bundle messageBundle = new Bundle();
            messageBundle.putInt(ConstantKeys.MESSAGE_TYPE_KEY, 65);
            messageBundle.putString(ConstantKeys.MESSAGE_TEXT_KEY, message);
            this.listener.onResult(messageBundle);
        }
    }
}
