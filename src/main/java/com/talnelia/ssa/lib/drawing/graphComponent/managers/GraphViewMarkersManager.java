/*
 * Builds the marker graphics for a spectrum graph into a RenderingBuffer and later draws them.
 * update clears the buffer's marker shapes and label lists, then calls updateMarkers once for the
 * whole graph or once per split-view cell. updateMarkers places each marker's triangle, formats
 * its label text, and then either lays out floating labels or fills a marker table in the
 * top-right corner. Floating labels are stacked on amplitude "levels" so they stay above the trace
 * and do not overlap. The label width, cached table column widths, the relative-power flag and
 * _amplitudeDelta are shared by all these steps. init must run before update or show, because both
 * read the settings manager and the font managers it stores.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers;

import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.data.LabelInfo;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IFontLabelManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IGLShapesRenderer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.drawing.shapes.GraphPolygonLineModel;
import com.talnelia.ssa.lib.drawing.shapes.MarkerPolygonFigureModel;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.MathUtil;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

/**
 * Stores its collaborators in the inherited fields _settingsManager, _fontLabelManager and
 * _glShapesRenderer, which init assigns. Markers are visited in frequency-then-id order through
 * getNextMarker and getPrevMarker, or in id order through getNextMarkerById.
 */
public class GraphViewMarkersManager extends BaseGraphViewManager {

    /**
     * Log tag used when formatting the label text throws inside updateMarkers.
     */
    private static final String TAG = GraphViewMarkersManager.class.getSimpleName();

    /**
     * Row spacing factor for the marker table. Char height is multiplied by it for the row pitch
     * in updateMarkerTableItemLabel and for the table height in updateMarkersTableCanvas. Because
     * it is public, static and mutable, a change applies at the next update.
     */
    public static float TABLE_LEVEL_DELTA = 1;
    /**
     * Scales the measured width of the marker-name column. It is applied only in
     * updateLabelsWidth, so a change shows after init or after the relative-power flag is
     * refreshed.
     */
    public static float MARKER_TABLE_FULL_LABEL_WIDTH_DELTA = 1;
    /**
     * Scales the measured width of the frequency column. Like the other column factors, it is read
     * only when updateLabelsWidth runs.
     */
    public static float MARKER_TABLE_LABEL_WIDTH_DELTA = 1;
    /**
     * Scales both amplitude column widths, the dB one and the dBm one, when updateLabelsWidth
     * measures them.
     */
    public static float MARKER_TABLE_DB_WIDTH_DELTA = 1;

    /**
     * Scales the measured width of each row's marker title string. Unlike the column factors, it
     * is applied on every table layout pass.
     */
    public static float MARKER_NAME_LENGTH_DELTA = 1;

    /**
     * Font used for the marker table. _fontLabelManager is used for the floating labels and the
     * triangle index numbers.
     */
    private IFontLabelManager _markersTableFontLabelManager;
    /**
     * Width in pixels of one floating label box, written L in the comments below. A label occupies
     * the span from 0.5L to 1.5L to one side of its marker, and its right edge is stored in
     * marker.label.x.
     */
    private double _markerTableBorderLength;
    /**
     * Cached column widths for the marker table, measured from sample strings. They stay 0 until
     * updateLabelsWidth runs with a table font manager.
     */
    private double _markerTableMarkerNameLabelWidth;
    private double _markerTableFrequencyLabelWidth;
    private double _markerTableDBAmplitudeLabelWidth;
    private double _markerTableDBMAmplitudeLabelWidth;
    /**
     * Subtracted from amplitudes before they are positioned or formatted. Within this class only
     * init assigns it, to 0.
     */
    private long _amplitudeDelta;
    /**
     * Cached copy of "normalized tracking mode and show relative power". When it is refreshed,
     * updateLabelsWidth runs again.
     */
    private boolean _showRelativePowerInMarkerTable;

    /**
     * Must be called before update or show. settingsManager must be non-null because it is
     * dereferenced on the spot. Either font manager may be null: without the marker font, the
     * label width falls back to 56, and without the table font, the column widths keep their old
     * values.
     */
    public void init(SettingsManager settingsManager, IFontLabelManager markersFontLabelManager, IFontLabelManager markerTableFontLabelManager, IGLShapesRenderer glShapesRenderer) {
        _settingsManager = settingsManager;
        _fontLabelManager = markersFontLabelManager;
        _markersTableFontLabelManager = markerTableFontLabelManager;
        _glShapesRenderer = glShapesRenderer;
        if (_fontLabelManager != null) {
            // The label width is the rendered width of seven digits in the marker font. That is
            // enough for frequency texts such as "1234.57".
            _markerTableBorderLength = _fontLabelManager.getLength("8888888");
        } else {
            _markerTableBorderLength = 56;
        }
        // Caches the flag under the same condition that updateMarkersPosition, updateMarkerLabel
        // and the table layout test on every pass.
        _showRelativePowerInMarkerTable = _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized() && _settingsManager.getShowRelativePowerInMarkerTable();
        updateLabelsWidth();
        _amplitudeDelta = 0;
    }

    /**
     * Measures representative worst-case strings in the table font and scales them by the static
     * factors. Column widths therefore depend on the font and not on the actual marker values. The
     * relative-power column reuses the dB width.
     */
    private void updateLabelsWidth() {
        if (_markersTableFontLabelManager != null) {
            _markerTableMarkerNameLabelWidth = _markersTableFontLabelManager.getLength("Mrk 4:") * MARKER_TABLE_FULL_LABEL_WIDTH_DELTA;
            _markerTableFrequencyLabelWidth = _markersTableFontLabelManager.getLength("  9999.99 MHz")* MARKER_TABLE_LABEL_WIDTH_DELTA;
            _markerTableDBAmplitudeLabelWidth = _markersTableFontLabelManager.getLength("; -999.9 dB")* MARKER_TABLE_DB_WIDTH_DELTA;
            _markerTableDBMAmplitudeLabelWidth = _markersTableFontLabelManager.getLength("; -999.9 dBm")* MARKER_TABLE_DB_WIDTH_DELTA;
        }
    }

    /**
     * Rebuilds every marker shape and label in the buffer. Nothing is done when markers are
     * hidden, when the settings manager is missing, or when program mode is 1; show applies the
     * same mode test.
     */
    @Override
    public void update(RenderingBuffer buffer) {
        // obtain marker and margins datas
        int programmode = ProgramModeManager.getInstance().getProgramMode();
        if (_settingsManager != null
                && _settingsManager.getShowMarkers()
                && programmode != 1
        ) {
            Margin totalMargin = _settingsManager.getTotalMargin();

            // With no total margin, the buffer is neither cleared nor prepared, so its marker
            // content from the previous pass is kept.
            if (totalMargin != null) {
                // By Java precedence this reads as (cached flag differs from normalized mode) AND
                // show-relative-power. The cache and the column widths are therefore refreshed
                // only while show-relative-power is on.
                if (_showRelativePowerInMarkerTable != _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized() && _settingsManager.getShowRelativePowerInMarkerTable()) {
                    _showRelativePowerInMarkerTable = _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized() && _settingsManager.getShowRelativePowerInMarkerTable();
                    updateLabelsWidth();
                }

                // The marker containers are emptied before any cell adds to them, so every update
                // rebuilds everything from scratch, and the cells of a split view append into the
                // same lists.
                initBuffers(buffer);

                //View display in split mode
                FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
                // Without an active frequency merge, the view counts as one range and is laid out
                // once over the graph margin.
                int rangeCount = 1;
                if(frequencyMerge != null) {
                    rangeCount = frequencyMerge.ranges.size();
                }
                ArrayList<Marker> markers = _settingsManager.getMarkers();

                // An empty or null marker list still reaches prepareToDrawPolygonLines below, so
                // the cleared buffers are prepared and nothing is drawn.
                if(markers != null && markers.size() != 0) {
                    // rangeIndex -1 tells every helper to use the buffer's global minX and maxX
                    // instead of a merge range.
                    if (frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView() || rangeCount == 1) {
                        Margin graphMargin = _settingsManager.getGraphMargin();
                        updateMarkers(buffer, markers, graphMargin, -1);
                    } else {
                        //Set marker for each segment
                        //calculate maximum cells
                        int colCount = Math.round(rangeCount / 2) + (rangeCount % 2 == 0 ? 0 : 1);
                        // colCount is half the range count, rounded up: 5 ranges give 2 + 1 = 3
                        // columns and 4 ranges give 2. The grid always has two rows, so for 5
                        // ranges the sixth cell is left empty.
                        int rowCount = 2;
                        //update graph for each cell instead whole screen
                        int rangeIndex = 0;
                        // Cells are filled row by row, left to right, and rangeIndex counts them
                        // from 1. The break only leaves the inner loop, but once the count exceeds
                        // rangeCount, every later inner iteration breaks at once.
                        for (int i = 0; i < rowCount; i++) {
                            for (int j = 0; j < colCount; j++) {
                                rangeIndex++;
                                if (rangeIndex > rangeCount)
                                    break;

                                //calculate margins
                                Margin margin = new Margin();
                                // Column j of colCount takes an equal slice of the total width.
                                // With left 0, right 900 and 3 columns, column 1 spans 300 to 600.
                                // Top is greater than bottom here, so row i moves down from the
                                // top by i half-heights.
                                margin.setLeft(totalMargin.getLeft() + (totalMargin.getRight() - totalMargin.getLeft()) / colCount * j);
                                margin.setRight(margin.getLeft() + (totalMargin.getRight() - totalMargin.getLeft()) / colCount);
                                margin.setTop(totalMargin.getTop() - (totalMargin.getTop() - totalMargin.getBottom()) / rowCount * i);
                                margin.setBottom(margin.getTop() - (totalMargin.getTop() - totalMargin.getBottom()) / rowCount);
                                // The cell rectangle is shrunk to the graph area inside it by the
                                // shared Util helper, so markers use the same margins as that
                                // cell's graph.
                                Margin graphMargin = Util.recalculateGraphMargin(margin, _settingsManager);

                                // Converts the 1-based cell counter to the 0-based index into
                                // frequencyMerge.ranges.
                                updateMarkers(buffer, markers, graphMargin, rangeIndex - 1);
                            }
                        }
                    }
                }
                // Runs once after all cells have appended their vertices, so each model is
                // prepared over its full contents.
                prepareToDrawPolygonLines(buffer);
            }
        }
    }

    /**
     * Empties the three shape models and both label lists that updateMarkers appends to and that
     * show later draws.
     */
    private void initBuffers(RenderingBuffer buffer) {
        GraphPolygonLineModel markersPolygonLine = buffer.getMarkersPolygonLine();
        MarkerPolygonFigureModel markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();
        MarkerPolygonFigureModel markersTableCanvasPolygonLine = buffer.getMarkersTableCanvasPolygonLine();

        markersPolygonLine.clear();
        markersCanvasPolygonLine.clear();
        markersTableCanvasPolygonLine.clear();

        ArrayList<LabelInfo> markersLabelInfo = buffer.getMarkersLabelInfo();
        ArrayList<LabelInfo> markersTableLabelInfo = buffer.getMarkersTableLabelInfo();

        markersLabelInfo.clear();
        markersTableLabelInfo.clear();
    }

