/*
 * Integer event codes 0 to 7 for server request handling, plus one String constant.
 */
package com.talnelia.ssa.lib.enums;

public class ServerRequestManagerEventEnum {
    public static final int CHECKING = 0;
    public static final int DOWNLOADING = 1;
    public static final int INSTALLING = 2;
    public static final int REBOOTING = 3;
    public static final int UPDATE_PROGRESS = 4;
    public static final int CLEAR = 5;
    public static final int OPEN_MENU = 6;
    public static final int MESSAGES_REFRESHED = 7;

    /**
     * A String value rather than an int code, so it shares no numbering with the event codes
     * above.
     */
    public static final String PROGRESS = "Progress";
}
