/*
 * Defines a progress key string and integer event codes from 0 to 7 for checking, downloading,
 * installing, rebooting, progress, clearing, opening the menu and refreshing messages.
 */
package com.talnelia.ssa.enums;

public class ServerRequestManagerEventEnum {

    public final static String PROGRESS = "Progress";

    public final static int CHECKING = 0;
    public final static int DOWNLOADING = 1;
    public final static int INSTALLING = 2;
    public final static int REBOOTING = 3;
    public final static int UPDATE_PROGRESS = 4;
    public final static int CLEAR = 5;
    public final static int OPEN_MENU = 6;
    public final static int MESSAGES_REFRESHED = 7;
}
