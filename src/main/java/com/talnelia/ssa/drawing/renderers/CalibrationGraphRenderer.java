/*
 * Drives the analyzer's calibration sequences on top of the trace renderer: a reference clock
 * search, a two-point ADC measurement, a battery measurement and a sweep over the amplitude
 * calibration frequencies. Each stage is a chain of asynchronous steps. A settings or data-manager
 * call takes one of the Handler fields below as its completion callback, and that handler starts
 * the next step. The amplitude and reference clock stages arm a capture with calibrate(false). The
 * overridden stream begin and end hooks then count metering passes and call
 * analyzeCalibrationData, which either refines the reference clock and repeats or records an
 * amplitude and moves to the next frequency. The flags and indices are shared by every chain, so
 * overlapping sequences would overwrite each other's state.
 */
package com.talnelia.ssa.drawing.renderers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.entries.CalibrationData;

import java.util.ArrayList;

/**
 * Calibration state lives on this renderer because it overrides the metering stream begin and end
 * hooks of TraceGraphRenderer to decide when to capture and analyze.
 */
public class CalibrationGraphRenderer extends TraceGraphRenderer {
    /**
     * Added to each of the three attenuation arguments passed to getPointVoltage, so an
     * attenuation setting of 300 is sent as 10300.
     */
    private static final long ATTENUATION_OFFSET = 10000L;
    /**
     * Direction values for the reference clock search; only their sign is tested, in
     * analyzeRefClockCalibrationData.
     */
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = -1;

