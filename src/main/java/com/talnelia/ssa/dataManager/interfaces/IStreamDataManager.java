/*
 * Contract for handling incoming text or byte messages and voltage updates.
 */
package com.talnelia.ssa.dataManager.interfaces;

public interface IStreamDataManager {
    void processMessage(String message);
    void processMessage(byte[] buffer);
    void updateVoltage(byte[] buffer);
}
