/*
 * Adds to IDataProvider an address-based connect with a callback, a per-address connection check,
 * two handler setters, a stream data manager hook, and a disconnect taking a message string.
 */
package com.talnelia.ssa.lib.managers.interfaces;

import com.talnelia.ssa.lib.events.Handler;

public interface IBluetoothDataProvider extends IDataProvider{
    void initConnectionStateHandler(Handler connectionStateHandler);
    void connect(String address, final Handler callback);
    boolean isBluetoothDeviceConnected(String address);
    void initStreamDataManager(IStreamDataManager streamDataManager);
    void disconnect(String message);
    void setConnectionStatusChangedHandler(Handler connectionStatusChangedHandler);
}
