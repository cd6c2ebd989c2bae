/*
 * USB vendor and product id constants held as plain ints. Several names share a value: PRODUCT_ID,
 * SSA_PRODUCT_ID and ANALYZER_PRODUCT_ID are all 0x5740. A product id read from a device therefore
 * cannot tell these names apart.
 */
package com.talnelia.ssa.lib.managers.dataManager.enums;

public class UsbDeviceParamsEnum {
    public static final int VENDOR_ID = 0x0483;

    public static final int PRODUCT_ID = 0x5740;
    public static final int SSA_PRODUCT_ID = 0x5740;
    public static final int GENERATOR_PRODUCT_ID = 0x5741;
    public static final int TRACKING_GENERATOR_PRODUCT_ID = 0x5742;
    public static final int TRACKING_GENERATOR_BP_PRODUCT_ID = 0x5743;
    public static final int TRACKING_GENERATOR_CLB_PRODUCT_ID = 0x5744;
    public static final int TRACKING_GENERATOR_WA_PRODUCT_ID = 0x5745;
    /**
     * From here the SSA_ names repeat the generator ids one for one; SSA_CLB_PRODUCT_ID equals
     * GENERATOR_PRODUCT_ID at 0x5741.
     */
    public static final int SSA_CLB_PRODUCT_ID = 0x5741;
    public static final int SSA_TG_PRODUCT_ID = 0x5742;
    public static final int SSA_TG_BP_PRODUCT_ID = 0x5743;
    public static final int SSA_TG_CLB_PRODUCT_ID = 0x5744;
    public static final int SSA_TG_WA_PRODUCT_ID = 0x5745;
    /**
     * These match SSA_UNV_PRODUCT_ID and SSA_UNV_CLB_PRODUCT_ID below.
     */
    public static final int UNIVERSAL_DEVICE_ID = 0x5746;
    public static final int UNIVERSAL_CLB_DEVICE_ID = 0x5747;
    public static final int ANALYZER_PRODUCT_ID = 0x5740;
    public static final int SSA_UNV_PRODUCT_ID = 0x5746;
    public static final int SSA_UNV_CLB_PRODUCT_ID = 0x5747;
}
