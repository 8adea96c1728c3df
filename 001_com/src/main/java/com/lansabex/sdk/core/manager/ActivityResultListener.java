package com.lansabex.sdk.core.manager;

import android.content.Intent;

/**
 * Hears the hybrid activity's results.
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
