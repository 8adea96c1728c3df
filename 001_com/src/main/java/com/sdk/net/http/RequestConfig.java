package com.sdk.net.http;

/**
 * Settings of a RequestExecutor: worker threads, connect and socket timeouts in milliseconds, and
 * how many times a failed request is retried.
 */
public class RequestConfig {

    private int threadCount = 5;
    private int connectTimeout = 15000;
    private int socketTimeout = 30000;
    private int retryCount = 2;

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
