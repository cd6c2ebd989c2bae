/*
 * Sets the delta-marker frequency limits relative to the base marker (id 0). Each limit is
 * measured from that marker's real frequency to the horizontal axis bound and scaled by the axis
 * divider.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.utils.Util;

public class MarkerDeltaFrequencyInputFragment extends FrequencyOffsetInputFragment {
    @Override
    protected double getLimit(String limitName) {
        // If there is no base marker, both limits stay 0.
        Marker baseMarker = _settingsManager.getMarkerById(0);
        double limit = 0;
        if (baseMarker != null) {
            if (limitName.contentEquals("Max")) {
                // For example, with an axis max of 6000, a base marker at real frequency 2000 and
                // a divider of 1000, the limit is (6000 − 2000) / 1000 = 4.
                limit = (double) (_settingsManager.getMax(OrientationEnum.HORIZONTAL) - Util.virtualFrequencyToReal(_settingsManager, baseMarker.getFrequency())) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL);
            } else {
                if (limitName.contentEquals("Min")) {
                    limit = (double) (_settingsManager.getMin(OrientationEnum.HORIZONTAL) - Util.virtualFrequencyToReal(_settingsManager, baseMarker.getFrequency())) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL);
                }
            }
        }
        return limit;
    }
}
