/*
 * Adds to IDataProvider a USB connection-state handler, a stream data manager hook and a connect
 * that takes no arguments.
 */
package com.talnelia.ssa.lib.managers.interfaces;

import com.talnelia.ssa.lib.events.Handler;

public interface IUsbDataProvider extends IDataProvider {
    void initUsbConnectionStateHandler(Handler usbConnectionStateHandler);
    void initStreamDataManager(IStreamDataManager streamDataManager);
    void connect();
}
