/*
 * Defines the single update stream event code, NEED_UPDATE, valued 1 rather than 0.
 */
package com.talnelia.ssa.enums;

public class UpdateStreamEventEnum {

    public final static int NEED_UPDATE = 1;
}
