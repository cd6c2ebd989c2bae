/*
 * Mutable state record for one command in a list. It holds the request, header and secret strings,
 * the collected response lines, progress and completion flags, timing values, frequency settings,
 * and counters into points, ranges and tracking points. Only the complete handler and the data
 * part are fixed at construction. Every other field is public and updated by the code that
 * processes the command.
 */
package com.talnelia.ssa.lib.managers.dataManager.data;

import com.talnelia.ssa.lib.data.ObjectListItem;
import com.talnelia.ssa.lib.events.Handler;

import java.util.ArrayList;

public class OldCommandListItem extends ObjectListItem {

    // ------------------------------------------------------------------------
    // Data fields.

    private final Handler _completeHandler;

    public long progressStartTime = 0;

    public String request;

    public String header;

    public String secret;

    public boolean isStreamCommand = false;

    public boolean inResponseReceiving = false;

    public boolean inProgress;

    public boolean isComplete = false;

    /**
     * Starts as an empty list rather than null, so lines can be appended without a check.
     */
    public ArrayList<String> response = new ArrayList<String>();

    public long intermediateFrequency;

    public long startFrequency;

    public long tackingFrequency;

    public long stepFrequency;

    /**
     * Null unless the two-argument constructor supplied an array.
     */
    private final byte[] _dataPart;

    public int dataPartIndex;

    public int pointsCount;

    public long streamStartTime;

    public int level;

    public long processingTime;

    public boolean useOldScanAlgorithm;

    public int frequencyIndex = 0;

    public int lastCheckIndex = 0;

    public int trackingPointIndexMax;

    public int trackingPointIndex;

    public int rangeIndex;

    public long lastResponseTime;

    // ------------------------------------------------------------------------
    // Properties.

    public Handler getCompleteHandler() {

        return _completeHandler;
    }

    public byte[] getDataPart() {

        return _dataPart;
    }

    // ------------------------------------------------------------------------
    // Construction.

    public OldCommandListItem(Handler completeHandler) {

        // Initialization.
        _dataPart = null;
        dataPartIndex = 0;
        pointsCount = 0;
        streamStartTime = 0;
        level = 0;
        processingTime = 0;

        // Initialization.
        _completeHandler = completeHandler;
    }

    /**
     * The given array is stored as is, not copied, so getDataPart() returns the caller's own array
     * and later changes to it show through.
     */
    public OldCommandListItem(Handler completeHandler, byte[] dataPart) {

        // Initialization.
        _dataPart = dataPart;
        dataPartIndex = 0;
        pointsCount = 0;
        streamStartTime = 0;
        level = 0;
        processingTime = 0;

        // Initialization.
        _completeHandler = completeHandler;
    }

    // ------------------------------------------------------------------------
}
