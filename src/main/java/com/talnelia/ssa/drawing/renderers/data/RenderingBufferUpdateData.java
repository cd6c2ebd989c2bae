/*
 * Carries the parameters for one rendering update: a changed-items mask, an absolute margin, axis
 * minimum, maximum and step, a scale factor and a rendering type. It also holds flags for average,
 * min hold, max hold, peak, signal track, spreading power and multi-peak display, along with
 * default step values, a file-loaded flag, a frequency offset, a multi-peak count and frequency
 * merge settings. There is no logic: every field is a plain get/set pair. RenderingBuffer keeps
 * one instance through setUpdateData.
 */
package com.talnelia.ssa.drawing.renderers.data;

import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.data.PointL;

public class RenderingBufferUpdateData {
    /**
     * No constructor sets defaults. Until set, int and long fields read 0, booleans read false and
     * object fields read null, so readers of a fresh instance get null Margin, PointL and PointD
     * values.
     */
    protected int _changedItemsMask;
    protected Margin _absMargin;
    protected PointL _min;
    protected PointL _max;
    protected PointL _step;
    protected PointD _scaleFactor;

    protected int _renderingType;
    protected boolean _avg;
    protected boolean _minHold;
    protected boolean _maxHold;
    protected boolean _peak;
    protected boolean _signalTrack;
    protected boolean _spreadingPower;
    protected boolean _multiPeak;

    protected boolean _needUpdateStep;
    protected PointL _defaultStep;
    protected PointD _defaultStepCount;
    protected boolean _loadedFromFile;
    protected long _frequencyOffset;
    protected int _multiPeakCount;
    protected FrequencyMerge _frequencyMerge;

    public void setChangedItemsMask(int value){ _changedItemsMask = value;}
    public int getChangedItemsMask(){return _changedItemsMask;}
    public void setAbsMargin(Margin value){_absMargin = value;}
    public Margin getAbsMargin(){return _absMargin;}
    /**
     * Setters keep the reference passed in. Any later change to that object is seen through the
     * matching getter.
     */
    public void setMin(PointL value){_min = value;}
    public PointL getMin(){return _min;}
    public void setMax(PointL value){_max = value;}
    public PointL getMax(){return _max;}
    public void setStep(PointL value){_step = value;}
    public PointL getStep(){return _step;}
    public void setScaleFactor(PointD value){ _scaleFactor = value; }
    public PointD getScaleFactor(){ return _scaleFactor; }

    public void setDefaultStep(PointL value){_defaultStep = value;}
    public PointL getDefaultStep(){return _defaultStep;}
    public void setDefaultStepCount(PointD value){_defaultStepCount = value;}
    public PointD getDefaultStepCount(){return _defaultStepCount;}

    public void setRenderingType(int value){_renderingType = value;}
    public int getRenderingType(){return _renderingType;}
    /**
     * setAVG and getAVG back _avg, and setFileLoaded and getFileLoaded back _loadedFromFile, so
     * these accessor names differ from their fields.
     */
    public void setAVG(boolean value){ _avg = value; }
    public boolean getAVG(){ return _avg; }
    public void setMinHold(boolean value){ _minHold = value; }
    public boolean getMinHold(){ return _minHold; }
    public void setMaxHold(boolean value){ _maxHold = value; }
    public boolean getMaxHold(){ return _maxHold; }
    public void setSpreadingPower(boolean value){ _spreadingPower = value; }
    public boolean getSpreadingPower(){ return _spreadingPower; }
    public void setNeedUpdateStep(boolean value){_needUpdateStep = value;}
    public boolean getNeedUpdateStep(){ return  _needUpdateStep;}
    public void setFileLoaded(boolean value){_loadedFromFile = value;}
    public boolean getFileLoaded(){return _loadedFromFile;}

    public void setFrequencyOffset(long value){_frequencyOffset = value;}
    public long getFrequencyOffset(){return _frequencyOffset;}

    public void setPeak(boolean value){ _peak = value; }
    public boolean getPeak(){return _peak;}
    public void setSignalTrack(boolean value){_signalTrack = value;}
    public boolean getSignalTrack(){ return _signalTrack; }
    public void setMultiPeak(boolean value){ _multiPeak = value; }
    public boolean getMultiPeak(){ return _multiPeak; }
    /**
     * The count is stored separately from the multi-peak flag, and nothing here links the two.
     */
    public void setMultiPeakCount(int value){ _multiPeakCount = value; }
    public int getMultiPeakCount(){ return _multiPeakCount; }

    public FrequencyMerge getFrequencyMerge(){ return _frequencyMerge; }
    public void setFrequencyMerge(FrequencyMerge value){ _frequencyMerge = value; }
}
