/*
 * Handles the actions sent by notification buttons on a background worker thread. An action
 * holding both markers carries a name and a path. Depending on its prefix, the service either
 * opens a removal or uninstall dialog, or reports straight to the handler in CheckerRegistry. Each
 * branch records the item through BuildFlags first. It then cancels the item's notification and,
 * if it is showing, the fixed notification -15584170. A different, exactly matching action only
 * reports this app's own package name to the handler. A null intent or null action does nothing.
 */
package net.melvivio.droidx3.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import net.melvivio.padding.StringCrypto;
import net.melvivio.droidx3.checker.CheckerRegistry;
import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.engine.ScanItem;
import net.melvivio.droidx3.update.BuildFlags;
import net.melvivio.droidx3.update.DebugLog;
import net.melvivio.droidx3.view.DialogRemoveFile;
import net.melvivio.droidx3.view.DialogUnInstall;

public class NotificationActionIntentService extends IntentService {

    private static final String tag = StringCrypto.decrypt("");

    public NotificationActionIntentService() {
        // IntentService uses this string as the name of its worker thread.
        super(ScanItem.decode(""));
    }

    @Override
    public void onHandleIntent(Intent intent) {

        if (intent != null) {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(StringCrypto.decrypt(""));
            String action = intent.getAction();

            if (action != null && action.contains(ScanItem.decode(""))
                    && action.contains(StringCrypto.decrypt(""))) {

                // The action carries the name between the two markers and the path after the first one
                String pkgName = action.substring(action.indexOf(ScanItem.decode("")) + 3, action.indexOf(StringCrypto.decrypt("")));
                // Both substrings start three characters past the index of the first marker. So
                // with that index at 5, the name is offsets 8 up to the second marker and the path
                // is offset 8 to the end. The second marker must lie at or after offset 8, or
                // substring throws.
                String pkgPath = action.substring(action.indexOf(ScanItem.decode("")) + 3);

                // The name goes in as the code and the path as the label, so BuildFlags.record
                // sees both.
                NativeStrings strings = new NativeStrings();
                strings.setCode(pkgName);
                strings.setLabel(pkgPath);

                DebugLog.debug(StringCrypto.decrypt(""), ScanItem.decode("") + pkgName + StringCrypto.decrypt("") + pkgPath);

                if (action.startsWith(ScanItem.decode(""))) {
                    // A name with this prefix is treated as a file and recorded with type 4. Any
                    // other name is treated as an app and recorded with type 3.
                    if (pkgName.startsWith(StringCrypto.decrypt(""))) {
                        BuildFlags.record(strings, 4);

                        try {
                            Intent popupIntent = new Intent(getApplicationContext(), DialogRemoveFile.class);
                            // NEW_TASK is needed because the activity is started from a service
                            // context, not from an activity.
                            popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The file dialog receives the path as its action, while the uninstall
                            // dialog below receives the name.
                            popupIntent.setAction(pkgPath);
                            popupIntent.putExtra(ScanItem.decode(""), true);

                            startActivity(popupIntent);
                        } catch (Exception e) {
                            // If the dialog cannot be started, the handler gets the same file
                            // result the dialog would have led to.
                            DebugLog.error(StringCrypto.decrypt(""), ScanItem.decode(""));
                            if (CheckerRegistry.getHandler() != null) {
                                CheckerRegistry.getHandler().onCheck(true);
                            }
                        }
                    } else {
                        BuildFlags.record(strings, 3);

                        try {
                            Intent popupIntent = new Intent(getApplicationContext(), DialogUnInstall.class);
                            popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            popupIntent.setAction(pkgName);
                            popupIntent.putExtra(StringCrypto.decrypt(""), false);

                            startActivity(popupIntent);
                        } catch (Exception e) {
                            DebugLog.error(ScanItem.decode(""), StringCrypto.decrypt(""));
                            if (CheckerRegistry.getHandler() != null) {
                                CheckerRegistry.getHandler().onCheck(false, null);
                            }
                        }
                    }
                    if (manager != null) {
                        // The item's notification id is the name's hashCode, so whoever posts it
                        // must use the same id.
                        manager.cancel(pkgName.hashCode());
                    }
                } else if (action.startsWith(ScanItem.decode(""))) {
                    if (pkgName.startsWith(StringCrypto.decrypt(""))) {
                        BuildFlags.record(strings, 4);
                        if (CheckerRegistry.getHandler() != null) {
                            CheckerRegistry.getHandler().onCheck(true);
                        }
                    } else {
                        BuildFlags.record(strings, 3);
                        if (CheckerRegistry.getHandler() != null) {
                            CheckerRegistry.getHandler().onCheck(false, null);
                        }
                    }
                    if (manager != null) {
                        manager.cancel(pkgName.hashCode());
                    }
                }

                // This runs whenever both markers were present, even if neither prefix matched.
                if (NotificationUtil.isShowing(getApplicationContext(), -15584170)) {
                    if (manager != null) {
                        manager.cancel(-15584170);
                    }
                }
            } else if (action != null && action.equals(ScanItem.decode(""))) {
                if (CheckerRegistry.getHandler() != null) {
                    CheckerRegistry.getHandler().onCheck(true, this.getPackageName());
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps IntentService's default start handling and return value.
        return super.onStartCommand(intent, flags, startId);
    }
}
