package com.lansabex.sdk.core.util;

/**
 * A failure of a UI service call, carrying the error code that the page's callback gets.
 */
public class CodeException extends Exception {

    private final int code;

    public CodeException(int code) {
        super("error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
