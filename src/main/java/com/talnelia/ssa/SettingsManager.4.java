package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.os.Handler;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.drawing.renderers.data.Marker;
import com.talnelia.ssa.drawing.renderers.enums.MarkerTypeEnum;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.utils.MarkerComparator;
import com.talnelia.ssa.utils.MarkerIdComparator;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the marker list, the editable and active frequency merges, the horizontal and vertical
 * view settings and the frequency offset. Setters clamp to the limits and notify through messages.
 */
public class SettingsManager implements Serializable {
    private long _fileFrequencyOffset;
    private Boolean _autoMultiPeak;

    private long _amplitudeRefLevelFrequencyMergeStart;
    private long _amplitudeStepFrequencyMergeStart;
    private long _minXFrequencyMergeStart;
    private long _maxXFrequencyMergeStart;

    public ArrayList<Marker> getMarkers() {
        return _markers;
    }

    public void clearMarkers()
    {
        clearMarkers(true);
    }

    public void clearMarkers(boolean needUpdate) {
        _markers.clear();

        if (needUpdate)
        {
            sendSettingsChangeMessage();
        }

        sendMarkerEventMessage(0);
    }

    public void addMarker(Marker marker)
    {
        addMarker(marker, true);
    }

    /**
     * New id is one above the largest existing id, so an empty list gives 0 and ids stay unique
     * even when there are gaps. With needUpdate, adding a marker by hand turns off both auto-peak
     * modes and re-sorts. The marker event is sent either way.
     */
    public void addMarker(Marker marker, boolean needUpdate) {
        int maxId = -1;
        for (int i = 0; i < _markers.size(); i++) {
            Marker current = _markers.get(i);
            if (maxId < current.id) {
                maxId = current.id;
            }
        }

        marker.id = maxId + 1;

        _markers.add(marker);
        marker.initMarkerEventHandler(_markerUpdateEventHandler);

        if (needUpdate) {
            _autoPeak = false;
            _autoMultiPeak = false;
            sortMarkers();
            sendSettingsChangeMessage();
        }

        sendMarkerEventMessage(0);
    }

    public void removeMarker(Marker marker)
    {
        if (_markers.indexOf(marker) != -1) {
            _markers.remove(marker);

            // In delta modes the remaining markers are renumbered consecutively from 0
            if ((_markerType & MarkerTypeEnum.DELTA_AMPLITUDE_TYPE) != 0 || (_markerType & MarkerTypeEnum.DELTA_FREQUENCY_TYPE) != 0) {
                int i = 0;

                // The walk visits ids in ascending order and ends when getNextMarkerId returns the
                // Integer.MAX_VALUE sentinel. Each new id is never larger than the old one, so
                // renumbered markers are never visited again. Example: ids 0, 2, 3 become 0, 1, 2.
                for (int currentId = getMinMarkerId(); currentId != Integer.MAX_VALUE; currentId = getNextMarkerId(currentId)) {
                    Marker currentMarker = getMarkerById(currentId);
                    currentMarker.id = i++;
                }
            }

            sortMarkers();
            sendSettingsChangeMessage();
            sendMarkerEventMessage(0);
        }
    }

    public void sortMarkers() {
        sortMarkers(true);
    }

    public void sortMarkers(boolean sendChangeMessage) {
        Collections.sort(_markers, new MarkerComparator());

        if (sendChangeMessage)
            sendSettingsChangeMessage();
    }

    public void sortMarkersById(ArrayList<Marker> markers)
    {
        Collections.sort(markers, new MarkerIdComparator());
    }

    public int getMinMarkerId() {
        // Integer.MAX_VALUE when there are no markers. removeMarker uses this as the end sentinel.
        int minMarkerId = Integer.MAX_VALUE;

       for (int i = 0; i < _markers.size(); i++) {
            Marker marker = _markers.get(i);

            if (minMarkerId > marker.id) {
                minMarkerId = marker.id;
            }
        }

        return minMarkerId;
    }

    /**
     * Smallest id strictly greater than the given id, or Integer.MAX_VALUE when there is none.
     */
    public int getNextMarkerId(int id) {
        int nextMarkerId = Integer.MAX_VALUE;

        for (int i = 0; i < _markers.size(); i++) {
            Marker marker = _markers.get(i);

            if (nextMarkerId > marker.id && marker.id > id) {
                nextMarkerId = marker.id;
            }
        }

        return nextMarkerId;
    }

    /**
     * First marker with this id, or null.
     */
    public Marker getMarkerById(int id) {
        for (int i = 0; i < _markers.size(); i++) {
            Marker marker = _markers.get(i);

            if (marker.id == id) {
                return marker;
            }
        }

        return null;
    }

