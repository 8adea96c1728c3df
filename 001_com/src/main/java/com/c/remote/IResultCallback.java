package com.c.remote;

import android.os.IInterface;

/**
 * A client's callback that the page service holds until the client unregisters it.
 */
public interface IResultCallback extends IInterface {
}
