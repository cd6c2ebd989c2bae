/*
 * Holds one measurement's frequency and amplitude, plus minimum-hold, maximum-hold and average
 * amplitudes, all as public longs.
 */
package com.talnelia.ssa.entries;

public class MeteringData {

    public long minHoldAmplitude;

    public long maxHoldAmplitude;

    public long avgAmplitude;

    public long frequency;

    public long amplitude;
}
