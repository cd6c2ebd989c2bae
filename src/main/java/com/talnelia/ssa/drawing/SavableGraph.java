/*
 * Keeps the graph's settings data and frequency bands in SharedPreferences as JSON text and reads
 * them back. It also forwards file, frequency-band and calibration commands to the graph model or
 * renderer. save() writes both values under fixed keys, and load() reads them and hands the raw
 * text to the model. Both do nothing until initSharedPreferences supplies a store. The settings
 * manager can start a save through the handler registered in the constructor, which reacts to
 * message code 1. resetSettings keeps the root directories and the loaded file across a renderer
 * reset, then saves and redraws.
 */
package com.talnelia.ssa.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.google.gson.Gson;

import java.io.File;

@SuppressLint("ViewConstructor")
public class SavableGraph extends Graph {
    public final String FILE_NAME = "Graph";
    /**
     * Stays null until initSharedPreferences is called, and save and load silently do nothing
     * while it is null, so calls made before that are not stored or read.
     */
    private SharedPreferences _sharedPreferences;

    /// DO NOT CHANGE ///
    private final String SETTINGS_DATA = "settingsData";
    private final String FREQUENCY_BANDS = "regions";
    /// ////////////// ///

    public SavableGraph(Context context, AndroidSettingsManager settingsManager) {
        super(context, settingsManager);

        // Instance field initializers run right after super() returns and before the rest of the
        // constructor body, so the handler declared at the bottom of the class is already built
        // when it is registered here.
        _settingsManager.initSaveHandler(_saveSettingsManagerHandler);
    }

    public void initSharedPreferences(SharedPreferences sharedPreferences) {
        _sharedPreferences = sharedPreferences;
    }

    public void save() {
        if (_sharedPreferences != null) {
            // Both values go into one editor and one apply(), so they are stored together. apply()
            // updates the in-memory preferences at once and writes to disk in the background.
            SharedPreferences.Editor editor = _sharedPreferences.edit();

            editor.putString(SETTINGS_DATA, new Gson().toJson(_graphModel.getSettingsData()));
            editor.putString(FREQUENCY_BANDS, new Gson().toJson(_settingsManager.getFrequencyBands()));

            editor.apply();
        }
    }

    public void load() {
        if (_sharedPreferences != null) {
            // On a first run, or if the keys were never written, both strings are empty and are
            // passed on unchanged; parsing and handling them is left to the model.
            String settingsTextValue = _sharedPreferences.getString(SETTINGS_DATA, "");
            String frequencyBandsTextValue = _sharedPreferences.getString(FREQUENCY_BANDS, "");

            _graphModel.load(settingsTextValue, frequencyBandsTextValue);
        }
    }

    /**
     * The file name and fileType are forwarded as given; no check or change happens here.
     */
    public void saveGraphFile(String fileName, int fileType) {
        _graphModel.saveGraphFile(fileName, fileType);
    }

    public void saveFrequencyBandFile(String fileName, int fileType) {
        _graphModel.saveFrequencyBandFile(fileName, fileType);
    }

    public void savePresetFile(String fileName, int fileType) {
        _graphModel.savePresetFile(fileName, fileType);
    }

    public void saveTrackingGeneratorPresetFile(String fileName, int fileType) {
        _graphModel.saveTrackingGeneratorPresetFile(fileName, fileType);
    }

    public void clearData() {
        // Only clearData tolerates a missing model; unloadFile, unloadFrequencyMergeFile, loadFile
        // and the save*File methods call the model directly, so it must exist first.
        if (_graphModel != null) {
            _graphModel.clearData();
        }
    }

    public void unloadFile() {
        _graphModel.unloadFile();
    }

    public void unloadFrequencyMergeFile() {
        _graphModel.unloadFrequencyMergeFile();
    }

    public void loadFile(String path) {
        _graphModel.loadFile(path);
    }

    public void resetFrequencyBands() {
        // The frequency-band methods call the renderer's method of the same name and are skipped
        // when there is no renderer.
        if (_renderer != null) {
            _renderer.resetFrequencyBands();
        }
    }

    public void removeAllFrequencyBands() {
        if (_renderer != null) {
            _renderer.removeAllFrequencyBands();
        }
    }

    public void updateFrequencyBands() {
        if (_renderer != null) {
            _renderer.updateFrequencyBands();
        }
    }