    /**
     * Lays out one cell, or the whole graph when rangeIndex is -1. The order matters:
     * updateMarkersPosition sets xPosition, showedFrequency and amplitude, and the text formatter
     * and both layout styles then read those values.
     */
    private void updateMarkers(RenderingBuffer buffer, ArrayList<Marker> markers, Margin graphMargin, int rangeIndex) {
        ArrayList<LabelInfo> markersLabelInfo = buffer.getMarkersLabelInfo();
        ArrayList<LabelInfo> markersTableLabelInfo = buffer.getMarkersTableLabelInfo();

        updateMarkersPosition(buffer, markersLabelInfo, markers, graphMargin, rangeIndex);
        try {
            // Text formatting reads marker.amplitude from the step above. An exception is only
            // logged, so layout continues with whatever text the markers already hold.
            updateMarkerLabel(buffer, markers);
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }

        // These bounds are used only for prepareMarkerLevel and for filtering table rows. In split
        // view they become the current range's start and stop.
        long minX = buffer.getUpdateData().getMinX();
        long maxX = buffer.getUpdateData().getMaxX();
        FrequencyMerge frequencyMerge = buffer.getUpdateData().getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
            } catch (Exception ex) { //ignored
            }
        }

        // Floating labels are used only for style 0 while no auto mode is active. Any auto mode
        // forces the table view, whatever style is set.
        int markerViewStyle = _settingsManager.getMarkerViewStyle();
        boolean canEditMarkers = canEditsMarkers();

        if ((markerViewStyle == 0) && canEditMarkers) {
            Marker marker;
            // Each marker first gets a side and a level of -1. Then right-facing labels that cross
            // later left-facing ones are flipped, and only after that are the final levels
            // assigned, because the collision tests depend on the label spans that the side
            // decides.
            resetMarkersPlatform(buffer, markers, graphMargin, rangeIndex);
            resolveMarkersOrientationCollision(buffer, markers, graphMargin, rangeIndex);
            resolveMarkersCollision(buffer, markers, graphMargin, rangeIndex, minX, maxX);
            // For each marker, in frequency order: place the label's x and amplitude level, then
            // add its two text lines, then its box outline and fill, then the connector line to
            // the triangle.
            for (marker = getNextMarker(markers, null); marker != null; marker = getNextMarker(markers, marker)) {
                updateMarkerLabelPosition(buffer, marker, graphMargin, rangeIndex);
                updateMarkerLabel(buffer, markersLabelInfo, marker, graphMargin, rangeIndex);
                updateMarkerLabelBorder(buffer, marker, graphMargin, rangeIndex);
                updateMarkerJumper(buffer, marker, graphMargin, rangeIndex);
            }
        } else if((markerViewStyle == 1) || !canEditMarkers) {
            ///Marker Table view
            int index = 0;
            // Table rows follow ascending marker id, not frequency. index counts only markers
            // shown in this cell, so rows stack without gaps.
            for (Marker marker = getNextMarkerById(markers, -1); marker != null; marker = getNextMarkerById(markers, marker.id)) {
                long frequency = marker.getFrequency();

                if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
                    // In split view, marker frequencies are virtual and must be converted to real
                    // before they are compared with the range bounds.
                    frequency = Util.virtualFrequencyToReal(buffer, frequency);
                }
                if (frequency >= minX && frequency <= maxX) {
                    String indexString = getMarkerIndexString(marker);
                    updateMarkerTableItemLabel(markersTableLabelInfo, marker, indexString, index, graphMargin);
                    index++;
                }
            }

            // Draws the table's background rectangle, sized by the number of markers counted as
            // visible in this cell.
            updateMarkersTableCanvas(buffer, markers, graphMargin, rangeIndex);
        }
    }

    /**
     * Prepares the three shape models for drawing once every cell has appended its vertices; the
     * label lists need no such step.
     */
    private void prepareToDrawPolygonLines(RenderingBuffer buffer) {
        GraphPolygonLineModel markersPolygonLine = buffer.getMarkersPolygonLine();
        MarkerPolygonFigureModel markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();
        MarkerPolygonFigureModel markersTableCanvasPolygonLine = buffer.getMarkersTableCanvasPolygonLine();

        markersPolygonLine.prepareToDraw();

        markersCanvasPolygonLine.prepareToDraw();

        markersTableCanvasPolygonLine.prepareToDraw();

    }

    /**
     * For every marker, computes its x position, its displayed frequency clamped into the visible
     * span, its amplitude, and its triangle. Only maxX is converted from virtual to real here;
     * minX is used as given.
     */
    private void updateMarkersPosition(RenderingBuffer buffer, ArrayList<LabelInfo> markersLabelInfo, ArrayList<Marker> markers, Margin graphMargin, int rangeIndex) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        long maxX = Util.virtualFrequencyToReal(_settingsManager, updateData.getMaxX());
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;
        double scaleFactorX = updateData.getScaleFactor().x;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

        // In split view the x scale is refit so that the range fills the cell. With defaultStepX
        // 10, defaultStepCountX 10 and a range of 1000 to 1100, the scale is 100 / 100 = 1.0.
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
                scaleFactorX = defaultStepX * defaultStepCountX /(maxX - minX);
            } catch (Exception ex) { //ignored
            }
        }

        for (Marker marker = getNextMarker(markers, null); marker != null; marker = getNextMarker(markers, marker)) {
            // 0 marks "not converted". When split view is off it stays 0, and the marker's own
            // frequency is used below.
            long realFrequency = 0;
            if(frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView()) {
                realFrequency = Util.virtualFrequencyToReal(buffer, marker.getFrequency());
            }

            if(frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView()) {
                marker.xPosition = Util.getValueXPosition(realFrequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            } else {
                marker.xPosition = Util.getValueXPosition(marker.getFrequency(), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            }

            if(realFrequency == 0) {
                realFrequency = marker.getFrequency();
            }
            // Clamps the frequency into [minX, maxX] so the triangle stays at the graph edge. With
            // minX 100, a marker at 80 is shown at 100.
            if (realFrequency < minX) {
                marker.showedFrequency = minX;
            } else if (realFrequency > maxX) {
                marker.showedFrequency = maxX;
            } else {
                marker.showedFrequency = realFrequency;
            }

            // In split view every marker is clamped into every cell, so a marker outside this
            // range would pile up at the cell's edges. A marker pinned at the left edge is drawn
            // only in the first cell, one pinned at the right edge only in the last cell, and an
            // interior marker in its own cell.
            if(frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView()
                    && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
                if (marker.showedFrequency == minX) {
                    if(rangeIndex == 0) {
                        marker.amplitude = getAmplitude(buffer, marker.getFrequency(), minX, maxX, false);
                        updateMarkerTriangle(buffer, markersLabelInfo, marker, graphMargin, rangeIndex);
                    }
                }
                if (marker.showedFrequency == maxX) {
                    if(rangeIndex == frequencyMerge.ranges.size() - 1) {
                        marker.amplitude = getAmplitude(buffer, marker.getFrequency(), minX, maxX, false);
                        updateMarkerTriangle(buffer, markersLabelInfo, marker, graphMargin, rangeIndex);
                    }
                }
                if(marker.showedFrequency != minX && marker.showedFrequency != maxX) {
                    marker.amplitude = getAmplitude(buffer, marker.getFrequency(), minX, maxX, false);
                    updateMarkerTriangle(buffer, markersLabelInfo, marker, graphMargin, rangeIndex);
                }
            } else {
                marker.amplitude = getAmplitude(buffer, marker.getFrequency(), minX, maxX, false);
                updateMarkerTriangle(buffer, markersLabelInfo, marker, graphMargin, rangeIndex);
            }

            // The amplitude before normalization is kept for the extra relative-power column of
            // the table.
            if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized() && _settingsManager.getShowRelativePowerInMarkerTable()) {
                marker.amplitudeWithoutNormalization = getAmplitude(buffer, marker.getFrequency(), minX, maxX, true);
            }
        }
    }

    /**
     * Adds the marker's triangle outline and fill, then its index label. The apex sits on the
     * trace point, and the base is 20 px wide and 12 px offset in y. A marker outside the
     * horizontal setting limits is drawn at the vertical minimum.
     */
    private void updateMarkerTriangle(RenderingBuffer buffer, ArrayList<LabelInfo> markersLabelInfo, Marker marker, Margin graphMargin, int rangeIndex) {
        long amplitude = marker.amplitude;
        if(marker.getFrequency() < _settingsManager.getMin(OrientationEnum.HORIZONTAL) || marker.getFrequency() > _settingsManager.getMax(OrientationEnum.HORIZONTAL)) {
            amplitude = _settingsManager.getMin(OrientationEnum.VERTICAL);
        }
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = buffer.getUpdateData().getMinX();
        long maxX =  buffer.getUpdateData().getMaxX();
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;
        double scaleFactorX = updateData.getScaleFactor().x;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
                scaleFactorX = defaultStepX * defaultStepCountX /(maxX - minX);
            } catch (Exception ex) { //ignored
            }
        }
        long minY = _settingsManager.getMin(OrientationEnum.VERTICAL, rangeIndex);
        long maxY = _settingsManager.getMax(OrientationEnum.VERTICAL, rangeIndex);
        long defaultStepY = updateData.getDefaultStep().y;
        double defaultStepCountY = updateData.getDefaultStepCount().y;
        double scaleFactorY = updateData.getScaleFactor().y;
        long frequency = marker.showedFrequency;

        double xPos = Util.getValueXPosition(frequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        double yPos = Util.getValueYPosition(amplitude, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
        PointD point = new PointD(xPos, yPos);
        PointD point2 = new PointD(xPos - 10, yPos + 12);
        PointD point3 = new PointD(xPos + 10, yPos + 12);
        // At or above the top of the scale, the apex is pinned to maxY and the base flips to the
        // other side of the apex. The test uses marker.amplitude, not the adjusted local
        // amplitude.
        if (marker.amplitude >= maxY)
        {
            yPos = Util.getValueYPosition(maxY, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            point = new PointD(xPos, yPos);
            point2 = new PointD(xPos - 10, yPos - 12);
            point3 = new PointD(xPos + 10, yPos - 12);
        }

        // At or below minY, the apex is pinned to the bottom, with the base on the same side as in
        // the normal case.
        if (marker.amplitude <= minY)
        {
            yPos = Util.getValueYPosition(minY, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            point = new PointD(xPos, yPos);
            point2 = new PointD(xPos - 10, yPos + 12);
            point3 = new PointD(xPos + 10, yPos + 12);
        }

        GraphPolygonLineModel markersPolygonLine = buffer.getMarkersPolygonLine();
        MarkerPolygonFigureModel markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();
        // The outline is stored as vertex pairs, one per edge: apex to left corner, left corner to
        // right corner, right corner back to apex.
        markersPolygonLine.addVertexes(point.x, point.y, 0.0D);
        markersPolygonLine.addVertexes(point2.x, point2.y,0.0D);

        markersPolygonLine.addVertexes(point2.x, point2.y,0.0D);

        markersPolygonLine.addVertexes(point3.x, point3.y,0.0D);


        markersPolygonLine.addVertexes(point3.x, point3.y,0.0D);

        markersPolygonLine.addVertexes(point.x, point.y, 0.0D);

        // The filled version goes to the canvas model, which show draws before the outlines.
        markersCanvasPolygonLine.addPolygonFigure(point, point2, point3, point, point2, point3);

        // The index number is added only when the marker's real frequency lies in this cell's
        // span. Clamped edge triangles therefore have no number.
        long frequencyNotSplit = marker.getFrequency();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            frequencyNotSplit = Util.virtualFrequencyToReal(buffer, frequencyNotSplit);
        }
        if(frequencyNotSplit >= minX && frequencyNotSplit <= maxX) {
            String indexString = getMarkerIndexString(marker);
            updateMarkerTriangleLabel(buffer, markersLabelInfo, marker, indexString, graphMargin, rangeIndex);
        }
    }

    /**
     * Places the marker's index string centred over the triangle, 14 px past the apex. When the
     * marker is at the top of the scale, the string is moved the other way by 32 px plus twice the
     * string's width. At the bottom, it is placed at the minY position.
     */
    private void updateMarkerTriangleLabel(RenderingBuffer buffer, ArrayList<LabelInfo> markersLabelInfo, Marker marker, String indexString, Margin graphMargin, int rangeIndex) {
        long frequency = marker.showedFrequency;
        long amplitude = marker.amplitude - _amplitudeDelta;

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;
        double scaleFactorX = updateData.getScaleFactor().x;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                long maxX = range.getStop();
                scaleFactorX = defaultStepX * defaultStepCountX /(maxX - minX);
            } catch (Exception ex) { //ignored
            }
        }
        long minY = _settingsManager.getMin(OrientationEnum.VERTICAL, rangeIndex);
        long maxY = _settingsManager.getMax(OrientationEnum.VERTICAL, rangeIndex);
        long defaultStepY = updateData.getDefaultStep().y;
        double defaultStepCountY = updateData.getDefaultStepCount().y;
        double scaleFactorY = updateData.getScaleFactor().y;

        double xPos = Util.getValueXPosition(frequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        double yPos = Util.getValueYPosition(amplitude, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);

        float indexStringLength = _fontLabelManager.getLength(indexString);
        if (marker.amplitude >= maxY) {
            yPos = Util.getValueYPosition(maxY, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin) - 32 - 2 * indexStringLength;
        }
        if (marker.amplitude <= minY) {
            yPos = Util.getValueYPosition(minY, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
        }
        LabelInfo labelInfo = new LabelInfo(indexString, xPos - indexStringLength / 2.0, yPos + 14, marker.getIsSelected());
        markersLabelInfo.add(labelInfo);
    }

    /**
     * Picks a side for each marker's floating label: 0 puts the label left of the marker, 1 puts
     * it right. getMinFreeLevelBySignal returns -1 on this first pass when the label would leave
     * the graph area. A larger value means more free room above the trace.
     */
    private void resetMarkersPlatform(RenderingBuffer buffer, ArrayList<Marker> markers, Margin graphMargin, int rangeIndex) {
        for (Marker marker = getNextMarker(markers, null); marker != null; marker = getNextMarker(markers, marker)) {
            int leftValue = getMinFreeLevelBySignal(buffer, marker, 0, true, graphMargin, rangeIndex);
            int rightValue = getMinFreeLevelBySignal(buffer, marker, 1, true, graphMargin, rangeIndex);
            int orientation;
            // Right is forced when the left side does not fit. A larger left value keeps the label
            // left. Right wins only with at least 3 more levels of room: left 5 and right 9 give
            // right, while left 7 and right 9, or equal values, give left.
            if (leftValue == -1) {
                orientation = 1;
            } else if (leftValue > rightValue) {
                orientation = 0;
            } else {
                if (leftValue <= (rightValue - 3)) {
                    orientation = 1;
                } else {
                    orientation = 0;
                }
            }
            // clearData is called only when the side changes. Every marker's level is then reset
            // to -1, which getAllCollisions treats as "not yet placed".
            if (marker.getOrientation() != orientation) {
                marker.clearData();
            }
            marker.setLevel(-1);
            setMarkerOrientation(buffer, marker, orientation, graphMargin, rangeIndex);
        }
    }

    /**
     * Stores the side and derives the frequency spans used in collision tests. With L = 56, a left
     * label spans x - 84 to x - 28 and its platform spans x - 84 to x. A right label spans x + 28
     * to x + 84 and its platform x to x + 84. Pixel offsets are converted back to frequencies.
     */
    private void setMarkerOrientation(RenderingBuffer buffer, Marker marker, int orientation, Margin graphMargin, int rangeIndex) {
        marker.setOrientation(orientation);
        // The side is read back after setting, so the spans below follow the value that the marker
        // actually stores.
        orientation = marker.getOrientation();

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;
        double scaleFactorX = updateData.getScaleFactor().x;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                long maxX = range.getStop();
                scaleFactorX = defaultStepX * defaultStepCountX /(maxX - minX);
            } catch (Exception ex) { //ignored
            }
        }

        //update frequency range
        double labelPosition = Util.getValueXPosition(marker.getFrequency(), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);

        long platformStartFrequency;
        long platformStopFrequency;
        long labelStartFrequency;
        long labelStopFrequency;
        if (orientation == 0) {
            platformStartFrequency = Util.getXPositionFrequency(labelPosition - (_markerTableBorderLength / 2 + _markerTableBorderLength), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            platformStopFrequency = Util.getXPositionFrequency(labelPosition, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);

            labelStartFrequency = Util.getXPositionFrequency(labelPosition - (_markerTableBorderLength / 2 + _markerTableBorderLength), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            labelStopFrequency = Util.getXPositionFrequency(labelPosition - _markerTableBorderLength / 2, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        } else {
            platformStartFrequency = Util.getXPositionFrequency(labelPosition, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            platformStopFrequency = Util.getXPositionFrequency(labelPosition + (_markerTableBorderLength / 2 + _markerTableBorderLength), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);

            labelStartFrequency = Util.getXPositionFrequency(labelPosition + _markerTableBorderLength / 2, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            labelStopFrequency = Util.getXPositionFrequency(labelPosition + (_markerTableBorderLength / 2 + _markerTableBorderLength), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        }
        marker.platformStartFrequency = platformStartFrequency;
        marker.platformStopFrequency = platformStopFrequency;
        marker.labelStartFrequency = labelStartFrequency;
        marker.labelStopFrequency = labelStopFrequency;
    }

    /**
     * For each right-facing marker, scans the markers after it in frequency order. Any left-facing
     * one whose label starts before this marker's label start would cross it, so it is flipped
     * right, unless its free level on the right is 0.
     */
    private void resolveMarkersOrientationCollision(RenderingBuffer buffer, ArrayList<Marker> markers, Margin graphMargin, int rangeIndex) {
        for (Marker marker1 = getNextMarker(markers, null); marker1 != null;) {
            if (marker1.getOrientation() == 0) {
                marker1 = getNextMarker(markers, marker1);
                continue;
            }
            Marker marker2 = getNextMarker(markers, marker1);
            while (marker2 != null) {
                // Skips the outer marker itself if the walk returns it again.
                if (marker2.id == marker1.id) {
                    marker2 = getNextMarker(markers, marker2);
                    continue;
                }
                if (marker2.getOrientation() == 1) {
                    marker2 = getNextMarker(markers, marker2);
                    continue;
                }
                if (marker2.labelStartFrequency < marker1.labelStartFrequency) {
                    int value = getMinFreeLevelBySignal(buffer, marker2, 1, false, graphMargin, rangeIndex);
                    if (value != 0) {
                        marker2.setOrientation(1, true);
                        marker2.clearData();
                        // The spans are recomputed for the new side, so later collision tests see
                        // the flipped label.
                        setMarkerOrientation(buffer, marker2, 1, graphMargin, rangeIndex);
                    }
                }
                marker2 = getNextMarker(markers, marker2);
            }
            marker1 = getNextMarker(markers, marker1);
        }
    }

    /**
     * Assigns a level to every floating label in three passes. Left-facing labels go in ascending
     * frequency, right-facing labels in descending frequency, and the selected marker comes last
     * so that it is placed against all the others. A label that collides is put one level above
     * the highest colliding label, because a smaller level sits higher.
     */
    private void resolveMarkersCollision(RenderingBuffer buffer, ArrayList<Marker> markers, Margin graphMargin, int rangeIndex, long minX, long maxX) {
        Marker selectedMarker = null;
        Marker marker1;
        for (marker1 = getNextMarker(markers, null); marker1 != null; ) {
            // If several markers are selected, the last one in frequency order is kept for the
            // final pass. The others are not levelled in either loop.
            if (marker1.getIsSelected()) {
                selectedMarker = marker1;
                marker1 = getNextMarker(markers, marker1);
                continue;
            }
            if (marker1.getOrientation() == 1) {
                marker1 = getNextMarker(markers, marker1);
                continue;
            }

            ArrayList<Marker> collisions = getAllCollisions(markers, marker1);

            // With no overlap, the label takes the lowest level that still clears the trace under
            // it, capped by prepareMarkerLevel from the marker's own amplitude.
            if(collisions.size() == 0) {
                //if there aren't collisions should set maximum amplitude level
                int tmpLevel = getMinFreeLevelBySignal(buffer, marker1, marker1.getOrientation(), false, graphMargin, rangeIndex);
                marker1.setLevel(prepareMarkerLevel(buffer, marker1, tmpLevel, minX, maxX));
            } else {
                // Takes the smallest, that is highest, level among the colliding left-facing
                // labels. Only markers already placed count, because getAllCollisions skips level
                // -1.
                int tmpLevel = Integer.MAX_VALUE;
                for (int i = 0; i < collisions.size(); i++) {
                    Marker tmpMarker = collisions.get(i);
                    if (tmpMarker.getOrientation() == 1) {
                        continue;
                    }
                    if (tmpLevel > tmpMarker.getLevel()) {
                        tmpLevel = tmpMarker.getLevel();
                    }
                }
                // If every collision is right-facing, tmpLevel stays at its sentinel and this
                // marker's level is left unchanged.
                if(tmpLevel != Integer.MAX_VALUE) {
                    int level = getMinFreeLevelBySignal(buffer, marker1, marker1.getOrientation(), false, graphMargin, rangeIndex);
                    // One level above the colliders, or the marker's own free level if that is
                    // even higher. With a colliding level of 7 and a free level of 9, the result
                    // is 6.
                    marker1.setLevel(Math.min(tmpLevel-1, level));
                    //clear collisions markers
                    marker1.clearData();
                    for (int i = 0; i < collisions.size(); i++) {
                        Marker tmpMarker = collisions.get(i);
                        tmpMarker.clearData();
                    }
                }
            }
            marker1 = getNextMarker(markers, marker1);
        }

        for (marker1 = getPrevMarker(markers, null); marker1 != null; ) {
            if (marker1.getIsSelected()) {
                marker1 = getPrevMarker(markers, marker1);
                continue;
            }
            if (marker1.getOrientation() == 0) {
                marker1 = getPrevMarker(markers, marker1);
                continue;
            }

            ArrayList<Marker> collisions = getAllCollisions(markers, marker1);

            if(collisions.size() == 0) {
                //if there aren't collisions should set maximum amplitude level
                int tmpLevel = getMinFreeLevelBySignal(buffer, marker1, marker1.getOrientation(), false, graphMargin, rangeIndex);
                marker1.setLevel(prepareMarkerLevel(buffer, marker1, tmpLevel, minX, maxX));
            } else  {
                // In the right-facing pass, colliders of either side count when looking for the
                // smallest level.
                int tmpLevel = Integer.MAX_VALUE;
                for (int i = 0; i < collisions.size(); i++) {
                    Marker tmpMarker = collisions.get(i);
                    if (tmpLevel > tmpMarker.getLevel()) {
                        tmpLevel = tmpMarker.getLevel();
                    }
                }
                if(tmpLevel != Integer.MAX_VALUE) {
                    int level = getMinFreeLevelBySignal(buffer, marker1, marker1.getOrientation(), false, graphMargin, rangeIndex);
                    level = prepareMarkerLevel(buffer, marker1, level, minX, maxX);
                    // The label's own level is kept only when it is already above every collider.
                    // Otherwise it goes one level above them and clearData is called.
                    if(level >= tmpLevel) {
                        marker1.setLevel(tmpLevel-1);
                        marker1.clearData();
                    } else {
                        marker1.setLevel(level);
                    }
                }

            }
            marker1 = getPrevMarker(markers, marker1);
        }

        // The selected marker is placed with the same rule, against every other placed label.
        if(selectedMarker != null) {
            ArrayList<Marker> collisions = getAllCollisions(markers, selectedMarker);

            if(collisions.size() == 0) {
                //if there aren't collisions should set maximum amplitude level
                int tmpLevel = getMinFreeLevelBySignal(buffer, selectedMarker, selectedMarker.getOrientation(), false, graphMargin, rangeIndex);
                selectedMarker.setLevel(prepareMarkerLevel(buffer, selectedMarker, tmpLevel, minX, maxX));
            } else  {
                int tmpLevel = Integer.MAX_VALUE;
                for (int i = 0; i < collisions.size(); i++) {
                    Marker tmpMarker = collisions.get(i);
                    if (tmpLevel > tmpMarker.getLevel()) {
                        tmpLevel = tmpMarker.getLevel();
                    }
                }
                if(tmpLevel != Integer.MAX_VALUE) {
                    int level = getMinFreeLevelBySignal(buffer, selectedMarker, selectedMarker.getOrientation(), false, graphMargin, rangeIndex);
                    level = prepareMarkerLevel(buffer, selectedMarker, level, minX, maxX);
                    if(tmpLevel <= level) {
                        selectedMarker.setLevel(tmpLevel-1);
                    } else {
                        selectedMarker.setLevel(level);
                    }
                }
            }
        }
    }

    /**
     * Fills label.text with the frequency and label.text2 with the amplitude, in one of three
     * modes. Type 0 is absolute. Bit 2 makes non-base markers show their frequency difference from
     * marker 0, and bit 1 makes them show their amplitude difference from it.
     */
    private void updateMarkerLabel(RenderingBuffer buffer, ArrayList<Marker> markers) {
        if (_settingsManager != null) {
            for (Marker marker = getNextMarker(markers, null); marker != null; marker = getNextMarker(markers, marker)) {
                // Converts the frequency to real, divides it by the horizontal divider and rounds
                // to 2 places: 1234567890 with a divider of 1000000 becomes 1234.57.
                double frequency = MathUtil.round((double) Util.virtualFrequencyToReal(buffer, marker.getFrequency()) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL), 2);
                marker.label.text = Double.toString(frequency);
                if (_settingsManager.getMarkerType() == 0) {
                    // A marker sitting at the no-signal amplitude gets an empty amplitude text.
                    if (marker.amplitude != _settingsManager.getNoSignalAmplitudeLevel()) {
                        if (_settingsManager.getTrackingGenerator()
                                && _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                                && _settingsManager.getTrackingGeneratorMeasurementType() == 2) {
                            // In normalized tracking with measurement type 2, text2 is rewritten
                            // only for 0 <= amplitude <= 300 vertical divisions, using the second
                            // format. Outside that range, text2 keeps its previous value.
                            if (marker.amplitude <= 300L
                                    * _settingsManager.getDivider(OrientationEnum.VERTICAL) && marker.amplitude >= 0) {
                                marker.label.text2 =
                                        String.format(
                                                StringManager.instance().getString("amplitude_value_format_2"),
                                                ((double) (marker.amplitude - _amplitudeDelta)) / ((double) _settingsManager.getDivider(OrientationEnum.VERTICAL))
                                        );
                            }
                        } else {
                            marker.label.text2 =
                                    String.format(
                                            StringManager.instance().getString("amplitude_value_format_1"),
                                            ((double) (marker.amplitude - _amplitudeDelta)) / ((double) _settingsManager.getDivider(OrientationEnum.VERTICAL))
                                    );
                        }
                    } else {
                        marker.label.text2 = "";
                    }
                } else if ((_settingsManager.getMarkerType() & 1) != 0
                        || (_settingsManager.getMarkerType() & 2) != 0
                ) {
                    // Marker id 0 is the base of the delta modes and always shows its absolute
                    // amplitude.
                    if (marker.id == 0) {
                        marker.label.text2 =
                                String.format(
                                        StringManager.instance().getString("amplitude_value_format_1"),
                                        ((double) (marker.amplitude - _amplitudeDelta)) / ((double)_settingsManager.getDivider(OrientationEnum.VERTICAL))
                                );
                    } else {
                        // Without a marker 0 in the settings, the label keeps the absolute
                        // frequency set above and its earlier text2.
                        Marker marker0 = _settingsManager.getMarkerById(0);
                        if (marker0 != null) {
                            if ((_settingsManager.getMarkerType() & 2) != 0) {
                                // The difference is taken on real frequencies, while the sign is
                                // decided on the virtual ones. A positive or zero difference gets
                                // an explicit "+".
                                frequency = MathUtil.round((double) (Util.virtualFrequencyToReal(_settingsManager, marker.getFrequency()) - Util.virtualFrequencyToReal(_settingsManager, marker0.getFrequency())) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL), 2);
                                if (marker.getFrequency() - marker0.getFrequency() >= 0) {
                                    marker.label.text = "+" + Double.toString(frequency);
                                } else {
                                    marker.label.text = Double.toString(frequency);
                                }
                            }
                            if ((_settingsManager.getMarkerType() & 1) != 0) {
                                // _amplitudeDelta cancels out of a difference, so it is not
                                // subtracted here. With -4000 against a base of -5000 and a
                                // divider of 100, the text is "+" followed by 10.0 in the first
                                // format.
                                long amplitude = (marker.amplitude - marker0.amplitude);
                                double amplitudeDouble = MathUtil.round((double) amplitude / (double) (_settingsManager.getDivider(OrientationEnum.VERTICAL)), 2);
                                if (amplitude >= 0) {
                                    marker.label.text2 = "+"
                                            + String.format(
                                                        StringManager.instance().getString("amplitude_value_format_1"),
                                                        amplitudeDouble
                                                );
                                } else {
                                    marker.label.text2 = String.format(
                                            StringManager.instance().getString("amplitude_value_format_1"),
                                            amplitudeDouble
                                    );
                                }
                            }

                            // With only one delta bit set, the other value falls back to its
                            // absolute form, so each line shows either an absolute value or a
                            // difference.
                            if ((_settingsManager.getMarkerType() & 2) == 0) {
                                frequency = MathUtil.round((double) Util.virtualFrequencyToReal(_settingsManager, marker.getFrequency()) / _settingsManager.getDivider(OrientationEnum.HORIZONTAL), 2);
                                marker.label.text = Double.toString(frequency);
                            }
                            if ((_settingsManager.getMarkerType() & 1) == 0) {
                                marker.label.text2 =
                                        String.format(
                                                StringManager.instance().getString("amplitude_value_format_1"),
                                                ((double) (marker.amplitude - _amplitudeDelta)) / ((double) _settingsManager.getDivider(OrientationEnum.VERTICAL))
                                        );
                            }
                        }
                    }
                }

                // Replaces the exact string "-0,0" with "0,0", so a value that rounds to zero is
                // shown without a sign.
                if(marker.label.text2.contentEquals("-0,0")) {
                    marker.label.text2 = "0,0";
                }

                //MRK 1: 2 MHz -34.60 dBm
                if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                        && _settingsManager.getShowRelativePowerInMarkerTable()) {

                    // text3 holds the unnormalized amplitude for the table's extra column.
                    marker.label.text3 = String.format(
                                    StringManager.instance().getString("amplitude_value_format_1"),
                                    ((double) (marker.amplitudeWithoutNormalization - _amplitudeDelta)) / ((double) _settingsManager.getDivider(OrientationEnum.VERTICAL))
                            );
                }

                // Pads the frequency text to two decimals: "1234.5" becomes "1234.50" and "+12.0"
                // becomes "+12.00". A text with no "." at all gets ".00".
                if(!marker.label.text.contains(".")) {
                    marker.label.text += ".00";
                } else if(marker.label.text.indexOf(".") == marker.label.text.length() - 2) {
                    marker.label.text += "0";
                }
            }
        }
    }

    /**
     * Adds the filled background rectangle of the marker table, as two triangles, at the top-right
     * corner of the cell, inset 2 px. Nothing is added when the table view is not active or no
     * marker falls inside the cell.
     */
    private void updateMarkersTableCanvas(RenderingBuffer buffer, ArrayList<Marker> markers, Margin graphMargin, int rangeIndex) {
        int markerViewStyle = _settingsManager.getMarkerViewStyle();
        int markersCount = getVisibleMarkerCount(buffer, markers, rangeIndex);
        MarkerPolygonFigureModel markersTableCanvasPolygonLine = buffer.getMarkersTableCanvasPolygonLine();
        if ((markerViewStyle == 1) || !canEditsMarkers()) {
            if(markersCount != 0) {//if there are any markers
                //draw polygon
                double width;
                // The width is the sum of the name, frequency and dBm columns, plus the dB column
                // when relative power is shown.
                width = _markerTableMarkerNameLabelWidth + _markerTableFrequencyLabelWidth + _markerTableDBMAmplitudeLabelWidth;
                if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                        && _settingsManager.getShowRelativePowerInMarkerTable()) {
                    width += _markerTableDBAmplitudeLabelWidth;
                }

                // The table is three label heights wider than its columns. Its height is the row
                // pitch times (count - 1) plus 1.5 label heights. With a char height of 20,
                // labelHeight is 22; for 3 markers with a factor of 1, the bottom is at top - (40
                // + 22 + 11) = top - 73.
                float labelHeight = _markersTableFontLabelManager.getCharHeight() * 1.1f;
                float height = _markersTableFontLabelManager.getCharHeight() * 1f * TABLE_LEVEL_DELTA * (markersCount - 1);

                // Draw rectangle
                PointD point1 = new PointD(graphMargin.getRight() - (labelHeight + width + labelHeight + labelHeight), graphMargin.getTop() - 2);
                PointD point2 = new PointD(graphMargin.getRight() - (labelHeight + width + labelHeight + labelHeight), graphMargin.getTop() - (height + labelHeight + labelHeight / 2.0));
                PointD point3 = new PointD(graphMargin.getRight() - 2, graphMargin.getTop() - (height + labelHeight + labelHeight / 2.0));
                PointD point4 = new PointD(graphMargin.getRight() - 2, graphMargin.getTop() - 2);
                markersTableCanvasPolygonLine.addPolygonFigure(
                        point1, point2, point3, point3, point4, point1
                );
            }
        }
    }

    /**
     * Sets marker.label.x, the right edge of the label box, from the clamped frequency and the
     * label's side, then converts the label's level into its platform amplitude.
     */
    private void updateMarkerLabelPosition(RenderingBuffer buffer, Marker marker, Margin graphMargin, int rangeIndex) {
        long frequency = marker.showedFrequency;
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;

        double scaleFactorX = updateData.getScaleFactor().x;

        long maxAmplitude = _settingsManager.getMaxLimit(OrientationEnum.VERTICAL);
        long step = updateData.getStep().y;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                long maxX = range.getStop();
                scaleFactorX = defaultStepX * defaultStepCountX /(maxX - minX);
            } catch (Exception ex) { //ignored
            }
        }
        double frequencyPosition = Util.getValueXPosition(frequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);

        int orientation = marker.getOrientation();
        double labelPosition;
        // For side 0 the right edge is L/2 left of the marker, so the box covers x - 1.5L to x -
        // 0.5L. That matches the span that setMarkerOrientation stored.
        if (orientation == 0) {
            labelPosition = frequencyPosition - _markerTableBorderLength / 2;
        } else {
            labelPosition = frequencyPosition + _markerTableBorderLength / 2;
        }

        if (orientation == 1) {
            // For side 1 the right edge is 1.5L right of the marker, so the box covers x + 0.5L to
            // x + 1.5L.
            labelPosition = frequencyPosition + _markerTableBorderLength / 2 + _markerTableBorderLength;
            // flip the label to the left when it would leave the graph area
            if (labelPosition > graphMargin.getRight()) {
                labelPosition = frequencyPosition - _markerTableBorderLength / 2;
                // Only the side is changed here. The collision spans keep the values computed for
                // the right side.
                marker.setOrientation(0);
            }
        }
        marker.label.x = labelPosition;
        // The level is counted down from the vertical maximum limit in grid steps.
        setMarkerLabelLevel(marker, maxAmplitude, step, marker.getLevel());
    }

    /**
     * Level n sits n grid steps below maxAmplitude: with maxAmplitude 0, step 1000 and level 5,
     * the platform amplitude is -5000. The current vertical maximum is passed along as well.
     */
    private void setMarkerLabelLevel(Marker marker, long maxAmplitude, long step, int level) {
        marker.setPlatformAmplitude(_settingsManager.getMax(OrientationEnum.VERTICAL), maxAmplitude - level * step);
    }

    /**
     * Adds the outline and fill of one floating label box. The box runs from yPos, at its platform
     * amplitude, to yPos - labelHeight, and its corners on the far side are cut to a 0.2L inset. A
     * marker exactly on a cell edge gets no box, because the bounds test is strict.
     */
    private void updateMarkerLabelBorder(RenderingBuffer buffer, Marker marker, Margin graphMargin, int rangeIndex) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        long minAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL, rangeIndex);
        long maxX = Util.virtualFrequencyToReal(_settingsManager, updateData.getMaxX());
        long defaultStepY = updateData.getDefaultStep().y;
        double defaultStepCountY = updateData.getDefaultStepCount().y;
        double scaleFactorY = updateData.getScaleFactor().y;
        long step = updateData.getStep().y;
        long minLimit = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);
        long frequency;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
            } catch (Exception ex) { //ignored
            }
            frequency = Util.virtualFrequencyToReal(buffer, marker.getFrequency());
        } else {
            frequency = marker.getFrequency();
        }
        if (frequency > minX && frequency < maxX) {
            float labelHeight = _fontLabelManager.getHeight() * 2.5f;
            double pos0 = Util.getValueYPosition(minAmplitude, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            double pos1 = Util.getValueYPosition(minAmplitude + step, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            // If one grid step is shorter on screen than the box, a larger step is used: the
            // amplitude span that matches the box height.
            if (pos1 - pos0 < labelHeight) {
                step = Util.getYPositionAmplitude((double) labelHeight + graphMargin.getBottom(), minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin) - minAmplitude;
            }
            long amplitude = marker.getPlatformAmplitude();
            // Long.MIN_VALUE means the platform was never set. The level is then computed on the
            // spot and counted down from the minimum limit instead of the maximum.
            if (amplitude == Long.MIN_VALUE) {
                int level = getMinFreeLevelBySignal(buffer, marker, marker.getOrientation(), false, graphMargin, rangeIndex);
                setMarkerLabelLevel(marker, minLimit, step, level);
                amplitude = marker.getPlatformAmplitude();
            }
            // Keeps the box from sinking into the bottom grid step by raising its amplitude to min
            // + step. _amplitudeDelta is added here because it is subtracted again when converting
            // to y.
            if (amplitude - defaultStepY < _settingsManager.getMin(OrientationEnum.VERTICAL) + step) {
                amplitude = _settingsManager.getMin(OrientationEnum.VERTICAL) + step + _amplitudeDelta;
            }
            double xPos = marker.label.x;
            double yPos = Util.getValueYPosition(amplitude - _amplitudeDelta, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);

            PointD point1 = new PointD(xPos - _markerTableBorderLength, yPos);
            PointD point2 = new PointD(xPos - _markerTableBorderLength, yPos - labelHeight * 0.5);
            PointD point3 = new PointD(xPos - _markerTableBorderLength * 0.8, yPos - labelHeight);
            PointD point4 = new PointD(xPos - _markerTableBorderLength * 0.2, yPos - labelHeight);
            PointD point5 = new PointD(xPos, yPos - labelHeight * 0.5);
            PointD point6 = new PointD(xPos, yPos);

            GraphPolygonLineModel markersPolygonLine = buffer.getMarkersPolygonLine();
            MarkerPolygonFigureModel markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();
            // The outline is six edges stored as vertex pairs, going round from point1 through
            // point6 and back.
            markersPolygonLine.addVertexes(point1);
            markersPolygonLine.addVertexes(point2);

            markersPolygonLine.addVertexes(point2);

            markersPolygonLine.addVertexes(point3);

            markersPolygonLine.addVertexes(point3);

            markersPolygonLine.addVertexes(point4);

            markersPolygonLine.addVertexes(point4);

            markersPolygonLine.addVertexes(point5);

            markersPolygonLine.addVertexes(point5);

            markersPolygonLine.addVertexes(point6);

            markersPolygonLine.addVertexes(point6);

            markersPolygonLine.addVertexes(point1);

            // The fill is a triangle fan from point1 over point2 to point6, added to the canvas
            // model.
            markersCanvasPolygonLine.addPolygonFigure(point1, point2, point3, point1, point2, point3);

            markersCanvasPolygonLine.addPolygonFigure(point1, point2, point3, point1, point2, point3);

            markersCanvasPolygonLine.addPolygonFigure(point1, point3, point4, point1, point3, point4);

            markersCanvasPolygonLine.addPolygonFigure(point1, point3, point4, point1, point3, point4);

            markersCanvasPolygonLine.addPolygonFigure(point1, point4, point5, point1, point4, point5);

            markersCanvasPolygonLine.addPolygonFigure(point1, point4, point5, point1, point4, point5);

            markersCanvasPolygonLine.addPolygonFigure(point1, point5, point6, point1, point5, point6);

            markersCanvasPolygonLine.addPolygonFigure(point1, point5, point6, point1, point5, point6);

            markersCanvasPolygonLine.addPolygonFigure(point1, point2, point3, point1, point2, point3);

            markersCanvasPolygonLine.addPolygonFigure(point1, point2, point3, point1, point2, point3);

            markersCanvasPolygonLine.addPolygonFigure(point1, point3, point4, point1, point3, point4);

            markersCanvasPolygonLine.addPolygonFigure(point1, point3, point4, point1, point3, point4);

            markersCanvasPolygonLine.addPolygonFigure(point1, point4, point5, point1, point4, point5);

            markersCanvasPolygonLine.addPolygonFigure(point1, point4, point5, point1, point4, point5);

            markersCanvasPolygonLine.addPolygonFigure(point1, point5, point6, point1, point5, point6);

            markersCanvasPolygonLine.addPolygonFigure(point1, point5, point6, point1, point5, point6);
        }
    }

    /**
     * Adds the connector line from the triangle's base corner to the cut corner of the label box
     * that is nearest the marker. For side 0 that corner is 0.2L in from the box's right edge; for
     * side 1 it is 0.8L in, near its left edge.
     */
    private void updateMarkerJumper(RenderingBuffer buffer, Marker marker, Margin graphMargin, int rangeIndex) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        long maxX = Util.virtualFrequencyToReal(_settingsManager, updateData.getMaxX());
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;
        double scaleFactorX = updateData.getScaleFactor().x;
        long minAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL, rangeIndex);
        long maxAmplitude = _settingsManager.getMax(OrientationEnum.VERTICAL, rangeIndex);
        long defaultStepY = updateData.getDefaultStep().y;
        double defaultStepCountY = updateData.getDefaultStepCount().y;
        double scaleFactorY = updateData.getScaleFactor().y;
        long frequency;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
                scaleFactorX = defaultStepX * defaultStepCountX /(maxX - minX);
            } catch (Exception ex) { //ignored
            }
            frequency = Util.virtualFrequencyToReal(buffer, marker.getFrequency());
        } else {
            frequency = marker.getFrequency();
        }
        if (frequency > minX && frequency < maxX) {
            long triangleFrequency = marker.showedFrequency;
            // The end on the triangle uses the amplitude read fresh from the metering data for
            // this span, not the stored marker.amplitude.
            long markerAmplitude = getAmplitude(buffer, marker.getFrequency(), minX, maxX, false);
            double triangleWidth = _markerTableBorderLength;
            float triangleHeight = _fontLabelManager.getHeight() * 2.5f;
            long step = updateData.getStep().y;
            double pos0 = Util.getValueYPosition(minAmplitude, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            double pos1 = Util.getValueYPosition(minAmplitude + step, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            // The same step enlargement and bottom clamp as in updateMarkerLabelBorder, so the
            // line ends exactly on the box corner.
            if (pos1 - pos0 < triangleHeight) {
                step = Util.getYPositionAmplitude((double) triangleHeight + graphMargin.getBottom(), minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin) - minAmplitude;
            }
            long labelAmplitude = marker.getPlatformAmplitude();
            if (labelAmplitude - defaultStepY < _settingsManager.getMin(OrientationEnum.VERTICAL) + step) {
                labelAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL) + step + _amplitudeDelta;
            }
            double xPos = Util.getValueXPosition(triangleFrequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            double yPos = Util.getValueYPosition(markerAmplitude - _amplitudeDelta, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            double xLabelPos = marker.label.x;
            double yLabelPos = Util.getValueYPosition(labelAmplitude - _amplitudeDelta, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);

            // At the top of the scale, the end on the triangle moves 24 px further, matching the
            // flipped triangle drawn in updateMarkerTriangle.
            if (marker.amplitude >= maxAmplitude)
            {
                yPos = Util.getValueYPosition(maxAmplitude - _amplitudeDelta, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin) - 24;
            }
            if (marker.amplitude <= minAmplitude)
            {
                yPos = Util.getValueYPosition(minAmplitude - _amplitudeDelta, minAmplitude, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            }

            GraphPolygonLineModel markersPolygonLine = buffer.getMarkersPolygonLine();
            if (marker.getOrientation() == 0) {
                markersPolygonLine.addVertexes(xPos - 10, yPos + 12, 0);
                markersPolygonLine.addVertexes(xLabelPos - 0.2*triangleWidth, yLabelPos - triangleHeight, 0);
            } else {
                markersPolygonLine.addVertexes(xPos + 10, yPos + 12, 0);
                markersPolygonLine.addVertexes(xLabelPos - 0.8*triangleWidth, yLabelPos - triangleHeight, 0);
            }
        }
    }

    /**
     * Adds the two text lines of a floating label, centred in the box that spans label.x - L to
     * label.x. With L 56 and a text 40 px wide, the text starts 48 px left of label.x. The
     * frequency sits 1.25 font heights and the amplitude 2.25 font heights from the box's platform
     * edge.
     */
    private void updateMarkerLabel(RenderingBuffer buffer, ArrayList<LabelInfo> markersLabelInfo, Marker marker, Margin graphMargin, int rangeIndex) {
        long minX = buffer.getUpdateData().getMinX();
        long maxX = buffer.getUpdateData().getMaxX();
        long frequency = marker.getFrequency();
        FrequencyMerge frequencyMerge = buffer.getUpdateData().getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
            } catch (Exception ex) { //ignored
            }
            frequency = Util.virtualFrequencyToReal(buffer, marker.getFrequency());
        }
        if (frequency >= minX && frequency <= maxX) {
            float string1Length = _fontLabelManager.getLength(marker.label.text);
            float string2Length = _fontLabelManager.getLength(marker.label.text2);
            long minAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL);
            long amplitude = marker.getPlatformAmplitude();
            long step = _settingsManager.getStep(OrientationEnum.VERTICAL);
            // First clamp: uses the settings' vertical step.
            if (amplitude - _amplitudeDelta < minAmplitude + step) {
                amplitude = minAmplitude + step + _amplitudeDelta;
            }
            RenderingBufferUpdateData updateData = buffer.getUpdateData();
            long minAmplitudeY = _settingsManager.getMin(OrientationEnum.VERTICAL, rangeIndex);
            long defaultStepY = updateData.getDefaultStep().y;
            double defaultStepCountY = updateData.getDefaultStepCount().y;
            double scaleFactorY = updateData.getScaleFactor().y;
            long stepY = updateData.getStep().y;
            double pos0 = Util.getValueYPosition(minAmplitudeY, minAmplitudeY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            double pos1 = Util.getValueYPosition(minAmplitudeY + stepY, minAmplitudeY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            float labelHeight = _fontLabelManager.getHeight() * 2.5f;
            // Second clamp, using the same enlarged step as the box outline, so the text stays
            // inside the box drawn by updateMarkerLabelBorder.
            if (pos1 - pos0 < labelHeight) {
                stepY = Util.getYPositionAmplitude((double) labelHeight + graphMargin.getBottom(), minAmplitudeY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin) - minAmplitudeY;
            }

            if (amplitude - defaultStepY < _settingsManager.getMin(OrientationEnum.VERTICAL) + stepY) {
                amplitude = _settingsManager.getMin(OrientationEnum.VERTICAL) + stepY + _amplitudeDelta;
            }
            double yPos = Util.getValueYPosition(amplitude - _amplitudeDelta, minAmplitudeY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin);
            LabelInfo labelInfo = new LabelInfo(marker.label.text, marker.label.x - _markerTableBorderLength + (_markerTableBorderLength - string1Length) / 2, yPos - _fontLabelManager.getHeight() * 1.25, marker.getIsSelected());
            LabelInfo labelInfo2 = new LabelInfo(marker.label.text2, marker.label.x - _markerTableBorderLength + (_markerTableBorderLength - string2Length) / 2, yPos - _fontLabelManager.getHeight() * 2.25, marker.getIsSelected());
            markersLabelInfo.add(labelInfo);
            markersLabelInfo.add(labelInfo2);
        }
    }

    /**
     * Adds one table row: a title, the frequency with its unit, the amplitude with its unit, and,
     * with relative power shown, the unnormalized amplitude at the far right. Columns are
     * right-aligned from the cell's right edge, and row currentIndex lies currentIndex row pitches
     * below the first row.
     */
    private void updateMarkerTableItemLabel(ArrayList<LabelInfo> markersTableLabelInfo, Marker marker, String indexString, int currentIndex, Margin graphMargin) {
        if (_settingsManager != null) {
            //MRK 2: 1245.25 MHz -46.0 dBm
            String str = "";
            // Normal mode and auto modes use the plain prefix with the 1-based number. Delta modes
            // use the base prefix alone for marker 0, and the delta prefix with the id for the
            // other markers.
            if ((_settingsManager.getMarkerType() == 0) || isAutoMode()) {
                str = StringManager.instance().getString("marker_table_short_prefix") + ' ' + indexString + ':';
            } else if ((_settingsManager.getMarkerType() & 1) != 0
                    || (_settingsManager.getMarkerType() & 2) != 0
            ) {
                if (marker.id == 0) {
                    str = StringManager.instance().getString("marker_table_base_short_prefix");
                } else {
                    str = StringManager.instance().getString("marker_table_delta_short_prefix") + ' '
                            + indexString + ':';
                }
            }
            float tableLevelHeight = _markersTableFontLabelManager.getCharHeight();
            float tableLevelDeltaHeight = tableLevelHeight * TABLE_LEVEL_DELTA;
            String string1 = marker.label.text + ' ' + StringManager.instance().getString("MHz_label") + ';';
            String string2 = "";
            // An amplitude text of exactly "-300" leaves the amplitude column empty.
            if (!marker.label.text2.contentEquals("-300")) {
                if (_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()) {
                    // In normalized tracking, no unit is added while an SWR measurement is
                    // running; otherwise the unit is dB.
                    if(_settingsManager.getTrackingSettings().isSwrMeasurementInProcess()) {
                        string2 = marker.label.text2;
                    } else {
                        string2 = marker.label.text2 + ' ' + StringManager.instance().getString("dB_label");
                    }
                } else if ((_settingsManager.getMarkerType() & 1) != 0) {
                    if (marker.id == 0) {
                        string2 = marker.label.text2 + ' ' + StringManager.instance().getString("dBm_label");
                    } else {
                        string2 = marker.label.text2 + ' ' + StringManager.instance().getString("dB_label");
                    }
                } else {
                    string2 = marker.label.text2 + ' ' + StringManager.instance().getString("dBm_label");
                }
                // A ";" ends the amplitude text when another column follows it.
                if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                        && _settingsManager.getShowRelativePowerInMarkerTable()) string2 += ';';
            }
            float markerTitleStringLength = _markersTableFontLabelManager.getLength(str) * MARKER_NAME_LENGTH_DELTA;
            float stringLength = _markersTableFontLabelManager.getLength(string1);
            float stringLength2 = _markersTableFontLabelManager.getLength(string2);
            // Row y counts down from the top edge: with top 600, a char height of 20, a factor of
            // 1 and index 2, y = 600 - 40 - 20 = 540.
            double yPos = graphMargin.getTop() - (double) currentIndex * (double) tableLevelDeltaHeight - (double) tableLevelHeight;
            // The title ends where the frequency and dBm columns begin, one char height in from
            // the right edge plus another char height of gap. Every column moves left by one dB
            // width when the relative-power column is present.
            double xPos1 = graphMargin.getRight() - _markerTableFrequencyLabelWidth - _markerTableDBMAmplitudeLabelWidth - markerTitleStringLength - tableLevelHeight - tableLevelHeight;
            if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                    && _settingsManager.getShowRelativePowerInMarkerTable()) xPos1 -= _markerTableDBAmplitudeLabelWidth;
            LabelInfo labelInfo1 = new LabelInfo(str, xPos1, yPos, marker.getIsSelected());
            // The frequency text is right-aligned to the left edge of the dBm column, minus a char
            // height of padding.
            double xPos2 = graphMargin.getRight() - _markerTableDBMAmplitudeLabelWidth - stringLength - tableLevelHeight;
            if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                    && _settingsManager.getShowRelativePowerInMarkerTable()) xPos2 -= _markerTableDBAmplitudeLabelWidth;
            LabelInfo labelInfo2 = new LabelInfo(string1, xPos2,yPos, marker.getIsSelected());

            // The amplitude text is right-aligned one char height from the cell's right edge.
            double xPos3 = graphMargin.getRight() - stringLength2 - tableLevelHeight;
            if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                    && _settingsManager.getShowRelativePowerInMarkerTable()) xPos3 -= _markerTableDBAmplitudeLabelWidth;
            LabelInfo labelInfo3 = new LabelInfo(string2, xPos3, yPos, marker.getIsSelected());
            markersTableLabelInfo.add(labelInfo1);
            markersTableLabelInfo.add(labelInfo2);
            markersTableLabelInfo.add(labelInfo3);

            if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                    && _settingsManager.getShowRelativePowerInMarkerTable()) {
                String string3 = marker.label.text3 + ' ' + StringManager.instance().getString("dBm_label");

                float stringLength3 = _markersTableFontLabelManager.getLength(string3);
                // The extra column takes the rightmost slot that the other columns moved away
                // from.
                double xPos4 = graphMargin.getRight() - stringLength3 - tableLevelHeight;
                LabelInfo labelInfo4 = new LabelInfo(string3, xPos4, yPos, marker.getIsSelected());
                markersTableLabelInfo.add(labelInfo4);
            }
        }
    }

    /**
     * Draws what update stored, in this order: label fills, outlines and connectors, floating
     * label text, table background, table text. Later items draw on top. An exception is
     * swallowed, so the remaining items are skipped for this frame only.
     */
    public void show(GraphPolygonLineModel markersPolygonLine, MarkerPolygonFigureModel markersCanvasPolygonLine, MarkerPolygonFigureModel markersTableCanvasPolygonLine, ArrayList<LabelInfo> markersLabelInfo, ArrayList<LabelInfo> markersTableLabelInfo, float[] projectionAndViewMatrix) {
        if (_glShapesRenderer == null
                || markersPolygonLine == null
                || markersCanvasPolygonLine == null
                || _settingsManager == null
        ) {
            return;
        }

        // The same visibility test as in update, so content stored before a mode change is not
        // drawn.
        int programmode = ProgramModeManager.getInstance().getProgramMode();
        if (_settingsManager.getShowMarkers()
                && programmode != 1
        ) {
            try {
                _glShapesRenderer.drawMarkerPolygonFigureModel(projectionAndViewMatrix, markersCanvasPolygonLine);

                _glShapesRenderer.drawGraphPolygonLineModel(projectionAndViewMatrix, markersPolygonLine);

                showLabels(markersLabelInfo, projectionAndViewMatrix);

                _glShapesRenderer.drawMarkerPolygonFigureModel(projectionAndViewMatrix, markersTableCanvasPolygonLine);

                showTableLabels(markersTableLabelInfo, projectionAndViewMatrix);
            } catch (Exception exp) {
                //nop
            }
        }
    }

    /**
     * Draws the floating label text in one batch using the default colour. A selected label closes
     * the batch, is drawn in its own batch with the selected colour, and then the default batch is
     * reopened, so begin and end stay paired.
     */
    private void showLabels(ArrayList<LabelInfo> markersLabelInfo, float[] projectionAndViewMatrix)
    {
        // Both font managers are required, even though only the marker font is used here.
        if (markersLabelInfo == null
                || _fontLabelManager == null
                || _markersTableFontLabelManager == null
        ) {
            return;
        }
        if (markersLabelInfo.size() == 0) {
            return;
        }

        _fontLabelManager.begin(_settingsManager.getDefaultMarkersFontColor(), projectionAndViewMatrix);
        for (int i = 0; i < markersLabelInfo.size(); i++) {
            LabelInfo labelInfo = markersLabelInfo.get(i);
            if (labelInfo == null) {
                continue;
            }
            if(labelInfo.getIsSelected()) {
                _fontLabelManager.end();
                _fontLabelManager.begin(_settingsManager.getSelectedMarkersFontColor(), projectionAndViewMatrix);
            }

            _fontLabelManager.draw(labelInfo.text, labelInfo.x, labelInfo.y);

            if(labelInfo.getIsSelected()) {
                _fontLabelManager.end();
                _fontLabelManager.begin(_settingsManager.getDefaultMarkersFontColor(), projectionAndViewMatrix);
            }
        }
        _fontLabelManager.end();
    }

    /**
     * Same batching as showLabels, using the table font and the table colours.
     */
    private void showTableLabels(ArrayList<LabelInfo> markersTableLabelInfo, float[] projectionAndViewMatrix)
    {
        if (markersTableLabelInfo == null
                || _fontLabelManager == null
                || _markersTableFontLabelManager == null
        ) {
            return;
        }
        if (markersTableLabelInfo.size() <= 0) {
            return;
        }
        _markersTableFontLabelManager.begin(_settingsManager.getDefaultMarkersTableFontColor(), projectionAndViewMatrix);
        for (int i = 0; i < markersTableLabelInfo.size(); i++) {
            LabelInfo glTableLabelInfo = markersTableLabelInfo.get(i);
            if (glTableLabelInfo == null) {
                continue;
            }
            if(glTableLabelInfo.getIsSelected()) {
                _markersTableFontLabelManager.end();
                _markersTableFontLabelManager.begin(_settingsManager.getSelectedMarkersTableFontColor(), projectionAndViewMatrix);
            }

            _markersTableFontLabelManager.draw(glTableLabelInfo.text, glTableLabelInfo.x, glTableLabelInfo.y);

            if(glTableLabelInfo.getIsSelected()) {
                _markersTableFontLabelManager.end();
                _markersTableFontLabelManager.begin(_settingsManager.getDefaultMarkersTableFontColor(), projectionAndViewMatrix);
            }
        }
        _markersTableFontLabelManager.end();
    }

    /**
     * Returns the marker after prevMarker in ascending (frequency, id) order, or the first marker
     * when prevMarker is null. The walk for the first marker starts from the real minimum
     * horizontal limit.
     */
    private Marker getNextMarker(ArrayList<Marker> markers, Marker prevMarker) {
        int id = -1;
        long frequency = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL));
        if (prevMarker != null) {
            id = prevMarker.id;
            frequency = prevMarker.getFrequency();
        }
        return getNextMarker(markers, id, frequency);
    }

    /**
     * Gathers the markers at the smallest non-negative distance above prevFrequency. Markers A(id
     * 0, 100), B(id 2, 100) and C(id 1, 200) are visited A, B, C, then null: from A, B is next
     * because it shares the frequency with a larger id; from B, A is skipped and C is nearest.
     */
    private Marker getNextMarker(ArrayList<Marker> markers, int prevId, long prevFrequency) {
        if (markers == null) {
            return null;
        }
        long minDistance = Long.MAX_VALUE;
        Marker marker = null;
        ArrayList<Marker> markersByFrequency = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            Marker tmpMarker = markers.get(i);

            if(prevId != -1 && prevId == tmpMarker.id) continue;
            // Skipping equal-frequency markers with a smaller id keeps the walk from going back to
            // markers it has already passed.
            if(tmpMarker.getFrequency() == prevFrequency && tmpMarker.id < prevId) continue;
            if(tmpMarker.getFrequency() - prevFrequency < 0) continue;
            if(tmpMarker.getFrequency() - prevFrequency > minDistance) continue;

            if(tmpMarker.getFrequency() - prevFrequency < minDistance) {
                markersByFrequency.clear();
            }
            markersByFrequency.add(tmpMarker);
            minDistance = tmpMarker.getFrequency() - prevFrequency;
        }
        if (markersByFrequency.size() == 0) {
            return null;
        }
        // On the first call, the first marker of the nearest group is taken, in list order.
        if(prevId == -1) {
            marker = markersByFrequency.get(0);
        } else {
            Marker prevMarker = _settingsManager.getMarkerById(prevId);
            // When the nearest group shares the previous marker's frequency, the first member with
            // a larger id is returned, in list order. The previous marker is looked up through the
            // settings manager to get that frequency.
            if(markersByFrequency.get(0).getFrequency() == prevMarker.getFrequency()) {//markers with the same frequency
                for (int i = 0; i < markersByFrequency.size(); i++) {
                    Marker tmpMarker = markersByFrequency.get(i);
                    if(tmpMarker.id > prevId) {
                        return tmpMarker;
                    }
                }
                marker = markersByFrequency.get(0);
            } else {
                marker = markersByFrequency.get(0);
            }
        }

        return marker;
    }

    /**
     * Walks the same (frequency, id) order backwards, starting from the real maximum horizontal
     * limit. A start frequency of 0 ends the walk at once.
     */
    private Marker getPrevMarker(ArrayList<Marker> markers, Marker nextMarker) {
        int nextId = -1;
        long nextFrequency = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL));
        if (nextMarker != null) {
            nextId = nextMarker.id;
            nextFrequency = nextMarker.getFrequency();
        }
        if(nextFrequency == 0) {
            return null;
        }
        return getPrevMarker(markers, nextId, nextFrequency);
    }

    /**
     * Mirror of the forward search: takes the nearest group at or below nextFrequency, excluding
     * the marker itself and equal-frequency markers with a larger id. It returns the group's last
     * entry, or for a same-frequency tie the entry chosen by the id scan from the end.
     */
    private Marker getPrevMarker(ArrayList<Marker> markers, int nextId, long nextFrequency) {
        if (markers == null) {
            return null;
        }
        long minDistance = Long.MAX_VALUE;
        Marker marker = null;
        ArrayList<Marker> markersByFrequency = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            Marker tmpMarker = markers.get(i);
            if(nextId != -1 && nextId == tmpMarker.id) continue;
            if(tmpMarker.getFrequency() == nextFrequency && tmpMarker.id > nextId) continue;
            long dist = nextFrequency - tmpMarker.getFrequency();
            if(dist < 0) continue;
            if(dist > minDistance) continue;

            if(dist < minDistance) {
                markersByFrequency.clear();
            }
            markersByFrequency.add(tmpMarker);
            minDistance = dist;
        }
        if (markersByFrequency.size() == 0) {
            return null;
        }
        if(nextId == -1) {
            marker = markersByFrequency.get(markersByFrequency.size() - 1);
        } else {
            Marker nextMarker = _settingsManager.getMarkerById(nextId);
            if(markersByFrequency.get(0).getFrequency() == nextMarker.getFrequency()) {//markers with the same frequency
                for (int i = markersByFrequency.size() - 1; i >= 0; i--) {
                    Marker tmpMarker = markersByFrequency.get(i);
                    if(tmpMarker.id > nextId) {
                        if(i - 1 < 0) return markersByFrequency.get(markersByFrequency.size() - 1);
                        else return markersByFrequency.get(i - 1);
                    }
                }
                marker = markersByFrequency.get(markersByFrequency.size() - 1);
            } else {
                marker = markersByFrequency.get(markersByFrequency.size() - 1);
            }
        }

        return marker;
    }

    /**
     * Returns the marker with the smallest id greater than the given id, so -1 yields the lowest
     * id. Null entries are skipped, and with duplicate ids the first one in the list wins.
     */
    private Marker getNextMarkerById(ArrayList<Marker> markers, int id) {
        Marker result = null;
        if (markers == null) {
            return null;
        }
        int minId = Integer.MAX_VALUE;
        for (int i = 0; i < markers.size(); i++) {
            Marker tmpMarker = markers.get(i);
            if (tmpMarker == null) {
                continue;
            }
            if (minId > tmpMarker.id && tmpMarker.id > id) {
                minId = tmpMarker.id;
                result = tmpMarker;
            }
        }
        return result;
    }


    /**
     * Returns the label level for the given side: the number of grid steps below the vertical
     * maximum limit at which the label still clears both the marker and the trace under its span.
     * On the first pass it returns -1 when the span leaves the graph area.
     */
    private int getMinFreeLevelBySignal(RenderingBuffer buffer, Marker marker, int orientation, boolean firstPass, Margin graphMargin, int rangeIndex) {

        RenderingBufferUpdateData updateData = buffer.getUpdateData();

        long minX = updateData.getMinX();
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;
        double scaleFactorX = updateData.getScaleFactor().x;
        long frequency = marker.getFrequency();
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if(frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                long maxX = range.getStop();
                scaleFactorX = defaultStepX * defaultStepCountX /(maxX - minX);
            } catch (Exception ex) { //ignored
            }
            frequency = Util.virtualFrequencyToReal(buffer, marker.getFrequency());
        }
        double labelPosition = Util.getValueXPosition(frequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);

        long markerEndFrequency;
        long markerStartFrequency;
        if (orientation == 0) {
            markerStartFrequency = Util.getXPositionFrequency(labelPosition - (_markerTableBorderLength / 2 + _markerTableBorderLength), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            markerEndFrequency = Util.getXPositionFrequency(labelPosition - _markerTableBorderLength / 2, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        } else {
            markerStartFrequency = Util.getXPositionFrequency(labelPosition + _markerTableBorderLength / 2, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
            markerEndFrequency = Util.getXPositionFrequency(labelPosition + (_markerTableBorderLength / 2 + _markerTableBorderLength), minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        }
        double markerStartPosition = Util.getValueXPosition(markerStartFrequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        double markerEndPosition = Util.getValueXPosition(markerEndFrequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin);
        // on the first pass a label that leaves the graph area is not allowed
        if (firstPass && (((markerStartPosition < graphMargin.getLeft()) || (markerEndPosition < graphMargin.getLeft())) || ((markerStartPosition > graphMargin.getRight()) || (markerEndPosition > graphMargin.getRight())))) {
            return -1;
        }
        long step = _settingsManager.getStep(OrientationEnum.VERTICAL);
        // The highest trace sample under the label span, raised by one step and rounded to the
        // grid, is the lowest the label may sit.
        long amplitudeStart = getMaxAmplitude(buffer, markerStartFrequency, markerEndFrequency);
        amplitudeStart += step;
        amplitudeStart = roundAmplitude(buffer, amplitudeStart);
        long maxLimitY = _settingsManager.getMaxLimit(OrientationEnum.VERTICAL);

        // Example with maxLimit 0, step 10, marker at -50 and a trace peak of -62: the start is
        // -52, rounded to -50. The marker limit is 0 + 5 - 1 = 4 and the trace limit 0 + 5 = 5, so
        // the level is 4 and the platform is at -40.
        int maxVisibleAmplitude = Math.round(maxLimitY / step);
        int maxAmplitude = Math.round(marker.amplitude / step) * -1;
        maxAmplitude = maxVisibleAmplitude + maxAmplitude - 1;

        int sourceMaxAmplitude = Math.round(amplitudeStart / step) * -1;
        maxAmplitude = Math.min(maxAmplitude, maxVisibleAmplitude + sourceMaxAmplitude);

        return maxAmplitude;
    }

    /**
     * Lists the placed markers whose label span overlaps the given marker's span, in frequency
     * order. Markers still at level -1 are ignored, so the result depends on how far the levelling
     * passes have got.
     */
    private ArrayList<Marker> getAllCollisions(ArrayList<Marker> markers, Marker marker) {
        ArrayList<Marker> result = new ArrayList<Marker>();
        for (Marker tmpMarker = getNextMarker(markers, null); tmpMarker != null; tmpMarker = getNextMarker(markers, tmpMarker)) {
            if (tmpMarker.id == marker.id)
                continue;

            if (tmpMarker.getLevel() == -1)
                continue;

            int index = getCollisionIndex(marker, tmpMarker);
            if (index != Integer.MIN_VALUE)
            {
                result.add(tmpMarker);
            }
        }
        return result;
    }

    /**
     * Returns -1 when marker1's label starts strictly inside marker2's span, and 1 when it ends
     * strictly inside. With marker2 at 100 to 200, a span of 150 to 250 gives -1 and 50 to 150
     * gives 1. Identical spans give 0; anything else gives Integer.MIN_VALUE.
     */
    private int getCollisionIndex(Marker marker1, Marker marker2)
    {
        if (marker2.labelStartFrequency < marker1.labelStartFrequency && marker1.labelStartFrequency < marker2.labelStopFrequency)
        {
            return -1;
        }

        if (marker2.labelStartFrequency < marker1.labelStopFrequency && marker1.labelStopFrequency < marker2.labelStopFrequency)
        {
            return 1;
        }

        if (marker2.labelStartFrequency == marker1.labelStartFrequency && marker1.labelStopFrequency == marker2.labelStopFrequency)
        {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Returns the highest sample amplitude between the two frequencies, starting from the vertical
     * minimum limit, which is also returned when the span misses the visible range. Outside split
     * view, all four bounds are converted from virtual to real first.
     */
    private long getMaxAmplitude(RenderingBuffer buffer, long minFrequency, long maxFrequency) {
        long maxAmplitude = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);

        long minX = buffer.getUpdateData().getMinX();
        long maxX = buffer.getUpdateData().getMaxX();
        FrequencyMerge frequencyMerge = buffer.getUpdateData().getFrequencyMerge();
        if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView()) {
            minFrequency = Util.virtualFrequencyToReal(_settingsManager, minFrequency);
            maxFrequency = Util.virtualFrequencyToReal(_settingsManager, maxFrequency);
            minX = Util.virtualFrequencyToReal(_settingsManager, minX);
            maxX = Util.virtualFrequencyToReal(_settingsManager, maxX);
        }

        if (maxFrequency < minX || minFrequency > maxX) {
            return maxAmplitude;
        }

        int fileTraceType = _settingsManager.getFileTraceType();
        boolean fileLoaded = _settingsManager.getFileLoaded();
        boolean average = _settingsManager.getAverage();
        boolean maxHold = _settingsManager.getMaxHold();
        boolean peakPowerHold = _settingsManager.getSpreadingPower();
        ArrayList<GraphViewMeteringData> meteringData = buffer.getMeteringData();
        int sizeSplitData = meteringData.size();
        // The loop stops at the first sample above maxFrequency, so it relies on the samples being
        // in ascending frequency order.
        for (int i = 0; i < sizeSplitData; i++) {
            GraphViewMeteringData splitData = meteringData.get(i);
            if (splitData.frequency < minFrequency)
                continue;

            if (splitData.frequency > maxFrequency)
                break;

            // The trace is chosen in this order: average, then max hold, then peak-power hold
            // (which also reads the max-hold values), then the live amplitude. A loaded file
            // selects the same traces with types 1, 3 and 4.
            if (average || (fileLoaded && fileTraceType == 1))
            {
                if (maxAmplitude < splitData.avgAmplitude)
                {
                    maxAmplitude = splitData.avgAmplitude;
                }
            }
            else
            if (maxHold || (fileLoaded && fileTraceType == 3))
            {
                if (maxAmplitude < splitData.maxHoldAmplitude)
                {
                    maxAmplitude = splitData.maxHoldAmplitude;
                }
            }
            else
            if (peakPowerHold || (fileLoaded && fileTraceType == 4))
            {
                if (maxAmplitude < splitData.maxHoldAmplitude)
                {
                    maxAmplitude = splitData.maxHoldAmplitude;
                }
            }
            else
            {
                if (maxAmplitude < splitData.amplitude)
                {
                    maxAmplitude = splitData.amplitude;
                }
            }
        }
        return maxAmplitude;
    }

    /**
     * Rounds to a multiple of the vertical grid step, toward zero for negative values and up for
     * positive values. With step 10, -52 becomes -50, 52 becomes 60, an exact positive multiple
     * such as 50 becomes 60, and 0 and -50 are unchanged.
     */
    private long roundAmplitude(RenderingBuffer buffer, long amplitude) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long stepY = updateData.getStep().y;
        long delta = amplitude % stepY;
        if (amplitude < 0) {
            amplitude -= delta;
        } else if (amplitude > 0) {
            amplitude += stepY - delta;
        }
        return amplitude;
    }

    /**
     * Caps a level so that the label sits at least one rounded step above the marker's own
     * amplitude. If the amplitude is within a fifth of a step below a grid line, one more step is
     * added. With step 10, -51 gives platform -30 (level 3), and -52 gives -40 (level 4).
     */
    private int prepareMarkerLevel(RenderingBuffer buffer, Marker marker, int tmpLevel, long minX, long maxX) {
        long step = _settingsManager.getStep(OrientationEnum.VERTICAL);
        long amplitudeMax = getAmplitude(buffer, marker.getFrequency(), minX, maxX, false);
        // For a negative amplitude, delta is the distance up to the next grid line: -51 % 10 = -1,
        // so delta is 1.
        long delta = amplitudeMax % step * -1;
        if(delta < step*0.2) {
            amplitudeMax = amplitudeMax + delta + step;
        }
        long amplitudeStart = roundAmplitude(buffer, amplitudeMax + step);
        int maxAmplitude = Math.round(amplitudeStart / step) * -1;
        long maxLimitY = _settingsManager.getMaxLimit(OrientationEnum.VERTICAL);
        int maxVisibleAmplitude = Math.round(maxLimitY / step);
        maxAmplitude = Math.min(maxAmplitude + maxVisibleAmplitude, tmpLevel);
        return maxAmplitude;
    }

    /**
     * Counts markers inside the bounds, edges included. A rangeIndex other than -1 requires a frequency
     * merge in the update data.
     */
    private int getVisibleMarkerCount(RenderingBuffer buffer, ArrayList<Marker> markers, int rangeIndex) {
        int result = 0;
        long minX = buffer.getUpdateData().getMinX();
        long maxX = buffer.getUpdateData().getMaxX();
        FrequencyMerge frequencyMerge = buffer.getUpdateData().getFrequencyMerge();
        FrequencyMergeRange range = null;
        if(rangeIndex != -1) {
            range = frequencyMerge.ranges.get(rangeIndex);
            minX = range.getStart();
            maxX = range.getStop();
        }

        for(int i=0;i < markers.size(); i++) {
            Marker marker = markers.get(i);

            long frequency;
            if(range == null) {
                frequency = marker.getFrequency();
            } else {
                frequency = Util.virtualFrequencyToReal(buffer, marker.getFrequency());
            }

            if(frequency >= minX && frequency <= maxX) {
                result++;
            }
        }

        return result;
    }

    /**
     * Returns the marker number shown in labels. In normal or auto mode it is id + 1, so id 2
     * shows "3". In delta modes the base shows "b" and the other markers show their id. Any other
     * type gives an empty string.
     */
    private String getMarkerIndexString(Marker marker) {
        String str;
        int markerType = _settingsManager.getMarkerType();
        if ((markerType == 0) || isAutoMode()) {
            str = Integer.toString(marker.id + 1);
        } else if ((markerType & 1) != 0
                || (markerType & 2) != 0
        ) {
            if (marker.id == 0) {
                str = "b";
            } else {
                str = Integer.toString(marker.id);
            }
        } else {
            str = "";
        }
        return str;
    }

    /**
     * True while any automatic peak or tracking mode is on. In that case the table view is used
     * and labels are numbered from 1.
     */
    private boolean isAutoMode() {
        return _settingsManager.getAutoPeak()
                || _settingsManager.getAutoSignalTrack()
                || _settingsManager.getAutoMultiPeak()
                ;
    }

    /**
     * Exact negation of isAutoMode: floating labels are allowed only when no automatic mode is on.
     */
    private boolean canEditsMarkers() {
        return !_settingsManager.getAutoPeak()
                && !_settingsManager.getAutoSignalTrack()
                && !_settingsManager.getAutoMultiPeak()
                ;
    }

    /**
     * When the selection state actually changes, clearData is called on every placed marker whose
     * label span currently overlaps this one. The spans and levels come from the last layout pass.
     */
    public void setMarkerSelection(Marker marker, boolean isSelected) {
        if(marker == null) return;

        if((marker.getIsSelected() && !isSelected)
                || (!marker.getIsSelected() && isSelected)
        ) {
            ArrayList<Marker> markers = _settingsManager.getMarkers();
            ArrayList<Marker> collisions = getAllCollisions(markers, marker);
            if(collisions.size() != 0) {
                for(int i=0; i < collisions.size(); i++) {
                    Marker tmpMarker = collisions.get(i);
                    if(tmpMarker == null) {
                        continue;
                    }
                    tmpMarker.clearData();
                }
            }
        }

        marker.setIsSelected(isSelected);
    }

    /**
     * Reads the trace amplitude at a frequency. An exact sample is returned as is; otherwise
     * Util.interpolation runs between the last valid sample below the frequency and the first
     * sample at or above it. Samples at 100, 200 and 300 with a frequency of 250 use 200 and 300.
     */
    private long getAmplitude(RenderingBuffer buffer, long frequency, long minX, long maxX, boolean amplitudeWithoutNormalization) {
        long result = _settingsManager.getNoSignalAmplitudeLevel();
        // The frequency is converted to real before it is compared with minX and maxX. The
        // no-signal level is returned when it is out of span, when there is no metering data, or
        // when no sample lies at or above it.
        frequency = Util.virtualFrequencyToReal(_settingsManager, frequency);
        if (frequency >= minX && frequency <= maxX) {
            // When no valid sample lies below the frequency, interpolation starts from the real
            // minimum horizontal limit at the no-signal level.
            long prevFrequency = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL));
            long prevAmplitude = _settingsManager.getNoSignalAmplitudeLevel();
            long amplitudeNoSignal = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);
            ArrayList<GraphViewMeteringData> meteringData = buffer.getMeteringData();
            if (meteringData != null) {
                int fileTraceType = _settingsManager.getFileTraceType();
                boolean fileLoaded = _settingsManager.getFileLoaded();
                boolean average = _settingsManager.getAverage();
                boolean minHold = _settingsManager.getMinHold();
                boolean maxHold = _settingsManager.getMaxHold();
                boolean peakPowerHold = _settingsManager.getSpreadingPower();
                int sizeSplitData = meteringData.size();
                for (int i = 0; i < sizeSplitData; i++) {
                    GraphViewMeteringData splitData = meteringData.get(i);
                    if (splitData.frequency < frequency) {
                        // A sample below the frequency becomes the previous point only if its live
                        // amplitude is not the vertical minimum limit, which this method treats as
                        // no signal. The trace chosen for its value follows the same priority as
                        // below.
                        if (splitData.amplitude != amplitudeNoSignal) {
                            prevFrequency = splitData.frequency;
                            if(amplitudeWithoutNormalization) {
                                prevAmplitude = splitData.amplitudeWithoutNormalization;
                            } else {
                                if (average || (fileLoaded && fileTraceType == 1)) {
                                    prevAmplitude = splitData.avgAmplitude;
                                } else if (minHold || (fileLoaded && fileTraceType == 2)) {
                                    prevAmplitude = splitData.minHoldAmplitude;
                                } else if (maxHold || (fileLoaded && fileTraceType == 3)) {
                                    prevAmplitude = splitData.maxHoldAmplitude;
                                } else if (peakPowerHold || (fileLoaded && fileTraceType == 4)) {
                                    prevAmplitude = splitData.maxHoldAmplitude;
                                } else {
                                    prevAmplitude = splitData.amplitude;
                                }
                            }
                        }
                        continue;
                    }

                    // When the first sample at or above the frequency carries no signal, the next
                    // sample is used instead; at the last index the sample is kept.
                    if (splitData.amplitude == amplitudeNoSignal)
                    {
                        if (i < sizeSplitData - 1)
                        {
                            splitData = meteringData.get(i + 1);
                        }
                    }


                    if (splitData.frequency == frequency) {
                        if(amplitudeWithoutNormalization) {
                            return splitData.amplitudeWithoutNormalization;
                        } else {
                            // The trace priority is average, min hold, max hold, then peak-power
                            // hold (max-hold values), then live. A loaded file selects the same
                            // traces with types 1 to 4.
                            if (average || (fileLoaded && fileTraceType == 1)) {
                                return splitData.avgAmplitude;
                            }
                            if (minHold || (fileLoaded && fileTraceType == 2)) {
                                return splitData.minHoldAmplitude;
                            }
                            if (maxHold || (fileLoaded && fileTraceType == 3)) {
                                return splitData.maxHoldAmplitude;
                            }
                            if (peakPowerHold || (fileLoaded && fileTraceType == 4)) {
                                return splitData.maxHoldAmplitude;
                            }
                            return splitData.amplitude;
                        }
                    }
                    // The same trace choice as for an exact match, applied to the upper
                    // interpolation point.
                    long value = splitData.amplitude;
                    if(amplitudeWithoutNormalization) {
                        value = splitData.amplitudeWithoutNormalization;
                    } else {
                        if (average || (fileLoaded && fileTraceType == 1)) {
                            value = splitData.avgAmplitude;
                        } else if (minHold || (fileLoaded && fileTraceType == 2)) {
                            value = splitData.minHoldAmplitude;
                        } else if (maxHold || (fileLoaded && fileTraceType == 3)) {
                            value = splitData.maxHoldAmplitude;
                        } else if (peakPowerHold || (fileLoaded && fileTraceType == 4)) {
                            value = splitData.maxHoldAmplitude;
                        }
                    }
                    return Util.interpolation(frequency, prevFrequency, prevAmplitude, splitData.frequency, value);
                }
            }
        }
        return result;
    }
}
