/*
 * Carries an orientation code, a stepped flag, an algorithm code, a new minimum and a new scale
 * factor in public fields set once by the constructor; run has an empty body, so running it does
 * nothing with these values.
 */
package com.talnelia.ssa.drawing.renderers.threads;

public class SpringParamThread implements Runnable {

    public int orientation;

    public boolean stepped;
    public int algorithm;
    public float newMin;
    public float newScaleFactor;

    public SpringParamThread(int _orientation, boolean _stepped, int _algorithm,
                                                                float _newMin, float _newScaleFactor) {
        orientation = _orientation;
        stepped = _stepped;
        algorithm = _algorithm;
        newMin = _newMin;
        newScaleFactor = _newScaleFactor;
    }

    public void run() {
    }
}
