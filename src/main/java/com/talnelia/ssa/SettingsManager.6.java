package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import com.talnelia.ssa.dataManager.DataManager;
import com.talnelia.ssa.drawing.renderers.data.Marker;
import com.talnelia.ssa.drawing.renderers.data.Region;
import com.talnelia.ssa.drawing.renderers.data.enums.MarkerViewStyleEnum;
import com.talnelia.ssa.drawing.renderers.enums.MarkerBindingEnum;
import com.talnelia.ssa.drawing.renderers.enums.MarkerTypeEnum;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.enums.TracingTypeEnum;
import com.talnelia.ssa.enums.LanguageEnum;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds the analyzer's display and tracing settings; setters fire settings-change and need-save
 * messages only when a value actually changes.
 */
public class SettingsManager implements Serializable {
    protected Context _context;

	private DataManager _dataManager = null;

	private boolean _showVerticalGridLines;

	private boolean _average;
    private int _averageBase;
    private int _averageBaseMax;
    private int _averageBaseMin;

    private boolean _maxHold;
    private int _maxHoldBase;
    private int _maxHoldBaseMax;
    private int _maxHoldBaseMin;

    private boolean _minHold;
    private int _minHoldBase;
    private int _minHoldBaseMax;
    private int _minHoldBaseMin;

    private boolean _spreadingPower;
    private int _spreadingPowerBase;
    private int _spreadingPowerBaseMax;
    private int _spreadingPowerBaseMin;

    private int _language;

    private int _tracingLevel;

    private Handler _traceEventHandler;

    private boolean _isSignalFrozen;

    /**
     * Converts a display value to raw units, e.g. 2.5 with a divider of 1000 becomes 2500, and
     * clamps it to the horizontal maximum; there is no lower clamp.
     */
    @SuppressLint("ReflectionCall")
	public void setRegionStop(double stopFrequency) {
        // An _activeRegionId of -1 means no region is active, and the call does nothing.
        if (_activeRegionId != -1) {
            Region region = getRegionById(_activeRegionId);
            if (region != null) {
                long newStopFrequncy = Math.round(stopFrequency * getDivider(OrientationEnum.HORIZONTAL));
                if (newStopFrequncy > getMaxLimit(OrientationEnum.HORIZONTAL))
                    newStopFrequncy = getMaxLimit(OrientationEnum.HORIZONTAL);
                region.stopFrequency = newStopFrequncy;
                // Levels are recomputed before the change and save messages go out.
                updateRegionsLevels();
                sendSettingsChangeMessage();
                sendNeedSaveMessage();
            }
        }
    }

    /**
     * The current span plus the horizontal minimum, in display units: start 100, stop 300, minimum
     * 10, divider 10 give (200 + 10) / 10 = 21. Returns 0 with no active region.
     */
    @SuppressLint("ReflectionCall")
	public double getMinRegionStop() {
        if (_activeRegionId != -1) {
            Region region = getRegionById(_activeRegionId);
            if (region != null) {
                double minStopFrequncy = (double) region.stopFrequency - (double) region.startFrequency;
                minStopFrequncy += getMinLimit(OrientationEnum.HORIZONTAL);
                minStopFrequncy = minStopFrequncy / getDivider(OrientationEnum.HORIZONTAL);
                return minStopFrequncy;
            }
        }
        return 0;
    }