    private Handler _markerEventHandler;

    public void initMarkerEventHandler(Handler handler) {
        _markerEventHandler = handler;
    }

    private void sendMarkerEventMessage(int event) {
        // Marker events are dropped until a handler is set.
        if (_markerEventHandler != null) {
            _markerEventHandler.sendEmptyMessage(event);
        }
    }

    public File getEditableFrequencyMergeFile() {
        return _editableFrequencyMergeFile;
    }

    public void setEditableFrequencyMergeFile(File file) {
        _editableFrequencyMergeFile = file;
    }

    public void setEditableFrequencyMerge(FrequencyMerge frequencyMerge) {
        _editableFrequencyMerge = frequencyMerge;
    }

    public FrequencyMerge getEditableFrequencyMerge() {
        return _editableFrequencyMerge;
    }

    public FrequencyMerge getActiveFrequencyMerge() {
        return _activeFrequencyMerge;
    }

    public File getActiveFrequencyMergeFile() {
        return _activeFrequencyMergeFile;
    }

    public void setActiveFrequencyMergeFile(File file) {
        _activeFrequencyMergeFile = file;

        if (_activeFrequencyMergeFile == null) {
            setActiveFrequencyMerge(null);
        } else {
            FrequencyMerge frequencyMerge = new FrequencyMerge(_activeFrequencyMergeFile);
            // The new merge takes the offset that is current now, from the file when one is
            // loaded.
            frequencyMerge.setFrequencyOffset(getFrequencyOffsetLongValue());

            setActiveFrequencyMerge(frequencyMerge);
        }
    }

    public void setActiveFrequencyMerge(FrequencyMerge activeFrequencyMerge) {
        // Does nothing only when both the old and the new merge are null. Clearing the markers
        // also sends a settings change and a marker event.
        if (_activeFrequencyMerge != null || activeFrequencyMerge != null) {
            _activeFrequencyMerge = activeFrequencyMerge;
            clearMarkers();
            long totalLength;
            double minStart;
            double maxStop;
            if (_activeFrequencyMerge == null) {
                updateAttenuation(true);
                sendUpdateStreamEventMessage();
            } else if (_activeFrequencyMerge.ranges.size() > 0) {
                // The merged ranges are laid end to end as one continuous axis. Example: ranges
                // 100..150 and 300..320 give a total length of 70. The horizontal file limits then
                // run from the first start minus its offset to that value plus 70.
                totalLength = getActiveFrequencyMergeTotalLength();
                double span = totalLength / getDivider(OrientationEnum.HORIZONTAL);
                setFileMinLimit(OrientationEnum.HORIZONTAL, _activeFrequencyMerge.ranges.get(0).getStart() - _activeFrequencyMerge.ranges.get(0).getFrequencyOffset());
                setFileMaxLimit(OrientationEnum.HORIZONTAL, _activeFrequencyMerge.ranges.get(0).getStart() - _activeFrequencyMerge.ranges.get(0).getFrequencyOffset() + totalLength);
                setFileMinLimit(OrientationEnum.VERTICAL, _minLimit.y);
                setFileMaxLimit(OrientationEnum.VERTICAL, _maxLimit.y);
                minStart = _activeFrequencyMerge.ranges.get(0).getStart() / getDivider(OrientationEnum.HORIZONTAL);
                maxStop = minStart + span;
                // Span is set before start and stop so that both are clamped against the new
                // limits. A merge with no ranges changes no limits and only requests a save.
                setSpan(span);
                setStart(minStart);
                setStop(maxStop);
            }

            sendNeedSaveMessage();
        }
    }

    public void saveState() {
        // A value of -1 marks "no snapshot held", so repeated calls keep the first snapshot. A
        // fresh instance holds 0 here, so nothing is captured until loadState or the setter puts
        // -1 in.
        if (_minXFrequencyMergeStart == -1) {
            // Stored without the frequency offset, so loadState can add back whatever offset is
            // current then.
            _minXFrequencyMergeStart = getMin().x - getFrequencyOffsetLongValue();
            _maxXFrequencyMergeStart = getMax().x - getFrequencyOffsetLongValue();
            _amplitudeRefLevelFrequencyMergeStart = getMax(OrientationEnum.VERTICAL);
            _amplitudeStepFrequencyMergeStart = getStep(OrientationEnum.VERTICAL);
        }
    }

