/*
 * Provides stateless static helpers for graph drawing. They cover linear interpolation, mapping
 * values to coordinates inside a margin and back, and choosing a display unit and formatting
 * frequencies in it. They also convert between real frequencies and a virtual axis on which the
 * merged frequency ranges sit end to end. The value-to-position and position-to-value methods
 * share one value span, defaultSegmentationValue times defaultSegmentationCount divided by
 * scaleFactor, so they invert each other for the same arguments. The public real/virtual
 * converters read the merge from a rendering buffer or from the settings manager, and they return
 * the input unchanged when no non-empty merge is found. A byte checksum, an integer-string check,
 * margin shrinking and a peak finder complete the set.
 */
package com.talnelia.ssa.lib.utils;

import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;

import java.util.ArrayList;

public class Util {

    /**
     * Integer linear map from xAxisMin..xAxisMax onto minValue..maxValue, multiplying before
     * dividing so truncation happens only once. Example: currentX 5 on 0..10 onto 100..200 gives
     * 5*100/10+100 = 150. Equal x bounds throw ArithmeticException, and a large product can
     * overflow long.
     */
    public static long interpolation(long currentX, long xAxisMinValue, long minValue, long xAxisMaxValue, long maxValue) {
        return (currentX - xAxisMinValue) * (maxValue - minValue) / (xAxisMaxValue - xAxisMinValue) + minValue;
    }

    /**
     * Same map in double arithmetic, so equal x bounds yield infinity or NaN instead of an
     * exception.
     */
    public static double interpolation(double currentX, double xAxisMinValue, double minValue, double xAxisMaxValue, double maxValue) {
        return (currentX - xAxisMinValue) * (maxValue - minValue) / (xAxisMaxValue - xAxisMinValue) + minValue;
    }

    /**
     * Picks the shortest unit for the value and then formats the value in that unit.
     */
    public static String getFrequencyStringValue(long frequency, long divider) {
        int frequencyFormat = getFrequencyShortFormat(frequency, divider);
        return getFrequencyStringValue(frequency, frequencyFormat, divider);
    }

    /**
     * Scales the value to the given unit, drops the fraction when it is all zeros, and otherwise
     * truncates it (no rounding) to three decimals. For example, 2.0 gives "2", 1.5 gives "1.5"
     * and 1.23456 gives "1.234".
     */
    public static String getFrequencyStringValue(long frequency, int frequencyFormat, long divider) {
        double doubleValue = getDoubleValue(frequency, divider, frequencyFormat);
        String stringData = Double.toString(doubleValue);
        int index = stringData.indexOf(".");
        if (index != -1) {
            boolean zeros = true;
            // Stops at the first non-zero digit after the point, so zeros ends true only for a
            // fraction made entirely of zeros.
            for (int i = index + 1; i < stringData.length() && zeros == true; i++) {
                if (stringData.charAt(i) == '0') {
                    zeros = true;
                } else {
                    zeros = false;
                }
            }
            if (zeros) stringData = stringData.substring(0, index);
        }
        index = stringData.indexOf(".");
        if (index != -1 && stringData.length() > (index + 4)) {
            stringData = stringData.substring(0, index + 4);
        }
        return stringData;
    }

    /**
     * Any orientation other than HORIZONTAL is treated as vertical.
     */
    public static double getValueCoordinate(int orientation, long value, long defaultValue, long defaultSegmentationValue, double defaultSegmentationCount, double scaleFactor, Margin absMargin) {
        if (orientation == OrientationEnum.HORIZONTAL) {
            return getValueXPosition(value, defaultValue, defaultSegmentationValue, defaultSegmentationCount, scaleFactor, absMargin);
        } else {
            return getValueYPosition(value, defaultValue, defaultSegmentationValue, defaultSegmentationCount, scaleFactor, absMargin);
        }
    }

    /**
     * With a null margin the result is 0. The pixel range runs from left to right.
     */
    public static long getXPositionFrequency(double xPosition, long defaultValue, long defaultSegmentationValue, double defaultSegmentationCount, double scaleFactor, Margin absMargin) {
        return absMargin == null ? 0 : getCoordinateValue(xPosition, absMargin.getLeft(), absMargin.getRight(), defaultValue, defaultSegmentationValue, defaultSegmentationCount, scaleFactor);
    }

