/*
 * Integer result codes for server requests: 0 is success, and 1 to 13 each name another outcome.
 */
package com.talnelia.ssa.lib.enums;

public class ServerRequestManagerRequestEventEnum {
    /**
     * The codes run consecutively from 0 to 13 with no gaps, so a test such as code != SUCCESS
     * matches every other outcome.
     */
    public static final int SUCCESS = 0;
    public static final int EMPTY_RESPONSE = 1;
    public static final int RESPONSE_ERROR = 2;
    public static final int RESPONSE_EXCEPTION = 3;
    public static final int UNKNOWN = 4;
    public static final int SIGNATURE_ERROR = 5;
    public static final int EMPTY_DATA = 6;
    public static final int UNKNOWN_PROGRAM_TYPE = 7;
    public static final int ALREADY_REGISTERED = 8;
    public static final int UPDATE_NOT_AVAILABLE = 9;
    public static final int UNEXPECTED_RESPONSE = 10;
    public static final int INVALID_JSON = 11;
    public static final int BIN_NOT_FOUND = 12;
    public static final int GET_ACCOUNTS_PERMISSION_NEED = 13;
}