    public void loadState() {
        setStart((_minXFrequencyMergeStart + getFrequencyOffsetLongValue()) / getDivider(OrientationEnum.HORIZONTAL));
        setStop((_maxXFrequencyMergeStart + getFrequencyOffsetLongValue()) / getDivider(OrientationEnum.HORIZONTAL));
        setAmplitudeStepLongValue(_amplitudeStepFrequencyMergeStart);
        setAmplitudeRefLevelLongValue(_amplitudeRefLevelFrequencyMergeStart);
        // Re-arms saveState for the next snapshot.
        _minXFrequencyMergeStart = -1;
    }

    public long getMinXFrequencyMergeStart() {
        return _minXFrequencyMergeStart;
    }

    public void setMinXFrequencyMergeStart(long minXFrequencyMergeStart) {
        _minXFrequencyMergeStart = minXFrequencyMergeStart;
    }

    public long getMaxXFrequencyMergeStart() {
        return _maxXFrequencyMergeStart;
    }

    public void setMaxXFrequencyMergeStart(long maxXFrequencyMergeStart) {
        _maxXFrequencyMergeStart = maxXFrequencyMergeStart;
    }

    public long getAmplitudeRefLevelFrequencyMergeStart() {
        return _amplitudeRefLevelFrequencyMergeStart;
    }

    public void setAmplitudeRefLevelFrequencyMergeStart(long amplitudeRefLevelFrequencyMergeStart) {
        _amplitudeRefLevelFrequencyMergeStart = amplitudeRefLevelFrequencyMergeStart;
    }

    public long getAmplitudeStepFrequencyMergeStart() {
        return _amplitudeStepFrequencyMergeStart;
    }

    public void setAmplitudeStepFrequencyMergeStart(long amplitudeStepFrequencyMergeStart) {
        _amplitudeStepFrequencyMergeStart = amplitudeStepFrequencyMergeStart;
    }

    public void addRangeToEditableFrequencyMerge(FrequencyMergeRange range) {
        if (_editableFrequencyMerge != null) {
            _editableFrequencyMerge.sourceRanges.add(range);
            _editableFrequencyMergeChanged = true;
        }
    }

    public void setIsEditableFrequencyMergeChanged(boolean isEditableFrequencyMergeChanged) {
        _editableFrequencyMergeChanged = isEditableFrequencyMergeChanged;
    }

    public boolean getIsEditableFrequencyMergeChanged() {
        return _editableFrequencyMergeChanged;
    }

    private long getActiveFrequencyMergeTotalLength() {
        long totalLength;
        if (_activeFrequencyMerge == null) {
            totalLength = 0L;
        } else {
            totalLength = 0L;

            // Null ranges are skipped. The result is 0 with no active merge or no ranges.
            for (int i = 0; i < _activeFrequencyMerge.ranges.size(); ++i) {
                FrequencyMergeRange range = _activeFrequencyMerge.ranges.get(i);
                if (range != null) {
                    totalLength += range.getStop() - range.getStart();
                }
            }
        }

        return totalLength;
    }

    @SuppressLint("ReflectionCall")
    public long getCenterLongValue() {
        // Rounds half up. Example: min 100, max 105 gives 103.
        return getMin(OrientationEnum.HORIZONTAL) + Math.round((getMax(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL)) / 2.0);
    }

