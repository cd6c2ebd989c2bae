/*
 * Runs the instrument's calibration procedures on top of the trace graph: reference clock tuning,
 * ADC point calibration, battery calibration, per-frequency amplitude calibration for analyzer or
 * generator, and S11/S21 tracking normalization. A measurement is armed by calibrate(false), and
 * the next metering stream begin turns it into an active run. Stream ends are then counted until
 * enough have passed, and analyzeCalibrationData evaluates the collected trace. Stages chain
 * through completion methods: the auto chain goes from reference clock to ADC to the amplitude
 * sweep, while single runs end after their own stage and hide the service buttons. Device replies
 * arrive through Handler callbacks, and delayed Runnables re-check the stage flags, which lets
 * stopCalibration cut a chain short.
 */
package com.talnelia.ssa.lib.drawing.graphComponent;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.CalibrationData;
import com.talnelia.ssa.lib.entries.dataList.DataListItem;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;
import com.talnelia.ssa.lib.utils.JavaUtil;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

/**
 * The constructor is package-private, so instances are built only inside this package. init must
 * run before any calibration call: it registers the tracking events handler and resets all stored
 * normalizations.
 */
public class CalibrationGraphComponent extends TraceGraphComponent {
    private static final String TAG = CalibrationGraphComponent.class.getSimpleName();

    /**
     * Position in the active frequency list during an amplitude sweep. -1 means no sweep is
     * running, which is how analyzeCalibrationData tells a sweep step from a single calibrate()
     * measurement. processNextCalibrationStep advances it by 1, or by 3 in a short test.
     */
    private int _calibrationFrequencyIndex = -1;
    /**
     * Set by calibrate and consumed by the next onMeteringStreamBegin, so data collection for a
     * run starts at a stream boundary.
     */
    private boolean _calibrationProgressNeedStart = false;
    /**
     * Count of stream ends seen during the current run, compared with getCalibrationMeteringNumber
     * in onMeteringStreamEnd.
     */
    private int _calibrationStep;
    /**
     * True from the stream begin that starts a run until the stream end that triggers its
     * analysis.
     */
    private boolean _inCalibrationProgress = false;
    /**
     * True while the reference clock search runs. The delayed iteration runnable and the tuning
     * reply handler check it, so a stopped search goes no further.
     */
    private boolean _refClockCalibration = false;
    /**
     * Marks the amplitude sweep as active; processNextCalibrationStep returns at once while it is
     * false.
     */
    private boolean _amplitudeCalibration;
    /**
     * Guards calibrationAdcComplete, so a write reply that arrives after stopCalibration is
     * ignored.
     */
    private boolean _adcCalibration;
    /**
     * Selects the generator calibration lists, indexes and tuning calls instead of the analyzer
     * ones for the whole sweep. It is mirrored into the settings manager's generator auto
     * calibration flag.
     */
    private boolean _generatorAutoCalibration = false;

