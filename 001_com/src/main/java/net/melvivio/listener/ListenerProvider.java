/*
 * Interface that gives its holder access to a SessionListener.
 */
package net.melvivio.listener;

public interface ListenerProvider {
    SessionListener getListener();
}
