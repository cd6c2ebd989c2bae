/*
 * Mutable holder for one trace's parameters; ints start at 0 and markersString at null.
 */
package com.talnelia.ssa.lib.data;

import java.util.ArrayList;

public class SpectrumTraceParams {
    /**
     * Double.MIN_VALUE is the smallest positive double, so these defaults are tiny positive
     * numbers.
     */
    public double center = Double.MIN_VALUE; // Hz
    public double span = Double.MIN_VALUE; // Hz
    public double rbw = Double.MIN_VALUE; // Hz
    public double ref = Double.MIN_VALUE; // dbm
    public double scale = Double.MIN_VALUE;
    public double att = Double.MIN_VALUE;
    public double refOffset = Double.MIN_VALUE;
    public double freqOffset = Double.MIN_VALUE; // Hz
    public int traceCount;
    public int measurementType;
    public ArrayList<String> markersString;
    public int markersType;

    public int traceType;

    public int markersViewStyle;
}
