/*
 * Defines program type codes that tell the updater, 0, apart from the main application, 1.
 */
package com.talnelia.ssa.enums;

public class ServerRequestManagerProgramType {

    public final static int UPDATER = 0;
    public final static int MAIN_APPLICATION = 1;
}
