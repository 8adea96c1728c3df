/*
 * Wraps a lower-level cause with a skip-retry flag that defaults to false; RetryPolicy refuses any
 * retry when the flag is set.
 */
package com.b.a.a.exception;

public class NetworkException extends Exception {

    private Boolean skipRetry = false;

    public NetworkException() {
        super();
    }

    public NetworkException(String message, Throwable cause) {
        this(message, cause, false);
    }

    public NetworkException(String message, Throwable cause, Boolean skipRetry) {
        super(message, cause);
        this.skipRetry = skipRetry;
    }

    public Boolean getSkipRetry() {
        return skipRetry;
    }
}
