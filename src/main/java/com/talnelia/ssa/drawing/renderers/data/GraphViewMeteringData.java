/*
 * Mutable record of one frequency's current, average, minimum-hold and maximum-hold amplitudes,
 * all zero initially.
 */
package com.talnelia.ssa.drawing.renderers.data;

public class GraphViewMeteringData
{
    public long frequency = 0;
    public long amplitude = 0;
    public long avgAmplitude = 0;
    public long minHoldAmplitude = 0;
    public long maxHoldAmplitude = 0;    
    public boolean isActualData = false;
}
