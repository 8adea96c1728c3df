/*
 * A plain holder that the ResponseConverter's result is cast to. RequestCallable reads the status
 * code to choose between success and failure, and reads the body to build the failure's error.
 */
package com.sdk.net.http.model;

import java.util.Map;

/**
 * What an HTTP response leaves: status code, headers, request id and body text.
 */
public class BaseResponse {

    /**
     * 400 or above makes RequestCallable throw HttpException and retry or fail.
     */
    private int statusCode;
    private Map<String, String> headers;
    private String requestId;
    private String body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
