/*
 * Plain float rectangle given by its left, top, right and bottom edges.
 */
package com.talnelia.ssa.drawing.renderers.data;

public class RegionArea
{
    public float left;
    public float top;
    public float right;
    public float bottom;
}
