/*
 * Declares one update call that receives a RenderingBuffer.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces;

import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;

public interface IGraphViewManager {
    void update(RenderingBuffer buffer);
}
