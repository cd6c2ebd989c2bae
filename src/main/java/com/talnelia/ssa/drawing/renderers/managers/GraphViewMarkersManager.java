/*
 * Builds and draws the marker overlay of a frequency/amplitude graph: a small triangle on the
 * trace for each marker, plus either a boxed frequency and amplitude label beside it or a table of
 * the visible markers at the top right of the plot. update clears the figures and label lists held
 * by the RenderingBuffer, positions markers from the metering data, formats their texts, lays out
 * labels or table rows, and then calls prepareToDraw. show later draws whatever update left in the
 * buffer. Markers are visited in frequency order (ties by id) through getNextMarker and
 * getPrevMarker, except for the table, which goes by id. Label layout works in vertical levels
 * counted down from the top amplitude limit, and overlapping label spans are separated by moving
 * one label a level higher.
 */
package com.talnelia.ssa.drawing.renderers.managers;

import android.content.Context;

import com.talnelia.ssa.R;
import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.data.Color4f;
import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.labels.GlFontLabelManager;
import com.talnelia.ssa.drawing.renderers.data.GlLabelInfo;
import com.talnelia.ssa.drawing.renderers.data.GraphViewMeteringData;
import com.talnelia.ssa.drawing.renderers.data.Marker;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.enums.MarkerBindingEnum;
import com.talnelia.ssa.drawing.renderers.enums.MarkerTypeEnum;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.shapes.GlGraphPolygonLine;
import com.talnelia.ssa.drawing.renderers.shapes.GlMarkerPolygonFigure;
import com.talnelia.ssa.utils.MathUtil;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;

/**
 * Holds text widths measured once and the font colours set by init. _settingsManager and
 * _fontLabelManager come from BaseGraphViewManager. Most methods dereference _settingsManager
 * without a check, so init must have supplied one before layout or the traversal helpers are used.
 */
public class GraphViewMarkersManager extends BaseGraphViewManager {
    /**
     * Width B of one near-marker label box, measured as seven '8' characters in the graph font, or
     * 56 without a font manager. All label geometry is in multiples of B: a left label spans x
     * from the marker x - 1.5B to x - 0.5B, and a right label spans x + 0.5B to x + 1.5B.
     */
    protected float _markerTableBorderLength;
    /**
     * Offset from the right plot margin at which the prefix column of each table row ends. It is
     * measured from a sample string holding the frequency and dB columns.
     */
    protected float _markerTableLabelWidth;
    /**
     * Offset from the right margin at which the frequency column ends, leaving room for the dB
     * column. It is measured from a sample dB string.
     */
    protected float _markerTableDbWidth;
    /**
     * Width of a whole sample table row. It sets the width of the table background rectangle.
     */
    protected float _markerTableFullLabelWidth;
    /**
     * RGBA colours. The default colours are used for unselected labels; the selected colours are
     * used only while a selected marker's text is drawn.
     */
    protected float[] _defaultMarkersFontColor;
    protected float[] _selectedMarkersFontColor;
    protected float[] _defaultMarkersTableFontColor;
    protected float[] _selectedMarkersTableFontColor;
    /**
     * Subtracted from amplitudes before they are plotted or printed. Clamped platform amplitudes
     * add it back, so the later subtraction cancels out. init sets it to 0.
     */
    protected long _amplitudeDelta;
    /**
     * Font for the table rows. Its character height sets both the row spacing and the table
     * border.
     */
    protected GlFontLabelManager _markersTableFontLabelManager;

    /**
     * Must run before update or show. It sets the colours, stores the settings and the two font
     * managers, and measures sample strings once so that the fixed widths need no measuring on
     * each frame. Either font manager may be null; fixed fallback widths are used in that case.
     */
    public void init(SettingsManager settingsManager,
                     GlFontLabelManager fontLabelManager,
                     GlFontLabelManager fontMarkersLabelManager) {
        _defaultMarkersFontColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        _selectedMarkersFontColor = new float[]{1.0f, 0.5f, 1.0f, 1.0f};
        _defaultMarkersTableFontColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        _selectedMarkersTableFontColor = new float[]{1.0f, 0.5f, 1.0f, 1.0f};

        _settingsManager = settingsManager;

        _fontLabelManager = fontLabelManager;
        _markersTableFontLabelManager = fontMarkersLabelManager;

        if (_fontLabelManager != null) {
            _markerTableBorderLength = (float) _fontLabelManager.getLength("8888888");
        } else {
            _markerTableBorderLength = 56.0f;
        }

        if (_markersTableFontLabelManager != null) {
            // The sample strings fix the column widths, so columns do not shift with the length of
            // each marker's text.
            _markerTableFullLabelWidth = (float) _markersTableFontLabelManager.getLength("Mrk 4: 4444.44 MHz; -000.0dB");
            _markerTableLabelWidth = (float) _markersTableFontLabelManager.getLength("0000.00 MHz; -000.0 dB");
            _markerTableDbWidth = (float) _markersTableFontLabelManager.getLength("; -000.0 dB");
        } else {
            _markerTableFullLabelWidth = 298.0f;
            _markerTableLabelWidth = 233.0f;
            _markerTableDbWidth = 95.0f;
        }

        _amplitudeDelta = 0;
    }

    /**
     * Runs only while markers are shown; otherwise the buffer keeps its previous content. Clearing
     * comes first because every layout step appends to the buffer's figures and label lists.
     * prepareToDraw runs even when the marker list is empty, so the emptied figures are what get
     * drawn.
     */
    @Override
    public void update(RenderingBuffer buffer) {
        if ((_settingsManager != null) && (_settingsManager.getShowMarkers())) {
            initBuffers(buffer);

            ArrayList<Marker> markers = _settingsManager.getMarkers();

            if ((markers != null) && (markers.size() != 0)) {
                updateMarkers(buffer, markers);
            }

            prepareToDrawPolygonLines(buffer);
        }
    }

    /**
     * Empties the three figures and both label lists so each update starts from nothing. Without
     * this, vertices and labels would pile up frame after frame.
     */
    protected void initBuffers(RenderingBuffer buffer) {
        GlGraphPolygonLine markersPolygonLine = buffer.getMarkersPolygonLine();
        GlMarkerPolygonFigure markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();
        GlMarkerPolygonFigure markersTableCanvasPolygonLine = buffer.getMarkersTableCanvasPolygonLine();

        markersPolygonLine.clear();

        markersCanvasPolygonLine.clear();

        markersTableCanvasPolygonLine.clear();

        ArrayList<GlLabelInfo> markersLabelInfo = buffer.getMarkersLabelInfo();
        ArrayList<GlLabelInfo> markersTableLabelInfo = buffer.getMarkersTableLabelInfo();

        markersLabelInfo.clear();
        markersTableLabelInfo.clear();
    }

    /**
     * Order matters here. Positions and amplitudes must be known before the texts are formatted,
     * because the texts print the amplitude, and before levels are chosen. Label position then
     * sets marker.label.x and the platform amplitude, which the label, border and jumper steps all
     * read.
     */
    protected void updateMarkers(RenderingBuffer buffer, ArrayList<Marker> markers) {
        ArrayList<GlLabelInfo> markersLabelInfo = buffer.getMarkersLabelInfo();
        ArrayList<GlLabelInfo> markersTableLabelInfo = buffer.getMarkersTableLabelInfo();

        // set new position
        updateMarkersPosition(buffer, markersLabelInfo, markers);

        // update labels
        updateMarkerLabel(markers);

        // update label position
        int markerViewStyle = _settingsManager.getMarkerViewStyle();

        // -1 only fills the variables; the table branch sets them from the visible range.
        long minFrequency = -1;
        long maxFrequency = -1;

        Marker markerIter;

        // view style: 0 - labels near markers, 1 - markers table
        if ((markerViewStyle == 0) && canEditsMarkers()) {
            // Near-marker labels: first each label's side is chosen, then facing labels that
            // overlap are turned, then levels are assigned so that overlapping labels sit on
            // different rows. After that every label is built in frequency order. Any other view
            // style with editable markers matches neither branch and draws only the triangles.
            resetMarkersPlatform(buffer, markers);
            resolveMarkersOrientationCollision(buffer, markers);
            resolveMarkersCollision(buffer, markers);

            markerIter = getNextMarker(markers, (Marker) null);

            while (markerIter != null) {
                updateMarkerLabelPosition(buffer, markerIter);

                // draw labels
                updateMarkerLabel(buffer, markersLabelInfo, markerIter);

                updateMarkerLabelBorder(buffer, markerIter);
                updateMarkerJumper(buffer, markerIter);

                markerIter = getNextMarker(markers, markerIter);
            }
        } else if ((markerViewStyle == 1) || !canEditsMarkers()) {
            // Table branch, also used whenever an auto mode locks the markers. Rows are listed by
            // ascending id, and only markers inside the visible frequency range, bounds included,
            // get a row. markersCount is therefore the row index with no gaps.
            minFrequency = buffer.getUpdateData().getMin().x;
            maxFrequency = buffer.getUpdateData().getMax().x;

            int markersCount = 0;

            markerIter = getNextMarkerById(markers, -1);

            while (markerIter != null) {
                if ((markerIter.frequency >= minFrequency) &&
                        (markerIter.frequency <= maxFrequency)) {

                    String label = getMarkerIndexString(markerIter);
                    updateMarkerTableItemLabel(buffer, markersTableLabelInfo, markerIter, label, markersCount++);
                }

                markerIter = getNextMarkerById(markers, markerIter.id);
            }

            updateMarkersTableCanvas(buffer, markers);
        }
    }