    @SuppressLint("ReflectionCall")
    public double getCenter() {
        return (double) getCenterLongValue() / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setCenter(double center) {
        long sCenter = Math.round(getDivider(OrientationEnum.HORIZONTAL) * center);
        long sSpan = Math.round(getSpan() * getDivider(OrientationEnum.HORIZONTAL));
        long min = sCenter - Math.round(sSpan / 2.0);
        // Clamps so the window of the current span stays inside the limits. Nothing is sent when
        // min ends up unchanged.
        if (min < this.getMinLimit(OrientationEnum.HORIZONTAL))
            min = this.getMinLimit(OrientationEnum.HORIZONTAL);
        if (min + sSpan > this.getMaxLimit(OrientationEnum.HORIZONTAL))
            min = this.getMaxLimit(OrientationEnum.HORIZONTAL) - sSpan;
        if (this.getMin(OrientationEnum.HORIZONTAL) != min) {
            this.setMin(OrientationEnum.HORIZONTAL, min);
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public double getMinCenter() {
        return (double) (this.getMinLimit(OrientationEnum.HORIZONTAL) + Math.round(getSpan() / 2.0)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxCenter() {
        return (double) (this.getMaxLimit(OrientationEnum.HORIZONTAL) - Math.round(getSpan() / 2.0)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getSpanLongValue() {
        return getMax(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getSpan() {
        return (double) (getMax(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setSpan(double span) {
        setSpan(span, false);
    }

    @SuppressLint("ReflectionCall")
    public void setSpan(double span, boolean isClient)  {
        long sSpan = Math.round(getDivider(OrientationEnum.HORIZONTAL) * span);
        setSpanLongValue(sSpan, isClient);
    }

    @SuppressLint("ReflectionCall")
    public void setSpanLongValue(long sspan, boolean isClient) {
        long sSpan = sspan;

        if (sSpan < getMinSpan(OrientationEnum.HORIZONTAL)) {
            sSpan = getMinSpan(OrientationEnum.HORIZONTAL);
        }

        if (sSpan > getMaxSpan(OrientationEnum.HORIZONTAL)) {
            sSpan = getMaxSpan(OrientationEnum.HORIZONTAL);
        }

        // Center is read before the scale factor changes, so the window is re-centred on the old
        // center.
        long sCenter = Math.round(getCenter() * getDivider(OrientationEnum.HORIZONTAL));

        long defaultStep = getDefaultStep(OrientationEnum.HORIZONTAL);
        double defaultStepsCount = getDefaultStepCount(OrientationEnum.HORIZONTAL);
        double scaleFactor = getScaleFactor(OrientationEnum.HORIZONTAL);

        // Span shown at the current scale. Example: step 10, count 10, factor 2 gives 50. Asking
        // for 100 gives scale 2, new factor 1 and newSpan 100. newSpan can differ from sSpan by
        // rounding, and it is used for the right-edge clamp.
        long currentSpan = Math.round(defaultStep * defaultStepsCount / scaleFactor);
        double scale = sSpan/(double)currentSpan;

        double newScaleFactor = scaleFactor / scale;

        setScaleFactor(OrientationEnum.HORIZONTAL, newScaleFactor);

        long newSpan = Math.round(defaultStep * defaultStepsCount / newScaleFactor);

        long min = sCenter - Math.round(sSpan / 2.0);

        if (min < getMinLimit(OrientationEnum.HORIZONTAL)) {
            min = getMinLimit(OrientationEnum.HORIZONTAL);
        }

        long maxLimit = getMaxLimit(OrientationEnum.HORIZONTAL);

        // Applied after the left clamp, so the right edge wins when the span is wider than the
        // limits.
        if (min + newSpan > maxLimit) {
            min = maxLimit - newSpan;
        }

        setMin(OrientationEnum.HORIZONTAL, min);

        // isClient applies the change without sending any notification.
        if (!isClient) {
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendViewInfoChangeMessage("span");
        }
    }

    @SuppressLint("ReflectionCall")
    public double getMinSpan() {
        return (double) getMinSpan(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxSpan() {
        return (double) getMaxSpan(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getStartLongValue() {
        return getMin(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getStart() {
        return (double) getMin(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setStart(double start) {
        long sStart = Math.round(getDivider(OrientationEnum.HORIZONTAL) * start);

        if (sStart < getMinLimit(OrientationEnum.HORIZONTAL)) {
            sStart = getMinLimit(OrientationEnum.HORIZONTAL);
        }

        // Keeps at least the minimum span between start and the right limit.
        if (sStart > getMaxLimit(OrientationEnum.HORIZONTAL) - getMinSpan(OrientationEnum.HORIZONTAL)) {
            sStart = getMaxLimit(OrientationEnum.HORIZONTAL) - getMinSpan(OrientationEnum.HORIZONTAL);
        }

        // Span is taken from the current max so that stop stays put. setSpanLongValue re-centres
        // the window, and setMin then puts start back at sStart.
        long newSpan = getMax(OrientationEnum.HORIZONTAL) - sStart;
        setSpanLongValue(newSpan, false);

        setMin(OrientationEnum.HORIZONTAL, sStart);
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

    @SuppressLint("ReflectionCall")
    public double getMinStart() {
        return (double) getMinLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxStart() {
        // Uses the span as it is now, so the result changes with zoom.
        return getMaxLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL) - getSpan();
    }

    @SuppressLint("ReflectionCall")
    public long getStopLongValue() {
        return getMax(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getStop() {
        return (double) getMax(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setStop(double stop) {
        long sStop = Math.round(getDivider(OrientationEnum.HORIZONTAL) * stop);
        long newSpan = sStop - getMin(OrientationEnum.HORIZONTAL);
        long newMin = getMin(OrientationEnum.HORIZONTAL);

        // When the span is clamped, min moves so that stop stays at sStop. Example: min 100, stop
        // 105, minSpan 20 gives span 20 and min 85.
        if (newSpan < getMinSpan(OrientationEnum.HORIZONTAL)) {
            newSpan = getMinSpan(OrientationEnum.HORIZONTAL);
            newMin = sStop - getMinSpan(OrientationEnum.HORIZONTAL);
        } else if (newSpan > getMaxSpan(OrientationEnum.HORIZONTAL)) {
            newSpan = getMaxSpan(OrientationEnum.HORIZONTAL);
            newMin = sStop - getMaxSpan(OrientationEnum.HORIZONTAL);
        }

        setSpanLongValue(newSpan, false);
        setMin(OrientationEnum.HORIZONTAL, newMin);
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

    @SuppressLint("ReflectionCall")
    public double getMinStop() {
        return (double) (getMinLimit(OrientationEnum.HORIZONTAL) + getMinSpan(OrientationEnum.HORIZONTAL)) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxStop() {
        return (double) getMaxLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getFrequencyOffsetLongValue() {
        // While a file is loaded, the file offset replaces the live offset.
        return getFileLoaded() ? _fileFrequencyOffset : _frequencyOffset;
    }

    @SuppressLint("ReflectionCall")
    public double getFrequencyOffset() {
        return (double) getFrequencyOffsetLongValue() / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public void setFrequencyOffset(double frequencyOffset) {
        long sFrequencyOffset = Math.round(getDivider(OrientationEnum.HORIZONTAL) * frequencyOffset);
        setFrequencyOffsetLongValue(sFrequencyOffset);
    }

    @SuppressLint("ReflectionCall")
    public void setFrequencyOffsetLongValue(long frequencyOffset) {
        // Only the live offset is compared and written, never _fileFrequencyOffset. The active
        // merge takes the same offset.
        if (_frequencyOffset != frequencyOffset) {
            _frequencyOffset = frequencyOffset;

            if (_activeFrequencyMerge != null) {
                _activeFrequencyMerge.setFrequencyOffset(_frequencyOffset);
            }

            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendViewInfoChangeMessage("frequencyOffset");
            sendUpdateStreamEventMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public double getMinFrequencyOffset() {
        // Zero or negative. An offset of this size would move the current start exactly onto the
        // left limit.
        long minX = getMinLimit(OrientationEnum.HORIZONTAL) - getMin(OrientationEnum.HORIZONTAL);
        return (double) minX / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxFrequencyOffset() {
        return (double) _frequencyOffsetMax / getDivider(OrientationEnum.HORIZONTAL);
    }

    @SuppressLint("ReflectionCall")
    public long getMaxFrequencyOffsetLongValue() {
        return _frequencyOffsetMax;
    }

    @SuppressLint("ReflectionCall")
    public double getAmplitudeRefLevel() {
        return (double) getMax(OrientationEnum.VERTICAL) / getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public void setAmplitudeRefLevel(double amplitudeRefLevel) {
        long sAmplitudeRefLevel = Math.round(getDivider(OrientationEnum.VERTICAL) * amplitudeRefLevel);
        setAmplitudeRefLevelLongValue(sAmplitudeRefLevel);
    }

    @SuppressLint("ReflectionCall")
    public void setAmplitudeRefLevelLongValue(long sAmplitudeRefLevel) {
        long minY = getMin(OrientationEnum.VERTICAL);
        long maxY = getMax(OrientationEnum.VERTICAL);
        long rangeY = maxY - minY;
        long newMaxY = sAmplitudeRefLevel;
        long min = getMinLimit(OrientationEnum.VERTICAL);
        // Keeps the vertical range height and moves the top to the reference level. The bottom may
        // not drop below the min limit. Example: min -100, max -20 (height 80), limit -120, new
        // level -50 gives a bottom of -130, so the level is raised to -40.
        if (newMaxY - rangeY < min) {
            newMaxY = min + rangeY;
        }

        setMin(OrientationEnum.VERTICAL, newMaxY - rangeY);

        updateAttenuation();
        sendSettingsChangeMessage();
        sendNeedSaveMessage();
    }

    private Boolean _autoPeak;
    private File _editableFrequencyMergeFile;
    private File _activeFrequencyMergeFile;
    private FrequencyMerge _editableFrequencyMerge;
    private FrequencyMerge _activeFrequencyMerge;
    private boolean _editableFrequencyMergeChanged;
    private PointL _minLimit = new PointL(0L, 0L);
    private PointL _maxLimit = new PointL(0L, 0L);
    /**
     * Ordered by MarkerComparator after each sort. Ids are kept separately and need not follow
     * list order.
     */
    private ArrayList<Marker> _markers = new ArrayList<>();
    private int _markerType;

    private long _frequencyOffset;
    private long _frequencyOffsetMax;
}
