/*
 * Integer codes for the outcome of an HTTP request: 0 is success and 1 is failure.
 */
package com.talnelia.ssa.lib.enums;

public class ServerRequestManagerHttpRequestEventEnum {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
}
