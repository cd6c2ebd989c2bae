/*
 * A mutable holder of one trace's display parameters and marker settings, read and written through
 * public fields.
 */
package com.talnelia.ssa.data;

import java.util.ArrayList;

public class SpectrumTraceParams {
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one, so an unset value sits
     * just above zero.
     */
    public double center = Double.MIN_VALUE;
    public double span = Double.MIN_VALUE;
    public double rbw = Double.MIN_VALUE;
    public double ref = Double.MIN_VALUE;
    public double scale = Double.MIN_VALUE;
    public double att = Double.MIN_VALUE;
    public double refOffset = Double.MIN_VALUE;
    public double freqOffset = Double.MIN_VALUE;
    public int traceType = 0;
    public int traceCount = 0;

    public int markersType;
    public int markersViewStyle;
    public ArrayList<String> markersString;
}
