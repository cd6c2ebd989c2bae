/*
 * Mutable pair of boolean flags, x and y, with copy and set helpers and equality based on the two
 * values.
 */
package com.talnelia.ssa.drawing.data;

public class PointB {
    public boolean x;
    public boolean y;

    public PointB() {
    }

    public PointB(boolean x, boolean y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies both flags; passing null throws NullPointerException.
     */
    public PointB(PointB point) {
        this.x = point.x;
        this.y = point.y;
    }

    public final void set(boolean x, boolean y) {
        this.x = x;
        this.y = y;
    }

    public final void set(PointB point) {
        this.x = point.x;
        this.y = point.y;
    }

    /**
     * Flips both flags, so (true, false) becomes (false, true).
     */
    public final void negate() {
        this.x = !this.x;
        this.y = !this.y;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Because of the getClass check, a subclass instance is never equal to a plain PointB.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        PointB point = (PointB) object;
        if (point.x != x) {
            return false;
        }
        if (point.y != y) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme, which gives four distinct hashes: (false, false) is 0,
        // (false, true) is 1, (true, false) is 31 and (true, true) is 32.
        int result = x ? 1 : 0;
        result = 31 * result + (y ? 1 : 0);
        return result;
    }

    /**
     * Compares against raw values without creating a PointB.
     */
    public final boolean equals(boolean xValue, boolean yValue) {
        return x == xValue && y == yValue;
    }
}
