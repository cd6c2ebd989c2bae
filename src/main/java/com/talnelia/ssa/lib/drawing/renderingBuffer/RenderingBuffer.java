/*
 * Holds one frame's worth of drawing data: label lists, metering data lists, a preallocated pool
 * of extremum entries, and the shape models whose capacities come from SettingsManager. The
 * constructor allocates the lists and the pool, init() then builds every shape model and ends by
 * calling updateColors(), and updateColors() can run again later to pick up changed colors. The
 * getters return the internal objects themselves, so a producer fills them in place and a consumer
 * reads the same instances. The package-private state field (0 free, 1 updating, 2 ready, 3
 * drawing) is changed only through setState, which RenderingBufferManager uses to rotate three of
 * these buffers between writer and reader.
 */
package com.talnelia.ssa.lib.drawing.renderingBuffer;

import com.talnelia.ssa.lib.drawing.data.Color4f;
import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.data.LabelInfo;
import com.talnelia.ssa.lib.drawing.shapes.DynamicRangeExceededLabelsPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.GeneratorLabelsPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.GraphPolygonLineModel;
import com.talnelia.ssa.lib.drawing.shapes.MarkerPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonArrayModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonLineModel;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;

import java.util.ArrayList;

public class RenderingBuffer {
    /**
     * Size of the extremum pool; the constructor creates exactly this many entries, and the pool
     * never grows or shrinks here.
     */
    private static final int METERING_DATA_EXTREMUMS_MAX_COUNT = 16384;

    /**
     * Stored and returned unchanged by setUpdateData and getUpdateData; nothing else in this class
     * reads it.
     */
    private RenderingBufferUpdateData _updateData;

    // graphic data
    private ArrayList<LabelInfo> _gridLabelInfo;               // array of labels data
    private ArrayList<LabelInfo> _generatorLabels;             // array of labels data
    private ArrayList<LabelInfo> _dynamicRangeExceededLabels;  // array of labels data
    private ArrayList<LabelInfo> _generatorValueLabels;        // array of labels data
    /**
     * Returned by getVisibleRegions, which uses a different name for the same list.
     */
    private ArrayList<FrequencyBand> _visibleFrequencyBands;

    /**
     * Not allocated here: it stays null until setMeteringData stores the caller's list, and that
     * list is then shared with the caller rather than copied.
     */
    private ArrayList<GraphViewMeteringData> _meteringData;
    private ArrayList<GraphViewMeteringData> _phantomMeteringData;
    /**
     * Its size stays fixed at METERING_DATA_EXTREMUMS_MAX_COUNT; how many entries are in use is
     * kept separately in _meteringDataExtremumsCount.
     */
    private ArrayList<GraphViewMeteringData> _meteringDataExtremums;

    /**
     * Starts at 0, and the setter stores any value given to it without comparing it against the
     * pool size of 16384.
     */
    private int _meteringDataExtremumsCount;

    /**
     * Created empty; callers fill it through getPeaks.
     */
    private ArrayList<GraphViewMeteringData> _peaks;

    private ArrayList<LabelInfo> _markersLabelInfo;
    private ArrayList<LabelInfo> _markersTableLabelInfo;

    // shapes
    private GraphPolygonLineModel _graphPolygonLine;
    /**
     * The three hold lines share the main graph line's capacity of 70000 and its line width of 3.
     */
    private GraphPolygonLineModel _graphAVGHoldPolygonLine;
    private GraphPolygonLineModel _graphMinHoldPolygonLine;
    private GraphPolygonLineModel _graphMaxHoldPolygonLine;
    private GraphPolygonLineModel _graphPhantomPolygonLine;
    private GraphPolygonLineModel _markersPolygonLine;

    /**
     * Capacity comes from the grid line counts in settings, read once in init(), so later changes
     * to those settings only take effect after another init().
     */
    private PolygonLineModel _graphCoordinateSystemLines;
    private PolygonLineModel _graphCoordinateSystemRangeSeparatorsLines;
    private PolygonLineModel _graphCoordinateSystemGeneratorCenterLines;
    private PolygonLineModel _graphBorder;

