/*
 * Sets the marker-frequency input limits from the horizontal axis limits, scaled by the axis
 * divider.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.utils.Util;

public class MarkerFrequencyInputFragment extends FrequencyInputFragment {
    @Override
    protected double getMinLimit() {
        return ((double) _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
    }

    @Override
    protected double getMaxLimit() {
        // The max limit goes through virtualFrequencyToReal only while a frequency merge is
        // active. The min limit never does.
        return (_settingsManager.getActiveFrequencyMerge() == null ? (double) (_settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL)) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL) : (double) (Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL))) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
    }
}
