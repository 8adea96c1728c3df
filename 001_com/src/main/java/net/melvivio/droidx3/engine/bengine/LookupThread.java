/*
 * Runs EngineUpdater.readRemoteVersion(input) on its own thread, keeps the answer for getResult,
 * then calls listener; set input and listener before start.
 */
package net.melvivio.droidx3.engine.bengine;

import net.melvivio.padding.ThreadListener;

public class LookupThread extends Thread {
    public String input;
    private String result;

    public ThreadListener<LookupThread> listener;

    public String getResult() {
        return result;
    }

    @Override
    public void run() {
        result = EngineUpdater.readRemoteVersion(input);
        listener.onThread(LookupThread.this);
    }
}
