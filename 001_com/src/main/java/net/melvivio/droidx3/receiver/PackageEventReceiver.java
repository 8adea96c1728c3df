/*
 * Forwards a package broadcast with a matching action to the CheckerRegistry handler. It is sent
 * as a Bundle with event code 64 and the full data string. If no handler is registered, it only
 * logs.
 */
package net.melvivio.droidx3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.melvivio.padding.StringCrypto;
import net.melvivio.droidx3.checker.CheckerRegistry;
import net.melvivio.droidx3.engine.ScanItem;
import net.melvivio.droidx3.update.DebugLog;

public class PackageEventReceiver extends BroadcastReceiver {

    private final String tag = PackageEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug(tag, StringCrypto.decrypt("") + intent.getAction());

        if (intent.getAction().equals(ScanItem.decode(""))) {
            String dataString = intent.getDataString();
            DebugLog.debug(tag, StringCrypto.decrypt("") + dataString);

            // Broadcasts without data, or with empty data, are ignored.
            if (dataString != null && !dataString.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putInt(ScanItem.decode(""), 64);
                // The whole data string, including any URI scheme, is passed on unparsed.
                bundle.putString(StringCrypto.decrypt(""), intent.getDataString());
                bundle.putString(ScanItem.decode(""), StringCrypto.decrypt(""));

                if (CheckerRegistry.getHandler() != null) {
                    // The two-argument onEvent is used here, with no separate package name.
                    CheckerRegistry.getHandler().onEvent(context, bundle);
                } else {
                    DebugLog.debug(tag, ScanItem.decode(""));
                }
            }
        }
    }
}
