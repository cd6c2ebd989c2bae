/*
 * Holds one calibration point: a frequency together with a base amplitude and a current amplitude,
 * each a plain long behind its own getter and setter.
 */
package com.talnelia.ssa.lib.entries;

public class CalibrationData
{
    /**
     * No setter touches this public flag, so callers set and clear it themselves.
     */
    public boolean changed = false;

    private long _frequency;
    private long _baseAmplitude;
    private long _currentAmplitude;

    public long getFrequency() { return _frequency; }
    public void setFrequency(long frequency) { _frequency = frequency; }

    public long getBaseAmplitude() { return _baseAmplitude; }
    public void setBaseAmplitude(long baseAmplitude) { _baseAmplitude = baseAmplitude; }

    public long getCurrentAmplitude() { return _currentAmplitude; }
    public void setCurrentAmplitude(long currentAmplitude) { _currentAmplitude = currentAmplitude; }
}
