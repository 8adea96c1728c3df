/*
 * Runs one request in a loop of attempts. Each attempt checks for cancellation, then calls send,
 * which builds the OkHttp request with build and body, executes it and converts the response. A
 * status of 400 or more becomes an HttpException. Any failure is passed to RetryPolicy with the
 * attempt index, and once the policy declines, the callback's onFailure gets an ApiError. The
 * state is marked done on every path, and call returns the response or null.
 */
package com.sdk.net.http.model;

import com.b.a.a.client.ProgressListener;
import com.b.a.a.client.ResponseCallback;
import com.b.a.a.client.RetryPolicy;
import com.b.a.a.error.ApiError;
import com.b.a.a.exception.HttpException;
import com.b.a.a.exception.NetworkException;
import com.b.a.a.model.HttpMethod;
import com.b.a.a.model.Request2;
import com.b.a.a.model.RequestHolder;
import com.b.a.a.model.RequestState;
import com.b.a.a.model.ResponseConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The executor's core: sends the request through the holder's client, converts the response, retries per
 * RetryPolicy, and reports to the holder's callback (success, failure) and listener (upload progress).
 */
public class RequestCallable<T extends Request2> implements Callable<BaseResponse> {

    private final T request;
    private final ResponseConverter converter;
    private final RequestHolder<T> holder;
    private final RetryPolicy retryPolicy;

    public RequestCallable(T request, ResponseConverter converter, RequestHolder<T> holder, int retryCount) {
        this.request = request;
        this.converter = converter;
        this.holder = holder;
        // How many retries are made is decided by RetryPolicy from this count.
        this.retryPolicy = new RetryPolicy(retryCount);
    }

    @SuppressWarnings("unchecked")
    @Override
    public BaseResponse call() {
        ResponseCallback callback = holder.getCallback();
        RequestState state = holder.getState();
        try {
            for (int attempt = 0; ; attempt++) {
                // Cancellation is checked before every attempt, including retries, so a cancelled
                // request fails without being sent again.
                if (state != null && state.isCancelled()) {
                    throw new NetworkException("Canceled", new IOException("Canceled"), true);
                }
                try {
                    BaseResponse response = send(state);
                    // The status check runs inside the try, so an HTTP 503 goes through the same
                    // retry decision as a network error. Once retries end, it reaches the
                    // HttpException catch with its status and body.
                    if (response.getStatusCode() >= 400) {
                        throw new HttpException(response.getStatusCode(), response.getBody(), "HTTP " + response.getStatusCode());
                    }
                    if (callback != null) callback.onSuccess(request, response);
                    return response;
                } catch (Exception e) {
                    // attempt counts from 0. Rethrowing the same exception lets the outer catches
                    // tell HTTP errors from the rest.
                    if (!retryPolicy.shouldRetry(e, attempt)) throw e;
                }
            }
        } catch (HttpException e) {
            // ApiError gets the status and the body, for example 404 and the error page text.
            if (callback != null) callback.onFailure(request, new ApiError(e.getStatusCode(), e.getBody()));
        } catch (Exception e) {
            if (callback != null) callback.onFailure(request, new ApiError(e));
        } finally {
            // Runs after the success or failure callback.
            if (state != null) state.setDone(true);
        }
        // Every failure returns null, so callers learn the reason only through the callback.
        return null;
    }

    private BaseResponse send(RequestState state) throws NetworkException {
        OkHttpClient client = holder.getClient();
        // A positive per-request timeout gives a derived client with that call timeout in
        // milliseconds; the holder's client stays unchanged.
        if (request.getTimeout() > 0) {
            client = client.newBuilder().callTimeout(request.getTimeout(), TimeUnit.MILLISECONDS).build();
        }
        Call call = client.newCall(build());
        // Each attempt's Call is stored before it runs and replaces the previous attempt's.
        if (state != null) state.setCall(call);
        // The response is closed right after conversion, so the converter must read the body
        // inside convert.
        try (okhttp3.Response response = call.execute()) {
            return (BaseResponse) converter.convert(response);
        } catch (IOException | IllegalArgumentException e) {
            throw new NetworkException(e.getMessage(), e, call.isCanceled());
        }
    }

    private Request build() throws NetworkException {
        // A null method is sent as GET.
        HttpMethod method = request.getMethod() == null ? HttpMethod.GET : request.getMethod();
        Map<String, String> params = request.getParams();
        Request.Builder builder = new Request.Builder();
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) builder.header(h.getKey(), h.getValue());
        }
        RequestBody body = body();
        HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
        // POST with params {a=1} and no body sends the form body a=1. GET with the same params
        // adds ?a=1 to the URL. POST with bytes and params puts the params in the query.
        if ((method == HttpMethod.POST || method == HttpMethod.PUT) && body == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) for (Map.Entry<String, String> p : params.entrySet()) form.add(p.getKey(), p.getValue());
            body = form.build();
        } else if (params != null) {
            // params beside a file, bytes or stream body, or of a bodiless method, go in the query
            for (Map.Entry<String, String> p : params.entrySet()) url.addQueryParameter(p.getKey(), p.getValue());
        }
        builder.url(url.build());
        return builder.method(method.name(), body).build();
    }

    /** The body from bytes, file or stream, reporting what is written to the listener; null when none is set. */
    private RequestBody body() throws NetworkException {
        final MediaType type = request.getContentType() == null ? null : MediaType.parse(request.getContentType());
        final byte[] bytes;
        try {
            // Bytes take precedence over a file, and a file over a stream. The content is read
            // fully into memory, and the stream is closed once it has been read.
            if (request.getBody() != null) bytes = request.getBody();
            else if (request.getFile() != null) bytes = Files.readAllBytes(request.getFile().toPath());
            else if (request.getStream() != null) {
                try (InputStream in = request.getStream()) {
                    bytes = in.readAllBytes();
                }
            } else return null;
        } catch (IOException e) {
            // A failed read becomes a NetworkException, which RetryPolicy then sees.
            throw new NetworkException(e.getMessage(), e, true);
        }
        final ProgressListener<T> listener = holder.getListener();
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                // The length is known in advance, so OkHttp sends a Content-Length header instead
                // of chunked encoding.
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(new ByteArrayInputStream(bytes));
                Buffer chunk = new Buffer();
                long done = 0;
                // Writes up to 8192 bytes at a time and reports the running total. 20000 bytes
                // report 8192, 16384 and 20000, each out of 20000.
                for (long n; (n = source.read(chunk, 8192)) != -1; ) {
                    sink.write(chunk, n);
                    done += n;
                    if (listener != null) listener.onProgress(request, done, bytes.length);
                }
            }
        };
    }
}
