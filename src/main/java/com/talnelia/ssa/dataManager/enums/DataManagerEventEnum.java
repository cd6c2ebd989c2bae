/*
 * Events for running, restarting, completing or cancelling commands and for starting or stopping
 * streams.
 */
package com.talnelia.ssa.dataManager.enums;

public enum DataManagerEventEnum {
    EXECUTE_COMMAND,
    START_STREAM_COMMAND,
    RESTART_STREAM_COMMAND,
    STOP_STREAM_COMMAND,
    SINGLE_SCAN_COMMAND,
    COMPLETE_COMMAND,
    RESTART_COMMAND,
    CANCEL_COMMAND
}
