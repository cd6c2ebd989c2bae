/*
 * Contract for a link that reports its state, writes bytes to the device or generator, and
 * disconnects.
 */
package com.talnelia.ssa.dataManager.interfaces;

import com.talnelia.ssa.SettingsManager;

public interface IDataProvider {
    boolean isConnected();
    boolean isEnabled();
    void write(byte[] message);
    void writeToGenerator(byte[] message);
    void initSettingsManager(SettingsManager settingsManager);
    void disconnect();
}
