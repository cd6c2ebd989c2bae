/*
 * Rotates three RenderingBuffer objects between a producer that fills them and a renderer that
 * draws them, using the state codes 0 free, 1 updating, 2 ready and 3 drawing. The producer
 * brackets its work with beginBufferUpdate and endBufferUpdate, and the renderer with
 * beginBufferDraw and endBufferDraw. Each pair must be called in that order, because the end
 * methods find their buffer by its state, not by reference. Every method runs its body inside
 * synchronized(_lock), so state changes from different threads happen one at a time.
 */
package com.talnelia.ssa.drawing.renderers.data;

import com.talnelia.ssa.SettingsManager;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RenderingBufferManager {
    protected ArrayList<RenderingBuffer> _renderingBuffers;

    protected final Lock _lock =  new ReentrantLock();

    /**
     * Always creates exactly three buffers, all in state 0. Their shapes stay null until init() is
     * called.
     */
    public RenderingBufferManager(SettingsManager settingsManager)
    {
        synchronized (_lock) {
            _renderingBuffers = new ArrayList<>();
            RenderingBuffer renderingBufferItem1 = new RenderingBuffer(settingsManager);
            RenderingBuffer renderingBufferItem2 = new RenderingBuffer(settingsManager);
            RenderingBuffer renderingBufferItem3 = new RenderingBuffer(settingsManager);
            _renderingBuffers.add(renderingBufferItem1);
            _renderingBuffers.add(renderingBufferItem2);
            _renderingBuffers.add(renderingBufferItem3);
        }
    }

    /**
     * Builds the shapes of every buffer while holding the lock, so no buffer can be handed out
     * halfway through this loop.
     */
    public void init()
    {
        synchronized (_lock) {
            for (int i = 0; i < _renderingBuffers.size(); i++) {
                RenderingBuffer renderingBuffer = _renderingBuffers.get(i);
                renderingBuffer.init();
            }
        }
    }

    /**
     * Picks the first buffer in list order that is in state 2 and marks it 3. Returns null when no
     * buffer is ready or the list is empty.
     */
    public RenderingBuffer beginBufferDraw()
    {
        synchronized (_lock) {
            RenderingBuffer result = null;
            if (_renderingBuffers != null && _renderingBuffers.size() != 0) {
                for (int i = 0; i < _renderingBuffers.size() && result == null; i++) {
                    RenderingBuffer item = _renderingBuffers.get(i);
                    if (item != null && item.getState() == 2)
                        result = item;
                }

                if (result == null) {
                    return null;
                } else {
                    result.setState(3);
                }
            }
            return result;
        }
    }
    /**
     * haveBufferReadyToDraw ends true only if some buffer is in state 2, since the loop stops at
     * the first one. If a newer frame is ready, the drawn buffer is freed. Otherwise it returns to
     * ready so the same frame is drawn again. Example: with A=3 and B=2, A becomes 0 and the next
     * beginBufferDraw takes B. With A=3 and the others at 0 or 1, A goes back to 2.
     */
    public void endBufferDraw()
    {
        synchronized (_lock) {
            if (_renderingBuffers.size() != 0) {
                boolean haveBufferReadyToDraw = false;
                for (int i = 0; i < _renderingBuffers.size() && !haveBufferReadyToDraw; i++) {
                    RenderingBuffer item = _renderingBuffers.get(i);
                    if (item.getState() == 2) {
                        haveBufferReadyToDraw = true;
                    } else {
                        haveBufferReadyToDraw = false;
                    }
                }

                for (int i = 0; i < _renderingBuffers.size(); i++) {
                    RenderingBuffer item = _renderingBuffers.get(i);
                    if (item.getState() == 3) {
                        if (haveBufferReadyToDraw) {
                            item.setState(0);
                        } else {
                            item.setState(2);
                        }
                        // Only the first buffer found in state 3 is released.
                        break;
                    }
                }
            }
        }
    }
    /**
     * Marks the first free buffer as updating. Returns null when none is free, for example when
     * one buffer is drawing, one is ready and one is updating.
     */
    public RenderingBuffer beginBufferUpdate()
    {
        synchronized (_lock) {
            RenderingBuffer result = null;
            if (_renderingBuffers != null && _renderingBuffers.size() != 0) {
                for (int i = 0; i < _renderingBuffers.size() && result == null; i++) {
                    RenderingBuffer item = _renderingBuffers.get(i);
                    if (item.getState() == 0)
                        result = item;
                }

                if (result == null) {
                    return null;
                } else {
                    result.setState(1);
                }
            }
            return result;
        }
    }
    /**
     * Older ready frames are freed first, and then every updating buffer becomes ready. With the
     * loops swapped, the frame that just finished would be freed at once.
     */
    public void endBufferUpdate()
    {
        synchronized (_lock) {
            if (_renderingBuffers.size() != 0) {
                for (int i = 0; i < _renderingBuffers.size(); i++) {
                    RenderingBuffer item = _renderingBuffers.get(i);
                    if (item.getState() == 2) {
                        item.setState(0);
                    }
                }

                for (int i = 0; i < _renderingBuffers.size(); i++) {
                    RenderingBuffer item = _renderingBuffers.get(i);
                    if (item.getState() == 1) {
                        item.setState(2);
                    }
                }
            }
        }
    }
}
