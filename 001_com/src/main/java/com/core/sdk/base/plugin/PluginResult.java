/*
 * Turns a plug-in status and message into the JSON text that BasePlugin puts into its handler
 * message. keepCallback is stored for callers to read and does not appear in the JSON.
 */
package com.core.sdk.base.plugin;

import kr.co.ixsaro.hybrid.AhoResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plug-in's answer as the SSO and screen-lock handlers read it: {"status":code,"message":m}, where a
 * message that is a JSON object stays one.
 */
public class PluginResult extends AhoResult {

    private final boolean keepCallback;

    public PluginResult(int status) {
        this(status, "", false);
    }

    public PluginResult(int status, String message) {
        this(status, message, false);
    }

    public PluginResult(int status, String message, boolean keepCallback) {
        super(status, message);
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", getCode());
            String message = (String) getResult();
            try {
                // A message that parses as an object is nested: "{\"a\":1}" with status 0 gives
                // {"status":0,"message":{"a":1}}. "ok" or "" fails to parse and is stored as a
                // string.
                json.put("message", new JSONObject(message));
            } catch (JSONException notAnObject) {
                json.put("message", message);
            }
        } catch (JSONException e) {
            // Errors from put are rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
