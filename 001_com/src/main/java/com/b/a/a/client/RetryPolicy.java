/*
 * Decides whether a failed attempt should run again, given the exception and the number of retries
 * already made; the default limit is two.
 */
package com.b.a.a.client;

import com.b.a.a.exception.HttpException;
import com.b.a.a.exception.NetworkException;
import com.lansabex.sdk.core.util.Logger;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public class RetryPolicy {

    private int maxRetries = 2;

    public RetryPolicy() {
    }

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean shouldRetry(Exception exception, int retryCount) {
        // The limit is checked first: with maxRetries 2, a retryCount of 2 is refused whatever the
        // error.
        if (retryCount >= this.maxRetries) {
            return false;
        }
        if (exception instanceof NetworkException) {
            if (((NetworkException) exception).getSkipRetry()) {
                return false;
            }
            Throwable cause = exception.getCause();
            // A socket timeout is also an InterruptedIOException, so it is excluded here and stays
            // retryable, while other interruptions stop.
            if ((cause instanceof InterruptedIOException) && !(cause instanceof SocketTimeoutException)) {
                Logger.warn("[shouldRetry] - is interrupted!");
                return false;
            }
            if (cause instanceof IllegalArgumentException) {
                return false;
            }
            if (cause instanceof SSLException) {
                return false;
            }
            Logger.debug("shouldRetry - " + exception.toString());
            if (cause != null) {
                cause.printStackTrace();
            }
        } else {
            // Only 408 and 5xx statuses retry, except 579; for example 503 retries, while 579 and
            // 404 do not.
            if (exception instanceof HttpException) {
                return ((HttpException) exception).getStatusCode() == 408
                        || (((HttpException) exception).getStatusCode() >= 500 && ((HttpException) exception).getStatusCode() != 579);
            }
            return false;
        }
        // Reached only by network errors not ruled out above.
        return true;
    }
}