    private PolygonArrayModel _regionPolygonArray;

    /**
     * Both marker figure models are created in initMarkerPolygonLine: one with capacity 2048 for
     * the markers and one with 96 for the marker table.
     */
    private MarkerPolygonFigureModel _markersCanvasPolygonLine;
    private MarkerPolygonFigureModel _markersTableCanvasPolygonLine;

    private GeneratorLabelsPolygonFigureModel _generatorLabelsCanvasPolygonLine;
    private DynamicRangeExceededLabelsPolygonFigureModel _dynamicRangeExceededLabelsCanvasPolygonLine;

    // 0 - free, 1 - being updated, 2 - ready to draw, 3 - being drawn
    protected int _state;

    /**
     * Must be non-null before init() or updateColors(), because both read capacities and colors
     * from it.
     */
    private SettingsManager _settingsManager;

    /**
     * Fixed at 35000 in the constructor; each graph line model gets twice this value, 70000, as
     * its capacity.
     */
    private final int _meteringDataMaxCount;
    private final int _phantomMeteringDataMaxCount;

    /**
     * Allocates only the lists and the extremum pool. Every shape getter returns null until init()
     * has run.
     */
    public RenderingBuffer(SettingsManager settingsManager) {
        _state = 0;

        _settingsManager = settingsManager;

        _gridLabelInfo = new ArrayList<>();
        _generatorLabels = new ArrayList<>();
        _dynamicRangeExceededLabels = new ArrayList<>();
        _generatorValueLabels = new ArrayList<>();
        _visibleFrequencyBands = new ArrayList<>();
        _markersLabelInfo = new ArrayList<>();
        _markersTableLabelInfo = new ArrayList<>();

        // set maximum array capacity
        _meteringDataMaxCount = 35000;
        _phantomMeteringDataMaxCount = 35000;
        _meteringDataExtremumsCount = 0;
        _meteringDataExtremums = new ArrayList<>();
        // Fills the pool with new objects, so every entry in getMeteringDataExtremums() is
        // non-null from the start.
        for (int index = 0; index < METERING_DATA_EXTREMUMS_MAX_COUNT; index++) {
            GraphViewMeteringData data = new GraphViewMeteringData();
            _meteringDataExtremums.add(data);
        }

        _peaks = new ArrayList<>();
    }

    /**
     * Package-private: only classes in this package, such as RenderingBufferManager, can move a
     * buffer through its states.
     */
    void setState(int state) {
        _state = state;
    }

    int getState() {
        return _state;
    }


    /**
     * Calling init() again replaces every shape model with a new, empty one, and any geometry
     * written into the old models is lost.
     */
    public void init() {
        initGraphBorder();
        initGraphCoordinateSystemLines();
        initGraphCoordinateSystemRangeSeparatorsLines();
        initGraphCoordinateSystemGeneratorCenterLines();

        initRegionPolygonArray();

        // Builds all five graph lines: main, AVG hold, min hold, max hold and phantom.
        initGraphLines();
        // список пунктирных линий
        // список маркеров
        initMarkerPolygonLine();

        // подписи генератора
        initGeneratorLabelsPolygonLine();

        // подписи превышения динамического диапазона
        initDynamicRangeExceededLabelsPolygonLine();
        // Must come last. updateColors() skips any model that is still null, so running it before
        // the models exist would leave them uncolored.
        updateColors();
    }

    private void initGraphBorder() {
        // Capacity 96. The opaque white set just below is replaced by the settings border color
        // when init() ends with updateColors().
        _graphBorder = new PolygonLineModel(96);

        float alpha = 1.0f;
        _graphBorder.setColor(1.0f, 1.0f, 1.0f, alpha);
        _graphBorder.setLineWidth(3);
    }