    /**
     * Called once per update, after all vertices for this frame have been appended; show draws the
     * figures afterwards.
     */
    protected void prepareToDrawPolygonLines(RenderingBuffer buffer) {
        GlGraphPolygonLine markersPolygonLine = buffer.getMarkersPolygonLine();
        GlMarkerPolygonFigure markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();
        GlMarkerPolygonFigure markersTableCanvasPolygonLine = buffer.getMarkersTableCanvasPolygonLine();

        markersPolygonLine.prepareToDraw();
        markersCanvasPolygonLine.prepareToDraw();
        markersTableCanvasPolygonLine.prepareToDraw();
    }

    /**
     * Reconciles each marker's pixel x and its frequency according to the binding setting. With
     * POSITION binding, a marker that has a screen position keeps it and its frequency is
     * recomputed for the current range; xPosition -1 means it has not been placed, so the position
     * is derived from the frequency. With FREQUENCY binding the frequency is kept and xPosition
     * follows it.
     */
    protected void updateMarkersPosition(RenderingBuffer buffer,
                                         ArrayList<GlLabelInfo> markersLabelInfo,
                                         ArrayList<Marker> markers) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        int markerBinding = _settingsManager.getMarkerBinding();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = updateData.getMin().x;
        long maxFrequency = updateData.getMax().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;

        Marker markerIter = getNextMarker(markers, null);

