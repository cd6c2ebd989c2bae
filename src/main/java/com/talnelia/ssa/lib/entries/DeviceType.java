/*
 * Defines integer device codes and static lookups over them. The codes come in eight families of
 * three consecutive values: blank, wait-program and full-function, for example 4, 5 and 6 for the
 * generator. Full-function codes are derived from a device name, a product id or the program mode
 * held by ProgramModeManager. The remaining methods map any code to its family's log label or
 * database id, or test which of the three stages it belongs to. The class keeps no mutable state
 * of its own, so the methods have no required call order.
 */
package com.talnelia.ssa.lib.entries;

import com.talnelia.ssa.lib.managers.ProgramModeManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceType
{
    /**
     * Every lookup that finds no match returns NONE, and it maps to database id 0.
     */
    public static final int NONE = 0;
    /**
     * Within each family the blank code is 3k+1, the wait-program code 3k+2 and the full code
     * 3k+3, where k is the family index from 0 to 7. The switches and predicates below list every
     * value explicitly, so a new family needs entries in each of them.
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
    /**
     * The full BP code is produced only by getDeviceType(int) and getDeviceType().
     */
    public static final int BLANK_TRACKING_GENERATOR_BP_DEVICE = 10;
    public static final int WAIT_PROGRAM_TRACKING_GENERATOR_BP_DEVICE = 11;
    public static final int TRACKING_GENERATOR_BP_DEVICE = 12;
    public static final int BLANK_TRACKING_GENERATOR_CALIBRATOR_DEVICE = 13;
    public static final int WAIT_PROGRAM_TRACKING_GENERATOR_CALIBRATOR_DEVICE = 14;
    public static final int TRACKING_GENERATOR_CALIBRATOR_DEVICE = 15;
    public static final int BLANK_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE = 16;
    public static final int WAIT_PROGRAM_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE = 17;
    public static final int TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE = 18;
    public static final int BLANK_UNIVERSAL_DEVICE = 19;
    public static final int WAIT_PROGRAM_UNIVERSAL_DEVICE = 20;
    public static final int UNIVERSAL_DEVICE = 21;
    public static final int BLANK_UNIVERSAL_CALIBRATOR_DEVICE = 22;
    public static final int WAIT_PROGRAM_UNIVERSAL_CALIBRATOR_DEVICE = 23;
    public static final int UNIVERSAL_CALIBRATOR_DEVICE = 24;

    /**
     * These patterns are applied with matches(), so the whole name must fit. "SS?A" accepts both
     * "TALNELIA_SA_" and "TALNELIA_SSA_" followed by 2 to 4 digits, for example "TALNELIA_SSA_24".
     */
    private static final String SPECTRUM_ANALYZER_DEVICE_NAME_PATTERN_STRING = "TALNELIA_SS?A_[0-9]{2,4}";
    private static final String GENERATOR_DEVICE_NAME_PATTERN_STRING = "TALNELIA_CLB_[0-9]{2,4}";
    /**
     * Tracking-generator and universal names need exactly four digits, while analyzer and
     * generator names accept two to four. So "TALNELIA_SSA_TG_123" matches nothing and gives NONE.
     */
    private static final String TRACKING_GENERATOR_DEVICE_NAME_PATTERN_STRING = "TALNELIA_SSA_TG_[0-9]{4}";
    private static final String TRACKING_GENERATOR_CALIBRATOR_DEVICE_NAME_PATTERN_STRING = "TALNELIA_SSA_TG_CLB_[0-9]{4}";
    private static final String TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE_NAME_PATTERN_STRING = "TALNELIA_SSA_TG_WA_[0-9]{4}";
    private static final String UNIVERSAL_DEVICE_NAME_PATTERN_STRING = "TALNELIA_SSA_UNV_[0-9]{4}";
    private static final String UNIVERSAL_CALIBRATOR_DEVICE_NAME_PATTERN_STRING = "TALNELIA_SSA_UNV_CLB_[0-9]{4}";

    /**
     * Compiled once at class load; Pattern instances are immutable and reused, while getDeviceType
     * builds a new Matcher on each call.
     */
    private static final Pattern _spectrum_analyzer_device_name_pattern = Pattern.compile(SPECTRUM_ANALYZER_DEVICE_NAME_PATTERN_STRING);
    private static final Pattern _generator_device_name_pattern = Pattern.compile(GENERATOR_DEVICE_NAME_PATTERN_STRING);
    private static final Pattern _tracking_generator_device_name_pattern = Pattern.compile(TRACKING_GENERATOR_DEVICE_NAME_PATTERN_STRING);
    private static final Pattern _tracking_generator_calibrator_device_name_pattern = Pattern.compile(TRACKING_GENERATOR_CALIBRATOR_DEVICE_NAME_PATTERN_STRING);
    private static final Pattern _tracking_generator_without_amplifier_device_name_pattern = Pattern.compile(TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE_NAME_PATTERN_STRING);

    private static final Pattern _universal_device_name_pattern = Pattern.compile(UNIVERSAL_DEVICE_NAME_PATTERN_STRING);
    private static final Pattern _universal_calibrator_device_name_pattern = Pattern.compile(UNIVERSAL_CALIBRATOR_DEVICE_NAME_PATTERN_STRING);

    /**
     * Gives a padded label for log lines, and all three stages of a family share one label, so the
     * log does not show the stage. Example: WAIT_PROGRAM_TRACKING_GENERATOR_DEVICE (8) gives "TG
     * :". Codes outside 0 to 24 give "Unknown :".
     */
    public static String getShortNameForLog(int deviceType)
    {
        String result;
        switch (deviceType)
        {
            case NONE: result = "None    :"; break;
            case BLANK_SPECTRUM_ANALYZER_DEVICE:
            case WAIT_PROGRAM_SPECTRUM_ANALYZER_DEVICE:
            case SPECTRUM_ANALYZER_DEVICE: result = "SSA     :"; break;
            case BLANK_GENERATOR_DEVICE:
            case WAIT_PROGRAM_GENERATOR_DEVICE:
            case GENERATOR_DEVICE: result = "CLB     :"; break;
            case BLANK_TRACKING_GENERATOR_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_DEVICE:
            case TRACKING_GENERATOR_DEVICE: result = "TG      :"; break;
            case BLANK_TRACKING_GENERATOR_BP_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_BP_DEVICE:
            case TRACKING_GENERATOR_BP_DEVICE: result = "TG_BP   :"; break;
            case BLANK_TRACKING_GENERATOR_CALIBRATOR_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_CALIBRATOR_DEVICE:
            case TRACKING_GENERATOR_CALIBRATOR_DEVICE: result = "TG_CLB  :"; break;
            case BLANK_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE:
            case TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE: result = "TG_WA  :"; break;
            case BLANK_UNIVERSAL_DEVICE:
            case WAIT_PROGRAM_UNIVERSAL_DEVICE:
            case UNIVERSAL_DEVICE: result = "TG_UNV  :"; break;
            case BLANK_UNIVERSAL_CALIBRATOR_DEVICE:
            case WAIT_PROGRAM_UNIVERSAL_CALIBRATOR_DEVICE:
            case UNIVERSAL_CALIBRATOR_DEVICE: result = "TG_UNV_CLB  :"; break;
            default: result = "Unknown :";
        }

        return result;
    }

    /**
     * Maps a code to its family number 1 to 8, which for codes 1 to 24 equals (deviceType + 2) / 3
     * in integer division. Example: BLANK_TRACKING_GENERATOR_CALIBRATOR_DEVICE (13) gives 15 / 3 =
     * 5. NONE and unknown codes both give 0, so the result cannot tell them apart.
     */
    public static int getDataBaseDeviceId(int deviceType)
    {
        int dataBaseDeviceType;
        switch (deviceType)
        {
            case NONE: dataBaseDeviceType = 0; break;
            case BLANK_SPECTRUM_ANALYZER_DEVICE:
            case WAIT_PROGRAM_SPECTRUM_ANALYZER_DEVICE:
            case SPECTRUM_ANALYZER_DEVICE: dataBaseDeviceType = 1; break;
            case BLANK_GENERATOR_DEVICE:
            case WAIT_PROGRAM_GENERATOR_DEVICE:
            case GENERATOR_DEVICE: dataBaseDeviceType = 2; break;
            case BLANK_TRACKING_GENERATOR_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_DEVICE:
            case TRACKING_GENERATOR_DEVICE: dataBaseDeviceType = 3; break;
            case BLANK_TRACKING_GENERATOR_BP_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_BP_DEVICE:
            case TRACKING_GENERATOR_BP_DEVICE: dataBaseDeviceType = 4; break;
            case BLANK_TRACKING_GENERATOR_CALIBRATOR_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_CALIBRATOR_DEVICE:
            case TRACKING_GENERATOR_CALIBRATOR_DEVICE: dataBaseDeviceType = 5; break;
            case BLANK_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE:
            case WAIT_PROGRAM_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE:
            case TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE: dataBaseDeviceType = 6; break;
            case BLANK_UNIVERSAL_DEVICE:
            case WAIT_PROGRAM_UNIVERSAL_DEVICE:
            case UNIVERSAL_DEVICE: dataBaseDeviceType = 7; break;
            case BLANK_UNIVERSAL_CALIBRATOR_DEVICE:
            case WAIT_PROGRAM_UNIVERSAL_CALIBRATOR_DEVICE:
            case UNIVERSAL_CALIBRATOR_DEVICE: dataBaseDeviceType = 8; break;
            default: dataBaseDeviceType = 0;
        }

        return dataBaseDeviceType;
    }

    /**
     * Detects the device type from a name string. Null, empty or non-matching names give NONE. The
     * patterns do not overlap under whole-name matching, so at most one branch assigns. For
     * example, "TALNELIA_SSA_TG_1234" fails the analyzer pattern because "TG" is not digits. Only
     * full-device codes are returned, and no pattern yields TRACKING_GENERATOR_BP_DEVICE.
     */
    public static int getDeviceType(final String deviceName)
    {
        int deviceType = NONE;
        if(deviceName != null && !deviceName.isEmpty())
        {
            Matcher matcher = _spectrum_analyzer_device_name_pattern.matcher(deviceName);
            if (matcher.matches())
            {
                deviceType = DeviceType.SPECTRUM_ANALYZER_DEVICE;
            }

            // Generator names put CLB directly after TALNELIA_, as in "TALNELIA_CLB_12", which the
            // analyzer pattern rejects.
            if (_generator_device_name_pattern.matcher(deviceName).matches())
            {
                deviceType = DeviceType.GENERATOR_DEVICE;
            }

            if (_tracking_generator_device_name_pattern.matcher(deviceName).matches())
            {
                deviceType = DeviceType.TRACKING_GENERATOR_DEVICE;
            }

            // For example, "TALNELIA_SSA_TG_CLB_1234" fails the plain tracking-generator pattern
            // because "CLB_1234" is not four digits, so only this check matches it.
            if (_tracking_generator_calibrator_device_name_pattern.matcher(deviceName).matches())
            {
                deviceType = DeviceType.TRACKING_GENERATOR_CALIBRATOR_DEVICE;
            }

            if (_tracking_generator_without_amplifier_device_name_pattern.matcher(deviceName).matches())
            {
                deviceType = DeviceType.TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE;
            }

            if (_universal_device_name_pattern.matcher(deviceName).matches())
            {
                deviceType = DeviceType.UNIVERSAL_DEVICE;
            }

            if (_universal_calibrator_device_name_pattern.matcher(deviceName).matches())
            {
                deviceType = DeviceType.UNIVERSAL_CALIBRATOR_DEVICE;
            }
        }

        return deviceType;
    }

    /**
     * Maps the eight consecutive product ids 0x5740 to 0x5747 onto the full codes, in the same
     * family order as the constants. Example: 0x5743 gives TRACKING_GENERATOR_BP_DEVICE (12). Any
     * other id gives NONE.
     */
    public static int getDeviceType(int productId)
    {
        int deviceType;
        switch (productId)
        {
            case 0x5740: deviceType = DeviceType.SPECTRUM_ANALYZER_DEVICE; break;
            case 0x5741: deviceType = DeviceType.GENERATOR_DEVICE; break;
            case 0x5742: deviceType = DeviceType.TRACKING_GENERATOR_DEVICE; break;
            case 0x5743: deviceType = DeviceType.TRACKING_GENERATOR_BP_DEVICE; break;
            case 0x5744: deviceType = DeviceType.TRACKING_GENERATOR_CALIBRATOR_DEVICE; break;
            case 0x5745: deviceType = DeviceType.TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE; break;
            case 0x5746: deviceType = DeviceType.UNIVERSAL_DEVICE; break;
            case 0x5747: deviceType = DeviceType.UNIVERSAL_CALIBRATOR_DEVICE; break;
            default: deviceType = DeviceType.NONE;
        }

        return deviceType;
    }

    /**
     * Reads the program mode from the ProgramModeManager singleton and tests bits 0x02 through
     * 0x100 in ascending order, so the lowest set bit among them decides. Example: mode 0x0C has
     * bits 0x04 and 0x08 set and gives GENERATOR_DEVICE. Bit 0x01 and bits above 0x100 are never
     * tested, so mode 0x01 alone gives NONE.
     */
    public static int getDeviceType()
    {
        int deviceType;
        int programMode = ProgramModeManager.getInstance().getProgramMode();
        if ((programMode & 0x02) != 0)
        {
            deviceType = DeviceType.SPECTRUM_ANALYZER_DEVICE;
        }
        else if ((programMode & 0x04) != 0)
        {
            deviceType = DeviceType.GENERATOR_DEVICE;
        }
        else if ((programMode & 0x08) != 0)
        {
            deviceType = DeviceType.TRACKING_GENERATOR_DEVICE;
        }
        else if ((programMode & 0x10) != 0)
        {
            deviceType = DeviceType.TRACKING_GENERATOR_BP_DEVICE;
        }
        else if ((programMode & 0x20) != 0)
        {
            deviceType = DeviceType.TRACKING_GENERATOR_CALIBRATOR_DEVICE;
        }
        else if ((programMode & 0x40) != 0)
        {
            deviceType = DeviceType.TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE;
        }
        else if ((programMode & 0x80) != 0)
        {
            deviceType = DeviceType.UNIVERSAL_DEVICE;
        }
        else if ((programMode & 0x100) != 0)
        {
            deviceType = DeviceType.UNIVERSAL_CALIBRATOR_DEVICE;
        }
        else
        {
            deviceType = DeviceType.NONE;
        }

        return deviceType;
    }

    /**
     * True only for the eight blank codes 1, 4, 7 and so on up to 22. For any code from 1 to 24,
     * exactly one of isBlankDevice, isWaitProgramDevice and isFullFunctionalDevice is true; NONE
     * and unknown codes make all three false.
     */
    public static boolean isBlankDevice(int deviceType)
    {
        return deviceType == BLANK_SPECTRUM_ANALYZER_DEVICE ||
                deviceType == DeviceType.BLANK_GENERATOR_DEVICE ||
                deviceType == DeviceType.BLANK_TRACKING_GENERATOR_DEVICE ||
                deviceType == DeviceType.BLANK_TRACKING_GENERATOR_BP_DEVICE ||
                deviceType == DeviceType.BLANK_TRACKING_GENERATOR_CALIBRATOR_DEVICE ||
                deviceType == DeviceType.BLANK_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE ||
                deviceType == DeviceType.BLANK_UNIVERSAL_DEVICE ||
                deviceType == DeviceType.BLANK_UNIVERSAL_CALIBRATOR_DEVICE;
    }

    /**
     * True only for the wait-program codes, the middle value of each family: 2, 5, 8 and so on up
     * to 23.
     */
    public static boolean isWaitProgramDevice(int deviceType)
    {
        return deviceType == DeviceType.WAIT_PROGRAM_SPECTRUM_ANALYZER_DEVICE ||
                deviceType == DeviceType.WAIT_PROGRAM_GENERATOR_DEVICE ||
                deviceType == DeviceType.WAIT_PROGRAM_TRACKING_GENERATOR_DEVICE ||
                deviceType == DeviceType.WAIT_PROGRAM_TRACKING_GENERATOR_BP_DEVICE ||
                deviceType == DeviceType.WAIT_PROGRAM_TRACKING_GENERATOR_CALIBRATOR_DEVICE ||
                deviceType == DeviceType.WAIT_PROGRAM_TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE ||
                deviceType == DeviceType.WAIT_PROGRAM_UNIVERSAL_DEVICE ||
                deviceType == DeviceType.WAIT_PROGRAM_UNIVERSAL_CALIBRATOR_DEVICE;
    }

    /**
     * True only for the full codes 3, 6, 9 and so on up to 24. Apart from NONE, these are the only
     * values the three getDeviceType methods return.
     */
    public static boolean isFullFunctionalDevice(int deviceType)
    {
        return deviceType == DeviceType.SPECTRUM_ANALYZER_DEVICE ||
                deviceType == DeviceType.GENERATOR_DEVICE ||
                deviceType == DeviceType.TRACKING_GENERATOR_DEVICE ||
                deviceType == DeviceType.TRACKING_GENERATOR_BP_DEVICE ||
                deviceType == DeviceType.TRACKING_GENERATOR_CALIBRATOR_DEVICE ||
                deviceType == DeviceType.TRACKING_GENERATOR_WITHOUT_AMPLIFIER_DEVICE ||
                deviceType == DeviceType.UNIVERSAL_DEVICE ||
                deviceType == DeviceType.UNIVERSAL_CALIBRATOR_DEVICE;
    }
}
