/*
 * Holds a label's text, its (x, y) position and a selection flag, with constructor overloads that
 * default the flag to false.
 */
package com.talnelia.ssa.lib.drawing.data;

public class LabelInfo {
    /**
     * Package-private, so only classes in this package can create a label at the origin with text
     * "default".
     */
    LabelInfo() {
        text = "default";
        x = 0;
        y = 0;
        _isSelected = false;
    }

    public LabelInfo(String text, double x, double y) {
        this.text = text;
        this.x = x;
        this.y = y;
        _isSelected = false;
    }

    public LabelInfo(String text, double x, double y, boolean isSelected) {
        this.text = text;
        this.x = x;
        this.y = y;
        _isSelected = isSelected;
    }

    protected boolean _isSelected;
    public boolean getIsSelected() {
        return _isSelected;
    }
    /**
     * Package-private setter: code in this package, such as Marker, can change selection, while
     * outside code can only read it.
     */
    void setIsSelected(boolean newIsSelected) {
        _isSelected = newIsSelected;
    }

    public String text;
    public double x;
    public double y;
}
