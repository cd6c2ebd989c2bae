package com.talnelia.ssa.lib.data.enums;

/**
 * Plain int codes rather than a Java enum: FRONT is -1 and BACK is 1.
 */
public class ObjectListInsertType {
    //в начало и конец соответственно
    public final static int FRONT = -1;
    public final static int BACK = 1;
}
