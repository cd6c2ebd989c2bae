/*
 * One measured point plus the frequency and amplitude of its left border and its right border.
 */
package com.talnelia.ssa.lib.entries;

public class MeteringDataAss
{
    public long frequency;
    public long amplitude;
    public long leftBorderFrequency;
    public long leftBorderAmplitude;
    public long rightBorderFrequency;
    public long rightBorderAmplitude;
}
