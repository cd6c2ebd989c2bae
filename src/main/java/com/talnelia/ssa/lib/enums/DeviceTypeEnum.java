/*
 * Numbers device types and turns a type into a short label for log lines. Each device kind has
 * three codes (blank, waiting for a program, working), and getShortNameForLog folds each set of
 * three into one label, so the log prefix shows the kind but not the state.
 */
package com.talnelia.ssa.lib.enums;

public class DeviceTypeEnum
{
	public static final int NONE = 0;

	/**
	 * Each kind uses three consecutive codes in the order blank, wait-program, working; for
	 * example, the generator kind uses 4, 5 and 6.
	 */
	public static final int BLANK_SPECTRUM_ANALYZER_DEVICE = 1;
	public static final int WAIT_PROGRAM_SPECTRUM_ANALYZER_DEVICE = 2;
	public static final int SPECTRUM_ANALYZER_DEVICE = 3;
	public static final int BLANK_GENERATOR_DEVICE = 4;
	public static final int WAIT_PROGRAM_GENERATOR_DEVICE = 5;
	public static final int GENERATOR_DEVICE = 6;
	public static final int BLANK_TRACKING_GENERATOR_DEVICE = 7;
	public static final int WAIT_PROGRAM_TRACKING_GENERATOR_DEVICE = 8;
	public static final int TRACKING_GENERATOR_DEVICE = 9;
	public static final int BLANK_TRACKING_GENERATOR_BP_DEVICE = 10;
	public static final int WAIT_PROGRAM_TRACKING_GENERATOR_BP_DEVICE = 11;
	public static final int TRACKING_GENERATOR_BP_DEVICE = 12;
	public static final int BLANK_TRACKING_GENERATOR_CALIBRATOR_DEVICE = 13;
	public static final int WAIT_PROGRAM_TRACKING_GENERATOR_CALIBRATOR_DEVICE = 14;
	public static final int TRACKING_GENERATOR_CALIBRATOR_DEVICE = 15;
	public static final int BLANK_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE = 16;
	public static final int WAIT_PROGRAM_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE = 17;
	public static final int TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE = 18;

	/**
	 * Returns a label ending in a colon and padded with spaces, nine characters in most cases, so
	 * that log text after it lines up.
	 */
	public static String getShortNameForLog(int deviceType)
	{
		String result;

		switch (deviceType)
		{
			case NONE:
				result = "None    :";
				break;

			case BLANK_SPECTRUM_ANALYZER_DEVICE:
			case WAIT_PROGRAM_SPECTRUM_ANALYZER_DEVICE:
			case SPECTRUM_ANALYZER_DEVICE:
				result = "SSA     :";
				break;

			case BLANK_GENERATOR_DEVICE:
			case WAIT_PROGRAM_GENERATOR_DEVICE:
			case GENERATOR_DEVICE:
				result = "CLB     :";
				break;

			case BLANK_TRACKING_GENERATOR_DEVICE:
			case WAIT_PROGRAM_TRACKING_GENERATOR_DEVICE:
			case TRACKING_GENERATOR_DEVICE:
				result = "TG      :";
				break;

			case BLANK_TRACKING_GENERATOR_BP_DEVICE:
			case WAIT_PROGRAM_TRACKING_GENERATOR_BP_DEVICE:
			case TRACKING_GENERATOR_BP_DEVICE:
				result = "TG_BP   :";
				break;

			case BLANK_TRACKING_GENERATOR_CALIBRATOR_DEVICE:
			case WAIT_PROGRAM_TRACKING_GENERATOR_CALIBRATOR_DEVICE:
			case TRACKING_GENERATOR_CALIBRATOR_DEVICE:
				result = "TG_CLB  :";
				break;

			case BLANK_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE:
			case WAIT_PROGRAM_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE:
			case TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE:
				result = "TG_WA  :";
				break;

			// Negative or unlisted codes, such as 19, get this label instead of failing.
			default:
				result = "Unknown :";
				break;
		}

		return result;
	}
}
