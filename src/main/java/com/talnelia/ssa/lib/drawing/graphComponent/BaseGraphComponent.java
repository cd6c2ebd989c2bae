/*
 * Keeps a graph's coordinate system (border, grid lines, range separators, generator center lines
 * and the grid, generator and dynamic-range labels) in step with SettingsManager and draws it.
 * Settings events set bits in _changedItemsMask and call updateView. If no update is already
 * running, updateView takes a buffer from RenderingBufferManager, snapshots and clears the mask,
 * and lets GraphViewCoordinateSystemManager rebuild the shapes into that buffer. The results are
 * staged in the NewValue fields and then copied into the fields that onDrawFrame draws. init must
 * run first because it sets _settingsManager and creates the buffer manager, and
 * initGraphViewManagers reads the label managers and renderer, so their setters must come before
 * it.
 */
package com.talnelia.ssa.lib.drawing.graphComponent;

import com.talnelia.ssa.lib.drawing.data.Color4f;
import com.talnelia.ssa.lib.drawing.data.LabelInfo;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.PointL;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.GraphViewCoordinateSystemManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IFontLabelManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IGLShapesRenderer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferManager;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.drawing.shapes.DynamicRangeExceededLabelsPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.GeneratorLabelsPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonLineModel;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;
import java.util.Date;

public class BaseGraphComponent extends UIComponent {
    /**
     * Minimum gap between two throttled sendMinChangedMessage calls; a call arriving sooner after
     * the last accepted one is dropped.
     */
    private static final long MIN_LABEL_UPDATE_TIME_OUT_IN_MILLI_SECONDS = 100; // 100 ms
    private static final String TAG = BaseGraphComponent.class.getSimpleName();

    /**
     * Static, so it is shared by every instance: while one instance is updating, updateView on any
     * other instance returns without doing work.
     */
    private static volatile boolean _updateViewThreadBusy = false;
    /**
     * Wall-clock time in milliseconds of the last accepted sendMinChangedMessage. It starts at 0,
     * so the first call always passes the time-out check.
     */
    private long _lastMinLabelUpdate = 0;

    /**
     * Guards the copy from the NewValue fields into the drawn fields in applyNewValues.
     */
    final Object _updateNewValueLock = new Object();
    /**
     * Staging fields filled by updateGraphViewCoordinateSystemManager from the rendering buffer;
     * they are only published to the drawn fields by applyNewValues.
     */
    PolygonLineModel _graphBorderNewValue;
    PolygonLineModel _graphCoordinateSystemLinesNewValue;
    PolygonLineModel _graphCoordinateSystemRangeSeparatorsLinesNewValue;
    PolygonLineModel _graphCoordinateSystemGeneratorCenterLinesNewValue;
    ArrayList<LabelInfo> _gridLabelInfoNewValue;
    ArrayList<LabelInfo> _generatorLabelsNewValue;
    ArrayList<LabelInfo> _generatorValueLabelsNewValue;
    ArrayList<LabelInfo> _dynamicRangeExceededLabelsNewValue;

    GeneratorLabelsPolygonFigureModel _generatorLabelsCanvasPolygonLineNewValue;
    DynamicRangeExceededLabelsPolygonFigureModel _dynamicRangeExceededLabelsCanvasPolygonLineNewValue;


    private IFontLabelManager _gridLabelManager;
    private IFontLabelManager _generatorLabelsFontLabelManager;
    private IFontLabelManager _dynamicRangeExceededLabelsFontLabelManager;
    private IFontLabelManager _generatorValueLabelsFontLabelManager;

    GraphViewCoordinateSystemManager _graphViewCoordinateSystemManager;


    Handler _graphHandler;
    protected SettingsManager _settingsManager;
    private RenderingBufferManager _renderingBufferManager;
    IGLShapesRenderer _glShapesRenderer;

    /**
     * Drawn fields passed to the coordinate system manager in onDrawFrame and onDrawFrameEnd; they
     * stay null until the first publishing update.
     */
    PolygonLineModel _graphBorder;
    PolygonLineModel _graphCoordinateSystemLines;
    PolygonLineModel _graphCoordinateSystemRangeSeparatorsLines;
    PolygonLineModel _graphCoordinateSystemGeneratorCenterLines;
    ArrayList<LabelInfo> _gridLabelInfo;
    ArrayList<LabelInfo> _generatorLabels;
    ArrayList<LabelInfo> _dynamicRangeExceededLabels;
    ArrayList<LabelInfo> _generatorValueLabels;
    GeneratorLabelsPolygonFigureModel _generatorLabelsCanvasPolygonLine;
    DynamicRangeExceededLabelsPolygonFigureModel _dynamicRangeExceededLabelsCanvasPolygonLine;