    /**
     * Runs once the generator has been tuned for the current sweep point. It frames the display
     * around that frequency, sets the vertical range and arms a measurement. It reads the same
     * list and index as processNextCalibrationStep, so the index must not move between the tuning
     * request and this reply.
     */
    private final Handler _setGeneratorFrequencyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final ArrayList<CalibrationData> calibrationDataList;
            if (_generatorAutoCalibration) {
                calibrationDataList = _settingsManager.getGeneratorCalibrationList();
            } else {
                calibrationDataList = _settingsManager.getAnalyzerCalibrationList();
            }
            // A missing or empty list ends calibration and hides the service buttons instead of
            // indexing into it.
            if (calibrationDataList == null || calibrationDataList.size() == 0) {
                if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
                    Log.i(TAG, "setGeneratorFrequencyHandler : calibrationDataList == null || calibrationDataList.size() == 0");
                    Log.i(TAG, " ");
                }
                _settingsManager.setCalibrationFlag(false);
                sendNeedHideServiceButtonsMessage();
                return true;
            }
            // Two exact multiples of the horizontal divider are replaced with fixed frequencies
            // before the display is centered. For example, with a divider of 1000000, an entry of
            // 4999000000 becomes 5000000000, and the center is then set to 5000.
            long freq = calibrationDataList.get(_calibrationFrequencyIndex).getFrequency();
            if (freq == 4999L * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) {
                freq = 5000000000L;
            } else if (freq == 5499L * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) {
                freq = 5500000000L;
            }

            // For an analyzer sweep the first matching mode bit wins, in the order tested. For a
            // generator sweep, bits 0x20 and 0x100 are each tested, so with both set the later
            // call leaves type 24.
            final int programMode = ProgramModeManager.getInstance().getProgramMode();
            if (!_generatorAutoCalibration) {
                if ((programMode & 2) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(3);
                } else if ((programMode & 8) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(9);
                } else if ((programMode & 0x10) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(12);
                } else if ((programMode & 0x40) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(18);
                } else if ((programMode & 0x80) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(21);
                } else if ((programMode & 0x20) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(15);
                } else if ((programMode & 0x100) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(24);
                }
            } else {
                if ((programMode & 0x20) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(15);
                }
                if ((programMode & 0x100) != 0) {
                    _settingsManager.setCalibrationScanDeviceType(24);
                }
            }
            final long attenuationStart = _settingsManager.getAttenuationStartLongValue();
            // The vertical maximum is the attenuation start lowered by the calibration
            // attenuation. For example, a start of 1000 and a calibration attenuation of 3000 give
            // -2000, in the same scaled units.
            final long attenuationEnd = attenuationStart - _settingsManager.getCalibrationAttenuationLongValue();

            _settingsManager.setSpanLongValue(_settingsManager.getCalibrationSpanLongValue(), false);
            // setCenter takes the frequency in display units, so the raw value is divided by the
            // horizontal divider.
            _settingsManager.setCenter(freq / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
            _settingsManager.setAmplitudeStep(_settingsManager.getDefaultStep(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL));
            _settingsManager.setMax(OrientationEnum.VERTICAL, attenuationEnd);

            // Settings are saved and the attenuation reapplied before the measurement is armed, so
            // the streams collected for this point already use its span, center and range.
            _settingsManager.saveSettings();
            _settingsManager.updateAttenuation();

            // At this point the flag still holds the value from the previous calibrate call,
            // because calibrate(false) below is what sets it. During a sweep the markers are
            // replaced by one at the new center.
            if (!_amplitudeCalibrationSingle) {
                _settingsManager.clearMarkers();
                _settingsManager.addMarker(_settingsManager.getCenterLongValue());
            }

            // Only arms collection; the result arrives later through onMeteringStreamEnd and
            // analyzeCalibrationData.
            calibrate(false);
            return true;
        }
    });


    /**
     * Each of these flags decides what its stage does on completion. True ends calibration and
     * hides the service buttons; false goes on to the next stage of the chain.
     */
    private boolean _batteryCalibrationSingle;
    private boolean _refClockCalibrationSingle;
    private boolean _amplitudeCalibrationSingle;
    private boolean _adcCalibrationSingle;

    /**
     * Receives tracking-settings events by message code. 0 starts tracking generator normalization
     * in the metering data manager, 1 stops it, and 2 stops it and discards the collected
     * calibration data. Any other code is ignored.
     */
    private final Handler _trackingSettingsEventsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    _meteringDataManager.startNormalizeTrackingGenerator();
                    break;
                case 1:
                    _meteringDataManager.stopNormalizeTrackingGenerator();
                    break;
                case 2:
                    _meteringDataManager.stopNormalizeTrackingGenerator();
                    _meteringDataManager.clearCalibrationData();
                    break;
            }
            return true;
        }
    });

    /**
     * Direction of the last reference clock correction: -1 after lowering the clock, 1 after
     * raising it. A change of direction advances to the next entry of the step array.
     */
    private int _refClkCalibrationDirection;
    /**
     * Step sizes for the reference clock search, read from settings when the search starts and
     * indexed by _refClkStepArrayIndex.
     */
    private ArrayList<Long> _refClkStepArray;
    private int _refClkStepArrayIndex;
    /**
     * Reference clock value currently being tried. It starts at the default and is written to
     * settings after each correction.
     */
    private long _currentRefClock;

    CalibrationGraphComponent() {
    }

    /**
     * Wires tracking-settings events into _trackingSettingsEventsHandler and clears every stored
     * normalization. Every other method relies on the settings manager set up by super.init.
     */
    @Override
    public void init(SettingsManager settingsManager, Handler traceManagerHandler) {
        super.init(settingsManager, traceManagerHandler);
        _settingsManager.getTrackingSettings().setHandler(_trackingSettingsEventsHandler);
        _settingsManager.getTrackingSettings().resetAllNormalizations();
    }

    /**
     * Starts the full chain: reference clock, then ADC, then the amplitude sweep. Each stage
     * starts the next from its own completion method.
     */
    public void autoCalibration() {
        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "Auto calibration started");
            Log.i(TAG, " ");
        }
        streamRefClockCalibration();
    }

    /**
     * Runs the same chain with the short test flag set. The reference clock search then stops
     * after its first measurement, and the device clock is not reset first. The sweep visits every
     * third list entry starting at index 2, and no calibration table is written at the end.
     */
    public void shortAutoCalibration() {
        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "Short test started");
            Log.i(TAG, " ");
        }
        _settingsManager.setShortTestFlag(true);
        streamRefClockCalibration();
    }

    /**
     * Reached from calibrationRefClockComplete only when the reference clock search was not a
     * single run.
     */
    private void onCalibrationRefClockComplete() {
        streamAdcCalibration();
    }

    /**
     * In the chained flow the ADC stage leads straight into the amplitude sweep; battery
     * calibration is not part of the chain.
     */
    private void onCalibrationAdcComplete() {
        onBatteryCalibrationComplete();
    }

    /**
     * Entry point of the amplitude sweep, used by the auto chain, amplitudeAutoCalibration and
     * generatorAutoCalibration. Resetting the index to -1 makes the first
     * processNextCalibrationStep land on entry 0, or on entry 2 in a short test.
     */
    private void onBatteryCalibrationComplete() {
        _calibrationFrequencyIndex = -1;

        _settingsManager.setCalibrationFlag(true);
        sendNeedShowStopButtonMessage();

        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, " ");
            Log.i(TAG, "Amplitude calibration started");
            Log.i(TAG, " ");
        }

        // For an analyzer sweep, the calibrating generator is set to zero attenuation and switched
        // on, and the calibrated device's generator is switched off; a generator sweep does the
        // reverse. Within each group the first matching mode bit wins. With bit 4, device 6 only
        // gets its attenuation set.
        final int programMode = ProgramModeManager.getInstance().getProgramMode();
        if (!_generatorAutoCalibration) {
            if ((programMode & 4) != 0) {
                _settingsManager.setGeneratorAttenuation(0.0, 6);
            } else if ((programMode & 0x20) != 0) {
                _settingsManager.setGeneratorAttenuation(0.0, 15);
                _settingsManager.getDataManager().generatorOn(15);
            } else if ((programMode & 0x100) != 0) {
                _settingsManager.setGeneratorAttenuation(0.0, 24);
                _settingsManager.getDataManager().generatorOn(24);
            }
            if ((programMode & 8) != 0) {
                _settingsManager.getDataManager().generatorOff(9);
            } else if ((programMode & 0x10) != 0) {
                _settingsManager.getDataManager().generatorOff(12);
            } else if ((programMode & 0x40) != 0) {
                _settingsManager.getDataManager().generatorOff(18);
            } else if ((programMode & 0x80) != 0) {
                _settingsManager.getDataManager().generatorOff(21);
            }
        } else {
            if ((programMode & 8) != 0) {
                _settingsManager.setGeneratorAttenuation(0.0, 9);
                _settingsManager.getDataManager().generatorOn(9);
            } else if ((programMode & 0x10) != 0) {
                _settingsManager.setGeneratorAttenuation(0.0, 12);
                _settingsManager.getDataManager().generatorOn(12);
            } else if ((programMode & 0x40) != 0) {
                _settingsManager.setGeneratorAttenuation(0.0, 18);
                _settingsManager.getDataManager().generatorOn(18);
            } else if ((programMode & 0x80) != 0) {
                _settingsManager.setGeneratorAttenuation(0.0, 21);
                _settingsManager.getDataManager().generatorOn(21);
            }
            if ((programMode & 0x20) != 0) {
                _settingsManager.getDataManager().generatorOff(15);
            } else if ((programMode & 0x100) != 0) {
                _settingsManager.getDataManager().generatorOff(24);
            }
        }

        // Must be set before processNextCalibrationStep runs, because that method returns at once
        // while the flag is false.
        _amplitudeCalibration = true;
        processNextCalibrationStep();
    }

    /**
     * Ends the sweep. It writes the measured table unless in a short test, clears the sweep and
     * generator flags, resumes the stream and resets the view to span 20 around center 1800. It
     * then turns off automatic marker modes, clears markers and retunes a generator to 1800 times
     * the horizontal divider.
     */
    private void onAmplitudeCalibrationComplete() {
        int programMode = ProgramModeManager.getInstance().getProgramMode();
        if (!_settingsManager.getShortTestFlag()) {
            if (_generatorAutoCalibration) {
                writeGeneratorCalibration();
            } else {
                writeAnalyzerCalibration();
            }
        }

        if (_generatorAutoCalibration) {
            _settingsManager.getDataManager().generatorOn();
        }

        _settingsManager.setCalibrationFlag(false);
        sendNeedHideServiceButtonsMessage();

        _amplitudeCalibration = false;
        _generatorAutoCalibration = false;
        _settingsManager.setGeneratorAutoCalibrationFlag(false);
        _settingsManager.getDataManager().resumeStreamTack();

        _settingsManager.setSpan(20.0);
        _settingsManager.setCenter(1800.0);
        _settingsManager.updateRBWDivider();

        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "Amplitude calibration complete");
            Log.i(TAG, " ");
        }

        // Switches back on the calibrated device's generator, which onBatteryCalibrationComplete
        // switched off for an analyzer sweep. The first matching bit wins.
        if ((programMode & 8) != 0) {
            _settingsManager.getDataManager().generatorOn(9);
        } else if ((programMode & 0x10) != 0) {
            _settingsManager.getDataManager().generatorOn(12);
        } else if ((programMode & 0x40) != 0) {
            _settingsManager.getDataManager().generatorOn(18);
        } else if ((programMode & 0x80) != 0) {
            _settingsManager.getDataManager().generatorOn(21);
        }

        _settingsManager.setAutoPeak(false);
        _settingsManager.setAutoMultiPeak(false);
        _settingsManager.setAutoSignalTrack(false);
        _settingsManager.setMarkerType(0);
        _settingsManager.setMarkerViewStyle(1);
        _settingsManager.clearMarkers();

        // A calibrated-device bit combined with 0x20 sends the frequency to device 15, and
        // combined with 0x100 to device 24; any other mode uses the call without a device ID. For
        // example, with a divider of 1000000 the generator receives 1800000000.
        if ((programMode & 8) != 0 && (programMode & 0x20) != 0 ||
                (programMode & 0x10) != 0 && (programMode & 0x20) != 0 ||
                (programMode & 0x40) != 0 && (programMode & 0x20) != 0 ||
                (programMode & 0x80) != 0 && (programMode & 0x20) != 0) {
            _settingsManager.getDataManager().setGeneratorFrequency(_settingsManager.getDivider(OrientationEnum.HORIZONTAL) * 1800L, null, 15);
        } else if ((programMode & 8) != 0 && (programMode & 0x100) != 0 ||
                (programMode & 0x10) != 0 && (programMode & 0x100) != 0 ||
                (programMode & 0x40) != 0 && (programMode & 0x100) != 0 ||
                (programMode & 0x80) != 0 && (programMode & 0x100) != 0) {
            _settingsManager.getDataManager().setGeneratorFrequency(_settingsManager.getDivider(OrientationEnum.HORIZONTAL) * 1800L, null, 24);
        } else {
            _settingsManager.getDataManager().setGeneratorFrequency(_settingsManager.getDivider(OrientationEnum.HORIZONTAL) * 1800L, null);
        }
    }

    /**
     * Starts only the amplitude sweep, without the reference clock and ADC stages. Before that it
     * clears markers and turns off auto peak, multi-peak and signal tracking, and resets the
     * marker type and view style.
     */
    public void amplitudeAutoCalibration() {
        _settingsManager.clearMarkers();

        _settingsManager.setAutoPeak(false);
        _settingsManager.setAutoMultiPeak(false);
        _settingsManager.setAutoSignalTrack(false);
        _settingsManager.setMarkerType(0);
        _settingsManager.setMarkerViewStyle(1);

        onBatteryCalibrationComplete();
    }

    /**
     * Starts a generator amplitude sweep directly. The flag must be set before
     * onBatteryCalibrationComplete, because it decides which generators are switched and which
     * list the sweep uses. stopCalibration and onAmplitudeCalibrationComplete clear it again.
     */
    public void generatorAutoCalibration() {
        _generatorAutoCalibration = true;
        _settingsManager.setGeneratorAutoCalibrationFlag(true);
        onBatteryCalibrationComplete();
    }

    /**
     * Advances the sweep and requests the generator frequency for the next entry. The reply lands
     * in _setGeneratorFrequencyHandler, which arms the measurement whose analysis calls back here.
     * Past the last entry the sweep completes instead. For example, a list of 10 entries is
     * visited at 0 to 9, or at 2, 5 and 8 in a short test, after which index 11 ends it.
     */
    private void processNextCalibrationStep() {
        // Guards against calls before init.
        if (_settingsManager == null) {
            return;
        }
        if (!_amplitudeCalibration) {
            return;
        }

        ArrayList<CalibrationData> calibrationDataList;
        if (_generatorAutoCalibration) {
            calibrationDataList = _settingsManager.getGeneratorCalibrationList();
        } else {
            calibrationDataList = _settingsManager.getAnalyzerCalibrationList();
        }

        // Same rule as the tuning handler: a missing or empty list ends calibration instead of
        // advancing.
        if (calibrationDataList == null || calibrationDataList.size() == 0) {
            if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
                Log.i(TAG, "processNextCalibrationStep : calibrationDataList == null || calibrationDataList.size() == 0");
                Log.i(TAG, " ");
            }
            _settingsManager.setCalibrationFlag(false);
            sendNeedHideServiceButtonsMessage();
            return;
        }

        if (_settingsManager.getShortTestFlag()) {
            _calibrationFrequencyIndex += 3;
        } else {
            _calibrationFrequencyIndex++;
        }

        if (_calibrationFrequencyIndex >= calibrationDataList.size()) {
            _calibrationFrequencyIndex = -1;
            _settingsManager.setCalibrationScanDeviceType(0);
            onAmplitudeCalibrationComplete();
        } else {
            if (_generatorAutoCalibration) {
                // The index is also stored in settings, because analyzeCalibrationData reads the
                // entry back through the settings getters, not through _calibrationFrequencyIndex.
                _settingsManager.setGeneratorCalibrationFrequencyListIndex(_calibrationFrequencyIndex);
            } else {
                _settingsManager.setAnalyzerCalibrationFrequencyListIndex(_calibrationFrequencyIndex);
            }
            // Unlike the tuning handler, the generator request maps 4999 times the divider to
            // 4999999999. The display center is still set from 5000000000.
            long freq = calibrationDataList.get(_calibrationFrequencyIndex).getFrequency();
            if (freq == 4999L * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) {
                freq = 4999999999L;
            }

            final int programMode = ProgramModeManager.getInstance().getProgramMode();

            // With a calibrated-device bit plus 0x20 or 0x100, a generator sweep tunes the
            // calibrated device's own generator through the call without calibration. An analyzer
            // sweep instead tunes device 15 or 24. Any other mode uses the plain setter with no
            // device ID.
            if ((programMode & 8) != 0 && (programMode & 0x20) != 0 ||
                    (programMode & 0x10) != 0 && (programMode & 0x20) != 0 ||
                    (programMode & 0x40) != 0 && (programMode & 0x20) != 0 ||
                    (programMode & 0x80) != 0 && (programMode & 0x20) != 0) {

                if (_generatorAutoCalibration) {
                    if ((programMode & 8) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 9);
                    } else if ((programMode & 0x10) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 12);
                    } else if ((programMode & 0x40) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 18);
                    } else if ((programMode & 0x80) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 21);
                    }
                } else {
                    _settingsManager.setGeneratorFrequencyLongValue(freq, _setGeneratorFrequencyHandler, 15);
                }

            } else if ((programMode & 8) != 0 && (programMode & 0x100) != 0 ||
                    (programMode & 0x10) != 0 && (programMode & 0x100) != 0 ||
                    (programMode & 0x40) != 0 && (programMode & 0x100) != 0 ||
                    (programMode & 0x80) != 0 && (programMode & 0x100) != 0) {

                if (_generatorAutoCalibration) {
                    if ((programMode & 8) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 9);
                    } else if ((programMode & 0x10) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 12);
                    } else if ((programMode & 0x40) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 18);
                    } else if ((programMode & 0x80) != 0) {
                        _settingsManager.getDataManager().setGeneratorFrequencyWithoutCalibration(freq, _setGeneratorFrequencyHandler, 21);
                    }
                } else {
                    _settingsManager.setGeneratorFrequencyLongValue(freq, _setGeneratorFrequencyHandler, 24);
                }
            } else {
                _settingsManager.setGeneratorFrequencyLongValue(freq, _setGeneratorFrequencyHandler);
            }
        }
    }

    /**
     * Measures the frequency entry currently selected in settings. With no sweep running,
     * analyzeCalibrationData stores that one point and then ends calibration.
     */
    public void calibrate() {
        calibrate(true);
    }

    /**
     * Does not measure by itself: it resets the step counter and arms
     * _calibrationProgressNeedStart, so the next onMeteringStreamBegin begins the run. A single
     * run also raises the calibration flag and shows the stop button; the chained stages have
     * already done this before they get here.
     */
    private void calibrate(boolean single) {
        _amplitudeCalibrationSingle = single;

        if (_amplitudeCalibrationSingle) {
            _settingsManager.setCalibrationFlag(true);
            sendNeedShowStopButtonMessage();
        }

        _calibrationStep = 0;
        _inCalibrationProgress = false;
        _calibrationProgressNeedStart = true;
    }

    public void writeAnalyzerCalibration() {
        _settingsManager.writeAnalyzerCalibration();
    }

    private void writeGeneratorCalibration() {
        _settingsManager.writeGeneratorCalibration();
    }

    /**
     * Restores the default reference clock value and clears the markers left by the search.
     */
    public void resetReferenceClockCalibration() {
        _settingsManager.clearMarkers();
        _settingsManager.setReferenceClockValueLongValue(_settingsManager.getReferenceClockDefaultValueLongValue());
    }

    /**
     * Runs the whole automatic ADC sequence as a single stage, ending calibration when the write
     * completes.
     */
    public void calibrateADC() {
        singleAdcCalibration();
    }

    /**
     * Passes no completion handler, so this write never reaches calibrationAdcComplete.
     */
    public void writeADCCalibration() {
        _settingsManager.getDataManager().writeAdcCalibrationData(null);
    }

    public void resetADCCalibration() {
        _settingsManager.getDataManager().resetAdcCalibrationData(null);
    }

    /**
     * Manual ADC points use the configured generator amplitude for each point; the automatic path
     * derives the amplitude from the generator attenuation instead.
     */
    public void calibrateADCPoint1() {
        getPointVoltage(1);
    }

    public void calibrateADCPoint2() {
        getPointVoltage(2);
    }

    /**
     * Both flags are set before writing, so the write reply passes the guard in
     * calibrationAdcComplete and finishes as a single run.
     */
    public void writeADCCalibrationPoints() {
        _adcCalibration = true;
        _adcCalibrationSingle = true;
        writeAdcCalibrationData();
    }

    public void calibrateBattery() {
        singleBatteryCalibration();
    }

    /**
     * Once the device confirms the reset, the reply callback issues ten voltage reads.
     */
    public void resetBatteryCalibration() {
        _settingsManager.getDataManager().resetBatteryCalibrationData(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                for (int i = 0; i < 10; i++) {
                    _settingsManager.getDataManager().getVoltage();
                }
                return true;
            }
        }));
    }

    /**
     * Turns an armed request into an active run at the start of a stream. For the reference clock,
     * markers from the previous iteration are cleared first. Tracking settings get the event only
     * while the tracking generator is enabled.
     */
    @Override
    protected void onMeteringStreamBegin() {
        super.onMeteringStreamBegin();

        if (_calibrationProgressNeedStart) {
            if (_refClockCalibration) {
                _settingsManager.clearMarkers();
            }
            _meteringDataManager.initTraceParamCalibrationDataList();
            _inCalibrationProgress = true;
            _calibrationProgressNeedStart = false;
        }

        if (_settingsManager.getTrackingGenerator()) {
            _settingsManager.getTrackingSettings().onMeteringStreamBegin();
        }
    }

    /**
     * Each stream end of an active run increments the counter until it reaches the metering
     * number; the next end triggers analysis. With a metering number of 3, the ends at steps 0, 1
     * and 2 only count, and the fourth end analyzes, so each result draws on four streams.
     */
    @Override
    protected void onMeteringStreamEnd() {
        super.onMeteringStreamEnd();

        if (_inCalibrationProgress) {
            if (_calibrationStep >= _settingsManager.getCalibrationMeteringNumber()) {
                // Cleared before analysis, so later stream ends do not analyze again while the
                // next point is being tuned.
                _inCalibrationProgress = false;
                analyzeCalibrationData();
            } else {
                _calibrationStep++;
            }
        }

        if (_settingsManager.getTrackingGenerator()) {
            _settingsManager.getTrackingSettings().onMeteringStreamEnd();
        }
    }

    /**
     * Evaluates a finished run. Reference clock runs go to their own analysis. Otherwise the
     * measured level at the entry's frequency is read from the collected data and stored, together
     * with the expected level, in the entry that the settings index selects.
     */
    private void analyzeCalibrationData() {
        if (_refClockCalibration) {
            analyzeRefClockCalibrationData();
            return;
        }

        final CalibrationData calibrationData;
        long freq;
        final long baseAmp;
        final long curAmp;

        int programMode = ProgramModeManager.getInstance().getProgramMode();

        // With any of these mode bits, the list follows the generator flag and 4999 times the
        // divider is looked up at 5000000000, the frequency the display was centered on. Any other
        // mode uses the analyzer list and the raw frequency.
        if ((programMode & 8) != 0 ||
                (programMode & 0x10) != 0 ||
                (programMode & 0x20) != 0 ||
                (programMode & 0x100) != 0 ||
                (programMode & 0x40) != 0 ||
                (programMode & 0x80) != 0) {
            if (_generatorAutoCalibration) {
                calibrationData = _settingsManager.getGeneratorCalibrationList().get(_settingsManager.getGeneratorCalibrationFrequencyListIndex());
                freq = calibrationData.getFrequency();
                if (freq == 4999L * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) {
                    freq = 5000000000L;
                }
                // Expected levels are kept unscaled and multiplied by the vertical divider to
                // match the measured values. For example, an expected level of -10 with a divider
                // of 100 becomes -1000.
                baseAmp = _settingsManager.getGeneratorCalibrationAmplitudeList().get(_settingsManager.getGeneratorCalibrationAmplitudeListIndex()) * _settingsManager.getDivider(OrientationEnum.VERTICAL);
                curAmp = _meteringDataManager.getCalibrationData(freq);
                // In a generator sweep below 4500000000, a measured level under the expected one
                // aborts calibration. The error dialog shows both levels divided back into display
                // units.
                if (baseAmp > curAmp && freq < 4500000000L) {
                    _settingsManager.getDialogManager().showErrorDialog(String.format(StringManager.instance().getString("generator_calibration_level_error"), baseAmp / ((double) _settingsManager.getDivider(OrientationEnum.VERTICAL)), curAmp / ((double) _settingsManager.getDivider(OrientationEnum.VERTICAL))));
                    stopCalibration();
                    return;
                }
            } else {
                calibrationData = _settingsManager.getAnalyzerCalibrationList().get(_settingsManager.getAnalyzerCalibrationFrequencyListIndex());
                freq = calibrationData.getFrequency();
                if (freq == 4999L * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) {
                    freq = 5000000000L;
                }
                baseAmp = _settingsManager.getAnalyzerCalibrationAmplitudeList().get(_settingsManager.getAnalyzerCalibrationAmplitudeListIndex()) * _settingsManager.getDivider(OrientationEnum.VERTICAL);
                curAmp = _meteringDataManager.getCalibrationData(freq);
            }
        } else {
            calibrationData = _settingsManager.getAnalyzerCalibrationList().get(_settingsManager.getAnalyzerCalibrationFrequencyListIndex());
            freq = calibrationData.getFrequency();
            baseAmp = _settingsManager.getAnalyzerCalibrationAmplitudeList().get(_settingsManager.getAnalyzerCalibrationAmplitudeListIndex()) * _settingsManager.getDivider(OrientationEnum.VERTICAL);
            curAmp = _meteringDataManager.getCalibrationData(freq);
        }

        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "                             - scp " + (curAmp / ((double) _settingsManager.getDivider(OrientationEnum.VERTICAL))));
            Log.i(TAG, "");
        }

        calibrationData.setBaseAmplitude(baseAmp);
        calibrationData.setCurrentAmplitude(curAmp);
        calibrationData.changed = true;
        _settingsManager.sendCalibrationUpdated();

        calibrationData.setBaseAmplitude(baseAmp);
        calibrationData.setCurrentAmplitude(curAmp);
        calibrationData.changed = true;
        _settingsManager.sendCalibrationUpdated();

        // Emptied so the next point's run starts with no leftover data.
        _meteringDataManager.clearCalibrationData();

        // -1 means this run came from calibrate() outside a sweep, so calibration ends here;
        // otherwise the sweep advances to the next entry.
        if (_calibrationFrequencyIndex != -1) {
            processNextCalibrationStep();
        } else {
            _settingsManager.setCalibrationFlag(false);
            sendNeedHideServiceButtonsMessage();
        }
    }

    /**
     * Runs only the reference clock search; calibration ends when it completes.
     */
    public void singleRefClockCalibration() {
        refClockCalibration(true);
    }

    private void streamRefClockCalibration() {
        refClockCalibration(false);
    }

    /**
     * Sets up the search state and starts the first iteration. Unless in a short test, the
     * device's reference clock is set to the default, so the device starts from the same value
     * held in _currentRefClock.
     */
    private void refClockCalibration(boolean single) {
        if (!_settingsManager.getCalibrationFlag()) {
            _settingsManager.setCalibrationFlag(true);
            sendNeedShowStopButtonMessage();
        }
        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "RefClock calibration started");
            Log.i(TAG, " ");
        }
        _refClockCalibration = true;
        _refClockCalibrationSingle = single;
        _refClkStepArrayIndex = 0;
        // Starting at -1 with index 0 means a first estimate above the target lowers the clock by
        // step 0. An estimate below it flips the direction and raises the clock by step 1.
        _refClkCalibrationDirection = -1;
        _refClkStepArray = _settingsManager.getReferenceClockValueStepArray();
        _currentRefClock = _settingsManager.getReferenceClockDefaultValueLongValue();

        if (!_settingsManager.getShortTestFlag()) {
            _settingsManager.setReferenceClockValueLongValue(_currentRefClock);
        }

        startRefClockCalibrationIteration();

    }

    /**
     * Each iteration waits 200 ms, then frames the display around the reference calibration
     * frequency, sets the vertical range and tunes a generator to that frequency. The tuning
     * reply, or a direct calibrate(false), arms the measurement. The runnable returns at once if
     * the search was stopped in the meantime.
     */
    private void startRefClockCalibrationIteration() {
        JavaUtil.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!_refClockCalibration) {
                    return;
                }
                final long freq = _settingsManager.getFrequencyForReferenceClockCalibrationLongValue();
                _settingsManager.setSpanLongValue(_settingsManager.getCalibrationSpanLongValue(), false);
                _settingsManager.setCenter(freq / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                ArrayList<CalibrationData> calibrationDataList = _settingsManager.getAnalyzerCalibrationList();

                if (_refClockCalibration || (calibrationDataList != null && calibrationDataList.size() != 0)) {

                    final int programMode = ProgramModeManager.getInstance().getProgramMode();
                    final long attenuationStart = _settingsManager.getAttenuationStartLongValue();
                    final long attenuationEnd = attenuationStart - _settingsManager.getCalibrationAttenuationLongValue();
                    _settingsManager.setAmplitudeStep(_settingsManager.getDefaultStep(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL));

                    _settingsManager.setMax(OrientationEnum.VERTICAL, attenuationEnd);

                    _settingsManager.saveSettings();
                    _settingsManager.updateAttenuation();

                    // With mode bit 4, the generator is tuned through the plain setter, and the
                    // reply handler arms the measurement.
                    if ((programMode & 4) != 0) {
                        _settingsManager.setGeneratorFrequencyLongValue(freq, _setGeneratorFrequencyRefClockHandler);
                    } else {
                        // Each matching calibrated-device generator is switched off here, not only
                        // the first one.
                        if ((programMode & 8) != 0) {
                            _settingsManager.getDataManager().generatorOff(9);
                        }
                        if ((programMode & 0x10) != 0) {
                            _settingsManager.getDataManager().generatorOff(12);
                        }
                        if ((programMode & 0x40) != 0) {
                            _settingsManager.getDataManager().generatorOff(18);
                        }
                        if ((programMode & 0x80) != 0) {
                            _settingsManager.getDataManager().generatorOff(21);
                        }

                        if ((programMode & 4) != 0 ||
                                (programMode & 0x20) != 0 ||
                                (programMode & 0x100) != 0) {

                            // Device 15 or 24 supplies the signal only when the mode is not a
                            // tracking generator calibrator or a universal calibrator device,
                            // respectively. Otherwise the measurement is armed at once without
                            // tuning any generator.
                            if (!ProgramModeManager.isTrackingGeneratorCalibrator(programMode) && (programMode & 0x20) != 0) {

                                _settingsManager.getDataManager().generatorOn(15);
                                _settingsManager.setGeneratorFrequencyLongValue(freq, _setGeneratorFrequencyRefClockHandler, 15);

                            } else if (!ProgramModeManager.isUniversalCalibratorDevice(programMode) && (programMode & 0x100) != 0) {
                                _settingsManager.getDataManager().generatorOn(24);
                                _settingsManager.setGeneratorFrequencyLongValue(freq, _setGeneratorFrequencyRefClockHandler, 24);

                            } else {
                                calibrate(false);
                            }
                        } else if (_setGeneratorFrequencyRefClockHandler != null) {
                            _setGeneratorFrequencyRefClockHandler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    _settingsManager.setCalibrationFlag(false);
                    sendNeedHideServiceButtonsMessage();
                }
            }
        }, 200L);
    }

    /**
     * Estimates where the reference signal actually peaks and steps the reference clock toward the
     * calibration frequency. Each side's border is where the trace has dropped 5, 10 and 15 times
     * the vertical divider below the level at the calibration frequency. The midpoints of the
     * three border pairs are averaged. For example, borders at 999990 and 1000030 give a midpoint
     * of 1000010.
     */
    private void analyzeRefClockCalibrationData() {
        long calibrationFrequency = _settingsManager.getFrequencyForReferenceClockCalibrationLongValue();

        long leftBorderFrequency1 = getBorderFrequency(calibrationFrequency, 5 * _settingsManager.getDivider(OrientationEnum.VERTICAL), -1);
        long rightBorderFrequency1 = getBorderFrequency(calibrationFrequency, 5 * _settingsManager.getDivider(OrientationEnum.VERTICAL), 1);
        long calculatedFrequency1 = leftBorderFrequency1 + (rightBorderFrequency1 - leftBorderFrequency1) / 2;

        long leftBorderFrequency2 = getBorderFrequency(calibrationFrequency, 10 * _settingsManager.getDivider(OrientationEnum.VERTICAL), -1);
        long rightBorderFrequency2 = getBorderFrequency(calibrationFrequency, 10 * _settingsManager.getDivider(OrientationEnum.VERTICAL), 1);
        long calculatedFrequency2 = leftBorderFrequency2 + (rightBorderFrequency2 - leftBorderFrequency2) / 2;

        long leftBorderFrequency3 = getBorderFrequency(calibrationFrequency, 15 * _settingsManager.getDivider(OrientationEnum.VERTICAL), -1);
        long rightBorderFrequency3 = getBorderFrequency(calibrationFrequency, 15 * _settingsManager.getDivider(OrientationEnum.VERTICAL), 1);
        long calculatedFrequency3 = leftBorderFrequency3 + (rightBorderFrequency3 - leftBorderFrequency3) / 2;


        // Holds the estimated center frequency, not a difference; it is compared with the
        // calibration frequency below.
        long deltaFrequency = (calculatedFrequency1 + calculatedFrequency2 + calculatedFrequency3) / 3;

        _settingsManager.clearMarkers();

        // The estimate is added first, followed by the three border pairs.
        _settingsManager.setMarkerType(3);
        _settingsManager.setMarkerViewStyle(1);
        _settingsManager.addMarker(deltaFrequency);

        _settingsManager.addMarker(leftBorderFrequency1);
        _settingsManager.addMarker(rightBorderFrequency1);

        _settingsManager.addMarker(leftBorderFrequency2);
        _settingsManager.addMarker(rightBorderFrequency2);

        _settingsManager.addMarker(leftBorderFrequency3);
        _settingsManager.addMarker(rightBorderFrequency3);

        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, " ");
            Log.i(TAG, "center - calibrationFrequency = " + Double.toString((double) (deltaFrequency - calibrationFrequency) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) + " MHz");
            Log.i(TAG, " ");
        }

        // The search ends when the estimate is within the minimum delta, or in a short test.
        // Otherwise an estimate above the target lowers the clock and one below raises it. Going
        // on in the same direction reuses the current step, reversing moves to the next step, and
        // running out of steps ends the search. Example with steps [100, 10]: above, above gives
        // -200; below reverses to +10; above again reaches index 2 and ends.
        if (Math.abs(deltaFrequency - calibrationFrequency) >= _settingsManager.getReferenceClockMinDeltaLongValue() && !_settingsManager.getShortTestFlag()) {
            if (deltaFrequency > calibrationFrequency) {
                if (_refClkCalibrationDirection < 0) {
                    _currentRefClock -= _refClkStepArray.get(_refClkStepArrayIndex);
                } else {
                    _refClkCalibrationDirection = -1;
                    _refClkStepArrayIndex++;
                    if (_refClkStepArrayIndex >= _refClkStepArray.size()) {
                        calibrationRefClockComplete();
                        return;
                    } else {
                        _currentRefClock -= _refClkStepArray.get(_refClkStepArrayIndex);
                    }
                }
            } else {
                if (_refClkCalibrationDirection > 0) {
                    _currentRefClock += _refClkStepArray.get(_refClkStepArrayIndex);
                } else {
                    _refClkCalibrationDirection = 1;
                    _refClkStepArrayIndex++;
                    if (_refClkStepArrayIndex >= _refClkStepArray.size()) {
                        calibrationRefClockComplete();
                        return;
                    } else {
                        _currentRefClock += _refClkStepArray.get(_refClkStepArrayIndex);
                    }
                }
            }
            _calibrationStep = 0;
            // The corrected clock is applied before the next iteration tunes and measures.
            _settingsManager.setReferenceClockValueLongValue(_currentRefClock);
            startRefClockCalibrationIteration();
        } else {
            calibrationRefClockComplete();
        }
    }

    // Walks from the center frequency in the given direction until the amplitude has dropped by dY.
    private long getBorderFrequency(long centerFrequency, long dY, int direction) {
        DataListItem currentItem;
        // The reference is the level at the center frequency itself, and the walk stops at the
        // first item at least dY below it. For example, with a center level of -2000 and dY of
        // 500, it stops at the first item at or below -2500.
        long compareAmplitude = _meteringDataManager.getCalibrationData(centerFrequency);
        long currentAmplitude;
        currentItem = _meteringDataManager.getCalibrationItem(centerFrequency);
        currentAmplitude = _meteringDataManager.getCalibrationData(centerFrequency);
        while (currentItem != null && (compareAmplitude - currentAmplitude < dY)) {
            if (direction < 0) {
                currentItem = currentItem.prev;
            } else {
                currentItem = currentItem.next;
            }
            if (currentItem != null) {
                currentAmplitude = currentItem.getAVGAmplitude();
            }
        }
        // Running off the end of the list returns the center frequency, so that side's border
        // falls on the center.
        return currentItem != null ? currentItem.getFrequency() : centerFrequency;
    }

    private void calibrationRefClockComplete() {
        // Cleared first, so any pending delayed iteration or tuning reply finds the search
        // finished and does nothing.
        _refClockCalibration = false;
        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "RefClock calibration complete");
            Log.i(TAG, " ");
        }
        if (!_refClockCalibrationSingle) {
            onCalibrationRefClockComplete();
        } else {
            _settingsManager.setCalibrationFlag(false);
            sendNeedHideServiceButtonsMessage();
        }
    }

    /**
     * Waits 200 ms after a tuning reply before arming the measurement, and arms it only while the
     * reference clock search is still running.
     */
    private final Handler _setGeneratorFrequencyRefClockHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            JavaUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (_refClockCalibration) {
                        calibrate(false);
                    }
                }
            }, 200L);
            return true;
        }
    });

    private void singleAdcCalibration() {
        adcCalibration(true);
    }

    private void streamAdcCalibration() {
        adcCalibration(false);
    }

    /**
     * Both points are requested one after the other, point 2 and the write 1 s after point 1 from
     * the timer thread: the auto chain runs this on the thread that reads the device, so a pause
     * here would hold back point 1's reply, and point 2 queued meanwhile would be dropped as a
     * duplicate. The write then completes through a callback, and calibrationAdcComplete runs
     * 300 ms after it.
     */
    private void adcCalibration(boolean single) {
        _settingsManager.clearMarkers();
        if (!_settingsManager.getCalibrationFlag()) {
            _settingsManager.setCalibrationFlag(true);
            sendNeedShowStopButtonMessage();
        }

        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "ADC calibration started");
            Log.i(TAG, " ");
        }

        _adcCalibration = true;
        _adcCalibrationSingle = single;

        _settingsManager.getDataManager().pauseStreamTack();
        _settingsManager.setSpan(_settingsManager.getCalibrationSpan());
        _settingsManager.setCenter(_settingsManager.getADCCalibrationFrequency());

        turnOffGeneratorForCalibratedDevice();
        turnOnGeneratorForCalibrator();
        setAdcCalibrationGeneratorFrequency();

        setAttenuationForCalibrator(1);
        getAutoPointVoltage(1);

        JavaUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAttenuationForCalibrator(2);
                getAutoPointVoltage(2);

                writeAdcCalibrationData();
            }
        }, 1000L);
    }

    /**
     * Switches off the generator of the device being calibrated, chosen by the first matching mode
     * bit. With no match, nothing is switched.
     */
    private void turnOffGeneratorForCalibratedDevice() {
        int devId = 0;
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 8) != 0) {
            devId = 9;
        } else if ((programMode & 0x10) != 0) {
            devId = 12;
        } else if ((programMode & 0x40) != 0) {
            devId = 18;
        } else if ((programMode & 0x80) != 0) {
            devId = 21;
        } else if ((programMode & 2) != 0) {
            devId = 3;
        }

        if (devId != 0) {
            _settingsManager.getDataManager().generatorOff(devId);
        }
    }

    /**
     * Picks the calibrating generator with priority 0x20, then 0x100, then 4.
     * setAdcCalibrationGeneratorFrequency and setAttenuationForCalibrator use the same order, so
     * all three act on one device.
     */
    private void turnOnGeneratorForCalibrator() {
        int devId = 0;
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 0x20) != 0) {
            devId = 15;
        } else if ((programMode & 0x100) != 0) {
            devId = 24;
        } else if ((programMode & 4) != 0) {
            devId = 6;
        }

        if (devId != 0) {
            _settingsManager.getDataManager().generatorOn(devId);
        }
    }

    private void setAdcCalibrationGeneratorFrequency() {
        int devId = 0;
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 0x20) != 0) {
            devId = 15;
        } else if ((programMode & 0x100) != 0) {
            devId = 24;
        } else if ((programMode & 4) != 0) {
            devId = 6;
        }

        if (devId != 0) {
            _settingsManager.getDataManager().setGeneratorFrequency(_settingsManager.getADCCalibrationFrequencyLongValue(), null, devId);
        }
    }

    /**
     * Any point index other than 1 or 2 sends attenuation 0.
     */
    private void setAttenuationForCalibrator(int pointIndex) {
        long attenuation = 0;

        if (pointIndex == 1) {
            attenuation = _settingsManager.getADCCalibrationPoint1GeneratorAttenuationLongValue();
        } else if (pointIndex == 2) {
            attenuation = _settingsManager.getADCCalibrationPoint2GeneratorAttenuationLongValue();
        }

        int devId = 0;
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 0x20) != 0) {
            devId = 15;
        } else if ((programMode & 0x100) != 0) {
            devId = 24;
        } else if ((programMode & 4) != 0) {
            devId = 6;
        }

        if (devId != 0) {
            _settingsManager.getDataManager().setGeneratorAttenuation(attenuation, null, devId);
        }
    }

    /**
     * The generator amplitude is the point's generator attenuation minus 1500, and all three level
     * values are offset by 10000 before sending. For example, an attenuation of 2000 gives an
     * amplitude of 500, which is sent as 10500.
     */
    private void getAutoPointVoltage(int pointIndex) {
        long generatorAmplitude = 0;
        long analyzerAttenuation = 0;
        long mechanicalAttenuation = _settingsManager.getADCCalibrationMechanicalAttenuationLongValue();

        if (pointIndex == 1) {
            generatorAmplitude = _settingsManager.getADCCalibrationPoint1GeneratorAttenuationLongValue() - 1500;
            analyzerAttenuation = _settingsManager.getADCCalibrationPoint1AnalyzerAttenuationLongValue();
        } else if (pointIndex == 2) {
            generatorAmplitude = _settingsManager.getADCCalibrationPoint2GeneratorAttenuationLongValue() - 1500;
            analyzerAttenuation = _settingsManager.getADCCalibrationPoint2AnalyzerAttenuationLongValue();
        }

        int programMode = ProgramModeManager.getInstance().getProgramMode();

        // Only with mode bit 2 is the point's analyzer attenuation applied, both to settings and
        // to the device, before the voltage request.
        if ((programMode & 2) != 0) {
            _settingsManager.setAttenuationLongValue(analyzerAttenuation);
            _settingsManager.getDataManager().setAttenuation(analyzerAttenuation);
        }

        _settingsManager.getDataManager().getPointVoltage2(_settingsManager.getADCCalibrationFrequencyLongValue(), _settingsManager.getIntermediateFrequency(), mechanicalAttenuation + 10000L, generatorAmplitude + 10000L, analyzerAttenuation + 10000L, pointIndex, null);
    }

    private void getPointVoltage(int pointIndex) {
        long generatorAmplitude = 0;
        long analyzerAttenuation = 0;
        long mechanicalAttenuation = _settingsManager.getADCCalibrationMechanicalAttenuationLongValue();

        if (pointIndex == 1) {
            generatorAmplitude = _settingsManager.getADCCalibrationPoint1GeneratorAmplitudeLongValue();
            analyzerAttenuation = _settingsManager.getADCCalibrationPoint1AnalyzerAttenuationLongValue();
        } else if (pointIndex == 2) {
            generatorAmplitude = _settingsManager.getADCCalibrationPoint2GeneratorAmplitudeLongValue();
            analyzerAttenuation = _settingsManager.getADCCalibrationPoint2AnalyzerAttenuationLongValue();
        }

        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 2) != 0) {
            _settingsManager.setAttenuationLongValue(analyzerAttenuation);
            _settingsManager.getDataManager().setAttenuation(analyzerAttenuation);
        }

        _settingsManager.getDataManager().getPointVoltage2(_settingsManager.getADCCalibrationFrequencyLongValue(), _settingsManager.getIntermediateFrequency(), mechanicalAttenuation + 10000L, generatorAmplitude + 10000L, analyzerAttenuation + 10000L, pointIndex, null);
    }

    /**
     * Used by the automatic ADC stage and by writeADCCalibrationPoints; both rely on the
     * completion handler to finish the stage.
     */
    private void writeAdcCalibrationData() {
        _settingsManager.getDataManager().writeAdcCalibrationData(_writeAdcCalibrationDataCompleteHandler);
    }

    private final Handler _writeAdcCalibrationDataCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JavaUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    calibrationAdcComplete();
                }
            }, 300L);
            return true;
        }
    });

    /**
     * Reapplies attenuation with updateAttenuation(true) and resumes the stream paused by
     * adcCalibration. It then goes on to the sweep or ends calibration, depending on the single
     * flag.
     */
    private void calibrationAdcComplete() {
        if (!_adcCalibration) {
            return;
        }
        _settingsManager.updateAttenuation(true);

        if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
            Log.i(TAG, "ADC calibration complete");
            Log.i(TAG, " ");
        }
        _adcCalibration = false;
        _settingsManager.getDataManager().resumeStreamTack();
        if (!_adcCalibrationSingle) {
            onCalibrationAdcComplete();
        } else {
            _settingsManager.setCalibrationFlag(false);
            sendNeedHideServiceButtonsMessage();
        }
    }

    private void singleBatteryCalibration() {
        batteryCalibration(true);
    }

    /**
     * The device calibrates the battery against the reference voltage from settings, and its reply
     * reaches _batteryCalibrationCompleteHandler.
     */
    private void batteryCalibration(boolean single) {
        if (!_settingsManager.getCalibrationFlag()) {
            _settingsManager.setCalibrationFlag(true);
            sendNeedShowStopButtonMessage();
        }
        _batteryCalibrationSingle = single;
        _settingsManager.getDataManager().calibrateBattery(_settingsManager.getBatteryVoltageReferenceValueLongValue(), _batteryCalibrationCompleteHandler);
    }

    private final Handler _batteryCalibrationCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            batteryCalibrationComplete();
            return true;
        }
    });

    /**
     * Issues ten voltage reads, then either continues to the amplitude sweep or ends calibration,
     * depending on the single flag.
     */
    private void batteryCalibrationComplete() {
        for (int i = 0; i < 10; i++) {
            _settingsManager.getDataManager().getVoltage();
        }
        if (!_batteryCalibrationSingle) {
            onBatteryCalibrationComplete();
        } else {
            _settingsManager.setCalibrationFlag(false);
            sendNeedHideServiceButtonsMessage();
        }
    }

    /**
     * Each S11 start method hands the metering number to tracking settings, which run the
     * measurement; all stop methods share stopNormalizingTrackingGenerator.
     */
    public void s11StartShortCalibration() {
        _settingsManager.getTrackingSettings().needStartShortCalibrationProgress(_settingsManager.getCalibrationMeteringNumber());
    }

    public void s11StopShortCalibration() {
        stopNormalizingTrackingGenerator();
    }

    /**
     * Each S11 reset clears one normalization type and redraws through update.
     */
    public void s11ResetShortCalibration() {
        _settingsManager.getTrackingSettings().resetNormalization(NormalizationType.ShortNormalization);
        update();
    }

    public void s11StartOpenCalibration() {
        _settingsManager.getTrackingSettings().needStartOpenCalibrationProgress(_settingsManager.getCalibrationMeteringNumber());
    }

    public void s11StopOpenCalibration() {
        stopNormalizingTrackingGenerator();
    }

    public void s11ResetOpenCalibration() {
        _settingsManager.getTrackingSettings().resetNormalization(NormalizationType.OpenNormalization);
        update();
    }

    public void s11StartLoadCalibration() {
        _settingsManager.getTrackingSettings().needStartLoadCalibrationProgress(_settingsManager.getCalibrationMeteringNumber());
    }

    public void s11StopLoadCalibration() {
        stopNormalizingTrackingGenerator();
    }

    public void s11ResetLoadCalibration() {
        _settingsManager.getTrackingSettings().resetNormalization(NormalizationType.LoadNormalization);
        update();
    }

    /**
     * S21 normalization uses the same metering number as the calibration runs.
     */
    public void normalizeTrackingGenerator() {
        _settingsManager.getTrackingSettings().startNormalizingProgress(NormalizationType.S21Normalization, _settingsManager.getCalibrationMeteringNumber());
    }

    /**
     * Stops the running normalization and clears the metering data collected so far.
     */
    public void stopNormalizingTrackingGenerator() {
        _settingsManager.getTrackingSettings().stopNormalizingProgress();
        _meteringDataManager.clearData();
    }

    /**
     * Resets every normalization type, clears the data and the stored tracking normalization, and
     * then redraws.
     */
    public void resetNormalizeTrackingGenerator() {
        _settingsManager.getTrackingSettings().resetAllNormalizations();
        _meteringDataManager.clearData();
        _meteringDataManager.clearTrackingGeneratorNormalization();
        update();
    }

    /**
     * Ends whichever stages are active. Clearing their flags makes the pending runnables and
     * handlers that check them do nothing.
     */
    @Override
    void stopCalibration() {
        super.stopCalibration();
        boolean needHideServiceButtons = false;

        // Clears both run flags too, so an armed or active measurement is not started or analyzed.
        if (_refClockCalibration) {
            needHideServiceButtons = true;
            _refClockCalibration = false;
            _inCalibrationProgress = false;
            _calibrationProgressNeedStart = false;
            if (_settingsManager.CALIBRATION_GRAPH_COMPONENT_LOG_ENABLE) {
                Log.i(TAG, "RefClock calibration aborted");
                Log.i(TAG, " ");
            }
        }
        // Resumes the stream that adcCalibration paused.
        if (_adcCalibration) {
            needHideServiceButtons = true;
            _adcCalibration = false;
            _settingsManager.getDataManager().resumeStreamTack();
        }

        if (_amplitudeCalibration) {
            needHideServiceButtons = true;
            _amplitudeCalibration = false;
            _inCalibrationProgress = false;
        }

        // Undoes the generator sweep's setup: the calibrated device's generator is switched off
        // and devices 15 and 24 are switched back on.
        if (_generatorAutoCalibration) {
            needHideServiceButtons = true;
            _generatorAutoCalibration = false;
            _settingsManager.setGeneratorAutoCalibrationFlag(false);

            final int programMode = ProgramModeManager.getInstance().getProgramMode();

            if ((programMode & 8) != 0) {
                _settingsManager.getDataManager().generatorOff(9);
            } else if ((programMode & 0x10) != 0) {
                _settingsManager.getDataManager().generatorOff(12);
            } else if ((programMode & 0x40) != 0) {
                _settingsManager.getDataManager().generatorOff(18);
            } else if ((programMode & 0x80) != 0) {
                _settingsManager.getDataManager().generatorOff(21);
            }

            if ((programMode & 0x20) != 0) {
                _settingsManager.getDataManager().generatorOn(15);
            }

            if ((programMode & 0x100) != 0) {
                _settingsManager.getDataManager().generatorOn(24);
            }

            _settingsManager.getDataManager().resumeStreamTack();
        }

        // Marker modes are reset on every stop. The command list is cleared and the buttons hidden
        // only when some stage was actually active.
        _settingsManager.setAutoPeak(false);
        _settingsManager.setAutoMultiPeak(false);
        _settingsManager.setAutoSignalTrack(false);
        _settingsManager.setMarkerType(0);
        _settingsManager.setMarkerViewStyle(1);
        _settingsManager.clearMarkers();

        if (needHideServiceButtons) {
            _settingsManager.getDataManager().clearCommandList();
            sendNeedHideServiceButtonsMessage();
        }
    }
}
