/*
 * Extends the base request with a progress listener, which execute copies onto the request holder,
 * plus extra header and parameter maps that have only setters.
 */
package com.b.a.a.client;

import com.b.a.a.model.Request2;

import java.util.Map;

/**
 * Request carrying a progress listener
 */
public class RequestWithListener extends Request2 {

    private ProgressListener<RequestWithListener> listener;
    private Map<String, String> headers2;
    private Map<String, String> params2;

    public ProgressListener<RequestWithListener> getListener() {
        return this.listener;
    }

    public void setListener(ProgressListener<RequestWithListener> listener) {
        this.listener = listener;
    }

    public void setHeaders2(Map<String, String> headers2) {
        this.headers2 = headers2;
    }

    public void setParams2(Map<String, String> params2) {
        this.params2 = params2;
    }
}
