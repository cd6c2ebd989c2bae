/*
 * Holds the four side widths of a margin as mutable public fields. The getter and setter pairs
 * read and write those same fields, so a change made either way is seen by the other.
 */
package com.talnelia.ssa.lib.drawing.data;

/**
 * All four sides default to 0.0.
 */
public class Margin {
    public double left = 0.0;
    public double right = 0.0;
    public double top = 0.0;
    public double bottom = 0.0;

    public Margin(){
    }

    /**
     * Gives all four sides the same value, so Margin(3) gives left, right, top and bottom of 3;
     * negative or NaN sizes are stored as given.
     */
    public Margin(double size) {
        this.left = size;
        this.right = size;
        this.top = size;
        this.bottom = size;
    }

    /**
     * For example, Margin(4, 2) gives left = right = 4 and top = bottom = 2.
     */
    public Margin(double sizeX, double sizeY) {
        this.left = sizeX;
        this.right = sizeX;
        this.top = sizeY;
        this.bottom = sizeY;
    }

    /**
     * Arguments go left, right, top, bottom, which is not the clockwise order.
     */
    public Margin(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getBottom() {
        return bottom;
    }

    /**
     * Like the other setters and the constructors, this stores the value without any range check.
     */
    public void setBottom(double bottom) {
        this.bottom = bottom;
    }
}
