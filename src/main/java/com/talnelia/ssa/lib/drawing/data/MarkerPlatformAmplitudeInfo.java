package com.talnelia.ssa.lib.drawing.data;

//Значение амплитуды
//для текущего маркера
class MarkerPlatformAmplitudeInfo {
    //Значение амплитуды
    public long amplitude;
    //дата наполнения структуры
    public long date;

    //Признак устаревшего значения
    Boolean old;
}
