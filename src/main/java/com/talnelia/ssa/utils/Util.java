/*
 * Static helpers for spectrum drawing: linear interpolation, mapping values to and from screen
 * coordinates inside a margin, and short frequency text whose scale code is chosen against a
 * divider. Also an additive one-byte checksum, and conversion between real frequencies and virtual
 * ones in which a frequency merge joins its ranges end to end. The conversion overloads take the
 * merge from a rendering buffer or from the settings manager's active merge. They return the input
 * unchanged when there is no merge or no ranges, and otherwise delegate to a shared core walk.
 */
package com.talnelia.ssa.utils;

import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;

public class Util {
    /**
     * Multiplies before dividing, so integer truncation happens only once: x=5 between (0,0) and
     * (10,100) gives 5*100/10+0 = 50. Equal x1 and x2 throw ArithmeticException.
     */
    public static long interpolation(long x, long x1, long y1, long x2, long y2) {
        return (x - x1) * (y2 - y1) / (x2 - x1) + y1;
    }

    /**
     * Floating-point version of the same line; equal x1 and x2 give an infinite or NaN result
     * instead of throwing.
     */
    public static double interpolation(double x, double x1, double y1, double x2, double y2) {
        return ((x - x1) * (y2 - y1) / (x2 - x1)) + y1;
    }

    public static String getFrequencyStringValue(long frequency, long divider) {
        int format = getFrequencyShortFormat(frequency, divider);
        return getFrequencyStringValue(frequency, format, divider);
    }

    /**
     * Scales the frequency by the format code, then drops a fraction made only of zeros and
     * otherwise cuts it to three decimals without rounding. For example, 1234567 with divider
     * 1000000 at format 2 gives 1.234567 and then "1.234", while 2000000 gives "2.0" and then "2".
     */
    public static String getFrequencyStringValue(long frequency, int format, long divider) {
        double d = getDoubleValue(frequency, divider, format);

        String str = Double.toString(d);

        int index = str.indexOf(".");
        if (index != -1) {
            boolean all = true;
            for(int i = index + 1; i < str.length() && all; i++) {
                if(str.charAt(i) == '0') {
                    all = true;
                } else {
                    all = false;
                }
            }

            if(all) {
                str = str.substring(0, index);
            }
        }

        index = str.indexOf(".");
        if(index != -1) {
            if(str.length() > index + 4) {
                str = str.substring(0, index + 4);
            }
        }

        return str;
    }

    /**
     * A horizontal orientation maps across the left-right span of the margin; any other value maps
     * across the bottom-top span.
     */
    public static double getValueCoordinate(int orientation, long value, long min, long defaultStep, double defaultStepCount, double scale, Margin absMargin) {
        return orientation == OrientationEnum.HORIZONTAL ?
                getValueXPosition(value, min, defaultStep, defaultStepCount, scale, absMargin) :
                getValueYPosition(value, min, defaultStep, defaultStepCount, scale, absMargin);
    }

    /**
     * Inverse of getValueXPosition: converts an x pixel back to a frequency, and returns 0 when no
     * margin is given.
     */
    public static long getXPositionFrequency(double x, long min, long defaultStep, double defaultStepCount, double scale, Margin absMargin) {
        return absMargin == null ? 0 : getCoordinateValue(x, absMargin.left, absMargin.right, min, defaultStep, defaultStepCount, scale);
    }

    /**
     * Vertical inverse, with bottom as the low coordinate and top as the high one.
     */
    public static long getYPositionAmplitude(double y, long min, long defaultStep, double defaultStepCount, double scale, Margin absMargin) {
        return absMargin == null ? 0 : getCoordinateValue(y, absMargin.bottom, absMargin.top, min, defaultStep, defaultStepCount, scale);
    }

    /**
     * The visible value span is defaultStep * defaultStepCount / scale, and c is placed
     * proportionally between the two edges. With min 0, step 100, count 10 and scale 2, maxValue
     * is 500, so c=250 on a 0..1000 edge range gives 125.
     */
    private static long getCoordinateValue(double c, double coordinateMinValue, double coordinateMaxValue, long minValue, long defaultStep, double defaultStepCount, double scale) {
        long maxValue = Math.round(minValue + (defaultStep * defaultStepCount / scale));
        return Math.round(minValue + ((c - coordinateMinValue) * (maxValue - minValue) / (coordinateMaxValue - coordinateMinValue)));
    }


