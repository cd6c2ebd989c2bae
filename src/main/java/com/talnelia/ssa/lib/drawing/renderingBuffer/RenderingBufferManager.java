/*
 * Rotates three RenderingBuffers between one writer and one reader by their state values:
 * beginBufferUpdate takes a free buffer (0 to 1), endBufferUpdate publishes it (1 to 2),
 * beginBufferDraw takes the ready buffer (2 to 3), and endBufferDraw releases it (3 to 0, or back
 * to 2). Every transition runs under one lock, so state checks and changes never interleave
 * between threads. The end methods take no buffer argument; they act on whichever buffer is in the
 * matching state, so each begin must be paired with its own end. init() must run after
 * construction so that the buffers have shape models.
 */
package com.talnelia.ssa.lib.drawing.renderingBuffer;

import com.talnelia.ssa.lib.managers.SettingsManager;

import java.util.ArrayList;

public class RenderingBufferManager {

    private ArrayList<RenderingBuffer> _renderingBuffers;

    private final Object _lock = new Object();

    /**
     * Always creates exactly three buffers, so one can be drawn, one can stay ready and one can be
     * written at the same time.
     */
    public RenderingBufferManager(SettingsManager settingsManager) {
        synchronized (_lock) {
            _renderingBuffers = new ArrayList<>();

            RenderingBuffer renderingBuffer0 = new RenderingBuffer(settingsManager);
            RenderingBuffer renderingBuffer1 = new RenderingBuffer(settingsManager);
            RenderingBuffer renderingBuffer2 = new RenderingBuffer(settingsManager);

            _renderingBuffers.add(renderingBuffer0);
            _renderingBuffers.add(renderingBuffer1);
            _renderingBuffers.add(renderingBuffer2);
        }
    }

    public void init() {
        synchronized (_lock) {
            for (int index = 0; index < _renderingBuffers.size(); index++) {
                RenderingBuffer buffer = _renderingBuffers.get(index);
                buffer.init();
            }
        }
    }

    /* Возвращает буфер, готовый к отрисовке. Может вернуть null, если таковой буфер
        отсутствует */

    public RenderingBuffer beginBufferDraw() {
        // Picks the first buffer in state 2 and marks it 3. Returns null when no frame is ready,
        // for example with states [0,1,0].
        synchronized (_lock) {
            if ((_renderingBuffers == null) || (_renderingBuffers.size() == 0)) {
                return null;
            }

            RenderingBuffer buffer = null;
            for (int index = 0; (index < _renderingBuffers.size()) && buffer == null; index++) {
                RenderingBuffer buf = _renderingBuffers.get(index);
                if ((buf != null) && (buf.getState() == 2)) {
                    buffer = buf;
                }
            }

            if (buffer == null) {
                return null;
            }

            buffer.setState(3);

            return buffer;
        }
    }

    public void endBufferDraw() {
        synchronized (_lock) {
            if (_renderingBuffers.size() == 0) {
                return;
            }

            // The loop stops at the first buffer in state 2, so isExists ends true exactly when
            // any buffer is ready.
            boolean isExists = false;
            for (int index = 0; (index < _renderingBuffers.size()) && !isExists; index++) {
                RenderingBuffer buffer = _renderingBuffers.get(index);
                if (buffer.getState() == 2) {
                    isExists = true;
                } else {
                    isExists = false;
                }
            }

            // Only the first buffer in state 3 changes. If a newer ready frame exists it becomes
            // free, so [3,2,0] becomes [0,2,0]; if none exists it goes back to ready so it can be
            // drawn again, so [3,1,0] becomes [2,1,0].
            for (int index = 0; index < _renderingBuffers.size(); index++) {
                RenderingBuffer buffer = _renderingBuffers.get(index);
                if (buffer.getState() != 3) {
                    continue;
                }

                if (isExists) {
                    buffer.setState(0);
                } else {
                    buffer.setState(2);
                }

                return;
            }
        }
    }

    /**
     * Takes the first free buffer and marks it 1. With states [3,2,0] it picks the third; if no
     * buffer is free, it returns null and the caller gets no buffer to write.
     */
    public RenderingBuffer beginBufferUpdate() {
        synchronized (_lock) {
            if ((_renderingBuffers == null) || (_renderingBuffers.size() == 0)) {
                return null;
            }

            RenderingBuffer buffer = null;
            for (int index = 0; (index < _renderingBuffers.size()) && buffer == null; index++) {
                RenderingBuffer buf = _renderingBuffers.get(index);
                if (buf.getState() == 0) {
                    buffer = buf;
                }
            }

            if (buffer == null) {
                return null;
            }

            buffer.setState(1);

            return buffer;
        }
    }

    public void endBufferUpdate() {
        synchronized (_lock) {
            if (_renderingBuffers.size() == 0) {
                return;
            }

            // First the older ready frame is dropped back to free, and then the buffer being
            // written becomes the only ready one. For example, [2,1,3] becomes [0,2,3]. Doing
            // these two loops in the other order would demote the frame just published.
            for (int index = 0; index < _renderingBuffers.size(); index++) {
                RenderingBuffer buffer = _renderingBuffers.get(index);
                if (buffer.getState() == 2) {
                    buffer.setState(0);
                }
            }

            for (int index = 0; index < _renderingBuffers.size(); index++) {
                RenderingBuffer buffer = _renderingBuffers.get(index);
                if (buffer.getState() == 1) {
                    buffer.setState(2);
                }
            }
        }
    }


}