    /**
     * Pending change bits: 1 is the border, 2 is the grid and labels, 4 is the horizontal step, 8
     * is the vertical step, and 64 is set by the markers handler. Bits accumulate until the next
     * snapshot clears them.
     */
    int _changedItemsMask;
    /**
     * Held only while the cached vertical step count is compared and updateVerticalScale is
     * called.
     */
    final Object _lock = new Object();
    /**
     * Last values the grid was built for; updateCoordinateSystemGrid compares them against current
     * settings to decide whether to rebuild.
     */
    private PointL _lastStep;
    private PointL _lastMin;
    private PointL _lastMax;
    /**
     * Per-ref-level vertical limits, used instead of _lastMin.y and _lastMax.y when the active
     * frequency merge has more than one range and split ref level is on. They stay null until that
     * mode is first seen.
     */
    private ArrayList<Long> _lastMinY;
    private ArrayList<Long> _lastMaxY;
    /**
     * Scale factors at the last step update; a value of 0 means none has been recorded yet, which
     * forces the step update.
     */
    private double _oldScaleX;
    private double _oldScaleY;
    private boolean _showHorizontalLines;
    private boolean _showVerticalLines;
    private boolean _frequencyMergesSplitRefLevel;
    private int _renderingType;
    private boolean _generatorIsOn;
    private boolean _dynamicRangeExceeded;
    private long _trackingGeneratorFrequencyLongValue;
    private int _trackingGeneratorAmplitude;
    private boolean _trackingGeneratorNormalizingInProgress;
    private double _defaultVerticalStepCount;


    /**
     * Called both inside and outside the class-wide lock; the field is volatile, so the cleared
     * value is visible to the next check in updateView.
     */
    private static void setUpdateViewThreadBusy(boolean updateViewThreadBusy) {
        BaseGraphComponent._updateViewThreadBusy = updateViewThreadBusy;
    }

    /**
     * Runs on the caller's thread because updateView invokes run directly. The busy flag set by
     * updateView must be cleared on every path, which is why both the early return and the finally
     * block reset it.
     */
    private final Runnable _updateViewThreadTask = new Runnable() {
        @Override
        public void run() {
            RenderingBuffer renderingBuffer = _renderingBufferManager.beginBufferUpdate();
            // No buffer is available for update, so this pass is skipped; the change bits are left
            // in _changedItemsMask for a later call.
            if (renderingBuffer == null) {
                setUpdateViewThreadBusy(false);
                return;
            }
            try {
                onUpdateView(renderingBuffer);
            } finally {
                // The buffer is released after onUpdateView has filled it and published the new
                // values, or after it has failed.
                _renderingBufferManager.endBufferUpdate();
                setUpdateViewThreadBusy(false);
            }
        }
    };

