/*
 * Turns a package broadcast with a matching action into a Bundle event. The event carries code 65
 * and the package name, and is passed to the CheckerRegistry handler if one is registered.
 */
package net.melvivio.droidx3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.melvivio.droidx3.checker.CheckerRegistry;
import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.update.DebugLog;

public class PackageDataReceiver extends BroadcastReceiver {

  private final String tag = PackageDataReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(CheckerRegistry.decode(""))) {
      // Drops as many leading characters from the data URI as the decoded prefix is long, leaving
      // the package name.
      String pkgName = intent.getData().toString().substring(NativeStrings.decode("").length());

      DebugLog.debug(tag, CheckerRegistry.decode("") + pkgName);

      if (pkgName != null) {
        DebugLog.debug(tag, NativeStrings.decode("") + pkgName);

        Bundle bundle = new Bundle();
        // Event code 65 separates this event from the code 64 sent by PackageEventReceiver.
        bundle.putInt(CheckerRegistry.decode(""), 65);
        bundle.putString(NativeStrings.decode(""), pkgName);
        bundle.putString(CheckerRegistry.decode(""), NativeStrings.decode(""));

        if (CheckerRegistry.getHandler() != null) {
          // Unlike PackageEventReceiver, the name is also passed as a third argument.
          CheckerRegistry.getHandler().onEvent(context, bundle, pkgName);
        }
      }
    }
  }
}