        while (markerIter != null) {
            if (markerBinding == MarkerBindingEnum.POSITION) {
                if (markerIter.xPosition != -1) {
                    markerIter.frequency = Util.getXPositionFrequency(markerIter.xPosition,
                            minFrequency,
                            xStep,
                            xStepCount,
                            xScaleFactor,
                            margin);
                } else {
                    markerIter.xPosition = Util.getValueXPosition(markerIter.frequency,
                            minFrequency,
                            xStep,
                            xStepCount,
                            xScaleFactor,
                            margin);
                }
            } else if (markerBinding == MarkerBindingEnum.FREQUENCY) {
                markerIter.xPosition = Util.getValueXPosition(markerIter.frequency,
                        minFrequency,
                        xStep,
                        xStepCount,
                        xScaleFactor,
                        margin);
            }

            // showedFrequency clamps the frequency to the visible range, so a marker beyond an
            // edge is drawn at that edge. For a range of 100..200, a frequency of 250 gives 200.
            if (markerIter.frequency < minFrequency) {
                markerIter.showedFrequency = minFrequency;
            } else if (markerIter.frequency > maxFrequency) {
                markerIter.showedFrequency = maxFrequency;
            } else {
                markerIter.showedFrequency = markerIter.frequency;
            }

            // The amplitude is read from the metering data at the unclamped frequency, before the
            // triangle is built, because both the triangle and the texts use it.
            markerIter.amplitude = getAmplitude(buffer, markerIter.frequency);

            updateMarkerTriangle(buffer, markersLabelInfo, markerIter);

            markerIter = getNextMarker(markers, markerIter);
        }
    }

    /**
     * Appends one triangle whose apex sits on the trace at showedFrequency. The base is 20 wide
     * and 12 above the apex, so the triangle points down at the signal. Its edges go to the
     * outline figure and its filled shape to the canvas figure. The index label is added only for
     * markers inside the visible range.
     */
    protected void updateMarkerTriangle(RenderingBuffer buffer,
                                        ArrayList<GlLabelInfo> markersLabelInfo,
                                        Marker marker) {
        long amplitude = marker.amplitude;

        // Outside the horizontal span in the settings there is no trace value, so the apex is put
        // at the bottom of the vertical range.
        if ((marker.frequency < _settingsManager.getMin(OrientationEnum.HORIZONTAL)) ||
                (marker.frequency > _settingsManager.getMax(OrientationEnum.HORIZONTAL))) {
            amplitude = _settingsManager.getMin(OrientationEnum.VERTICAL);
        }

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = buffer.getUpdateData().getMin().x;
        long maxFrequency = buffer.getUpdateData().getMax().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;
        long minYAmplitude = updateData.getMin().y;
        long maxYAmplitude = updateData.getMax().y;
        long yStep = updateData.getDefaultStep().y;
        double yStepCount = updateData.getDefaultStepCount().y;
        double yScaleFactor = updateData.getScaleFactor().y;

        long frequency = marker.showedFrequency;

        double xPos = Util.getValueXPosition(frequency, minFrequency, xStep, xStepCount, xScaleFactor, margin);
        double yPos = Util.getValueYPosition(amplitude, minYAmplitude, yStep, yStepCount, yScaleFactor, margin);

        PointD leftTop = new PointD(xPos, yPos);
        PointD leftBottom = new PointD(xPos - 10, yPos + 12);
        PointD rightBottom = new PointD(xPos + 10, yPos + 12);

        // Clamped markers: at or above the visible top, the apex moves to the top edge with the
        // base 12 below it, so the triangle points up. At or below the bottom, the apex sits on
        // the bottom edge and the triangle points down. These checks use marker.amplitude, not the
        // adjusted local copy.
        if (marker.amplitude >= maxYAmplitude) {
            yPos = Util.getValueYPosition(maxYAmplitude, minYAmplitude, yStep, yStepCount, yScaleFactor, margin);

            leftTop = new PointD(xPos, yPos);
            leftBottom = new PointD(xPos - 10, yPos - 12);
            rightBottom = new PointD(xPos + 10, yPos - 12);
        }

        if (marker.amplitude <= minYAmplitude) {
            yPos = Util.getValueYPosition(minYAmplitude, minYAmplitude, yStep, yStepCount, yScaleFactor, margin);

            leftTop = new PointD(xPos, yPos);
            leftBottom = new PointD(xPos - 10, yPos + 12);
            rightBottom = new PointD(xPos + 10, yPos + 12);
        }

        GlGraphPolygonLine markersPolygonLine = buffer.getMarkersPolygonLine();
        GlMarkerPolygonFigure markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();

        // Each edge is listed as its two end points in turn: the left side, then the base, then
        // the right side.
        markersPolygonLine.addVertexes(leftTop.x, leftTop.y, 0.0);
        markersPolygonLine.addVertexes(leftBottom.x, leftBottom.y, 0.0);
        markersPolygonLine.addVertexes(leftBottom.x, leftBottom.y, 0.0);
        markersPolygonLine.addVertexes(rightBottom.x, rightBottom.y, 0.0);
        markersPolygonLine.addVertexes(rightBottom.x, rightBottom.y, 0.0);
        markersPolygonLine.addVertexes(leftTop.x, leftTop.y, 0.0);

        markersCanvasPolygonLine.addPolygonFigure(leftTop, leftBottom, rightBottom, leftTop, leftBottom, rightBottom);
        markersCanvasPolygonLine.addPolygonFigure(leftTop, leftBottom, rightBottom, leftTop, leftBottom, rightBottom);

        if (marker.frequency >= minFrequency && marker.frequency <= maxFrequency) {
            String label = getMarkerIndexString(marker);

            updateMarkerTriangleLabel(buffer, markersLabelInfo, marker, label);
        }
    }

    /**
     * Places the index string centred on the marker x and 14 units above the apex height, which is
     * the amplitude minus _amplitudeDelta. With no graph font nothing is added.
     */
    protected void updateMarkerTriangleLabel(RenderingBuffer buffer,
                                             ArrayList<GlLabelInfo> markersLabelInfo,
                                             Marker marker,
                                             String indexString) {
        long frequency = marker.showedFrequency;
        long amplitude = marker.amplitude - _amplitudeDelta;

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = updateData.getMin().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;
        long minAmplitude = updateData.getMin().y;
        long maxAmplitude = updateData.getMax().y;
        long yStep = updateData.getDefaultStep().y;
        double yStepCount = updateData.getDefaultStepCount().y;
        double yScaleFactor = updateData.getScaleFactor().y;

        double xPos = Util.getValueXPosition(frequency, minFrequency, xStep, xStepCount, xScaleFactor, margin);
        double yPos = Util.getValueYPosition(amplitude, minAmplitude, yStep, yStepCount, yScaleFactor, margin);

        if (_fontLabelManager == null) {
            return;
        }

        float labelWidth = (float) _fontLabelManager.getLength(indexString);

        // At the top edge the label goes below the upward triangle. For a label width of 10, y
        // becomes top - 32 - 20, and the later + 14 leaves it 38 below the edge.
        if (marker.amplitude >= maxAmplitude) {
            yPos = Util.getValueYPosition(maxAmplitude, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
            yPos -= 32;
            yPos -= 2 * labelWidth;
        }

        // At the bottom edge the bottom y is used, so the label ends up just above the triangle's
        // base, which is 12 above that edge.
        if (marker.amplitude <= minAmplitude) {
            yPos = Util.getValueYPosition(minAmplitude, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
        }

        GlLabelInfo labelInfo = new GlLabelInfo(indexString, xPos - labelWidth / 2.0, yPos + 14, marker.getIsSelected());
        markersLabelInfo.add(labelInfo);
    }

    // orientation: 0 - label on the left of the marker, 1 - label on the right
    protected void resetMarkersPlatform(RenderingBuffer buffer, ArrayList<Marker> markers) {
        // Chooses each marker's label side from the free level on each side, computed with control
        // on, so a side whose label would leave the plot returns -1. The left side wins unless its
        // level is -1 or the right level is at least 3 greater: left 4 and right 6 gives left (4 >
        // 3), while left 4 and right 7 gives right. A right level of -1 always keeps the label on
        // the left.
        Marker markerIter = getNextMarker(markers, null);
        int leftMarkerLevel;
        int rightMarkerLevel;
        int newOrientation;

        while (markerIter != null) {
            leftMarkerLevel = getMinFreeLevelBySignal(buffer, markerIter, 0, true);
            rightMarkerLevel = getMinFreeLevelBySignal(buffer, markerIter, 1, true);

            if (leftMarkerLevel == -1) {
                newOrientation = 1;
            } else if (leftMarkerLevel > rightMarkerLevel) {
                newOrientation = 0;
            } else if (leftMarkerLevel > rightMarkerLevel - 3) {
                newOrientation = 0;
            } else {
                newOrientation = 1;
            }

            // Cached marker data is reset when the side changes. Every level is reset to -1 so
            // that resolveMarkersCollision treats all markers as unplaced.
            if (markerIter.getOrientation() != newOrientation) {
                markerIter.clearData();
            }

            markerIter.setLevel(-1);
            setMarkerOrientation(buffer, markerIter, newOrientation);

            markerIter = getNextMarker(markers, markerIter);
        }
    }

    /**
     * Stores the side and records the frequency spans of the platform and of the label box,
     * converting pixel offsets around the marker x back to frequencies; collision checks compare
     * these spans. The side read back from the marker decides the spans. Example with B = 56 and
     * the marker at x = 500: left gives a platform of 416..500 and a label of 416..472; right
     * gives a platform of 500..584 and a label of 528..584.
     */
    protected void setMarkerOrientation(RenderingBuffer buffer, Marker marker, int newOrientation) {
        marker.setOrientation(newOrientation);
        int orientation = marker.getOrientation();

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = updateData.getMin().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;
        double markerFrequencyPos = Util.getValueXPosition(marker.frequency,
                minFrequency, xStep, xStepCount, xScaleFactor, margin);

        long minPlatformFrequency;
        long maxPlatformFrequency;
        long minLabelFrequency;
        long maxLabelFrequency;

        if (orientation == 0) {
            minPlatformFrequency = Util.getXPositionFrequency(markerFrequencyPos -
                            _markerTableBorderLength / 2.0 - _markerTableBorderLength,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            maxPlatformFrequency = Util.getXPositionFrequency(markerFrequencyPos,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            minLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos -
                            _markerTableBorderLength / 2.0 - _markerTableBorderLength,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            maxLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos -
                            _markerTableBorderLength / 2.0,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
        } else {
            minPlatformFrequency = Util.getXPositionFrequency(markerFrequencyPos,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            maxPlatformFrequency = Util.getXPositionFrequency(markerFrequencyPos +
                            _markerTableBorderLength / 2.0 + _markerTableBorderLength,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            minLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos +
                            _markerTableBorderLength / 2.0,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            maxLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos +
                            _markerTableBorderLength / 2.0 +
                            _markerTableBorderLength,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
        }

        marker.platformStartFrequency = minPlatformFrequency;
        marker.platformStopFrequency = maxPlatformFrequency;
        marker.labelStartFrequency = minLabelFrequency;
        marker.labelStopFrequency = maxLabelFrequency;
    }

    /**
     * For every right-labelled marker, checks each later left-labelled marker in frequency order.
     * If the later marker's label starts below the earlier one's label start, the two labels face
     * each other and overlap, so the later marker is turned to the right too, unless its free
     * level on the right is 0. With B = 56 this happens when the two markers are roughly less than
     * 112 pixels apart.
     */
    protected void resolveMarkersOrientationCollision(RenderingBuffer buffer, ArrayList<Marker> markers) {
        Marker markerIterLeft = getNextMarker(markers, null);
        Marker markerIterRight;

        // fix right orientation
        while (markerIterLeft != null) {
            if (markerIterLeft.getOrientation() == 0) {
                markerIterLeft = getNextMarker(markers, markerIterLeft);

                continue;
            }

            markerIterRight = getNextMarker(markers, markerIterLeft);

            while (markerIterRight != null) {
                if (markerIterRight.id == markerIterLeft.id) {
                    markerIterRight = getNextMarker(markers, markerIterRight);

                    continue;
                }

                if (markerIterRight.getOrientation() == 1) {
                    markerIterRight = getNextMarker(markers, markerIterRight);

                    continue;
                }

                if (markerIterRight.labelStartFrequency < markerIterLeft.labelStartFrequency) {
                    int level = getMinFreeLevelBySignal(buffer, markerIterRight, 1, false);

                    if (level != 0) {
                        markerIterRight.setOrientation(1, true);

                        markerIterRight.clearData();

                        setMarkerOrientation(buffer, markerIterRight, 1);
                    }
                }

                markerIterRight = getNextMarker(markers, markerIterRight);
            }

            markerIterLeft = getNextMarker(markers, markerIterLeft);
        }
    }

    /**
     * Assigns label levels in three passes, so that only markers already placed (level other than
     * -1) count as collisions. Left-labelled markers go in ascending frequency, right-labelled
     * ones in descending frequency, and the selected marker goes last so it is fitted around all
     * the others. A marker with no collision takes its free level, capped by prepareMarkerLevel.
     * Otherwise it moves one level above the highest colliding label (minLevel - 1), since lower
     * numbers are higher rows.
     */
    protected void resolveMarkersCollision(RenderingBuffer buffer, ArrayList<Marker> markers) {
        int minLevel;
        int newLevel;
        ArrayList<Marker> collisions;
        Marker markerIter;
        Marker selectedMarker = null;

        markerIter = getNextMarker(markers, null);
        while (markerIter != null) {
            if (markerIter.getIsSelected()) {
                selectedMarker = markerIter;
                markerIter = getNextMarker(markers, markerIter);

                continue;
            }

            if (markerIter.getOrientation() == 1) {
                markerIter = getNextMarker(markers, markerIter);

                continue;
            }

            // In this pass only left-labelled collisions set minLevel, and the free level still
            // wins when it is already higher: a colliding level of 5 and a free level of 2 give
            // min(4, 2) = 2. If every collision is right-labelled, the marker keeps level -1. Data
            // is cleared for the marker and for each collision.
            collisions = getAllCollisions(markers, markerIter);

            if (collisions.size() == 0) {
                newLevel = getMinFreeLevelBySignal(buffer, markerIter, markerIter.getOrientation(), false);
                markerIter.setLevel(prepareMarkerLevel(buffer, markerIter, newLevel));
            } else {
                minLevel = Integer.MAX_VALUE;

                for (int i = 0; i < collisions.size(); i++) {
                    Marker markerCollision = collisions.get(i);

                    if (markerCollision.getOrientation() == 1) {
                        continue;
                    }

                    if (minLevel > markerCollision.getLevel()) {
                        minLevel = markerCollision.getLevel();
                    }
                }

                if (minLevel != Integer.MAX_VALUE) {
                    newLevel = getMinFreeLevelBySignal(buffer, markerIter, markerIter.getOrientation(), false);
                    markerIter.setLevel(Math.min(minLevel - 1, newLevel));

                    markerIter.clearData();

                    for (int i = 0; i < collisions.size(); i++) {
                        Marker collisionMarker = collisions.get(i);

                        collisionMarker.clearData();
                    }
                }
            }

            markerIter = getNextMarker(markers, markerIter);
        }

        // For right-labelled markers, any placed collision counts, and the prepared level is kept
        // only when it is already above all of them. A prepared level of 6 against a colliding
        // level of 4 gives 3, and the marker's data is cleared.
        markerIter = getPrevMarker(markers, null);
        while (markerIter != null) {
            if (markerIter.getIsSelected()) {
                markerIter = getPrevMarker(markers, markerIter);

                continue;
            }

            if (markerIter.getOrientation() == 0) {
                markerIter = getPrevMarker(markers, markerIter);

                continue;
            }

            collisions = getAllCollisions(markers, markerIter);

            if (collisions.size() == 0) {
                newLevel = getMinFreeLevelBySignal(buffer, markerIter, markerIter.getOrientation(), false);
                markerIter.setLevel(prepareMarkerLevel(buffer, markerIter, newLevel));
            } else {
                minLevel = Integer.MAX_VALUE;

                for (int i = 0; i < collisions.size(); i++) {
                    Marker markerCollision = collisions.get(i);

                    if (minLevel > markerCollision.getLevel()) {
                        minLevel = markerCollision.getLevel();
                    }
                }

                if (minLevel != Integer.MAX_VALUE) {
                    newLevel = getMinFreeLevelBySignal(buffer, markerIter, markerIter.getOrientation(), false);

                    newLevel = prepareMarkerLevel(buffer, markerIter, newLevel);

                    if (newLevel >= minLevel) {
                        markerIter.setLevel(minLevel - 1);

                        markerIter.clearData();
                    } else {
                        markerIter.setLevel(newLevel);
                    }
                }
            }

            markerIter = getPrevMarker(markers, markerIter);
        }

        // The selected marker is skipped in both passes and placed last against every placed
        // marker. It uses the same rule as the second pass but does not clear data.
        if (selectedMarker != null) {
            collisions = getAllCollisions(markers, selectedMarker);

            if (collisions.size() == 0) {
                newLevel = getMinFreeLevelBySignal(buffer, selectedMarker, selectedMarker.getOrientation(), false);
                selectedMarker.setLevel(prepareMarkerLevel(buffer, selectedMarker, newLevel));
            } else {
                minLevel = Integer.MAX_VALUE;

                for (int i = 0; i < collisions.size(); i++) {
                    Marker markerCollision = collisions.get(i);

                    if (minLevel > markerCollision.getLevel()) {
                        minLevel = markerCollision.getLevel();
                    }
                }

                if (minLevel != Integer.MAX_VALUE) {
                    newLevel = getMinFreeLevelBySignal(buffer, selectedMarker, selectedMarker.getOrientation(), false);
                    newLevel = prepareMarkerLevel(buffer, selectedMarker, newLevel);

                    if (minLevel <= newLevel) {
                        selectedMarker.setLevel(minLevel - 1);
                    } else {
                        selectedMarker.setLevel(newLevel);
                    }
                }
            }
        }
    }

    /**
     * Builds each marker's two texts. text is the frequency converted to real units, divided by
     * the horizontal divider and rounded to two places; text2 is the amplitude divided by the
     * vertical divider. In delta modes, marker id 0 is the base. Other markers show signed
     * differences from the base for the enabled delta parts and absolute values for the rest.
     */
    protected void updateMarkerLabel(ArrayList<Marker> markers) {
        if (_settingsManager != null) {
            Marker markerIter = getNextMarker(markers, null);

            while (markerIter != null) {
                double markerFreq = MathUtil.round(
                        (double) Util.virtualFrequencyToReal(_settingsManager, markerIter.frequency) /
                                _settingsManager.getDivider(OrientationEnum.HORIZONTAL), 2);

                Context context = _settingsManager.getContext();

                markerIter.label.text = Double.toString(markerFreq);

                // Normal type: the amplitude is formatted with the amplitude resource format, and
                // a marker at the no-signal level gets an empty second line. Without a context,
                // text2 keeps its previous value.
                if (_settingsManager.getMarkerType() == MarkerTypeEnum.NORMAL_TYPE) {
                    if (context != null) {
                        if (markerIter.amplitude != _settingsManager.getNoSignalAmplitudeLevel()) {
                            double amplitude = (double) (markerIter.amplitude - _amplitudeDelta) /
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL);
                            markerIter.label.text2 = String.format(context.getString(R.string.amplitude_value_format_1), amplitude);
                        } else {
                            markerIter.label.text2 = "";
                        }
                    }
                } else if (((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_AMPLITUDE_TYPE) != 0) ||
                        ((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_FREQUENCY_TYPE) != 0)) {
                    if (markerIter.id == 0) {
                        if (context != null) {
                            double amplitude = (double) (markerIter.amplitude - _amplitudeDelta) /
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL);
                            markerIter.label.text2 = String.format(context.getString(R.string.amplitude_value_format_1), amplitude);
                        }
                    } else {
                        Marker baseMarker;
                        double deltaAmplitude;

                        baseMarker = _settingsManager.getMarkerById(0);

                        if (baseMarker != null) {
                            if ((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_FREQUENCY_TYPE) != 0) {
                                markerFreq = MathUtil.round(
                                        (double) (Util.virtualFrequencyToReal(_settingsManager, markerIter.frequency) -
                                                Util.virtualFrequencyToReal(_settingsManager, baseMarker.frequency)) /
                                                _settingsManager.getDivider(OrientationEnum.HORIZONTAL), 2);

                                // The sign is decided from the virtual frequencies. '+' is added
                                // for zero or positive deltas because Double.toString prints only
                                // '-'.
                                if ((markerIter.frequency - baseMarker.frequency) >= 0) {
                                    markerIter.label.text = "+" + Double.toString(markerFreq);
                                } else {
                                    markerIter.label.text = Double.toString(markerFreq);
                                }
                            }

                            if ((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_AMPLITUDE_TYPE) != 0) {
                                deltaAmplitude = markerIter.amplitude - baseMarker.amplitude;
                                markerFreq = MathUtil.round(deltaAmplitude /
                                        _settingsManager.getDivider(OrientationEnum.VERTICAL), 2);

                                if (deltaAmplitude >= 0) {
                                    markerIter.label.text2 = "+" + Double.toString(markerFreq);
                                } else {
                                    markerIter.label.text2 = Double.toString(markerFreq);
                                }
                            }

                            if ((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_FREQUENCY_TYPE) == 0) {
                                markerFreq = MathUtil.round(
                                        (double) Util.virtualFrequencyToReal(_settingsManager, markerIter.frequency) /
                                                _settingsManager.getDivider(OrientationEnum.HORIZONTAL), 2);

                                markerIter.label.text = Double.toString(markerFreq);
                            }

                            if ((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_AMPLITUDE_TYPE) == 0) {
                                // Here the absolute amplitude is truncated toward zero to a whole
                                // number: an amplitude of -478 with a divider of 10 prints -47.
                                markerIter.label.text2 = Integer.toString((int) ((markerIter.amplitude - _amplitudeDelta) /
                                        _settingsManager.getDivider(OrientationEnum.VERTICAL)));
                            }
                        }
                    }
                }

                // Pads text to two decimals: '2412' becomes '2412.00' and '2412.5' becomes
                // '2412.50'; a '+' prefix is kept.
                if (!markerIter.label.text.contains(".")) {
                    markerIter.label.text += ".00";
                } else if (markerIter.label.text.indexOf(".") == markerIter.label.text.length() - 2) {
                    markerIter.label.text += "0";
                }

                markerIter = getNextMarker(markers, markerIter);
            }
        }
    }

    /**
     * Adds one translucent rectangle behind the table rows, built as two triangles and
     * right-aligned to the plot with 2 units of inset at the top and right. Its height grows by
     * one character height per extra visible row. With a character height of 20 and 3 rows, the
     * border is 22, the inner height is 40 and the bottom lies at top - 73.
     */
    protected void updateMarkersTableCanvas(RenderingBuffer buffer, ArrayList<Marker> markers) {
        int markerViewStyle = _settingsManager.getMarkerViewStyle();
        int count = getVisibleMarkerCount(buffer, markers);
        GlMarkerPolygonFigure markersTableCanvasPolygonLine = buffer.getMarkersTableCanvasPolygonLine();
        Margin margin = buffer.getUpdateData().getAbsMargin();

        if ((markerViewStyle == 1) || !canEditsMarkers()) {
            if (count == 0) {
                return;
            }

            // Row spacing is one table character height and the border is 1.1 of it.
            // updateMarkerTableItemLabel uses the same values, so the rows fall inside this
            // rectangle.
            float borderWidth = _markersTableFontLabelManager.getCharHeight() * 1.1f;
            float height = _markersTableFontLabelManager.getCharHeight() * 1.0f * (count - 1);
            PointD leftTopVertex = new PointD(margin.right - (_markerTableFullLabelWidth + borderWidth + borderWidth), margin.top - 2.0);
            PointD leftBottomVertex = new PointD(margin.right - (_markerTableFullLabelWidth + borderWidth + borderWidth), margin.top - (height + borderWidth + borderWidth / 2.0));
            PointD rightBottomVertex = new PointD(margin.right - 2.0, margin.top - (height + borderWidth + borderWidth / 2.0));
            PointD rightTopVertex = new PointD(margin.right - 2.0, margin.top - 2.0);
            Color4f tableFill = _settingsManager.getGraphBackgroundColor();
            tableFill.alpha = 0.2f;

            markersTableCanvasPolygonLine.setColor(tableFill);
            markersTableCanvasPolygonLine.addPolygonFigure(leftTopVertex, leftBottomVertex, rightBottomVertex, rightBottomVertex, rightTopVertex, leftTopVertex);
        }
    }

    /**
     * Sets marker.label.x, the right edge of the label box; the border spans label.x - B to
     * label.x. It is x - B/2 for a left label and x + 1.5B for a right one. A right label whose
     * edge would pass the right margin is turned to the left here, after collisions were resolved,
     * so its level stays as assigned. The level then becomes a platform amplitude through
     * setMarkerLabelLevel with the graph's y step.
     */
    protected void updateMarkerLabelPosition(RenderingBuffer buffer, Marker marker) {
        long frequency = marker.showedFrequency;

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = updateData.getMin().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;

        long maxLimitAmplitude = _settingsManager.getMaxLimit(OrientationEnum.VERTICAL);
        long yStep = updateData.getStep().y;
        double xPos = Util.getValueXPosition(frequency, minFrequency, xStep, xStepCount, xScaleFactor, margin);
        double xStartPos;

        int orientation = marker.getOrientation();

        if (orientation == 0) {
            xStartPos = xPos - (_markerTableBorderLength / 2.0);
        } else {
            xStartPos = xPos + (_markerTableBorderLength / 2.0);
        }

        if (orientation == 1) {
            xStartPos = xPos + (_markerTableBorderLength / 2.0) + _markerTableBorderLength;

            if (xStartPos > margin.right) {
                xStartPos = xPos - (_markerTableBorderLength / 2.0);

                marker.setOrientation(0);
            }
        }

        marker.label.x = xStartPos;
        setMarkerLabelLevel(marker, maxLimitAmplitude, yStep, marker.getLevel());
    }

    /**
     * Level 0 puts the platform at the given top amplitude, and each level lowers it by one yStep:
     * a top of 0, a step of 10 and level 3 give -30.
     */
    protected void setMarkerLabelLevel(Marker marker, long maxLimitAmplitude, long yStep, int level) {
        marker.setPlatformAmplitude(_settingsManager.getMax(OrientationEnum.VERTICAL),
                maxLimitAmplitude - (level * yStep));
    }

    /**
     * Adds the label box outline and fill. The box runs from label.x - B to label.x and is half
     * the border height tall under the platform line. Below it, a tab narrows to the middle third
     * and reaches the full border height of 2.5 font heights. Markers on or outside the visible
     * frequency edges get no box.
     */
    protected void updateMarkerLabelBorder(RenderingBuffer buffer, Marker marker) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = updateData.getMin().x;
        long minAmplitude = updateData.getMin().y;
        long maxFrequency = updateData.getMax().x;
        long yStep = updateData.getDefaultStep().y;
        double yStepCount = updateData.getDefaultStepCount().y;
        double yScaleFactor = updateData.getScaleFactor().y;
        long graphStepAmplitude = updateData.getStep().y;
        long min = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);

        if ((marker.frequency <= minFrequency) || (marker.frequency >= maxFrequency)) {
            return;
        }

        float borderHeight = _fontLabelManager.getHeight() * 2.5f;
        double valueYPos0 = Util.getValueYPosition(minAmplitude, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
        double valueYPos1 = Util.getValueYPosition(minAmplitude + graphStepAmplitude,
                minAmplitude, yStep, yStepCount, yScaleFactor, margin);

        // When one graph step is shorter on screen than the box, the minimum lift is widened to
        // the amplitude span of one box height above the bottom margin. The clamp below then
        // leaves a full box height of room at the bottom.
        if ((valueYPos1 - valueYPos0) < borderHeight) {
            graphStepAmplitude = Util.getYPositionAmplitude(margin.bottom + borderHeight, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
            graphStepAmplitude -= minAmplitude;
        }

        long platformAmplitude = marker.getPlatformAmplitude();

        // Long.MIN_VALUE marks a platform amplitude that has not been set. A level is then
        // computed and measured down from the vertical minimum limit.
        if (platformAmplitude == Long.MIN_VALUE) {
            int newLevel = getMinFreeLevelBySignal(buffer, marker, marker.getOrientation(), false);

            setMarkerLabelLevel(marker, min, graphStepAmplitude, newLevel);

            platformAmplitude = marker.getPlatformAmplitude();
        }

        // A platform within one step of the bottom is raised to the minimum plus the lift span.
        // _amplitudeDelta is added so that the subtraction made when converting to y cancels it.
        if (platformAmplitude - yStep < _settingsManager.getMin(OrientationEnum.VERTICAL) + graphStepAmplitude) {
            platformAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL) + graphStepAmplitude +
                    _amplitudeDelta;
        }

        double xPlatformPos = marker.label.x;
        double yPlatformPos = Util.getValueYPosition(platformAmplitude - _amplitudeDelta, minAmplitude,
                yStep, yStepCount, yScaleFactor, margin);

        PointD topLeft = new PointD(xPlatformPos - _markerTableBorderLength, yPlatformPos);
        PointD bottomLeft = new PointD(xPlatformPos - _markerTableBorderLength, yPlatformPos - borderHeight * 0.5);
        PointD leftTopTriangle = new PointD(xPlatformPos - _markerTableBorderLength * 0.666, yPlatformPos - borderHeight);
        PointD rightBottomTriangle = new PointD(xPlatformPos - _markerTableBorderLength * 0.333, yPlatformPos - borderHeight);
        PointD bottomRight = new PointD(xPlatformPos, yPlatformPos - borderHeight * 0.5);
        PointD topRight = new PointD(xPlatformPos, yPlatformPos);

        GlGraphPolygonLine markersPolygonLine = buffer.getMarkersPolygonLine();
        GlMarkerPolygonFigure markersCanvasPolygonLine = buffer.getMarkersCanvasPolygonLine();

        // Edges are listed as end-point pairs, going round the six corners and back to topLeft.
        markersPolygonLine.addVertexes(topLeft);
        markersPolygonLine.addVertexes(bottomLeft);
        markersPolygonLine.addVertexes(bottomLeft);
        markersPolygonLine.addVertexes(leftTopTriangle);
        markersPolygonLine.addVertexes(leftTopTriangle);
        markersPolygonLine.addVertexes(rightBottomTriangle);
        markersPolygonLine.addVertexes(rightBottomTriangle);
        markersPolygonLine.addVertexes(bottomRight);
        markersPolygonLine.addVertexes(bottomRight);
        markersPolygonLine.addVertexes(topRight);
        markersPolygonLine.addVertexes(topRight);
        markersPolygonLine.addVertexes(topLeft);

        markersCanvasPolygonLine.addPolygonFigure(topLeft, bottomLeft, leftTopTriangle, rightBottomTriangle, bottomRight, topRight);
        markersCanvasPolygonLine.addPolygonFigure(topLeft, bottomLeft, leftTopTriangle, rightBottomTriangle, bottomRight, topRight);
    }

    /**
     * Adds one line from the triangle's base corner on the label side to the tab corner nearest
     * the marker, joining marker and label. It repeats the border's minimum-lift clamp so that its
     * end point matches the drawn box.
     */
    protected void updateMarkerJumper(RenderingBuffer buffer, Marker marker) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = updateData.getMin().x;
        long maxFrequency = updateData.getMax().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;
        long minAmplitude = updateData.getMin().y;
        long maxAmplitude = updateData.getMax().y;
        long yStep = updateData.getDefaultStep().y;
        double yStepCount = updateData.getDefaultStepCount().y;
        double yScaleFactor = updateData.getScaleFactor().y;

        if ((marker.frequency <= minFrequency) || (marker.frequency >= maxFrequency)) {
            return;
        }

        long frequency = marker.showedFrequency;
        // Inside the visible range showedFrequency equals frequency, so this reads the same trace
        // value the triangle used.
        long amplitude = getAmplitude(buffer, frequency);
        float borderWidth = _markerTableBorderLength;
        float borderHeight = _fontLabelManager.getHeight() * 2.5f;
        long graphStepAmplitude = updateData.getStep().y;

        double valueYPos0 = Util.getValueYPosition(minAmplitude, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
        double valueYPos1 = Util.getValueYPosition(minAmplitude + graphStepAmplitude,
                minAmplitude, yStep, yStepCount, yScaleFactor, margin);

        if ((valueYPos1 - valueYPos0) < borderHeight) {
            graphStepAmplitude = Util.getYPositionAmplitude(margin.bottom + borderHeight, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
            graphStepAmplitude -= minAmplitude;
        }

        long platformAmplitude = marker.getPlatformAmplitude();

        if (platformAmplitude - yStep < _settingsManager.getMin(OrientationEnum.VERTICAL) + graphStepAmplitude) {
            platformAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL) + graphStepAmplitude +
                    _amplitudeDelta;
        }

        double xPos = Util.getValueXPosition(frequency, minFrequency, xStep, xStepCount, xScaleFactor, margin);
        double yPos = Util.getValueYPosition(amplitude - _amplitudeDelta, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
        double xPlatformPos = marker.label.x;
        double yPlatformPos = Util.getValueYPosition(platformAmplitude - _amplitudeDelta, minAmplitude,
                yStep, yStepCount, yScaleFactor, margin);

        // At or beyond the top, the start point moves 24 below the top edge. Adding 12 then lands
        // it on the base of the upward triangle, which lies 12 below the edge.
        if (marker.amplitude >= maxAmplitude) {
            yPos = Util.getValueYPosition(maxAmplitude - _amplitudeDelta, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
            yPos -= 24;
        }

        if (marker.amplitude <= minAmplitude) {
            yPos = Util.getValueYPosition(minAmplitude - _amplitudeDelta, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
        }

        GlGraphPolygonLine markersPolygonLine = buffer.getMarkersPolygonLine();

        // Left labels connect to the tab's right corner (label.x - 0.333B) and right labels to its
        // left corner (label.x - 0.666B).
        if (marker.getOrientation() == 0) {
            markersPolygonLine.addVertexes(xPos - 10, yPos + 12, 0.0);
            markersPolygonLine.addVertexes(xPlatformPos - borderWidth * 0.333,
                    yPlatformPos - borderHeight, 0.0);
        } else {
            markersPolygonLine.addVertexes(xPos + 10, yPos + 12, 0.0);
            markersPolygonLine.addVertexes(xPlatformPos - borderWidth * 0.666,
                    yPlatformPos - borderHeight, 0.0);
        }
    }

    /**
     * Adds the two text lines of a near-marker label, each centred in the box width B: text sits
     * 1.25 font heights below the platform line and text2 sits 2.25 below. With B = 56 and a text
     * 40 wide, x is label.x - 56 + 8 = label.x - 48. Only markers inside the visible frequency
     * range, bounds included, get text.
     */
    protected void updateMarkerLabel(RenderingBuffer buffer,
                                     ArrayList<GlLabelInfo> markersLabelInfo,
                                     Marker marker) {
        long minFrequency = buffer.getUpdateData().getMin().x;
        long maxFrequency = buffer.getUpdateData().getMax().x;

        if ((marker.frequency < minFrequency) || (marker.frequency > maxFrequency)) {
            return;
        }

        float dbWidth;
        float freqWidth = (float) _fontLabelManager.getLength(marker.label.text);

        dbWidth = (float) _fontLabelManager.getLength(marker.label.text2);

        long platformAmplitude = marker.getPlatformAmplitude();

        // The platform is clamped twice: first against the vertical step in the settings, then
        // against the possibly widened graph step used for the box. The text therefore follows the
        // same platform as the drawn box.
        if (platformAmplitude - _amplitudeDelta < (_settingsManager.getMin(OrientationEnum.VERTICAL) +
                _settingsManager.getStep(OrientationEnum.VERTICAL))) {
            platformAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL) +
                    _settingsManager.getStep(OrientationEnum.VERTICAL) + _amplitudeDelta;
        }

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minAmplitude = updateData.getMin().y;
        long yStep = updateData.getDefaultStep().y;
        double yStepCount = updateData.getDefaultStepCount().y;
        double yScaleFactor = updateData.getScaleFactor().y;
        long graphStepAmplitude = updateData.getStep().y;

        double valueYPos0 = Util.getValueYPosition(minAmplitude, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
        double valueYPos1 = Util.getValueYPosition(minAmplitude + graphStepAmplitude,
                minAmplitude, yStep, yStepCount, yScaleFactor, margin);

        float borderHeight = _fontLabelManager.getHeight() * 2.5f;

        if ((valueYPos1 - valueYPos0) < borderHeight) {
            graphStepAmplitude = Util.getYPositionAmplitude(margin.bottom + borderHeight, minAmplitude, yStep, yStepCount, yScaleFactor, margin);
            graphStepAmplitude -= minAmplitude;
        }

        if (platformAmplitude - yStep < _settingsManager.getMin(OrientationEnum.VERTICAL) + graphStepAmplitude) {
            platformAmplitude = _settingsManager.getMin(OrientationEnum.VERTICAL) + graphStepAmplitude +
                    _amplitudeDelta;
        }

        double platformYPos = Util.getValueYPosition(platformAmplitude - _amplitudeDelta,
                minAmplitude, yStep, yStepCount, yScaleFactor, margin);

        String text1 = marker.label.text;
        double text1X = marker.label.x - _markerTableBorderLength + (_markerTableBorderLength - freqWidth) / 2.0;
        double text1Y = (platformYPos - _fontLabelManager.getHeight() * 1.25);
        boolean text1IsSelected1 = marker.getIsSelected();
        GlLabelInfo labelInfo1 = new GlLabelInfo(text1, text1X, text1Y, text1IsSelected1);
        String text2 = marker.label.text2;
        double text2X = marker.label.x - _markerTableBorderLength + (_markerTableBorderLength - dbWidth) / 2.0;
        double text2Y = (platformYPos - _fontLabelManager.getHeight() * 2.25);
        boolean text1IsSelected2 = marker.getIsSelected();
        GlLabelInfo labelInfo2 = new GlLabelInfo(text2, text2X, text2Y, text1IsSelected2);

        markersLabelInfo.add(labelInfo1);
        markersLabelInfo.add(labelInfo2);
    }

    /**
     * Adds three right-aligned columns for one table row at y = top - index * rowHeight - border.
     * The columns are a prefix with the index, the frequency with the MHz label, and the amplitude
     * with the dB label. Right edges are fixed offsets from the right margin, taken from the
     * widths measured in init, so the columns line up across rows whatever each text's width.
     */
    protected void updateMarkerTableItemLabel(RenderingBuffer buffer,
                                              ArrayList<GlLabelInfo> markersTableLabelInfo,
                                              Marker marker,
                                              String indexString,
                                              int markerIndex) {
        if (_settingsManager == null) {
            return;
        }

        Context context = _settingsManager.getContext();

        if (context == null) {
            return;
        }

        String label2;
        String label1 = "";
        String label3;
        Margin margin = buffer.getUpdateData().getAbsMargin();
        float borderWidth = _markersTableFontLabelManager.getCharHeight() * 1.1f;
        float rowHeight = _markersTableFontLabelManager.getCharHeight() * 1.0f;

        // In delta modes without auto tracking, the base marker (id 0) gets the base prefix and
        // the others get the delta prefix. In normal or auto modes every row gets the normal
        // prefix. A non-normal type with neither delta bit leaves the prefix empty.
        if ((_settingsManager.getMarkerType() != MarkerTypeEnum.NORMAL_TYPE) &&
                !isAutoMode()) {
            if (((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_AMPLITUDE_TYPE) != 0) ||
                    ((_settingsManager.getMarkerType() & MarkerTypeEnum.DELTA_FREQUENCY_TYPE) != 0)) {
                if (marker.id == 0) {
                    label1 = context.getString(R.string.marker_table_base_short_prefix);
                } else {
                    label1 = context.getString(R.string.marker_table_delta_short_prefix) + " " + indexString + ":";
                }
            }
        } else {
            label1 = context.getString(R.string.marker_table_short_prefix) + " " + indexString + ":";
        }

        label2 = marker.label.text + " " + context.getString(R.string.marker_table_MHz_label) + ";";

        // A second text of exactly "-300" leaves the amplitude column empty.
        if (!marker.label.text2.contentEquals("-300")) {
            label3 = marker.label.text2 + " " + context.getString(R.string.marker_table_dB_label);
        } else {
            label3 = "";
        }

        float widthLeft = (float) _markersTableFontLabelManager.getLength(label1);
        float widthMiddle = (float) _markersTableFontLabelManager.getLength(label2);
        float widthRight = (float) _markersTableFontLabelManager.getLength(label3);

        // With the fallback widths 233 and 95 and a character height of 20 (border 22), the prefix
        // ends at right - 266, the frequency at right - 115 and the amplitude at right - 20.
        GlLabelInfo tableLabelInfo1 = new GlLabelInfo(label1,
                margin.right - _markerTableLabelWidth - widthLeft - borderWidth / 2.0 - borderWidth,
                margin.top - markerIndex * rowHeight - borderWidth,
                marker.getIsSelected());

        GlLabelInfo tableLabelInfo2 = new GlLabelInfo(label2,
                margin.right - _markerTableDbWidth - widthMiddle - rowHeight,
                margin.top - markerIndex * rowHeight - borderWidth,
                marker.getIsSelected());

        GlLabelInfo tableLabelInfo3 = new GlLabelInfo(label3,
                margin.right - widthRight - rowHeight,
                margin.top - markerIndex * rowHeight - borderWidth,
                marker.getIsSelected());

        markersTableLabelInfo.add(tableLabelInfo1);
        markersTableLabelInfo.add(tableLabelInfo2);
        markersTableLabelInfo.add(tableLabelInfo3);
    }

    /**
     * Draw order: the filled marker shapes first, then their outlines and texts over them, then
     * the table background and its rows. Nothing is drawn while markers are hidden or while either
     * marker figure is missing.
     */
    public void show(GlGraphPolygonLine markersPolygonLine,
                     GlMarkerPolygonFigure markersCanvasPolygonLine,
                     GlMarkerPolygonFigure markersTableCanvasPolygonLine,
                     ArrayList<GlLabelInfo> markersLabelInfo,
                     ArrayList<GlLabelInfo> markersTableLabelInfo,
                     float[] projectionAndViewMatrix) {
        if ((markersPolygonLine != null) &&
                (markersCanvasPolygonLine != null) &&
                (_settingsManager != null) &&
                (_settingsManager.getShowMarkers())) {
            markersCanvasPolygonLine.draw(projectionAndViewMatrix);
            markersPolygonLine.draw(projectionAndViewMatrix);

            showLabels(markersLabelInfo, projectionAndViewMatrix);

            markersTableCanvasPolygonLine.draw(projectionAndViewMatrix);

            showTableLabels(markersTableLabelInfo, projectionAndViewMatrix);
        }
    }

    /**
     * Draws all labels in one begin/end session in the default colour. For each selected label it
     * ends that session, draws in the selected colour, and starts the default session again. The
     * final end closes whichever session is open.
     */
    protected void showLabels(ArrayList<GlLabelInfo> labelInfos, float[] projectionAndViewMatrix) {
        if ((labelInfos != null) && (_fontLabelManager != null) && (_markersTableFontLabelManager != null)) {
            _fontLabelManager.begin(_defaultMarkersFontColor, projectionAndViewMatrix);

            for (int i = 0; i < labelInfos.size(); i++) {
                GlLabelInfo labelInfo = labelInfos.get(i);

                if (labelInfo != null) {
                    if (labelInfo.getIsSelected()) {
                        _fontLabelManager.end();
                        _fontLabelManager.begin(_selectedMarkersFontColor, projectionAndViewMatrix);
                    }

                    _fontLabelManager.draw(labelInfo.text, labelInfo.x, labelInfo.y);

                    if (labelInfo.getIsSelected()) {
                        _fontLabelManager.end();
                        _fontLabelManager.begin(_defaultMarkersFontColor, projectionAndViewMatrix);
                    }
                }
            }

            _fontLabelManager.end();
        }
    }

    /**
     * Uses the same colour switching as showLabels, with the table font. An empty list opens no
     * session.
     */
    protected void showTableLabels(ArrayList<GlLabelInfo> tableLabelInfos, float[] projectionAndViewMatrix) {
        if ((tableLabelInfos != null) && (_fontLabelManager != null) && (_markersTableFontLabelManager != null)) {
            if (tableLabelInfos.size() > 0) {
                _markersTableFontLabelManager.begin(_defaultMarkersTableFontColor, projectionAndViewMatrix);

                for (int i = 0; i < tableLabelInfos.size(); i++) {
                    GlLabelInfo glTableLabelInfo = tableLabelInfos.get(i);

                    if (glTableLabelInfo != null) {
                        if (glTableLabelInfo.getIsSelected()) {
                            _markersTableFontLabelManager.end();
                            _markersTableFontLabelManager.begin(_selectedMarkersTableFontColor, projectionAndViewMatrix);
                        }

                        _markersTableFontLabelManager.draw(glTableLabelInfo.text,
                                glTableLabelInfo.x,
                                glTableLabelInfo.y);

                        if (glTableLabelInfo.getIsSelected()) {
                            _markersTableFontLabelManager.end();
                            _markersTableFontLabelManager.begin(_defaultMarkersTableFontColor, projectionAndViewMatrix);
                        }
                    }
                }

                _markersTableFontLabelManager.end();
            }
        }
    }

    /**
     * Steps through markers in ascending frequency, with ties broken by id. A null marker starts
     * from the horizontal minimum limit converted by Util.virtualFrequencyToReal, and its id of -1
     * accepts any marker found there.
     */
    public Marker getNextMarker(ArrayList<Marker> markers, Marker prevMarker) {
        int id = -1;
        long frequency = Util.virtualFrequencyToReal(_settingsManager,
                _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL));

        if (prevMarker != null) {
            id = prevMarker.id;
            frequency = prevMarker.frequency;
        }

        return getNextMarker(markers, id, frequency);
    }

    /**
     * Collects the markers at the smallest non-negative frequency distance from the previous one,
     * skipping the previous id and, at the same frequency, any lower id. Example with A(id 0,
     * 100), B(id 1, 100) and C(id 2, 50): from the start C comes first. From C, A and B tie at 50
     * away and A, first in list order, is returned. From A only B qualifies (same frequency,
     * higher id). From B nothing remains, and null ends the walk.
     */
    public Marker getNextMarker(ArrayList<Marker> markers, int prevMarkerId, long prevMarkerFrequency) {
        if (markers == null) {
            return null;
        }

        long minDeltaFrequency = Long.MAX_VALUE;
        ArrayList<Marker> freqMinDeltaLeft = new ArrayList<Marker>(); // by frequency

        // find nearest markers to the right
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);

            if (((prevMarkerId == -1) || (prevMarkerId != marker.id)) &&
                    ((marker.frequency != prevMarkerFrequency) || (marker.id >= prevMarkerId)) &&
                    ((marker.frequency - prevMarkerFrequency) >= 0) &&
                    ((marker.frequency - prevMarkerFrequency) <= minDeltaFrequency)) {
                if ((marker.frequency - prevMarkerFrequency) < minDeltaFrequency) {
                    freqMinDeltaLeft.clear();
                }

                freqMinDeltaLeft.add(marker);

                minDeltaFrequency = marker.frequency - prevMarkerFrequency;
            }
        }

        if (freqMinDeltaLeft.size() == 0) {
            return null;
        }

        // With no previous marker, ties are resolved by list order, not by id.
        if (prevMarkerId == -1) {
            return freqMinDeltaLeft.get(0);
        }

        // The previous marker is looked up by id through the settings manager, so it must be in
        // that list. At its frequency, the first candidate in list order with a higher id wins.
        Marker prevMarker = _settingsManager.getMarkerById(prevMarkerId);

        if (freqMinDeltaLeft.get(0).frequency == prevMarker.frequency) {
            for (int i = 0; i < freqMinDeltaLeft.size(); i++) {
                Marker freqMinDeltaLeftMarker = freqMinDeltaLeft.get(i);

                if (freqMinDeltaLeftMarker.id > prevMarkerId) {
                    return freqMinDeltaLeftMarker;
                }
            }

            return freqMinDeltaLeft.get(0);
        }

        return freqMinDeltaLeft.get(0);
    }

    /**
     * Mirror of getNextMarker, walking down from the converted horizontal maximum limit. A start
     * frequency of 0 returns null at once.
     */
    public Marker getPrevMarker(ArrayList<Marker> markers, Marker nextMarker) {
        int id = -1;
        long frequency = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL));

        if (nextMarker != null) {
            id = nextMarker.id;
            frequency = nextMarker.frequency;
        }

        if (frequency == 0) {
            return null;
        }

        return getPrevMarker(markers, id, frequency);
    }

    /**
     * Collects the markers at the smallest non-negative distance below the next one, skipping its
     * id and, at the same frequency, any higher id. The last tie in list order is returned. With
     * the markers from getNextMarker's example, the walk from the top yields B, then A (same
     * frequency, lower id), then C, then null, which is the reverse of the forward walk.
     */
    public Marker getPrevMarker(ArrayList<Marker> markers, int nextMarkerId, long nextMarkerFrequency) {
        if (markers == null) {
            return null;
        }

        long minDeltaFrequency = Long.MAX_VALUE;
        ArrayList<Marker> freqMinDeltaRight = new ArrayList<Marker>(); // by frequency

        // find nearest markers to the left
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);

            if (((nextMarkerId == -1) || (nextMarkerId != marker.id)) &&
                    ((marker.frequency != nextMarkerFrequency) || (marker.id <= nextMarkerId))) {
                long delta = nextMarkerFrequency - marker.frequency;

                if ((delta >= 0) && (delta <= minDeltaFrequency)) {
                    if (delta < minDeltaFrequency) {
                        freqMinDeltaRight.clear();
                    }

                    freqMinDeltaRight.add(marker);
                    minDeltaFrequency = delta;
                }
            }
        }

        if (freqMinDeltaRight.size() == 0) {
            return null;
        }

        if (nextMarkerId == -1) {
            return freqMinDeltaRight.get(freqMinDeltaRight.size() - 1);
        }

        Marker nextMarker = _settingsManager.getMarkerById(nextMarkerId);

        if (freqMinDeltaRight.get(0).frequency == nextMarker.frequency) {
            for (int i = freqMinDeltaRight.size() - 1; i >= 0; i--) {
                Marker freqMinDeltaLeftMarker = freqMinDeltaRight.get(i);

                if ((freqMinDeltaLeftMarker.id > nextMarkerId) && ((i - 1) >= 0)) {
                    return freqMinDeltaRight.get(i - 1);
                }
            }

            return freqMinDeltaRight.get(freqMinDeltaRight.size() - 1);
        }

        return freqMinDeltaRight.get(freqMinDeltaRight.size() - 1);
    }

    /**
     * Returns the marker with the smallest id greater than prevMarkerId, skipping null entries.
     * Starting from -1 gives the lowest id, and null means none is left; ids need not be
     * contiguous.
     */
    public Marker getNextMarkerById(ArrayList<Marker> markers, int prevMarkerId) {
        if (markers == null) {
            return null;
        }

        Marker result = null;
        int minId = Integer.MAX_VALUE;

        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);

            if ((marker != null) &&
                    (minId > marker.id) && (marker.id > prevMarkerId)) {
                minId = marker.id;

                result = marker;
            }
        }

        return result;
    }

    /**
     * Returns the smaller level, which is higher on screen, of two: the marker's own level, one
     * row above its amplitude, and the level just above the strongest signal under the label's
     * span on the given side. With control set, it returns -1 when the label would cross the left
     * or right margin.
     */
    protected int getMinFreeLevelBySignal(RenderingBuffer buffer,
                                          Marker marker,
                                          int orientation,
                                          boolean control) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        long minFrequency = updateData.getMin().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;
        double markerFrequencyPos = Util.getValueXPosition(marker.frequency,
                minFrequency, xStep, xStepCount, xScaleFactor, margin);

        long minLabelFrequency;
        long maxLabelFrequency;
        double minLabelX;
        double maxLabelX;

        if (orientation == 0) {
            minLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos -
                            (_markerTableBorderLength / 2.0) - _markerTableBorderLength,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            maxLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos -
                    (_markerTableBorderLength / 2.0), minFrequency, xStep, xStepCount, xScaleFactor, margin);
        } else {
            minLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos +
                            (_markerTableBorderLength / 2.0),
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
            maxLabelFrequency = Util.getXPositionFrequency(markerFrequencyPos +
                            (_markerTableBorderLength / 2.0) + _markerTableBorderLength,
                    minFrequency, xStep, xStepCount, xScaleFactor, margin);
        }

        minLabelX = Util.getValueXPosition(minLabelFrequency, minFrequency, xStep, xStepCount, xScaleFactor, margin);
        maxLabelX = Util.getValueXPosition(maxLabelFrequency, minFrequency, xStep, xStepCount, xScaleFactor, margin);

        if ((control) && ((minLabelX < margin.left) || (maxLabelX < margin.left))) {
            return -1;
        } else if ((control) && ((minLabelX > margin.right) || (maxLabelX > margin.right))) {
            return -1;
        }

        // Example with a top limit of 0 and a step of 10: a peak of -62 under the label becomes
        // -52 and is rounded to -50 with a graph step of 10, giving level 5. A marker at -45 gives
        // -45/10 = -4, so its level is 4 - 1 = 3, and the result is 3.
        long step = _settingsManager.getStep(OrientationEnum.VERTICAL);
        long platformAmplitude = getMaxAmplitude(buffer, minLabelFrequency, maxLabelFrequency);
        platformAmplitude = roundAmplitude(buffer, platformAmplitude + step);
        long top = _settingsManager.getMaxLimit(OrientationEnum.VERTICAL);

        // The quotient is already truncated by long division, so Math.round adds no rounding here.
        int levelCount = Math.round(top / step);
        int intMarkerAmplitude = Math.round(marker.amplitude / step);
        int markerAmplitudeLevel = (intMarkerAmplitude * -1) + levelCount - 1;

        int intPlatformAmplitude = Math.round(platformAmplitude / step);
        int platformAmplitudeLevel = (intPlatformAmplitude * -1) + levelCount;

        return Math.min(markerAmplitudeLevel, platformAmplitudeLevel);
    }

    /**
     * Lists every other marker whose label span overlaps this one's, according to
     * getCollisionIndex. Markers at level -1 are ignored, so during resolveMarkersCollision only
     * markers placed earlier count.
     */
    protected ArrayList<Marker> getAllCollisions(ArrayList<Marker> markers, Marker marker) {
        ArrayList<Marker> collisionsMarkers = new ArrayList<Marker>();
        int collisionResult;

        Marker iterMarker = getNextMarker(markers, null);

        while (iterMarker != null) {
            if (iterMarker.id != marker.id) {
                if (iterMarker.getLevel() == -1) {
                    iterMarker = getNextMarker(markers, iterMarker);

                    continue;
                }

                collisionResult = getCollisionIndex(marker, iterMarker);

                if (collisionResult != Integer.MIN_VALUE) {
                    collisionsMarkers.add(iterMarker);
                }
            }

            iterMarker = getNextMarker(markers, iterMarker);
        }

        return collisionsMarkers;
    }

    /**
     * Compares label spans in frequency. It returns -1 when the right marker's span covers the
     * left marker's start, 1 when it covers the left marker's stop, and 0 for identical spans.
     * Otherwise it returns Integer.MIN_VALUE, which callers treat as no collision. Spans 100..150
     * and 120..180, with the second as the right marker, give 1, since 120 < 150 and 150 < 180.
     */
    protected int getCollisionIndex(Marker leftMarker, Marker rightMarker) {
        if ((rightMarker.labelStartFrequency < leftMarker.labelStartFrequency) &&
                (leftMarker.labelStartFrequency < rightMarker.labelStopFrequency)) {
            return -1;
        }

        if ((rightMarker.labelStartFrequency < leftMarker.labelStopFrequency) &&
                (leftMarker.labelStopFrequency < rightMarker.labelStopFrequency)) {
            return 1;
        }

        if ((rightMarker.labelStartFrequency == leftMarker.labelStartFrequency) &&
                (leftMarker.labelStopFrequency == rightMarker.labelStopFrequency)) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    // file trace types: 1 - average, 2 - min hold, 3 - max hold, 4 - spreading power
    protected long getMaxAmplitude(RenderingBuffer buffer, long startFrequency, long stopFrequency) {
        // Returns the highest trace value among metering points whose real frequency lies in the
        // range, bounds included, starting from the vertical minimum limit. The scan stops at the
        // first point past the stop frequency, so the metering list must be in ascending frequency
        // order. Averaging or file type 1 uses average values; max hold, spreading power or file
        // types 3 and 4 use max-hold values; anything else uses the live amplitude.
        long result = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);
        long startFrequencyReal = Util.virtualFrequencyToReal(_settingsManager, startFrequency);
        long stopFrequencyReal = Util.virtualFrequencyToReal(_settingsManager, stopFrequency);
        ArrayList<GraphViewMeteringData> meteringData = buffer.getMeteringData();

        for (int i = 0; i < meteringData.size(); i++) {
            GraphViewMeteringData meteringItem = meteringData.get(i);

            if (meteringItem.frequency >= startFrequencyReal) {
                if (meteringItem.frequency > stopFrequencyReal) {
                    break;
                }

                if (_settingsManager.getAverage() ||
                        (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 1))) {
                    if (result < meteringItem.avgAmplitude) {
                        result = meteringItem.avgAmplitude;
                    }
                } else if (_settingsManager.getMaxHold() ||
                        (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 3))) {
                    if (result < meteringItem.maxHoldAmplitude) {
                        result = meteringItem.maxHoldAmplitude;
                    }
                } else if (_settingsManager.getSpreadingPower() ||
                        (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 4))) {
                    if (result < meteringItem.maxHoldAmplitude) {
                        result = meteringItem.maxHoldAmplitude;
                    }
                } else {
                    if (result < meteringItem.amplitude) {
                        result = meteringItem.amplitude;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Rounds to a multiple of the graph's y step. Negative values move toward zero (-52 becomes
     * -50, and -50 stays), positive values move to the next multiple strictly above (23 and 20
     * both become 30), and 0 stays 0. A zero step throws ArithmeticException from the remainder.
     */
    protected long roundAmplitude(RenderingBuffer buffer, long amplitude) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long step = updateData.getStep().y;
        long division = amplitude % step;

        if (amplitude < 0) {
            amplitude -= division;
        } else if (amplitude > 0) {
            amplitude += (step - division);
        }

        return amplitude;
    }

    /**
     * Caps a level so the label sits at least one row above the trace at the marker's own
     * frequency. A value just below a step multiple is first lifted a further step. With a step of
     * 10 and a top limit of 0, -41 has minusDiv 1 < 2 and becomes -30, then -20 after adding a
     * step and rounding, which is level 2. -45 is not lifted and ends at level 3.
     */
    protected int prepareMarkerLevel(RenderingBuffer buffer, Marker marker, int level) {
        long step = _settingsManager.getStep(OrientationEnum.VERTICAL);
        long amplitude = getAmplitude(buffer, marker.frequency);

        long minusDiv = (amplitude % step) * -1;

        if (minusDiv < (step * 0.2)) {
            amplitude += minusDiv + step;
        }

        long platformAmplitude = roundAmplitude(buffer, amplitude + step);

        int intPlatformAmplitude = Math.round(platformAmplitude / step);
        int platformAmplitudeLevel = (intPlatformAmplitude * -1);

        long top = _settingsManager.getMaxLimit(OrientationEnum.VERTICAL);

        int levelCount = Math.round(top / step);
        int topAmplitudeLevel = levelCount + platformAmplitudeLevel;

        return Math.min(topAmplitudeLevel, level);
    }

    /**
     * Inclusive bounds, the same as the table rows, so markers exactly on an edge add table height.
     */
    protected int getVisibleMarkerCount(RenderingBuffer buffer, ArrayList<Marker> markers) {
        int result = 0;

        long minFrequencyVisible = buffer.getUpdateData().getMin().x;
        long maxFrequencyVisible = buffer.getUpdateData().getMax().x;

        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);

            if ((marker.frequency >= minFrequencyVisible) &&
                    (marker.frequency <= maxFrequencyVisible)) {
                result++;
            }
        }

        return result;
    }

    /**
     * Label index: in normal or auto modes ids are shown 1-based, so id 0 shows "1". In delta
     * modes the base id 0 shows "b" and other markers show the raw id, so id 1 stays "1". A
     * non-normal type with no delta bit yields an empty string.
     */
    protected String getMarkerIndexString(Marker marker) {
        int markerType = _settingsManager.getMarkerType();
        String indexString = "";

        if ((markerType != MarkerTypeEnum.NORMAL_TYPE) && !isAutoMode()) {
            if (((MarkerTypeEnum.DELTA_AMPLITUDE_TYPE & markerType) != 0) ||
                    ((MarkerTypeEnum.DELTA_FREQUENCY_TYPE & markerType) != 0)) {
                if (marker.id == 0) {
                    indexString = "b";
                } else {
                    indexString = Integer.toString(marker.id);
                }
            }
        } else {
            indexString = Integer.toString(marker.id + 1);
        }

        return indexString;
    }

    /**
     * True when any automatic peak or tracking mode is on; canEditsMarkers is exactly its
     * negation.
     */
    protected boolean isAutoMode() {
        return _settingsManager.getAutoPeak() ||
                _settingsManager.getAutoSignalTrack() ||
                _settingsManager.getAutoMultiPeak();
    }

    protected boolean canEditsMarkers() {
        return !_settingsManager.getAutoPeak() &&
                !_settingsManager.getAutoSignalTrack() &&
                !_settingsManager.getAutoMultiPeak();
    }

    /**
     * Only when the flag actually changes, clearData is called on each marker whose placed label
     * overlaps this one's, because the selected marker is placed last in resolveMarkersCollision.
     * The flag is then set either way.
     */
    public void setMarkerSelection(Marker selectedMarker, boolean isSelected) {
        if (selectedMarker != null) {
            if ((selectedMarker.getIsSelected() && !isSelected) ||
                    (!selectedMarker.getIsSelected() && isSelected)) {
                ArrayList<Marker> markers = _settingsManager.getMarkers();
                ArrayList<Marker> markerCollisions = getAllCollisions(markers, selectedMarker);

                if (markerCollisions.size() != 0) {
                    for (int i = 0; i < markerCollisions.size(); i++) {
                        Marker marker = markerCollisions.get(i);

                        if (marker != null) {
                            marker.clearData();
                        }
                    }
                }
            }

            selectedMarker.setIsSelected(isSelected);
        }
    }

    // file trace types: 1 - average, 2 - min hold, 3 - max hold, 4 - spreading power
    protected long getAmplitude(RenderingBuffer buffer, long frequency) {
        // Returns the trace value at a frequency. An exact metering point is used when one
        // matches; otherwise the value comes from Util.interpolation between the last kept point
        // below the frequency and the first point at or above it. Points below the frequency that
        // sit at the vertical minimum limit are ignored, and a first point at that limit is
        // replaced by the next one. With no point at or above the frequency, the no-signal level
        // is returned.
        long result;

        long prevAmplitude;
        long prevFrequency;

        // Until a point is kept, the previous point is the horizontal minimum limit at the
        // no-signal level.
        result = _settingsManager.getNoSignalAmplitudeLevel();
        prevFrequency = Util.virtualFrequencyToReal(_settingsManager,
                _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL));
        prevAmplitude = _settingsManager.getNoSignalAmplitudeLevel();

        long bottom = _settingsManager.getMinLimit(OrientationEnum.VERTICAL);
        long frequencyReal = Util.virtualFrequencyToReal(_settingsManager, frequency);

        GraphViewMeteringData meteringData1;
        ArrayList<GraphViewMeteringData> meteringDataList = buffer.getMeteringData();

        if (meteringDataList != null) {
            for (int i = 0; i < meteringDataList.size(); i++) {
                meteringData1 = meteringDataList.get(i);

                // Here min hold or file type 2 also selects min-hold values, alongside the
                // average, max-hold and spreading-power choices.
                if (meteringData1.frequency < frequencyReal) {
                    if (meteringData1.amplitude != bottom) {
                        prevFrequency = meteringData1.frequency;

                        if (_settingsManager.getAverage() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 1))) {
                            prevAmplitude = meteringData1.avgAmplitude;
                        } else if (_settingsManager.getMinHold() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 2))) {
                            prevAmplitude = meteringData1.minHoldAmplitude;
                        } else if (_settingsManager.getMaxHold() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 3))) {
                            prevAmplitude = meteringData1.maxHoldAmplitude;
                        } else if (_settingsManager.getSpreadingPower() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 4))) {
                            prevAmplitude = meteringData1.maxHoldAmplitude;
                        } else {
                            prevAmplitude = meteringData1.amplitude;
                        }
                    }
                } else {
                    // The bottom check uses the raw amplitude, whatever trace is shown.
                    if ((meteringData1.amplitude == bottom) && (i < meteringDataList.size() - 1)) {
                        meteringData1 = meteringDataList.get(i + 1);
                    }

                    if (meteringData1.frequency == frequencyReal) {
                        if (_settingsManager.getAverage() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 1))) {
                            result = meteringData1.avgAmplitude;
                        } else if (_settingsManager.getMinHold() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 2))) {
                            result = meteringData1.minHoldAmplitude;
                        } else if (_settingsManager.getMaxHold() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 3))) {
                            result = meteringData1.maxHoldAmplitude;
                        } else if (_settingsManager.getSpreadingPower() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 4))) {
                            result = meteringData1.maxHoldAmplitude;
                        } else {
                            result = meteringData1.amplitude;
                        }

                        break;
                    } else {
                        // The raw amplitude is the fallback when no other trace mode applies.
                        long amplitude1 = meteringData1.amplitude;
                        if (_settingsManager.getAverage() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 1))) {
                            amplitude1 = meteringData1.avgAmplitude;
                        } else if (_settingsManager.getMinHold() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 2))) {
                            amplitude1 = meteringData1.minHoldAmplitude;
                        } else if (_settingsManager.getMaxHold() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 3))) {
                            amplitude1 = meteringData1.maxHoldAmplitude;
                        } else if (_settingsManager.getSpreadingPower() ||
                                (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 4))) {
                            amplitude1 = meteringData1.maxHoldAmplitude;
                        }
                        result = Util.interpolation(frequencyReal,
                                prevFrequency,
                                prevAmplitude,
                                meteringData1.frequency,
                                amplitude1);

                        break;
                    }
                }
            }
        }

        return result;
    }
}
