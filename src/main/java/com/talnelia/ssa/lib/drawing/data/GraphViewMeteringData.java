/*
 * Mutable holder of one frequency with its amplitude readings (current, average, min and max hold,
 * unnormalized and phantom), all starting at zero with isActualData false.
 */
package com.talnelia.ssa.lib.drawing.data;

public class GraphViewMeteringData {
    public long frequency = 0;
    public long amplitude = 0;
    public long avgAmplitude = 0;
    public long minHoldAmplitude = 0;
    public long maxHoldAmplitude = 0;
    public boolean isActualData = false;
    public long amplitudeWithoutNormalization = 0;
    public long phantomAmplitude = 0;
}
