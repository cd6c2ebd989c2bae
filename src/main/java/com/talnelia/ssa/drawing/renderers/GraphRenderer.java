/*
 * A GL renderer that passes setup handlers, surface lifecycle callbacks, streamed data points,
 * scan control, calibration commands and touch gestures on to a graph model. Each of these calls
 * is skipped when the model is null, except the model calls in onSurfaceCreated. On surface
 * creation it builds a shapes renderer and seven font label managers and gives them to the model
 * before calling the model's onSurfaceCreated. View managers are set up last. In each lifecycle
 * callback the base class runs first.
 */
package com.talnelia.ssa.drawing.renderers;

import android.content.Context;

import com.talnelia.ssa.R;
import com.talnelia.ssa.drawing.labels.GlFontLabelManager;
import com.talnelia.ssa.drawing.renderers.shapes.GLShapesRenderer;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GraphRenderer extends UIRenderer {
    public GraphRenderer(Context context) {
        super(context);
    }

    /**
     * The three init methods hand their handlers to the model only if it exists; there is no
     * queuing here, so calls made while the model is null have no effect.
     */
    public void init(SettingsManager settingsManager, Handler graphHandler) {
        if (_graphModel != null) {
            _graphModel.init(settingsManager, graphHandler);
        }
    }

    public void initServiceHandler(Handler handler, Handler updateInfoLabelHandler) {
        if (_graphModel != null) {
            _graphModel.initServiceHandler(handler, updateInfoLabelHandler);
        }
    }

    public void initTouchEventHandler(Handler touchEventHandler) {
        if (_graphModel != null) {
            _graphModel.initTouchEventHandler(touchEventHandler);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GLSurfaceView calls this again whenever the EGL context is recreated, so the shapes
        // renderer and label managers are rebuilt each time instead of being kept across contexts.
        super.onSurfaceCreated(gl, config);

        GLShapesRenderer glShapesRenderer = new GLShapesRenderer();
        // The shapes renderer is initialized here, on the GL thread, before the model receives it.
        glShapesRenderer.init();
        initLabelManagers();

        // Unlike the other model calls, these two are not null-checked, so the model must exist by
        // the time the surface is created. Shapes and labels are handed over before the model's
        // onSurfaceCreated, so both are available to it.
        _graphModel.initGLShapesRenderer(glShapesRenderer);
        _graphModel.onSurfaceCreated();

        initGraphViewManagers();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        if (_graphModel != null) {
            _graphModel.onSurfaceChanged();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        if (_graphModel != null) {
            _graphModel.onDrawFrame();
        }
    }

    /**
     * Builds seven label managers. Four of them use the grid font, and the dynamic-range-exceeded
     * and generator-value managers share the same size resource. getDimension returns a float
     * pixel size and the cast drops the fraction, so 13.5 becomes 13.
     */
    private void initLabelManagers() {
        if (_graphModel != null) {
            GlFontLabelManager glFontLabelManager = new GlFontLabelManager(_context.getAssets());
            glFontLabelManager.load(StringManager.instance().getString("graph_grid_label_font"), (int) _context.getResources().getDimension(R.dimen.graph_grid_label_font_size), 2, 2);

            GlFontLabelManager generatorLabelsFontLabelManager = new GlFontLabelManager(_context.getAssets());
            generatorLabelsFontLabelManager.load(StringManager.instance().getString("graph_grid_label_font"), (int) _context.getResources().getDimension(R.dimen.generator_label_font_size), 2, 2);

            GlFontLabelManager dynamicRangeExceededLabelsFontLabelManager = new GlFontLabelManager(_context.getAssets());
            dynamicRangeExceededLabelsFontLabelManager.load(StringManager.instance().getString("graph_grid_label_font"), (int) _context.getResources().getDimension(R.dimen.generator_values_label_font_size), 2, 2);

            GlFontLabelManager generatorValueLabelsFontLabelManager = new GlFontLabelManager(_context.getAssets());
            generatorValueLabelsFontLabelManager.load(StringManager.instance().getString("graph_grid_label_font"), (int) _context.getResources().getDimension(R.dimen.generator_values_label_font_size), 2, 2);

            GlFontLabelManager regionsFontLabelManager = new GlFontLabelManager(_context.getAssets());
            regionsFontLabelManager.load(StringManager.instance().getString("graph_region_label_font"), (int) _context.getResources().getDimension(R.dimen.graph_region_label_font_size), 2, 2);

            GlFontLabelManager markersFontLabelManager = new GlFontLabelManager(_context.getAssets());
            markersFontLabelManager.load(StringManager.instance().getString("graph_markers_label_font"), (int) _context.getResources().getDimension(R.dimen.graph_markers_label_font_size), 2, 2);

            GlFontLabelManager markersTableFontLabelManager = new GlFontLabelManager(_context.getAssets());
            markersTableFontLabelManager.load(StringManager.instance().getString("graph_markers_table_label_font"), (int) _context.getResources().getDimension(R.dimen.graph_markers_table_label_font_size), 2, 2);

            // The four managers are passed by position and all have the same type, so swapping two
            // still compiles but gives the model the wrong font size for those labels.
            _graphModel.initGridLabelManager(
                    glFontLabelManager,
                    generatorLabelsFontLabelManager,
                    dynamicRangeExceededLabelsFontLabelManager,
                    generatorValueLabelsFontLabelManager);
            _graphModel.initRegionsFontLabelManager(regionsFontLabelManager);
            _graphModel.initMarkersFontLabelManager(markersFontLabelManager);
            _graphModel.initMarkersTableFontLabelManager(markersTableFontLabelManager);
        }
    }

    private void initGraphViewManagers() {
        if (_graphModel != null) {
            _graphModel.initGraphViewManagers();
        }
    }

    /**
     * The data and scan methods below forward to the model unchanged; frequency and amplitude
     * arrive as longs and are not scaled here.
     */
    public void clearDataList() {
        if (_graphModel != null) {
            _graphModel.clearDataList();
        }
    }

    public void onStreamBegin() {
        if (_graphModel != null) {
            _graphModel.onStreamBegin();
        }
    }

    public void onStreamEnd() {
        if (_graphModel != null) {
            _graphModel.onStreamEnd();
        }
    }

    public void updateData(long frequency, long amplitude) {
        if (_graphModel != null) {
            _graphModel.updateData(frequency, amplitude);
        }
    }

    public void resetFrequencyBands() {
        if (_graphModel != null) {
            _graphModel.resetFrequencyBands();
        }
    }

    public void removeAllFrequencyBands() {
        if (_graphModel != null) {
            _graphModel.removeAllFrequencyBands();
        }
    }

    public void updateFrequencyBands() {
        if (_graphModel != null) {
            _graphModel.updateFrequencyBands();
        }
    }

    public void restartTracing() {
        if (_graphModel != null) {
            _graphModel.restartTracing();
        }
    }

    public void stopAction() {
        if (_graphModel != null) {
            _graphModel.stopAction();
        }
    }

    public void singleScan() {
        if (_graphModel != null) {
            _graphModel.singleScan();
        }
    }

    public void runScan() {
        if (_graphModel != null) {
            _graphModel.runScan();
        }
    }

    public void updateInfoLabel() {
        if (_graphModel != null) {
            _graphModel.updateInfoLabel();
        }
    }

    public void update() {
        if (_graphModel != null) {
            _graphModel.update();
        }
    }

    /**
     * SavableGraph.resetSettings calls this and keeps the directories and the loaded file across
     * it.
     */
    public void resetSettings() {
        if (_graphModel != null) {
            _graphModel.resetSettings();
        }
    }

    /**
     * Each calibration method forwards to the model method of the same name.
     * singleRefClockCalibration is the one that SavableGraph.calibrationRefClock reaches.
     */
    public void autoCalibration() {
        if (_graphModel != null) {
            _graphModel.autoCalibration();
        }
    }

    public void shortAutoCalibration() {
        if (_graphModel != null) {
            _graphModel.shortAutoCalibration();
        }
    }

    public void generatorAutoCalibration() {
        if (_graphModel != null) {
            _graphModel.generatorAutoCalibration();
        }
    }

    public void calibrate() {
        if (_graphModel != null) {
            _graphModel.calibrate();
        }
    }

    public void singleRefClockCalibration() {
        if (_graphModel != null) {
            _graphModel.singleRefClockCalibration();
        }
    }

    public void writeAnalyzerCalibration() {
        if (_graphModel != null) {
            _graphModel.writeAnalyzerCalibration();
        }
    }

    public void calibrateADC() {
        if (_graphModel != null) {
            _graphModel.calibrateADC();
        }
    }

    public void calibrateADCPoint1() {
        if (_graphModel != null) {
            _graphModel.calibrateADCPoint1();
        }
    }

    public void calibrateADCPoint2() {
        if (_graphModel != null) {
            _graphModel.calibrateADCPoint2();
        }
    }

    public void writeADCCalibration() {
        if (_graphModel != null) {
            _graphModel.writeADCCalibration();
        }
    }

    public void writeADCCalibrationPoints() {
        if (_graphModel != null) {
            _graphModel.writeADCCalibrationPoints();
        }
    }

    public void resetADCCalibration() {
        if (_graphModel != null) {
            _graphModel.resetADCCalibration();
        }
    }

    public void calibrateBattery() {
        if (_graphModel != null) {
            _graphModel.calibrateBattery();
        }
    }

    public void resetBatteryCalibration() {
        if (_graphModel != null) {
            _graphModel.resetBatteryCalibration();
        }
    }

    public void resetReferenceClockCalibration() {
        if (_graphModel != null) {
            _graphModel.resetReferenceClockCalibration();
        }
    }

    public void normalizeTrackingGenerator() {
        if (_graphModel != null) {
            _graphModel.normalizeTrackingGenerator();
        }
    }

    public void stopNormalizingTrackingGenerator() {
        if (_graphModel != null) {
            _graphModel.stopNormalizingTrackingGenerator();
        }
    }

    public void resetNormalizeTrackingGenerator() {
        if (_graphModel != null) {
            _graphModel.resetNormalizeTrackingGenerator();
        }
    }

    public void amplitudeAutoCalibration() {
        if (_graphModel != null) {
            _graphModel.amplitudeAutoCalibration();
        }
    }

    /**
     * The S11 start, stop and reset calls for short, open and load are passed through one by one;
     * no order among them is checked here.
     */
    public void s11StartShortCalibration() {
        if (_graphModel != null) {
            _graphModel.s11StartShortCalibration();
        }
    }

    public void s11StopShortCalibration() {
        if (_graphModel != null) {
            _graphModel.s11StopShortCalibration();
        }
    }

    public void s11ResetShortCalibration() {
        if (_graphModel != null) {
            _graphModel.s11ResetShortCalibration();
        }
    }

    public void s11StartOpenCalibration() {
        if (_graphModel != null) {
            _graphModel.s11StartOpenCalibration();
        }
    }

    public void s11StopOpenCalibration() {
        if (_graphModel != null) {
            _graphModel.s11StopOpenCalibration();
        }
    }

    public void s11ResetOpenCalibration() {
        if (_graphModel != null) {
            _graphModel.s11ResetOpenCalibration();
        }
    }

    public void s11StartLoadCalibration() {
        if (_graphModel != null) {
            _graphModel.s11StartLoadCalibration();
        }
    }

    public void s11StopLoadCalibration() {
        if (_graphModel != null) {
            _graphModel.s11StopLoadCalibration();
        }
    }

    public void s11ResetLoadCalibration() {
        if (_graphModel != null) {
            _graphModel.s11ResetLoadCalibration();
        }
    }

    /**
     * Gesture points and deltas are passed through unchanged; no conversion between screen and
     * graph coordinates happens at this level.
     */
    public void actionDown(PointD point) {
        if (_graphModel != null) {
            _graphModel.actionDown(point);
        }
    }

    public void actionPointerDown(PointD point) {
        if (_graphModel != null) {
            _graphModel.actionPointerDown(point);
        }
    }

    public void actionPointerUp(PointD point) {
        if (_graphModel != null) {
            _graphModel.actionPointerUp(point);
        }
    }

    public void actionUp(PointD point) {
        if (_graphModel != null) {
            _graphModel.actionUp(point);
        }
    }

    public void scroll(double deltaX, double deltaY) {
        if (_graphModel != null) {
            _graphModel.scroll(deltaX, deltaY);
        }
    }

    public void fling(double dx, double dy) {
        if (_graphModel != null) {
            _graphModel.fling(dx, dy);
        }
    }

    /**
     * Both pointer positions are forwarded as given; any distance or scale factor is left to the
     * model.
     */
    public void scale(PointD point1, PointD point2) {
        if (_graphModel != null) {
            _graphModel.scale(point1, point2);
        }
    }

    public void doubleTap(PointD point) {
        if (_graphModel != null) {
            _graphModel.doubleTap(point);
        }
    }

    public void longPress(PointD point) {
        if (_graphModel != null) {
            _graphModel.longPress(point);
        }
    }

    /**
     * Like the other calls, the stand-by request is dropped when no model exists.
     */
    public void standByMode() {
        if (_graphModel != null) {
            _graphModel.standByMode();
        }
    }
}
