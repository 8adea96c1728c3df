package com.b.a.a.model;

public class RequestState {

    private Object tag;
    /**
     * volatile, so a flag written on one thread is seen on other threads without locking.
     */
    private volatile boolean cancelled;
    private volatile boolean done;
    private volatile e.e_2 call;

    public void setCall(e.e_2 call) {
        this.call = call;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isCancelled() {
        // Counts as cancelled if either the flag or the call reports it. With no call set, only
        // the flag counts.
        boolean cancelled = call != null ? call.b() : false;
        cancelled = this.cancelled || cancelled;
        return cancelled;
    }

    public boolean isDone() {
        return this.done;
    }

    /**
     * RequestExecutor drops states for which this returns true.
     */
    public boolean isFinished() {
        return isCancelled() || isDone();
    }
}
