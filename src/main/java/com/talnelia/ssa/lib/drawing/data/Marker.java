/*
 * Keeps one marker's state: frequency, amplitudes, screen x position, level, label and selection.
 * Amplitude samples from setPlatformAmplitude go into a timestamped list that getPlatformAmplitude
 * reads as a maximum, removeOldData prunes after one second, and deselection empties. Every access
 * to that list holds one lock. Each setOrientation call stores into a five-slot ring whose average
 * picks LEFT or RIGHT for the label, which also mirrors the marker's selection flag.
 */
package com.talnelia.ssa.lib.drawing.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.jetbrains.annotations.Contract;

//Информация о маркере
public class Marker {
    //Амплитуда на частоте
    public long amplitude;

    //Частота
    private long _frequency;

    public long labelStartFrequency;
    public long labelStopFrequency;
    public long platformStartFrequency;
    public long platformStopFrequency;

    public long showedFrequency;
    //Значение амплитуды без учета нормировки
    public long amplitudeWithoutNormalization;

    //Расположение по оси x
    public double xPosition = -1;
    private boolean _isSelected;
    /**
     * Only a change from true to false clears the samples, so a marker selected again later starts
     * with an empty list. The label, when present, gets the same flag.
     */
    public void setIsSelected(boolean newIsSelected) {
        if (_isSelected && !newIsSelected) clearData();
        _isSelected = newIsSelected;

        if (label != null)
            label.setIsSelected(newIsSelected);
    }
    public boolean getIsSelected() {
        return _isSelected;
    }

    //Номер маркера
    public int id;
    //Метка маркера
    public MarkerLabelInfo label = new MarkerLabelInfo();
    //Уровень отображения(по-умолчанию 0)
    private int _level = 0;

    public void setLevel(int value) {
        if (_level != value)
            _level = value;
    }
    public int getLevel() {
        return _level;
    }

    //Синхронизация доступа к списку амплитуд
    private final Object _platformAmplitudeItemsLock = new Object();

    //Получение максимального значения
    public long getPlatformAmplitude() {
        // Starts at Long.MIN_VALUE, so with no samples that value is returned. Otherwise the
        // result is the largest stored amplitude: samples 5, 12 and 7 give 12.
        long tmpX = Long.MIN_VALUE;
        synchronized (_platformAmplitudeItemsLock) {
            for (int i = 0; i < _platformAmplitudeItems.size(); i++) {
                MarkerPlatformAmplitudeInfo amplitudeInfo = _platformAmplitudeItems.get(i);
                if (tmpX < amplitudeInfo.amplitude)
                    tmpX = amplitudeInfo.amplitude;
            }
        }
        return tmpX;
    }

    //время, по истечении которого значения считаются старыми (ms)
    private static final int SET_AMPLITUDE_OLD_TIMEOUT = 1000;

    /**
     * Values above maxY are cut to maxY, and lower values, negatives included, are kept. Each
     * sample is stamped with the current wall-clock time in milliseconds for removeOldData.
     */
    public void setPlatformAmplitude(long maxY, long value) {
        if (value > maxY)
            value = maxY;

        MarkerPlatformAmplitudeInfo info = new MarkerPlatformAmplitudeInfo();
        info.amplitude = value;
        info.date = new Date().getTime();
        info.old = false;
        synchronized (_platformAmplitudeItemsLock) {
            _platformAmplitudeItems.add(info);
        }
    }
    public void clearData() {
        synchronized (_platformAmplitudeItemsLock) {
            _platformAmplitudeItems.clear();
        }
    }

    ///Удаление старых данных
    public void removeOldData() {
        // One timestamp serves the whole pass. The first loop flags items at least 1000 ms old,
        // such as one stamped at 2000 when now is 3000. The second loop removes the flagged items
        // through the iterator, since removing by index inside the for loop would skip elements.
        Date date = new Date();
        synchronized (_platformAmplitudeItemsLock) {
            for (int i = 0; i < _platformAmplitudeItems.size(); i++) {
                MarkerPlatformAmplitudeInfo amplitudeItem = _platformAmplitudeItems.get(i);
                if (amplitudeItem != null) {
                    if (date.getTime() - amplitudeItem.date >= SET_AMPLITUDE_OLD_TIMEOUT)
                        amplitudeItem.old = true;
                }
            }
            Iterator<MarkerPlatformAmplitudeInfo> iter = _platformAmplitudeItems.iterator();

            while(iter.hasNext()) {
                MarkerPlatformAmplitudeInfo amplitudeAnalyzerItem = iter.next();
                if (amplitudeAnalyzerItem != null && amplitudeAnalyzerItem.old) {
                    iter.remove();
                }
            }
        }
    }


    //Размер массива получения значения ориентации
    private int _orientationArrayLength = 5;

    //Массив получения значения ориентации
    private int[] _orientationArray = new int[_orientationArrayLength];

    //Индекс элемента массива ориентации, в который будет запись
    private int _orientationIndex = 0;

    //Установка ориентации; при forcibly весь массив заполняется этим значением
    public void setOrientation(int orientation, boolean forcibly) {
        // Forcing fills all five slots first, so the label switches at once instead of after three
        // more calls.
        if (forcibly)
            for (int i = 0; i < _orientationArray.length; i++) {
                _orientationArray[i] = orientation;
            }
        setOrientation(orientation);
    }
    public void setOrientation(int orientation) {
        //Заносим новое значение и увеличиваем индекс в цикле
        _orientationArray[_orientationIndex] = orientation;
        // The ring index wraps after the last slot (4 becomes 0 with length 5), so the oldest
        // value is overwritten.
        _orientationIndex = (_orientationIndex + 1) % _orientationArrayLength;

        int newOrientation = getAvgOrientation();

        if (label != null && label.getOrientation() != newOrientation)
            label.setOrientation(newOrientation);

    }

    public long getFrequency() {
        return _frequency;
    }

    public void setFrequency(long value) {
        _frequency = value;
    }

    private ArrayList<MarkerPlatformAmplitudeInfo> _platformAmplitudeItems = new ArrayList<>();

    //Получение итогового значения ориентации
    //Может принимать два значения: LEFT или RIGHT
    @Contract(pure = true)
    private int getAvgOrientation() {
        // Averages the five slots and returns 0 for 0.5 or below, else 1. With 0/1 inputs, three
        // RIGHT slots give 0.6 and RIGHT, while two give 0.4 and LEFT. The odd slot count means
        // 0/1 inputs never land exactly on 0.5. The array starts as zeros, so the first result is
        // LEFT.
        int i = 0;

        double avg = 0;

        for (int value : _orientationArray) {
            avg += value;
        }

        avg /= _orientationArrayLength;
        double check = 0.5;

        //Среднее не больше 0.5 - LEFT, иначе RIGHT
        if (avg <= check) i = 0;
        else i = 1;

        return i;
    }
    public int getOrientation() {
        // Reads the label's value, falling back to 0 (LEFT) when label is null.
        return label != null ? label.getOrientation() : 0;
    }
}
