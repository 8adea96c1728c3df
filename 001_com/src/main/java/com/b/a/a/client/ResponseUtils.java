package com.b.a.a.client;

import com.sdk.net.http.util.Logger;
import com.sdk.net.http.model.BaseResponse;
import com.b.a.a.model.ResponseConverter;

import e.ab;
import e.r;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {

    /**
     * A key that repeats keeps only the last value put.
     */
    public static Map<String, String> parseHeaders(ab httpResponse) {
        Map<String, String> headers = new HashMap<>();
        r rawHeaders = httpResponse.e();
        for (int i = 0; i < rawHeaders.a(); i++) {
            headers.put(rawHeaders.a(i), rawHeaders.b(i));
        }
        return headers;
    }

    /**
     * The request id is read from "X-Reqid" only when c() returns false.
     */
    private static void fillResponse(ab httpResponse, BaseResponse response) {
        response.setStatusCode(httpResponse.b());
        Map<String, String> headers = parseHeaders(httpResponse);
        response.setHeaders(headers);
        if (!httpResponse.c()) {
            response.setRequestId(headers.get("X-Reqid"));
        }
        String body;
        // When f() is null, the body becomes a fixed JSON error with code 500, so callers always
        // get a non-null body. "Service error" is the fallback if building that JSON fails.
        if (httpResponse.f() == null) {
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
            body = httpResponse.f().d();
        }
        response.setBody(body);
    }

    /**
     * Turns every response into a Response, whatever its status. It never throws on an error
     * status itself.
     */
    public static class ErrorParser implements ResponseConverter {

        @Override
        public Object convert(ab httpResponse) {
            return this.parse(httpResponse);
        }

        public Response parse(ab httpResponse) {
            Response response = new Response();
            ResponseUtils.fillResponse(httpResponse, response);
            return response;
        }

    }

}
