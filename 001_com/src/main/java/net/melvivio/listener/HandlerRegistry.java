/*
 * Static access point for the StartupHandler. getHandler may return null, and callers check for
 * that.
 */
package net.melvivio.listener;

public class HandlerRegistry {
    private static boolean initialized;
    private static StartupHandler handler;

    public static StartupHandler getHandler() {
        return handler;
    }
}
