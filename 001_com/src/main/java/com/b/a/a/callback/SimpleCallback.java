/*
 * Adapts request-aware callbacks to simpler abstract hooks: failures pass on only the error,
 * successes pass the status code and body, and progress reports are ignored.
 */
package com.b.a.a.callback;

import com.b.a.a.client.ProgressListener;
import com.b.a.a.client.RequestWithListener;
import com.b.a.a.client.Response;
import com.b.a.a.client.ResponseCallback;
import com.b.a.a.error.ApiError;

/**
 * Simple callback
 */
public abstract class SimpleCallback implements ResponseCallback<RequestWithListener, Response>, ProgressListener<RequestWithListener> {

    Response result;
    public abstract void onFailure(ApiError e);

    public abstract void onSuccess(int statusCode, String responseString);

    @Override
    public void onFailure(RequestWithListener request, ApiError error) {
        onFailure(error);
    }

    @Override
    public void onProgress(RequestWithListener request, long bytesDone, long bytesSize) {

    }

    @Override
    public void onSuccess(RequestWithListener request, Response response) {
        // Stored before the hook runs; it stays null until the first success.
        this.result = response;
        onSuccess(response.getStatusCode(), response.getBody());
    }
}
