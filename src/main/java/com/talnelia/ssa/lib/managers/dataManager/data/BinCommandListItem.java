/*
 * Command queue item that can carry a byte array alongside the text command fields it inherits,
 * plus an index and a flag for tracking parts.
 */
package com.talnelia.ssa.lib.managers.dataManager.data;

import com.talnelia.ssa.lib.events.Handler;

public class BinCommandListItem extends CommandListItem {
    private final byte[] _dataPart;
    public int dataPartIndex;
    public boolean updatePartsCount;

    public BinCommandListItem(Handler completeHandler) {
        super(completeHandler);
        _dataPart = null;
        dataPartIndex = 0;
        updatePartsCount = false;
    }

    /**
     * The final array must be set in every constructor; this one leaves dataPartIndex at 0 and
     * updatePartsCount false through Java field defaults.
     */
    public BinCommandListItem(Handler completeHandler, byte[] dataPart) {
        super(completeHandler);
        _dataPart = dataPart;
    }

    public byte[] getDataPart() {
        return _dataPart;
    }
}
