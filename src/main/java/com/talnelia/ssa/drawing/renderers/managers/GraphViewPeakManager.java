/*
 * Fills a rendering buffer's peak list from its metering-data extremums, once for each enabled
 * marker mode. update clears the list and then runs peak, signal track and multi-peak in that
 * order. Each mode asks getTopExtremums for a number of items. getTopExtremums calls getExtremums
 * repeatedly under a falling amplitude cap to collect the highest items of the active trace, then
 * appends them with their frequency converted from real to virtual. Settings decide which
 * amplitude field counts as the trace, and both search methods pick that field by the same rules.
 */
package com.talnelia.ssa.drawing.renderers.managers;

import com.talnelia.ssa.drawing.renderers.data.GraphViewMeteringData;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;

/**
 * The GraphViewPeakManager class manages the peaks inside a {@link RenderingBuffer}
 */
public class GraphViewPeakManager extends BaseGraphViewManager
{
    /**
     * Updates a RenderingBuffer's peaks
     * @param buffer the buffer to update
     */
    @Override
    public void update(RenderingBuffer buffer)
    {
        if (buffer != null) {
            ArrayList<GraphViewMeteringData> peaks = buffer.getPeaks();

            // Cleared first because getTopExtremums only appends, so every mode below adds to this
            // same list.
            peaks.clear();

            // Retrieve the update data object.
            RenderingBufferUpdateData updateData = buffer.getUpdateData();

            if (updateData.getPeak()) {
                peak(buffer);
            }

            if (updateData.getSignalTrack()) {
                signalTrack(buffer);
            }

            if (updateData.getMultiPeak()) {
                multiPeak(buffer);
            }
        }
    }

    protected void peak(RenderingBuffer buffer)
    {
        // Asks for a single item: the highest one, or the first in list order when several tie at
        // the top.
        getTopExtremums(buffer, 1);
    }

    protected void signalTrack(RenderingBuffer buffer)
    {
        getTopExtremums(buffer, 1);
    }

    protected void multiPeak(RenderingBuffer buffer)
    {
        // A count of zero or less adds nothing, because the search loop never runs.
        int multiPeakNumber = buffer.getUpdateData().getMultiPeakCount();
        getTopExtremums(buffer, multiPeakNumber);
    }

    public void getTopExtremums(RenderingBuffer buffer, int top)
    {
        // Each round accepts only amplitudes strictly below this cap, and the first round has no
        // cap.
        long maxAmplitude = Long.MAX_VALUE;
        ArrayList<GraphViewMeteringData> result = new ArrayList<GraphViewMeteringData>();
        // Starts at -1 so the first round always runs. The loop stops once a round adds nothing,
        // which happens when no amplitude under the cap remains at or above the vertical limit.
        int lastSize = -1;

        // Retrieve the highest extremum repeatedly.
        while (result.size() < top && lastSize != result.size())
        {
            lastSize = result.size();
            // Returns all items tied at the highest amplitude under the cap. Example with top 3
            // and amplitudes 80, 50, 80 and 30: the first round returns both 80s, and the second
            // round, with cap 80, returns 50.
            ArrayList<GraphViewMeteringData> tempTop = getExtremums(buffer, maxAmplitude);

            for (int i = 0; i < tempTop.size(); i++)
            {
                // Tied items beyond the number still needed are dropped, in list order.
                if (result.size() >= top) {
                    break;
                }

                GraphViewMeteringData item = tempTop.get(i);

                // Detect max amplitude.
                if (_settingsManager.getAverage() ||
                        (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 1)) {
                    // The cap takes the same field that getExtremums compared, so the next round
                    // moves strictly below this level.
                    maxAmplitude = item.avgAmplitude;
                }
                else if (_settingsManager.getMinHold() ||
                        (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 2)) {
                    maxAmplitude = item.minHoldAmplitude;
                }
                else if (_settingsManager.getMaxHold() ||
                        (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 3)) {
                    maxAmplitude = item.maxHoldAmplitude;
                }
                else if (_settingsManager.getSpreadingPower() ||
                        (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 4)) {
                    maxAmplitude = item.maxHoldAmplitude;
                }
                else {
                    maxAmplitude = item.amplitude;
                }

                result.add(item);
            }
        }

        // Apply the final set of top extremums to the RenderingBuffer after converting real frequencies to virtual.
        ArrayList<GraphViewMeteringData> peaks = buffer.getPeaks();

        // The items are the buffer's own extremum objects, so the conversion below rewrites their
        // frequency in place.
        for (int i = 0; i < result.size(); i++)
        {
            GraphViewMeteringData peak = result.get(i);
            // An object already in peaks was converted by an earlier mode.
            if (!peaks.contains(peak))
                peak.frequency = Util.realFrequencyToVirtual(buffer, peak.frequency);

            // The item is added even when already present, so an item picked by two modes appears
            // twice.
            peaks.add(peak);
        }
    }

    /**
     * Returns every item among the first getMeteringDataExtremumsCount extremums whose trace
     * amplitude is the highest value strictly below maxAmplitude and not below the vertical
     * minimum limit. An empty list means no item qualifies.
     */
    public ArrayList<GraphViewMeteringData> getExtremums(RenderingBuffer buffer, long maxAmplitude)
    {
        ArrayList<GraphViewMeteringData> result = new ArrayList<GraphViewMeteringData>();

        // Choose the biggest amplitude below maxAmplitude, starting from the vertical minimum limit.
        long localMaxAmplitude = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);
        ArrayList<GraphViewMeteringData> extremums = buffer.getMeteringDataExtremums();
        int meteringDataExtremumsCount = buffer.getMeteringDataExtremumsCount();

        for (int i = 0; i < meteringDataExtremumsCount; i++)
        {
            GraphViewMeteringData peak = extremums.get(i);
            long peakAmplitude = peak.amplitude;

            // Pick the amplitude of the active trace.
            if (_settingsManager.getAverage() ||
                    (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 1)) {
                peakAmplitude = peak.avgAmplitude;
            }
            else if (_settingsManager.getMinHold() ||
                    (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 2)) {
                peakAmplitude = peak.minHoldAmplitude;
            }
            else if (_settingsManager.getMaxHold() ||
                    (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 3)) {
                peakAmplitude = peak.maxHoldAmplitude;
            }
            else if (_settingsManager.getSpreadingPower() ||
                    (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 4)) {
                peakAmplitude = peak.maxHoldAmplitude;
            }

            // A strictly higher value discards all previous candidates.
            if (peakAmplitude > localMaxAmplitude && peakAmplitude < maxAmplitude) {
                localMaxAmplitude = peakAmplitude;

                result.clear();
                result.add(peak);
            }
            else if (peakAmplitude == localMaxAmplitude && peakAmplitude < maxAmplitude) {
                // Equal values are kept together, which is how ties reach getTopExtremums. A value
                // exactly at the starting limit survives only if nothing higher appears.
                result.add(peak);
            }
        }

        return result;
    }
}
