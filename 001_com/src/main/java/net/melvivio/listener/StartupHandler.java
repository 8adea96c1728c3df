/*
 * Callback invoked by SessionReporter.notifyStart with the same bundle the listener just received.
 */
package net.melvivio.listener;

import android.content.Context;
import android.os.Bundle;

public interface StartupHandler {
    void onStartup(Context context, Bundle bundle);
}
