package com.b.a.a.model;

/**
 * Supported http methods
 *
 */
public enum HttpMethod {
    /**
     * Only these six methods can be expressed; PATCH or TRACE cannot.
     */
    DELETE, GET, HEAD, POST, PUT, OPTIONS
}
