/*
 * Command event kinds, covering general commands, stream control and a single scan.
 */
package com.talnelia.ssa.lib.managers.enums;

public enum DataManagerEventEnum {
    EXECUTE_COMMAND,
    CANCEL_COMMAND,
    COMPLETE_COMMAND,
    RESTART_COMMAND,
    START_STREAM_COMMAND,
    PAUSE_STREAM_COMMAND,
    RESUME_STREAM_COMMAND,
    SINGLE_SCAN_COMMAND
}