    /**
     * Forward mapping over the same span: with the numbers above, value 125 lands at 0 +
     * 125*1000/500 = 250.
     */
    public static double getValueXPosition(long value, long min, long defaultStep, double defaultStepCount, double scale, Margin absMargin) {
         return absMargin == null ? 0 : absMargin.left + ((value - min) * (absMargin.right - absMargin.left) / (defaultStep * defaultStepCount / scale));
    }

    public static double getValueYPosition(long value, long min, long defaultStep, double defaultStepCount, double scale, Margin absMargin) {
        return absMargin == null ? 0 : absMargin.bottom + ((value - min) * (absMargin.top - absMargin.bottom) / (defaultStep * defaultStepCount / scale));
    }

    /**
     * Codes 0 to 3 mean raw units, thousandths of divider, divider units and thousands of divider,
     * chosen by adjacent bands of the absolute frequency.
     */
    public static int getFrequencyShortFormat(long frequency, long divider) {
        int format = -1;
        long kHz = Math.round(divider / 1000.);
        long gHz = divider * 1000;
        if(Math.abs(frequency) < kHz) {
            format = 0;
        }
        if(Math.abs(frequency) >= kHz && Math.abs(frequency) < divider) {
            format = 1;
        }
        if(Math.abs(frequency) >= divider && Math.abs(frequency) < gHz) {
            format = 2;
        }
        if(Math.abs(frequency) >= gHz) {
            format = 3;
        }

        double d = getDoubleValue(frequency, divider, format);
        // When the scaled value has no integer part, the code drops one step. It climbs back if
        // every digit after the first decimal at the original scale is zero. For example,
        // frequency 0 with divider 1000000 starts at code 0, drops to -1, then sees "0.0" with no
        // such digits and returns to 0.
        int delta = (int) d;
        if(Math.abs(delta) < 1) {
            format--;
            d = getDoubleValue(frequency, divider, format + 1);
            String str = Double.toString(d);

            int index = str.indexOf(".");
            if (index != -1) {
                boolean all = true;
                for(int i = index + 2; i < str.length() && all; i++) {
                    if(str.charAt(i) == '0') {
                        all = true;
                    } else {
                        all = false;
                    }
                }

                if(all) {
                    format++;
                }
            }
        }

        return format;
    }

    /**
     * Any code outside 0 to 3, such as -1, yields 0.
     */
    private static double getDoubleValue(long frequency, long divider, int format) {
        double d = 0;
        if (format == 0) {
            d = frequency;
        } else if (format == 1) {
            d = (double)frequency / (double)divider * 1000.0;
        } else if (format == 2) {
            d = (double)frequency / (double)divider;
        } else if (format == 3) {
            d = (double)frequency / (double)divider / 1000.0;
        }
        return d;
    }

    /**
     * Adds each byte as unsigned 0..255 and keeps the low eight bits after every step, so 0xFF and
     * 0x02 give 257 and then 1. An empty array gives 0.
     */
    public static int getSum(byte[] data) {
        int sum = 0;
        for (byte aData : data) {
            int value = (aData & 0xFF);

            sum = sum + value;
            sum = sum & 0xff;
        }
        return sum;
    }

    /**
     * Takes the merge from the buffer's update data; a null buffer, or a merge with no ranges,
     * leaves the frequency unchanged.
     */
    public static long realFrequencyToVirtual(RenderingBuffer buffer, long frequency) {
        if(buffer != null) {
            RenderingBufferUpdateData renderingBufferUpdateData = buffer.getUpdateData();
            FrequencyMerge frequencyMerge = renderingBufferUpdateData.getFrequencyMerge();
            if(frequencyMerge != null && frequencyMerge.ranges != null && frequencyMerge.ranges.size() != 0) {
                frequency = realFrequencyToVirtual(frequencyMerge, frequency);
            }
        }

        return frequency;
    }

