/*
 * Holds an orientation code and a velocity in public fields set by the constructor; run has an
 * empty body.
 */
package com.talnelia.ssa.drawing.renderers.threads;

public class FlingParamThread implements Runnable {

    public int orientation;
    public double velocity;

    public FlingParamThread(int _orientation, double _velocity) {
        orientation = _orientation;
        velocity = _velocity;
    }

    public void run() {
    }
}
