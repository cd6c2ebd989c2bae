/*
 * Mutable pair of boolean flags, x and y, with setters, a direct comparison against two booleans,
 * and equals and hashCode that agree with each other.
 */
package com.talnelia.ssa.lib.drawing.data;

import org.jetbrains.annotations.Contract;

//имитация класса PointF, но работа с bool-значениями:
public class PointB {
    public boolean x;
    public boolean y;

    public PointB(boolean x, boolean y) {
        this.x = x;
        this.y = y;
    }

    ///Установка значений
    public final void set(boolean x, boolean y) {
        this.x = x;
        this.y = y;
    }
    ///Установка значений на основании другого объекта класса
    public final void set(PointB p) {
        // Copies both flags. p must be non-null or the field read throws NullPointerException.
        x = p.x;
        y = p.y;
    }

    @Contract(pure = true)
    public final boolean equals(boolean x, boolean y) {
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain PointB.
        if (o == null || getClass() != o.getClass()) return false;

        PointB pointB = (PointB) o;

        if (x != pointB.x) return false;
        return y == pointB.y;
    }

    @Override
    public int hashCode() {
        // Booleans count as 0 or 1 and combine as 31*x + y, so (false, true) gives 1, (true,
        // false) gives 31 and (true, true) gives 32.
        int result = (x ? 1 : 0);
        result = 31 * result + (y ? 1 : 0);
        return result;
    }
}
