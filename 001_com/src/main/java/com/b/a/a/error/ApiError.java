/*
 * Carries a failure either as a server code and message or as a client-side cause, and describe
 * renders both into one text.
 */
package com.b.a.a.error;

import android.text.TextUtils;

import com.lansabex.sdk.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API error model class
 */
public class ApiError {
    // For service error
    private int code;

    private String message;

    // For client error
    private Throwable cause;

    public ApiError() {}

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    public ApiError(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Parses msg as a JSON object and adds the request id under X-Reqid; the code stays 0, and an
     * empty msg leaves the message null. Malformed JSON propagates as a JSONException rethrown
     * through sneakyThrow without being declared.
     */
    public static ApiError withRequestId(String msg, String reqId) {
        try {
            ApiError error = new ApiError();
            if (!TextUtils.isEmpty(msg)) {
                JSONObject errorJSON = new JSONObject(msg);
                errorJSON.put("X-Reqid", reqId);
                error.message = errorJSON.toString();
            }
            return error;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * For example, message "m" with a cause gives "m { ClientMsg: ... }", and with neither the
     * result is an empty string.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        if (message != null) {
            sb.append(message);
        }
        if (cause != null) {
            sb.append(" { ");
            sb.append("ClientMsg: ").append(Logger.format(cause));
            sb.append(" }");
        }
        return sb.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