    /**
     * The pixel range runs from bottom to top, so the direction follows whatever order those two
     * margin values have.
     */
    public static long getYPositionAmplitude(double yPosition, long defaultValue, long defaultSegmentationValue, double defaultSegmentationCount, double scaleFactor, Margin absMargin) {
        return absMargin == null ? 0 : getCoordinateValue(yPosition, absMargin.getBottom(), absMargin.getTop(), defaultValue, defaultSegmentationValue, defaultSegmentationCount, scaleFactor);
    }

    /**
     * Linear map of coord from minCoord..maxCoord onto defaultValue..max, where the span is
     * defaultSegmentationValue * defaultSegmentationCount / scaleFactor. Example: default 1000,
     * segment 100, count 10, scale 2 gives max 1500, and a coord halfway gives 1250.
     */
    private static long getCoordinateValue(double coord, double minCoord, double maxCoord, long defaultValue, long defaultSegmentationValue, double defaultSegmentationCount, double scaleFactor) {
        long max = Math.round(defaultValue + (defaultSegmentationValue * defaultSegmentationCount) / scaleFactor);
        // Equal minCoord and maxCoord divide by zero in double arithmetic, and Math.round then
        // turns infinity into Long.MAX_VALUE or Long.MIN_VALUE, and NaN into 0.
        return Math.round(defaultValue + (coord - minCoord) * (max - defaultValue) / (maxCoord - minCoord));
    }

    /**
     * Inverse of the x-direction value lookup. Example: default 1000, segment 100, count 10 and
     * scale 2 give a span of 500, so with left 0 and right 200, value 1250 maps to 250*200/500 =
     * 100.
     */
    public static double getValueXPosition(long value, long defaultValue, long defaultSegmentationValue, double defaultSegmentationCount, double scaleFactor, Margin absMargin) {
        return absMargin == null ? 0 : absMargin.getLeft() + (value - defaultValue) * (absMargin.getRight() - absMargin.getLeft()) / ((defaultSegmentationValue * defaultSegmentationCount) / scaleFactor);
    }

    public static double getValueYPosition(long value, long defaultValue, long defaultSegmentationValue, double defaultSegmentationCount, double scaleFactor, Margin absMargin) {
        // Same mapping measured from bottom toward top, so the sign of top minus bottom sets the
        // direction.
        return absMargin == null ? 0 : absMargin.getBottom() + (value - defaultValue) * (absMargin.getTop() - absMargin.getBottom()) / ((defaultSegmentationValue * defaultSegmentationCount) / scaleFactor);
    }

    /**
     * Returns 0 to 3 for the plain, divider/1000, divider and divider*1000 units, judged on the
     * absolute value. Example: divider 1000000 gives thresholds 1000 and 1000000000.
     */
    public static int getFrequencyShortFormat(long frequency, long divider) {
        // A divider below 500 rounds kilo to 0, and then unit 0 is never chosen.
        long kilo = Math.round(divider / 1000.0);
        long giga = divider * 1000;
        int unit = -1;
        if (Math.abs(frequency) < kilo) unit = 0;
        if (Math.abs(frequency) >= kilo && Math.abs(frequency) < divider) unit = 1;
        if (Math.abs(frequency) >= divider && Math.abs(frequency) < giga) unit = 2;
        if (Math.abs(frequency) >= giga) unit = 3;

        // The fallback below handles a value whose integer part is zero in the chosen unit.
        // Example: frequency 0 steps down to unit -1, the recheck at unit 0 reads "0.0" with no
        // digits past the first decimal, and the unit goes back to 0.
        double doubleValue = getDoubleValue(frequency, divider, unit);
        int integerValue = (int) doubleValue;
        if (Math.abs(integerValue) < 1) {
            unit--;
            double doubleValue1 = getDoubleValue(frequency, divider, unit + 1);
            String stringData1 = Double.toString(doubleValue1);
            int index = stringData1.indexOf(".");
            if (index != -1) {
                boolean zeros = true;
                // Starts one character past the first decimal, so the step down is undone only
                // when no digit beyond the first decimal is non-zero.
                for (int i = index + 2; i < stringData1.length() && zeros == true; i++) {
                    if (stringData1.charAt(i) == '0') {
                        zeros = true;
                    } else {
                        zeros = false;
                    }
                }
                if (zeros) unit++;
            }
        }
        return unit;
    }

