/*
 * Carries an orientation, a stepped flag, an algorithm code, a new minimum and a new scale factor
 * in public fields set by the constructor; run() does no work.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.threads;

public class SpringParamThread implements Runnable {
    public int orientation;
    public boolean stepped;
    public int algorithm;
    public long newMin;
    public double newScaleFactor;

    public SpringParamThread(int orientation, boolean stepped, int algorithm, long newMin, double newScaleFactor) {
        this.orientation = orientation;
        this.stepped = stepped;
        this.algorithm = algorithm;
        this.newMin = newMin;
        this.newScaleFactor = newScaleFactor;
    }

    @Override
    public void run() {
    }
}
