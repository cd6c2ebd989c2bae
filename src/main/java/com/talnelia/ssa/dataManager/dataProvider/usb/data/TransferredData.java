/*
 * Pairs a receive buffer with the count of its bytes actually filled by one read.
 */
package com.talnelia.ssa.dataManager.dataProvider.usb.data;

public class TransferredData {

    // ------------------------------------------------------------------------

    public byte[] bytes;

    public int length;

    // ------------------------------------------------------------------------
}
