/*
 * Tracks one request's cancellation and completion and links to its HTTP call once set, so the
 * executor can prune finished entries and cancel calls in flight.
 */
package com.b.a.a.model;

public class RequestState {

    private Object tag;
    private volatile boolean cancelled;
    private volatile boolean done;
    private volatile okhttp3.Call call;

    public void setCall(okhttp3.Call call) {
        this.call = call;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Marks the request cancelled and cancels its call, which ends a transfer under way.
     */
    public void cancel() {
        this.cancelled = true;
        // If no call is set yet, only the flag is raised, and the request still reports cancelled.
        if (call != null) {
            call.cancel();
        }
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isCancelled() {
        // Also counts a call cancelled directly through OkHttp, not only one cancelled through
        // this class.
        boolean cancelled = call != null ? call.isCanceled() : false;
        cancelled = this.cancelled || cancelled;
        return cancelled;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isFinished() {
        return isCancelled() || isDone();
    }
}
