/*
 * Holds a frequency and amplitude point together with the frequency and amplitude at its left and
 * right borders, all as public longs.
 */
package com.talnelia.ssa.entries;

public class MeteringDataAss {

    public long leftBorderFrequency;

    public long leftBorderAmplitude;

    public long frequency;

    public long amplitude;

    public long rightBorderFrequency;

    public long rightBorderAmplitude;
}
