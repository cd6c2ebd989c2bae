/*
 * Integer codes for update events: 0 reports progress and 1 reports completion.
 */
package com.talnelia.ssa.lib.enums;

public class NewVersionUpdateEventEnum {
    public static final int UPDATE_PROGRESS = 0;
    public static final int UPDATE_COMPLETE = 1;
}
