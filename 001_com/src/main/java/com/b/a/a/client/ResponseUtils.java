package com.b.a.a.client;

import com.lansabex.sdk.core.util.Logger;
import com.sdk.net.http.model.BaseResponse;
import com.b.a.a.model.ResponseConverter;

import okhttp3.Headers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {

    /**
     * A key that repeats keeps only the last value put.
     */
    public static Map<String, String> parseHeaders(okhttp3.Response httpResponse) {
        Map<String, String> headers = new HashMap<>();
        Headers rawHeaders = httpResponse.headers();
        for (int i = 0; i < rawHeaders.size(); i++) {
            headers.put(rawHeaders.name(i), rawHeaders.value(i));
        }
        return headers;
    }

    /**
     * The request id is read from "X-Reqid" only when the response is not successful.
     */
    private static void fillResponse(okhttp3.Response httpResponse, BaseResponse response) {
        response.setStatusCode(httpResponse.code());
        Map<String, String> headers = parseHeaders(httpResponse);
        response.setHeaders(headers);
        if (!httpResponse.isSuccessful()) {
            response.setRequestId(headers.get("X-Reqid"));
        }
        String body;
        // When the body is null, the body becomes a fixed JSON error with code 500, so callers always
        // get a non-null body. "Service error" is the fallback if building that JSON fails.
        if (httpResponse.body() == null) {
            JSONObject error = new JSONObject();
            try {
                error.put("code", 500);
                error.put("message", "服务器内部错误");
                body = error.toString();
            } catch (JSONException e) {
                Logger.warn(e.getMessage());
                body = "Service error";
            }
        } else {
            try {
                body = httpResponse.body().string();
            } catch (IOException e) {
                Logger.warn(e.getMessage());
                body = "Service error";
            }
        }
        response.setBody(body);
    }

    /**
     * Turns every response into a Response, whatever its status. It never throws on an error
     * status itself.
     */
    public static class ErrorParser implements ResponseConverter {

        @Override
        public Object convert(okhttp3.Response httpResponse) {
            return this.parse(httpResponse);
        }

        public Response parse(okhttp3.Response httpResponse) {
            Response response = new Response();
            ResponseUtils.fillResponse(httpResponse, response);
            return response;
        }

    }

}