    /**
     * Count of metering streams finished since calibrate armed the capture; reset to 0 there and
     * compared with getCalibrationMeteringNumber at each stream end.
     */
    private int _calibrationStep;
    /**
     * Set by calibrate and consumed by the next onMeteringStreamBegin, so counting starts at the
     * beginning of a stream.
     */
    private boolean _calibrationProgressNeedStart = false;
    /**
     * True while streams are counted for calibration; cleared before analysis so a later stream
     * end cannot analyze the same capture again.
     */
    private boolean _inCalibrationProgress = false;
    /**
     * Routes analyzeCalibrationData to the reference clock search instead of the amplitude record,
     * and lets the ref clock handler proceed when the calibration list is empty.
     */
    private boolean _refClockCalibration = false;
    /**
     * Each of the three single flags records whether its stage was started alone; when set,
     * finishing the stage clears the calibration flag instead of starting the next stage.
     */
    private boolean _refClockCalibrationSingle;
    private boolean _adcCalibrationSingle;
    private boolean _batteryCalibrationSingle;
    /**
     * Position in _refClkStepArray; it only grows, once each time the search changes direction.
     */
    private int _refClkStepArrayIndex;
    private int _refClkCalibrationDirection;
    private ArrayList<Long> _refClkStepArray;
    /**
     * Reference clock value being tried; it changes by one step per iteration and is written to
     * settings before the next measurement.
     */
    private long _currentRefClock;
    /**
     * Completion callback for a sweep step's generator frequency change: frames the display around
     * the calibration frequency, then arms a capture whose analysis records that entry.
     */
    private Handler _setGeneratorFrequencyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ArrayList<CalibrationData> calibrationList = _settingsManager.getCalibrationList();
            // A missing or empty list ends calibration instead of indexing it.
            if (calibrationList != null && calibrationList.size() != 0) {
                // processNextCalibrationStep set _calibrationFrequencyIndex before the generator
                // call, so it is a valid list index here.
                long currentCalibrationFrequency = calibrationList.get(_calibrationFrequencyIndex).getFrequency();
                _settingsManager.setSpanLongValue(_settingsManager.getCalibrationSpanLongValue(), false);
                // Center is set in display units, the frequency divided by the horizontal divider,
                // e.g. 2400000 with divider 1000 gives 2400.
                _settingsManager.setCenter(currentCalibrationFrequency / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                ArrayList<Long> amplitudeList = _settingsManager.getCalibrationAmplitudeList();
                int amplitudeIndex = _settingsManager.getCalibrationAmplitudeListIndex();
                long calibrationAmplitude = _settingsManager.getCalibrationAttenuationLongValue();
                // Vertical max is the attenuation start value minus the calibration attenuation,
                // e.g. 0 - 300 gives -300.
                long amplitude = _settingsManager.getAttenuationStartLongValue() - calibrationAmplitude;
                _settingsManager.setAmplitudeStep(_settingsManager.getDefaultStep(OrientationEnum.VERTICAL)/_settingsManager.getDivider(OrientationEnum.VERTICAL));
                _settingsManager.setMax(OrientationEnum.VERTICAL, amplitude);
                // Settings are saved and attenuation updated before calibrate arms the capture.
                _settingsManager.saveSettings();
                _settingsManager.updateAttenuation();
                calibrate(false);
            } else {
                _settingsManager.setCalibrationFlag(false);
            }
            return true;
        }
    });
    /**
     * Index into the calibration list during the automatic sweep. A value of -1 means no sweep is
     * running, which analyzeCalibrationData uses to tell a single calibration from a sweep step.
     */
    private int _calibrationFrequencyIndex;
    /**
     * Completion callback for each reference clock iteration's generator frequency change; same
     * framing as the sweep handler, but centered on the reference clock calibration frequency.
     */
    private Handler _setGeneratorFrequencyRefClockHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ArrayList<CalibrationData> calibrationList = _settingsManager.getCalibrationList();
            // An empty calibration list stops calibration only when no reference clock search is
            // active.
            if (!_refClockCalibration && (calibrationList == null || calibrationList.size() == 0)) {
                _settingsManager.setCalibrationFlag(false);
            } else {
                long currentCalibrationFrequency = _settingsManager.getFrequencyForReferenceClockCalibrationLongValue();
                _settingsManager.setCenter(currentCalibrationFrequency / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                _settingsManager.setSpanLongValue(_settingsManager.getCalibrationSpanLongValue(), false);

                ArrayList<Long> amplitudeList = _settingsManager.getCalibrationAmplitudeList();
                int amplitudeIndex = _settingsManager.getCalibrationAmplitudeListIndex();
                // Vertical max comes from the selected calibration amplitude scaled by the
                // vertical divider and narrowed to int, e.g. -30 with divider 100 gives -3000.
                int calibrationAmplitude = (int) (amplitudeList.get(amplitudeIndex) * _settingsManager.getDivider(OrientationEnum.VERTICAL));
                int amplitude = calibrationAmplitude;
                _settingsManager.setAmplitudeStep(_settingsManager.getDefaultStep(OrientationEnum.VERTICAL)/_settingsManager.getDivider(OrientationEnum.VERTICAL));
                _settingsManager.setMax(OrientationEnum.VERTICAL, amplitude);
                _settingsManager.saveSettings();
                _settingsManager.updateAttenuation();
                // Arms the capture; its analysis goes to analyzeRefClockCalibrationData because
                // _refClockCalibration is set.
                calibrate(false);
            }
            return true;
        }
    });
    /**
     * ADC point 1: once the generator attenuation is set, this tunes the generator to the ADC
     * calibration frequency.
     */
    private Handler _setGeneratorAttenuation1CompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            _settingsManager.getDataManager().setGeneratorFrequency(_settingsManager.getADCCalibrationFrequencyLongValue(), _setGeneratorFrequency1CompleteHandler);
            return true;
        }
    });
    /**
     * Sets the point 1 analyzer attenuation in settings and on the device, then measures the point
     * voltage tagged 1, passing the mechanical, generator and analyzer attenuations each shifted
     * by ATTENUATION_OFFSET.
     */
    private Handler _setGeneratorFrequency1CompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            _settingsManager.setAttenuationLongValue(_settingsManager.getADCCalibrationPoint1AnalyzerAttenuationLongValue());
            _settingsManager.getDataManager().setAttenuation(_settingsManager.getADCCalibrationPoint1AnalyzerAttenuationLongValue());
            _settingsManager.getDataManager().getPointVoltage(_settingsManager.getADCCalibrationFrequencyLongValue(), _settingsManager.getIntermediateFrequencyLongValue(),
                    _settingsManager.getMeteringStepLongValue(), ATTENUATION_OFFSET + _settingsManager.getADCCalibrationMechanicalAttenuationLongValue(), ATTENUATION_OFFSET + _settingsManager.getADCCalibrationPoint1GeneratorAttenuationLongValue(),
                    ATTENUATION_OFFSET + _settingsManager.getADCCalibrationPoint1AnalyzerAttenuationLongValue(), 1, _getPointVoltage1CompleteHandler);
            return true;
        }
    });
    /**
     * Point 1 is done, so this sets the point 2 generator attenuation, which repeats the same
     * frequency and measure steps.
     */
    private Handler _getPointVoltage1CompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            _settingsManager.getDataManager().setGeneratorAttenuation(_settingsManager.getADCCalibrationPoint2GeneratorAttenuationLongValue(), _setGeneratorAttenuation2CompleteHandler);
            return true;
        }
    });
    private Handler _setGeneratorAttenuation2CompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            _settingsManager.getDataManager().setGeneratorFrequency(_settingsManager.getADCCalibrationFrequencyLongValue(), _setGeneratorFrequency2CompleteHandler);
            return true;
        }
    });
    /**
     * Point 2 measurement, tagged 2; its completion goes to getPointVoltage1CompleteHandler, the
     * handler without the leading underscore, which writes the data.
     */
    private Handler _setGeneratorFrequency2CompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            _settingsManager.setAttenuationLongValue(_settingsManager.getADCCalibrationPoint2AnalyzerAttenuationLongValue());
            _settingsManager.getDataManager().setAttenuation(_settingsManager.getADCCalibrationPoint2AnalyzerAttenuationLongValue());
            _settingsManager.getDataManager().getPointVoltage(_settingsManager.getADCCalibrationFrequencyLongValue(), _settingsManager.getIntermediateFrequencyLongValue(),
                    _settingsManager.getMeteringStepLongValue(), ATTENUATION_OFFSET + _settingsManager.getADCCalibrationMechanicalAttenuationLongValue(), ATTENUATION_OFFSET +_settingsManager.getADCCalibrationPoint2GeneratorAttenuationLongValue(),
                    ATTENUATION_OFFSET +_settingsManager.getADCCalibrationPoint2AnalyzerAttenuationLongValue(), 2, getPointVoltage1CompleteHandler);
            return true;
        }
    });
    /**
     * Returns the generator attenuation to 0 with no callback, then writes the ADC calibration
     * data; calibrationAdcComplete runs when the write finishes.
     */
    private Handler getPointVoltage1CompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            _settingsManager.getDataManager().setGeneratorAttenuation(0L);
            _settingsManager.getDataManager().writeAdcCalibrationData(_writeAdcCalibrationDataCompleteHandler);
            return true;
        }
    });
    private Handler _writeAdcCalibrationDataCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            calibrationAdcComplete();
            return true;
        }
    });
    /**
     * Completion callback of the data manager's calibrateBattery request.
     */
    private Handler _batteryCalibrationCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            batteryCalibrationComplete();
            return true;
        }
    });

    /**
     * The sweep index starts at -1 so the first processNextCalibrationStep moves it to entry 0.
     */
    CalibrationGraphRenderer(Context context) {
        super(context);

        _calibrationFrequencyIndex = -1;
    }

    /**
     * Starts the full chain: reference clock search, then ADC, then the amplitude sweep over the
     * calibration list.
     */
    public void autoCalibration() {
        streamRefClockCalibration();
    }

    private void onCalibrationRefClockComplete() {
        streamAdcCalibration();
    }

    /**
     * Goes straight to the sweep start, so the automatic chain never runs batteryCalibration.
     */
    private void onCalibrationAdcComplete() {
        onBatteryCalibrationComplete();
    }

    /**
     * Resets the sweep index to -1 and raises the calibration flag before the first step, which
     * moves the index to 0.
     */
    private void onBatteryCalibrationComplete() {
        _calibrationFrequencyIndex = -1;
        _settingsManager.setCalibrationFlag(true);
        processNextCalibrationStep();
    }

    /**
     * Runs after the last list entry: clears the flag, persists the results and restores a 20-wide
     * span centered at 1800, tuning the generator to 1800 times the horizontal divider without
     * waiting for a callback.
     */
    private void onAmplitudeCalibrationComplete() {
        _settingsManager.setCalibrationFlag(false);
        writeCalibration();

        _settingsManager.setSpan(20.);
        _settingsManager.setCenter(1800.0);
        _settingsManager.updateRBWDivider();
        _settingsManager.getDataManager().setGeneratorFrequency(1800L*_settingsManager.getDivider(OrientationEnum.HORIZONTAL), null);
    }

    /**
     * Each call advances the index and retunes the generator; the handler arms the capture and
     * analyzeCalibrationData calls back here. With 3 entries, indices 0, 1 and 2 are measured and
     * the fourth call finishes the sweep.
     */
    private void processNextCalibrationStep() {
        // With a null settings manager the step does nothing.
        if (_settingsManager != null) {
            ArrayList<CalibrationData> calibrationList = _settingsManager.getCalibrationList();
            if (calibrationList == null || calibrationList.size() == 0) {
                _settingsManager.setCalibrationFlag(false);
                return;
            }

            _calibrationFrequencyIndex += 1;
            if (_calibrationFrequencyIndex >= calibrationList.size()) {
                _calibrationFrequencyIndex = -1;
                onAmplitudeCalibrationComplete();
            } else {
                _settingsManager.setCalibrationFrequencyListIndex(_calibrationFrequencyIndex);
                long frequency = calibrationList.get(_calibrationFrequencyIndex).getFrequency();
                _settingsManager.setGeneratorFrequencyLongValue(frequency, _setGeneratorFrequencyHandler);
            }
        }
    }

    /**
     * Single amplitude calibration at the settings' current list index; the sweep index stays -1,
     * so the analysis ends by clearing the calibration flag.
     */
    public void calibrate() {
        calibrate(true);
    }

    /**
     * Only arms the capture, and measurement waits for the next onMeteringStreamBegin. Only single
     * calls raise the calibration flag, because the chain steps have already set it.
     */
    private void calibrate(boolean singleCalibration) {
        _calibrationProgressNeedStart = true;
        _inCalibrationProgress = false;
        _calibrationStep = 0;
        if (singleCalibration)
            _settingsManager.setCalibrationFlag(true);
    }

    public void writeCalibration() {
        _settingsManager.writeCalibration();
    }

    public void calibrationReset() {
        _settingsManager.calibrationReset();
    }

    /**
     * Restores the default reference clock value without running the search.
     */
    public void resetReferenceClockCalibration() {
        _settingsManager.setReferenceClockValueLongValue(_settingsManager.getReferenceClockDefaultValueLongValue());
    }

    public void calibrateADC() {
        singleAdcCalibration();
    }

    /**
     * Written with no completion callback, so no flags change.
     */
    public void writeADCCalibration() {
        _settingsManager.getDataManager().writeAdcCalibrationData(null);
    }

    public void resetADCCalibration() {
        _settingsManager.getDataManager().resetAdcCalibrationData(null);
    }

    public void calibrateBattery() {
        singleBatteryCalibration();
    }

    public void resetBatteryCalibration() {
        _settingsManager.getDataManager().resetBatteryCalibrationData(null);
    }

    /**
     * Starts a capture only at a stream beginning: clears the trace calibration data list and
     * switches to counting.
     */
    @Override
    protected void onMeteringStreamBegin() {
        super.onMeteringStreamBegin();

        if (_calibrationProgressNeedStart) {
            _meteringDataManager.initTraceParamCalibrationDataList();
            _inCalibrationProgress = true;
            _calibrationProgressNeedStart = false;
        }
    }

    @Override
    protected void onMeteringStreamEnd() {
        super.onMeteringStreamEnd();

        // With getCalibrationMeteringNumber 3, stream ends raise _calibrationStep 0→1→2→3 and the
        // fourth end analyzes, so number + 1 streams are measured.
        if (_inCalibrationProgress) {
            if (_calibrationStep >= _settingsManager.getCalibrationMeteringNumber()) {
                _inCalibrationProgress = false;
                analyzeCalibrationData();
            }
            else {
                _calibrationStep += 1;
            }
        }
    }

    /**
     * Reference clock searches go to their own analysis; otherwise the amplitude read at the
     * entry's frequency is stored against the expected amplitude for the current list entry.
     */
    private void analyzeCalibrationData() {
        if (_refClockCalibration) {
            analyzeRefClockCalibrationData();
			return;
        }
        ArrayList<CalibrationData> calibrationList = _settingsManager.getCalibrationList();
        // Uses the settings list index, which processNextCalibrationStep keeps equal to the sweep
        // index and which a single calibration uses as it stands.
        CalibrationData currentCalibrationFrequency = calibrationList.get(_settingsManager.getCalibrationFrequencyListIndex());
        long frequency = currentCalibrationFrequency.getFrequency();
        // Expected amplitude is the selected calibration amplitude times the vertical divider,
        // e.g. -30 × 100 = -3000, stored beside the measured value.
        long baseAmplitude = _settingsManager.getCalibrationAmplitudeList().get(_settingsManager.getCalibrationAmplitudeListIndex()) * _settingsManager.getDivider(OrientationEnum.VERTICAL);
        long amplitude = _meteringDataManager.getCalibrationData(frequency);
        currentCalibrationFrequency.setBaseAmplitude(baseAmplitude);
        currentCalibrationFrequency.setCurrentAmplitude(amplitude);
        // The entry is marked changed and broadcast before the data is cleared for the next
        // capture.
        currentCalibrationFrequency.changed = true;
        _settingsManager.sendCalibrationUpdated();
        _meteringDataManager.clearCalibrationData();
        if (_calibrationFrequencyIndex != -1)
            processNextCalibrationStep();
        else
            _settingsManager.setCalibrationFlag(false);
    }

    public void singleRefClockCalibration() {
        refClockCalibration(true);
    }

    private void streamRefClockCalibration() {
        refClockCalibration(false);
    }

    /**
     * Starts the search from the default reference clock, with direction down and the first step
     * size; the step array is read once per search.
     */
    private void refClockCalibration(boolean singleCalibration) {
        if (!_settingsManager.getCalibrationFlag()){
            _settingsManager.setCalibrationFlag(true);
        }
        _refClockCalibration = true;
        _refClockCalibrationSingle = singleCalibration;
        _refClkStepArrayIndex = 0;
        _refClkCalibrationDirection = DIRECTION_DOWN;
        _refClkStepArray = _settingsManager.getReferenceClockValueStepArray();
        _currentRefClock = _settingsManager.getReferenceClockDefaultValueLongValue();

        _settingsManager.setReferenceClockValueLongValue(_currentRefClock);
        startRefClockCalibrationIteration();
    }

    private void startRefClockCalibrationIteration() {
        long frequency = _settingsManager.getFrequencyForReferenceClockCalibrationLongValue();
        _settingsManager.setSpanLongValue(_settingsManager.getCalibrationSpanLongValue(), false);
        _settingsManager.setCenter(frequency / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
        _settingsManager.setGeneratorFrequencyLongValue(frequency, _setGeneratorFrequencyRefClockHandler);
    }

    /**
     * Finds the peak center as the midpoint of its two sides at three depths below the peak (5, 8
     * and 11 times the vertical divider), then averages the three. E.g. sides at 990 and 1010 give
     * 990 + 20/2 = 1000.
     */
    private void analyzeRefClockCalibrationData() {
        long calibratingFrequency = _settingsManager.getFrequencyForReferenceClockCalibrationLongValue();

        long leftFrequency = getBorderFrequency(calibratingFrequency, _settingsManager.getDivider(OrientationEnum.VERTICAL)*5, -_settingsManager.getMeteringStepLongValue());
        long rightFrequency = getBorderFrequency(calibratingFrequency, _settingsManager.getDivider(OrientationEnum.VERTICAL)*5, _settingsManager.getMeteringStepLongValue());
        long calibratingFrequency0 = leftFrequency + (rightFrequency-leftFrequency)/2;

        leftFrequency = getBorderFrequency(calibratingFrequency, _settingsManager.getDivider(OrientationEnum.VERTICAL)*8, -_settingsManager.getMeteringStepLongValue());
        rightFrequency = getBorderFrequency(calibratingFrequency, _settingsManager.getDivider(OrientationEnum.VERTICAL)*8, _settingsManager.getMeteringStepLongValue());
        long calibratingFrequency1 = leftFrequency + (rightFrequency-leftFrequency)/2;

        leftFrequency = getBorderFrequency(calibratingFrequency, _settingsManager.getDivider(OrientationEnum.VERTICAL)*11, -_settingsManager.getMeteringStepLongValue());
        rightFrequency = getBorderFrequency(calibratingFrequency, _settingsManager.getDivider(OrientationEnum.VERTICAL)*11, _settingsManager.getMeteringStepLongValue());
        long calibratingFrequency2 = leftFrequency + (rightFrequency-leftFrequency)/2;

        long centerFrequency = (calibratingFrequency0+calibratingFrequency1+calibratingFrequency2)/3;

        Log.i("BaseDataManager", "center - calibrationFrequency = "+Long.toString(centerFrequency - calibratingFrequency));
        // Within the minimum delta the search stops. Otherwise the clock is lowered when the
        // center lies above the target and raised when below; a change of direction first advances
        // to the next step size, and running past the array's end stops the search.
        if (Math.abs(centerFrequency - calibratingFrequency) < _settingsManager.getReferenceClockMinDeltaLongValue()){
            calibrationRefClockComplete();
        }else{
            // With steps [1000, 100] and clock 100000: center above gives 99000 (index 0, down);
            // center below switches up, index 1, 99100; center above again switches down, index 2
            // is past the end, so the search ends at 99100.
            if (centerFrequency > calibratingFrequency){
                if (_refClkCalibrationDirection < 0){
                    _currentRefClock -= _refClkStepArray.get(_refClkStepArrayIndex);
                }else{
                    _refClkCalibrationDirection = DIRECTION_DOWN;
                    _refClkStepArrayIndex += 1;
                    if (_refClkStepArrayIndex >= _refClkStepArray.size()){
                        calibrationRefClockComplete();
                        return;
                    }

                    _currentRefClock -= _refClkStepArray.get(_refClkStepArrayIndex);
                }
            }else{
                // The search starts with DIRECTION_DOWN, so a first move upward already advances
                // the index, and step 0 is used only when going down.
                if (_refClkCalibrationDirection > 0){
                    _currentRefClock += _refClkStepArray.get(_refClkStepArrayIndex);
                } else {
                    _refClkCalibrationDirection = DIRECTION_UP;
                    _refClkStepArrayIndex += 1;
                    if (_refClkStepArrayIndex >= _refClkStepArray.size()){
                        calibrationRefClockComplete();
                        return;
                    }

                    _currentRefClock += _refClkStepArray.get(_refClkStepArrayIndex);
                }
            }
            // Writes the new clock and measures again; the loop continues through the ref clock
            // handler and the metering hooks until a stop condition.
            _settingsManager.setReferenceClockValueLongValue(_currentRefClock);
            startRefClockCalibrationIteration();
        }
    }

    // Steps away from the given frequency until the amplitude has dropped by at least ampStep.
    private long getBorderFrequency(long frequency, long ampStep, long freqStep){
        // Both reads start at the peak frequency; currentAmplitude keeps that peak value, while
        // previousAmplitude is read again at each new frequency. E.g. peak 500 with ampStep 50
        // stops at the first frequency reading 450 or lower, and that frequency is returned.
        long currentAmplitude = _meteringDataManager.getCalibrationData(frequency);
        long previousAmplitude = _meteringDataManager.getCalibrationData(frequency);
        while(currentAmplitude - previousAmplitude < ampStep){
            frequency += freqStep;
            previousAmplitude = _meteringDataManager.getCalibrationData(frequency);
        }
        return frequency;
    }

    /**
     * Clears the search mode so later analysis records amplitudes; a streamed search continues
     * with the ADC chain.
     */
    private void calibrationRefClockComplete() {
        _refClockCalibration = false;
        if (!_refClockCalibrationSingle)
            onCalibrationRefClockComplete();
        else
            _settingsManager.setCalibrationFlag(false);
    }

    private void singleAdcCalibration() {
        adcCalibration(true);
    }

    private void streamAdcCalibration() {
        adcCalibration(false);
    }

    /**
     * Raises the ADC flag and frames a 5-wide span at the ADC calibration frequency, then starts
     * the point 1 chain through the generator attenuation callback.
     */
    private void adcCalibration(boolean singleCalibration) {
        if (!_settingsManager.getCalibrationFlag()){
            _settingsManager.setCalibrationFlag(true);
        }

        _adcCalibrationSingle = singleCalibration;

        _settingsManager.setADCCalibrationFlag(true);
        _settingsManager.setSpan(5.0);
        _settingsManager.setCenter(_settingsManager.getADCCalibrationFrequency());
        _settingsManager.getDataManager().setGeneratorAttenuation(_settingsManager.getADCCalibrationPoint1GeneratorAttenuationLongValue(), _setGeneratorAttenuation1CompleteHandler);
    }

    /**
     * Clears ADC mode and forces an attenuation update before either ending or moving on to the
     * amplitude sweep.
     */
    private void calibrationAdcComplete() {
        _settingsManager.setADCCalibrationFlag(false);
        _settingsManager.updateAttenuation(true);
        if (!_adcCalibrationSingle)
            onCalibrationAdcComplete();
        else
            _settingsManager.setCalibrationFlag(false);
    }

    private void singleBatteryCalibration() {
        batteryCalibration(true);
    }

    /**
     * Sends the battery reference voltage to the device; batteryCalibrationComplete runs on its
     * callback.
     */
    private void batteryCalibration(boolean singleCalibration) {
        if (!_settingsManager.getCalibrationFlag()){
            _settingsManager.setCalibrationFlag(true);
        }

        _batteryCalibrationSingle = singleCalibration;

        _settingsManager.getDataManager().calibrateBattery(_settingsManager.getBatteryVoltageReferenceValueLongValue(), _batteryCalibrationCompleteHandler);
    }

    /**
     * Only calibrateBattery starts this stage, always with the single flag set, so completion
     * clears the calibration flag.
     */
    private void batteryCalibrationComplete() {
        if (!_batteryCalibrationSingle)
            onBatteryCalibrationComplete();
        else
            _settingsManager.setCalibrationFlag(false);
    }
}
