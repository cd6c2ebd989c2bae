/*
 * Defines event codes for update progress, 0, and update completion, 1.
 */
package com.talnelia.ssa.enums;

public class NewVersionUpdateEventEnum {

    public final static int UPDATE_PROGRESS = 0;
    public final static int UPDATE_COMPLETE = 1;
}
