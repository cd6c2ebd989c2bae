package com.talnelia.ssa.data;

import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.data.PointL;

/**
 * Plain holder with no defaults of its own: until assigned, numbers are 0, flags false, and
 * strings, points and arrays null.
 */
public class SettingsData {
    public boolean showVerticalGridLines;
    public boolean showHorizontalGridLines;
    /**
     * scaleFactor and min start null and must be assigned before any code reads their coordinates.
     */
    public PointD scaleFactor;
    public PointL min;
    public long frequencyOffset;
    public boolean autoMultiPeak;                                  // если "истина", то режим "АвтоМультированию" включен
    public int multiPeakNumber;                                    // количество пиков в этом режиме
    public int averageBase;                                        //параметр усреднение
    public boolean notCalibrate;
    public boolean autoSignalTrack;
    public long bigSpanStartFrequency;
    public long peakSpanMinFrequency;
    public long peakSpanMaxFrequency;
    public long rbw;
    public int samplesCount;
    public boolean samplesCountAutoMode;
    public long calibrationSpan;
    public long calibrationAttenuation;
    public boolean autoPeak;                                //флаг поиск пика
    public int calibrationFrequencyListIndex;
    public int calibrationAmplitudeListIndex;
    public int calibrationMeteringNumber;               //кол. замеров при калибровке
    public long intermediateFrequency;
    public long batteryVoltageReferenceValueLongValue;
    public long calibrationMeteringStep;
    public int language;
    public int spreadingPowerBase;
    public int rbwDivider;
    public int amplitudeStepValue;
    public int tracingType;
    public int maxHoldBase;                      // основание степени для Max Hold
    public int minHoldBase;                      // основание степени для Min Hold
    public String presetRootDirectory;                   // Здесь хранятся сохраненные пресеты
    public int amplitudeScale;
    public long attenuation;
    public long refOffset;
    public long meteringStep;                                    // шаг частоты при измерении
    public int renderingType;
    public int markerType;
    public int markerBinding;
    public int markerViewStyle;
    /**
     * The two merge-start values work as a pair when aligning graphs: one is an offset, the other
     * a frequency.
     */
    public long amplitudeRefLevelFrequencyMergeStart;           // для выравнивания графиков - минимальное смещение между двумя графиками относительно частоты
    public long amplitudeStepFrequencyMergeStart;               // для выравнивания графиков - минимальная частота в графике, где меньше шаг Y
    public boolean useMaxValue;                                  // Включить режим "Максимальное значение". Иначе - "Минимальное значение"
    public boolean useOldScanAlgorithm;                          // использовать старый процесс сканирования
    public boolean notPrepared;                                  // данные не подготовлены к рисованию
    public String regionRootDirectory;                   // Путь для сохранения регионов
    public String frequencyMergesRootDirectory;
    public int frequencySetTimeOut;
    public long frequencyForRefClockCalibration;

    // BLUETOOTH PARAMS
    public boolean bluetoothAutoReconnect;               // Режим автоконнекта к последнему подключенному устройству
    /**
     * Null until a device address is stored; the auto reconnect flag alone does not guarantee an
     * address is present.
     */
    public String bluetoothConnectedAddress;             // Адрес последнего подключенного устройства


    public long minXFrequencyMergeStart;                  // минимальная частота для начала Сшивки<br/>
    public long maxXFrequencyMergeStart;                  // максимальная частота для начала Сшивки<br/>
    public long maxPeakDeltaAmplitude;                    // Максимальное отличие по амплитуде для пиков<br/>
    public long maxMinPeakDeltaAmplitude;                 // Максимальное отличие от минимальной амплитуды для пиков<br/>
    public boolean showMarkers;                          // Рисовать ли маркеры.<br/>
    public boolean showRegions;                          // Рисовать ли Регионы.<br/>
    /**
     * Null until assigned; an empty array and a null array are different states for code that
     * reads it.
     */
    public long[] markersFrequency;                      // Частоты для строк маркеров.<br/>

    //ADC CALIBRATION VALUES
    public long adcCalibrationPoint1GeneratorAttenuation;
    public long adcCalibrationPoint1AnalyzerAttenuation;

    public long adcCalibrationPoint2GeneratorAttenuation;
    public long adcCalibrationPoint2AnalyzerAttenuation;

    public long adcCalibrationFrequency;
    public long adcCalibrationMechanicalAttenuation;


    //for generator calibration
    public boolean generatorTestMode;                            // включить режим Генератор

    /**
     * List indexes are stored unchecked; the holder does not keep them inside any list's bounds.
     */
    public int generatorCalibrationFrequencyListIndex;
    public int generatorCalibrationAmplitudeListIndex;
    //for generator calibration

    public SettingsData()
    {

    }
}
