/*
 * Runs HTTP requests on a fixed thread pool with one shared OkHttp client built from the optional
 * config. Each execute call wraps the request, callback and progress listener in a holder, pairs
 * it with a callable that gets an error parser and the retry count, and submits it. With a
 * context, a cancellable state carrying the tag goes on the holder and into that context's list,
 * and the returned pending response cancels through it.
 */
package com.b.a.a.client;

import android.content.Context;

import com.sdk.net.http.RequestConfig;
import com.b.a.a.model.PendingResponse;
import com.sdk.net.http.model.RequestCallable;
import com.b.a.a.model.RequestHolder;
import com.b.a.a.model.RequestState;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {

    private ExecutorService executor;
    private OkHttpClient httpClient;
    /**
     * Weak keys let a context's list of states be dropped once the context itself is no longer
     * referenced elsewhere.
     */
    private Map<Context, List<RequestState>> requestContexts;
    private int retryCount;

    public RequestExecutor(RequestConfig config) {
        // Connection-failure retry and response caching are turned off in the client itself.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(false).cache((okhttp3.Cache) null);
        // Without a config the pool has five threads, OkHttp's default timeouts and dispatcher
        // apply, and the retry count stays 0.
        int threadCount = 5;
        if (config != null) {
            Dispatcher connectionPool = new Dispatcher();
            threadCount = config.getThreadCount();
            // The dispatcher's request cap matches the pool size; a thread count of 3 gives three
            // worker threads and at most three concurrent calls.
            connectionPool.setMaxRequests(threadCount);
            builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                    .dispatcher(connectionPool);
            retryCount = config.getRetryCount();
        }
        executor = Executors.newFixedThreadPool(threadCount);
        httpClient = builder.build();
        requestContexts = new WeakHashMap<>();
    }

    private PendingResponse submit(RequestHolder wrapper, Callable callable, Context context, Object tag) {
        if (context != null) {
            RequestState state = new RequestState();
            state.setTag(tag);
            wrapper.setState(state);
            List<RequestState> requestList = requestContexts.get(context);
            if (requestList == null) {
                requestList = new CopyOnWriteArrayList<>();
                requestContexts.put(context, requestList);
            }
            requestList.add(state);

            // Each submission also drops finished (cancelled or done) states from this context's
            // list, so it does not keep growing with completed requests.
            for (int i = 0; i < requestList.size(); ++i) {
                if (requestList.get(i).isFinished()) {
                    requestList.remove(i);
                }
            }
        }
        // The holder travels with the future so that cancel can reach its state.
        return PendingResponse.create(executor.submit(callable), wrapper);
    }

    public PendingResponse<Response> execute(RequestWithListener request, ResponseCallback<RequestWithListener, Response> handler, Context context) {
        return this.execute(request, handler, context, null);
    }

    public PendingResponse<Response> execute(RequestWithListener request, ResponseCallback<RequestWithListener, Response> handler, Context context, Object tag) {
        // holder
        RequestHolder<RequestWithListener> wrapper = new RequestHolder<>(httpClient, request);
        if (handler != null) {
            wrapper.setCallback(handler);
        }
        if (request.getListener() != null) {
            wrapper.setListener(request.getListener());
        }

        // Response parser
        ResponseUtils.ErrorParser errorParser = new ResponseUtils.ErrorParser();

        // callable
        RequestCallable callable = new RequestCallable(request, errorParser, wrapper, retryCount);

        // Submit
        return this.submit(wrapper, callable, context, tag);
    }

}
