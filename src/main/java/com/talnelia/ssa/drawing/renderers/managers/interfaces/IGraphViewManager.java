/*
 * Declares the single callback through which a RenderingBuffer update arrives.
 */
package com.talnelia.ssa.drawing.renderers.managers.interfaces;

import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;

public interface IGraphViewManager {
    void update(RenderingBuffer data);
}
