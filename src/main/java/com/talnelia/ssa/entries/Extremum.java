/*
 * Records one extremum as a frequency, an amplitude and a type code matching the ExtremumTypeEnum
 * values.
 */
package com.talnelia.ssa.entries;

public class Extremum {
    public long frequency;
    public long amplitude;
    //  0 - Max
    //  1 - Min
    public int extremumType;
}