    @SuppressLint("ReflectionCall")
	public double getMaxRegionStop() {
        return getMaxLimit(OrientationEnum.HORIZONTAL) / getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Returns 0 when no region is active or the id is not found.
     */
    @SuppressLint("ReflectionCall")
	public int getRegionColor() {
        int color = 0;
        if (_activeRegionId != -1) {
            Region region = getRegionById(_activeRegionId);
            if (region != null) {
                color = region.getColor();
            }
        }
        return color;
    }

    @SuppressLint("ReflectionCall")
	public void setRegionColor(int color) {
        if (_activeRegionId != -1) {
            Region region = getRegionById(_activeRegionId);
            if (region != null) {
                region.setColor(color);
                sendSettingsChangeMessage();
                sendNeedSaveMessage();
            }
        }
    }

    //region
	private String _regionRootDirectory;
	@SuppressLint("ReflectionCall")
    public String getRegionRootDirectory() { return _regionRootDirectory; }
	/**
	 * The first assignment always triggers a save; later ones trigger a save only when the text
	 * differs.
	 */
	@SuppressLint("ReflectionCall")
    public void setRegionRootDirectory(String regionRootDirectory) {
        if (_regionRootDirectory == null || !_regionRootDirectory.contentEquals(regionRootDirectory)) {
            _regionRootDirectory = regionRootDirectory;
            sendNeedSaveMessage();
        }
    }

    private int _activeRegionId;

    //endregion

	//marker
    private boolean _showMarkers;
    @SuppressLint("ReflectionCall")
    public void setShowMarkers(boolean showMarkers) {
        if (_showMarkers != showMarkers) {
            _showMarkers = showMarkers;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    @SuppressLint("ReflectionCall")
    public boolean getShowMarkers() { return _showMarkers; }

    private int _markerViewStyle;
    @SuppressLint("ReflectionCall")
    public void setMarkerViewStyle(int markerStyleView) {
        if (markerStyleView != _markerViewStyle) {
            _markerViewStyle = markerStyleView;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    @SuppressLint("ReflectionCall")
    public int getMarkerViewStyle() { return _markerViewStyle; }
    @SuppressLint("ReflectionCall")
    public HashMap<Integer, String> getMarkerViewStyleEnum() { return MarkerViewStyleEnum.getDictionary(_context); }

    private int _markerBinding;
    @SuppressLint("ReflectionCall")
    public void setMarkerBinding(int markerBinding) {
        if (markerBinding != _markerBinding) {
            _markerBinding = markerBinding;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    @SuppressLint("ReflectionCall")
    public int getMarkerBinding() { return _markerBinding; }
    @SuppressLint("ReflectionCall")
    public HashMap<Integer, String> getMarkerBindingEnum() { return MarkerBindingEnum.getDictionary(_context); }

    private int _markerType;
    /**
     * Changing the type renumbers all markers from 0 in id order.
     */
    @SuppressLint("ReflectionCall")
    public void setMarkerType(int markerType) {
        if (markerType != _markerType) {
            _markerType = markerType;
            int markerId = getMinMarkerId();
            int id = 0;
			// getMinMarkerId and getNextMarkerId signal the end with Integer.MAX_VALUE.
			while (markerId != Integer.MAX_VALUE) {
                Marker marker = getMarkerById(markerId);
                // The next id is looked up from the old id before this marker's id is replaced.
                markerId = getNextMarkerId(markerId);
				marker.id = id;
				id++;
            }
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    @SuppressLint("ReflectionCall")
    public int getMarkerType() {
        // only one type of marker is available for AutoPeak settings
        if (getAutoPeak() || getAutoMultiPeak())
            return MarkerTypeEnum.NORMAL_TYPE;
        return _markerType;
    }
    @SuppressLint("ReflectionCall")
    public HashMap<Integer, String> getMarkerTypeEnum() { return MarkerTypeEnum.getDictionary(_context); }

    private int _multiPeakNumber;
    private int _multiPeakNumberMax;
    private int _multiPeakNumberMin;
    @SuppressLint("ReflectionCall")
    public void setMultiPeakNumber(int multiPeakNumber) {
        if (multiPeakNumber != _multiPeakNumber) {
            _multiPeakNumber = multiPeakNumber;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }
    @SuppressLint("ReflectionCall")
    public int getMultiPeakNumber() { return _multiPeakNumber; }
    @SuppressLint("ReflectionCall")
    public void incMultiPeakNumber() {
        if (_multiPeakNumber < _multiPeakNumberMax){
            _multiPeakNumber++;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendPeakEventMessage(2); // MULTIPEAK EVENT
        }
    }
    @SuppressLint("ReflectionCall")
    public void decMultiPeakNumber() {
        if (_multiPeakNumber > _multiPeakNumberMin) {
            _multiPeakNumber--;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendPeakEventMessage(2); // MULTIPEAK EVENT
        }
    }

    @SuppressLint("ReflectionCall")
    public int getMultiPeakNumberMin() { return _multiPeakNumberMin; }
    @SuppressLint("ReflectionCall")
    public int getMultiPeakNumberMax() { return _multiPeakNumberMax; }
    //endregion

	//peak
	private Boolean _singlePeak;
	private Boolean _autoPeak;
	private Boolean _singleSignalTrack;
	private Boolean _autoSignalTrack;
	private Boolean _singleMultiPeak;
    private Boolean _autoMultiPeak;

    private Handler _peakEventHandler;
    @SuppressLint("ReflectionCall")
	public void peak() { setSinglePeak(true); }

    /**
     * Peak modes are exclusive: setting one, even to false, clears single multi-peak, auto peak
     * and auto multi-peak. Peak mode changes send no save message.
     */
    @SuppressLint("ReflectionCall")
	public void setSinglePeak(boolean value) {
        if (_singlePeak != value) {
            _singlePeak = value;
            _singleMultiPeak = false;
            _autoPeak = false;
            _autoMultiPeak = false;
            sendSettingsChangeMessage();
            sendPeakEventMessage(0); // SINGLE PEAK
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getSinglePeak() { return _singlePeak; }

    @SuppressLint("ReflectionCall")
	public void setAutoPeak(boolean value) {
        if (_autoPeak != value) {
            _singlePeak = false;
            _singleMultiPeak = false;
            _autoPeak = value;
            _autoMultiPeak = false;
            sendSettingsChangeMessage();
            sendPeakEventMessage(1); // AUTO PEAK
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getAutoPeak() { return _autoPeak; }

    @SuppressLint("ReflectionCall")
	public void signalTrack() { setSingleSignalTrack(true); }

    /**
     * Single signal tracking stops all tracing, unmuted, so the handler gets event 0 before the
     * peak event.
     */
    @SuppressLint("ReflectionCall")
	public void setSingleSignalTrack(boolean value) {
        if (_singleSignalTrack != value) {
            _singleSignalTrack = value;
            stopTracing();
            sendSettingsChangeMessage();
            sendPeakEventMessage(0); // SINGLE PEAK
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getSingleSignalTrack() { return _singleSignalTrack; }

    /**
     * Auto signal tracking leaves the other peak modes and tracing untouched.
     */
    @SuppressLint("ReflectionCall")
	public void setAutoSignalTrack(boolean value) {
        if (_autoSignalTrack != value) {
            _autoSignalTrack = value;
            sendSettingsChangeMessage();
            sendPeakEventMessage(1); // AUTO PEAK
        }
    }
    @SuppressLint("ReflectionCall")
    public boolean getAutoSignalTrack() { return _autoSignalTrack; }

    @SuppressLint("ReflectionCall")
    public void multiPeak() { setSingleMultiPeak(true); }

    @SuppressLint("ReflectionCall")
	public void setSingleMultiPeak(boolean value) {
        if (_singleMultiPeak != value) {
            _singlePeak = false;
            _singleMultiPeak = value;
            _autoPeak = false;
            _autoMultiPeak = false;
            sendSettingsChangeMessage();
            sendPeakEventMessage(0); // SINGLE PEAK
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getSingleMultiPeak() { return _singleMultiPeak; }

    @SuppressLint("ReflectionCall")
	public void setAutoMultiPeak(boolean value) {
        if (_autoMultiPeak != value) {
            _singlePeak = false;
            _singleMultiPeak = false;
            _autoPeak = false;
            _autoMultiPeak = value;
            sendSettingsChangeMessage();
            sendPeakEventMessage(1); // AUTO PEAK
        }
    }
    @SuppressLint("ReflectionCall")
    public boolean getAutoMultiPeak() { return _autoMultiPeak; }

    /**
     * Without a handler, peak events are dropped.
     */
    public void initPeakEventHandler(Handler peakEventHandler) { _peakEventHandler = peakEventHandler; }

    private void sendPeakEventMessage(int messageId) { if (_peakEventHandler != null) _peakEventHandler.sendEmptyMessage(messageId); }
    //endregion

	//Tracing
    private int _tracingType;
    @SuppressLint("ReflectionCall")
	public void setTracingType(int tracingType) {
        if (tracingType != _tracingType) {
            _tracingType = tracingType;
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
            sendTraceEventMessage(7); //TRACE TYPE
        }
    }
    @SuppressLint("ReflectionCall")
    public int getTracingType() { return _tracingType; }

    @SuppressLint("ReflectionCall")
    public HashMap<Integer, String> getTracingTypeEnum() {
        return TracingTypeEnum.getDictionary(_context);
    }
    /**
     * Modes are exclusive: stopTracing clears all four flags and the level, so this mode's flag is
     * set only after it returns.
     */
    @SuppressLint("ReflectionCall")
    public void startAverage() {
        // Muted only skips stopTracing's own event; each stop method it calls still sends 0, so
        // this mode's event reaches the handler last.
        stopTracing(true);
        sendTraceEventMessage(1);//AVERAGE EVENT
        _average = true;
        // Starting any tracing mode turns auto signal tracking off without a peak event.
        _autoSignalTrack = false;
    }

    @SuppressLint("ReflectionCall")
    public void stopAverage() {
        sendTraceEventMessage(0);//NO EVENT
        _average = false;
    }

    @SuppressLint("ReflectionCall")
    public boolean getAverage() { return _average; }
	
	/**
	 * The count is 2 to the power of the stored base, e.g. base 3 gives 8.
	 */
	@SuppressLint("ReflectionCall")
    public int getAverageCount() { return (int)Math.pow(2f, _averageBase); }

    /**
     * Stores the exponent without clamping to the min or max base and sends no messages.
     */
    @SuppressLint("ReflectionCall")
    public void setAverageCount(int count) { _averageBase = log2(count); }

	@SuppressLint("ReflectionCall")
    public int getAverageMinCount() { return (int)Math.pow(2f, _averageBaseMin); }

	@SuppressLint("ReflectionCall")
    public int getAverageMaxCount() { return (int)Math.pow(2f, _averageBaseMax); }

    /**
     * Each step doubles the count, up to 2^_averageBaseMax.
     */
    @SuppressLint("ReflectionCall")
    public void incAverageBase() {
        if (_averageBase + 1 <= _averageBaseMax) {
            _averageBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
        }
    }

    /**
     * Each step halves the count; it stops only on reaching exactly _averageBaseMin.
     */
    @SuppressLint("ReflectionCall")
    public void decAverageBase() { 
        if (_averageBase != _averageBaseMin) {
			_averageBase--;
			sendNeedSaveMessage();
            sendTraceEventMessage(6); //AVERAGE/HOLD BASE
		}
    }

    @SuppressLint("ReflectionCall")
    public void startMaxHold() {
        stopTracing(true);
        sendTraceEventMessage(2); //MAX HOLD EVENT
        _maxHold = true;
        _autoSignalTrack = false;
    }

    @SuppressLint("ReflectionCall")
    public void stopMaxHold() {
        sendTraceEventMessage(0);//NO EVENT
        _maxHold = false;
    }

    @SuppressLint("ReflectionCall")
    public boolean getMaxHold() { return  _maxHold; }
    /**
     * Same power-of-two scheme as the average count.
     */
    @SuppressLint("ReflectionCall")
    public int getMaxHoldCount() { return (int)Math.pow(2f, _maxHoldBase);}

    @SuppressLint("ReflectionCall")
    public void setMaxHoldCount(int count) { _maxHoldBase = log2(count); }

    @SuppressLint("ReflectionCall")
    public int getMaxHoldMinCount() { return (int)Math.pow(2f, _maxHoldBaseMin); }
    @SuppressLint("ReflectionCall")
    public int getMaxHoldMaxCount() { return (int)Math.pow(2f, _maxHoldBaseMax); }

    @SuppressLint("ReflectionCall")
    public void incMaxHoldBase(){
        if (_maxHoldBase + 1 <= _maxHoldBaseMax) {
            _maxHoldBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
        }
    }
    @SuppressLint("ReflectionCall")
    public void decMaxHoldBase(){
        if (_maxHoldBase != _maxHoldBaseMin) {
            _maxHoldBase--;
            sendNeedSaveMessage();
            sendTraceEventMessage(6); //AVERAGE/HOLD BASE
        }
    }

    @SuppressLint("ReflectionCall")
    public void startMinHold() {
        stopTracing(true);
        sendTraceEventMessage(3); //MIN HOLD EVENT
        _minHold = true;
        _autoSignalTrack = false;
    }

    @SuppressLint("ReflectionCall")
    public void stopMinHold() {
        sendTraceEventMessage(0);//NO EVENT
        _minHold = false;
    }
    
    @SuppressLint("ReflectionCall")
    public boolean getMinHold() {return _minHold; }
    
    /**
     * Same power-of-two scheme as the average count.
     */
    @SuppressLint("ReflectionCall")
    public int getMinHoldCount() { return (int)Math.pow(2f, _minHoldBase) ;}

    @SuppressLint("ReflectionCall")
    public void setMinHoldCount(int count) { _minHoldBase = log2(count); }

    @SuppressLint("ReflectionCall")
    public int getMinHoldMinCount() { return (int)Math.pow(2f, _minHoldBaseMin); }
    @SuppressLint("ReflectionCall")
    public int getMinHoldMaxCount() { return (int)Math.pow(2f, _minHoldBaseMax) ; }

    @SuppressLint("ReflectionCall")
    public void incMinHoldBase() {
        if (_minHoldBase + 1 <= _minHoldBaseMax) {
            _minHoldBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
        }
    }
    @SuppressLint("ReflectionCall")
    public void decMinHoldBase() {
        if (_minHoldBase != _minHoldBaseMin){
            _minHoldBase--;
            sendNeedSaveMessage();
            sendTraceEventMessage(6); //AVERAGE/HOLD BASE
        }
    }

    @SuppressLint("ReflectionCall")
    public void startSpreadingPower() {
        stopTracing(true);
        sendTraceEventMessage(4); //SPREADING POWER EVENT
        _spreadingPower = true;
        _autoSignalTrack = false;
    }

    @SuppressLint("ReflectionCall")
    public void stopSpreadingPower() {
        sendTraceEventMessage(0);//NO EVENT
        _spreadingPower = false;
    }
    
    @SuppressLint("ReflectionCall")
    public boolean getSpreadingPower() { return  _spreadingPower; }
    
    /**
     * Same power-of-two scheme as the average count.
     */
    @SuppressLint("ReflectionCall")
    public int getSpreadingPowerCount() { return (int)Math.pow(2f, _spreadingPowerBase);}

    @SuppressLint("ReflectionCall")
    public void setSpreadingPowerCount(int count) { _spreadingPowerBase = log2(count); }

    @SuppressLint("ReflectionCall")
    public int getSpreadingPowerMaxCount(){ return (int)Math.pow(2f, _spreadingPowerBaseMax); }
    @SuppressLint("ReflectionCall")
    public int getSpreadingPowerMinCount(){ return (int)Math.pow(2f, _spreadingPowerBaseMin); }
    @SuppressLint("ReflectionCall")
    public void incSpreadingPowerBase(){
        if (_spreadingPowerBase + 1 <= _spreadingPowerBaseMax) {
            _spreadingPowerBase++;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
            }
    }

    @SuppressLint("ReflectionCall")
    public void decSpreadingPowerBase() {
        if (_spreadingPowerBase != _spreadingPowerBaseMin) {
            _spreadingPowerBase--;
            sendNeedSaveMessage();
            sendTraceEventMessage(5); //AVERAGE/HOLD BASE
        }
    }
    public void stopTracing(){stopTracing(false);}
    /**
     * Resets the tracing level to 0 and clears average, max hold, min hold and spreading power.
     */
    public void stopTracing(boolean mute) {
        if (!mute)
            sendTraceEventMessage(0);//NO EVENT
        _tracingLevel = 0;
        stopAverage();
        stopMaxHold();
        stopMinHold();
        stopSpreadingPower();
    }

    /**
     * The tracing level is reset to 0 by stopTracing.
     */
    public void incTracingLevel(){_tracingLevel++;}
    public void setTracingLevel(int level){_tracingLevel = level;}
    public int getTracingLevel(){return _tracingLevel;}
    /**
     * Converts a power-of-two count to the exponent stored in the *Base fields; any count not
     * listed, such as 1 or 3, gives 3, so the count reads back as 8.
     */
    private int log2(int count){
        switch (count){
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            case 1024:
                return 0;
        }
        return 3;
    }

    /**
     * Returns the active mode's count: average first, then max hold, min hold and spreading power;
     * with no mode active it returns 1.
     */
    public int getTraceMaxCount() {
        int currentLevel = 1;
        int maxLevel = 1;
        if (getAverage()) {
            currentLevel = getAverageCount();
            maxLevel = getAverageMaxCount();
        } else if (getMaxHold()) {
            currentLevel = getMaxHoldCount();
            maxLevel = getMaxHoldMaxCount();
        } else if (getMinHold()) {
            currentLevel = getMinHoldCount();
            maxLevel = getMinHoldMaxCount();
        } else if (getSpreadingPower()) {
            currentLevel = getSpreadingPowerCount();
            maxLevel = getSpreadingPowerMaxCount();
        }
        // Hold and spreading-power modes report -1 once their count reaches the maximum; average
        // always reports its real count.
        if (!getAverage() && currentLevel == maxLevel) currentLevel = -1;
        return currentLevel;
    }
    /**
     * Without a handler, trace events are dropped.
     */
    public void initTraceEventHandler(Handler traceEventHandler) { _traceEventHandler = traceEventHandler; }
    private void sendTraceEventMessage(int messageId) { if (_traceEventHandler != null) _traceEventHandler.sendEmptyMessage(messageId); }

    /**
     * Freezing stops the data manager's stream and unfreezing restarts it; without a data manager
     * only the flag changes.
     */
    public void setSignalFrozen(boolean isSignalFrozen) {
        if (_isSignalFrozen != isSignalFrozen) {
            _isSignalFrozen = isSignalFrozen;
            if (_dataManager != null) {
                if (_isSignalFrozen)
                    _dataManager.stopStreamTack();
                else
                    _dataManager.startStreamTack();
            }
        }
    }

    public boolean getSignalFrozen() { return _isSignalFrozen;    }
    /**
     * Does nothing until a data manager is set.
     */
    public void singleScan() { if (_dataManager != null) _dataManager.singleScan(); }

    @SuppressLint("ReflectionCall")
    public void setLanguage(int value) {
        if (value != _language) {
            _language = value;
            MainApplication.saveLanguage(LanguageEnum.getLanguageEntryValue(_language));
            sendSettingsChangeMessage();
            sendNeedSaveMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public int getLanguage() { return _language; }

    @SuppressLint("ReflectionCall")
    public HashMap<Integer, String> getLanguageEnum() { return LanguageEnum.getDictionary(); }

    /**
     * Sends a settings-change message but no save message.
     */
    @SuppressLint("ReflectionCall")
    public void setShowVerticalGridLines(boolean value) {
        if (_showVerticalGridLines != value) {
            _showVerticalGridLines = value;
            sendSettingsChangeMessage();
        }
    }

    @SuppressLint("ReflectionCall")
    public boolean getShowVerticalGridLines() { return _showVerticalGridLines; }
}