    private void initGraphCoordinateSystemLines() {
        // Capacity is the grid term plus the tick term, times 12. With both max line counts at 10
        // and both grid counts at 5, the grid term is 10*((5*2-1)*2) = 180 per axis, 360 in total;
        // the tick term is (11*2*3 + 10*2*2 + 10*2*10) = 306 per axis, 612 in total; (360 + 612) *
        // 12 = 11664.
        _graphCoordinateSystemLines = new PolygonLineModel(
                (
                        (
                                (getMaxHorizontalLineCount() * ((getHorizontalGridLineCount() * 2 - 1) * 2))
                                        +
                                        (getMaxVerticalLineCount() * ((getVerticalGridLineCount() * 2 - 1) * 2))
                        )
                        +
                        (
                                ((getMaxVerticalLineCount() + 1) * 2 * 3 + getMaxVerticalLineCount() * 2 * 2 + getMaxVerticalLineCount() * 2 * 10)
                                        + ((getMaxHorizontalLineCount() + 1) * 2 * 3 + getMaxHorizontalLineCount() * 2 * 2 + getMaxHorizontalLineCount() * 2 * 10)
                        )
                ) * 12
        );
    }

    private void initGraphCoordinateSystemRangeSeparatorsLines() {
        // Uses the same formula as the grid lines but without the final factor of 12, so the
        // example counts (max 10, grid 5) give 972.
        _graphCoordinateSystemRangeSeparatorsLines = new PolygonLineModel(
                (
                        (getMaxHorizontalLineCount() * ((getHorizontalGridLineCount() * 2 - 1) * 2))
                                +
                                (getMaxVerticalLineCount() * ((getVerticalGridLineCount() * 2 - 1) * 2))
                )
                        +
                        (
                                ((getMaxVerticalLineCount() + 1) * 2 * 3 + getMaxVerticalLineCount() * 2 * 2 + getMaxVerticalLineCount() * 2 * 10)
                                        + ((getMaxHorizontalLineCount() + 1) * 2 * 3 + getMaxHorizontalLineCount() * 2 * 2 + getMaxHorizontalLineCount() * 2 * 10)
                        )
        );

        _graphCoordinateSystemRangeSeparatorsLines.setLineWidth(3);
    }

    private void initGraphCoordinateSystemGeneratorCenterLines() {
        // Small fixed capacity of 32, drawn at line width 4, thicker than the other lines.
        _graphCoordinateSystemGeneratorCenterLines = new PolygonLineModel(32);
        _graphCoordinateSystemGeneratorCenterLines.setLineWidth(4);
    }

    private void initRegionPolygonArray() {
        // список геометрических фигур (полигонов)
        _regionPolygonArray = new PolygonArrayModel(2048);
    }

    private void initGraphLines() {
        // Capacity of 70000, from _meteringDataMaxCount * 2.
        _graphPolygonLine = new GraphPolygonLineModel(_meteringDataMaxCount * 2); //Массив графика
        _graphPolygonLine.setLineWidth(3);

        //Массив AVG Hold
        _graphAVGHoldPolygonLine = new GraphPolygonLineModel(_meteringDataMaxCount * 2);
        _graphAVGHoldPolygonLine.setLineWidth(3);

        //Массив Min Hold
        _graphMinHoldPolygonLine = new GraphPolygonLineModel(_meteringDataMaxCount * 2);
        _graphMinHoldPolygonLine.setLineWidth(3);

        //Массив Max Hold
        _graphMaxHoldPolygonLine = new GraphPolygonLineModel(_meteringDataMaxCount * 2);
        _graphMaxHoldPolygonLine.setLineWidth(3);

        // phantom collection
        _graphPhantomPolygonLine = new GraphPolygonLineModel(_phantomMeteringDataMaxCount * 2); //Фантомный массив графика
        _graphPhantomPolygonLine.setLineWidth(3);
    }

    private void initMarkerPolygonLine() {
        // пунктирные линии
        _markersPolygonLine = new GraphPolygonLineModel(2048);
        _markersPolygonLine.setLineWidth(3);

        // маркеры
        _markersCanvasPolygonLine = new MarkerPolygonFigureModel(2048);

        // таблица с маркерными значениями
        _markersTableCanvasPolygonLine = new MarkerPolygonFigureModel(96);
    }

    private void initGeneratorLabelsPolygonLine() {
        _generatorLabelsCanvasPolygonLine = new GeneratorLabelsPolygonFigureModel(96);
    }

