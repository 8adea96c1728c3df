/*
 * Integer codes for HttpOperation's status and receiver result codes. COMPLATE is 0 and ERROR is
 * -1.
 */
package com.ixsaro.network.method;

public class HttpOperationStatus {
    public static final int START = 1;
    public static final int DATA_REQ = 2;
    public static final int DATA_RES = 3;
    public static final int COMPLATE = 0;
    public static final int ERROR = -1;
}
