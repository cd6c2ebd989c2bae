/*
 * List node for ObjectList; inProgress stops front insertions from going ahead of it.
 */
package com.talnelia.ssa.lib.data;

public class ObjectListItem {
    public boolean inProgress = false;
    public ObjectListItem prev = null;
    public ObjectListItem next = null;
}