    private void initDynamicRangeExceededLabelsPolygonLine() {
        _dynamicRangeExceededLabelsCanvasPolygonLine = new DynamicRangeExceededLabelsPolygonFigureModel(96);
    }

    /**
     * Reads every color from settings on each call, so it can be called again after the settings
     * change. Each model is null-checked, which lets it run before init() without failing; in that
     * case it colors nothing.
     */
    public void updateColors() {
        // сетка
        if (_graphCoordinateSystemLines != null) {
            _graphCoordinateSystemLines.setColor(_settingsManager.getGraphCoordinateSystemLinesColor());
        }

        // граница графика
        if (_graphBorder != null) {
            _graphBorder.setColor(_settingsManager.getGraphBorderColor());
        }

        // воротики
        if (_graphCoordinateSystemRangeSeparatorsLines != null) {
            _graphCoordinateSystemRangeSeparatorsLines.setColor(_settingsManager.getGraphCoordinateSystemRangeSeparatorsLinesColor());
        }

        // разделители генераторов
        if (_graphCoordinateSystemGeneratorCenterLines != null) {
            _graphCoordinateSystemGeneratorCenterLines.setColor(_settingsManager.getGraphCoordinateSystemGeneratorCenterLinesColor());
        }

        if (_graphPolygonLine != null) {
            _graphPolygonLine.setColor(_settingsManager.getGraphPolygonLineColor());
        }

        if (_graphAVGHoldPolygonLine != null) {
            _graphAVGHoldPolygonLine.setColor(_settingsManager.getGraphAVGHoldPolygonLineColor());
        }

        if (_graphMinHoldPolygonLine != null) {
            _graphMinHoldPolygonLine.setColor(_settingsManager.getGraphMinHoldPolygonLineColor());
        }

        if (_graphMaxHoldPolygonLine != null) {
            _graphMaxHoldPolygonLine.setColor(_settingsManager.getGraphMaxHoldPolygonLineColor());
        }

        if (_markersPolygonLine != null) {
            _markersPolygonLine.setColor(_settingsManager.getMarkersPolygonLineColor());
        }

        // цвет фантомной полигональной линии
        if (_graphPhantomPolygonLine != null) {
            _graphPhantomPolygonLine.setColor(_settingsManager.getGraphPhantomPolygonLineColor());
        }


        if (_markersTableCanvasPolygonLine != null) {
            // The marker table background is the graph background color with alpha set to 0.3; the
            // generator labels below use 0.5.
            Color4f color = _settingsManager.getGraphBackgroundColor();
            color.alpha = 0.3f;
            _markersTableCanvasPolygonLine.setColor(color);
        }

        if (_generatorLabelsCanvasPolygonLine != null) {
            Color4f color = _settingsManager.getGraphBackgroundColor();
            color.alpha = 0.5f;
            _generatorLabelsCanvasPolygonLine.setColor(color);
        }

        if (_dynamicRangeExceededLabelsCanvasPolygonLine != null) {
            // A fixed color that does not depend on settings.
            Color4f color = new Color4f(0.7f, 0.6f, 0.6f, 0.8f);
            _dynamicRangeExceededLabelsCanvasPolygonLine.setColor(color);
        }
    }

    /**
     * These four getters ask settings on each call and keep no cached value.
     */
    private int getMaxVerticalLineCount() {
        return _settingsManager.getMaxVerticalLineCount();
    }

    private int getMaxHorizontalLineCount() {
        return _settingsManager.getMaxHorizontalLineCount();
    }

    private int getHorizontalGridLineCount() {
        return _settingsManager.getHorizontalGridLineCount();
    }

    private int getVerticalGridLineCount() {
        return _settingsManager.getVerticalGridLineCount();
    }

    /**
     * Stores the reference without copying it.
     */
    public void setUpdateData(RenderingBufferUpdateData data) {
        _updateData = data;
    }

    public RenderingBufferUpdateData getUpdateData() {
        return _updateData;
    }

