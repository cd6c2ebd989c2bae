/*
 * Keeps an OpenGL graph's border, grid lines, range separators and grid labels in step with the
 * settings, and draws them each frame. A settings-changed message or a surface resize marks items
 * in a change bitmask and calls updateView, which runs the update task on the calling thread. The
 * task takes a rendering buffer, snapshots the settings, has the coordinate-system manager rebuild
 * the geometry into it, and stores the results in the "NewValue" fields. applyNewValues then
 * copies those into the live fields that onDrawFrame hands to the manager. Both the copy and the
 * draw hold the monitor of _updateNewValueLock, so a frame never sees half-swapped geometry.
 */
package com.talnelia.ssa.drawing.renderers;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;

import com.talnelia.ssa.R;
import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.data.Color4f;
import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.labels.GlFontLabelManager;
import com.talnelia.ssa.drawing.renderers.data.GlLabelInfo;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferManager;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.managers.GraphViewCoordinateSystemManager;
import com.talnelia.ssa.drawing.renderers.shapes.GlPolygonLine;
import com.talnelia.ssa.drawing.renderers.utils.GlUtil;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseGraphRenderer extends UIRenderer {
    protected Handler _graphHandler;

    protected SettingsManager _settingsManager;
    protected RenderingBufferManager _renderingBufferManager;

    /**
     * Built in the constructor and given to the settings manager in init; a message with what == 0
     * re-checks the grid with label updates on.
     */
    private Handler _settingsChanged;

    /**
     * Only its object monitor is used, through synchronized blocks in onDrawFrame and
     * applyNewValues; lock() is never called on it here.
     */
    protected final Lock _updateNewValueLock = new ReentrantLock();
    protected int _changedItemsMask; // a bitmask of items which need update: 1 - border, 2 - grid lines and labels, 4 - step

    /**
     * Time in milliseconds of the last view-info broadcast sent by sendMinChangedMessage, used to
     * throttle those broadcasts.
     */
    protected long _lastMinLabelUpdate = 0;
    protected final long _minLabelUpdateTimeOutInMilliSeconds = 100;

    protected GlPolygonLine _graphBorder;
    protected GlPolygonLine _graphCoordinateSystemLines;
    protected GlPolygonLine _graphCoordinateSystemRangeSeparatorsLines;
    protected ArrayList<GlLabelInfo> _gridLabelInfo;
    /**
     * The four "NewValue" fields are staging copies written by
     * updateGraphViewCoordinateSystemManager and moved into the live fields above only by
     * applyNewValues.
     */
    protected GlPolygonLine _graphBorderNewValue;
    protected GlPolygonLine _graphCoordinateSystemLinesNewValue;
    protected GlPolygonLine _graphCoordinateSystemRangeSeparatorsLinesNewValue;
    protected ArrayList<GlLabelInfo> _gridLabelInfoNewValue;

    protected Thread _updateViewThread;
    protected final Lock _lock = new ReentrantLock();

    protected GraphViewCoordinateSystemManager _graphViewCoordinateSystemManager;

    /**
     * Never read or written by the code shown here.
     */
    protected long _amplitudeDelta = 0;
    /**
     * Pixel shift of the old horizontal minimum against the new one, set by
     * updateCoordinateSystemGrid whenever the horizontal range differs.
     */
    protected double _deltaMinXPosition;

    /**
     * Static, so every renderer built on this class shares one busy flag;
     * tryMarkUpdateViewThreadBusy tests and sets it under the class lock.
     */
    protected static volatile boolean _updateViewThreadBusy;

    private Runnable _updateViewThreadTask = new Runnable() {
        @Override
        public void run() {
            // A null buffer means none is free to update, so the task returns at once and the
            // pending change bits stay set for the next update.
            RenderingBuffer renderingBuffer = _renderingBufferManager.beginBufferUpdate();
            if (renderingBuffer == null) {
                setUpdateViewThreadBusy(false);  // if can't get first buffer not in update state allow further updates
                return;
            }

            try {
                onUpdateView(renderingBuffer);
            } finally {
                // The finally block hands the buffer back and clears the busy flag even when
                // onUpdateView throws, so later updates are never blocked.
                _renderingBufferManager.endBufferUpdate();
                setUpdateViewThreadBusy(false);
            }
        }
    };

    protected GlFontLabelManager _gridLabelManager;

    /**
     * The last min, max, step, grid-line flags and rendering type that produced geometry;
     * updateCoordinateSystemGrid compares the current settings against them to decide whether to
     * rebuild.
     */
    protected PointL _lastMin;
    protected PointL _lastMax;
    protected PointL _lastStep;
    protected boolean _showHorizontalLines;
    protected boolean _showVerticalLines;
    protected int _renderingType;

    /**
     * Must run before the surface is created, because onSurfaceCreated initialises the buffer
     * manager built here. The last values start at min and max (0, 0), so the first grid check
     * sees any non-zero range as a change.
     */
    public void init(SettingsManager settingsManager, Handler graphHandler) {
        _settingsManager = settingsManager;

        _settingsManager.initSettingsChangedHandler(_settingsChanged);

        _graphBorder = null;
        _graphCoordinateSystemLines = null;
        _gridLabelInfo = null;
        _changedItemsMask = 0;

        _graphHandler = graphHandler;

        _renderingBufferManager = new RenderingBufferManager(settingsManager);

        // This thread is created but not started here; updateView runs the same task directly.
        _updateViewThread = new Thread(_updateViewThreadTask);

        setUpdateViewThreadBusy(false);

        _lastMin = new PointL(0, 0);
        _lastMax = new PointL(0, 0);
        _lastStep = new PointL(_settingsManager.getStep(OrientationEnum.HORIZONTAL), _settingsManager.getStep(OrientationEnum.VERTICAL));

        _showHorizontalLines = _settingsManager.getShowHorizontalGridLines();
        _showVerticalLines = _settingsManager.getShowVerticalGridLines();
        _renderingType = _settingsManager.getRenderingType();
    }

    public BaseGraphRenderer(Context context) {
        super(context);
        // The handler is built with the Handler(Callback) constructor and no Looper argument, so
        // it delivers to the looper of the thread that builds the renderer.
        _settingsChanged = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        updateCoordinateSystemGrid(true);
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);

        // Order matters: the coordinate-system manager is initialised with _gridLabelManager, so
        // the label manager must exist first.
        initGL();
        initLabelManagers();
        initGraphViewManagers();

        _renderingBufferManager.init();
    }

    protected void initGL()  {
        GLES20.glEnable(GLES20.GL_BLEND);
        // The GL_ONE source factor expects premultiplied colour, which the fragment shader below
        // supplies by multiplying rgb by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The vertex shader transforms vPosition by uMVPMatrix and passes the colour and texture
        // coordinate through; the fragment shader tints the sampled texel by v_Color.
        int vs_Text = GlUtil.loadShader(GLES20.GL_VERTEX_SHADER,
                "uniform mat4 uMVPMatrix;attribute vec4 vPosition;attribute vec4 a_Color;attribute vec2 a_texCoord;varying vec4 v_Color;varying vec2 v_texCoord;void main() {  gl_Position = uMVPMatrix * vPosition;  v_texCoord = a_texCoord;  v_Color = a_Color;}");
        int fs_Text = GlUtil.loadShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;varying vec4 v_Color;varying vec2 v_texCoord;uniform sampler2D s_texture;void main() {  gl_FragColor = texture2D( s_texture, v_texCoord ) * v_Color;  gl_FragColor.rgb *= v_Color.a;}");

        // The linked program is stored in the static GlUtil.sp_Text so other drawing code can bind
        // it; it is also left active.
        GlUtil.sp_Text = GLES20.glCreateProgram();
        GLES20.glAttachShader(GlUtil.sp_Text, vs_Text);
        GLES20.glAttachShader(GlUtil.sp_Text, fs_Text);
        GLES20.glLinkProgram(GlUtil.sp_Text);

        GLES20.glUseProgram(GlUtil.sp_Text);
    }

    protected void initLabelManagers(){
        _gridLabelManager = new GlFontLabelManager(_context.getAssets());
        // The last two arguments are passed as 2 and 2 to the label manager's load call.
        _gridLabelManager.load(_context.getString(R.string.graph_grid_label_font), (int)_context.getResources().getDimension(R.dimen.graph_grid_label_font_size), 2, 2);
    }

    protected void initGraphViewManagers() {
        _graphViewCoordinateSystemManager = new GraphViewCoordinateSystemManager();
        _graphViewCoordinateSystemManager.init(_settingsManager, _gridLabelManager);
    }

    /**
     * right and top are absolute pixel coordinates, not widths. Example: if "-100" measures 40 px,
     * the minimum segmentation length is 10 and the label height is 16, then left = 50, right =
     * width - 10, top = height - 10 and bottom = 26.
     */
    @Override
    protected void recalculateMargin() {
        // Left margin leaves room for the amplitude axis labels, bottom margin for the frequency axis labels
        _absMargin = new Margin();

        if (_gridLabelManager != null) {
            _absMargin.left = Math.round(_gridLabelManager.getLength("-100")) + _settingsManager.getMinSegmentationLength();
            _absMargin.right = _width - Math.round(_gridLabelManager.getLength("-100") * 0.25f);
            _absMargin.top = _height - Math.round(_gridLabelManager.getLength("-100") * 0.25f);
            _absMargin.bottom = _settingsManager.getMinSegmentationLength() + _gridLabelManager.getHeight();
        } else {
            // Without a label manager (before onSurfaceCreated) the margins fall back to the
            // segmentation length on the left and bottom and the full surface size on the right
            // and top.
            _absMargin.left = _settingsManager.getMinSegmentationLength();
            _absMargin.right = _width;
            _absMargin.top = _height;
            _absMargin.bottom = _settingsManager.getMinSegmentationLength();
        }

        // The same object is kept in _absMargin for the coordinate helpers and given to the
        // settings for snapshots and range checks.
        _settingsManager.setAbsMargin(_absMargin);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int w, int h) {
        super.onSurfaceChanged(unused, w, h);

        // A resize always marks the border (and, through setItemUpdated, the grid) and rebuilds
        // them at once.
        updateBorder();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        super.onDrawFrame(unused);

        // If no buffer is ready to draw, the frame draws only what the superclass draws.
        RenderingBuffer renderingBuffer = _renderingBufferManager.beginBufferDraw();

        if (renderingBuffer != null) {
            synchronized (_updateNewValueLock) {
                onPreDrawFrame(renderingBuffer);
                onDrawFrame(renderingBuffer);
            }

            _renderingBufferManager.endBufferDraw();
        }
    }

    protected void onPreDrawFrame(RenderingBuffer renderingBuffer) {
        // Do nothing
    }

    /**
     * Draws the live geometry, which may be null until the first update has been applied; a null
     * manager skips drawing.
     */
    public void onDrawFrame(RenderingBuffer renderingBuffer) {
        if (_graphViewCoordinateSystemManager != null) {
            _graphViewCoordinateSystemManager.show(
                    _graphBorder,
                    _graphCoordinateSystemLines,
                    _graphCoordinateSystemRangeSeparatorsLines,
                    _gridLabelInfo,
                    _projectionAndViewMatrix);
        }
    }

    /**
     * Spins for up to 1000 ms waiting for the shared busy flag. It then sets the flag and runs the
     * update task synchronously on the calling thread, whether or not the wait succeeded.
     */
    protected void updateView() {
        long this_time = new Date().getTime();
        boolean isBusy = !tryMarkUpdateViewThreadBusy();
        while(isBusy) {
            isBusy = !tryMarkUpdateViewThreadBusy();
            long time = new Date().getTime();
            if (time - this_time > 1000) {
                isBusy = false; // No chance to update let's stop trying
            }
        }

        setUpdateViewThreadBusy(true);
        _updateViewThreadTask.run();
    }

    private boolean getUpdateViewThreadBusy() {
        return _updateViewThreadBusy;
    }

    private void setUpdateViewThreadBusy(boolean value) {
        _updateViewThreadBusy = value;
    }

    /**
     * Test-and-set under the class lock, so of two threads racing here only one gets true.
     */
    private static synchronized boolean tryMarkUpdateViewThreadBusy() {
        if (_updateViewThreadBusy) {
            return false;
        }
        _updateViewThreadBusy = true;
        return true;
    }

    private void onUpdateView(RenderingBuffer renderingBuffer) {
        if (renderingBuffer != null) {
            updateView(renderingBuffer);
            applyNewValues(renderingBuffer);
        }
    }

    /**
     * Rebuilds geometry only when at least one of bits 1, 2 or 4 is set; with a zero mask the
     * buffer just receives the snapshot.
     */
    protected void updateView(RenderingBuffer renderingBuffer) {
        RenderingBufferUpdateData updateData = getRenderingBufferUpdateDataSnapshot();
        renderingBuffer.setUpdateData(updateData);

        int changedItemsMask = renderingBuffer.getUpdateData().getChangedItemsMask();

        if ((changedItemsMask & 1) != 0 ||
                (changedItemsMask & 2) != 0 ||
                (changedItemsMask & 4) != 0) {
            updateGraphViewCoordinateSystemManager(renderingBuffer);
        }
    }

    /**
     * Takes the mask and clears it in one block synchronized on this, the same monitor as
     * setItemUpdated. Bits set by another thread during this update therefore go into the next
     * snapshot and are not lost.
     */
    protected RenderingBufferUpdateData getRenderingBufferUpdateDataSnapshot() {
        RenderingBufferUpdateData data = new RenderingBufferUpdateData();

        int changedItemsMask;
        synchronized (this) {
            changedItemsMask = getChangedItemsMask();
            setItemUpdated(0);
        }

        data.setChangedItemsMask(changedItemsMask);
        data.setAbsMargin(_settingsManager.getAbsMargin());
        data.setMin(_settingsManager.getMin());
        data.setMax(_settingsManager.getMax());
        data.setStep(_settingsManager.getStep());
        data.setScaleFactor(_settingsManager.getScaleFactor());
        data.setDefaultStep(_settingsManager.getDefaultStep());
        data.setDefaultStepCount(_settingsManager.getDefaultStepCount());
        data.setRenderingType(_settingsManager.getRenderingType());
        data.setAVG(_settingsManager.getAverage());
        data.setMinHold(_settingsManager.getMinHold());
        data.setMaxHold(_settingsManager.getMaxHold());
        data.setSpreadingPower(_settingsManager.getSpreadingPower());
        data.setFrequencyMerge(_settingsManager.getActiveFrequencyMerge());
        data.setFrequencyOffset(_settingsManager.getFrequencyOffsetLongValue());
        // Bit 4 reaches the buffer as its own flag, so the step-related rebuild can be told apart
        // from a plain grid rebuild.
        data.setNeedUpdateStep((changedItemsMask & 4) != 0);

        return data;
    }

    /**
     * Uses the buffer's snapshot mask rather than _changedItemsMask, which may already hold bits
     * for the next update. Bit 4 alone swaps nothing here.
     */
    protected void applyNewValues(RenderingBuffer renderingBuffer) {
        int changedItemsMask = renderingBuffer.getUpdateData().getChangedItemsMask();

        synchronized (_updateNewValueLock) {
            if ((changedItemsMask & 1) != 0) {
                _graphBorder = _graphBorderNewValue;
            }

            if ((changedItemsMask & 2) != 0) {
                _gridLabelInfo = _gridLabelInfoNewValue;
                _graphCoordinateSystemLines = _graphCoordinateSystemLinesNewValue;
                _graphCoordinateSystemRangeSeparatorsLines = _graphCoordinateSystemRangeSeparatorsLinesNewValue;
            }
        }
    }

    /**
     * A mask of 0 clears every bit, and any other value ORs in. Example: from 0, setItemUpdated(1)
     * gives 3 because a border change also marks the grid, and a later setItemUpdated(4) gives 7.
     */
    protected synchronized void setItemUpdated(int itemMask) {
        if (itemMask == 0) {
            _changedItemsMask = 0;
        } else {
            _changedItemsMask |=itemMask;

            //small hack to update all items related to graph view when graph is
            //updated.
            if ((itemMask & 1) != 0) {
                _changedItemsMask |= 2;
            }
        }
    }

    protected int getChangedItemsMask() {
        return _changedItemsMask;
    }

    protected void updateBorder() {
        setItemUpdated(1);
        updateView();
    }

    // toUpdateLabels -  update also step related items such as grid lines and X-line separators for segmented view
    protected void updateCoordinateSystemGrid(boolean toUpdateLabels) {
        // Fields and settings are read unsynchronised; this method is expected to run on the
        // handler's thread.
        PointL min = _settingsManager.getMin();
        PointL max = _settingsManager.getMax();

        boolean showHorizontalGridLines = _settingsManager.getShowHorizontalGridLines();
        boolean showVerticalGridLines = _settingsManager.getShowVerticalGridLines();


        // Returns at once when nothing tracked has changed.
        if (_lastMin.x != min.x || _lastMin.y != min.y || _lastMax.x != max.x || _lastMax.y != max.y
                || _showHorizontalLines != showHorizontalGridLines || _showVerticalLines != showVerticalGridLines
                || _renderingType != _settingsManager.getRenderingType()
                || _lastStep.x != _settingsManager.getStep(OrientationEnum.HORIZONTAL) || _lastStep.y != _settingsManager.getStep(OrientationEnum.VERTICAL)) {
             // Check if we need to update measuring otherwise do nothing
            boolean updateView = false;

            // finding out that range has been changed
            if (_lastMin.x != min.x || _lastMax.x != max.x) {
                long minFrequencyNewValue = min.x;
                long maxFrequencyNewValue = max.x;
                long defaultStepHorizontal = _settingsManager.getDefaultStep(OrientationEnum.HORIZONTAL);
                double defaultStepCountHorizontal = _settingsManager.getDefaultStepCount(OrientationEnum.HORIZONTAL);
                double scaleFactorHorizontal = _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL);
                Margin margin = _settingsManager.getAbsMargin();
                // Each new range end is converted to pixels using itself as the origin, and the
                // old end is placed on that same scale, so each delta is how far that end moved on
                // screen. Example: if the old min sits 0.4 px from the new one and the max moved
                // less than a pixel, nothing is sent. With no other change _lastMin stays as it
                // was, so small moves add up until they pass one pixel.
                double lastMinXPosition = Util.getValueXPosition(_lastMin.x, minFrequencyNewValue, defaultStepHorizontal, defaultStepCountHorizontal, scaleFactorHorizontal, margin);
                double newMinXPosition = Util.getValueXPosition(minFrequencyNewValue, minFrequencyNewValue, defaultStepHorizontal, defaultStepCountHorizontal, scaleFactorHorizontal, margin);
                double lastMaxXPosition = Util.getValueXPosition(_lastMax.x, maxFrequencyNewValue, defaultStepHorizontal, defaultStepCountHorizontal, scaleFactorHorizontal, margin);
                double newMaxXPosition = Util.getValueXPosition(maxFrequencyNewValue, maxFrequencyNewValue, defaultStepHorizontal, defaultStepCountHorizontal, scaleFactorHorizontal, margin);
                _deltaMinXPosition = lastMinXPosition - newMinXPosition;
                double deltaMaxXPosition = lastMaxXPosition - newMaxXPosition;
                if (Math.abs(_deltaMinXPosition) > 1 || Math.abs(deltaMaxXPosition) > 1) {
                    sendMinChangedMessage(OrientationEnum.HORIZONTAL);

                    _settingsManager.sendUpdateStreamEventMessage();

                    updateView = true;
                }
            }

            // A vertical range change always counts; attenuation is updated unless generator test
            // mode is on.
            if (_lastMin.y != min.y || _lastMax.y != max.y) {
                sendMinChangedMessage(OrientationEnum.VERTICAL);
                if (!_settingsManager.getGeneratorTestMode()) {
                    _settingsManager.updateAttenuation();
                }
                updateView = true;
            }

            if (_showHorizontalLines != showHorizontalGridLines || _showVerticalLines != showVerticalGridLines) {
                updateView = true;
            }

            if (_renderingType != _settingsManager.getRenderingType()) {
                updateView = true;
            }

            if (_lastStep.x != _settingsManager.getStep(OrientationEnum.HORIZONTAL) || _lastStep.y != _settingsManager.getStep(OrientationEnum.VERTICAL)){
                updateView = true;
            }

            if (updateView) {

                // The last values are refreshed only when a rebuild is triggered, which is what
                // lets sub-pixel horizontal moves add up across calls.
                _lastMin = new PointL(_settingsManager.getMin(OrientationEnum.HORIZONTAL), _settingsManager.getMin(OrientationEnum.VERTICAL));
                _lastMax = new PointL(_settingsManager.getMax(OrientationEnum.HORIZONTAL), _settingsManager.getMax(OrientationEnum.VERTICAL));
                _lastStep = new PointL(_settingsManager.getStep(OrientationEnum.HORIZONTAL), _settingsManager.getStep(OrientationEnum.VERTICAL));

                _showHorizontalLines = _settingsManager.getShowHorizontalGridLines();
                _showVerticalLines = _settingsManager.getShowVerticalGridLines();
                _renderingType = _settingsManager.getRenderingType();

                // Bit 2 marks grid lines and labels; bit 4 is added only when the caller also
                // wants step-related items rebuilt.
                setItemUpdated(2);

                if (toUpdateLabels) {
                    setItemUpdated(4);
                }

                updateView();
            }

        }
    }

    /**
     * Runs on the update path. Bit 4 alone does not rebuild here even though it gets this far;
     * border geometry is restaged only with bit 1, while lines and labels are restaged with bit 1
     * or 2.
     */
    protected void updateGraphViewCoordinateSystemManager(RenderingBuffer renderingBuffer) {
        if ((renderingBuffer != null && _graphViewCoordinateSystemManager != null)) {
            RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
            int changedItemsMask = updateData.getChangedItemsMask();
            if ((changedItemsMask & 1) != 0 || (changedItemsMask & 2) != 0) {
                _graphViewCoordinateSystemManager.update(renderingBuffer);

                _graphCoordinateSystemLinesNewValue = renderingBuffer.getGraphCoordinateSystemLines();
                _graphCoordinateSystemRangeSeparatorsLinesNewValue = renderingBuffer.getGraphCoordinateSystemRangeSeparatorsLines();
                _gridLabelInfoNewValue = renderingBuffer.getGridLabelInfo();

                if ((changedItemsMask & 1) != 0) {
                    _graphBorderNewValue = renderingBuffer.getGraphBorder();
                }
            }
        }
    }

    protected void sendMinChangedMessage(int orientation) {
        sendMinChangedMessage(orientation, false);
    }

    /**
     * Throttled to one broadcast per 100 ms unless forceUpdate is true. Example: calls at 0, 50
     * and 120 ms send at 0 and 120; the 50 ms call is dropped, not delayed. Horizontal changes
     * broadcast "start" and "center", and any other orientation broadcasts "ref".
     */
    protected void sendMinChangedMessage(int orientation, boolean forceUpdate) {
        long now = new Date().getTime();
        if (forceUpdate || now - _lastMinLabelUpdate >= _minLabelUpdateTimeOutInMilliSeconds) {
            _lastMinLabelUpdate = now;
            if (orientation == OrientationEnum.HORIZONTAL) {
                _settingsManager.sendViewInfoChangeMessage("start");
                _settingsManager.sendViewInfoChangeMessage("center");
            } else {
                _settingsManager.sendViewInfoChangeMessage("ref");
            }
        }
    }

    /**
     * The colour is also saved in the settings so it is kept along with them.
     */
    @Override
    public void setBackgroundColor(Color4f backgroundColor)   {
        super.setBackgroundColor(backgroundColor);

        _settingsManager.setGraphBackgroundColor(backgroundColor);
    }

    /**
     * These four helpers convert between values and pixels using the current settings and
     * _absMargin, so they are only valid after recalculateMargin has run.
     */
    protected double getValueXPosition(long xValue) {
        return Util.getValueXPosition(xValue,
                _settingsManager.getMin(OrientationEnum.HORIZONTAL),
                _settingsManager.getDefaultStep(OrientationEnum.HORIZONTAL),
                _settingsManager.getDefaultStepCount(OrientationEnum.HORIZONTAL),
                _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL),
                _absMargin);
    }

    protected double getValueYPosition(long yValue) {
        return Util.getValueYPosition(yValue,
                _settingsManager.getMin(OrientationEnum.VERTICAL),
                _settingsManager.getDefaultStep(OrientationEnum.VERTICAL),
                _settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL),
                _settingsManager.getScaleFactor(OrientationEnum.VERTICAL),
                _absMargin);
    }

    protected long getXPositionFrequency(double xPosition) {
        return Util.getXPositionFrequency(
                xPosition,
                _settingsManager.getMin(OrientationEnum.HORIZONTAL),
                _settingsManager.getDefaultStep(OrientationEnum.HORIZONTAL),
                _settingsManager.getDefaultStepCount(OrientationEnum.HORIZONTAL),
                _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL),
                _absMargin);
    }

    protected long getYPositionAmplitude(double yPosition){
        return Util.getYPositionAmplitude(
                yPosition,
                _settingsManager.getMin(OrientationEnum.VERTICAL),
                _settingsManager.getDefaultStep(OrientationEnum.VERTICAL),
                _settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL),
                _settingsManager.getScaleFactor(OrientationEnum.VERTICAL),
                _absMargin);
    }

}
