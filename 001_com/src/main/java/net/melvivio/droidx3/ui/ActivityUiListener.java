/*
 * Hooks that the library's screens and checks call on the host: setting up a screen's views,
 * supplying a title, showing info, and reporting status, enabled state, flags, start events,
 * install verification and messages.
 */
package net.melvivio.droidx3.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The host's side of the library's screens and checks (SessionReporter implements it).
 */
public interface ActivityUiListener {

    void initViews(Activity activity, TextView textView, ImageView imageView, ImageButton imageButton);

    String getTitle();

    void showInfo(Context context, String label, String detail, TextView textView);

    void reportStatus(String status);

    void reportEnabled(boolean enabled);

    void reportFlag(boolean flag, String message);

    void notifyStart(Context context, Bundle bundle);

    /**
     * Takes a verified flag and returns the host's own boolean answer.
     */
    boolean verifyInstall(Context context, boolean verified);

    void reportMessage(Context context, Bundle bundle, String message);
}
