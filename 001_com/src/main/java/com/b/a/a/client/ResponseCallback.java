/*
 * Delivers a request's outcome, either the parsed response or an error, along with the request.
 */
package com.b.a.a.client;

import com.b.a.a.error.ApiError;
import com.sdk.net.http.model.BaseResponse;

/**
 * Response result handler
 *
 */
public interface ResponseCallback<T1, T2 extends BaseResponse> {

    void onSuccess (T1 request, T2 response);

    void onFailure (T1 request, ApiError error);
}
