/*
 * One measured point: frequency, amplitude, four normalization values, and min-hold, max-hold and
 * average amplitudes, all as longs.
 */
package com.talnelia.ssa.lib.entries;

public class MeteringData
{
    public long frequency;
    public long amplitude;
    public long loadNormalization;
    public long openNormalization;
    public long shortNormalization;
    public long s21Normalization;
    public long minHoldAmplitude;
    public long maxHoldAmplitude;
    public long avgAmplitude;
}
