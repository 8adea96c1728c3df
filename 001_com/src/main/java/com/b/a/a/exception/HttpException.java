/*
 * Reports an HTTP-level failure with its status code and body; RetryPolicy retries it on 408, or
 * on 5xx except 579.
 */
package com.b.a.a.exception;

public class HttpException extends Exception {
    private int statusCode;
    private String body;

    public HttpException(int statusCode, String body, String message) {
        super(message);
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
