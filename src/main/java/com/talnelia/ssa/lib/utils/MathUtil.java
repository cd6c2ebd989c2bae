/*
 * Rounds d to p decimal places, with halves rounding upward.
 */
package com.talnelia.ssa.lib.utils;

public class MathUtil {
    public static double round(double d, int p)
    {
        int multiplier = (int) Math.pow(10, p);
        double initialNumber = multiplier * d;
        double fractional    = initialNumber - Math.floor(initialNumber);
        // The fractional part is always in [0,1): round(1.25, 1) scales to 12.5, becomes 13.5,
        // floors to 13 and returns 1.3.
        double roundedNumber = fractional >= 0.5 ? initialNumber + 1 : initialNumber;
        return Math.floor(roundedNumber) / multiplier;
    }
}
