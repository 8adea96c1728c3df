package com.b.a.a.model;

import com.sdk.net.http.model.BaseResponse;

import java.util.concurrent.Future;

public class PendingResponse<T extends BaseResponse> {

    private Future<T> future;
    private RequestHolder wrapper;

    /**
     * Raw types, so the Future's result type is unchecked. The holder travels with the Future.
     */
    public static PendingResponse create(Future future, RequestHolder wrapper) {
        PendingResponse response = new PendingResponse();
        response.future = future;
        response.wrapper = wrapper;
        return response;
    }

    /**
     * Cancels the request; only a request submitted with a Context has a state to cancel.
     */
    public void cancel() {
        if (wrapper.getState() != null) {
            wrapper.getState().cancel();
        }
    }
}
