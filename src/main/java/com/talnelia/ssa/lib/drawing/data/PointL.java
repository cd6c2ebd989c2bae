package com.talnelia.ssa.lib.drawing.data;

/**
 * A point with long coordinates, such as a frequency and an amplitude; both default to 0.
 */
public class PointL {
    public long x;
    public long y;

    public PointL() {
    }

    public PointL(long x, long y) {
        this.x = x;
        this.y = y;
    }
}