    /**
     * Registers the settings, markers and frequency-merge handlers and creates the rendering
     * buffer manager. It also seeds the cached comparison values from current settings, so the
     * first grid check only rebuilds when something differs from these values. The tracking
     * generator handler is registered in recalculateMargin instead.
     */
    public void init(SettingsManager settingsManager, Handler graphHandler) {

        _settingsManager = settingsManager;
        _settingsManager.initSettingsChangedHandler(_settingsChanged);
        _settingsManager.initNeedUpdateMarkersHandler(_needUpdateMarkersHandler);
        _settingsManager.addFrequencyMergesSplitViewUpdatedEventHandler(_frequencyMergesSplitViewUpdatedEventHandler);
        _settingsManager.addFrequencyMergesSplitRefLevelUpdatedEventHandler(_frequencyMergesSplitRefLevelUpdatedEventHandler);
        _graphBorder = null;
        _graphCoordinateSystemLines = null;
        _gridLabelInfo = null;
        _generatorLabels = null;
        _dynamicRangeExceededLabels = null;
        _generatorValueLabels = null;
        _changedItemsMask = 0;
        _graphHandler = graphHandler;

        _renderingBufferManager = new RenderingBufferManager(settingsManager);

        setUpdateViewThreadBusy(false);

        // Horizontal and vertical minimum and maximum start at 0, so any nonzero range in settings
        // counts as a change on the first grid check.
        _lastMin = new PointL(0, 0);
        _lastMax = new PointL(0, 0);
        _lastStep = new PointL(settingsManager.getStep(OrientationEnum.HORIZONTAL), settingsManager.getStep(OrientationEnum.VERTICAL));

        this._showHorizontalLines = settingsManager.getShowHorizontalGridLines();
        this._showVerticalLines = settingsManager.getShowVerticalGridLines();
        this._frequencyMergesSplitRefLevel = settingsManager.getFrequencyMergesSplitRefLevel();
        this._renderingType = settingsManager.getRenderingType();
        this._generatorIsOn = settingsManager.getGeneratorIsOn();
        this._dynamicRangeExceeded = settingsManager.isDynamicRangeExceeded();
        this._trackingGeneratorFrequencyLongValue = settingsManager.getTrackingGeneratorFrequencyLongValue();
        this._trackingGeneratorAmplitude = settingsManager.getTrackingGeneratorAmplitude();
        this._trackingGeneratorNormalizingInProgress = settingsManager.getTrackingSettings().isNormalizingInProgress();
        this._defaultVerticalStepCount = settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL);
    }

    public void onSurfaceCreated() {
        _renderingBufferManager.init();
    }

    /**
     * Must be called before initGraphViewManagers and recalculateMargin, which read these
     * managers.
     */
    public void initGridLabelManager(IFontLabelManager gridLabelManager,
                                     IFontLabelManager generatorLabelsFontLabelManager,
                                     IFontLabelManager dynamicRangeExceededLabelsFontLabelManager,
                                     IFontLabelManager generatorValueLabelsFontLabelManager) {
        _gridLabelManager = gridLabelManager;
        _generatorLabelsFontLabelManager = generatorLabelsFontLabelManager;
        _dynamicRangeExceededLabelsFontLabelManager = dynamicRangeExceededLabelsFontLabelManager;
        _generatorValueLabelsFontLabelManager = generatorValueLabelsFontLabelManager;
    }

    public void initGLShapesRenderer(IGLShapesRenderer glShapesRenderer) {
        _glShapesRenderer = glShapesRenderer;
    }

    /**
     * Creates the coordinate system manager with the label managers and shapes renderer set
     * earlier. Until this runs, onDrawFrame and updateGraphViewCoordinateSystemManager skip the
     * manager.
     */
    public void initGraphViewManagers() {
        _graphViewCoordinateSystemManager = new GraphViewCoordinateSystemManager();
        _graphViewCoordinateSystemManager.init(_settingsManager,
                _gridLabelManager,
                _generatorLabelsFontLabelManager,
                _dynamicRangeExceededLabelsFontLabelManager,
                _generatorValueLabelsFontLabelManager,
                _glShapesRenderer);
    }

    @Override
    public void recalculateMargin() {
        _settingsManager.setGridLabelTitleWidth(Math.round(_gridLabelManager.getLength("-100")));
        _settingsManager.setGridLabelTitleHeight(_gridLabelManager.getHeight());
        Margin totalMargin = new Margin(0, _width, _height, 0);
        Margin graphMargin = Util.recalculateGraphMargin(totalMargin, _settingsManager);
        _settingsManager.setGraphMargin(graphMargin);
        _settingsManager.setTotalMargin(totalMargin);

        _settingsManager.addTrackingGeneratorStateChangeHandler(_trackingGeneratorStateChangeHandler);
    }

    /**
     * Marks the border (and with it the grid) changed and runs an update, so the shapes are
     * rebuilt for the new surface.
     */
    public void onSurfaceChanged() {
        updateBorder();
    }

    /**
     * Draws from a buffer obtained for drawing, separate from the buffer being updated. If none is
     * available the frame is skipped. endBufferDraw runs only on the normal path; an exception
     * from the draw steps would leave it uncalled.
     */
    public void onDrawFrame() {
        final RenderingBuffer renderingBuffer = _renderingBufferManager.beginBufferDraw();
        if (renderingBuffer == null) {
            return;
        }
        onPreDrawFrame(renderingBuffer);
        onDrawFrame(renderingBuffer);
        onDrawFrameEnd();
        _renderingBufferManager.endBufferDraw();
    }

    /**
     * Empty hook that runs before the coordinate system is drawn; subclasses can override it.
     */
    public void onPreDrawFrame(RenderingBuffer renderingBuffer) {

    }

    /**
     * Draws the border, grid, separators, center lines and grid labels, using the fields last
     * published by applyNewValues.
     */
    public void onDrawFrame(RenderingBuffer renderingBuffer) {
        if (_graphViewCoordinateSystemManager != null) {
            _graphViewCoordinateSystemManager.show(_graphBorder,
                    _graphCoordinateSystemLines,
                    _graphCoordinateSystemRangeSeparatorsLines,
                    _graphCoordinateSystemGeneratorCenterLines,
                    _gridLabelInfo,
                    getProjectionAndViewMatrix());
        }
    }

    /**
     * Generator and dynamic-range labels are drawn after the main frame. Any exception here,
     * including one from a coordinate system manager that has not been created yet, is caught and
     * dropped.
     */
    private void onDrawFrameEnd() {
        try {
            _graphViewCoordinateSystemManager.showGeneratorLabels(_generatorLabels, _generatorValueLabels, _generatorLabelsCanvasPolygonLine, _dynamicRangeExceededLabels, _dynamicRangeExceededLabelsCanvasPolygonLine, getProjectionAndViewMatrix());
        } catch (Exception e) {
            // errors while drawing the labels are ignored
        }
    }

    /**
     * The busy check and set happen together under the class lock, so only one caller across all
     * instances enters the task. A caller that finds it busy returns at once, and its change bits
     * wait for the next update. Exceptions from the task are logged; the task's finally block has
     * already cleared the busy flag by then.
     */
    void updateView() {
        boolean threadBusy;
        synchronized (BaseGraphComponent.class) {
            threadBusy = getUpdateViewThreadBusy();
            if (!threadBusy) {
                setUpdateViewThreadBusy(true);
            }
        }
        if (!threadBusy) {
            try {
                _updateViewThreadTask.run();
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    }

    private boolean getUpdateViewThreadBusy() {
        return BaseGraphComponent._updateViewThreadBusy;
    }

    /**
     * The order matters: colors are refreshed first, then the shapes are rebuilt into the buffer,
     * and only then are they published. Publishing earlier would copy the previous staged values.
     */
    private void onUpdateView(RenderingBuffer renderingBuffer) {
        if (renderingBuffer == null) {
            return;
        }
        renderingBuffer.updateColors();
        updateView(renderingBuffer);
        applyNewValues(renderingBuffer);
    }

    /**
     * Snapshots and clears the change mask. The coordinate system manager is called only if any of
     * bits 1, 2, 4 or 8 is set; bit 64 alone does nothing here.
     */
    protected void updateView(RenderingBuffer renderingBuffer) {
        RenderingBufferUpdateData updateData = getRenderingBufferUpdateDataSnapshot();
        renderingBuffer.setUpdateData(updateData);

        int changedItemsMask = renderingBuffer.getUpdateData().getChangedItemsMask();
        if ((changedItemsMask & 1) != 0 ||
                (changedItemsMask & 2) != 0 ||
                (changedItemsMask & 4) != 0 ||
                (changedItemsMask & 8) != 0) {
            updateGraphViewCoordinateSystemManager(renderingBuffer);
        }
    }

    /**
     * Reading and clearing the mask both happen under the same monitor as setItemUpdated, so a bit
     * set concurrently lands either in this snapshot or in the next one, never lost. Settings
     * values are read afterwards without that lock.
     */
    protected RenderingBufferUpdateData getRenderingBufferUpdateDataSnapshot() {
        int changedItemsMask;
        synchronized (this) {
            changedItemsMask = getChangedItemsMask();
            setItemUpdated(0);
        }

        RenderingBufferUpdateData result = new RenderingBufferUpdateData();
        result.setChangedItemsMask(changedItemsMask);

        result.setAbsMargin(_settingsManager.getTotalMargin());
        result.setMinX(_settingsManager.getMin(OrientationEnum.HORIZONTAL));
        result.setMaxX(_settingsManager.getMax(OrientationEnum.HORIZONTAL));
        result.setMinY(_settingsManager.getMin(OrientationEnum.VERTICAL));
        result.setMaxY(_settingsManager.getMax(OrientationEnum.VERTICAL));
        result.setStep(_settingsManager.getStep());

        result.setScaleFactor(_settingsManager.getScaleFactor());
        result.setDefaultStep(_settingsManager.getDefaultStep());
        result.setDefaultStepCount(_settingsManager.getDefaultStepCount());
        result.setRenderingType(_settingsManager.getRenderingType());
        result.setAVG(_settingsManager.getAverage());
        result.setMinHold(_settingsManager.getMinHold());
        result.setMaxHold(_settingsManager.getMaxHold());
        result.setSpreadingPower(_settingsManager.getSpreadingPower());
        result.setFrequencyMerge(_settingsManager.getActiveFrequencyMerge());
        result.setFrequencyOffset(_settingsManager.getFrequencyOffsetLongValue());

        // Bits 4 and 8 only travel as flags in the update data for the buffer to use.
        result.setNeedUpdateHorizontalStep((changedItemsMask & 4) != 0);
        result.setNeedUpdateVerticalStep((changedItemsMask & 8) != 0);

        return result;
    }

    /**
     * The border is published only for bit 1. The grid, label and line fields are published only
     * for bit 2. Since setItemUpdated(1) always adds bit 2, a border change publishes everything.
     */
    protected void applyNewValues(RenderingBuffer renderingBuffer) {
        int changedItemsMask = renderingBuffer.getUpdateData().getChangedItemsMask();

        synchronized (_updateNewValueLock) {
            if ((changedItemsMask & 1) != 0) {
                _graphBorder = _graphBorderNewValue;
            }
            if ((changedItemsMask & 2) != 0) {
                _gridLabelInfo = _gridLabelInfoNewValue;
                _generatorLabels = _generatorLabelsNewValue;
                _generatorValueLabels = _generatorValueLabelsNewValue;
                _generatorLabelsCanvasPolygonLine = _generatorLabelsCanvasPolygonLineNewValue;
                _dynamicRangeExceededLabels = _dynamicRangeExceededLabelsNewValue;
                _dynamicRangeExceededLabelsCanvasPolygonLine = _dynamicRangeExceededLabelsCanvasPolygonLineNewValue;
                _graphCoordinateSystemLines = _graphCoordinateSystemLinesNewValue;
                _graphCoordinateSystemRangeSeparatorsLines = _graphCoordinateSystemRangeSeparatorsLinesNewValue;
                _graphCoordinateSystemGeneratorCenterLines = _graphCoordinateSystemGeneratorCenterLinesNewValue;
            }
        }
    }

    /**
     * Passing 0 clears all bits; any other value is ORed in. Example: with the mask at 0,
     * setItemUpdated(1) gives 1, plus 2 for the grid, so the mask becomes 3; a following
     * setItemUpdated(8) makes it 11.
     */
    protected synchronized void setItemUpdated(int changedItem) {
        if (changedItem == 0) {
            _changedItemsMask = 0;
        } else {
            _changedItemsMask |= changedItem;
            // a border change also requires the grid to be rebuilt
            if ((changedItem & 1) != 0) {
                _changedItemsMask |= 2;
            }
        }
    }

    private int getChangedItemsMask() {
        return _changedItemsMask;
    }

    private void updateBorder() {
        setItemUpdated(1);
        updateView();
    }

    /**
     * Rebuilds the grid only if some cached value differs from current settings. The chained if
     * blocks each check !needUpdate, so the first matching reason wins; later blocks still run but
     * do nothing. When an update is chosen, all caches are refreshed, bit 2 plus the requested
     * step bits are set, and updateView runs.
     */
    private void updateCoordinateSystemGrid(boolean needUpdateHorizontalStep, boolean needUpdateVerticalStep) {
        long minX = _settingsManager.getMin(OrientationEnum.HORIZONTAL);
        long maxX = _settingsManager.getMax(OrientationEnum.HORIZONTAL);
        boolean showHorizontalLines = _settingsManager.getShowHorizontalGridLines();
        boolean showVerticalLines = _settingsManager.getShowVerticalGridLines();
        boolean frequencyMergesSplitRefLevel = _settingsManager.getFrequencyMergesSplitRefLevel();
        boolean generatorIsOn = _settingsManager.getGeneratorIsOn();
        boolean dynamicRangeExceeded = _settingsManager.isDynamicRangeExceeded();
        long trackingGeneratorFrequencyLongValue = _settingsManager.getTrackingGeneratorFrequencyLongValue();
        int trackingGeneratorAmplitude = _settingsManager.getTrackingGeneratorAmplitude();
        boolean trackingGeneratorNormalizingInProgress = _settingsManager.getTrackingSettings().isNormalizingInProgress();
        double defaultVerticalStepCount = _settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL);

        boolean minYChanged = isMinYChanged();
        boolean maxYChanged = isMaxYChanged();

        if (_lastMin.x != minX ||
                _lastMax.x != maxX ||
                minYChanged ||
                maxYChanged ||
                _showHorizontalLines != showHorizontalLines ||
                _showVerticalLines != showVerticalLines ||
                _generatorIsOn != generatorIsOn ||
                _dynamicRangeExceeded != dynamicRangeExceeded ||
                _trackingGeneratorFrequencyLongValue != trackingGeneratorFrequencyLongValue ||
                _trackingGeneratorAmplitude != trackingGeneratorAmplitude ||
                _trackingGeneratorNormalizingInProgress != trackingGeneratorNormalizingInProgress ||
                _frequencyMergesSplitRefLevel != frequencyMergesSplitRefLevel ||
                _renderingType != _settingsManager.getRenderingType() ||
                _lastStep.x != _settingsManager.getStep(OrientationEnum.HORIZONTAL) ||
                _lastStep.y != _settingsManager.getStep(OrientationEnum.VERTICAL) ||
                _defaultVerticalStepCount != defaultVerticalStepCount) {

            boolean needUpdate = false;

            // A change of the horizontal range counts only if the maximum moves by more than one
            // pixel on screen. Otherwise the caches are left as they are, so small changes
            // accumulate against the old _lastMax.x until they pass that threshold. If only minX
            // changed, both position calls get identical arguments, so the difference is zero.
            if (_lastMin.x != minX || _lastMax.x != maxX) {
                long defaultStep = _settingsManager.getDefaultStep(OrientationEnum.HORIZONTAL);
                double defaultStepCount = _settingsManager.getDefaultStepCount(OrientationEnum.HORIZONTAL);
                double scaleFactor = _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL);
                Margin margin = _settingsManager.getTotalMargin();
                // Positions the old maximum on an axis whose start is the new maximum, and
                // compares it with the new maximum on the same axis. The difference is the
                // on-screen shift of the right edge in pixels.
                double oldMaxX = Util.getValueXPosition(_lastMax.x, maxX, defaultStep, defaultStepCount, scaleFactor, margin);
                double newMaxX = Util.getValueXPosition(maxX, maxX, defaultStep, defaultStepCount, scaleFactor, margin);
                double deltaMaxXPosition = oldMaxX - newMaxX; // position difference

                // only react to shifts of more than one pixel
                if (Math.abs(deltaMaxXPosition) > 1) {
                    sendMinChangedMessage(OrientationEnum.HORIZONTAL);
                    _settingsManager.sendUpdateStreamEventMessage();
                    needUpdate = true;
                }
            }

            // Vertical range changes always trigger an update and a stream update message, but
            // only if the horizontal check did not already do so.
            if (!needUpdate && (minYChanged || maxYChanged)) {
                needUpdate = true;
                _settingsManager.sendUpdateStreamEventMessage();
            }

            if (!needUpdate && (_frequencyMergesSplitRefLevel != frequencyMergesSplitRefLevel)) {
                needUpdate = true;
            }

            if (!needUpdate && (_showHorizontalLines != showHorizontalLines || _showVerticalLines != showVerticalLines)) {
                needUpdate = true;
            }

            if (!needUpdate && (_generatorIsOn != generatorIsOn || _trackingGeneratorFrequencyLongValue != trackingGeneratorFrequencyLongValue || _trackingGeneratorAmplitude != trackingGeneratorAmplitude)) {
                needUpdate = true;
            }

            if (!needUpdate && _trackingGeneratorNormalizingInProgress != trackingGeneratorNormalizingInProgress) {
                needUpdate = true;
            }

            // A change in the default vertical step count also forces the vertical step bit (8),
            // even if the scale factor did not change.
            if (!needUpdate && _defaultVerticalStepCount != defaultVerticalStepCount) {
                needUpdateVerticalStep = true;
                needUpdate = true;
            }

            if (!needUpdate && _dynamicRangeExceeded != dynamicRangeExceeded) {
                needUpdate = true;
            }

            if (!needUpdate && _renderingType != _settingsManager.getRenderingType()) {
                needUpdate = true;
            }

            if (!needUpdate && (_lastStep.x != _settingsManager.getStep(OrientationEnum.HORIZONTAL) || _lastStep.y != _settingsManager.getStep(OrientationEnum.VERTICAL))) {
                needUpdate = true;
            }

            if (needUpdate) {
                // In split mode these refresh the per-ref-level lists; otherwise they set _lastMin
                // and _lastMax, which the next two lines overwrite anyway.
                updateMinY();
                updateMaxY();
                _lastMin = new PointL(_settingsManager.getMin(OrientationEnum.HORIZONTAL), _settingsManager.getMin(OrientationEnum.VERTICAL));
                _lastMax = new PointL(_settingsManager.getMax(OrientationEnum.HORIZONTAL), _settingsManager.getMax(OrientationEnum.VERTICAL));
                _lastStep = new PointL(_settingsManager.getStep(OrientationEnum.HORIZONTAL), _settingsManager.getStep(OrientationEnum.VERTICAL));

                this._showHorizontalLines = _settingsManager.getShowHorizontalGridLines();
                this._showVerticalLines = _settingsManager.getShowVerticalGridLines();
                this._frequencyMergesSplitRefLevel = _settingsManager.getFrequencyMergesSplitRefLevel();
                this._renderingType = _settingsManager.getRenderingType();
                this._generatorIsOn = _settingsManager.getGeneratorIsOn();
                this._dynamicRangeExceeded = _settingsManager.isDynamicRangeExceeded();
                this._trackingGeneratorFrequencyLongValue = _settingsManager.getTrackingGeneratorFrequencyLongValue();
                this._trackingGeneratorAmplitude = _settingsManager.getTrackingGeneratorAmplitude();
                this._trackingGeneratorNormalizingInProgress = _settingsManager.getTrackingSettings().isNormalizingInProgress();

                // updateVerticalScale is called only when the stored vertical step count actually
                // differs from settings, and the new count is stored first.
                synchronized (_lock) {
                    if (_defaultVerticalStepCount != _settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL)) {
                        _defaultVerticalStepCount = _settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL);
                        updateVerticalScale();
                    }
                }

                setItemUpdated(2);
                if (needUpdateHorizontalStep) {
                    setItemUpdated(4);
                }
                if (needUpdateVerticalStep) {
                    setItemUpdated(8);
                }
                updateView();
            }
        }
    }

    /**
     * Empty hook called under _lock when the default vertical step count changes; subclasses can
     * override it.
     */
    void updateVerticalScale() {
    }

    /**
     * In split mode (active merge with more than one range and split ref level on), per-level
     * minimums are compared against _lastMinY. The first call in this mode creates the list and
     * reports a change. A size difference from refLevels also reports a change, and the loop stops
     * at the first differing level. Otherwise only _lastMin.y is compared.
     */
    private boolean isMinYChanged() {
        boolean result = false;
        FrequencyMerge currentFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
        if (currentFrequencyMerge != null && currentFrequencyMerge.ranges.size() > 1 && _settingsManager.getFrequencyMergesSplitRefLevel()) {

            if(_lastMinY == null) {
                _lastMinY = new ArrayList<>();
                return true;
            }

            if (_lastMinY.size() != currentFrequencyMerge.refLevels.size()) {
                return true;
            }

            for (int i = 0; i < currentFrequencyMerge.refLevels.size() && !result; i++) {
                if (_lastMinY.get(i) != _settingsManager.getMin(OrientationEnum.VERTICAL, i)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            long minY = _settingsManager.getMin(OrientationEnum.VERTICAL);
            if (_lastMin.y != minY) {
                result = true;
            } else {
                result = false;
            }

        }
        return result;
    }

    /**
     * Mirrors isMinYChanged for the per-level maximums in _lastMaxY, or _lastMax.y outside split
     * mode.
     */
    private boolean isMaxYChanged() {
        boolean result = false;
        FrequencyMerge currentFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
        if (currentFrequencyMerge != null && currentFrequencyMerge.ranges.size() > 1 && _settingsManager.getFrequencyMergesSplitRefLevel()) {

            if (_lastMaxY == null) {
                _lastMaxY = new ArrayList<>();
                return true;
            }

            if (_lastMaxY.size() != currentFrequencyMerge.refLevels.size()) {
                return true;
            }

            for (int i = 0; i < currentFrequencyMerge.refLevels.size() && !result; i++) {
                if (_lastMaxY.get(i) != _settingsManager.getMax(OrientationEnum.VERTICAL, i)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            long maxY = _settingsManager.getMax(OrientationEnum.VERTICAL);
            if (_lastMax.y != maxY) {
                result = true;
            } else {
                result = false;
            }

        }
        return result;
    }

    /**
     * In split mode, if the list size differs from the number of ref levels, one minimum per level
     * is appended; otherwise each entry is overwritten in place. Outside split mode the horizontal
     * and vertical minimums are cached together in _lastMin.
     */
    private void updateMinY() {
        FrequencyMerge currentFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
        if (currentFrequencyMerge != null && currentFrequencyMerge.ranges.size() > 1 && _settingsManager.getFrequencyMergesSplitRefLevel()) {

            if(_lastMinY == null) {
                _lastMinY = new ArrayList<>();
            }

            if (_lastMinY.size() != currentFrequencyMerge.refLevels.size()) {
                for (int i = 0; i < currentFrequencyMerge.refLevels.size(); i++) {
                    _lastMinY.add(_settingsManager.getMin(OrientationEnum.VERTICAL,i));
                }
            }

            else {
                for (int i = 0; i < currentFrequencyMerge.refLevels.size(); i++) {
                    _lastMinY.set(i,_settingsManager.getMin(OrientationEnum.VERTICAL,i));
                }
            }
        } else {
            _lastMin = new PointL(_settingsManager.getMin(OrientationEnum.HORIZONTAL), _settingsManager.getMin(OrientationEnum.VERTICAL));
        }
    }

    /**
     * Same as updateMinY, for maximums and _lastMaxY or _lastMax.
     */
    private void updateMaxY() {
        FrequencyMerge currentFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
        if (currentFrequencyMerge != null && currentFrequencyMerge.ranges.size() > 1 && _settingsManager.getFrequencyMergesSplitRefLevel()) {
            if (_lastMaxY == null) {
                _lastMaxY = new ArrayList<>();
            }

            if (_lastMaxY.size() != currentFrequencyMerge.refLevels.size()) {
                for (int i = 0; i < currentFrequencyMerge.refLevels.size(); i++) {
                    _lastMaxY.add(_settingsManager.getMax(OrientationEnum.VERTICAL,i));
                }
            }

            else {
                for (int i = 0; i < currentFrequencyMerge.refLevels.size(); i++) {
                    _lastMaxY.set(i,_settingsManager.getMax(OrientationEnum.VERTICAL,i));
                }
            }
        } else {
            _lastMax = new PointL(_settingsManager.getMax(OrientationEnum.HORIZONTAL), _settingsManager.getMax(OrientationEnum.VERTICAL));
        }
    }

    /**
     * Rebuilds only for bit 1 or bit 2, then stages every line and label result from the buffer.
     * The border is staged only for bit 1, so after a grid-only rebuild _graphBorderNewValue keeps
     * its previous value.
     */
    private void updateGraphViewCoordinateSystemManager(RenderingBuffer renderingBuffer) {
        if (renderingBuffer == null || _graphViewCoordinateSystemManager == null) {
            return;
        }

        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
        int changedItemsMask = updateData.getChangedItemsMask();

        if ((changedItemsMask & 1) != 0 ||
                (changedItemsMask & 2) != 0) {

            _graphViewCoordinateSystemManager.update(renderingBuffer);
            _graphCoordinateSystemLinesNewValue = renderingBuffer.getGraphCoordinateSystemLines();
            _graphCoordinateSystemRangeSeparatorsLinesNewValue = renderingBuffer.getGraphCoordinateSystemRangeSeparatorsLines();
            _graphCoordinateSystemGeneratorCenterLinesNewValue = renderingBuffer.getGraphCoordinateSystemGeneratorCenterLines();
            _gridLabelInfoNewValue = renderingBuffer.getGridLabelInfo();
            _generatorLabelsNewValue = renderingBuffer.getGeneratorLabels();
            _generatorValueLabelsNewValue = renderingBuffer.getGeneratorValueLabels();
            _generatorLabelsCanvasPolygonLineNewValue = renderingBuffer.getGeneratorLabelsCanvasPolygonLine();
            _dynamicRangeExceededLabelsNewValue = renderingBuffer.getDynamicRangeExceededLabels();
            _dynamicRangeExceededLabelsCanvasPolygonLineNewValue = renderingBuffer.getDynamicRangeExceededLabelsCanvasPolygonLine();

            if ((changedItemsMask & 1) != 0) {
                _graphBorderNewValue = renderingBuffer.getGraphBorder();
            }
        }
    }

    /**
     * Throttled variant; calls arriving within the time-out of the last accepted one are dropped.
     */
    protected void sendMinChangedMessage(int orientation) {
        sendMinChangedMessage(orientation, false);
    }

    /**
     * Example: accepted calls at 0 ms and 150 ms are sent, and a call at 60 ms is dropped. Passing
     * immediately bypasses the check but still records the time. Horizontal changes send start and
     * center view info; any other orientation sends ref.
     */
    void sendMinChangedMessage(int orientation, boolean immediately) {
        long now = new Date().getTime();

        // check time out
        if (!immediately && (now - _lastMinLabelUpdate) < MIN_LABEL_UPDATE_TIME_OUT_IN_MILLI_SECONDS) {   // for 100 milliseconds interval
            return;
        }

        _lastMinLabelUpdate = now;
        if (orientation == OrientationEnum.HORIZONTAL) {
            _settingsManager.sendViewInfoChangeMessage("start");
            _settingsManager.sendViewInfoChangeMessage("center");
        } else {
            _settingsManager.sendViewInfoChangeMessage("ref");
        }
    }

    /**
     * Maps a frequency to an x pixel position using the current horizontal minimum, default step,
     * step count, scale and the graph margin. It returns 0.0 before init has set the settings
     * manager.
     */
    double getValueXPosition(final long value) {
        return (_settingsManager == null ? 0.0 : getValueXPosition(value, _settingsManager.getMin(OrientationEnum.HORIZONTAL),
                _settingsManager.getDefaultStep(OrientationEnum.HORIZONTAL), _settingsManager.getDefaultStepCount(OrientationEnum.HORIZONTAL), _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL), _settingsManager.getGraphMargin()));
    }

    double getValueXPosition(final long value, long min, long defaultStep, double defaultStepCount, double scaleFactor, Margin margin) {
        return (_settingsManager == null ? 0.0 : Util.getValueXPosition(value, min, defaultStep, defaultStepCount, scaleFactor, margin));
    }

    /**
     * Inverse of getValueXPosition: maps an x pixel position back to a frequency, returning 0
     * before init.
     */
    long getXPositionFrequency(final double xPos) {
        return (_settingsManager == null ? 0 : getXPositionFrequency(xPos, _settingsManager.getMin(OrientationEnum.HORIZONTAL),

                _settingsManager.getDefaultStep(OrientationEnum.HORIZONTAL), _settingsManager.getDefaultStepCount(OrientationEnum.HORIZONTAL), _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL), _settingsManager.getGraphMargin()));
    }

    long getXPositionFrequency(final double xPos, long min, long defaultStep, double defaultStepCount, double scaleFactor, Margin margin) {
        return (_settingsManager == null ? 0 : Util.getXPositionFrequency(xPos, min, defaultStep, defaultStepCount, scaleFactor, margin));
    }

    /**
     * Maps a y pixel position to an amplitude using the vertical settings and the graph margin,
     * returning 0 before init.
     */
    long getYPositionAmplitude(final double yPos) {
        return (_settingsManager == null ? 0 : Util.getYPositionAmplitude(yPos, _settingsManager.getMin(OrientationEnum.VERTICAL),
                _settingsManager.getDefaultStep(OrientationEnum.VERTICAL), _settingsManager.getDefaultStepCount(OrientationEnum.VERTICAL), _settingsManager.getScaleFactor(OrientationEnum.VERTICAL), _settingsManager.getGraphMargin()));
    }

    /**
     * Only message code 0 triggers a grid check; any other code is accepted and ignored.
     */
    private final Handler _settingsChanged = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateCoordinateSystemGrid();
                    break;
            }

            return true;
        }
    });

    /**
     * Works out whether each axis step must be recalculated: yes if no scale has been recorded (0)
     * or the scale factor changed since the last recorded one. Example: on the first call
     * _oldScaleX is 0, so the horizontal step is updated and the current scale stored; a later
     * call with the same scale does not request it.
     */
    void updateCoordinateSystemGrid() {
        boolean needUpdateHorizontalStep = false;
        boolean needUpdateVerticalStep = false;

        if (_oldScaleX == 0) {
            needUpdateHorizontalStep = true;
        }

        if (_oldScaleY == 0) {
            needUpdateVerticalStep = true;
        }

        if (!needUpdateHorizontalStep) {
            if (_settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL) != _oldScaleX) {
                needUpdateHorizontalStep = true;
            }
        }

        if (!needUpdateVerticalStep) {
            if (_settingsManager.getScaleFactor(OrientationEnum.VERTICAL) != _oldScaleY) {
                needUpdateVerticalStep = true;
            }
        }

        if (needUpdateHorizontalStep) {
            _oldScaleX = _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL);
        }
        if (needUpdateVerticalStep) {
            _oldScaleY = _settingsManager.getScaleFactor(OrientationEnum.VERTICAL);
        }

        updateCoordinateSystemGrid(needUpdateHorizontalStep, needUpdateVerticalStep);
    }


    /**
     * Marks bit 64 and runs an update; in this class that bit alone causes no rebuild.
     */
    private final Handler _needUpdateMarkersHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setItemUpdated(64);
            updateView();
            return true;
        }
    });

    /**
     * Requests a full rebuild of the border, grid and both steps, so the next snapshot holds 15.
     */
    private final Handler _frequencyMergesSplitViewUpdatedEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setItemUpdated(1);
            setItemUpdated(2);
            setItemUpdated(4);
            setItemUpdated(8);
            updateView();
            return true;
        }
    });

    /**
     * Reloads both per-ref-level caches with current limits, without the more-than-one-range
     * condition used elsewhere. When the list sizes match, the next isMinYChanged and
     * isMaxYChanged see no difference for those levels.
     */
    private final Handler _frequencyMergesSplitRefLevelUpdatedEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(_lastMinY == null) {
                _lastMinY = new ArrayList<>();
            }
            if(_lastMaxY == null) {
                _lastMaxY = new ArrayList<>();
            }

            _lastMinY.clear();
            _lastMaxY.clear();

            FrequencyMerge currentFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
            if (currentFrequencyMerge != null && _settingsManager.getFrequencyMergesSplitRefLevel()) {

                for (int i = 0; i < currentFrequencyMerge.refLevels.size(); i++) {
                    _lastMinY.add(_settingsManager.getMin(OrientationEnum.VERTICAL,i));
                    _lastMaxY.add(_settingsManager.getMax(OrientationEnum.VERTICAL,i));
                }
            }
            return true;
        }
    });

    /**
     * A tracking generator state change rebuilds the border and grid (mask 3).
     */
    private final Handler _trackingGeneratorStateChangeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setItemUpdated(1);
            setItemUpdated(2);
            updateView();
            return true;
        }
    });

    @Override
    public void setBackgroundColor(Color4f backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        _settingsManager.setGraphBackgroundColor(backgroundColor);
    }
}
