/*
 * Receives byte progress for a request, bytes done out of total size.
 */
package com.b.a.a.client;

public interface ProgressListener<T> {

    void onProgress(T request, long bytesDone, long bytesSize);
}
