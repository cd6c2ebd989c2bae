/*
 * Holder for one parsed band; fields stay null when the JSON omits them.
 */
package com.talnelia.ssa.lib.managers.parser.models;

public class FrequencyBandModel {
    public String label;
    public Double start;
    public Double stop;
    public String color;
}
