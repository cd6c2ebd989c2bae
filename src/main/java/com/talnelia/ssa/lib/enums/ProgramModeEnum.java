/*
 * Program modes as distinct powers of two, so several modes can be combined in one int with
 * bitwise OR and tested with bitwise AND.
 */
package com.talnelia.ssa.lib.enums;

public class ProgramModeEnum {
   /**
    * NONE is 1, not 0, so it is a flag of its own; a mask of 0 has no mode set at all.
    */
   public static final int NONE = 1;
   public static final int ANALYZER = 2;
   public static final int GENERATOR = 4;
   public static final int TRACKING_GENERATOR = 8;
   public static final int TRACKING_GENERATOR_BP = 16;
   public static final int TRACKING_GENERATOR_CALIBRATOR = 32;
   public static final int TRACKING_GENERATOR_WITHOUT_AMPLIFIER = 64;
   public static final int UNIVERSAL_DEVICE = 128;
   public static final int UNIVERSAL_CALIBRATOR_DEVICE = 256;
   public static final int ONLINE = 512;
   public static final int FROM_FILE = 1024;
   public static final int FREQUENCY_MERGE = 2048;
   public static final int TRACKING = 4096;
}
