/*
 * Carries an orientation code and a velocity in public fields set by the constructor; run() does
 * no work.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.threads;

public class FlingParamThread implements Runnable {
    public int orientation;
    public double velocity;

    public FlingParamThread(int orientation, double velocity) {
        this.orientation = orientation;
        this.velocity = velocity;
    }

    @Override
    public void run() {
    }
}
