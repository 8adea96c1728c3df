/*
 * Declares the page-service client operations and holds the one lazily created implementation, a
 * ServiceClientImpl, which getInstance and initialize both create on first use.
 */
package com.sdk.core.internal.service;

import android.content.Context;

import com.c.remote.IPageService;

import java.util.List;
import java.util.Map;

public abstract class ServiceClient {

    private static ServiceClient instance = null;

    public static ServiceClient getInstance() {
        if (instance == null) {
            instance = new ServiceClientImpl();
        }
        return instance;
    }

    /**
     * Builds the same instance as getInstance without returning it, so the client can be created
     * ahead of its first use.
     */
    public static void initialize() {
        if (instance == null) {
            instance = new ServiceClientImpl();
        }
    }

    public abstract Map queryMap(List<String> pageList, String pageNames);

    public abstract void connect(Context context);

    public abstract boolean hasFeature(String str);

    public abstract void disconnect(Context context);

    public abstract IPageService getRemoteService();

    public abstract int getConnectionState();

    public abstract boolean isAvailable();

    public abstract int getServiceVersion();
}
