/*
 * Minimal data-link contract: state queries, typed byte-array writes with a confirm flag, and
 * disconnect.
 */
package com.talnelia.ssa.lib.managers.interfaces;

public interface IDataProvider {
    boolean isEnabled();
    boolean isConnected();
    void write(int type, boolean confirm, byte[] data);
    void disconnect();
}
