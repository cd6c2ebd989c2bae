/*
 * Rebuilds a rendering buffer's peak list from its metering extremums. update clears the list,
 * then runs each enabled mode (peak, signal track, multi-peak) either once over the whole spectrum
 * or once per frequency-merge range in split view. getExtremums returns the extremums tied at the
 * highest amplitude below a ceiling, and getTopExtremums lowers that ceiling round by round until
 * it has enough. The settings' trace mode picks which amplitude field is compared. Frequencies
 * stay real during selection and are turned virtual at the end, once per distinct object.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers;

import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;

import java.util.ArrayList;

public class GraphViewPeakManager extends BaseGraphViewManager {
    @Override
    public void update(RenderingBuffer buffer) {
        // A null buffer leaves everything untouched.
        if (buffer != null) {
            ArrayList<GraphViewMeteringData> peaks = buffer.getPeaks();
            // Cleared first because every mode below appends to this list rather than replacing
            // it.
            peaks.clear();
            RenderingBufferUpdateData updateData = buffer.getUpdateData();
            FrequencyMerge frequencyMerge = buffer.getUpdateData().getFrequencyMerge();
            // Split view needs both a merge and the setting; modes then run range by range, so
            // peaks are grouped by range index.
            if (frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView()) {
                for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
                    if (updateData.getPeak()) {
                        peak(buffer, i);
                    }

                    if (updateData.getSignalTrack()) {
                        signalTrack(buffer, i);
                    }

                    if (updateData.getMultiPeak()){
                        multiPeak(buffer, i);
                    }
                }
            } else {
                // An index of -1 means no range filter, so the whole spectrum is searched.
                if (updateData.getPeak()) {
                    peak(buffer, -1);
                }

                if (updateData.getSignalTrack()) {
                    signalTrack(buffer, -1);
                }

                if (updateData.getMultiPeak()){
                    multiPeak(buffer, -1);
                }
            }
            // Done last because peak and signal track both pick the same top extremum, so one
            // object can appear several times, and converting it per entry would shift its
            // frequency repeatedly.
            convertPeakFrequencies(buffer, peaks);
        }
    }

    /**
     * Skips any entry whose object already appeared earlier, compared by identity. For [A, A, B],
     * A is converted at index 0, skipped at index 1, and B is converted.
     */
    private void convertPeakFrequencies(RenderingBuffer buffer, ArrayList<GraphViewMeteringData> peaks) {
        for (int i = 0; i < peaks.size(); i++) {
            GraphViewMeteringData peak = peaks.get(i);
            boolean converted = false;
            for (int j = 0; j < i && !converted; j++) {
                converted = peaks.get(j) == peak;
            }
            if (!converted) {
                peak.frequency = Util.realFrequencyToVirtual(buffer, peak.frequency);
            }
        }
    }

    private void peak(RenderingBuffer buffer, int rangeIndex){
        getTopExtremums(buffer,1, rangeIndex);
    }

    private void signalTrack(RenderingBuffer buffer, int rangeIndex){
        getTopExtremums(buffer,1, rangeIndex);
    }

    private void multiPeak(RenderingBuffer buffer, int rangeIndex){
        // A count of zero or less keeps the selection loop from running, so this mode adds
        // nothing.
        int multiPeakNumber = buffer.getUpdateData().getMultiPeakCount();
        getTopExtremums(buffer,multiPeakNumber, rangeIndex);
    }

    /**
     * Collects up to top extremums from highest amplitude down and appends them to the buffer's
     * peaks. For amplitudes 50, 50 and 30 with top 3, round one adds both 50s, the ceiling drops
     * to 50, and round two adds 30. With top 1, only the first 50 is kept.
     */
    private void getTopExtremums(RenderingBuffer buffer, int top, int rangeIndex){
        long maxAmplitude = Long.MAX_VALUE;
        ArrayList<GraphViewMeteringData> result = new ArrayList<>();

        int lastSize = -1;
        // Stops once top is reached or a round adds nothing, meaning nothing remains below the
        // ceiling.
        while (result.size() < top && lastSize != result.size()) {
            lastSize = result.size();
            ArrayList<GraphViewMeteringData> tempTop = getExtremums(buffer, maxAmplitude, rangeIndex);
            for (int i = 0; i < tempTop.size() && result.size() < top; i++) {
                GraphViewMeteringData item = tempTop.get(i);
                // && binds tighter than ||, so each test is a live setting or a loaded file of
                // that trace type. The order and fields must match getExtremums so the ceiling
                // uses the same amplitude the items were chosen by; spreading power also reads the
                // max-hold value.
                if (_settingsManager.getAverage() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 1) {
                    maxAmplitude = item.avgAmplitude;
                } else if (_settingsManager.getMinHold() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 2) {
                    maxAmplitude = item.minHoldAmplitude;
                } else if (_settingsManager.getMaxHold() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 3) {
                    maxAmplitude = item.maxHoldAmplitude;
                } else if (_settingsManager.getSpreadingPower() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 4) {
                    maxAmplitude = item.maxHoldAmplitude;
                } else {
                    maxAmplitude = item.amplitude;
                }
                result.add(item);
            }

        }
        // Appends rather than replaces, so results from several modes and ranges build up in one
        // list.
        ArrayList<GraphViewMeteringData> peaks = buffer.getPeaks();
        for (int i = 0; i < result.size(); i++){
            GraphViewMeteringData peak = result.get(i);
            // Frequencies stay real here; update converts each object once after all modes have run.
            peaks.add(peak);
        }


    }

    /**
     * Returns every extremum tied at the highest chosen amplitude strictly below maxAmplitude,
     * inside the range if one is found.
     */
    private ArrayList<GraphViewMeteringData> getExtremums(RenderingBuffer buffer, long maxAmplitude, int rangeIndex) {
        ArrayList<GraphViewMeteringData> result = new ArrayList<>();

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
        FrequencyMergeRange range = null;
        // The range comes from the settings' active merge; a null merge or an index that is out of
        // bounds leaves range null, so every extremum qualifies.
        if (frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            range = frequencyMerge.ranges.get(rangeIndex);
        }

        // The vertical minimum limit is the floor: lower amplitudes are never returned, and ones
        // equal to it are kept only when nothing higher qualifies.
        long localMaxAmplitude = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);
        ArrayList<GraphViewMeteringData> extremums = buffer.getMeteringDataExtremums();
        int meteringDataExtremumsCount = buffer.getMeteringDataExtremumsCount();
        // Bounded by the buffer's extremum count, not by the list's size.
        for (int i = 0; i < meteringDataExtremumsCount; i++) {
            GraphViewMeteringData peak = extremums.get(i);
            // Both range ends are inclusive and compared with the real, unconverted frequency.
            if (range == null || peak.frequency >= range.getStart() && peak.frequency <= range.getStop()) {
                long peakAmplitude = peak.amplitude;
                if (_settingsManager.getAverage() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 1) {
                    peakAmplitude = peak.avgAmplitude;
                } else if (_settingsManager.getMinHold() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 2) {
                    peakAmplitude = peak.minHoldAmplitude;
                } else if (_settingsManager.getMaxHold() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 3) {
                    peakAmplitude = peak.maxHoldAmplitude;
                } else if (_settingsManager.getSpreadingPower() ||
                        _settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 4) {
                    peakAmplitude = peak.maxHoldAmplitude;
                }
                // The strict < keeps the previous round's level out. With ceiling Long.MAX_VALUE
                // and amplitudes 40, 60, 60, the result goes [40], then [first 60], then both 60s.
                if (peakAmplitude > localMaxAmplitude && peakAmplitude < maxAmplitude) {
                    localMaxAmplitude = peakAmplitude;
                    result.clear();
                    result.add(peak);
                } else if (peakAmplitude == localMaxAmplitude && peakAmplitude < maxAmplitude) {
                    result.add(peak);
                }
            }
        }

        return result;
    }
}
