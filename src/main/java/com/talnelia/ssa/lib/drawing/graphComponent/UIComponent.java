/*
 * Holds a drawable component's size, background color and combined projection-view matrix. Each
 * setter stores the given reference as is, and each getter returns it.
 */
package com.talnelia.ssa.lib.drawing.graphComponent;

import com.talnelia.ssa.lib.drawing.data.Color4f;

public class UIComponent {
    int _width;
    int _height;
    private float[] _projectionAndViewMatrix;
    private Color4f _backgroundColor;

    /**
     * Package-private, so only classes in this package can construct instances or subclass it.
     */
    UIComponent() {
    }

    public void recalculateMargin() {
    }

    public void setBackgroundColor(Color4f value) {
        _backgroundColor = value;
    }

    public Color4f getBackgroundColor() {
        return _backgroundColor;
    }

    public void setWidth(int value) {
        _width = value;
    }

    public int getWidth() {
        return _width;
    }

    public void setHeight(int value) {
        _height = value;
    }

    public int getHeight() {
        return _height;
    }

    public void setProjectionAndViewMatrix(float[] value) {
        _projectionAndViewMatrix = value;
    }

    /**
     * Readable only inside this package, though any caller may set it.
     */
    float[] getProjectionAndViewMatrix() {
        return _projectionAndViewMatrix;
    }
}
