package com.lansabex.sdk.core.common;

/**
 * A failure that is answered to the page as its error code.
 */
public class JsException extends Exception {

    private final int errorCode;

    public JsException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
