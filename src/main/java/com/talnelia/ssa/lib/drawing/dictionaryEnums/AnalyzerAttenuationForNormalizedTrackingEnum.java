/*
 * Names 31 attenuation settings as int constants 0 to 30 and maps each one to localized display
 * text. getDictionary builds the map on its first call, asking StringManager for a resource key
 * formed from the class name and the number. It then caches the map in a static field, so every
 * later call returns that same map. The texts therefore stay in whatever language StringManager
 * served at the first call.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class AnalyzerAttenuationForNormalizedTrackingEnum {
    /**
     * Each constant equals its own suffix (AMPLITUDE_12 is 12), so a stored setting works directly
     * as the map key or can be compared with a raw number.
     */
    public final static int AMPLITUDE_0 = 0;
    public final static int AMPLITUDE_1 = 1;
    public final static int AMPLITUDE_2 = 2;
    public final static int AMPLITUDE_3 = 3;
    public final static int AMPLITUDE_4 = 4;
    public final static int AMPLITUDE_5 = 5;
    public final static int AMPLITUDE_6 = 6;
    public final static int AMPLITUDE_7 = 7;
    public final static int AMPLITUDE_8 = 8;
    public final static int AMPLITUDE_9 = 9;
    public final static int AMPLITUDE_10 = 10;
    public final static int AMPLITUDE_11 = 11;
    public final static int AMPLITUDE_12 = 12;
    public final static int AMPLITUDE_13 = 13;
    public final static int AMPLITUDE_14 = 14;
    public final static int AMPLITUDE_15 = 15;
    public final static int AMPLITUDE_16 = 16;
    public final static int AMPLITUDE_17 = 17;
    public final static int AMPLITUDE_18 = 18;
    public final static int AMPLITUDE_19 = 19;
    public final static int AMPLITUDE_20 = 20;
    public final static int AMPLITUDE_21 = 21;
    public final static int AMPLITUDE_22 = 22;
    public final static int AMPLITUDE_23 = 23;
    public final static int AMPLITUDE_24 = 24;
    public final static int AMPLITUDE_25 = 25;
    public final static int AMPLITUDE_26 = 26;
    public final static int AMPLITUDE_27 = 27;
    public final static int AMPLITUDE_28 = 28;
    public final static int AMPLITUDE_29 = 29;
    public final static int AMPLITUDE_30 = 30;

    /**
     * Callers share the returned map object, so any change one caller makes to it is seen by all
     * later callers. Nothing here rebuilds or clears the cache.
     */
    public static HashMap<Integer, String> getDictionary() {
        // The null check means the StringManager lookups happen once per class load rather than on
        // each call.
        if (_dictionary == null) {
            _dictionary = new HashMap<Integer, String>();
            // Resource keys follow the pattern analyzerAttenuationForNormalizedTrackingEnumN,
            // where N is the constant's value. Adding a level needs both a new constant above and
            // a matching put line here.
            _dictionary.put(AMPLITUDE_0, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum0"));
            _dictionary.put(AMPLITUDE_1, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum1"));
            _dictionary.put(AMPLITUDE_2, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum2"));
            _dictionary.put(AMPLITUDE_3, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum3"));
            _dictionary.put(AMPLITUDE_4, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum4"));
            _dictionary.put(AMPLITUDE_5, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum5"));
            _dictionary.put(AMPLITUDE_6, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum6"));
            _dictionary.put(AMPLITUDE_7, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum7"));
            _dictionary.put(AMPLITUDE_8, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum8"));
            _dictionary.put(AMPLITUDE_9, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum9"));
            _dictionary.put(AMPLITUDE_10, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum10"));
            _dictionary.put(AMPLITUDE_11, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum11"));
            _dictionary.put(AMPLITUDE_12, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum12"));
            _dictionary.put(AMPLITUDE_13, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum13"));
            _dictionary.put(AMPLITUDE_14, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum14"));
            // Keys are the constants, not list positions, so the order of these put lines has no
            // effect on the map's contents.
            _dictionary.put(AMPLITUDE_15, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum15"));
            _dictionary.put(AMPLITUDE_16, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum16"));
            _dictionary.put(AMPLITUDE_17, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum17"));
            _dictionary.put(AMPLITUDE_18, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum18"));
            _dictionary.put(AMPLITUDE_19, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum19"));
            _dictionary.put(AMPLITUDE_20, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum20"));
            _dictionary.put(AMPLITUDE_21, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum21"));
            _dictionary.put(AMPLITUDE_22, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum22"));
            _dictionary.put(AMPLITUDE_23, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum23"));
            _dictionary.put(AMPLITUDE_24, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum24"));
            _dictionary.put(AMPLITUDE_25, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum25"));
            _dictionary.put(AMPLITUDE_26, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum26"));
            _dictionary.put(AMPLITUDE_27, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum27"));
            _dictionary.put(AMPLITUDE_28, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum28"));
            _dictionary.put(AMPLITUDE_29, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum29"));
            // AMPLITUDE_30 is the last entry, giving 31 keys from 0 to 30 with no gaps.
            _dictionary.put(AMPLITUDE_30, StringManager.instance().getString("analyzerAttenuationForNormalizedTrackingEnum30"));
        }

        // HashMap makes no promise about key order when iterated, so code that lists these texts
        // in order must sort the keys itself.
        return _dictionary;
    }

    /**
     * Null until the first getDictionary call fills it.
     */
    private static HashMap<Integer, String> _dictionary;
}
