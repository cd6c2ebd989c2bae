/*
 * Integer codes that tell the updater (0) apart from the main application (1).
 */
package com.talnelia.ssa.lib.enums;

public class ServerRequestManagerProgramType {
    public static final int UPDATER = 0;
    public static final int MAIN_APPLICATION = 1;
}