    /**
     * Unit 1 scales by 1000/divider, unit 2 by 1/divider and unit 3 by 1/(divider*1000). Any other
     * unit, including -1, returns 0.
     */
    private static double getDoubleValue(long frequency, long divider, int unit) {
        double doubleValue = 0;
        if (unit == 0) {
            doubleValue = frequency;
        } else if (unit == 1) {
            doubleValue = (double) frequency / ((double) divider) * 1000;
        } else if (unit == 2) {
            doubleValue = (double) frequency / ((double) divider);
        } else if (unit == 3) {
            doubleValue = (double) frequency / ((double) divider) / ((double) 1000);
        }
        return doubleValue;
    }

    /**
     * Adds the bytes as unsigned values modulo 256, so the result is always 0..255 and an empty
     * array gives 0. Example: 0xFF and 0x02 give 257 & 0xFF = 1.
     */
    public static int getSum(byte[] data) {
        int sum = 0;
        for (byte value : data) {
            int v = value & 0xFF;
            sum = (sum + v) & 0xFF;
        }
        return sum;
    }

    /**
     * Takes the merge from the buffer's current update data. A null buffer, or a null or empty
     * merge, returns the input unchanged.
     */
    public static long realFrequencyToVirtual(RenderingBuffer buffer, long frequencyNumber) {
        if (buffer != null) {
            RenderingBufferUpdateData activeUpdateData = buffer.getUpdateData();
            FrequencyMerge frequencyMerge = activeUpdateData.getFrequencyMerge();
            if (frequencyMerge != null && frequencyMerge.ranges.size() != 0) frequencyNumber = realFrequencyToVirtual(frequencyMerge, frequencyNumber);
        }
        return frequencyNumber;
    }

    public static long realFrequencyToVirtual(SettingsManager settingsManager, long frequencyNumber) {
        if (settingsManager != null) {
            FrequencyMerge frequencyMerge = settingsManager.getActiveFrequencyMerge();
            if (frequencyMerge != null && frequencyMerge.ranges.size() != 0) frequencyNumber = realFrequencyToVirtual(frequencyMerge, frequencyNumber);
        }
        return frequencyNumber;
    }

