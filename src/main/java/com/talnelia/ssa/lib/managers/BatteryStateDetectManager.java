/*
 * Tracks battery level and connection presence for eight kinds of voltage-reporting device, each
 * with its own samples, state, flag and timeout. Each update method writes a sample into that
 * device's ten-slot ring buffer, averages the non-zero samples, turns the average into a percent
 * through a voltage table and then into a level from 0 to 9, and restarts that device's disconnect
 * timeout on its own Handler. When a timeout fires it clears the connected flag, unless the
 * settings report a frozen signal, in which case it posts itself again. init must run before any
 * timeout fires or any charge query is made, because both read the SettingsManager.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.events.Handler;

public class BatteryStateDetectManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BatteryStateDetectManager _instance = null;

    /**
     * Size of every per-device ring buffer, so averages cover at most the ten latest non-zero
     * samples.
     */
    public static final int VOLTAGE_ARRAY_LENGTH = 10;

    /**
     * Delay passed to postDelayed after each sample; a device that sends nothing for this long
     * counts as disconnected, and every new sample restarts the wait.
     */
    private final static long DEVICE_DISCONNECTED_TIME_OUT = 5000;
    /**
     * One Handler per device, so one device's timeout can be cancelled or re-posted without
     * touching the others.
     */
    private final Handler _analyzerDisconnectedHandler = new Handler();
    private final Handler _generatorDisconnectedHandler = new Handler();
    private final Handler _trackingGeneratorDisconnectedHandler = new Handler();
    private final Handler _trackingGeneratorBPDisconnectedHandler = new Handler();
    private final Handler _trackingGeneratorCalibratorDisconnectedHandler = new Handler();
    private final Handler _trackingGeneratorWithoutAmplifierDisconnectedHandler = new Handler();
    private final Handler _universalDeviceDisconnectedHandler = new Handler();
    private final Handler _universalCalibratorDeviceDisconnectedHandler = new Handler();

    /**
     * Set only by init; it stays null until then, and the timeout runnables and the charge getters
     * dereference it.
     */
    private SettingsManager _settingsManager;
    /**
     * Buffers stay null until the device's first sample; slots still holding 0 are treated as
     * empty and skipped when averaging.
     */
    private double[] _analyzerBatteryVoltageArray;
    private double[] _generatorBatteryVoltageArray;
    private double[] _trackingGeneratorBatteryVoltageArray;
    private double[] _trackingGeneratorBPBatteryVoltageArray;
    private double[] _trackingGeneratorCalibratorBatteryVoltageArray;
    private double[] _trackingGeneratorWithoutAmplifierBatteryVoltageArray;
    private double[] _universalDeviceBatteryVoltageArray;
    private double[] _universalCalibratorDeviceBatteryVoltageArray;
    /**
     * Next slot to write in the matching buffer, kept in the range 0 to 9 by the modulo in each
     * update method.
     */
    private int _analyzerBatteryVoltageIndex;
    private int _generatorBatteryVoltageIndex;
    private int _trackingGeneratorBatteryVoltageIndex;
    private int _trackingGeneratorBPBatteryVoltageIndex;
    private int _trackingGeneratorCalibratorBatteryVoltageIndex;
    private int _trackingGeneratorWithoutAmplifierBatteryVoltageIndex;
    private int _universalDeviceBatteryVoltageIndex;
    private int _universalCalibratorDeviceBatteryVoltageIndex;
    // Marks the device as disconnected on timeout; while the signal is frozen the check is postponed.
    private final Runnable _onAnalyzerDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _analyzerConnected = false;
            }
            else {
                // Removing before re-posting keeps a single retry queued. The check repeats each
                // timeout while the signal stays frozen, so a device that went quiet during the
                // freeze is marked disconnected on the first check after unfreezing.
                _analyzerDisconnectedHandler.removeCallbacks(_onAnalyzerDisconnectedHandler);
                _analyzerDisconnectedHandler.postDelayed(_onAnalyzerDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };
    /**
     * Same timeout rule as the analyzer runnable, applied to the generator flag and Handler.
     */
    private final Runnable _onGeneratorDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _generatorConnected = false;
            }
            else {
                _generatorDisconnectedHandler.removeCallbacks(_onGeneratorDisconnectedHandler);
                _generatorDisconnectedHandler.postDelayed(_onGeneratorDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };
    /**
     * Same timeout rule, for the tracking generator.
     */
    private final Runnable _onTrackingGeneratorDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _trackingGeneratorConnected = false;
            }
            else {
                _trackingGeneratorDisconnectedHandler.removeCallbacks(_onTrackingGeneratorDisconnectedHandler);
                _trackingGeneratorDisconnectedHandler.postDelayed(_onTrackingGeneratorDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };

    /**
     * Same timeout rule, for the BP tracking generator.
     */
    private final Runnable _onTrackingGeneratorBPDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _trackingGeneratorBPConnected = false;
            }
            else {
                _trackingGeneratorBPDisconnectedHandler.removeCallbacks(_onTrackingGeneratorBPDisconnectedHandler);
                _trackingGeneratorBPDisconnectedHandler.postDelayed(_onTrackingGeneratorBPDisconnectedHandler,
                        DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };

    /**
     * Same timeout rule, for the tracking generator calibrator.
     */
    private final Runnable _onTrackingGeneratorCalibratorDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _trackingGeneratorCalibratorConnected = false;
            }
            else {
                _trackingGeneratorCalibratorDisconnectedHandler.removeCallbacks(_onTrackingGeneratorCalibratorDisconnectedHandler);
                _trackingGeneratorCalibratorDisconnectedHandler.postDelayed(_onTrackingGeneratorCalibratorDisconnectedHandler,
                        DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };

    /**
     * Same timeout rule, for the tracking generator without amplifier.
     */
    private final Runnable _onTrackingGeneratorWithoutAmplifierDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _trackingGeneratorWithoutAmplifierConnected = false;
            }
            else {
                _trackingGeneratorWithoutAmplifierDisconnectedHandler.removeCallbacks(_onTrackingGeneratorWithoutAmplifierDisconnectedHandler);
                _trackingGeneratorWithoutAmplifierDisconnectedHandler.postDelayed(_onTrackingGeneratorWithoutAmplifierDisconnectedHandler,
                        DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };

    /**
     * Same timeout rule, for the universal device.
     */
    private final Runnable _onUniversalDeviceDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _universalDeviceConnected = false;
            }
            else {
                _universalDeviceDisconnectedHandler.removeCallbacks(_onUniversalDeviceDisconnectedHandler);
                _universalDeviceDisconnectedHandler.postDelayed(_onUniversalDeviceDisconnectedHandler,
                        DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };

    /**
     * Same timeout rule, for the universal calibrator device.
     */
    private final Runnable _onUniversalCalibratorDeviceDisconnectedHandler = new Runnable() {
        @Override
        public void run() {
            if ( !_settingsManager.getSignalFrozen() ) {
                _universalCalibratorDeviceConnected = false;
            }
            else {
                _universalCalibratorDeviceDisconnectedHandler.removeCallbacks(_onUniversalCalibratorDeviceDisconnectedHandler);
                _universalCalibratorDeviceDisconnectedHandler.postDelayed(_onUniversalCalibratorDeviceDisconnectedHandler,
                        DEVICE_DISCONNECTED_TIME_OUT);
            }
        }
    };

    /**
     * Connected flags start false, are set true by each sample, and are cleared by a timeout or by
     * onDisconnect; the needShow getters return them unchanged.
     */
    private boolean _analyzerConnected = false;
    /**
     * Battery levels run from 0 to 9 and stay 0 until the first sample. Neither a timeout nor
     * onDisconnect resets them, so they keep the last computed level.
     */
    private int _analyzerBatteryState;
    private boolean _generatorConnected = false;
    private int _generatorBatteryState;
    private boolean _trackingGeneratorConnected = false;
    private boolean _trackingGeneratorBPConnected = false;
    private boolean _trackingGeneratorCalibratorConnected = false;
    private boolean _trackingGeneratorWithoutAmplifierConnected = false;
    private boolean _universalDeviceConnected = false;
    private boolean _universalCalibratorDeviceConnected = false;
    private int _trackingGeneratorBatteryState;
    private int _trackingGeneratorBPBatteryState;
    private int _trackingGeneratorCalibratorBatteryState;
    private int _trackingGeneratorWithoutAmplifierBatteryState;
    private int _universalDeviceBatteryState;
    private int _universalCalibratorDeviceBatteryState;


    /**
     * Private constructor, so getInstance is the only way to obtain the manager.
     */
    private BatteryStateDetectManager (){}

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static BatteryStateDetectManager getInstance(){
        if ( _instance == null ) {
            _instance = new BatteryStateDetectManager();
        }
        return _instance;
    }

    /**
     * Stores the settings source used for the frozen-signal check and the USB voltage readings;
     * call it before any device reports.
     */
    public void init ( SettingsManager settingsManager ) {
        _settingsManager = settingsManager;
    }

    /**
     * Example: first sample 4.0 gives buffer [4.0, 0, ...], index 1 and average 4.0, which maps to
     * 75 percent and level 7. A second sample of 3.9 gives average 3.95, 70 percent and level 6.
     */
    public void updateAnalyzerBatteryVoltage ( double value ) {
        // Allocates the buffer lazily on the first sample and starts writing at slot 0.
        if (_analyzerBatteryVoltageArray == null){
            _analyzerBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH]; _analyzerBatteryVoltageIndex = 0;
        }
        // Set on every sample, so a device cleared by a timeout shows as connected again as soon
        // as it reports.
        _analyzerConnected = true;
        _analyzerBatteryVoltageArray[_analyzerBatteryVoltageIndex] = value;
        _analyzerBatteryVoltageIndex++;
        // Wraps the index: after the tenth sample it goes from 9 to 10 and back to 0, so the
        // eleventh sample overwrites the oldest.
        _analyzerBatteryVoltageIndex %= _analyzerBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_analyzerBatteryVoltageArray);
        // The level is recomputed from the full buffer average on each sample, not from the single
        // new value.
        _analyzerBatteryState = updateBatteryState(avrBatVoltage);
        // Cancels the pending timeout before posting a fresh one, so the disconnect delay counts
        // from this latest sample.
        _analyzerDisconnectedHandler.removeCallbacks(_onAnalyzerDisconnectedHandler);
        _analyzerDisconnectedHandler.postDelayed(_onAnalyzerDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
    }

    /**
     * Same steps as the analyzer update, on the generator's own buffer, index, level and timeout.
     */
    public void updateGeneratorBatteryVoltage (double value) {
        if (_generatorBatteryVoltageArray == null){
            _generatorBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH]; _generatorBatteryVoltageIndex = 0;
        }
        _generatorConnected = true;
        _generatorBatteryVoltageArray[_generatorBatteryVoltageIndex] = value;
        _generatorBatteryVoltageIndex++;
        _generatorBatteryVoltageIndex %= _generatorBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_generatorBatteryVoltageArray);
        _generatorBatteryState = updateBatteryState(avrBatVoltage);
        _generatorDisconnectedHandler.removeCallbacks(_onGeneratorDisconnectedHandler);
        _generatorDisconnectedHandler.postDelayed(_onGeneratorDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
    }

    /**
     * Same steps as the analyzer update, on the tracking generator's own buffer, index, level and
     * timeout.
     */
    public void updateTrackingGeneratorBatteryVoltage (double value) {
        if (_trackingGeneratorBatteryVoltageArray == null){
            _trackingGeneratorBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH];
            _trackingGeneratorBatteryVoltageIndex = 0;
        }
        _trackingGeneratorConnected = true;
        _trackingGeneratorBatteryVoltageArray[_trackingGeneratorBatteryVoltageIndex] = value;
        _trackingGeneratorBatteryVoltageIndex++;
        _trackingGeneratorBatteryVoltageIndex %= _trackingGeneratorBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_trackingGeneratorBatteryVoltageArray);
        _trackingGeneratorBatteryState = updateBatteryState(avrBatVoltage);
        _trackingGeneratorDisconnectedHandler.removeCallbacks(_onTrackingGeneratorDisconnectedHandler);
        _trackingGeneratorDisconnectedHandler.postDelayed(_onTrackingGeneratorDisconnectedHandler,
                DEVICE_DISCONNECTED_TIME_OUT);
    }

    /**
     * Same steps, for the BP tracking generator.
     */
    public void updateTrackingGeneratorBPBatteryVoltage (double value) {
        if (_trackingGeneratorBPBatteryVoltageArray == null){
            _trackingGeneratorBPBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH];
            _trackingGeneratorBPBatteryVoltageIndex = 0;
        }
        _trackingGeneratorBPConnected = true;
        _trackingGeneratorBPBatteryVoltageArray[_trackingGeneratorBPBatteryVoltageIndex] = value;
        _trackingGeneratorBPBatteryVoltageIndex++;
        _trackingGeneratorBPBatteryVoltageIndex %= _trackingGeneratorBPBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_trackingGeneratorBPBatteryVoltageArray);
        _trackingGeneratorBPBatteryState = updateBatteryState(avrBatVoltage);
        _trackingGeneratorBPDisconnectedHandler.removeCallbacks(_onTrackingGeneratorBPDisconnectedHandler);
        _trackingGeneratorBPDisconnectedHandler.postDelayed(_onTrackingGeneratorBPDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
    }

    /**
     * Same steps, for the tracking generator calibrator.
     */
    public void updateTrackingGeneratorCalibratorBatteryVoltage (double value) {
        if (_trackingGeneratorCalibratorBatteryVoltageArray == null){
            _trackingGeneratorCalibratorBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH];
            _trackingGeneratorCalibratorBatteryVoltageIndex = 0;
        }
        _trackingGeneratorCalibratorConnected = true;
        _trackingGeneratorCalibratorBatteryVoltageArray[_trackingGeneratorCalibratorBatteryVoltageIndex] = value;
        _trackingGeneratorCalibratorBatteryVoltageIndex++;
        _trackingGeneratorCalibratorBatteryVoltageIndex %= _trackingGeneratorCalibratorBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_trackingGeneratorCalibratorBatteryVoltageArray);
        _trackingGeneratorCalibratorBatteryState = updateBatteryState(avrBatVoltage);
        _trackingGeneratorCalibratorDisconnectedHandler.removeCallbacks(_onTrackingGeneratorCalibratorDisconnectedHandler);
        _trackingGeneratorCalibratorDisconnectedHandler.postDelayed(_onTrackingGeneratorCalibratorDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
    }

    /**
     * Same steps, for the tracking generator without amplifier.
     */
    public void updateTrackingGeneratorWithoutAmplifierBatteryVoltage (double value) {
        if (_trackingGeneratorWithoutAmplifierBatteryVoltageArray == null){
            _trackingGeneratorWithoutAmplifierBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH];
            _trackingGeneratorWithoutAmplifierBatteryVoltageIndex = 0;
        }
        _trackingGeneratorWithoutAmplifierConnected = true;
        _trackingGeneratorWithoutAmplifierBatteryVoltageArray[_trackingGeneratorWithoutAmplifierBatteryVoltageIndex] = value;
        _trackingGeneratorWithoutAmplifierBatteryVoltageIndex++;
        _trackingGeneratorWithoutAmplifierBatteryVoltageIndex %= _trackingGeneratorWithoutAmplifierBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_trackingGeneratorWithoutAmplifierBatteryVoltageArray);
        _trackingGeneratorWithoutAmplifierBatteryState = updateBatteryState(avrBatVoltage);
        _trackingGeneratorWithoutAmplifierDisconnectedHandler.removeCallbacks(_onTrackingGeneratorWithoutAmplifierDisconnectedHandler);
        _trackingGeneratorWithoutAmplifierDisconnectedHandler.postDelayed(_onTrackingGeneratorWithoutAmplifierDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
    }

    /**
     * Same steps, for the universal device.
     */
    public void updateUniversalDeviceBatteryVoltage (double value) {
        if (_universalDeviceBatteryVoltageArray == null){
            _universalDeviceBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH];
            _universalDeviceBatteryVoltageIndex = 0;
        }
        _universalDeviceConnected = true;
        _universalDeviceBatteryVoltageArray[_universalDeviceBatteryVoltageIndex] = value;
        _universalDeviceBatteryVoltageIndex++;
        _universalDeviceBatteryVoltageIndex %= _universalDeviceBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_universalDeviceBatteryVoltageArray);
        _universalDeviceBatteryState = updateBatteryState(avrBatVoltage);
        _universalDeviceDisconnectedHandler.removeCallbacks(_onUniversalDeviceDisconnectedHandler);
        _universalDeviceDisconnectedHandler.postDelayed(_onUniversalDeviceDisconnectedHandler,DEVICE_DISCONNECTED_TIME_OUT);
    }

    /**
     * Same steps, for the universal calibrator device.
     */
    public void updateUniversalCalibratorDeviceBatteryVoltage (double value) {
        if (_universalCalibratorDeviceBatteryVoltageArray == null){
            _universalCalibratorDeviceBatteryVoltageArray = new double[VOLTAGE_ARRAY_LENGTH];
            _universalCalibratorDeviceBatteryVoltageIndex = 0;
        }
        _universalCalibratorDeviceConnected = true;
        _universalCalibratorDeviceBatteryVoltageArray[_universalCalibratorDeviceBatteryVoltageIndex] = value;
        _universalCalibratorDeviceBatteryVoltageIndex++;
        _universalCalibratorDeviceBatteryVoltageIndex %= _universalCalibratorDeviceBatteryVoltageArray.length;
        double avrBatVoltage = getAvrBatVoltage(_universalCalibratorDeviceBatteryVoltageArray);
        _universalCalibratorDeviceBatteryState = updateBatteryState(avrBatVoltage);
        _universalCalibratorDeviceDisconnectedHandler.removeCallbacks(_onUniversalCalibratorDeviceDisconnectedHandler);
        _universalCalibratorDeviceDisconnectedHandler.postDelayed(_onUniversalCalibratorDeviceDisconnectedHandler,
                DEVICE_DISCONNECTED_TIME_OUT);
    }

    // Averages the non-zero samples of the ring buffer.
    private double getAvrBatVoltage ( double[] source ) {
        // Returns 0 for a null buffer or one with no non-zero slot. A reported voltage of exactly
        // 0 is dropped like an empty slot. Example: [4.0, 3.9, 0, ...] sums to 7.9 over a count of
        // 2, giving 3.95.
        double result = 0;
        if (source != null) {
            double count = 0;
            for (double v : source) {
                if (v != 0) {
                    result += v;
                    count++;
                }
            }
            if (count > 0) result /= count;
        }
        return result;
    }

    /**
     * Every percent from the table is a multiple of 5, so each level spans two table steps. 95 and
     * 100 give 9, 85 and 90 give 8, and so on down to 15 and 20 giving 1. The values 0, 5 and 10
     * fall through and keep level 0.
     */
    private int updateBatteryState ( double batVoltage ) {
        int result = 0;
        int batPercent = getBatPercent(batVoltage);
        if (batPercent >= 95) result = 9;
        else if (batPercent >= 85) result = 8;
        else if (batPercent >= 75) result = 7;
        else if (batPercent >= 65) result = 6;
        else if (batPercent >= 55) result = 5;
        else if (batPercent >= 45) result = 4;
        else if (batPercent >= 35) result = 3;
        else if (batPercent >= 25) result = 2;
        else if (batPercent >= 15) result = 1;
        return result;
    }

    /**
     * Thresholds are checked from highest to lowest and the first match wins. Exactly 4.2 fails
     * the strict test and returns 95; only values above 4.2 give 100. Anything below 3.61,
     * including the 0 average of an empty buffer, returns 0.
     */
    private int getBatPercent ( double batVoltage ) {
        if (batVoltage > 4.2) return 100;
        else if (batVoltage >= 4.15) return 95;
        else if (batVoltage >= 4.11) return 90;
        else if (batVoltage >= 4.08) return 85;
        else if (batVoltage >= 4.02) return 80;
        else if (batVoltage >= 3.98) return 75;
        else if (batVoltage >= 3.95) return 70;
        else if (batVoltage >= 3.91) return 65;
        else if (batVoltage >= 3.87) return 60;
        else if (batVoltage >= 3.85) return 55;
        else if (batVoltage >= 3.84) return 50;
        else if (batVoltage >= 3.82) return 45;
        else if (batVoltage >= 3.80) return 40;
        else if (batVoltage >= 3.79) return 35;
        else if (batVoltage >= 3.77) return 30;
        else if (batVoltage >= 3.75) return 25;
        else if (batVoltage >= 3.73) return 20;
        else if (batVoltage >= 3.71) return 15;
        else if (batVoltage >= 3.69) return 10;
        else if (batVoltage >= 3.61) return 5;
        else return 0;
    }

    /**
     * Clears every connected flag and cancels every pending timeout, but leaves buffers, indexes
     * and levels in place. A device that reports again averages its new sample with the old ones.
     */
    public void onDisconnect () {
        _analyzerConnected = false;
        _analyzerDisconnectedHandler.removeCallbacks(_onAnalyzerDisconnectedHandler);
        _generatorConnected = false;
        _generatorDisconnectedHandler.removeCallbacks(_onGeneratorDisconnectedHandler);
        _trackingGeneratorConnected = false;
        _trackingGeneratorDisconnectedHandler.removeCallbacks(_onTrackingGeneratorDisconnectedHandler);
        _trackingGeneratorBPConnected = false;
        _trackingGeneratorBPDisconnectedHandler.removeCallbacks(_onTrackingGeneratorBPDisconnectedHandler);
        _trackingGeneratorCalibratorConnected = false;
        _trackingGeneratorCalibratorDisconnectedHandler.removeCallbacks(_onTrackingGeneratorCalibratorDisconnectedHandler);
        _trackingGeneratorWithoutAmplifierConnected = false;
        _trackingGeneratorWithoutAmplifierDisconnectedHandler.removeCallbacks(_onTrackingGeneratorWithoutAmplifierDisconnectedHandler);
        _universalDeviceConnected = false;
        _universalDeviceDisconnectedHandler.removeCallbacks(_onUniversalDeviceDisconnectedHandler);
        _universalCalibratorDeviceConnected = false;
        _universalCalibratorDeviceDisconnectedHandler.removeCallbacks(_onUniversalCalibratorDeviceDisconnectedHandler);
    }

    /**
     * True from a device's latest sample until its timeout clears it or onDisconnect runs.
     */
    public boolean needShowAnalyzerBattery() {
        return _analyzerConnected;
    }

    public boolean needShowGeneratorBattery() {
        return _generatorConnected;
    }

    public boolean needShowTrackingGeneratorBattery() {
        return _trackingGeneratorConnected;
    }

    /**
     * Returns the BP tracking generator's connected flag.
     */
    public boolean needShowTrackingGeneratorBPBattery() {return _trackingGeneratorBPConnected;}

    /**
     * Returns the tracking generator calibrator's connected flag.
     */
    public boolean needShowTrackingGeneratorCalibratorBattery() { return _trackingGeneratorCalibratorConnected; }

    /**
     * Returns the tracking generator without amplifier's connected flag.
     */
    public boolean needShowTrackingGeneratorWithoutAmplifierBattery() { return _trackingGeneratorWithoutAmplifierConnected; }

    /**
     * Returns the universal device's connected flag.
     */
    public boolean needShowUniversalDeviceBattery() { return _universalDeviceConnected; }

    /**
     * Returns the universal calibrator device's connected flag.
     */
    public boolean needShowUniversalCalibratorDeviceBattery() { return _universalCalibratorDeviceConnected; }
    /**
     * Recomputes the average on every call rather than caching it; it returns 0 before the first
     * sample.
     */
    public double getAnalyzerBatteryVoltage(){
        return getAvrBatVoltage(_analyzerBatteryVoltageArray);
    }
    public double getGeneratorBatteryVoltage(){
        return getAvrBatVoltage(_generatorBatteryVoltageArray);
    }
    /**
     * Each voltage getter averages its own device's buffer the same way, returning 0 when that
     * buffer was never filled.
     */
    public double getTrackingGeneratorBatteryVoltage(){return getAvrBatVoltage(_trackingGeneratorBatteryVoltageArray);}
    public double getTrackingGeneratorBPBatteryVoltage(){return getAvrBatVoltage(_trackingGeneratorBPBatteryVoltageArray);}
    public double getTrackingGeneratorCalibratorBatteryVoltage(){return getAvrBatVoltage(_trackingGeneratorCalibratorBatteryVoltageArray);}
    public double getTrackingGeneratorWithoutAmplifierBatteryVoltage(){return getAvrBatVoltage(_trackingGeneratorWithoutAmplifierBatteryVoltageArray);}
    public double getUniversalDeviceBatteryVoltage(){return getAvrBatVoltage(_universalDeviceBatteryVoltageArray);}
    public double getUniversalCalibratorDeviceBatteryVoltage(){return getAvrBatVoltage(_universalCalibratorDeviceBatteryVoltageArray);}

    /**
     * Charging means the average maps below 100 percent while the USB voltage read from settings
     * exceeds 1. Example: an average of 4.25 maps to 100, so the result is false whatever the USB
     * reading. With no samples the percent is 0, so the USB reading alone decides.
     */
    public boolean getAnalyzerIsBatteryCharge() {
        double batteryVoltage = getAnalyzerBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getAnalyzerVoltageUSB() > 1);
    }

    /**
     * Returns the level cached by the latest analyzer update; it is not recomputed here.
     */
    public int getAnalyzerBatteryState() {
        return _analyzerBatteryState;
    }

    /**
     * Same charging test as the analyzer, using the generator average and the generator USB
     * voltage.
     */
    public boolean getGeneratorIsBatteryCharge() {
        double batteryVoltage = getGeneratorBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getGeneratorVoltageUSB() > 1);
    }

    /**
     * Level cached by the latest generator update.
     */
    public int getGeneratorBatteryState() {
        return _generatorBatteryState;
    }

    /**
     * Same charging test, using the tracking generator average and its USB voltage.
     */
    public boolean getTrackingGeneratorIsBatteryCharge() {
        double batteryVoltage = getTrackingGeneratorBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getTrackingGeneratorVoltageUSB() > 1);
    }

    /**
     * Level cached by the latest tracking generator update.
     */
    public int getTrackingGeneratorBatteryState() {
        return _trackingGeneratorBatteryState;
    }

    /**
     * Same charging test, using the BP tracking generator average and its USB voltage.
     */
    public boolean getTrackingGeneratorBPIsBatteryCharge() {
        double batteryVoltage = getTrackingGeneratorBPBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getTrackingGeneratorBPVoltageUSB() > 1);
    }

    /**
     * Level cached by the latest BP tracking generator update.
     */
    public int getTrackingGeneratorBPBatteryState() {
        return _trackingGeneratorBPBatteryState;
    }


    /**
     * Same charging test, using the tracking generator calibrator average and its USB voltage.
     */
    public boolean getTrackingGeneratorCalibratorIsBatteryCharge() {
        double batteryVoltage = getTrackingGeneratorCalibratorBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getTrackingGeneratorCalibratorVoltageUSB() > 1);
    }

    /**
     * Level cached by the latest tracking generator calibrator update.
     */
    public int getTrackingGeneratorCalibratorBatteryState() {
        return _trackingGeneratorCalibratorBatteryState;
    }

    /**
     * Same charging test, using the tracking generator without amplifier average and its USB
     * voltage.
     */
    public boolean getTrackingGeneratorWithoutAmplifierIsBatteryCharge() {
        double batteryVoltage = getTrackingGeneratorWithoutAmplifierBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getTrackingGeneratorWithoutAmplifierVoltageUSB() > 1);
    }

    /**
     * Level cached by the latest tracking generator without amplifier update.
     */
    public int getTrackingGeneratorWithoutAmplifierBatteryState() {
        return _trackingGeneratorWithoutAmplifierBatteryState;
    }

    /**
     * Same charging test, using the universal device average and its USB voltage.
     */
    public boolean getUniversalDeviceIsBatteryCharge() {
        double batteryVoltage = getUniversalDeviceBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getUniversalDeviceVoltageUSB() > 1);
    }

    /**
     * Level cached by the latest universal device update.
     */
    public int getUniversalDeviceBatteryState() {
        return _universalDeviceBatteryState;
    }

    /**
     * Same charging test, using the universal calibrator device average and its USB voltage; like
     * the others, it needs init first.
     */
    public boolean getUniversalCalibratorDeviceIsBatteryCharge() {
        double batteryVoltage = getUniversalCalibratorDeviceBatteryVoltage();
        return (getBatPercent(batteryVoltage) != 100) && (_settingsManager.getUniversalCalibratorDeviceVoltageUSB() > 1);
    }

    /**
     * Level cached by the latest universal calibrator device update.
     */
    public int getUniversalCalibratorDeviceBatteryState() {
        return _universalCalibratorDeviceBatteryState;
    }

}
