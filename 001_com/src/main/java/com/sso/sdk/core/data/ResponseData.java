package com.sso.sdk.core.data;

/**
 * What a plug-in hands to its handler as msg.obj: the result JSON and, for a named result, its name.
 */
public class ResponseData {

    private final String name;
    private final String result;

    public ResponseData(String name, String result) {
        this.name = name;
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
