/*
 * Plain mutable holder for the app's settings values, grouped by area: connection, generator,
 * calibration, display, markers, storage directories and panel layout. It has no methods or logic,
 * so any range or consistency between fields is kept by the code that fills it. No field has an
 * initializer, so a new instance holds 0, false and null until filled.
 */
package com.talnelia.ssa.lib.data;

public class SettingsData {
    /**
     * Null until assigned; stores an address as a string.
     */
    public String bluetoothConnectedAddress;

    public int language;
    public boolean notPrepared;
    public boolean notCalibrate;

    public long generatorAttenuation;
    public boolean generatorIsOn;

    /**
     * Stored as double, unlike the long-typed frequency and attenuation fields around them.
     */
    public double scaleFactorX;
    public double scaleFactorY;

    public long meteringStep;

    public long intermediateFrequencyForAnalyzer;

    public long batteryVoltageReferenceValueLongValue;

    public long frequencyOffset;

    public long minX;
    public long minY;

    // Типы трассировок.
    public int tracingType;

    public boolean isMenuOpened;

    public boolean useMaxValue;
    public boolean useOldScanAlgorithm; // старый алгоритм измерения
    public boolean samplesCountAutoMode; // автоматический расчет количества сэмплов для измерения

    public int renderingType;
    /**
     * Two calibration points, each with a generator attenuation, an analyzer attenuation and a
     * generator amplitude. Separate mechanical attenuation and frequency fields follow them.
     */
    public long adcCalibrationPoint1GeneratorAttenuation;
    public long adcCalibrationPoint1AnalyzerAttenuation;
    public long adcCalibrationPoint1GeneratorAmplitude;
    public long adcCalibrationPoint2GeneratorAttenuation;
    public long adcCalibrationPoint2AnalyzerAttenuation;
    public long adcCalibrationPoint2GeneratorAmplitude;
    public long adcCalibrationMechanicalAttenuation;
    public long adcCalibrationFrequency;
    public long attenuation;

    /**
     * Defaults to null, and its length is not fixed here, so readers must check both before
     * indexing.
     */
    public long[] markersFrequency;

    public long trackingGeneratorFrequency; // Частота следящего генератора.
    public int trackingGeneratorAmplitude; // амплитуда следящего генератора.
    public long rbw;

    public int rbwDivider;
    public int amplitudeScale;
    public long minXFrequencyMergeStart;
    public long maxXFrequencyMergeStart;

    /**
     * Four int base values; no range is enforced here.
     */
    public int minHoldBase;
    public int maxHoldBase;
    public int averageBase;
    public int spreadingPowerBase;

    public int amplitudeStepValue;
    public long amplitudeStepFrequencyMergeStart;
    public long amplitudeRefLevelFrequencyMergeStart;

    public boolean autoSignalTrack;
    public long refOffset;

    public long frequencyForRefClockCalibration;

    public int amplitudeStepValueForBP;

    /**
     * Directory and location strings default to null, not to an empty path.
     */
    public String fileRootDirectory;
    public String regionRootDirectory;
    public String trackingGeneratorPresetRootDirectory;
    public String presetRootDirectory;
    public String frequencyMergesRootDirectory;
    public String regionsLocation;

    public int samplesCount; // Количества сэмплов для измерения.

    public long calibrationSpan;
    public long calibrationAttenuation;
    public int calibrationMeteringNumber;
    public long calibrationMeteringStep;
    public int generatorCalibrationFrequencyListIndex;
    public int generatorCalibrationAmplitudeListIndex;

    public int calibrationFrequencyListIndex;
    public int calibrationAmplitudeListIndex;

    public int multiPeakNumber;
    public boolean autoPeak;
    public boolean autoMultiPeak;

    public int frequencySetTimeOut;

    public boolean showHorizontalGridLines;
    public boolean showVerticalGridLines;

    public int markerType;
    public int markerViewStyle;

    public String featuresStoreEMail;

    public boolean bluetoothAutoReconnect;

    public boolean showMarkers;
    public boolean showRegions;
    public boolean menuCoverGraph;
    public boolean showPhantomSignal;

    public boolean frequencyMergesSplitView; // разделять результаты объединения на разные файлы
    public boolean frequencyMergesSplitRefLevel; // каждое измерение будет объединяться с опорным уровнем

    public boolean showRelativePowerInMarkerTable;

    /**
     * Two independent flags for the split view layout.
     */
    public boolean showBottomPanelOnSplitView;
    public boolean showLeftPanelOnSplitView;
}
