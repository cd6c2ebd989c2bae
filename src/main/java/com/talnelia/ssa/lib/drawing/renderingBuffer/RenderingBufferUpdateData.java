/*
 * Holds the settings that a rendering buffer update works from: axis bounds, step sizes and scale
 * factors, display-mode flags such as hold, averaging and peak tracking, a frequency offset, a
 * change mask and file-loading state. It is a plain mutable holder made of getter and setter
 * pairs, with no validation and no locking, so callers that share one instance across threads must
 * coordinate access themselves. setFileLoaded is the one setter with a side effect, because it
 * ties the loaded-from-file flag to the file-data-initialised flag.
 */
package com.talnelia.ssa.lib.drawing.renderingBuffer;

import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.data.PointL;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;

public class RenderingBufferUpdateData {
    /**
     * The object-typed fields (margin, steps, scale factor, default step count, frequency merge)
     * keep the reference passed to their setter, so if a caller later mutates that object, every
     * getter caller sees the change.
     */
    private Margin _absMargin;
    /**
     * The minimum and maximum bounds are stored independently, and nothing here checks that a
     * minimum is not above its maximum.
     */
    private long _maxY;
    private long _maxX;
    private long _minY;
    private long _minX;
    private int _renderingType;
    private PointL _step;
    private PointD _scaleFactor;
    private PointL _defaultStep;
    private PointD _defaultStepCount;
    private boolean _maxHold;
    private boolean _minHold;
    private boolean _avg;
    private boolean _spreadingPower;
    /**
     * Nothing in this class clears these two flags once they are set.
     */
    private boolean _needUpdateHorizontalStep;
    private boolean _needUpdateVerticalStep;
    /**
     * Stored as a raw int whose bit meanings are not defined here, so setChangedItemsMask replaces
     * the whole mask rather than adding bits to it.
     */
    private int _changedItemsMask;
    private boolean _loadedFromFile;
    /**
     * Reset to false whenever _loadedFromFile actually changes value.
     */
    private boolean _fileDataInit;
    private long _frequencyOffset;
    private boolean _multiPeak;
    /**
     * Kept independently of _multiPeak, so it keeps its value while that flag is false.
     */
    private int _multiPeakCount;
    private boolean _peak;

    private boolean _signalTrack;

    private FrequencyMerge _frequencyMerge;

    public void setChangedItemsMask(int value) {
        _changedItemsMask = value;
    }

    public int getChangedItemsMask() {
        return _changedItemsMask;
    }

    public void setAbsMargin(Margin value) {
        _absMargin = value;
    }

    public Margin getAbsMargin() {
        return _absMargin;
    }

    public void setMinX(long value) {
        _minX = value;
    }

    public long getMinX() {
        return _minX;
    }

    public void setMinY(long value) {
        _minY = value;
    }

    public long getMinY() {
        return _minY;
    }

    public void setMaxX(long value) {
        _maxX = value;
    }

    public long getMaxX() {
        return _maxX;
    }

    public void setMaxY(long value) {
        _maxY = value;
    }

    public long getMaxY() {
        return _maxY;
    }

    public void setStep(PointL value) {
        _step = value;
    }

    public PointL getStep() {
        return _step;
    }

    public void setScaleFactor(PointD value) {
        _scaleFactor = value;
    }

    public PointD getScaleFactor() {
        return _scaleFactor;
    }

    public void setDefaultStep(PointL value) {
        _defaultStep = value;
    }

    public PointL getDefaultStep() {
        return _defaultStep;
    }

    public void setDefaultStepCount(PointD value) {
        _defaultStepCount = value;
    }

    public PointD getDefaultStepCount () {
        return _defaultStepCount;
    }

    public void setRenderingType(int value) {
        _renderingType = value;
    }

    public int getRenderingType() {
        return _renderingType;
    }

    public void setAVG(boolean value) {
        _avg = value;
    }

    public boolean getAVG() {
        return _avg;
    }

    public void setMinHold(boolean value) {
        _minHold = value;
    }

    public boolean getMinHold() {
        return _minHold;
    }

    public void setMaxHold(boolean value) {
        _maxHold = value;
    }

    public boolean getMaxHold() {
        return _maxHold;
    }

    public void setSpreadingPower(boolean value) {
        _spreadingPower = value;
    }

    public boolean getSpreadingPower() {
        return _spreadingPower;
    }

    public void setNeedUpdateHorizontalStep(boolean value) {
        _needUpdateHorizontalStep = value;
    }

    public boolean getNeedUpdateHorizontalStep() {
        return _needUpdateHorizontalStep;
    }

    public void setNeedUpdateVerticalStep(boolean value) {
        _needUpdateVerticalStep = value;
    }

    public boolean getNeedUpdateVerticalStep() {
        return _needUpdateVerticalStep;
    }

    public void setFileLoaded(boolean value) {
        // The reset happens only on a real change. Setting true twice keeps a fileDataInit of true
        // from the first load, while switching between true and false forces fileDataInit back to
        // false until setFileDataInit marks it again.
        if(_loadedFromFile != value) {
            _loadedFromFile = value;
            _fileDataInit = false;
        }
    }

    public boolean getFileLoaded() {
        return _loadedFromFile;
    }

    /**
     * Not checked against _loadedFromFile, so this flag can be true while no file is loaded.
     */
    public void setFileDataInit(boolean value) {
        _fileDataInit = value;
    }

    public boolean getFileDataInit() {
        return _fileDataInit;
    }

    public void setFrequencyOffset(long value) {
        _frequencyOffset = value;
    }

    public long getFrequencyOffset() {
        return _frequencyOffset;
    }

    public void setPeak(boolean value) {
        _peak = value;
    }

    public boolean getPeak() {
        return _peak;
    }

    public void setSignalTrack(boolean value) {
        _signalTrack = value;
    }

    public boolean getSignalTrack() {
        return _signalTrack;
    }

    public void setMultiPeak(boolean value) {
        _multiPeak = value;
    }

    public boolean getMultiPeak() {
        return _multiPeak;
    }

    public void setMultiPeakCount(int value) {
        _multiPeakCount = value;
    }

    public int getMultiPeakCount() {
        return _multiPeakCount;
    }

    public FrequencyMerge getFrequencyMerge() {
        return _frequencyMerge;
    }

    public void setFrequencyMerge(FrequencyMerge value) {
        _frequencyMerge = value;
    }

}
