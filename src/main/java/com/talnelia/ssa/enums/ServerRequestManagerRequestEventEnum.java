/*
 * Defines request result codes from 0 to 13 with no gaps: success is 0 and every other value names
 * a separate non-success outcome.
 */
package com.talnelia.ssa.enums;

public class ServerRequestManagerRequestEventEnum {

    /**
     * Only this code means success, so a check for failure can test for any value other than 0.
     */
    public final static int SUCCESS = 0;
    public final static int EMPTY_RESPONSE = 1;
    public final static int RESPONSE_ERROR = 2;
    public final static int RESPONSE_EXCEPTION = 3;
    public final static int UNKNOWN = 4;
    public final static int SIGNATURE_ERROR = 5;
    public final static int EMPTY_DATA = 6;
    public final static int UNKNOWN_PROGRAM_TYPE = 7;
    public final static int ALREADY_REGISTERED = 8;
    public final static int UPDATE_NOT_AVAILABLE = 9;
    public final static int UNEXPECTED_RESPONSE = 10;
    public final static int INVALID_JSON = 11;
    public final static int BIN_NOT_FOUND = 12;
    public final static int GET_ACCOUNTS_PERMISSION_NEED = 13;
}
