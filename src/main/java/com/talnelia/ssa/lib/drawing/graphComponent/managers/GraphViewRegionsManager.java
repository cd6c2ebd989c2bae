/*
 * Builds the frequency-region overlay of a graph and draws it. For each frequency band in view, it
 * adds a coloured rectangle to the rendering buffer's polygon array, stacked in strips by band
 * level, and decides whether the band's title fits and where it goes. update(RenderingBuffer)
 * clears the buffer's lists and picks the drawing areas: one cell per merged range in a split
 * view, otherwise the whole graph margin. It then calls the per-area update, which takes its bands
 * from getVisibleRegions and maps them to x positions. show and showLabels later draw the polygons
 * and the label positions stored on the band objects, so update must run first for the positions
 * to be current.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers;

import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.drawing.shapes.PolygonArrayModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class GraphViewRegionsManager extends BaseGraphViewManager
{
    /**
     * Height of one level strip, in multiples of the label font height; the per-area update
     * divides it by 1.5 in a split merge view and never lets the multiplier fall below 1.
     */
    public static int REGION_LEVEL_DELTA = 2;

    public GraphViewRegionsManager()
    {
    }

    @Override
    public void update(RenderingBuffer renderingBuffer)
    {
        if(renderingBuffer == null || _settingsManager == null)
            return;
        Margin totalMargin = _settingsManager.getTotalMargin();
        if(totalMargin == null)
            return;

        PolygonArrayModel regionPolygonArray = renderingBuffer.getRegionPolygonArray();
        // Both buffer lists are cleared up front because each per-area update call below only
        // appends to them; without this, rectangles and labels would pile up across frames.
        regionPolygonArray.clear();

        ArrayList<FrequencyBand> visibleFrequencyBands = renderingBuffer.getVisibleRegions();
        visibleFrequencyBands.clear();

        int rangeCount;
        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
        if (frequencyMerge != null)
            rangeCount = frequencyMerge.ranges.size();
        else
            rangeCount = 1;

        // A merge with a single range, or split view turned off, falls through to one whole-graph
        // pass with range index -1.
        if (frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView() && rangeCount != 1) {
            int rows = 2;
            // Two rows with enough columns for all ranges, e.g. 5 ranges gives 5/2 = 2 plus 1 for
            // the odd count, so 3 columns and 6 cells, the last of which stays empty.
            int cols = Math.round(rangeCount / 2) + ((rangeCount % 2 == 0) ? 0 : 1);
            Margin margin;
            int rangeCounter = 0;

            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++) {
                    rangeCounter++;
                    // Cells are numbered row by row from 1, and cells past the range count are
                    // skipped. With 3 ranges in a 2x2 grid, cell (1,1) is counter 4 and gets
                    // nothing.
                    if (rangeCounter > rangeCount)
                        continue;
                    margin = new Margin();
                    // Each cell takes an equal share of the total width and height. Rows go
                    // downward from the top, since top is larger than bottom in these coordinates.
                    margin.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols) * col);
                    margin.setRight(margin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols));
                    margin.setTop(totalMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows) * row);
                    margin.setBottom(margin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows));
                    margin = Util.recalculateGraphMargin(margin, _settingsManager);

                    // The zero-based cell number is passed as the range index, so cell k draws
                    // merged range k.
                    update(renderingBuffer, regionPolygonArray, margin, ((rangeCounter) - 1));
                }
        } else {
            update(renderingBuffer, regionPolygonArray, _settingsManager.getGraphMargin(), -1);
        }

        // Called once after every area has added its polygons.
        regionPolygonArray.prepareToDraw();
    }

    /**
     * Draws one area. A valid rangeIndex narrows the x window to that merged range; -1 or an
     * out-of-range index uses the full view from the update data.
     */
    public void update(RenderingBuffer renderingBuffer, PolygonArrayModel regionPolygonArray, Margin margin, int rangeIndex) {
        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();

        long minX = updateData.getMinX();
        long maxX = updateData.getMaxX();
        long defaultStepX = updateData.getDefaultStep().x;
        double stepCountX = updateData.getDefaultStepCount().x;
        double scaleX = updateData.getScaleFactor().x;

        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if (frequencyMerge != null && frequencyMerge.ranges != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size()) {
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
                // Rescales so that the range alone fills the default step width, e.g. 10 steps of
                // 100 over a range of 500 gives a scale of 2.
                scaleX = (defaultStepX * stepCountX) / (maxX - minX);
            } catch (Exception e) {
            }
        }

        double levelDelta;
        long startFrequency, stopFrequency;
        ArrayList<FrequencyBand> frequencyBands = getVisibleRegions(renderingBuffer, rangeIndex);
        ArrayList<FrequencyBand> visibleFrequencyBands = renderingBuffer.getVisibleRegions();

        if(_fontLabelManager != null && frequencyBands != null) {
            levelDelta = REGION_LEVEL_DELTA;
            if (frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView())
                levelDelta = levelDelta / 1.5;
            // Clamps the strip multiplier to at least 1, so strips are never shorter than one font
            // height.
            if (!(levelDelta >= 1.0))
                levelDelta = 1.0;

            levelDelta *= _fontLabelManager.getHeight();

            long sMinX, sMaxX;

            // In merged, non-split mode, band and range frequencies are compared as real
            // frequencies, so the virtual view edges are converted first.
            sMinX = Util.virtualFrequencyToReal(renderingBuffer, minX);
            sMaxX = Util.virtualFrequencyToReal(renderingBuffer, maxX);

            double startX = -1, stopX = -1;
            long tempMinX, tempMaxX;
            long delta;

            // startX and stopX collect the span of all pieces drawn for one band, which the label
            // code after the range loop uses.
            for(int i = 0; i < frequencyBands.size(); i++) {
                FrequencyBand freqBand = frequencyBands.get(i);
                if(freqBand == null)
                    continue;
                int level = freqBand.level;
                startX = -1;
                stopX = -1;

                if (frequencyMerge != null && !_settingsManager.getFrequencyMergesSplitView()) {
                    FrequencyMergeRange range;
                    // j == -1 and j == size stand for the gaps before the first and after the last merged range
                    for (int j = -1; j <= frequencyMerge.ranges.size(); j++) {
                        // The leading gap runs from the real start of the view to the first
                        // range's start; the trailing gap below runs from the last range's stop to
                        // the real end of the view.
                        if (j == -1) {
                            FrequencyMergeRange firstRange = frequencyMerge.ranges.get(0);
                            range = new FrequencyMergeRange();
                            range.setFrequencyOffset(updateData.getFrequencyOffset());
                            range.setStart(Util.virtualFrequencyToReal(renderingBuffer, minX));
                            range.setStop(firstRange.getStart());
                        } else if (j == frequencyMerge.ranges.size()) {
                            FrequencyMergeRange lastRange = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1);
                            range = new FrequencyMergeRange();
                            range.setFrequencyOffset(updateData.getFrequencyOffset());
                            range.setStart(lastRange.getStop());
                            range.setStop(Util.virtualFrequencyToReal(renderingBuffer, maxX));
                        } else {
                            range = frequencyMerge.ranges.get(j);
                        }
                        if (range == null)
                            continue;
                        // Only ranges that overlap the view are used, cut down to the overlap,
                        // e.g. range [100,500] with view [300,800] gives [300,500].
                        if (range.getStop() >= sMinX && range.getStart() <= sMaxX) {
                            tempMinX = (range.getStart() > sMinX ? range.getStart() : sMinX);
                            tempMaxX = (range.getStop() < sMaxX ? range.getStop() : sMaxX);

                            if (regionVisibleInRange(freqBand, range.getStart(), range.getStop())) {
                                // Clips the band to that overlap, so one band can produce several
                                // rectangles, one for each range or gap it touches.
                                startFrequency = (freqBand.startFrequency > tempMinX ? freqBand.startFrequency : tempMinX);
                                stopFrequency = (freqBand.stopFrequency < tempMaxX ? freqBand.stopFrequency : tempMaxX);

                                // Only the start is converted back to virtual; the stop is the
                                // start plus the real width, which keeps the piece's width, e.g.
                                // real [1000,1200] with virtual start 40 becomes [40,240].
                                delta = stopFrequency - startFrequency;
                                startFrequency = Util.realFrequencyToVirtual(renderingBuffer, startFrequency);
                                stopFrequency = (startFrequency + delta);

                                double tStartX = Util.getValueXPosition(
                                        startFrequency,
                                        minX,
                                        defaultStepX,
                                        stepCountX,
                                        scaleX,
                                        margin);

                                double tStopX = Util.getValueXPosition(
                                        stopFrequency,
                                        minX,
                                        defaultStepX,
                                        stepCountX,
                                        scaleX,
                                        margin);

                                // The first piece drawn fixes startX and each later piece moves
                                // stopX, so the label span covers the band from its first to its
                                // last piece.
                                startX = (startX == -1 ? tStartX : startX);
                                stopX = tStopX;

                                // The rectangle fills the level strip, from levelDelta times level
                                // below the area top down to levelDelta times (level + 1).
                                PointD startPoint = new PointD(tStartX, margin.getTop() - levelDelta * level);
                                PointD stopPoint = new PointD(tStopX, margin.getTop() - levelDelta * (level + 1));

                                regionPolygonArray.addPolygon(startPoint, stopPoint,
                                        _settingsManager.getFade() ? freqBand.getFadeColor() : freqBand.getColor());
                            }
                        }
                    }
                } else {
                    // Without merging, or in a split cell, the band is only clamped to the window,
                    // e.g. band [50,300] in window [100,250] gives [100,250].
                    startFrequency = (freqBand.startFrequency > minX ? freqBand.startFrequency : minX);
                    stopFrequency = (freqBand.stopFrequency < maxX ? freqBand.stopFrequency : maxX);

                    double tStartX = Util.getValueXPosition(
                            startFrequency,
                            minX,
                            defaultStepX,
                            stepCountX,
                            scaleX,
                            margin);

                    double tStopX = Util.getValueXPosition(
                            stopFrequency,
                            minX,
                            defaultStepX,
                            stepCountX,
                            scaleX,
                            margin);

                    startX = (startX == -1 ? tStartX : startX);
                    stopX = tStopX;

                    PointD startPoint = new PointD(tStartX, margin.getTop() - levelDelta * level);
                    PointD stopPoint = new PointD(tStopX, margin.getTop() - levelDelta * (level + 1));

                    regionPolygonArray.addPolygon(startPoint, stopPoint,
                            _settingsManager.getFade() ? freqBand.getFadeColor() : freqBand.getColor());
                }

                String title = freqBand.title;
                Charset.forName("UTF-8").encode(title);

                float length = _fontLabelManager.getLength(title);
                // pW is the pixel width between the first piece's start and the last piece's stop.
                // If no piece was drawn, both stay -1, so pW is 0 and any title of positive length
                // is hidden.
                double pW = stopX - startX;
                if(length > pW) {
                    freqBand.labelVisible = false;
                    continue;
                }

                // Only bands whose title fits go into the buffer's visible list; show later reads
                // labelVisible and the label positions from these same objects.
                visibleFrequencyBands.add(freqBand);
                freqBand.labelVisible = true;
                freqBand.labelXPos = startX + (pW / 2.0) - (length / 2.0);
                // Centres the text in its strip. With a font height of 10 and a strip height of
                // 20, the y is the strip top minus (20 - 10) / 2 minus 10, i.e. 15 below the strip
                // top.
                freqBand.labelYPos = margin.getTop() - levelDelta * level -
                        ((levelDelta * (level + 1) - levelDelta * level - _fontLabelManager.getHeight()) / 2.0 +
                                _fontLabelManager.getHeight());
            }
        }
    }

    /**
     * Returns a new list of bands in view for the given range index, or null when settings, update
     * data or the band source is missing. Bands that follow on directly with the same title and
     * level are joined into one entry.
     */
    private ArrayList<FrequencyBand> getVisibleRegions(RenderingBuffer renderingBuffer, int rangeIndex) {

        if(renderingBuffer == null || _settingsManager == null)
            return null;

        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();

        if(updateData == null)
            return null;

        ArrayList<FrequencyBand> frequencyBands;
        // Bands come either from the file-loaded list or from the settings list, depending on the
        // settings flag.
        if(_settingsManager.getUseFrequencyBandsFromFile())
            frequencyBands = _settingsManager.getFrequencyBandsFromFile();
        else
            frequencyBands = _settingsManager.getFrequencyBands();

        if(frequencyBands == null)
            return null;

        long minX = updateData.getMinX();
        long maxX = updateData.getMaxX();

        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        if (frequencyMerge != null && frequencyMerge.ranges != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size())
            try {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                maxX = range.getStop();
            } catch (Exception e) {
            }

        ArrayList<FrequencyBand> visibleFrequencyBands = new ArrayList<>();

        long sMinX, sMaxX;
        boolean visible;
        FrequencyBand temp;

        // In merged, non-split mode, a band counts as visible if it meets any merged range within
        // the view, or the gap before the first range, or the gap after the last.
        if (frequencyMerge != null && !_settingsManager.getFrequencyMergesSplitView())
        {
            sMinX = Util.virtualFrequencyToReal(renderingBuffer, minX);
            sMaxX = Util.virtualFrequencyToReal(renderingBuffer, maxX);

            for (int i = 0; i < frequencyBands.size(); i++) {
                FrequencyBand frequencyBand = frequencyBands.get(i);
                if (frequencyBand == null)
                    continue;

                visible = false;
                // The loop stops at the first range or gap that shows the band.
                for (int j = 0; j < frequencyMerge.ranges.size() && !visible; j++) {
                    FrequencyMergeRange range = frequencyMerge.ranges.get(j);
                    if (range == null)
                        continue;
                    if (range.getStop() >= sMinX && range.getStart() <= sMaxX) {
                        sMinX = Util.virtualFrequencyToReal(renderingBuffer, minX);
                        sMaxX = Util.virtualFrequencyToReal(renderingBuffer, maxX);

                        long tempMinX = (range.getStart() > sMinX ? range.getStart() : sMinX);
                        long tempMaxX = (range.getStop() < sMaxX ? range.getStop() : sMaxX);
                        visible = regionVisibleInRange(frequencyBand, tempMinX, tempMaxX);

                        if (!visible) {
                            // The leading gap is checked only beside the first range, and the
                            // trailing gap only beside the last range, and only when that range
                            // overlaps the view.
                            if (j == 0) {
                                FrequencyMergeRange firstRange = new FrequencyMergeRange();
                                firstRange.setFrequencyOffset(updateData.getFrequencyOffset());
                                firstRange.setStart(sMinX);
                                firstRange.setStop(range.getStart());
                                visible = regionVisibleInRange(frequencyBand, firstRange.getStart(), firstRange.getStop());
                            }
                            if (!visible && j == frequencyMerge.ranges.size() - 1) {
                                FrequencyMergeRange lastRange = new FrequencyMergeRange();
                                lastRange.setFrequencyOffset(updateData.getFrequencyOffset());
                                lastRange.setStart(range.getStop());
                                lastRange.setStop(sMaxX);
                                // If the last range ends past the view, the gap's start is pulled
                                // back to its stop, so the gap becomes empty rather than reversed.
                                if (lastRange.getStart() > lastRange.getStop())
                                    lastRange.setStart(lastRange.getStop());
                                visible = regionVisibleInRange(frequencyBand, lastRange.getStart(), lastRange.getStop());
                            }
                        }
                    }
                }
                if (visible) {
                    boolean added = false;
                    for (int j = 0; j < visibleFrequencyBands.size(); j++) {
                        temp = visibleFrequencyBands.get(j);
                        // Joins a band onto an earlier entry whose stop equals its start, with the
                        // same title and level. For example, A [100,200] followed by A [200,300]
                        // becomes A [100,300]. This only works when such bands arrive in ascending
                        // order.
                        if (temp.title.contentEquals(frequencyBand.title) && temp.stopFrequency == frequencyBand.startFrequency && temp.level == frequencyBand.level) {
                            temp.stopFrequency = frequencyBand.stopFrequency;
                            added = true;
                        }
                    }
                    if (!added) {
                        // A new FrequencyBand is built from the source band, so the stop
                        // extensions above change that new object and not the entry held by the
                        // settings list.
                        temp = new FrequencyBand(frequencyBand);
                        visibleFrequencyBands.add(temp);
                    }
                }

            }
        } else {
            for (int i = 0; i < frequencyBands.size(); i++) {
                FrequencyBand frequencyBand = frequencyBands.get(i);
                if (frequencyBand == null)
                    continue;

                // Keeps only bands that overlap the window, with strict bounds, so a band that
                // ends exactly at minX or starts exactly at maxX is dropped.
                if (!(frequencyBand.startFrequency < maxX && frequencyBand.stopFrequency > minX))
                    continue;

                boolean added = false;
                for (int j = 0; j < visibleFrequencyBands.size(); j++) {
                    temp = visibleFrequencyBands.get(j);
                    if (temp.title.contentEquals(frequencyBand.title) && temp.stopFrequency == frequencyBand.startFrequency && temp.level == frequencyBand.level) {
                        temp.stopFrequency = frequencyBand.stopFrequency;
                        added = true;
                    }
                }
                if (!added) {
                    temp = new FrequencyBand(frequencyBand);
                    visibleFrequencyBands.add(temp);
                }
            }
        }

        return visibleFrequencyBands;
    }

    /**
     * True when the band straddles minX (start <= minX < stop) or starts inside [minX, maxX). With
     * range [100,200], band [50,150] passes the first test, band [120,300] passes the second, and
     * band [200,400] fails both.
     */
    private boolean regionVisibleInRange(FrequencyBand freqBand, long minX, long maxX) {
        boolean result = false;
        if (freqBand.startFrequency <= minX && freqBand.stopFrequency > minX) {
            result = true;
        } else if (freqBand.startFrequency >= minX && freqBand.startFrequency < maxX) {
            result = true;
        }
        return result;
    }

    /**
     * Draws the polygons first and the labels on top. Nothing is drawn unless the renderer, both
     * inputs and settings are present and regions are switched on.
     */
    public void show(PolygonArrayModel regionPolygonArray, ArrayList<FrequencyBand> visibleFrequencyBands, float[] projectionAndViewMatrix)
    {
        if(_glShapesRenderer != null && regionPolygonArray != null && visibleFrequencyBands != null && _settingsManager != null && _settingsManager.getShowRegions())
        {
            _glShapesRenderer.drawPolygonArrayModel(projectionAndViewMatrix, regionPolygonArray);

            // An exception while drawing labels is caught here, so the polygons already drawn stay
            // on screen.
            try {
                showLabels(visibleFrequencyBands, projectionAndViewMatrix);
            }catch(Exception ex){

            }
        }
    }

    private void showLabels(ArrayList<FrequencyBand> visibleFrequencyBands, float[] projectionAndViewMatrix)
    {
        if(visibleFrequencyBands != null && _fontLabelManager != null && _settingsManager != null && _settingsManager.getShowRegions())
        {
            // begin and end must be paired; the finally block calls end even when a draw throws.
            _fontLabelManager.begin(_settingsManager.getCoordinateSystemLabelFontColor(), projectionAndViewMatrix);
            try {
            for(int i = 0; i < visibleFrequencyBands.size(); i++)
            {
                FrequencyBand freqBand = visibleFrequencyBands.get(i);
                if(freqBand == null)
                    continue;

                // Only bands that update marked as fitting are drawn, at the positions it
                // computed.
                if(freqBand.labelVisible) {
                    String title = freqBand.title;
                    Charset.forName("UTF-8").encode(title);
                    _fontLabelManager.draw(title, freqBand.labelXPos, freqBand.labelYPos);

                }
            }
            } finally {
                _fontLabelManager.end();
            }
        }
    }
}
