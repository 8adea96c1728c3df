package com.b.a.a.client;

import com.sdk.net.http.model.BaseResponse;

/**
 * The default response.
 */
public class Response extends BaseResponse {
}