    /**
     * When there is no renderer, nothing happens at all, including the save and the redraw.
     */
    public void resetSettings() {
        if (_renderer != null) {
            // These five directories and the loaded file are read before the reset. Whatever the
            // reset does to the settings manager, they are set back to their earlier values
            // afterwards.
            String fileRootDirectory = _settingsManager.getFileRootDirectory();
            String presetRootDirectory = _settingsManager.getPresetRootDirectory();
            String regionRootDirectory = _settingsManager.getRegionRootDirectory();
            String frequencyMergesRootDirectory = _settingsManager.getFrequencyMergesRootDirectory();
            String trackingGeneratorPresetRootDirectory = _settingsManager.getTrackingGeneratorPresetRootDirectory();
            File loadedFile = _settingsManager.getLoadedFile();

            _renderer.resetSettings();

            _settingsManager.setFileRootDirectory(fileRootDirectory);
            _settingsManager.setPresetRootDirectory(presetRootDirectory);
            _settingsManager.setRegionRootDirectory(regionRootDirectory);
            _settingsManager.setFrequencyMergesRootDirectory(frequencyMergesRootDirectory);
            _settingsManager.setTrackingGeneratorPresetRootDirectory(trackingGeneratorPresetRootDirectory);
            _settingsManager.setLoadedFile(loadedFile);

            // Runs after the restore, so the store is written only once the kept values are back
            // in place. update then redraws with the reset state.
            save();

            _renderer.update();
        }
    }

    /**
     * Each calibration and normalization method below calls the renderer method of the same name
     * and does nothing without a renderer. The one exception is calibrationRefClock, which calls
     * singleRefClockCalibration.
     */
    public void autoCalibration() {
        if (_renderer != null) {
            _renderer.autoCalibration();
        }
    }

    public void shortAutoCalibration() {
        if (_renderer != null) {
            _renderer.shortAutoCalibration();
        }
    }

    public void generatorAutoCalibration() {
        if (_renderer != null) {
            _renderer.generatorAutoCalibration();
        }
    }

    public void calibrate() {
        if (_renderer != null) {
            _renderer.calibrate();
        }
    }

    public void calibrationRefClock() {
        if (_renderer != null) {
            _renderer.singleRefClockCalibration();
        }
    }

    public void writeAnalyzerCalibration() {
        if (_renderer != null) {
            _renderer.writeAnalyzerCalibration();
        }
    }

    public void calibrateADC() {
        if (_renderer != null) {
            _renderer.calibrateADC();
        }
    }

    public void calibrateADCPoint1() {
        if (_renderer != null) {
            _renderer.calibrateADCPoint1();
        }
    }

    public void calibrateADCPoint2() {
        if (_renderer != null) {
            _renderer.calibrateADCPoint2();
        }
    }

    public void writeADCCalibration() {
        if (_renderer != null) {
            _renderer.writeADCCalibration();
        }
    }

    public void writeADCCalibrationPoints() {
        if (_renderer != null) {
            _renderer.writeADCCalibrationPoints();
        }
    }

    public void resetADCCalibration() {
        if (_renderer != null) {
            _renderer.resetADCCalibration();
        }
    }

    public void calibrateBattery() {
        if (_renderer != null) {
            _renderer.calibrateBattery();
        }
    }

    public void resetBatteryCalibration() {
        if (_renderer != null) {
            _renderer.resetBatteryCalibration();
        }
    }

    public void resetReferenceClockCalibration() {
        if (_renderer != null) {
            _renderer.resetReferenceClockCalibration();
        }
    }

    public void normalizeTrackingGenerator() {
        if (_renderer != null) {
            _renderer.normalizeTrackingGenerator();
        }
    }

    public void stopNormalizingTrackingGenerator() {
        if (_renderer != null) {
            _renderer.stopNormalizingTrackingGenerator();
        }
    }

    public void resetNormalizeTrackingGenerator() {
        if (_renderer != null) {
            _renderer.resetNormalizeTrackingGenerator();
        }
    }

    public void amplitudeAutoCalibration() {
        if(_renderer != null) {
            _renderer.amplitudeAutoCalibration();
        }
    }

    /**
     * S11 calibration comes as start, stop and reset calls for short, open and load. No call order
     * is enforced here.
     */
    public void s11StartShortCalibration() {
        if(_renderer != null) {
            _renderer.s11StartShortCalibration();
        }
    }

    public void s11StopShortCalibration() {
        if(_renderer != null) {
            _renderer.s11StopShortCalibration();
        }
    }

    public void s11ResetShortCalibration() {
        if(_renderer != null) {
            _renderer.s11ResetShortCalibration();
        }
    }

    public void s11StartOpenCalibration() {
        if(_renderer != null) {
            _renderer.s11StartOpenCalibration();
        }
    }

    public void s11StopOpenCalibration() {
        if(_renderer != null) {
            _renderer.s11StopOpenCalibration();
        }
    }

    public void s11ResetOpenCalibration() {
        if(_renderer != null) {
            _renderer.s11ResetOpenCalibration();
        }
    }

    public void s11StartLoadCalibration() {
        if(_renderer != null) {
            _renderer.s11StartLoadCalibration();
        }
    }

    public void s11StopLoadCalibration() {
        if(_renderer != null) {
            _renderer.s11StopLoadCalibration();
        }
    }

    public void s11ResetLoadCalibration() {
        if(_renderer != null) {
            _renderer.s11ResetLoadCalibration();
        }
    }

    // Saves the settings when the settings manager requests it (message 1)
    private final Handler _saveSettingsManagerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message codes other than 1 are ignored.
            switch (msg.what) {
                case 1:
                    save();
                    break;
            }

            // Every message returns true, whether or not its code matched.
            return true;
        }
    });
}
