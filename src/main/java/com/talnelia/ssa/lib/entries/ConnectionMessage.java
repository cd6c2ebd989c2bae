/*
 * Pairs an integer type with an integer event; the no-argument constructor leaves both at zero.
 */
package com.talnelia.ssa.lib.entries;

public class ConnectionMessage
{
    public int type;
    public int event;

    public ConnectionMessage() { }

    public ConnectionMessage(int type, int event)
    {
        this.type = type;
        this.event = event;
    }
}