    // Maps a real frequency onto the continuous axis formed by joining the merged ranges end to end.
    private static long realFrequencyToVirtual(FrequencyMerge frequencyMerge, long frequencyNumber) {
        if (frequencyMerge != null && frequencyMerge.ranges.size() != 0) {
            FrequencyMergeRange activeRange;
            FrequencyMergeRange range = frequencyMerge.ranges.get(0);
            long virtualPrevFromRealFrequency = range.getStop();
            // Frequencies up to the first range's stop pass through unchanged, so real and virtual
            // values match there.
            if (frequencyNumber > virtualPrevFromRealFrequency) {
                long virtualFrequency = virtualPrevFromRealFrequency;
                // Takes the first later range whose stop is at or above the frequency, so the
                // result follows the joined axis only when the ranges ascend. Null ranges are
                // skipped. Example: with ranges 0-100, 200-300 and 500-600, frequency 550 gives
                // 100 + 100 + 50 = 250.
                for (int i = 1; i < frequencyMerge.ranges.size(); i++) {
                    activeRange = frequencyMerge.ranges.get(i);
                    if (activeRange != null) {
                        if (frequencyNumber <= activeRange.getStop()) {
                            // A frequency in the gap before this range has a negative offset, so
                            // it lands just below the virtual start of the range.
                            frequencyNumber = virtualFrequency + (frequencyNumber - activeRange.getStart());
                            return frequencyNumber;
                        } else {
                            virtualFrequency = virtualFrequency + (activeRange.getStop() - activeRange.getStart());
                        }
                    }
                }

                activeRange = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1);
                // Past the last range the offset continues from that range's stop. Example: with
                // the same ranges, frequency 700 gives 300 + 100 = 400.
                frequencyNumber = virtualFrequency + (frequencyNumber - activeRange.getStop());
            }
        }
        return frequencyNumber;
    }

    public static long virtualFrequencyToReal(RenderingBuffer buffer, long frequencyNumber) {
        if (buffer != null) {
            RenderingBufferUpdateData activeUpdateData = buffer.getUpdateData();
            FrequencyMerge frequencyMerge = activeUpdateData.getFrequencyMerge();
            if (frequencyMerge != null && frequencyMerge.ranges.size() != 0) frequencyNumber = virtualFrequencyToReal(frequencyMerge, frequencyNumber);
        }
        return frequencyNumber;
    }

    public static long virtualFrequencyToReal(SettingsManager settingsManager, long frequencyNumber) {
        if (settingsManager != null) {
            FrequencyMerge frequencyMerge = settingsManager.getActiveFrequencyMerge();
            if (frequencyMerge != null && frequencyMerge.ranges.size() != 0) frequencyNumber = virtualFrequencyToReal(frequencyMerge, frequencyNumber);
        }
        return frequencyNumber;
    }

    // Inverse of realFrequencyToVirtual: maps a position on the joined axis back to a real frequency.
    private static long virtualFrequencyToReal(FrequencyMerge frequencyMerge, long frequencyNumber) {
        if (frequencyMerge != null && frequencyMerge.ranges.size() != 0) {
            FrequencyMergeRange activeRange;
            FrequencyMergeRange range = frequencyMerge.ranges.get(0);
            long virtualPrevFromRealFrequency = range.getStop();
            // Walks the ranges in the same order as the forward conversion. Example: with ranges
            // 0-100, 200-300 and 500-600, virtual 250 overshoots 300 in the second range and then
            // lands at 500 + 50 = 550 in the third range, which matches the forward result.
            if (frequencyNumber > virtualPrevFromRealFrequency) {
                long virtualFrequency = virtualPrevFromRealFrequency;
                for (int i = 1; i < frequencyMerge.ranges.size(); i++) {
                    activeRange = frequencyMerge.ranges.get(i);
                    if (activeRange != null) {
                        if ((activeRange.getStart() + (frequencyNumber - virtualFrequency)) <= activeRange.getStop()) {
                            frequencyNumber = activeRange.getStart() + (frequencyNumber - virtualFrequency);
                            return frequencyNumber;
                        } else {
                            virtualFrequency = virtualFrequency + (activeRange.getStop() - activeRange.getStart());
                        }
                    }
                }
                activeRange = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1);
                // Beyond the joined ranges the value extends from the last stop. Example: virtual
                // 400 gives 600 + 100 = 700.
                frequencyNumber = activeRange.getStop() + (frequencyNumber - virtualFrequency);
            }
        }
        return frequencyNumber;
    }

    public static boolean isInteger(String s) {
        return isInteger(s,10);
    }

    /**
     * An empty string is false. A '-' counts only in the first position and only when digits
     * follow; '+' is rejected. Length is not checked, so a string that passes can still exceed the
     * int or long range. Character.digit also accepts non-ASCII Unicode digits, and a null string
     * throws from isEmpty.
     */
    private static boolean isInteger(String s, int radix) {
        boolean result = false;
        if (!s.isEmpty()) {
            for (int i = 0; i < s.length(); i++) {
                if (i == 0 && s.charAt(i) == '-') {
                    if (s.length() == 1) return result;
                    else continue;
                }
                if (Character.digit(s.charAt(i), radix) < 0) return result;
            }
            result = true;
        }
        return result;
    }

    /**
     * Moves the left and bottom edges inward by the minimum segmentation length plus the label
     * size, and pulls the right and top edges in by 10 percent of the label size, rounded.
     * Example: left 0, length 10 and width 40 give left 50, and right 800 becomes 796.
     */
    public static Margin recalculateGraphMargin(Margin absMargin, SettingsManager settingsManager) {
        double valueWidth = settingsManager.getGridLabelTitleWidth();
        double valueHeight = settingsManager.getGridLabelTitleHeight();
        Margin graphMargin = new Margin();
        graphMargin.setLeft(absMargin.getLeft() + (settingsManager.getMinSegmentationLength() + valueWidth));
        graphMargin.setRight(absMargin.getRight() - Math.round(valueWidth * 0.1f));

        graphMargin.setBottom(absMargin.getBottom() + (settingsManager.getMinSegmentationLength() + valueHeight));
        graphMargin.setTop(absMargin.getTop() - Math.round(valueHeight * 0.1f));
        return graphMargin;
    }

    /**
     * Records index i-1 when a fall follows a rise, so the first and last elements are never
     * reported and fewer than two values give an empty list. Equal neighbours keep the current
     * direction, so for 1,3,3,2 the reported peak is index 2, the end of the plateau.
     */
    public static ArrayList<Integer> findMaxExtremums(ArrayList<Long> data) {
        ArrayList<Integer> result = new ArrayList<>();
        int prevNodeDirected = 0;
        for (int i = 1; i < data.size(); i++) {
            if (data.get(i) < data.get(i - 1)) {
                if (prevNodeDirected > 0) {
                    result.add(i - 1);
                }
                prevNodeDirected = -1;
            } else if (data.get(i) > data.get(i - 1)) {
                prevNodeDirected = 1;
            }
        }
        return result;
    }
}
