/*
 * Lists the states a server request manager can be in, from waiting through device registration to
 * waiting for a program.
 */
package com.talnelia.ssa.enums;

public enum ServerRequestManagerStateEnum {
    WAIT,
    CHECK_DEVICE_STATE,
    CHECK_FOR_UPDATE,
    CHECK_FOR_UPDATE_ON_START,
    DEVICE_REGISTRATION,
    WAIT_PROGRAM;
}
