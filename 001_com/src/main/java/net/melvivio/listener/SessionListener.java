/*
 * Callback receiving decoded values, a completion signal, and result bundles keyed by
 * ConstantKeys.
 */
package net.melvivio.listener;

import android.os.Bundle;

import net.melvivio.droidx3.text.Decodable;

public interface SessionListener {
    void onDecoded(Decodable decodable);

    void onDone();

    void onResult(Bundle bundle);
}
