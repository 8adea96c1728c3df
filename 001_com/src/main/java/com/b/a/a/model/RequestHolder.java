/*
 * Bundles one request with the shared HTTP client, its optional callback and progress listener,
 * and the cancellation state; the executor fills it, and the pending response cancels through its
 * state.
 */
package com.b.a.a.model;

import com.b.a.a.client.ProgressListener;
import com.b.a.a.client.ResponseCallback;

import okhttp3.OkHttpClient;

public class RequestHolder<T> {

    /**
     * Null unless the request was submitted with a context, which is why the pending response
     * checks it before cancelling.
     */
    private RequestState state;

    private T request;
    private ResponseCallback callback;
    private ProgressListener listener;
    private OkHttpClient client;

    public RequestHolder(OkHttpClient client, T request) {
        this.client = client;
        this.request = request;
    }

    public T getRequest() {
        return request;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setState(RequestState state) {
        this.state = state;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public RequestState getState() {
        return state;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public ProgressListener getListener() {
        return listener;
    }
}
