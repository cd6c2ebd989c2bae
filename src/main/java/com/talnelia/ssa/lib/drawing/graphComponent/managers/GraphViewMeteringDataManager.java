/*
 * Turns the metering points held in a RenderingBuffer into vertex lists for five polygon lines
 * (main, average, min hold, max hold and phantom) and later draws those lines through the shared
 * shapes renderer. update clears every line and caches axis steps and the minimum amplitude from
 * the buffer's update data. It then runs the private update once for the whole graph margin or,
 * when a frequency merge is shown as a split view, once per range in a two-row grid of cells. Each
 * pass clips the data to a frequency window in updateRange, which hands consecutive point pairs to
 * insertLineBetweenPoints; that picks target lines from the buffer's mode flags, and insertLine
 * maps values to screen positions and clips them to the margin. The cached fields hold only for
 * the pass that set them, so the private methods must run inside update, and prepareToDraw runs on
 * each line after all passes; show is called separately with the prepared lines.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers;

import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IFontLabelManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IGLShapesRenderer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.drawing.shapes.GraphPolygonLineModel;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.MathUtil;
import com.talnelia.ssa.lib.utils.Util;

import java.util.ArrayList;

/**
 * Uses _settingsManager from the base class for limits, margins and flags, and _glShapesRenderer
 * for drawing.
 */
public class GraphViewMeteringDataManager extends BaseGraphViewManager
{
    /*
    region private fields
     */
    private long _minY;
    /**
     * Axis step size and step count, copied from the update data at the start of each update and
     * used by insertLine to turn frequencies and amplitudes into screen coordinates.
     */
    private long _defaultStepX;
    private double _defaultStepCountX;
    private long _defaultStepY;
    private double _defaultStepCountY;
    /**
     * Vertical minimum per merge range, indexed like frequencyMerge.ranges. It is allocated and
     * filled only in the split-view path of update, which is also the only path that passes a
     * range index other than -1 down to getMinY.
     */
    private long[] _minYForRange;
    /**
     * Offset subtracted from every amplitude before it is mapped to a Y position; init resets it
     * to zero.
     */
    private long _amplitudeDelta;
    /*
    endregion
     */
    /*
    region constructor and lifecycle
     */
    public GraphViewMeteringDataManager()
    {
        super();
    }

