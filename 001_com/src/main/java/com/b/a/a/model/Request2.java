/*
 * Holds the description of one HTTP request: URL, method, headers, parameters, timeout, a body as
 * bytes, stream or file, and a tag, with no validation.
 */
package com.b.a.a.model;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request2 {

    /**
     * A primitive, so it reads 0 until set.
     */
    private long timeout;
    private String url;
    private HttpMethod method;
    /**
     * Headers start as an empty map and parameters as an insertion-ordered map, so the getters
     * return non-null maps until a setter replaces them, possibly with null.
     */
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> params = new LinkedHashMap<>();
    private byte[] body;
    private String contentType;
    private InputStream stream;
    private File file;
    /**
     * A string tag kept on the request itself, separate from the Object tag that execute stores in
     * the request state.
     */
    private String tag;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public File getFile() {
        return this.file;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public byte[] getBody() {
        return this.body;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
