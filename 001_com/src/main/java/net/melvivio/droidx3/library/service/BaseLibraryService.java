package net.melvivio.droidx3.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import net.melvivio.droidx3.checker.CheckerRegistry;
import net.melvivio.droidx3.text.Decodable;
import net.melvivio.listener.SessionListener;
import net.melvivio.listener.SessionReporter;

/**
 * The library's service in the host app: while it runs, the library's screens report through it
 * (a SessionReporter), and what they report goes on to the host's event handler.
 */
public class BaseLibraryService extends Service implements SessionListener {

    @Override
    public void onCreate() {
        super.onCreate();
        net.melvivio.droidx3.ui.CheckerRegistry.setChecker(new SessionReporter(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        net.melvivio.droidx3.ui.CheckerRegistry.setChecker(null);
        super.onDestroy();
    }

    @Override
    public void onDecoded(Decodable decodable) {
    }

    @Override
    public void onDone() {
        stopSelf();
    }

    @Override
    public void onResult(Bundle bundle) {
        if (CheckerRegistry.getHandler() != null) {
            CheckerRegistry.getHandler().onEvent(this, bundle);
        }
    }
}
