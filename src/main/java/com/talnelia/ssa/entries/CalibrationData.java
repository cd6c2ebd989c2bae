/*
 * Holds one calibration point: a frequency, a base amplitude and a current amplitude, each a long
 * behind plain getters and setters.
 */
package com.talnelia.ssa.entries;

public class CalibrationData {

    protected long _frequency;
    protected long _baseAmplitude;
    protected long _currentAmplitude;

    /**
     * Starts false; no method here sets or clears it, so callers flag the entry by writing the
     * public field directly.
     */
    public boolean changed = false;

    public long getFrequency() {
        return _frequency;
    }

    public void setFrequency(long _frequency) {
        this._frequency = _frequency;
    }

    public long getBaseAmplitude() {
        return _baseAmplitude;
    }

    public void setBaseAmplitude(long _baseAmplitude) {
        this._baseAmplitude = _baseAmplitude;
    }

    public long getCurrentAmplitude() {
        return _currentAmplitude;
    }

    public void setCurrentAmplitude(long _amplitude) {
        this._currentAmplitude = _amplitude;
    }
}
