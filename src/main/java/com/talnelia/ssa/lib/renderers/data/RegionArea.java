/*
 * Holds the left, right, top and bottom float edges of an area.
 */
package com.talnelia.ssa.lib.renderers.data;

public class RegionArea {
    public float left;
    public float right;
    public float top;
    public float bottom;
}
