/*
 * Saves and restores the graph's state in several text formats on top of MultiTouchGraphComponent,
 * reading and writing nearly every value through the shared _settingsManager. Settings and
 * frequency-band lists move as Gson JSON, either from strings passed to load or from preset and
 * region files. Traces and tracking-generator presets are comma-separated text built from
 * StringManager format strings. The writers emit sections in a fixed order (parameters, optional
 * merge ranges, optional regions, then data rows), and the parsers scan the same lines for the
 * first-field names that open and close each section. loadFile dispatches on the file extension
 * after stopping tracing and calling saveState, and unloadFile and unloadFrequencyMergeFile undo a
 * load through loadState and a redraw.
 */
package com.talnelia.ssa.lib.drawing.graphComponent;

import com.talnelia.ssa.lib.data.SettingsData;
import com.talnelia.ssa.lib.data.SpectrumTraceParams;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.MeteringData;
import com.talnelia.ssa.lib.entries.dataList.DataListItem;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.JavaUtil;
import com.talnelia.ssa.lib.utils.MathUtil;
import com.talnelia.ssa.lib.utils.log.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class SaveGraphComponent extends MultiTouchGraphComponent {
    /**
     * Tag passed to Log.i when writing a file fails.
     */
    private static final String TAG = SaveGraphComponent.class.getSimpleName();

    /**
     * Restores settings and frequency bands from two JSON strings, handling each half on its own.
     * If a string is empty, or Gson throws while turning it into the target type, only that half
     * falls back to initDefaultValues or initFrequencyBands, so valid regions still load beside
     * broken settings. Span is recomputed only after both halves are in place, and
     * onSettingManagerInitComplete runs last. If Gson returns null for the settings text,
     * loadSettingsData does nothing and no default is applied.
     */
    public void load(String settingsTextValue, String regionsTextValue) {
        // contentEquals is called on the argument, so both strings must be non-null; an empty
        // string is the way to ask for defaults.
        if (!settingsTextValue.contentEquals("")) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<SettingsData>(){}.getType();
                SettingsData settingsData = gson.fromJson(settingsTextValue, type);
                loadSettingsData(settingsData);
                // The language is applied only on the success path, so the default fallback leaves
                // StringManager's language as it was.
                StringManager.instance().setLanguage(_settingsManager.getLanguage());
            } catch (Exception ignored) {
                _settingsManager.initDefaultValues();
            }
        } else {
            _settingsManager.initDefaultValues();
        }

        if (!regionsTextValue.contentEquals("")) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<FrequencyBand>>(){}.getType();
                ArrayList<FrequencyBand> frequencyBands = gson.fromJson(regionsTextValue, type);
                _settingsManager.setFrequencyBands(frequencyBands);
            } catch (Exception ignored) {
                _settingsManager.initFrequencyBands();
            }
        } else {
            _settingsManager.initFrequencyBands();
        }

        // Runs after both branches so the span reflects whichever settings and bands actually
        // ended up in the manager.
        _settingsManager.updateSpan();

        // Called last so whatever it triggers sees both settings and bands already set.
        onSettingManagerInitComplete();
    }

    /**
     * Snapshots the manager into a new SettingsData, the inverse of loadSettingsData;
     * savePresetFile serializes this object to JSON. A field added here needs a matching setter
     * call in loadSettingsData, or a preset will carry the value without restoring it.
     */
    public SettingsData getSettingsData() {
        SettingsData settingsData = new SettingsData();

        // Axis minimums are stored without the offsets, and loadSettingsData adds the then-current
        // offsets back. Example: a horizontal min of 1,000,500 with frequency offset 500 stores
        // minX 1,000,000; loading with offset 500 again gives back 1,000,500.
        settingsData.minX = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
        settingsData.minY = _settingsManager.getMin(OrientationEnum.VERTICAL) - _settingsManager.getRefOffsetLongValue();

        settingsData.scaleFactorX = _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL);
        settingsData.scaleFactorY = _settingsManager.getScaleFactor(OrientationEnum.VERTICAL);

        settingsData.frequencyOffset = _settingsManager.getFrequencyOffsetLongValue();
        settingsData.attenuation = _settingsManager.getAttenuationLongValue();
        settingsData.refOffset = _settingsManager.getRefOffsetLongValue();

        settingsData.amplitudeScale = _settingsManager.getAmplitudeScale();

        settingsData.amplitudeStepValue = _settingsManager.getAmplitudeStepValue();
        settingsData.amplitudeStepValueForBP = _settingsManager.getAmplitudeStepValueForBP();

        settingsData.frequencyMergesSplitView = _settingsManager.getFrequencyMergesSplitView();
        settingsData.frequencyMergesSplitRefLevel = _settingsManager.getFrequencyMergesSplitRefLevel();

        settingsData.showRegions = _settingsManager.getShowRegions();
        settingsData.regionsLocation = _settingsManager.getRegionsLocation();

        settingsData.showMarkers = _settingsManager.getShowMarkers();

        settingsData.markerViewStyle = _settingsManager.getMarkerViewStyle();
        settingsData.markerType = _settingsManager.getMarkerType();
        settingsData.multiPeakNumber = _settingsManager.getMultiPeakNumber();

        settingsData.tracingType = _settingsManager.getTracingType();
        settingsData.averageBase = _settingsManager.getAverageCount();
        settingsData.maxHoldBase = _settingsManager.getMaxHoldCount();
        settingsData.minHoldBase = _settingsManager.getMinHoldCount();
        settingsData.spreadingPowerBase = _settingsManager.getSpreadingPowerCount();

        settingsData.showLeftPanelOnSplitView = _settingsManager.getShowLeftPanelOnSplitView();
        settingsData.showBottomPanelOnSplitView = _settingsManager.getShowBottomPanelOnSplitView();

        settingsData.showVerticalGridLines = _settingsManager.getShowVerticalGridLines();
        settingsData.showHorizontalGridLines = _settingsManager.getShowHorizontalGridLines();

        settingsData.renderingType = _settingsManager.getRenderingType();

        settingsData.bluetoothAutoReconnect = _settingsManager.getBluetoothAutoReconnect();
        settingsData.bluetoothConnectedAddress = _settingsManager.getBluetoothConnectedAddress();

        settingsData.fileRootDirectory = _settingsManager.getFileRootDirectory();
        settingsData.presetRootDirectory = _settingsManager.getPresetRootDirectory();
        settingsData.regionRootDirectory = _settingsManager.getRegionRootDirectory();
        settingsData.frequencyMergesRootDirectory = _settingsManager.getFrequencyMergesRootDirectory();
        settingsData.trackingGeneratorPresetRootDirectory = _settingsManager.getTrackingGeneratorPresetRootDirectory();

        settingsData.showPhantomSignal = _settingsManager.getShowPhantomSignal();
        settingsData.useOldScanAlgorithm = _settingsManager.getUseOldScanAlgorithm();
        settingsData.useMaxValue = _settingsManager.getUseMaxValue();
        settingsData.notPrepared = _settingsManager.getTestMode();
        settingsData.notCalibrate = _settingsManager.getNoCalibrationMode();

        // Markers are sorted by id before their frequencies are copied, so the array order follows
        // marker ids, not frequency.
        ArrayList<Marker> markers = _settingsManager.getMarkers();
        _settingsManager.sortMarkersById(markers);

        settingsData.markersFrequency = new long[markers.size()];
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);

            settingsData.markersFrequency[i] = marker.getFrequency();
        }

        settingsData.rbw = _settingsManager.getRBWLongValue();
        settingsData.rbwDivider = _settingsManager.getRBWDivider();
        settingsData.meteringStep = _settingsManager.getMeteringStepLongValue();
        settingsData.samplesCountAutoMode = _settingsManager.getSamplesCountAutoMode();
        // samplesCount and frequencySetTimeOut are narrowed to int here, so a value beyond the int
        // range would wrap.
        settingsData.samplesCount = (int) _settingsManager.getSamplesCount();
        settingsData.frequencyForRefClockCalibration = _settingsManager.getFrequencyForReferenceClockCalibrationLongValue();
        // The ForSave getter pairs with the OnResume setter that loadSettingsData uses for the
        // same field.
        settingsData.intermediateFrequencyForAnalyzer = _settingsManager.getIntermediateFrequencyForAnalyzerLongValueForSave();
        settingsData.frequencySetTimeOut = (int) _settingsManager.getFrequencySetTimeOut();
        settingsData.language = _settingsManager.getLanguage();

        settingsData.calibrationFrequencyListIndex = _settingsManager.getAnalyzerCalibrationFrequencyListIndex();
        settingsData.calibrationAmplitudeListIndex = _settingsManager.getAnalyzerCalibrationAmplitudeListIndex();

        settingsData.generatorCalibrationFrequencyListIndex = _settingsManager.getGeneratorCalibrationFrequencyListIndex();
        settingsData.generatorCalibrationAmplitudeListIndex = _settingsManager.getGeneratorCalibrationAmplitudeListIndex();

        settingsData.calibrationAttenuation = _settingsManager.getCalibrationAttenuationLongValue();
        settingsData.calibrationSpan = _settingsManager.getCalibrationSpanLongValue();
        settingsData.calibrationMeteringStep = _settingsManager.getCalibrationMeteringStepLongValue();
        settingsData.calibrationMeteringNumber = _settingsManager.getCalibrationMeteringNumber();

        settingsData.adcCalibrationFrequency = _settingsManager.getADCCalibrationFrequencyLongValue();
        settingsData.adcCalibrationMechanicalAttenuation = _settingsManager.getADCCalibrationMechanicalAttenuationLongValue();

        settingsData.adcCalibrationPoint1GeneratorAttenuation = _settingsManager.getADCCalibrationPoint1GeneratorAttenuationLongValue();
        // Generator amplitude is stored mirrored around 100 times the vertical divider, and
        // loadSettingsData applies the same subtraction to undo it. Example with a divider of 100:
        // a value of 3,500 is saved as 10,000 − 3,500 = 6,500 and loads back as 10,000 − 6,500 =
        // 3,500.
        settingsData.adcCalibrationPoint1GeneratorAmplitude = 100 * _settingsManager.getDivider(OrientationEnum.VERTICAL) - _settingsManager.getADCCalibrationPoint1GeneratorAmplitudeLongValue();
        settingsData.adcCalibrationPoint1AnalyzerAttenuation = _settingsManager.getADCCalibrationPoint1AnalyzerAttenuationLongValue();

        settingsData.adcCalibrationPoint2GeneratorAttenuation = _settingsManager.getADCCalibrationPoint2GeneratorAttenuationLongValue();
        settingsData.adcCalibrationPoint2GeneratorAmplitude = 100 * _settingsManager.getDivider(OrientationEnum.VERTICAL) - _settingsManager.getADCCalibrationPoint2GeneratorAmplitudeLongValue();
        settingsData.adcCalibrationPoint2AnalyzerAttenuation = _settingsManager.getADCCalibrationPoint2AnalyzerAttenuationLongValue();

        settingsData.batteryVoltageReferenceValueLongValue = _settingsManager.getBatteryVoltageReferenceValueLongValue();

        settingsData.generatorAttenuation = _settingsManager.getGeneratorAttenuationLongValue();

        settingsData.autoPeak = _settingsManager.getAutoPeak();
        settingsData.autoSignalTrack = _settingsManager.getAutoSignalTrack();
        settingsData.autoMultiPeak = _settingsManager.getAutoMultiPeak();

        settingsData.minXFrequencyMergeStart = _settingsManager.getMinXFrequencyMergeStart();
        settingsData.maxXFrequencyMergeStart = _settingsManager.getMaxXFrequencyMergeStart();
        settingsData.amplitudeRefLevelFrequencyMergeStart = _settingsManager.getAmplitudeRefLevelFrequencyMergeStart();
        settingsData.amplitudeStepFrequencyMergeStart = _settingsManager.getAmplitudeStepFrequencyMergeStart();

        settingsData.isMenuOpened = _settingsManager.getIsMenuOpened();
        settingsData.menuCoverGraph = _settingsManager.getMenuCoverGraph();

        settingsData.featuresStoreEMail = _settingsManager.getFeaturesStoreEMail();

        settingsData.generatorIsOn = _settingsManager.getGeneratorIsOn();

        settingsData.trackingGeneratorFrequency = _settingsManager.getTrackingGeneratorFrequencyLongValue();
        settingsData.trackingGeneratorAmplitude = _settingsManager.getTrackingGeneratorAmplitude();

        settingsData.showRelativePowerInMarkerTable = _settingsManager.getShowRelativePowerInMarkerTable();

        return settingsData;
    }

    /**
     * Copies a SettingsData into the manager; a null argument is ignored. The setter calls are
     * bracketed by setMuteMode(true) and setMuteMode(false). Offsets are set before the axis
     * minimums because setMin reads them back to rebuild the stored min.
     */
    private void loadSettingsData(SettingsData settingsData) {
        if (settingsData != null) {
            _settingsManager.setMuteMode(true);

            _settingsManager.setFrequencyOffsetLongValue(settingsData.frequencyOffset);
            _settingsManager.setAttenuationLongValue(settingsData.attenuation);
            _settingsManager.setRefOffsetLongValue(settingsData.refOffset);

            _settingsManager.setAmplitudeScale(settingsData.amplitudeScale);

            _settingsManager.setAmplitudeStepValue(settingsData.amplitudeStepValue);
            _settingsManager.setAmplitudeStepValueForBP(settingsData.amplitudeStepValueForBP);

            // Adds back the offsets that getSettingsData subtracted, using the offset values just
            // set above.
            _settingsManager.setMin(OrientationEnum.HORIZONTAL, settingsData.minX + _settingsManager.getFrequencyOffsetLongValue());
            _settingsManager.setMin(OrientationEnum.VERTICAL, settingsData.minY + _settingsManager.getRefOffsetLongValue());

            _settingsManager.setScaleFactor(OrientationEnum.HORIZONTAL, settingsData.scaleFactorX);
            _settingsManager.setScaleFactor(OrientationEnum.VERTICAL, settingsData.scaleFactorY);

            // A restored horizontal min of zero resets the manager through initDefaultValues; the
            // assignments below this check still apply on top of whatever that leaves.
            if (_settingsManager.getMin(OrientationEnum.HORIZONTAL) == 0) {
                _settingsManager.initDefaultValues();
            }

            _settingsManager.setFrequencyMergesSplitView(settingsData.frequencyMergesSplitView);
            _settingsManager.setFrequencyMergesSplitRefLevel(settingsData.frequencyMergesSplitRefLevel);

            _settingsManager.setShowRegions(settingsData.showRegions);
            _settingsManager.setRegionsLocation(settingsData.regionsLocation);

            _settingsManager.setShowMarkers(settingsData.showMarkers);

            _settingsManager.setMarkerViewStyle(settingsData.markerViewStyle);
            _settingsManager.setMarkerType(settingsData.markerType);
            _settingsManager.setMultiPeakNumber(settingsData.multiPeakNumber);

            _settingsManager.setTracingType(settingsData.tracingType);
            _settingsManager.setAverageCount(settingsData.averageBase);
            _settingsManager.setMaxHoldCount(settingsData.maxHoldBase);
            _settingsManager.setMinHoldCount(settingsData.minHoldBase);
            _settingsManager.setSpreadingPowerCount(settingsData.spreadingPowerBase);

            _settingsManager.setShowLeftPanelOnSplitView(settingsData.showLeftPanelOnSplitView);
            _settingsManager.setShowBottomPanelOnSplitView(settingsData.showBottomPanelOnSplitView);

            _settingsManager.setShowVerticalGridLines(settingsData.showVerticalGridLines);
            _settingsManager.setShowHorizontalGridLines(settingsData.showHorizontalGridLines);

            _settingsManager.setRenderingType(settingsData.renderingType);

            _settingsManager.setBluetoothAutoReconnect(settingsData.bluetoothAutoReconnect);
            _settingsManager.setBluetoothConnectedAddress(settingsData.bluetoothConnectedAddress);

            _settingsManager.setFileRootDirectory(settingsData.fileRootDirectory);
            _settingsManager.setPresetRootDirectory(settingsData.presetRootDirectory);
            _settingsManager.setRegionRootDirectory(settingsData.regionRootDirectory);
            _settingsManager.setFrequencyMergesRootDirectory(settingsData.frequencyMergesRootDirectory);
            _settingsManager.setTrackingGeneratorPresetRootDirectory(settingsData.trackingGeneratorPresetRootDirectory);

            _settingsManager.setShowPhantomSignal(settingsData.showPhantomSignal);
            _settingsManager.setUseOldScanAlgorithm(settingsData.useOldScanAlgorithm);
            _settingsManager.setUseMaxValue(settingsData.useMaxValue);
            _settingsManager.setTestMode(settingsData.notPrepared);
            _settingsManager.setNoCalibrationMode(settingsData.notCalibrate);

            _settingsManager.clearMarkers();

            _settingsManager.setRBWLongValue(settingsData.rbw);
            _settingsManager.setRBWDivider(settingsData.rbwDivider);
            _settingsManager.setMeteringStepLongValue(settingsData.meteringStep);
            _settingsManager.setSamplesCountAutoMode(settingsData.samplesCountAutoMode);
            _settingsManager.setSamplesCount(settingsData.samplesCount);
            _settingsManager.setFrequencyForReferenceClockCalibrationLongValue(settingsData.frequencyForRefClockCalibration);
            _settingsManager.setIntermediateFrequencyForAnalyzerLongValueOnResume(settingsData.intermediateFrequencyForAnalyzer);
            _settingsManager.setFrequencySetTimeOut(settingsData.frequencySetTimeOut);
            _settingsManager.setLanguage(settingsData.language);

            _settingsManager.setAnalyzerCalibrationFrequencyListIndex(settingsData.calibrationFrequencyListIndex);
            _settingsManager.setAnalyzerCalibrationAmplitudeListIndex(settingsData.calibrationAmplitudeListIndex);

            _settingsManager.setGeneratorCalibrationFrequencyListIndex(settingsData.generatorCalibrationFrequencyListIndex);
            _settingsManager.setGeneratorCalibrationAmplitudeListIndex(settingsData.generatorCalibrationAmplitudeListIndex);

            _settingsManager.setCalibrationAttenuationLongValue(settingsData.calibrationAttenuation);
            _settingsManager.setCalibrationSpanLongValue(settingsData.calibrationSpan);
            _settingsManager.setCalibrationMeteringStepLongValue(settingsData.calibrationMeteringStep);
            _settingsManager.setCalibrationMeteringNumber(settingsData.calibrationMeteringNumber);

            _settingsManager.setADCCalibrationFrequencyLongValue(settingsData.adcCalibrationFrequency);
            _settingsManager.setADCCalibrationMechanicalAttenuationLongValue(settingsData.adcCalibrationMechanicalAttenuation);

            _settingsManager.setADCCalibrationPoint1GeneratorAttenuationLongValue(settingsData.adcCalibrationPoint1GeneratorAttenuation);
            // Reverses the mirroring done in getSettingsData; the same 100 × divider base is used,
            // so the round trip returns the original value as long as the vertical divider is
            // unchanged.
            _settingsManager.setADCCalibrationPoint1GeneratorAmplitudeLongValue(100 * _settingsManager.getDivider(OrientationEnum.VERTICAL) - settingsData.adcCalibrationPoint1GeneratorAmplitude);
            _settingsManager.setADCCalibrationPoint1AnalyzerAttenuationLongValue(settingsData.adcCalibrationPoint1AnalyzerAttenuation);

            _settingsManager.setADCCalibrationPoint2GeneratorAttenuationLongValue(settingsData.adcCalibrationPoint2GeneratorAttenuation);
            _settingsManager.setADCCalibrationPoint2GeneratorAmplitudeLongValue(100 * _settingsManager.getDivider(OrientationEnum.VERTICAL) - settingsData.adcCalibrationPoint2GeneratorAmplitude);
            _settingsManager.setADCCalibrationPoint2AnalyzerAttenuationLongValue(settingsData.adcCalibrationPoint2AnalyzerAttenuation);

            _settingsManager.setBatteryVoltageReferenceValueLongValue(settingsData.batteryVoltageReferenceValueLongValue);

            _settingsManager.setMinXFrequencyMergeStart(settingsData.minXFrequencyMergeStart);
            _settingsManager.setMaxXFrequencyMergeStart(settingsData.maxXFrequencyMergeStart);
            _settingsManager.setAmplitudeRefLevelFrequencyMergeStart(settingsData.amplitudeRefLevelFrequencyMergeStart);
            _settingsManager.setAmplitudeStepFrequencyMergeStart(settingsData.amplitudeStepFrequencyMergeStart);

            _settingsManager.setIsMenuOpened(settingsData.isMenuOpened);
            _settingsManager.setMenuCoverGraph(settingsData.menuCoverGraph);

            _settingsManager.setFeaturesStoreEMail(settingsData.featuresStoreEMail);

            _settingsManager.setGeneratorIsOn(settingsData.generatorIsOn);

            _settingsManager.setTrackingGeneratorFrequencyLongValue(settingsData.trackingGeneratorFrequency);
            _settingsManager.setTrackingGeneratorAmplitude(settingsData.trackingGeneratorAmplitude);

            _settingsManager.setShowRelativePowerInMarkerTable(settingsData.showRelativePowerInMarkerTable);

            _settingsManager.setMuteMode(false);
        }
    }

    /**
     * Builds one of four trace text layouts and writes it to fileName. Types 0 and 1 give a plain
     * trace without and with regions, types 2 and 3 the same with the active merge ranges added;
     * any other type leaves fileContent null and writes nothing. Types 2 and 3 require an active
     * frequency merge.
     */
    public void saveGraphFile(String fileName, int fileType) {
        String fileContent = null;

        switch (fileType) {
            case 0:
                fileContent = getSpectrumTraceContent();
                break;

            case 1:
                fileContent = getSpectrumTraceIncludingRegionsContent();
                break;

            case 2:
                fileContent = getFrequencyMergeSpectrumTraceContent();
                break;

            case 3:
                fileContent = getFrequencyMergeSpectrumTraceIncludingRegionsContent();
                break;
        }

        if (fileContent != null) {
            saveGraphFile(fileName, fileContent);
        }
    }

    /**
     * Layout: parameter block, then trace rows.
     */
    private String getSpectrumTraceContent() {
        StringBuilder result = new StringBuilder();

        getSpectrumTraceParamsContent(result);
        getSpectrumTraceContent(result);

        return result.toString();
    }

    /**
     * Regions sit between the parameter block and the trace rows; parseRegions reads rows after a
     * Start(MHz) line and stops at Frequency(MHz).
     */
    private String getSpectrumTraceIncludingRegionsContent() {
        StringBuilder result = new StringBuilder();

        getSpectrumTraceParamsContent(result);
        getSpectrumTraceRegionsContent(result);
        getSpectrumTraceContent(result);

        return result.toString();
    }

    /**
     * Merge ranges come before the trace rows; parseFrequencyMerge reads from a RangeStart(MHz)
     * line until Frequency(MHz) or Start(MHz).
     */
    private String getFrequencyMergeSpectrumTraceContent() {
        StringBuilder result = new StringBuilder();

        getSpectrumTraceParamsContent(result);
        getSpectrumTraceFrequencyMergeContent(result);
        getSpectrumTraceContent(result);

        return result.toString();
    }

    /**
     * Order is parameters, merge ranges, regions, trace rows. The merge and region parsers each
     * stop at the next section's opening name, so this order lets each find only its own block.
     */
    private String getFrequencyMergeSpectrumTraceIncludingRegionsContent() {
        StringBuilder result = new StringBuilder();

        getSpectrumTraceParamsContent(result);
        getSpectrumTraceFrequencyMergeContent(result);
        getSpectrumTraceRegionsContent(result);
        getSpectrumTraceContent(result);

        return result.toString();
    }

    /**
     * Tracking-generator preset layout: parameter block with measurement type, merge ranges when a
     * merge is active, then one normalization row per trace point.
     */
    private String getTrackingGeneratorPresetContent() {
        StringBuilder result = new StringBuilder();

        getTrackingGeneratorPresetParamsContent(result);
        getTrackingGeneratorPresetFrequencyMergeContent(result);
        getTrackingGeneratorPresetNormalizationsContent(result);

        return result.toString();
    }

    /**
     * Appends csv_head and then the parameter block from the csv_spectrum_information format.
     * Locale.US keeps the decimal separator a dot, which Double.parseDouble in the readers
     * expects. Ref level and scale are raw vertical values divided by the vertical divider, e.g. a
     * max of −2,000 with divider 100 is written as −20.0. The last two arguments come from
     * getTraceType and getTraceCount.
     */
    private void getSpectrumTraceParamsContent(StringBuilder result) {
        result.append(StringManager.instance().getString("csv_head"));

        String spectrumParams = String.format(
                Locale.US,
                StringManager.instance().getString("csv_spectrum_information"),
                MathUtil.round(_settingsManager.getCenter(), 2),
                MathUtil.round(_settingsManager.getSpan(), 2),
                MathUtil.round(_settingsManager.getRBW(), 2),
                MathUtil.round((double) _settingsManager.getMax(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL), 2),
                MathUtil.round((double) _settingsManager.getStep(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL), 2),
                MathUtil.round(_settingsManager.getAttenuation(), 2),
                MathUtil.round(_settingsManager.getRefOffset(), 2),
                MathUtil.round(_settingsManager.getFrequencyOffset(), 2),
                getMarkersString(),
                _settingsManager.getMarkerType(),
                _settingsManager.getMarkerViewStyle(),
                getTraceType(),
                getTraceCount()
        );

        result.append(spectrumParams);
    }

    /**
     * Writes each non-null range of the active merge as one line with raw long start and stop,
     * which parseFrequencyMerge reads back with Long.parseLong. Requires an active merge.
     */
    private void getSpectrumTraceFrequencyMergeContent(StringBuilder result) {
        result.append(StringManager.instance().getString("csv_frequency_merge_head"));

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

        for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
            FrequencyMergeRange range = frequencyMerge.ranges.get(i);

            if (range != null) {
                String frequencyRange = String.format(
                        Locale.US,
                        StringManager.instance().getString("csv_frequency_merge_value_line"),
                        range.getStart(),
                        range.getStop()
                );

                result.append(frequencyRange);
            }
        }
    }

    /**
     * Writes only frequency bands that fall in view. Without a merge, a band is kept when it
     * overlaps the open interval between horizontal min and max: with min 100 and max 200, a band
     * 50–100 is dropped because its stop is not above min, and 150–250 is kept. With a merge, a
     * band is kept when it overlaps any non-null range by the same rule.
     */
    private void getSpectrumTraceRegionsContent(StringBuilder result) {
        long minXValue = _settingsManager.getMin(OrientationEnum.HORIZONTAL);
        long maxXValue = _settingsManager.getMax(OrientationEnum.HORIZONTAL);

        FrequencyMerge activeFrequencyMerge = _settingsManager.getActiveFrequencyMerge();

        result.append(StringManager.instance().getString("csv_regions_head"));

        ArrayList<FrequencyBand> frequencyBands = _settingsManager.getFrequencyBands();

        for (int i = 0; i < frequencyBands.size(); i++) {
            FrequencyBand frequencyBand = frequencyBands.get(i);

            if (frequencyBand != null) {
                boolean saveRegion = true;

                if (activeFrequencyMerge == null) {
                    if (frequencyBand.stopFrequency <= minXValue || frequencyBand.startFrequency >= maxXValue) {
                        saveRegion = false;
                    }
                } else {
                    // Starts false so a band is written only after it is shown to overlap some
                    // range; the loop condition then stops at the first hit.
                    saveRegion = false;

                    for (int j = 0; j < activeFrequencyMerge.ranges.size() && !saveRegion; j++) {
                        FrequencyMergeRange range = activeFrequencyMerge.ranges.get(j);

                        if (range != null) {
                            if (frequencyBand.stopFrequency > range.getStart() &&
                                    frequencyBand.startFrequency < range.getStop()) {
                                saveRegion = true;
                            }
                        }
                    }
                }

                if (saveRegion) {
                    // Start, stop, colour and title are passed in the column order parseRegions
                    // reads back, 0 to 3.
                    String region = String.format(
                            Locale.US,
                            StringManager.instance().getString("csv_regions_value_line"),
                            frequencyBand.startFrequency,
                            frequencyBand.stopFrequency,
                            frequencyBand.getColor(),
                            frequencyBand.title
                    );

                    result.append(region);
                }
            }
        }
    }

    /**
     * Writes one row per trace point that holds a signal. Without a merge it walks the linked data
     * list from the item getItem returns for the lower bound, following next until the frequency
     * passes the upper bound. With a merge it does the same walk once for each non-null range.
     */
    private void getSpectrumTraceContent(StringBuilder result) {
        result.append(StringManager.instance().getString("csv_spectrum_trace_head"));

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
        // Points whose amplitude equals the vertical min limit are treated as having no signal and
        // are skipped.
        long signalNotFoundValue = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);

        if (frequencyMerge == null) {
            // The window is widened by the intermediate frequency on both sides, e.g. min 100, max
            // 200 and intermediate 10 walk items from 90 to 210.
            long minXIntermediate = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getIntermediateFrequency();
            long maxXIntermediate = _settingsManager.getMax(OrientationEnum.HORIZONTAL) + _settingsManager.getIntermediateFrequency();

            DataListItem item = getItem(minXIntermediate);

            // The null check ends the walk at the tail of the list even if the upper bound is
            // never passed.
            while (item != null && item.getFrequency() <= maxXIntermediate) {
                long amplitude = item.getAmplitude();

                if (amplitude != signalNotFoundValue) {
                    getSpectrumTraceContent(result, item);
                }

                item = item.next;
            }
        } else {
            for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
                FrequencyMergeRange range = frequencyMerge.ranges.get(i);

                if (range != null) {
                    long minXIntermediate = range.getStart() - _settingsManager.getIntermediateFrequency();
                    long maxXIntermediate = range.getStop() + _settingsManager.getIntermediateFrequency();

                    DataListItem item = getItem(minXIntermediate);

                    while (item != null && item.getFrequency() <= maxXIntermediate) {
                        long amplitude = item.getAmplitude();

                        if (amplitude != signalNotFoundValue) {
                            getSpectrumTraceContent(result, item);
                        }

                        item = item.next;
                    }
                }
            }
        }
    }

    /**
     * Turns one item into display units. Frequency is divided by the horizontal divider, has the
     * frequency offset subtracted and is rounded to three decimals; the four amplitudes are
     * divided by the vertical divider, have the ref offset subtracted and are left unrounded.
     * Example: frequency 100,500,000 with divider 1,000,000 and offset 0 gives 100.5. The argument
     * order matches the columns parseMeteringData reads, 0 to 4.
     */
    private void getSpectrumTraceContent(StringBuilder result, DataListItem item) {
        double frequency = (double) (item.getFrequency()) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffset();
        double amplitude = (double) (item.getAmplitude()) / _settingsManager.getDivider(OrientationEnum.VERTICAL) - _settingsManager.getRefOffset();
        double avgAmplitude = (double) (item.getAVGAmplitude()) / _settingsManager.getDivider(OrientationEnum.VERTICAL) - _settingsManager.getRefOffset();
        double minHoldAmplitude = (double) (item.getMinHoldAmplitude()) / _settingsManager.getDivider(OrientationEnum.VERTICAL) - _settingsManager.getRefOffset();
        double maxHoldAmplitude = (double) (item.getMaxHoldAmplitude()) / _settingsManager.getDivider(OrientationEnum.VERTICAL) - _settingsManager.getRefOffset();

        String spectrumTrace = String.format(
                Locale.US,
                StringManager.instance().getString("csv_spectrum_trace_value_line"),
                MathUtil.round(frequency, 3),
                amplitude,
                avgAmplitude,
                minHoldAmplitude,
                maxHoldAmplitude
        );

        result.append(spectrumTrace);
    }

    /**
     * Encodes the active trace mode for the file: average 1, min hold 2, max hold 3, spreading
     * power 4, none 0. The checks run in that order, so if two modes are on, the earlier one wins.
     */
    private int getTraceType() {
        int result = 0;

        if (_settingsManager.getAverage()) {
            result = 1;
        } else if (_settingsManager.getMinHold()) {
            result = 2;
        } else if (_settingsManager.getMaxHold()) {
            result = 3;
        } else if (_settingsManager.getSpreadingPower()) {
            result = 4;
        }

        return result;
    }

    /**
     * Returns 0 when no trace mode is on. Otherwise it starts from the current tracing level,
     * which is replaced by the trace max count whenever the tracing type is non-zero.
     */
    private int getTraceCount() {
        int result = 0;

        if (_settingsManager.getAverage() ||
                _settingsManager.getMinHold() ||
                _settingsManager.getMaxHold() ||
                _settingsManager.getSpreadingPower()) {

            result = _settingsManager.getTracingLevel();
            int maxTraceCount = _settingsManager.getTraceMaxCount();

            if (_settingsManager.getTracingType() != 0) {
                result = maxTraceCount;
            }
        }

        return result;
    }

    /**
     * Same parameter block as the spectrum trace, but built from the
     * tracking_generator_preset_spectrum_information format, with the measurement type as the last
     * value in place of trace type and count. parseSpectrumTraceParams looks for it on a
     * Measurement Type line.
     */
    private void getTrackingGeneratorPresetParamsContent(StringBuilder result) {
        result.append(StringManager.instance().getString("csv_head"));

        String spectrumParams = String.format(
                Locale.US,
                StringManager.instance().getString("tracking_generator_preset_spectrum_information"),
                MathUtil.round(_settingsManager.getCenter(), 2),
                MathUtil.round(_settingsManager.getSpan(), 2),
                MathUtil.round(_settingsManager.getRBW(), 2),
                MathUtil.round((double) _settingsManager.getMax(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL), 2),
                MathUtil.round((double) _settingsManager.getStep(OrientationEnum.VERTICAL) / _settingsManager.getDivider(OrientationEnum.VERTICAL), 2),
                MathUtil.round(_settingsManager.getAttenuation(), 2),
                MathUtil.round(_settingsManager.getRefOffset(), 2),
                MathUtil.round(_settingsManager.getFrequencyOffset(), 2),
                getMarkersString(),
                _settingsManager.getMarkerType(),
                _settingsManager.getMarkerViewStyle(),
                _settingsManager.getTrackingGeneratorMeasurementType()
        );

        result.append(spectrumParams);
    }

    /**
     * Unlike the spectrum trace writer, this omits both the header and the ranges when no merge is
     * active, so it needs no active merge.
     */
    private void getTrackingGeneratorPresetFrequencyMergeContent(StringBuilder result) {
        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

        if (frequencyMerge != null) {
            result.append(StringManager.instance().getString("tracking_generator_preset_frequency_merge_head"));

            for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
                FrequencyMergeRange range = frequencyMerge.ranges.get(i);

                if (range != null) {
                    String frequencyRange = String.format(
                            Locale.US,
                            StringManager.instance().getString("tracking_generator_preset_frequency_merge_value_line"),
                            range.getStart(),
                            range.getStop()
                    );

                    result.append(frequencyRange);
                }
            }
        }
    }

    /**
     * Walks the same windows as the spectrum trace writer and skips the same no-signal points, but
     * writes normalization rows instead of amplitudes.
     */
    private void getTrackingGeneratorPresetNormalizationsContent(StringBuilder result) {
        result.append(StringManager.instance().getString("tracking_generator_preset_normalization_head"));

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
        long signalNotFoundValue = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);

        if (frequencyMerge == null) {
            long minXIntermediate = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getIntermediateFrequency();
            long maxXIntermediate = _settingsManager.getMax(OrientationEnum.HORIZONTAL) + _settingsManager.getIntermediateFrequency();

            DataListItem item = getItem(minXIntermediate);

            while (item != null && item.getFrequency() <= maxXIntermediate) {
                long amplitude = item.getAmplitude();

                if (amplitude != signalNotFoundValue) {
                    getTrackingGeneratorPresetNormalizationsContent(result, item);
                }

                item = item.next;
            }
        } else {
            for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
                FrequencyMergeRange range = frequencyMerge.ranges.get(i);

                if (range != null) {
                    long minXIntermediate = range.getStart() - _settingsManager.getIntermediateFrequency();
                    long maxXIntermediate = range.getStop() + _settingsManager.getIntermediateFrequency();

                    DataListItem item = getItem(minXIntermediate);

                    while (item != null && item.getFrequency() <= maxXIntermediate) {
                        long amplitude = item.getAmplitude();

                        if (amplitude != signalNotFoundValue) {
                            getTrackingGeneratorPresetNormalizationsContent(result, item);
                        }

                        item = item.next;
                    }
                }
            }
        }
    }

    /**
     * Fills the four normalization columns from the tracking settings and leaves them at zero when
     * the generator mode is not normalized. An S21 measurement fills only the S21 column;
     * otherwise an S11 or SWR measurement fills short, open and load. Each value is looked up by
     * the item's raw frequency, then divided by the vertical divider with the ref offset
     * subtracted.
     */
    private void getTrackingGeneratorPresetNormalizationsContent(StringBuilder result, DataListItem item) {
        double s21Normalization = 0;
        double shortNormalization = 0;
        double openNormalization = 0;
        double loadNormalization = 0;

        double divider = _settingsManager.getDivider(OrientationEnum.VERTICAL);
        double refOffset = _settingsManager.getRefOffset();

        double frequency = (double) (item.getFrequency()) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffset();

        if (_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()) {
            if (_settingsManager.getTrackingSettings().isS21MeasurementInProcess()) {
                s21Normalization = _settingsManager.getTrackingSettings().getNormalization(item.getFrequency(), NormalizationType.S21Normalization) / _settingsManager.getDivider(OrientationEnum.VERTICAL) - _settingsManager.getRefOffset();
            } else if (_settingsManager.getTrackingSettings().isS11MeasurementInProcess() ||
                    _settingsManager.getTrackingSettings().isSwrMeasurementInProcess()) {

                shortNormalization = _settingsManager.getTrackingSettings().getNormalization(item.getFrequency(), NormalizationType.ShortNormalization);
                shortNormalization = shortNormalization / divider - refOffset;

                openNormalization = _settingsManager.getTrackingSettings().getNormalization(item.getFrequency(), NormalizationType.OpenNormalization) / divider - refOffset;

                loadNormalization = _settingsManager.getTrackingSettings().getNormalization(item.getFrequency(), NormalizationType.LoadNormalization) / divider - refOffset;
            }
        }

        String normalization = String.format(
                Locale.US,
                StringManager.instance().getString("tracking_generator_preset_normalization_value_line"),
                MathUtil.round(frequency, 3),
                s21Normalization,
                shortNormalization,
                openNormalization,
                loadNormalization
        );

        result.append(normalization);
    }

    /**
     * Writes fileContent through an OutputStreamWriter using the platform default charset.
     * createNewFile returns false when the file already exists, and then nothing is written, so an
     * existing file is never overwritten. Any exception, such as a missing parent directory, is
     * only logged.
     */
    private void saveGraphFile(String fileName, String fileContent) {
        try {
            File file = new File(fileName);

            boolean fileCreateResult = file.createNewFile();

            if (fileCreateResult) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutputStream)) {
                    myOutWriter.append(fileContent);
                    myOutWriter.close();

                    fileOutputStream.close();
                }
            }
        } catch (Exception ignored) {
            Log.i(TAG, ignored.toString());
        }
    }

    /**
     * Only type 0 is handled: the current frequency bands as a JSON array, the same shape that
     * load and loadRegions read back.
     */
    public void saveFrequencyBandFile(String fileName, int fileType) {
        if (fileType == 0) {
            Gson gson = new Gson();
            String fileContent = gson.toJson(_settingsManager.getFrequencyBands());

            saveGraphFile(fileName, fileContent);
        }
    }

    /**
     * Type 0 writes getSettingsData as JSON, which loadPreset and load read back through
     * loadSettingsData.
     */
    public void savePresetFile(String fileName, int fileType) {
        if (fileType == 0) {
            Gson gson = new Gson();
            String fileContent = gson.toJson(getSettingsData());

            saveGraphFile(fileName, fileContent);
        }
    }

    /**
     * Type 0 writes the text from getTrackingGeneratorPresetContent, which
     * loadTrackingGeneratorPreset reads back.
     */
    public void saveTrackingGeneratorPresetFile(String fileName, int fileType) {
        if (fileType == 0) {
            String fileContent = getTrackingGeneratorPresetContent();

            saveGraphFile(fileName, fileContent);
        }
    }

    /**
     * Joins marker frequencies with commas in the order getMarkers returns them, e.g. markers at
     * 100 and 250 give "100,250"; no markers give an empty string.
     */
    private String getMarkersString() {
        StringBuilder result = new StringBuilder();

        ArrayList<Marker> markers = _settingsManager.getMarkers();

        for (Marker marker : markers) {
            if (result.length() != 0) {
                result.append(",");
            }

            result.append(marker.getFrequency());
        }

        return result.toString();
    }

    /**
     * Reverses loadFile. It drops the merge file, file bands, loaded file and markers, restores
     * the state saved by loadFile's saveState, clears the plotted data and redraws. It then calls
     * startStreamTack, the counterpart to the stopTracing call made before loading.
     */
    public void unloadFile() {
        _settingsManager.setActiveFrequencyMergeFile(null);

        _settingsManager.setUseFrequencyBandsFromFile(false);
        _settingsManager.setFirstScanRequest(false);

        _settingsManager.clearFrequencyBandsFromFile();

        _settingsManager.setLoadedFile(null);
        _settingsManager.clearMarkers();

        _settingsManager.loadState();

        clearData();

        updateGraph();
        updateFrequencyBands();
        updateGraphCoordinateSystem();

        _settingsManager.startStreamTack();
    }

    /**
     * Drops only the merge file and restores the saved state. Here the coordinate system is
     * updated before the graph and bands.
     */
    public void unloadFrequencyMergeFile() {
        _settingsManager.setActiveFrequencyMergeFile(null);

        _settingsManager.loadState();

        updateGraphCoordinateSystem();
        updateGraph();
        updateFrequencyBands();
    }

    /**
     * Loads a file chosen by its extension, which is compared case-sensitively; a missing path or
     * a directory does nothing. Before dispatch, tracing is stopped, file bands and the merge are
     * cleared and saveState runs, so unloadFile can restore the earlier state. These steps also
     * run for an unknown extension, which then loads nothing.
     */
    public void loadFile(String fileName) {
        File file = new File(fileName);

        if (file.exists() && file.isFile()) {
            String fileExt = FilenameUtils.getExtension(fileName);

            _settingsManager.stopTracing(true);

            _settingsManager.clearFrequencyBandsFromFile();
            _settingsManager.setActiveFrequencyMergeFile(null);

            _settingsManager.saveState();

            if (fileExt.contentEquals("spt")) {
                loadSpectrumTrace(file);
            } else if (fileExt.contentEquals("aspt")) {
                // Switches the manager to bands from the file before the loader reads them in.
                _settingsManager.setUseFrequencyBandsFromFile(true);

                loadSpectrumTraceIncludingRegions(file);
            } else if (fileExt.contentEquals("mst")) {
                loadFrequencyMergeSpectrumTrace(file);
            } else if (fileExt.contentEquals("amst")) {
                _settingsManager.setUseFrequencyBandsFromFile(true);

                loadFrequencyMergeSpectrumTraceIncludingRegions(file);
            } else if (fileExt.contentEquals("rgd")) {
                loadRegions(file);
            } else if (fileExt.contentEquals("prd")) {
                loadPreset(file);
            } else if (fileExt.contentEquals("fmf")) {
                loadFrequencyMerge(file);
            } else if (fileExt.contentEquals("tgp")) {
                loadTrackingGeneratorPreset(file);
            }
        }
    }

    /**
     * Reads all lines, then parses parameters and data rows from the same list. Nothing is applied
     * unless at least one data row was found. When rows exist, parameters go in before markers and
     * data, and the three update calls redraw.
     */
    private void loadSpectrumTrace(File file) {
        ArrayList<String> fileContent = new ArrayList<>();

        // A read error stops the load, so a partial trace is never applied.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                fileContent.add(line);
            }

            bufferedReader.close();
        } catch (IOException ignored) {
            return;
        }

        SpectrumTraceParams spectrumTraceParams = parseSpectrumTraceParams(fileContent);
        ArrayList<MeteringData> meteringDataList = parseMeteringData(fileContent);

        if (meteringDataList.size() != 0) {
            _settingsManager.setLoadedFile(file);

            applySpectrumTraceParams(spectrumTraceParams);
            applyMarkers(spectrumTraceParams);
            applyLoadedMeteringData(meteringDataList);

            updateGraph();
            updateFrequencyBands();
            updateGraphCoordinateSystem();
        }
    }

    /**
     * Same as loadSpectrumTrace plus a region block, which is applied after the markers and before
     * the data rows.
     */
    private void loadSpectrumTraceIncludingRegions(File file) {
        ArrayList<String> fileContent = new ArrayList<>();

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                fileContent.add(line);
            }
        } catch (IOException ignored) {
            return;
        }

        SpectrumTraceParams spectrumTraceParams = parseSpectrumTraceParams(fileContent);
        ArrayList<FrequencyBand> regionsList = parseRegions(fileContent);
        ArrayList<MeteringData> meteringDataList = parseMeteringData(fileContent);

        if (meteringDataList.size() != 0) {
            _settingsManager.setLoadedFile(file);

            applySpectrumTraceParams(spectrumTraceParams);
            applyMarkers(spectrumTraceParams);
            applyRegions(regionsList);
            applyLoadedMeteringData(meteringDataList);

            updateGraph();
            updateFrequencyBands();
            updateGraphCoordinateSystem();
        }
    }

    /**
     * The merge is activated before the trace parameters and data are applied.
     */
    private void loadFrequencyMergeSpectrumTrace(File file) {
        ArrayList<String> fileContent = new ArrayList<>();

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                fileContent.add(line);
            }
        } catch (IOException ignored) {
            return;
        }

        SpectrumTraceParams spectrumTraceParams = parseSpectrumTraceParams(fileContent);
        FrequencyMerge frequencyMerge = parseFrequencyMerge(fileContent);
        ArrayList<MeteringData> meteringDataList = parseMeteringData(fileContent);

        if (meteringDataList.size() != 0) {
            _settingsManager.setLoadedFile(file);

            applyFrequencyMerge(frequencyMerge);

            applySpectrumTraceParams(spectrumTraceParams);
            applyMarkers(spectrumTraceParams);
            applyLoadedMeteringData(meteringDataList);

            updateGraph();
            updateFrequencyBands();
            updateGraphCoordinateSystem();
        }
    }

    /**
     * Combines the merge and region variants; in this one, regions are applied before the markers.
     */
    private void loadFrequencyMergeSpectrumTraceIncludingRegions(File file) {
        ArrayList<String> fileContent = new ArrayList<>();

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                fileContent.add(line);
            }
        } catch (IOException ignored) {
            return;
        }

        SpectrumTraceParams spectrumTraceParams = parseSpectrumTraceParams(fileContent);
        FrequencyMerge frequencyMerge = parseFrequencyMerge(fileContent);
        ArrayList<FrequencyBand> regionsList = parseRegions(fileContent);
        ArrayList<MeteringData> meteringDataList = parseMeteringData(fileContent);

        if (meteringDataList.size() != 0) {
            _settingsManager.setLoadedFile(file);

            applyFrequencyMerge(frequencyMerge);

            applySpectrumTraceParams(spectrumTraceParams);
            applyRegions(regionsList);
            applyMarkers(spectrumTraceParams);
            applyLoadedMeteringData(meteringDataList);

            updateGraph();
            updateFrequencyBands();
            updateGraphCoordinateSystem();
        }
    }

    /**
     * Scans lines for known first-field names and reads the second field with getDoubleFromString,
     * which gives 0 for a missing or bad value. It stops at the first Frequency(MHz), Start(MHz)
     * or RangeStart(MHz) line, so names in later sections are never read as parameters.
     */
    private SpectrumTraceParams parseSpectrumTraceParams(ArrayList<String> fileContent) {
        SpectrumTraceParams result = new SpectrumTraceParams();

        // Prefilled with the current values so applyMarkers keeps the current type and style when
        // the file has no such lines.
        result.markersType = _settingsManager.getMarkerType();
        result.markersViewStyle = _settingsManager.getMarkerViewStyle();

        boolean complete = false;

        for (int i = 0; i < fileContent.size() && !complete; i++) {
            String line = fileContent.get(i);

            String param = getParamName(line);

            if (param.contentEquals("Center")) {
                result.center = getDoubleFromString(line);
            } else if (param.contentEquals("Span")) {
                result.span = getDoubleFromString(line);
            } else if (param.contentEquals("RBW")) {
                result.rbw = getDoubleFromString(line);
            } else if (param.contentEquals("Ref")) {
                result.ref = getDoubleFromString(line);
            } else if (param.contentEquals("Scale")) {
                result.scale = getDoubleFromString(line);
            } else if (param.contentEquals("Att")) {
                result.att = getDoubleFromString(line);
            } else if (param.contentEquals("Ref Offset")) {
                result.refOffset = getDoubleFromString(line);
            } else if (param.contentEquals("Freq. Offset")) {
                result.freqOffset = getDoubleFromString(line);
            } else if (param.contentEquals("Markers")) {
                // Marker frequencies are kept as strings; applyMarkers parses them and drops any
                // that fail.
                result.markersString = getMarkersStringFromLine(line);
            } else if (param.contentEquals("Markers type")) {
                result.markersType = (int) getDoubleFromString(line);
            } else if (param.contentEquals("Markers style")) {
                result.markersViewStyle = (int) getDoubleFromString(line);
            } else if (param.contentEquals("Trace type")) {
                result.traceType = (int) getDoubleFromString(line);
            } else if (param.contentEquals("Trace count")) {
                result.traceCount = (int) getDoubleFromString(line);
            } else if (param.contentEquals("Frequency(MHz)") ||
                    param.contentEquals("Start(MHz)") ||
                    param.contentEquals("RangeStart(MHz)")) {

                complete = true;
            } else if (param.contentEquals("Measurement Type")) {
                result.measurementType = (int) getDoubleFromString(line);
            }
        }

        return result;
    }

    /**
     * Collects rows after the first Start(MHz) line until Frequency(MHz) or RangeStart(MHz).
     * Columns 0 to 3 are start, stop, colour and title, and unparsable numbers become 0. A row is
     * kept when start or stop is non-zero, so a blank line, with both at 0, is dropped.
     */
    private ArrayList<FrequencyBand> parseRegions(ArrayList<String> fileContent) {
        ArrayList<FrequencyBand> result = new ArrayList<>();

        boolean complete = false;

        boolean regionDataState = false;

        for (int i = 0; i < fileContent.size() && !complete; i++) {
            String line = fileContent.get(i);
            String param = getParamName(line);

            if (regionDataState) {
                if (param.contentEquals("Frequency(MHz)") ||
                        param.contentEquals("RangeStart(MHz)")) {

                    complete = true;
                } else {
                    FrequencyBand frequencyBand = new FrequencyBand();

                    frequencyBand.startFrequency = getLongValueFromString(line, 0);
                    frequencyBand.stopFrequency = getLongValueFromString(line, 1);
                    frequencyBand.setColor(getIntValueFromString(line, 2));
                    frequencyBand.title = getStringValueFromString(line, 3);

                    if (frequencyBand.startFrequency != 0 || frequencyBand.stopFrequency != 0) {
                        result.add(frequencyBand);
                    }
                }
            } else {
                if (param.contentEquals("Start(MHz)")) {
                    regionDataState = true;
                }
            }
        }

        return result;
    }

    /**
     * Collects range lines after the first RangeStart(MHz) line until Frequency(MHz) or Start(MHz)
     * into sourceRanges, and tags the merge with the current frequency offset. Unlike regions, a
     * range needs both start and stop non-zero, so a row with a start of 0 is dropped.
     */
    private FrequencyMerge parseFrequencyMerge(ArrayList<String> fileContent) {
        FrequencyMerge result = new FrequencyMerge();

        result.setFrequencyOffset(_settingsManager.getFrequencyOffsetLongValue());

        boolean complete = false;

        boolean frequencyMergeState = false;

        for (int i = 0; i < fileContent.size() && !complete; i++) {
            String line = fileContent.get(i);
            String param = getParamName(line);

            if (frequencyMergeState) {
                if (param.contentEquals("Frequency(MHz)") ||
                        param.contentEquals("Start(MHz)")) {

                    complete = true;
                } else {
                    FrequencyMergeRange range = new FrequencyMergeRange();

                    range.setStart(getLongValueFromString(line, 0));
                    range.setStop(getLongValueFromString(line, 1));

                    if (range.getStart() != 0 && range.getStop() != 0) {
                        result.sourceRanges.add(range);
                    }
                }
            } else {
                if (param.contentEquals("RangeStart(MHz)")) {
                    frequencyMergeState = true;
                }
            }
        }

        return result;
    }

    /**
     * Spectrum-trace form: columns 1 to 4 are read as amplitudes.
     */
    private ArrayList<MeteringData> parseMeteringData(ArrayList<String> fileContent) {
        return parseMeteringData(fileContent, false);
    }

    /**
     * Turns every line after the first Frequency(MHz) line into one record, up to the end of the
     * list. There is no closing marker, so this section must come last in a file. Values are
     * multiplied back by the dividers and rounded, e.g. 100.5 with a horizontal divider of
     * 1,000,000 gives 100,500,000. A blank or short line still yields a record, with zeros for the
     * fields it lacks. The flag selects amplitudes or the four normalization columns.
     */
    private ArrayList<MeteringData> parseMeteringData(ArrayList<String> fileContent, boolean trackingGeneratorPreset) {
        ArrayList<MeteringData> result = new ArrayList<>();

        long dividerX = _settingsManager.getDivider(OrientationEnum.HORIZONTAL);
        long dividerY = _settingsManager.getDivider(OrientationEnum.VERTICAL);

        boolean meteringDataState = false;

        for (int i = 0; i < fileContent.size(); i++) {
            String line = fileContent.get(i);

            if (meteringDataState) {
                MeteringData meteringData = new MeteringData();

                meteringData.frequency = Math.round(getFrequencyFromString(line) * dividerX);

                if (!trackingGeneratorPreset) {
                    meteringData.amplitude = Math.round(getAmplitudeFromString(line) * dividerY);
                    meteringData.avgAmplitude = Math.round(getAvgAmplitudeFromString(line) * dividerY);
                    meteringData.minHoldAmplitude = Math.round(getMinHoldAmplitudeFromString(line) * dividerY);
                    meteringData.maxHoldAmplitude = Math.round(getMaxHoldAmplitudeFromString(line) * dividerY);
                } else {
                    meteringData.s21Normalization = Math.round(getS21NormalizationFromString(line) * dividerY);
                    meteringData.shortNormalization = Math.round(getShortNormalizationFromString(line) * dividerY);
                    meteringData.openNormalization = Math.round(getOpenNormalizationFromString(line) * dividerY);
                    meteringData.loadNormalization = Math.round(getLoadNormalizationFromString(line) * dividerY);
                }

                result.add(meteringData);
            } else {
                if (getParamName(line).contentEquals("Frequency(MHz)")) {
                    meteringDataState = true;
                }
            }
        }

        return result;
    }

    /**
     * Applies file parameters as file-specific settings, skipping any field equal to
     * Double.MIN_VALUE. Fields that fail to parse hold 0, not that value. Horizontal file limits
     * are center ± span/2 minus the frequency offset, times the horizontal divider: center 100,
     * span 20, offset 0 and divider 1,000,000 give 90,000,000 to 110,000,000.
     */
    private void applySpectrumTraceParams(SpectrumTraceParams spectrumTraceParams) {
        if (spectrumTraceParams.att != Double.MIN_VALUE) {
            _settingsManager.setFileAttenuation(spectrumTraceParams.att);
        }

        if (spectrumTraceParams.refOffset != Double.MIN_VALUE) {
            _settingsManager.setFileRefOffset(spectrumTraceParams.refOffset);
        }

        if (spectrumTraceParams.freqOffset != Double.MIN_VALUE) {
            _settingsManager.setFileFrequencyOffset(spectrumTraceParams.freqOffset);
        }

        _settingsManager.setFileTraceType(spectrumTraceParams.traceType);

        long minXLimit = Math.round((spectrumTraceParams.center - (spectrumTraceParams.span) / 2 - spectrumTraceParams.freqOffset) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
        long maxXLimit = Math.round((spectrumTraceParams.center + (spectrumTraceParams.span) / 2 - spectrumTraceParams.freqOffset) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

        _settingsManager.setFileMinLimit(OrientationEnum.HORIZONTAL, minXLimit);
        _settingsManager.setFileMaxLimit(OrientationEnum.HORIZONTAL, maxXLimit);

        double defaultStepCount = _settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL);

        // Vertical limits span the default step count of scale steps below ref, shifted by the ref
        // offset: ref −10, scale 10, 10 steps and offset 0 give −110 to −10 before scaling by the
        // vertical divider.
        long minYLimit = Math.round((spectrumTraceParams.ref - spectrumTraceParams.scale * defaultStepCount - spectrumTraceParams.refOffset) * _settingsManager.getDivider(OrientationEnum.VERTICAL));
        long maxYLimit = Math.round((spectrumTraceParams.ref - spectrumTraceParams.refOffset) * _settingsManager.getDivider(OrientationEnum.VERTICAL));

        _settingsManager.setFileMinLimit(OrientationEnum.VERTICAL, minYLimit);
        _settingsManager.setFileMaxLimit(OrientationEnum.VERTICAL, maxYLimit);

        if (spectrumTraceParams.span != Double.MIN_VALUE) {
            _settingsManager.setSpan(spectrumTraceParams.span);
        }

        if (spectrumTraceParams.center != Double.MIN_VALUE) {
            _settingsManager.setCenter(spectrumTraceParams.center);
        }

        // Step and max need both values. They are scaled by the vertical divider, e.g. scale 10
        // and ref −20 with divider 100 give 1,000 and −2,000.
        if (spectrumTraceParams.ref != Double.MIN_VALUE && spectrumTraceParams.scale != Double.MIN_VALUE) {
            long stepValue = Math.round(spectrumTraceParams.scale * _settingsManager.getDivider(OrientationEnum.VERTICAL));
            long maxValue = Math.round(spectrumTraceParams.ref * _settingsManager.getDivider(OrientationEnum.VERTICAL));

            _settingsManager.setStep(OrientationEnum.VERTICAL, stepValue);
            _settingsManager.setMax(OrientationEnum.VERTICAL, maxValue);
        }
    }

    /**
     * Preset variant: sets offsets, attenuation, span and center only, with no file limits, trace
     * type, step or max.
     */
    private void applySpectrumTraceParamsForTrackingGeneratorPreset(SpectrumTraceParams spectrumTraceParams) {
        if (spectrumTraceParams.att != Double.MIN_VALUE) {
            _settingsManager.setFileAttenuation(spectrumTraceParams.att);
        }

        if (spectrumTraceParams.refOffset != Double.MIN_VALUE) {
            _settingsManager.setFileRefOffset(spectrumTraceParams.refOffset);
        }

        if (spectrumTraceParams.freqOffset != Double.MIN_VALUE) {
            _settingsManager.setFileFrequencyOffset(spectrumTraceParams.freqOffset);
        }

        if (spectrumTraceParams.span != Double.MIN_VALUE) {
            _settingsManager.setSpan(spectrumTraceParams.span);
        }

        if (spectrumTraceParams.center != Double.MIN_VALUE) {
            _settingsManager.setCenter(spectrumTraceParams.center);
        }
    }

    /**
     * Replaces all markers with those listed in the file. Each entry is parsed as a long, and
     * entries that fail are skipped. Markers are added with false as the second argument and
     * sorted once afterwards. Type and style are set even when the list is null.
     */
    private void applyMarkers(SpectrumTraceParams spectrumTraceParams) {
        _settingsManager.clearMarkers();

        if (spectrumTraceParams.markersString != null) {
            for (String markerFrequency : spectrumTraceParams.markersString) {
                try {
                    Marker marker = new Marker();
                    marker.setFrequency(Long.parseLong(markerFrequency));

                    _settingsManager.addMarker(marker, false);
                } catch (Exception ignored) {

                }
            }

            _settingsManager.sortMarkers();
        }

        _settingsManager.setMarkerType(spectrumTraceParams.markersType);
        _settingsManager.setMarkerViewStyle(spectrumTraceParams.markersViewStyle);
    }

    /**
     * Replaces rather than merges: file bands are cleared first, so an empty list leaves none.
     */
    private void applyRegions(ArrayList<FrequencyBand> frequencyBands) {
        _settingsManager.clearFrequencyBandsFromFile();

        for (int i = 0; i < frequencyBands.size(); i++) {
            FrequencyBand frequencyBand = frequencyBands.get(i);

            _settingsManager.addFrequencyBandFromFile(frequencyBand);
        }
    }

    /**
     * parseFrequencyMerge fills only sourceRanges, so prepareRanges runs before the merge is made
     * active. A null merge is ignored.
     */
    private void applyFrequencyMerge(FrequencyMerge frequencyMerge) {
        if (frequencyMerge != null) {
            frequencyMerge.prepareRanges();

            _settingsManager.setActiveFrequencyMerge(frequencyMerge);
        }
    }

    /**
     * Reads a JSON array of bands written by saveFrequencyBandFile. Lines are joined without
     * separators before parsing. An IOException leaves the bands unchanged.
     */
    private void loadRegions(File file) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;

            StringBuilder fileContent = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                fileContent.append(line);
            }

            bufferedReader.close();

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<FrequencyBand>>(){}.getType();
            ArrayList<FrequencyBand> frequencyBands = gson.fromJson(fileContent.toString(), type);

            setFrequencyBands(frequencyBands);
        } catch (IOException ignored) {

        }
    }

    /**
     * Restores a preset written by savePresetFile, then persists it with saveSettings and calls
     * update. An IOException skips all three steps.
     */
    private void loadPreset(File file) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;

            StringBuilder fileContent = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                fileContent.append(line);
            }

            bufferedReader.close();

            Gson gson = new Gson();
            Type type = new TypeToken<SettingsData>(){}.getType();
            SettingsData settingsData = gson.fromJson(fileContent.toString(), type);

            loadSettingsData(settingsData);

            _settingsManager.saveSettings();

            update();
        } catch (IOException ignored) {

        }
    }

    /**
     * The merge file itself is handed to the manager; no content is parsed here. The coordinate
     * system is updated before the graph and bands.
     */
    private void loadFrequencyMerge(File file) {
        if (file.exists()) {
            _settingsManager.setActiveFrequencyMergeFile(file);

            updateGraphCoordinateSystem();
            updateGraph();
            updateFrequencyBands();
        }
    }

    /**
     * Reads the preset lines and parses the parameters and the normalization rows. If there is at
     * least one row, it sets the amplitude ref level to the attenuation start value at once. The
     * rest runs 500 ms later through JavaUtil.postDelayed, with the Runnable capturing the parsed
     * parameters, rows and file.
     */
    private void loadTrackingGeneratorPreset(File file) {
        ArrayList<String> fileContent = new ArrayList<>();

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                fileContent.add(line);
            }

            bufferedReader.close();
        } catch (IOException ignored) {

        }

        final SpectrumTraceParams spectrumTraceParams = parseSpectrumTraceParams(fileContent);
        final ArrayList<MeteringData> meteringDataList = parseMeteringData(fileContent, true);

        if (meteringDataList.size() != 0) {
            _settingsManager.setAmplitudeRefLevelLongValue(_settingsManager.getAttenuationStartLongValue());

            JavaUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _settingsManager.setTrackingGenerator(true);

                    _settingsManager.setTrackingGeneratorMeasurementType(spectrumTraceParams.measurementType);

                    // The merge is built from the preset file itself, and only a non-empty range
                    // list replaces the active merge.
                    FrequencyMerge frequencyMerge = new FrequencyMerge(file);

                    if (!frequencyMerge.ranges.isEmpty()) {
                        _settingsManager.setActiveFrequencyMerge(frequencyMerge);
                    }

                    applySpectrumTraceParamsForTrackingGeneratorPreset(spectrumTraceParams);
                    applyMarkers(spectrumTraceParams);
                    // Normalization rows are applied with the measurement type read from the file.
                    applyNormalizationData(meteringDataList, spectrumTraceParams.measurementType);

                    updateGraph();
                    updateFrequencyBands();
                    updateGraphCoordinateSystem();
                }
            }, 500);
        }
    }
    
    /**
     * Returns the first comma-separated field. The length check is needed because split drops
     * trailing empty strings, so a line made only of commas gives an empty array. That case and an
     * empty line both yield an empty name, which matches no section or parameter name.
     */
    private String getParamName(String line) {
        String result = "";

        String[] array = line.split(",");

        if (array.length != 0) {
            try {
                result = array[0];
            } catch (Exception ignored) {

            }
        }

        return result;
    }

    /**
     * Returns field 1 as a double, or 0 when there are fewer than two fields or the field does not
     * parse, e.g. "Span,20.5" gives 20.5 and "Span" gives 0.
     */
    private double getDoubleFromString(String line) {
        double result = 0;

        String[] array = line.split(",");

        if (array.length >= 2) {
            try {
                result = Double.parseDouble(array[1]);
            } catch (Exception ignored) {

            }
        }

        return result;
    }

    /**
     * Column 0 of a data row holds the frequency in both row forms.
     */
    private double getFrequencyFromString(String line) {
        return getDoubleValueFromString(line, 0);
    }

    /**
     * Columns 1 to 4 hold amplitude, average, min hold and max hold, in the order
     * getSpectrumTraceContent passes them.
     */
    private double getAmplitudeFromString(String line) {
        return getDoubleValueFromString(line, 1);
    }
    
    private double getAvgAmplitudeFromString(String line) {
        return getDoubleValueFromString(line, 2);
    }
    
    private double getMinHoldAmplitudeFromString(String line) {
        return getDoubleValueFromString(line, 3);
    }
    
    private double getMaxHoldAmplitudeFromString(String line) {
        return getDoubleValueFromString(line, 4);
    }

    /**
     * Normalization rows reuse columns 1 to 4 for S21, short, open and load.
     */
    private double getS21NormalizationFromString(String line) {
        return getDoubleValueFromString(line, 1);
    }

    private double getShortNormalizationFromString(String line) {
        return getDoubleValueFromString(line, 2);
    }

    private double getOpenNormalizationFromString(String line) {
        return getDoubleValueFromString(line, 3);
    }

    private double getLoadNormalizationFromString(String line) {
        return getDoubleValueFromString(line, 4);
    }

    /**
     * Returns the field at valueIndex as a double, or 0 when the index is past the end or the text
     * does not parse. A negative index throws inside the try and also yields 0.
     */
    private double getDoubleValueFromString(String line, int valueIndex) {
        double result = 0;

        String[] array = line.split(",");

        if (array.length != 0) {
            try {
                if (valueIndex < array.length) {
                    result = Double.parseDouble(array[valueIndex]);
                }
            } catch (Exception ignored) {

            }
        }

        return result;
    }
    
    /**
     * Integer form, used for region colour; text beyond the int range or with a decimal point
     * yields 0.
     */
    private int getIntValueFromString(String line, int valueIndex) {
        int result = 0;

        String[] array = line.split(",");

        if (array.length != 0) {
            try {
                if (valueIndex < array.length) {
                    result = Integer.parseInt(array[valueIndex]);
                }
            } catch (Exception ignored) {

            }
        }

        return result;
    }

    /**
     * Long form, used for region and merge frequencies; text with a decimal point, such as 100.5,
     * does not parse and yields 0.
     */
    private long getLongValueFromString(String line, int valueIndex) {
        long result = 0;

        String[] array = line.split(",");

        if (array.length != 0) {
            try {
                if (valueIndex < array.length) {
                    result = Long.parseLong(array[valueIndex]);
                }
            } catch (Exception ignored) {

            }
        }

        return result;
    }

    /**
     * Returns the raw field text, or an empty string when the index is past the end.
     */
    private String getStringValueFromString(String line, int valueIndex) {
        String result = "";

        String[] array = line.split(",");

        if (array.length != 0) {
            try {
                if (valueIndex < array.length) {
                    result = array[valueIndex];
                }
            } catch (Exception ignored) {

            }
        }

        return result;
    }

    /**
     * Returns the fields between the first and the last, excluding both: for a line with five
     * fields it keeps fields 1 to 3. With one field, subList throws and the exception is caught
     * here; with two fields it returns an empty list. Either way no markers result.
     */
    private ArrayList<String> getMarkersStringFromLine(String line) {
        ArrayList<String> result = new ArrayList<>();

        String[] array = line.split(",");

        if (array.length != 0) {
            try {
                result.addAll(Arrays.asList(array).subList(1, array.length - 1));
            } catch (Exception ignored) {

            }
        }

        return result;
    }
}
