/*
 * Defines two HTTP request outcome codes: success as 0 and failure as 1.
 */
package com.talnelia.ssa.enums;

public class ServerRequestManagerHttpRequestEventEnum {

    public final static int SUCCESS = 0;
    public final static int FAIL = 1;
}
