/*
 * Adds trace modes (average, max hold, min hold, spreading power) and peak, signal-track and
 * multi-peak marker handling on top of GraphRenderer. The settings manager reports changes through
 * two Handler callbacks registered in init; these set the trace flags and _traceState, and each
 * metering stream start advances that state through onTraceAndPeakMeteringStreamBegin. When peak
 * work is pending, bit 0x40 of the changed-items mask carries it through the update pipeline.
 * completeUpdateData collects local maxima, updateView then moves markers or the center from the
 * peak list, and applyNewValues swaps in new marker geometry. A status text built from freeze,
 * peak, trace and update state is posted to a UI handler only when it changes.
 */
package com.talnelia.ssa.drawing.renderers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnelia.ssa.R;
import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.renderers.data.GraphViewMeteringData;
import com.talnelia.ssa.drawing.renderers.data.Marker;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.enums.TracingTypeEnum;
import com.talnelia.ssa.drawing.renderers.managers.GraphViewPeakManager;
import com.talnelia.ssa.utils.DataItemList.DataListItem;
import com.talnelia.ssa.utils.GraphViewMeteringDataComparator;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public abstract class TraceGraphRenderer extends GraphRenderer {
    // region Members
    public final static int NEED_SHOW_SERVICE_BUTTONS_MESSAGE = 10;
    public final static int NEED_HIDE_SERVICE_BUTTONS_MESSAGE = 11;
    public final static int NEED_HIDE_TRACE_SERVICE_BUTTONS_MESSAGE = 12;
    public final static int NEED_SHOW_STOP_BUTTONS_MESSAGE = 13;
    public final static int NEED_UPDATE_INFO_LABEL_MESSAGE = 14;

    /**
     * Bundle keys: RIGHT and HEIGHT carry plot-edge coordinates for button placement, LABEL
     * carries the info text.
     */
    public final static String RIGHT = "Right";
    public final static String HEIGHT = "Height";
    public final static String LABEL = "Label";

    protected GraphViewPeakManager _graphViewPeakManager;

    /**
     * Trace state machine value: 1 means restart on the next stream, 2 counting toward the max, 3
     * counting with no limit, 4 limit reached (no further counting), 5 standby (trace flags
     * suppressed in snapshots).
     */
    protected int _traceState;
    /**
     * At most one of these flags is expected to be on; where several are set, average wins, then
     * max hold, min hold, spreading power, both in onTraceAndPeakMeteringStreamBegin and in
     * getTraceLabel.
     */
    protected boolean _average = false;
    protected boolean _maxHold = false;
    protected boolean _minHold = false;
    protected boolean _spreadingPower = false;

    protected Handler _serviceHandler;

    protected Handler _updateInfoLabelHandler;

    /**
     * _lastInfoLabelText is compared first so an unchanged label returns early; _infoLabelText
     * holds the text last posted to the UI.
     */
    protected String _infoLabelText;
    protected String _lastInfoLabelText;
    // endregion Members

    // region Constructors
    public TraceGraphRenderer(Context context) {
        super(context);
    }
    // endregion Constructors

    // region Overrides
    @Override
    public void init(SettingsManager settingsManager, Handler graphViewHandler) {
        // The base init must run first so _settingsManager is set before the two event handlers
        // are registered with it.
        super.init(settingsManager, graphViewHandler);

        _settingsManager.initTraceEventHandler(_traceEventHandler);
        _settingsManager.initPeakEventHandler(_peakEventHandler);
    }

    @Override
    protected void initGraphViewManagers() {
        super.initGraphViewManagers();

        _graphViewPeakManager = new GraphViewPeakManager();
        _graphViewPeakManager.init(_settingsManager, null);
    }

    @Override
    protected void setItemUpdated(int item) {
        super.setItemUpdated(item);

        // A change to item 0x10 also schedules peak recomputation (0x40), but only while a single
        // or auto peak, signal-track or multi-peak mode is active.
        if ((item & 0x10) != 0)
        {
            if (isPeak()) {
                _changedItemsMask |= 0x40;
            }
        }
    }

    @Override
    protected void completeUpdateData(RenderingBuffer renderingBuffer) {
        super.completeUpdateData(renderingBuffer);

        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
        final int changedItemsMask = updateData.getChangedItemsMask();

        if ((changedItemsMask & 0x40) != 0)
        {
            // The visible x range is converted to real frequencies so it can be compared with each
            // item's frequency field.
            final long minVisibility = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMin().x);
            final long maxVisibility = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMax().x);

            int extremumItemsCount = 0;
            ArrayList<GraphViewMeteringData> meteringDataItems = renderingBuffer.getMeteringData();
            ArrayList<GraphViewMeteringData> extremumItems = renderingBuffer.getMeteringDataExtremums();
            int meteringDataCount = renderingBuffer.getMeteringDataCount();

            // The first and last items are never candidates because each needs both neighbours;
            // with fewer than three items the loop does not run and the extremum count becomes 0.
            for (int i = 1; i < meteringDataCount - 1; i++) {
                GraphViewMeteringData previousItem = meteringDataItems.get(i - 1);
                GraphViewMeteringData currentItem = meteringDataItems.get(i);
                GraphViewMeteringData nextItem = meteringDataItems.get(i + 1);

                long previousAmplitude = previousItem.amplitude;
                long amplitude = currentItem.amplitude;
                long nextAmplitude = nextItem.amplitude;

                // Picks which amplitude series to compare: raw by default, average when averaging
                // (or a file of trace type 1), then min hold, max hold or spreading power override
                // it. Because the second test runs after the first, max hold amplitudes are used
                // when both average and max hold are set. Spreading power also compares
                // maxHoldAmplitude.
                if (_settingsManager.getAverage() ||
                        (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 1)) {
                    previousAmplitude = previousItem.avgAmplitude;
                    amplitude = currentItem.avgAmplitude;
                    nextAmplitude = nextItem.avgAmplitude;
                }

                if (_settingsManager.getMinHold() || (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 2)) {
                    previousAmplitude = previousItem.minHoldAmplitude;
                    amplitude = currentItem.minHoldAmplitude;
                    nextAmplitude = nextItem.minHoldAmplitude;
                } else if (_settingsManager.getMaxHold() || (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 3)) {
                    previousAmplitude = previousItem.maxHoldAmplitude;
                    amplitude = currentItem.maxHoldAmplitude;
                    nextAmplitude = nextItem.maxHoldAmplitude;
                } else if (_settingsManager.getSpreadingPower() || (_settingsManager.getFileLoaded() && _settingsManager.getFileTraceType() == 4)) {
                    previousAmplitude = previousItem.maxHoldAmplitude;
                    amplitude = currentItem.maxHoldAmplitude;
                    nextAmplitude = nextItem.maxHoldAmplitude;
                }

                // Items exactly on the visible edges are skipped too, so a peak only counts when
                // it lies strictly inside the view.
                if (currentItem.frequency <= minVisibility || currentItem.frequency >= maxVisibility) {
                    continue;
                }

                // Local maximum (including flat edges) inside the visible range
                if (((previousAmplitude < amplitude) && (amplitude > nextAmplitude)) || ((previousAmplitude == amplitude) && (amplitude > nextAmplitude)) || ((previousAmplitude < amplitude) && (amplitude == nextAmplitude))) {
                    // Extremum objects are reused from the buffer's preallocated list and
                    // overwritten field by field; the list must hold at least as many items as
                    // maxima found, which is at most meteringDataCount - 2.
                    GraphViewMeteringData extremumItem = extremumItems.get(extremumItemsCount);
                    extremumItem.frequency = currentItem.frequency;
                    extremumItem.amplitude = currentItem.amplitude;
                    extremumItem.avgAmplitude = currentItem.avgAmplitude;
                    extremumItem.minHoldAmplitude = currentItem.minHoldAmplitude;
                    extremumItem.maxHoldAmplitude = currentItem.maxHoldAmplitude;

                    ++extremumItemsCount;
                }
            }

            // The count, not the list size, marks how many extremum entries are valid for this
            // update.
            renderingBuffer.setMeteringDataExtremumsCount(extremumItemsCount);
        }

    }

    @Override
    protected RenderingBufferUpdateData getRenderingBufferUpdateDataSnapshot() {
        RenderingBufferUpdateData result = super.getRenderingBufferUpdateDataSnapshot();

        // For live data the trace flags follow the settings but are forced off in standby (state
        // 5); for a loaded file exactly one flag follows the file trace type 1 to 4, and any other
        // type leaves all four off.
        if (!_settingsManager.getFileLoaded()) {
            result.setAVG(_settingsManager.getAverage() && getTraceState() != 5);
            result.setMinHold(_settingsManager.getMinHold() && getTraceState() != 5);
            result.setMaxHold(_settingsManager.getMaxHold() && getTraceState() != 5);
            result.setSpreadingPower(_settingsManager.getSpreadingPower() && getTraceState() != 5);
        }
        else
        {
            int fileTraceType = _settingsManager.getFileTraceType();

            result.setAVG(fileTraceType == 1);
            result.setMinHold(fileTraceType == 2);
            result.setMaxHold(fileTraceType == 3);
            result.setSpreadingPower(fileTraceType == 4);
        }

        result.setFileLoaded(_settingsManager.getFileLoaded());

        // Peak flags are cleared and then set again per snapshot. Single requests are consumed
        // here by resetting their setting, so a single peak runs on exactly one snapshot while
        // auto modes stay on.
        result.setPeak(false);
        result.setSignalTrack(false);
        result.setMultiPeak(false);

        if (_settingsManager.getSinglePeak() || _settingsManager.getAutoPeak())
        {
            _settingsManager.setSinglePeak(false);
            result.setPeak(true);
        }

        if (_settingsManager.getSingleSignalTrack() || _settingsManager.getAutoSignalTrack())
        {
            _settingsManager.setSingleSignalTrack(false);
            result.setSignalTrack(true);
        }

        if (_settingsManager.getSingleMultiPeak() || _settingsManager.getAutoMultiPeak())
        {
            _settingsManager.setSingleMultiPeak(false);
            result.setMultiPeak(true);
            // The multi-peak count is captured with the snapshot so later processing uses the
            // value valid when this update was requested.
            result.setMultiPeakCount(_settingsManager.getMultiPeakNumber());
        }

        return result;
    }

    @Override
    protected void applyNewValues(RenderingBuffer renderingBuffer) {
        super.applyNewValues(renderingBuffer);

        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
        final int changedItemsMask = updateData.getChangedItemsMask();

        // The marker geometry computed off the drawing path is published under the same lock used
        // for new values, and only when this update included peak work (0x40).
        synchronized (_updateNewValueLock)
        {
            if ((changedItemsMask & 0x40) != 0)
            {
                _markersPolygonLine = _markersPolygonLineNewValue;
                _markersCanvasPolygonLine = _markersCanvasPolygonLineNewValue;
                _markersTableCanvasPolygonLine = _markersTableCanvasPolygonLineNewValue;
                _markersLabelInfo = _markersLabelInfoNewValue;
                _markersTableLabelInfo = _markersTableLabelInfoNewValue;
            }
        }
    }

    @Override
    protected void updateView(RenderingBuffer renderingBuffer) {
        super.updateView(renderingBuffer);

        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
        final int changedItemsMask = updateData.getChangedItemsMask();

        if ((changedItemsMask & 0x40) != 0)
        {
            // The peak manager runs first so markers or the center are moved before the markers
            // manager recalculates their display.
            updateGraphViewPeakManager(renderingBuffer);
            updateGraphViewMarkersManager(renderingBuffer);
        }
    }

    protected void updateGraphViewPeakManager(RenderingBuffer renderingBuffer) {
        if (_graphViewPeakManager != null) {
            // After the manager updates the buffer, the buffer's peak list is read and applied to
            // the active peak modes.
            _graphViewPeakManager.update(renderingBuffer);

            ArrayList<GraphViewMeteringData> peaks = renderingBuffer.getPeaks();

            updatePeaks(renderingBuffer, peaks);
        }
    }

    protected void updatePeaks(RenderingBuffer renderingBuffer, ArrayList<GraphViewMeteringData> peaks)
    {
        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();

        // Each mode flag comes from the snapshot, so one update can apply peak, signal track and
        // multi-peak together.
        if (updateData.getPeak())
        {
            updatePeak(peaks);
        }

        if (updateData.getSignalTrack())
        {
            updateSignalTrack(peaks);
        }

        if (updateData.getMultiPeak())
        {
            updateMultiPeak(peaks);
        }
    }

    protected void updatePeak(ArrayList<GraphViewMeteringData> peaks)
    {
        GraphViewMeteringData peak;
        Marker marker;
            // Only the first entry of the peak list is used; an empty list or a null first entry
            // leaves the markers as they are.
            if (peaks.size() > 0) {
                peak = peaks.get(0);
                if (peak == null) {
                    return;
                }

                synchronized (_markersLock) {
                    ArrayList<Marker> markers = _settingsManager.getMarkers();
                    // A single existing marker is moved to the peak. Otherwise the markers are
                    // cleared, and if the list then reports no markers, one new marker is added at
                    // the peak frequency. addMarker's second argument is true only when auto peak
                    // is off.
                    if (markers.size() == 1) {
                        marker = markers.get(0);
                        marker.frequency = peak.frequency;
                    } else {
                        _settingsManager.clearMarkers();
                    }

                    if (markers.size() == 0) {
                        marker = new Marker();
                        marker.frequency = peak.frequency;
                        _settingsManager.addMarker(marker, !_settingsManager.getAutoPeak());
                    }
                }
            }
    }

    protected void updateSignalTrack(ArrayList<GraphViewMeteringData> peaks)
    {
        GraphViewMeteringData peak;
        if (peaks.size() > 0) {
            peak = peaks.get(0);
            if (peak == null) {
                return;
            }

            // The center is the peak frequency divided by the horizontal divider; for example
            // frequency 100000000 with divider 1000000 gives center 100.0.
            _settingsManager.setCenter(((double) (peak.frequency) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL)));
        }
    }

    protected void updateMultiPeak(ArrayList<GraphViewMeteringData> peaks)
    {
        GraphViewMeteringData peak;
        Marker marker;
            final int n = _settingsManager.getMultiPeakNumber();
            synchronized (_markersLock) {
                ArrayList<Marker> markers = _settingsManager.getMarkers();
                // Keeps exactly n markers: when the count differs, all are replaced by n new
                // markers at frequency 0, and the list is fetched again.
                if (markers.size() != n) {
                    _settingsManager.clearMarkers();
                    for (int i = 0; i < n; i++) {
                        marker = new Marker();
                        marker.frequency = 0;
                        _settingsManager.addMarker(marker, false);
                    }
                    markers = _settingsManager.getMarkers();
                }

                if (peaks != null && peaks.size() > 0) {
                    // The peak list is sorted in place by GraphViewMeteringDataComparator, then
                    // marker i takes peak i. The list must hold at least n entries, and a null
                    // entry leaves its marker unchanged.
                    Collections.sort(peaks, new GraphViewMeteringDataComparator());
                    for (int i = 0; i < n; i++) {
                        peak = peaks.get(i);
                        if (peak == null) {
                            continue;
                        }

                        marker = markers.get(i);
                        marker.frequency = peak.frequency;
                    }
                }

                // Markers are re-sorted after their frequencies change, so marker order does not
                // follow peak order.
                _settingsManager.sortMarkers(false);
            }
    }
    // endregion Overrides

    // region Methods
    protected void updatePeaks() {
        // 64 is bit 0x40, so this forces the peak and marker pass on the next view update even
        // without a data change.
        setItemUpdated(64);
        updateView();
    }

    @Override
    protected void sendMinChangedMessage(final int orientation) {
        super.sendMinChangedMessage(orientation);

        // A change of the minimum restarts any running trace so accumulation begins again for the
        // new range.
        restartTracing();
    }

    protected boolean isPeak()
    {
        return isSinglePeak() || isAutoPeak();
    }

    protected boolean isSinglePeak()
    {
        return _settingsManager.getSinglePeak() ||
                _settingsManager.getSingleSignalTrack() ||
                _settingsManager.getSingleMultiPeak();
    }

    protected boolean isAutoPeak()
    {
        return _settingsManager.getAutoPeak() ||
                _settingsManager.getAutoSignalTrack() ||
                _settingsManager.getAutoMultiPeak();
    }

    /**
     * Ignored while a file is loaded, so file data keeps its list type; -1 is passed when tracing
     * stops or goes to standby.
     */
    protected void setDataListType(int type) {
        if (_meteringDataManager != null && !_settingsManager.getFileLoaded()) {
            _meteringDataManager.setDataListType(type);
        }
    }

    /**
     * The type argument is 0 for average, 1 max hold, 2 min hold, 3 spreading power, as chosen in
     * onTraceAndPeakMeteringStreamBegin.
     */
    public void updateTraceParam(int type, int traceState, int tracingType, int traceMaxCount){
        if (_meteringDataManager != null) {
            _meteringDataManager.updateTraceParam(type, traceState, tracingType, traceMaxCount);
        }
    }

    public void updateTraceMaxCountParam(int traceMaxCount) {
        if (_meteringDataManager != null) {
            _meteringDataManager.updateTraceMaxCountParam(traceMaxCount);
        }
    }

    public DataListItem getItem(long frequency) {
        return _meteringDataManager == null ? null : _meteringDataManager.getItem(frequency);
    }

    public void clearData() {
        if (_meteringDataManager != null) {
            _meteringDataManager.clearData();
        }
    }

    public void setTraceState(int traceState) {
        _traceState = traceState;
    }

    public int getTraceState() {
        return _traceState;
    }

    protected void stopSignalFreeze() {
        _settingsManager.setSignalFrozen(false);

        sendNeedHideTraceButtonMessage();
    }

    /**
     * Clearing all four flags makes isTracing false; _traceState is left as is and is reset to 1
     * by the next start method.
     */
    protected void stopTrace() {
        _average = false;
        _maxHold = false;
        _minHold = false;
        _spreadingPower = false;

        setDataListType(-1);

        sendNeedHideServiceButtonsMessage();
    }

    protected void startAverageTrace() {
        // Each start method sets only its own flag and state 1, so the data manager is
        // reconfigured on the next stream begin.
        _average = true;
        setTraceState(1);
    }

    protected void startMaxHoldTrace() {
        _maxHold = true;
        setTraceState(1);
    }

    protected void startMinHoldTrace() {
        _minHold = true;
        setTraceState(1);
    }

    protected void startSpreadingPowerTrace() {
        _spreadingPower = true;
        setTraceState(1);
    }

    @Override
    protected void onMeteringStreamBegin() {
        super.onMeteringStreamBegin();

        // The trace state advances once per metering stream, and the labels are refreshed whenever
        // a trace or peak mode is active.
        if (isTracing()) {
            onTraceAndPeakMeteringStreamBegin();
        }

        if (isTracing() || isPeak()) {
            showInfoLabels();
        }
    }

    protected void onTraceAndPeakMeteringStreamBegin() {
        int traceState = getTraceState();

        switch (traceState) {
            case 1: {
                // State 1 resets the level to 0, sends the chosen mode to the data manager and
                // moves to state 2.
                _settingsManager.setTracingLevel(0);

                int max = _settingsManager.getTraceMaxCount();
                int type = _settingsManager.getTracingType();

                if (_average) {
                    updateTraceParam(0, traceState, type, max);
                } else if (_maxHold) {
                    updateTraceParam(1, traceState, type, max);
                } else if (_minHold) {
                    updateTraceParam(2, traceState, type, max);
                } else if (_spreadingPower) {
                    updateTraceParam(3, traceState, type, max);
                }

                sendNeedShowServiceButtonsMessage();
                setTraceState(2);
                break;
            }
            case 2: {
                // In state 2 only the normal tracing type counts. With max 3: level 0, 1 and 2 are
                // incremented on the next three streams, and at level 3 the state becomes 4
                // without another increment. With max -1 the state becomes 3 and counting goes on
                // without limit.
                if (_settingsManager.getTracingType() == TracingTypeEnum.NORMAL_TYPE) {

                    final int level = _settingsManager.getTracingLevel();
                    final int max = _settingsManager.getTraceMaxCount();

                    if (max != -1) { // -1 means an unlimited count
                        if (level >= max) {
                            setTraceState(4);
                            break;
                        }
                    } else {
                        setTraceState(3);
                    }

                    _settingsManager.incTracingLevel();
                }
                break;
            }
            // State 3 counts on every stream with no limit; states 4 and 5 fall to default and
            // change nothing.
            case 3: {
                _settingsManager.incTracingLevel();
                break;
            }
            default: {
                break;
            }
        }
    }

    protected void showInfoLabels()
    {
        String frozenText = getFrozenLabel();
        String peakText = getPeakLabel();
        String traceText = getTraceLabel();
        String updateText = getUpdateLabel();

        StringBuilder text = new StringBuilder();

        appendString(text, frozenText);
        appendString(text, peakText);
        appendString(text, traceText);
        appendString(text, updateText);

        // A non-empty label gets a trailing " ..."; for example the parts A and B produce "A, B
        // ...", and no parts produce an empty string.
        if (text.length() != 0)
        {
            text.append(" " + "...");
        }

        String infoLabelText = text.toString();

        // An unchanged label returns early, so no message is posted on every stream.
        if (_lastInfoLabelText != null && _lastInfoLabelText.contentEquals(infoLabelText))
        {
            return;
        }

        _lastInfoLabelText = infoLabelText;

        if (_infoLabelText == null || !_infoLabelText.contentEquals(infoLabelText))
        {
            _infoLabelText = infoLabelText;

            if (_updateInfoLabelHandler != null)
            {
                // The message is obtained from _serviceHandler but delivered to
                // _updateInfoLabelHandler with the text under LABEL.
                Message msg = _serviceHandler.obtainMessage(NEED_UPDATE_INFO_LABEL_MESSAGE);
                Bundle bundle = new Bundle();
                bundle.putString(LABEL, _infoLabelText);
                msg.setData(bundle);
                _updateInfoLabelHandler.sendMessage(msg);
            }
        }
    }

    protected String getFrozenLabel()
    {
        // Empty unless the signal is frozen and a context is available, so appendString then skips
        // it.
        return _settingsManager != null && _settingsManager.getSignalFrozen() && _settingsManager.getContext() != null ?
                _settingsManager.getContext().getString(R.string.frozen_info_label) : "";
    }

    protected String getPeakLabel()
    {
        if (_settingsManager == null)
        {
            return "";
        }

        Context context = _settingsManager.getContext();

        if (context == null)
        {
            return "";
        }

        StringBuilder text = new StringBuilder();
        String str;

        // Only auto modes are listed; single requests add nothing to the label. Several auto modes
        // are joined with ", ".
        if (_settingsManager.getAutoPeak())
        {
            str = context.getString(R.string.peaking_info_label);
            appendString(text, str);
        }

        if (_settingsManager.getAutoSignalTrack())
        {
            str = context.getString(R.string.signal_tracking_info_label);
            appendString(text, str);
        }

        if (_settingsManager.getAutoMultiPeak())
        {
            // The multi-peak resource string is formatted with the number of peaks.
            str = String.format(context.getString(R.string.multi_peaking_info_label), _settingsManager.getMultiPeakNumber());
            appendString(text, str);
        }

        return text.toString();
    }

    protected String getTraceLabel()
    {
        if (_settingsManager == null)
        {
            return "";
        }

        Context context = _settingsManager.getContext();

        if (context == null)
        {
            return "";
        }

        StringBuilder text = new StringBuilder();
        String str;
        int avgCount;
        int avgMaxCount;
        // avgCount and avgMaxCount come from the active mode's own counters, whatever the mode;
        // spreading power is the fallback branch when no other flag is set.
        if (isTracing())
        {
            if (_average)
            {
                str = context.getString(R.string.average_info_label);
                appendString(text, str);
                avgCount = _settingsManager.getAverageCount();
                avgMaxCount = _settingsManager.getAverageMaxCount();
            }
            else if (_maxHold)
            {
                str = context.getString(R.string.max_hold_info_label);
                appendString(text, str);
                avgCount = _settingsManager.getMaxHoldCount();
                avgMaxCount = _settingsManager.getMaxHoldMaxCount();
            }
            else if (_minHold)
            {
                str = context.getString(R.string.min_hold_info_label);
                appendString(text, str);
                avgCount = _settingsManager.getMinHoldCount();
                avgMaxCount = _settingsManager.getMinHoldMaxCount();
            }
            else
            {
                str = context.getString(R.string.spreading_power_info_label);
                appendString(text, str);
                avgCount = _settingsManager.getSpreadingPowerCount();
                avgMaxCount = _settingsManager.getSpreadingPowerMaxCount();
            }

            // A level of the form current level and count is shown for normal tracing while the
            // counters differ, or always for average. In standby the level shows as 0, and a
            // negative level is also shown as 0.
            if (_settingsManager.getTracingType() == TracingTypeEnum.NORMAL_TYPE && (avgCount != avgMaxCount || _average))
            {
                text.append(" ");

                if (getTraceState() == 5)
                {
                    str = String.format(context.getString(R.string.current_level_info_label), 0, avgCount);
                }
                else {
                    str = String.format(context.getString(R.string.current_level_info_label), _settingsManager.getTracingLevel() >= 0 ? _settingsManager.getTracingLevel() : 0, avgCount);
                }

                text.append(str);
            }
            else if (_settingsManager.getAverage() || _settingsManager.getTraceMaxCount() != -1)
            {
                text.append(" ");
                str = String.format(context.getString(R.string.max_level_info_label), avgCount);
                text.append(str);
            }
        }

        return text.toString();
    }

    protected String getUpdateLabel()
    {
        if (_settingsManager == null)
        {
            return "";
        }

        Context context = _settingsManager.getContext();

        if (context == null)
        {
            return "";
        }

        StringBuilder text = new StringBuilder();
        String str;

        // Reboot mode takes precedence, so its label replaces any update progress.
        if (_settingsManager.getRebootMode())
        {
            text.append(context.getString(R.string.reboot_level_info_label));
        }
        else if (_settingsManager.getUpdateMode())
        {
            // The update label is formatted with the current part index and the part count.
            str = String.format(context.getString(R.string.update_level_info_label), _settingsManager.getCurrentUpdatePartsIndex(), _settingsManager.getUpdatePartsCount());
            text.append(str);
        }

        return text.toString();
    }

    /**
     * Appends a non-empty part, with ", " only between parts; appendString must not be null
     * because equals is called on it.
     */
    protected void appendString(StringBuilder mainString, String appendString)
    {
        if (!appendString.equals(""))
        {
            if (mainString.length() != 0)
            {
                mainString.append(", ");
            }

            mainString.append(appendString);
        }
    }

    protected boolean isTracing()
    {
        return _average || _maxHold || _minHold || _spreadingPower;
    }

    /**
     * Compares the current level with the new max. Equal moves to state 3. If the level is above
     * the max, both branches end in state 1 because tracing is known to be on here; for example
     * level 0 with max -1 restarts. If the level is below the max, the data manager gets the new
     * max and a trace not in state 2 restarts, while a counting trace continues.
     */
    protected void onTraceMaxCountChanged() {
        if (!isTracing()) {
            return;
        }

        int traceState = getTraceState();
        int index = _settingsManager.getTracingLevel();
        int max = _settingsManager.getTraceMaxCount();

        if (index == max) {
            setTraceState(3);
        }
        else if (index > max) {
            if (traceState != 2) {
                setTraceState(1);
            }
            else {
                restartTracing();
            }
        }
        else {
            updateTraceMaxCountParam(max);

            if (traceState != 2) {
                restartTracing();
            }
        }
    }

    protected void onTracingTypeChanged() {
        if (isTracing()) {
            restartTracing();
        }
    }

    protected void standByTracing() {
        // State 5 makes snapshots report no trace flags, and list type -1 stops the data list
        // until tracing restarts.
        setTraceState(5);
        setDataListType(-1);

        showInfoLabels();
    }

    public void restartTracing() {
        // Does nothing when no trace mode is on, so it is safe to call from sendMinChangedMessage
        // at any time.
        if (isTracing()) {
            setTraceState(1);
        }
    }

    public void initServiceHandler(Handler serviceHandler, Handler updateInfoLabelHandler) {
        // Until this is called both handlers are null and every send method drops its message.
        _serviceHandler = serviceHandler;
        _updateInfoLabelHandler = updateInfoLabelHandler;
    }

    protected void sendNeedHideServiceButtonsMessage()
    {
        if (_serviceHandler != null) {
            Message msg = _serviceHandler.obtainMessage(NEED_HIDE_SERVICE_BUTTONS_MESSAGE);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _serviceHandler.sendMessage(msg);
        }
    }

    protected void sendNeedShowServiceButtonsMessage()
    {
        if (_serviceHandler != null) {
            Message msg = _serviceHandler.obtainMessage(NEED_SHOW_SERVICE_BUTTONS_MESSAGE);
            Bundle bundle = new Bundle();
            // RIGHT and HEIGHT give the plot's right edge and height minus the top margin; for
            // example width 1080 and right margin 40 give 1040.
            bundle.putDouble(RIGHT, _width - _absMargin.right);
            bundle.putDouble(HEIGHT, _height - _absMargin.top);
            msg.setData(bundle);
            _serviceHandler.sendMessage(msg);
        }
    }

    protected void sendNeedShowStopButtonMessage()
    {
        if (_serviceHandler != null) {
            Message msg = _serviceHandler.obtainMessage(NEED_SHOW_STOP_BUTTONS_MESSAGE);
            Bundle bundle = new Bundle();
            bundle.putDouble(RIGHT, _width - _absMargin.right);
            bundle.putDouble(HEIGHT, _height - _absMargin.top);
            msg.setData(bundle);
            _serviceHandler.sendMessage(msg);
        }
    }

    protected void sendNeedHideTraceButtonMessage()
    {
        if (_serviceHandler != null) {
            Message msg = _serviceHandler.obtainMessage(NEED_HIDE_TRACE_SERVICE_BUTTONS_MESSAGE);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _serviceHandler.sendMessage(msg);
        }
    }

    public void singleScan() {
        // Records the scan time in _lastTime before asking the settings for a single scan.
        _lastTime = new Date().getTime();
        _settingsManager.singleScan();
        showInfoLabels();
    }

    public void runScan() {
        // Unfreezing and hiding the trace buttons mirrors stopSignalFreeze, followed by a label
        // refresh.
        _settingsManager.setSignalFrozen(false);

        sendNeedHideTraceButtonMessage();

        showInfoLabels();
    }

    public void stopAction() {
        // Turns off every auto peak mode and, if any trace setting is on, stops tracing through
        // the settings; updatePeaks then refreshes the markers.
        if (_settingsManager.getAutoPeak())
        {
            _settingsManager.setAutoPeak(false);
        }

        if (_settingsManager.getAutoSignalTrack())
        {
            _settingsManager.setAutoSignalTrack(false);
        }

        if (_settingsManager.getAutoMultiPeak())
        {
            _settingsManager.setAutoMultiPeak(false);
        }

        if (_settingsManager.getAverage() || _settingsManager.getMaxHold() || _settingsManager.getMinHold() || _settingsManager.getSpreadingPower())
        {
            _settingsManager.stopTracing();
        }

        updatePeaks();
    }
    // endregion Methods

    public void update() {
        updateCoordinateSystemGrid(true);
    }

    public void resetSettings() {
        // Defaults are restored under the region polygon lock so they cannot interleave with other
        // code holding that lock, then the grid is rebuilt.
        synchronized (_regionPolygonLock) {
            _settingsManager.initDefaultValues();
        }
        update();
    }

    public void updateInfoLabel() {
        showInfoLabels();
    }

    /**
     * Created through Handler(Callback), so it binds to the Looper of the thread constructing the
     * renderer; that thread must have one. Codes: 0 stops tracing; 1 to 4 unfreeze and start
     * average, max hold, min hold or spreading power; 5 and 6 handle a max count change; 7 handles
     * a tracing type change. Other codes are ignored.
     */
    private Handler _traceEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    stopTrace();
                    break;
                }
                case 1: {
                    stopSignalFreeze();
                    startAverageTrace();
                    break;
                }
                case 2: {
                    stopSignalFreeze();
                    startMaxHoldTrace();
                    break;
                }
                case 3: {
                    stopSignalFreeze();
                    startMinHoldTrace();
                    break;
                }
                case 4: {
                    stopSignalFreeze();
                    startSpreadingPowerTrace();
                    break;
                }
                case 5:
                case 6: {
                    onTraceMaxCountChanged();
                    break;
                }
                case 7: {
                    onTracingTypeChanged();
                    break;
                }
            }
            return true;
        }
    });

    /**
     * Codes 0 to 2 refresh the label, then show the stop button for an auto mode or hide the
     * service buttons otherwise, and force a peak update. Every message is reported as handled.
     */
    private Handler _peakEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                case 1:
                case 2: {
                    showInfoLabels();

                    if (isAutoPeak())
                    {
                        sendNeedShowStopButtonMessage();
                    }
                    else
                    {
                        sendNeedHideServiceButtonsMessage();
                    }

                    updatePeaks();
                    break;
                }
            }
            return true;
        }
    });
}
