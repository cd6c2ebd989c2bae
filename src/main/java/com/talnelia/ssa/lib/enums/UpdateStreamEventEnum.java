/*
 * A single integer event code, 1, which signals that an update is needed.
 */
package com.talnelia.ssa.lib.enums;

public class UpdateStreamEventEnum {
    public static final int NEED_UPDATE = 1;
}
