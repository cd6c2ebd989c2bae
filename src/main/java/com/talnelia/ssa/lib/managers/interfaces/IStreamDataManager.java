/*
 * Receives raw byte buffers; both Bluetooth and USB providers accept one through
 * initStreamDataManager.
 */
package com.talnelia.ssa.lib.managers.interfaces;

public interface IStreamDataManager {
    void processDeviceResponse(byte[] buffer);
}
