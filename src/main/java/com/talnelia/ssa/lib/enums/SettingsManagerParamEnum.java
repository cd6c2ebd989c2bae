/*
 * String keys for settings parameters; each constant holds a short name, and no two constants
 * share a value.
 */
package com.talnelia.ssa.lib.enums;

public class SettingsManagerParamEnum {
    public static final String ATT_PARAM = "att";
    public static final String CENTER_PARAM = "center";
    public static final String SCALE_PARAM = "scale";
    public static final String MARGIN_PARAM = "margin";
    public static final String REF_PARAM = "ref";
    public static final String REF_OFFSET_PARAM = "refOffset";
    public static final String SPAN_PARAM = "span";
    public static final String START_PARAM = "start";
    /**
     * Its value spells out the constant's own name in camelCase, unlike the short keys around it.
     */
    public static final String VIEW_INFO_PARAM_NAME = "viewInfoParamName";
    public static final String SWP_PARAM= "swp";
    public static final String FREQUENCY_OFFSET_PARAM = "frequencyOffset";
}
