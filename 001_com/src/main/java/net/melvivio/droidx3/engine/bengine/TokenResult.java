package net.melvivio.droidx3.engine.bengine;

/**
 * A thread that fetches the engine's session token.
 */
public class TokenResult extends Thread {

    private String token;

    public String getToken() {
        return token;
    }
}