    /**
     * Returns null until setMeteringData has been called.
     */
    public ArrayList<GraphViewMeteringData> getMeteringData() {
        return _meteringData;
    }

    public void setMeteringData(ArrayList<GraphViewMeteringData> data) {
        _meteringData = data;
    }

    public ArrayList<GraphViewMeteringData> getPhantomMeteringData() {
        return _phantomMeteringData;
    }

    public void setPhantomMeteringData(ArrayList<GraphViewMeteringData> data) {
        _phantomMeteringData = data;
    }

    /**
     * Returns the live pool list of 16384 entries. Read it together with
     * getMeteringDataExtremumsCount, because the list size alone does not show how many entries
     * are in use.
     */
    public ArrayList<GraphViewMeteringData> getMeteringDataExtremums() {
        return _meteringDataExtremums;
    }

    public ArrayList<GraphViewMeteringData> getPeaks() {
        return _peaks;
    }

    public void setMeteringDataExtremumsCount(int value) {
        _meteringDataExtremumsCount = value;
    }

    public int getMeteringDataExtremumsCount() {
        return _meteringDataExtremumsCount;
    }

    /**
     * Like the other list getters, this returns the internal list itself, so callers clear and
     * refill it in place.
     */
    public ArrayList<LabelInfo> getGridLabelInfo() {
        return _gridLabelInfo;
    }

    public ArrayList<LabelInfo> getGeneratorLabels() {
        return _generatorLabels;
    }

    public ArrayList<LabelInfo> getDynamicRangeExceededLabels() {
        return _dynamicRangeExceededLabels;
    }

    public ArrayList<LabelInfo> getGeneratorValueLabels() {
        return _generatorValueLabels;
    }


    public ArrayList<FrequencyBand> getVisibleRegions() {
        return _visibleFrequencyBands;
    }

    /**
     * This and the other shape getters below return null before init().
     */
    public PolygonLineModel getGraphBorder() {
        return _graphBorder;
    }

    public PolygonLineModel getGraphCoordinateSystemLines() {
        return _graphCoordinateSystemLines;
    }

    public PolygonLineModel getGraphCoordinateSystemRangeSeparatorsLines() {
        return _graphCoordinateSystemRangeSeparatorsLines;
    }

    public PolygonLineModel getGraphCoordinateSystemGeneratorCenterLines() {
        return _graphCoordinateSystemGeneratorCenterLines;
    }

    public PolygonArrayModel getRegionPolygonArray() {
        return _regionPolygonArray;
    }

    public GraphPolygonLineModel getGraphPolygonLine() {
        return _graphPolygonLine;
    }

    public GraphPolygonLineModel getGraphAVGPolygonLine() {
        return _graphAVGHoldPolygonLine;
    }

    public GraphPolygonLineModel getGraphMinHoldPolygonLine() {
        return _graphMinHoldPolygonLine;
    }

    public GraphPolygonLineModel getGraphMaxHoldPolygonLine() {
        return _graphMaxHoldPolygonLine;
    }

    public GraphPolygonLineModel getGraphPhantomPolygonLine() {
        return _graphPhantomPolygonLine;
    }

    public GraphPolygonLineModel getMarkersPolygonLine() {
        return _markersPolygonLine;
    }

    public MarkerPolygonFigureModel getMarkersCanvasPolygonLine() {
        return _markersCanvasPolygonLine;
    }

    public MarkerPolygonFigureModel getMarkersTableCanvasPolygonLine() {
        return _markersTableCanvasPolygonLine;
    }

    public ArrayList<LabelInfo> getMarkersLabelInfo() {
        return _markersLabelInfo;
    }

    public ArrayList<LabelInfo> getMarkersTableLabelInfo() {
        return _markersTableLabelInfo;
    }

    public GeneratorLabelsPolygonFigureModel getGeneratorLabelsCanvasPolygonLine() {
        return _generatorLabelsCanvasPolygonLine;
    }

    public DynamicRangeExceededLabelsPolygonFigureModel getDynamicRangeExceededLabelsCanvasPolygonLine() {
        return _dynamicRangeExceededLabelsCanvasPolygonLine;
    }

}
