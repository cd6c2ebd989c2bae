/*
 * Turns the inherited S11 amplitude into a standing wave ratio, kept in the same fixed-point
 * vertical scale.
 */
package com.talnelia.ssa.lib.managers.components.data;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;

public class SwrTrackingGeneratorMode extends S11TrackingGeneratorMode {

    public SwrTrackingGeneratorMode(int type) {
        super(type);
    }

    @Override
    public long getNormalizedAmplitude(long frequency, long amplitude) {
        long returnLostLongValue = super.getNormalizedAmplitude(frequency, amplitude);
        // Treats |value/divider| as a loss in dB: 20 gives s11 = 0.1 and SWR 1.1/0.9 ≈ 1.22, while
        // 0 gives s11 = 1 and an infinite ratio, which Math.round turns into Long.MAX_VALUE.
        double s11 = Math.pow(10, -Math.abs((double) returnLostLongValue / _settingsManager.getDivider(OrientationEnum.VERTICAL)) / 20.0);
        double standingWaveRatio = (1.0 + s11) / (1.0 - s11);
        return Math.round(standingWaveRatio * _settingsManager.getDivider(OrientationEnum.VERTICAL));
    }
}
