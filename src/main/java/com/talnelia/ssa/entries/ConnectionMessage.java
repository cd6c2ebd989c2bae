/*
 * Pairs an integer type with an integer event code; the no-argument constructor leaves both at
 * zero.
 */
package com.talnelia.ssa.entries;

public class ConnectionMessage {

    public int type;
    public int event;

    public ConnectionMessage() {
    };

    public ConnectionMessage(int _type, int _event) {
        type = _type;
        event = _event;
    }
}
