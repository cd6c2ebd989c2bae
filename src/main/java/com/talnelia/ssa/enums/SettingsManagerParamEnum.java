/*
 * Defines the string keys that name settings parameters; each value is a short key, for example
 * SPAN_PARAM is "span" and REF_OFFSET_PARAM is "refOffset".
 */
package com.talnelia.ssa.enums;

public class SettingsManagerParamEnum {

    public final static String FREQUENCY_OFFSET_PARAM = "frequencyOffset";
    public final static String INPUT_Z_PARAM = "inputZ";
    public final static String REF_PARAM = "ref";
    public final static String SPAN_PARAM = "span";
    public final static String SWP_PARAM = "swp";
    public final static String ATT_PARAM = "att";
    public final static String REF_OFFSET_PARAM = "refOffset";
    public final static String RBW_PARAM = "rbw";
    public final static String START_PARAM = "start";
    public final static String CENTER_PARAM = "center";
    public final static String SCALE_PARAM = "scale";
    public final static String MARGIN_PARAM = "margin";
    /**
     * Unlike the other keys, this value names the parameter-name entry itself,
     * "viewInfoParamName", rather than a short parameter name.
     */
    public final static String VIEW_INFO_PARAM_NAME = "viewInfoParamName";
}