    /**
     * Stores the managers through the base class, then resets the amplitude offset.
     */
    @Override
    public void init(SettingsManager settingsManager, IFontLabelManager fontLabelManager, IGLShapesRenderer glShapesRenderer)
    {
        super.init(settingsManager, fontLabelManager, glShapesRenderer);
        _amplitudeDelta = 0;
    }
    /*
    endregion
     */
    /*
    region private methods - update/prepare lines (for rendering)
     */
    @Override
    public void update(RenderingBuffer buffer)
    {
        if (buffer == null)
        {
            return;
        }
        Margin totalMargin = _settingsManager.getTotalMargin();
        // Returning here happens before the lines are cleared, so they keep the vertices from the
        // previous update.
        if (totalMargin == null)
        {
            return;
        }
        GraphPolygonLineModel graphPolygonLine = buffer.getGraphPolygonLine();
        GraphPolygonLineModel graphAVGPolygonLine = buffer.getGraphAVGPolygonLine();
        GraphPolygonLineModel graphMinHoldPolygonLine = buffer.getGraphMinHoldPolygonLine();
        GraphPolygonLineModel graphMaxHoldPolygonLine = buffer.getGraphMaxHoldPolygonLine();
        GraphPolygonLineModel graphPhantomPolygonLine = buffer.getGraphPhantomPolygonLine();
        // All five lines are emptied, including those the current mode will not write to, so
        // vertices from a mode that has since been switched off are not drawn again.
        graphPolygonLine.clear();
        graphAVGPolygonLine.clear();
        graphMinHoldPolygonLine.clear();
        graphMaxHoldPolygonLine.clear();
        graphPhantomPolygonLine.clear();
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        // Without update data the lines stay empty and prepareToDraw is not called.
        if (updateData != null)
        {
            // Cached once for the whole pass so insertLine sees the same steps and minimum for
            // every range.
            _defaultStepX = updateData.getDefaultStep().x;
            _defaultStepCountX = updateData.getDefaultStepCount().x;
            _defaultStepY = updateData.getDefaultStep().y;
            _defaultStepCountY = updateData.getDefaultStepCount().y;
            _minY = updateData.getMinY();
            // The split decision reads the active merge from settings, while the private update
            // reads the merge from the update data.
            FrequencyMerge activeFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
            // rangeCount defaults to 1 so that a missing merge takes the single-graph path.
            int rangeCount = 1;
            if (activeFrequencyMerge != null)
            {
                rangeCount = activeFrequencyMerge.ranges.size();
            }
            // The single pass uses the whole graph margin and range index -1. That index makes
            // getMinY use _minY and turns off per-range frequency limits.
            if (activeFrequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView() || rangeCount == 1)
            {
                Margin graphMargin = _settingsManager.getGraphMargin();
                update(buffer, graphMargin, -1);
            }
            else
            {
                // split view: ranges are laid out in a grid of two rows
                int rowCount = 2;
                // colCount is half of rangeCount rounded up. Example: 5 ranges give 3 columns,
                // filled row by row as ranges 0 to 2 on the top row and 3 to 4 on the bottom row;
                // the sixth cell is skipped by the break below.
                int colCount = (rangeCount / 2) + (rangeCount % 2 == 0 ? 0 : 1);
                _minYForRange = new long[activeFrequencyMerge.ranges.size()];
                for (int i = 0; i < _minYForRange.length; i++)
                {
                    _minYForRange[i] = _settingsManager.getMin(OrientationEnum.VERTICAL, i);
                }
                int rangesIndex = 0;
                for (int yPartIndex = 0; yPartIndex < rowCount; yPartIndex++)
                {
                    for (int xPartIndex = 0; xPartIndex < colCount; xPartIndex++)
                    {
                        // rangesIndex is incremented before the check, so it counts from one here
                        // and the range index passed on is rangesIndex - 1.
                        rangesIndex++;
                        if (rangesIndex > rangeCount)
                        {
                            // break leaves only the column loop. It can fire only on the second
                            // row, and only when rangeCount is odd.
                            break;
                        }
                        Margin localTotalMargin = new Margin();
                        // Cells split the total margin evenly, and top is greater than bottom, so
                        // row 0 is the upper half. Example: left 0, right 300, top 200, bottom 0
                        // and 3 columns give row 1, column 2 the cell left 200, right 300, top
                        // 100, bottom 0.
                        localTotalMargin.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / colCount) * xPartIndex);
                        localTotalMargin.setRight(localTotalMargin.getLeft() + (totalMargin.getRight() - totalMargin.getLeft()) / colCount);
                        localTotalMargin.setTop(totalMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rowCount) * yPartIndex);
                        localTotalMargin.setBottom(localTotalMargin.getTop() - (totalMargin.getTop() - totalMargin.getBottom()) / rowCount);
                        // Util.recalculateGraphMargin turns the cell's total margin into the graph
                        // margin that insertLine clips against.
                        Margin graphMargin = Util.recalculateGraphMargin(localTotalMargin, _settingsManager);
                        update(buffer, graphMargin, rangesIndex - 1);
                    }
                }
            }
            // With a file loaded, the settings receive the number of metering points in the
            // buffer.
            if (_settingsManager.getFileLoaded())
                _settingsManager.setPts(buffer.getMeteringData().size());

            // Every range pass writes into the same five lines, so all cells end up in one set of
            // vertex lists that is prepared once here.
            graphPolygonLine.prepareToDraw();
            graphAVGPolygonLine.prepareToDraw();
            graphMinHoldPolygonLine.prepareToDraw();
            graphMaxHoldPolygonLine.prepareToDraw();
            graphPhantomPolygonLine.prepareToDraw();

        }
    }

    /**
     * Picks the frequency window for one graph area and runs updateRange over the metering data
     * and, with a file loaded, over the phantom data as well. Both go through the same line
     * writers, which route them by mode.
     */
    private void update(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex)
    {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        // No merge, or each range in its own cell: a single window is drawn.
        if (frequencyMerge == null || _settingsManager.getFrequencyMergesSplitView())
        {
            long start, stop;
            // The window starts as the update data's X span, limited by the horizontal limits from
            // settings.
            long min = _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL);
            long max = _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL);
            long minFrequency = updateData.getMinX();
            long maxFrequency = updateData.getMaxX();
            // For a valid range index, the range's own start and stop replace both the span and
            // the limits, so the window is exactly that range. With index -1 this block is
            // skipped.
            if (frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size())
            {
                try
                {
                    FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                    minFrequency = range.getStart();
                    maxFrequency = range.getStop();
                    min = minFrequency;
                    max = maxFrequency;
                } catch (Exception ignore) { }
            }
            // start takes the larger and stop the smaller of span and limit. Example: span
            // 100..900 with limits 200..1000 gives the window 200..900.
            start = (minFrequency < min) ? min : minFrequency;
            stop = (maxFrequency > max) ? max : maxFrequency;
            ArrayList<GraphViewMeteringData> data = buffer.getMeteringData();
            updateRange(buffer, data, buffer.getMeteringData().size(), graphMargin, rangeIndex, start, stop);
            if (updateData.getFileLoaded())
            {
                data = buffer.getPhantomMeteringData();
                updateRange(buffer, data, buffer.getPhantomMeteringData().size(), graphMargin, rangeIndex, start, stop);
            }
        }
        else
            {
            // Merged ranges in one view. The update data's X span is in virtual units, so it is
            // converted to real frequencies before it is compared with the ranges.
            long startFrequency = Util.virtualFrequencyToReal(buffer, updateData.getMinX());
            long stopFrequency = Util.virtualFrequencyToReal(buffer, updateData.getMaxX());
            long start, stop, minLimit, maxLimit;
            for (int i = 0; i < frequencyMerge.ranges.size(); i++)
            {
                FrequencyMergeRange range = frequencyMerge.ranges.get(i);
                // Only ranges that strictly overlap the visible span are drawn; a range that only
                // touches it at one end is skipped. Each drawn range is clipped to the overlap.
                // Example: range 300..600 with visible span 500..900 yields 500..600.
                if ((range.getStart() < stopFrequency && range.getStop() > startFrequency))
                {
                    minLimit = range.getStart();
                    maxLimit = range.getStop();
                    // start and stop are recomputed from the update data for each range, so
                    // clipping from an earlier range does not carry over to the next one.
                    start = Util.virtualFrequencyToReal(buffer, updateData.getMinX());
                    stop = Util.virtualFrequencyToReal(buffer, updateData.getMaxX());
                    if (start < minLimit)
                    {
                        start = minLimit;
                    }
                    if (stop > maxLimit)
                    {
                        stop = maxLimit;
                    }
                    ArrayList<GraphViewMeteringData> data = buffer.getMeteringData();
                    updateRange(buffer, data, buffer.getMeteringData().size(), graphMargin, rangeIndex, start, stop);
                    if (updateData.getFileLoaded())
                    {
                        data = buffer.getPhantomMeteringData();
                        updateRange(buffer, data, buffer.getPhantomMeteringData().size(), graphMargin, rangeIndex, start, stop);
                    }
                }
            }
        }
    }

    /**
     * Walks the points in list order and emits one segment per consecutive pair inside [start,
     * stop], with interpolated pieces at the window edges. The walk relies on ascending frequency,
     * because it stops at the first point above stop. All callers pass data.size() as dataSize.
     */
    private void updateRange(
            RenderingBuffer buffer,
            ArrayList<GraphViewMeteringData> data,
            int dataSize,
            Margin graphMargin,
            int rangeIndex,
            long start,
            long stop)
    {
        if (data == null || data.size() == 0)
        {
            return;
        }
        int i = 0;
        GraphViewMeteringData prevPoint = null;
        GraphViewMeteringData currentPoint = data.get(i++);
        // Scratch points reused for every segment. copyPoint or interpolation overwrites their
        // fields before each use.
        GraphViewMeteringData prevViewPoint = new GraphViewMeteringData();
        GraphViewMeteringData viewPoint = new GraphViewMeteringData();
        if (currentPoint != null)
        {
            // Skips points below start and keeps the last skipped one as prevPoint for
            // interpolation at the left edge.
            while (currentPoint != null && currentPoint.frequency < start)
            {
                // When the list is used up, currentPoint becomes null and continue re-tests the
                // loop condition, which ends the loop. Example: with 3 points, after index 2 is
                // read i is 3, so i > 2 ends the walk.
                if (i > dataSize - 1)
                {
                    currentPoint = null;
                    continue;
                }
                prevPoint = currentPoint;
                currentPoint = data.get(i++);
            }
            boolean isFirstPoint = true;
            while (currentPoint != null && currentPoint.frequency <= stop)
            {
                // No point lay below start, so the first segment begins at the current point
                // itself.
                if (prevPoint == null)
                {
                    copyPoint(prevViewPoint, currentPoint);
                }
                else
                    if (prevPoint.frequency < start && prevPoint.frequency != 0)
                    {
                    // The previous point lies left of the window. The segment start is moved to
                    // start, and each amplitude series is interpolated there from the two
                    // neighbours. A previous frequency of 0 skips this step and uses the previous
                    // point as it is.
                    prevViewPoint.frequency = start;
                    prevViewPoint.amplitude = Util.interpolation(start, prevPoint.frequency, prevPoint.amplitude, currentPoint.frequency, currentPoint.amplitude);
                    prevViewPoint.avgAmplitude = Util.interpolation(start, prevPoint.frequency, prevPoint.avgAmplitude, currentPoint.frequency, currentPoint.avgAmplitude);
                    prevViewPoint.minHoldAmplitude = Util.interpolation(start, prevPoint.frequency, prevPoint.minHoldAmplitude, currentPoint.frequency, currentPoint.minHoldAmplitude);
                    prevViewPoint.maxHoldAmplitude = Util.interpolation(start, prevPoint.frequency, prevPoint.maxHoldAmplitude, currentPoint.frequency, currentPoint.maxHoldAmplitude);
                    prevViewPoint.phantomAmplitude = Util.interpolation(start, prevPoint.frequency, prevPoint.phantomAmplitude, currentPoint.frequency, currentPoint.phantomAmplitude);
                }
                else
                    {
                    // Inside the window the segment simply starts at the previous data point.
                    copyPoint(prevViewPoint, prevPoint);
                }
                copyPoint(viewPoint, currentPoint);
                // The first segment first sets the starting point on every affected line through
                // updateLastPoint. It then inserts a zero-length segment with startLine true
                // before the real segment.
                if (isFirstPoint)
                {
                    updateLastPoint(buffer, graphMargin, rangeIndex, prevViewPoint);
                    insertLineBetweenPoints(buffer, graphMargin, rangeIndex, prevViewPoint, prevViewPoint, true);
                    isFirstPoint = false;
                }
                insertLineBetweenPoints(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint);
                prevPoint = currentPoint;
                if (i > dataSize - 1)
                {
                    currentPoint = null;
                    continue;
                }
                currentPoint = data.get(i++);
            }
            // After the window, if a point exists beyond stop and its gap from prevPoint is within
            // the intermediate frequency from settings, a closing segment is drawn towards the
            // right edge; a larger gap ends the line at the last point inside. If the window held
            // no points, prevPoint is still the last point below start, so this segment starts
            // there.
            if (currentPoint != null && prevPoint != null && (currentPoint.frequency - prevPoint.frequency) <= _settingsManager.getIntermediateFrequency())
            {
                copyPoint(prevViewPoint, prevPoint);
                // For a point flagged isActualData that is not beyond stop, the end is the point
                // itself. Otherwise the end is placed at stop, with amplitudes interpolated
                // between prevPoint and currentPoint.
                if (currentPoint.isActualData)
                {
                    if (currentPoint.frequency <= stop)
                    {
                        copyPoint(viewPoint, currentPoint);
                    }
                    else
                        {
                        viewPoint.frequency = stop;
                        viewPoint.amplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.amplitude, currentPoint.frequency, currentPoint.amplitude);
                        viewPoint.avgAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.avgAmplitude, currentPoint.frequency, currentPoint.avgAmplitude);
                        viewPoint.minHoldAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.minHoldAmplitude, currentPoint.frequency, currentPoint.minHoldAmplitude);
                        viewPoint.maxHoldAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.maxHoldAmplitude, currentPoint.frequency, currentPoint.maxHoldAmplitude);
                        viewPoint.phantomAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.phantomAmplitude, currentPoint.frequency, currentPoint.phantomAmplitude);
                    }
                }
                else
                    {
                    viewPoint.frequency = stop;
                    viewPoint.amplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.amplitude, currentPoint.frequency, currentPoint.amplitude);
                    viewPoint.avgAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.avgAmplitude, currentPoint.frequency, currentPoint.avgAmplitude);
                    viewPoint.minHoldAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.minHoldAmplitude, currentPoint.frequency, currentPoint.minHoldAmplitude);
                    viewPoint.maxHoldAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.maxHoldAmplitude, currentPoint.frequency, currentPoint.maxHoldAmplitude);
                    viewPoint.phantomAmplitude = Util.interpolation(stop, prevPoint.frequency, prevPoint.phantomAmplitude, currentPoint.frequency, currentPoint.phantomAmplitude);
                }
                // The closing segment is followed by two zero-length segments at the end point.
                // Each goes through insertLine's clipping again and adds or updates that point
                // once more.
                insertLineBetweenPoints(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint);
                insertLineBetweenPoints(buffer, graphMargin, rangeIndex, viewPoint, viewPoint);
                insertLineBetweenPoints(buffer, graphMargin, rangeIndex, viewPoint, viewPoint);
            }
        }
    }

    /**
     * Overload for an ordinary segment that does not start a line.
     */
    private void insertLineBetweenPoints(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint)
    {
        insertLineBetweenPoints(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, false);
    }

    /**
     * Routes one segment to the lines of the active mode. Flags are checked in the order spreading
     * power, min hold, max hold, average, and only the first one set applies. Nothing is inserted
     * when either end's main amplitude is at or below the no-signal level from settings, even in
     * modes that plot other series.
     */
    private void insertLineBetweenPoints(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint,
            boolean startLine)
    {
        long noSignalAmplitudeLevel = _settingsManager.getNoSignalAmplitudeLevel();
        if (prevViewPoint.amplitude > noSignalAmplitudeLevel && viewPoint.amplitude > noSignalAmplitudeLevel)
        {
            if (buffer.getUpdateData().getSpreadingPower())
            {
                insertSpreadingPowerLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
            }
            else if (buffer.getUpdateData().getMinHold())
            {
                insertMinHoldLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
            }
            else if (buffer.getUpdateData().getMaxHold())
            {
                insertMaxHoldLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
            }
            else if (buffer.getUpdateData().getAVG())
            {
                insertAVGLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
            }
            else
                {
                insertLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
            }
            // The phantom line is written in addition to the chosen mode whenever a file is
            // loaded.
            if (buffer.getUpdateData().getFileLoaded())
            {
                insertPhantomLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
            }
        }
    }

    private void insertLineToPolygonLine(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint,
            boolean startLine)
    {
        GraphPolygonLineModel graphPolygonLine = buffer.getGraphPolygonLine();
        insertLine(buffer, graphPolygonLine, graphMargin, rangeIndex, prevViewPoint.frequency, prevViewPoint.amplitude, viewPoint.frequency, viewPoint.amplitude, startLine);
    }

    /**
     * Average mode writes only the average line; the main line gets no vertices in this mode.
     */
    private void insertAVGLineToPolygonLine(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint,
            boolean startLine)
    {
        GraphPolygonLineModel graphAVGPolygonLine = buffer.getGraphAVGPolygonLine();
        insertLine(buffer, graphAVGPolygonLine, graphMargin, rangeIndex, prevViewPoint.frequency, prevViewPoint.avgAmplitude, viewPoint.frequency, viewPoint.avgAmplitude, startLine);
    }

    private void insertMinHoldLineToPolygonLine(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint,
            boolean startLine)
    {
        // Without a loaded file, the main line is written alongside the hold line; with a file
        // loaded, only the hold line is written here.
        if (!buffer.getUpdateData().getFileLoaded())
        {
            insertLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
        }
        GraphPolygonLineModel graphMinHoldPolygonLine = buffer.getGraphMinHoldPolygonLine();
        insertLine(buffer, graphMinHoldPolygonLine, graphMargin, rangeIndex, prevViewPoint.frequency, prevViewPoint.minHoldAmplitude, viewPoint.frequency, viewPoint.minHoldAmplitude, startLine);
    }

    private void insertMaxHoldLineToPolygonLine(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint,
            boolean startLine)
    {
        // Same pattern as min hold, using the max hold series.
        if (!buffer.getUpdateData().getFileLoaded())
        {
            insertLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
        }
        GraphPolygonLineModel graphMaxHoldPolygonLine = buffer.getGraphMaxHoldPolygonLine();
        insertLine(buffer, graphMaxHoldPolygonLine, graphMargin, rangeIndex, prevViewPoint.frequency, prevViewPoint.maxHoldAmplitude, viewPoint.frequency, viewPoint.maxHoldAmplitude, startLine);
    }

    private void insertSpreadingPowerLineToPolygonLine(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint,
            boolean startLine)
    {
        // Spreading power fills both hold lines, and also the main line when no file is loaded.
        if (!buffer.getUpdateData().getFileLoaded())
        {
            insertLineToPolygonLine(buffer, graphMargin, rangeIndex, prevViewPoint, viewPoint, startLine);
        }
        insertLine(buffer, buffer.getGraphMinHoldPolygonLine(), graphMargin, rangeIndex, prevViewPoint.frequency, prevViewPoint.minHoldAmplitude, viewPoint.frequency, viewPoint.minHoldAmplitude, startLine);
        insertLine(buffer, buffer.getGraphMaxHoldPolygonLine(), graphMargin, rangeIndex, prevViewPoint.frequency, prevViewPoint.maxHoldAmplitude, viewPoint.frequency, viewPoint.maxHoldAmplitude, startLine);
    }

    private void insertPhantomLineToPolygonLine(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData prevViewPoint,
            GraphViewMeteringData viewPoint,
            boolean startLine)
    {
        GraphPolygonLineModel graphPhantomPolygonLine = buffer.getGraphPhantomPolygonLine();
        insertLine(buffer, graphPhantomPolygonLine, graphMargin, rangeIndex, prevViewPoint.frequency, prevViewPoint.phantomAmplitude, viewPoint.frequency, viewPoint.phantomAmplitude, startLine);
    }

    /**
     * -1 means the whole graph and returns the cached _minY. Any other value indexes
     * _minYForRange, which only the split-view path fills.
     */
    private long getMinY(int rangeIndex)
    {
        return (rangeIndex == -1) ? _minY : _minYForRange[rangeIndex];
    }

    /**
     * Converts one segment to screen coordinates and writes it to one line, clipping at the
     * margin. A crossing of the bottom or top border adds a vertex on that border. An end outside
     * the left or right edge adds nothing more. An end beyond the top or bottom is clamped and
     * only passed to updateLastPoint.
     */
    private void insertLine(
            RenderingBuffer buffer,
            GraphPolygonLineModel graphPolygonLine,
            Margin graphMargin,
            int rangeIndex,
            long prevFrequency,
            long prevAmplitude,
            long currentFrequency,
            long currentAmplitude,
            boolean startLine)
    {
        if (buffer == null)
        {
            return;
        }

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        double scaleFactorX = updateData.getScaleFactor().x;
        double scaleFactorY = updateData.getScaleFactor().y;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

        // In split view with a valid range, X is measured from the range start and the scale
        // spreads the range over stepX × stepCountX units. Example: step 100 and count 10 over a
        // range 2000 wide give 1000 / 2000 = 0.5.
        if (frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView() && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size())
        {
            try
            {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                long maxX = range.getStop();
                scaleFactorX = (_defaultStepX * _defaultStepCountX) / (maxX - minX);
            } catch (Exception ignore) { }
        }

        // Outside split view minX is on the virtual axis, so real frequencies are mapped to it
        // first. In split view minX is the range's real start, and no mapping is done.
        if (frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView())
        {
            prevFrequency = Util.realFrequencyToVirtual(buffer, prevFrequency);
            currentFrequency = Util.realFrequencyToVirtual(buffer, currentFrequency);
        }

        double prevX = Util.getValueXPosition(prevFrequency, minX, _defaultStepX, _defaultStepCountX, scaleFactorX, graphMargin);
        // _amplitudeDelta is subtracted before mapping, and getMinY picks the whole-graph or
        // per-range vertical minimum.
        double prevY = Util.getValueYPosition(prevAmplitude - _amplitudeDelta, getMinY(rangeIndex), _defaultStepY, _defaultStepCountY, scaleFactorY, graphMargin);
        double currentX = Util.getValueXPosition(currentFrequency, minX, _defaultStepX, _defaultStepCountX, scaleFactorX, graphMargin);
        double currentY = Util.getValueYPosition(currentAmplitude - _amplitudeDelta, getMinY(rangeIndex), _defaultStepY, _defaultStepCountY, scaleFactorY, graphMargin);
        int renderingType = updateData.getRenderingType();
        // A previous position of exactly 0 on either axis skips the border-crossing check.
        if (prevX != 0 && prevY != 0)
        {
            // point where the segment crosses the bottom or top border
            double borderPointX = 0;
            double borderPointY = 0;
            // The segment crosses the bottom border when its ends lie on opposite sides of it or
            // touch it. The crossing X is interpolated with Y as the input, so the Y and X
            // arguments are swapped compared with the amplitude interpolation. Bottom is tested
            // first, so a segment crossing both borders gets only the bottom point.
            if ((prevY >= graphMargin.getBottom() && currentY <= graphMargin.getBottom()) ||
                    (prevY <= graphMargin.getBottom() && currentY >= graphMargin.getBottom()))
            {
                borderPointX = Util.interpolation(graphMargin.getBottom(), prevY, prevX, currentY, currentX);
                borderPointY = graphMargin.getBottom();
            }
            else if ((prevY >= graphMargin.getTop()) && (currentY <= graphMargin.getTop()) ||
                    (prevY <= graphMargin.getTop() && currentY >= graphMargin.getTop()))
            {
                borderPointX = Util.interpolation(graphMargin.getTop(), prevY, prevX, currentY, currentX);
                borderPointY = graphMargin.getTop();
            }
            // The border point is used only when both coordinates are non-zero. It is added as a
            // vertex and then also passed to updateLastPoint.
            if (borderPointX != 0 && borderPointY != 0)
            {
                addPoint(graphPolygonLine, borderPointX, borderPointY, renderingType);
                graphPolygonLine.updateLastPoint(borderPointX, borderPointY, 0);
            }
        }
        // An end outside the horizontal margin adds nothing here, but a border point found above
        // has already been added.
        if (currentX < graphMargin.getLeft() || currentX > graphMargin.getRight())
        {
            return;
        }
        if (currentY < graphMargin.getBottom())
        {
            currentY = graphMargin.getBottom();
        }
        if (currentY > graphMargin.getTop())
        {
            currentY = graphMargin.getTop();
        }
        // A clamped or border-level end calls updateLastPoint instead of adding a vertex, so a run
        // of off-scale points adds no new vertices along the border.
        if (currentY == graphMargin.getTop() || currentY == graphMargin.getBottom())
        {
            graphPolygonLine.updateLastPoint(currentX, currentY, 0);
            return;
        }
        // A starting segment passes the point to updateLastPoint before adding it as a vertex.
        if (startLine)
            graphPolygonLine.updateLastPoint(currentX, currentY, 0);
        addPoint(graphPolygonLine, currentX, currentY, renderingType);
    }

    private void addPoint(GraphPolygonLineModel polygonLine, double x, double y, int renderingType)
    {
        // Type 0 adds one polygon vertex. Type 1 adds six vertices in three columns at x-1, x and
        // x+1, each from y down to y-3, forming a small block under the point. Any other type adds
        // nothing.
        if (renderingType == 0)
        {
            polygonLine.addPolygonVertexes(x, y, 0);
        }
        else if (renderingType == 1)
        {
            polygonLine.addVertexes(x-1, y, 0);
            polygonLine.addVertexes(x-1, y-3, 0);
            polygonLine.addVertexes(x, y, 0);
            polygonLine.addVertexes(x, y-3, 0);
            polygonLine.addVertexes(x+1, y, 0);
            polygonLine.addVertexes(x+1, y-3, 0);
        }
    }

    /**
     * Copies the frequency and the five amplitude series; isActualData is left as it is.
     */
    private void copyPoint(GraphViewMeteringData pointTo, GraphViewMeteringData pointFrom)
    {
        pointTo.frequency = pointFrom.frequency;
        pointTo.amplitude = pointFrom.amplitude;
        pointTo.avgAmplitude = pointFrom.avgAmplitude;
        pointTo.minHoldAmplitude = pointFrom.minHoldAmplitude;
        pointTo.maxHoldAmplitude = pointFrom.maxHoldAmplitude;
        pointTo.phantomAmplitude = pointFrom.phantomAmplitude;
    }

    /**
     * Maps one point to screen coordinates rounded to two decimals and passes them to
     * updateLastPoint on each line the active mode uses. It follows the same flag order as
     * insertLineBetweenPoints and adds the phantom line when a file is loaded.
     */
    private void updateLastPoint(
            RenderingBuffer buffer,
            Margin graphMargin,
            int rangeIndex,
            GraphViewMeteringData viewPoint)
    {
        GraphPolygonLineModel graphPolygonLine = buffer.getGraphPolygonLine();
        GraphPolygonLineModel graphAVGPolygonLine = buffer.getGraphAVGPolygonLine();
        GraphPolygonLineModel graphMinHoldPolygonLine = buffer.getGraphMinHoldPolygonLine();
        GraphPolygonLineModel graphMaxHoldPolygonLine = buffer.getGraphMaxHoldPolygonLine();
        GraphPolygonLineModel graphPhantomPolygonLine = buffer.getGraphPhantomPolygonLine();

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        long minX = updateData.getMinX();
        long defaultStepX = updateData.getDefaultStep().x;
        double defaultStepCountX = updateData.getDefaultStepCount().x;
        double scaleFactorX = updateData.getScaleFactor().x;
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

        // The per-range X scale is applied here for any valid range index, with or without split
        // view.
        if (frequencyMerge != null && rangeIndex >= 0 && rangeIndex < frequencyMerge.ranges.size())
        {
            try
            {
                FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
                minX = range.getStart();
                long maxX = range.getStop();
                scaleFactorX = (defaultStepX * defaultStepCountX) / (maxX - minX);
            } catch (Exception ignore) { }
        }

        // The vertical minimum comes straight from settings for the given index, including -1,
        // rather than from getMinY.
        long minY = _settingsManager.getMin(OrientationEnum.VERTICAL, rangeIndex);
        long defaultStepY = updateData.getDefaultStep().y;
        double defaultStepCountY = updateData.getDefaultStepCount().y;
        double scaleFactorY = updateData.getScaleFactor().y;
        // X is mapped to the virtual axis only when the merge is absent or not split, matching
        // insertLine.
        double lastPointX = MathUtil.round(Util.getValueXPosition((frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView()) ? Util.realFrequencyToVirtual(buffer, viewPoint.frequency) : viewPoint.frequency, minX, defaultStepX, defaultStepCountX, scaleFactorX, graphMargin), 2);
        double lastPointY = MathUtil.round(Util.getValueYPosition(viewPoint.amplitude - _amplitudeDelta, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin), 2);
        double lastAvgPointY = MathUtil.round(Util.getValueYPosition(viewPoint.avgAmplitude - _amplitudeDelta, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin), 2);
        double lastMinHoldPointY = MathUtil.round(Util.getValueYPosition(viewPoint.minHoldAmplitude - _amplitudeDelta, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin), 2);
        double lastMaxHoldPointY = MathUtil.round(Util.getValueYPosition(viewPoint.maxHoldAmplitude - _amplitudeDelta, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin), 2);
        double lastPhantomPointY = MathUtil.round(Util.getValueYPosition(viewPoint.phantomAmplitude - _amplitudeDelta, minY, defaultStepY, defaultStepCountY, scaleFactorY, graphMargin), 2);
        if (buffer.getUpdateData().getSpreadingPower())
        {
            graphPolygonLine.updateLastPoint(lastPointX, lastPointY, 0);
            graphMinHoldPolygonLine.updateLastPoint(lastPointX, lastMinHoldPointY, 0);
            graphMaxHoldPolygonLine.updateLastPoint(lastPointX, lastMaxHoldPointY, 0);
        }
        else if (buffer.getUpdateData().getMinHold())
        {
            // In min hold and max hold mode, the main line is updated here whether or not a file
            // is loaded.
            graphPolygonLine.updateLastPoint(lastPointX, lastPointY, 0);
            graphMinHoldPolygonLine.updateLastPoint(lastPointX, lastMinHoldPointY, 0);
        }
        else if (buffer.getUpdateData().getMaxHold())
        {
            graphPolygonLine.updateLastPoint(lastPointX, lastPointY, 0);
            graphMaxHoldPolygonLine.updateLastPoint(lastPointX, lastMaxHoldPointY, 0);
        }
        else if (buffer.getUpdateData().getAVG())
        {
            graphAVGPolygonLine.updateLastPoint(lastPointX, lastAvgPointY, 0);
        }
        else
            {
            graphPolygonLine.updateLastPoint(lastPointX, lastPointY, 0);
        }
        if (buffer.getUpdateData().getFileLoaded())
        {
            graphPhantomPolygonLine.updateLastPoint(lastPointX, lastPhantomPointY, 0);
        }
    }
    /*
    endregion
     */
    /*
    region public interface
     */
    public void show(GraphPolygonLineModel graphPolygonLine,
                     GraphPolygonLineModel graphAVGPolygonLine,
                     GraphPolygonLineModel graphMinHoldPolygonLine,
                     GraphPolygonLineModel graphMaxHoldPolygonLine,
                     GraphPolygonLineModel graphPhantomPolygonLine,
                     boolean avg,
                     boolean minHold,
                     boolean maxHold,
                     boolean fileLoaded,
                     float[] projectionAndViewMatrix)
    {
        // Nothing is drawn without a renderer or a main line. Each optional line is drawn only
        // when its flag is set and it is not null.
        if (_glShapesRenderer == null || graphPolygonLine == null)
        {
            return;
        }
        // Draw order is phantom, average, min hold, max hold, and the main line last.
        if (fileLoaded && graphPhantomPolygonLine != null)
        {
            _glShapesRenderer.drawGraphPolygonLineModel(projectionAndViewMatrix, graphPhantomPolygonLine);
        }
        if (avg && graphAVGPolygonLine != null)
        {
            _glShapesRenderer.drawGraphPolygonLineModel(projectionAndViewMatrix, graphAVGPolygonLine);
        }
        if (minHold && graphMinHoldPolygonLine != null)
        {
            _glShapesRenderer.drawGraphPolygonLineModel(projectionAndViewMatrix, graphMinHoldPolygonLine);
        }
        if (maxHold && graphMaxHoldPolygonLine != null)
        {
            _glShapesRenderer.drawGraphPolygonLineModel(projectionAndViewMatrix, graphMaxHoldPolygonLine);
        }

        // The main line is drawn in every mode, after all the others.
        _glShapesRenderer.drawGraphPolygonLineModel(projectionAndViewMatrix, graphPolygonLine);
    }
    /*
    endregion
     */
}
