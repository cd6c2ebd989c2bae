/*
 * Unlike the constant classes beside it, a real Java enum of server request manager states.
 */
package com.talnelia.ssa.lib.enums;

public enum ServerRequestManagerStateEnum {
    WAIT,
    CHECK_DEVICE_STATE,
    CHECK_FOR_UPDATE,
    CHECK_FOR_UPDATE_ON_START,
    DEVICE_REGISTRATION,
    WAIT_PROGRAM
}
