/*
 * On token completion, marks EngineUpdater not ready and stores the thread's token.
 */
package net.melvivio.droidx3.engine.bengine;

import net.melvivio.padding.ThreadListener;

public class TokenCallback implements ThreadListener<TokenResult> {

    @Override
    public void onThread(TokenResult t) {

        EngineUpdater.setReady(false);
        EngineUpdater.setToken(t.getToken());
    }
}