    public static long realFrequencyToVirtual(SettingsManager settingsManager, long frequency) {
        if(settingsManager != null) {
            FrequencyMerge frequencyMerge = settingsManager.getActiveFrequencyMerge();
            if(frequencyMerge != null && frequencyMerge.ranges != null && frequencyMerge.ranges.size() != 0) {
                frequency = realFrequencyToVirtual(frequencyMerge, frequency);
            }
        }

        return frequency;
    }

    /**
     * Walks the ranges in list order, skipping null entries. Frequencies up to the first range's
     * stop are kept as they are, and each later range is placed right after the accumulated width
     * of the earlier ones. With ranges [0,100] and [200,300], 250 maps to 100 + (250 - 200) = 150.
     */
    private static long realFrequencyToVirtual(FrequencyMerge frequencyMerge, long frequency) {
        if(frequencyMerge != null && frequencyMerge.ranges != null && frequencyMerge.ranges.size() != 0) {
            FrequencyMergeRange range = frequencyMerge.ranges.get(0);
            long virtualFrequency = range.getStop();
            if (frequency > virtualFrequency) {
                for (int index = 1; index < frequencyMerge.ranges.size(); index++) {
                    range = frequencyMerge.ranges.get(index);
                    if (range != null) {
                        if (frequency <= range.getStop()) {
                            frequency = virtualFrequency + (frequency - range.getStart());
                            return frequency;
                        } else {
                            virtualFrequency += range.getStop() - range.getStart();
                        }
                    }
                }

                // Beyond the last range: continue linearly from its end
                range = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1);
                // With the same ranges, 350 passes both, the running total reaches 200, and the
                // result is 200 + (350 - 300) = 250.
                frequency = virtualFrequency + (frequency - range.getStop());
            }
        }

        return frequency;
    }

    /**
     * Buffer-based entry point for the inverse conversion, with the same handling of nulls and
     * empty merges.
     */
    public static long virtualFrequencyToReal(RenderingBuffer buffer, long frequency) {
        if(buffer != null) {
            RenderingBufferUpdateData renderingBufferUpdateData = buffer.getUpdateData();
            FrequencyMerge frequencyMerge = renderingBufferUpdateData.getFrequencyMerge();
            if(frequencyMerge != null && frequencyMerge.ranges != null && frequencyMerge.ranges.size() != 0) {
                frequency = virtualFrequencyToReal(frequencyMerge, frequency);
            }
        }

        return frequency;
    }

    public static long virtualFrequencyToReal(SettingsManager settingsManager, long frequency) {
        if(settingsManager != null) {
            FrequencyMerge frequencyMerge = settingsManager.getActiveFrequencyMerge();
            if(frequencyMerge != null && frequencyMerge.ranges != null && frequencyMerge.ranges.size() != 0) {
                frequency = virtualFrequencyToReal(frequencyMerge, frequency);
            }
        }

        return frequency;
    }

    /**
     * Reverses realFrequencyToVirtual with the same walk, trying the offset past the running total
     * as an offset from each range's start. With ranges [0,100] and [200,300], virtual 150 gives
     * 200 + 50 = 250, which undoes the forward example.
     */
    protected static long virtualFrequencyToReal(FrequencyMerge frequencyMerge, long frequency) {
        if(frequencyMerge != null && frequencyMerge.ranges != null && frequencyMerge.ranges.size() != 0) {
            FrequencyMergeRange range = frequencyMerge.ranges.get(0);
            long virtualFrequency = range.getStop();
            if (frequency > virtualFrequency) {
                for (int index = 1; index < frequencyMerge.ranges.size(); index++) {
                    range = frequencyMerge.ranges.get(index);
                    if (range != null) {
                        if(frequency - virtualFrequency + range.getStart() <= range.getStop()) {
                            frequency = range.getStart() + (frequency - virtualFrequency);
                            return frequency;
                        } else {
                            virtualFrequency += range.getStop() - range.getStart();
                        }
                    }
                }

                // Beyond the last range: continue linearly from its end
                range = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1);
                // Virtual 250 fits neither range, so the total reaches 200 and the result is 300 +
                // (250 - 200) = 350, matching the forward case.
                frequency = range.getStop() + (frequency - virtualFrequency);
            }
        }

        return frequency;
    }
}
