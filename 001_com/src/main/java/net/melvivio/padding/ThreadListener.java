/*
 * Generic callback that receives a Thread, or a subclass E, to act on.
 */
package net.melvivio.padding;

public interface ThreadListener<E extends Thread> {
    void onThread(E thread);
}
