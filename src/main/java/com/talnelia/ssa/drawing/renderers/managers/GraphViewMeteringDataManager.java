/*
 * Builds and draws the vertices for four polygon lines from a rendering buffer's metering samples:
 * live, average, min-hold and max-hold. update clears the lines and works out one or more visible
 * frequency windows, either one per merge range that overlaps the view or a single window clamped
 * to the horizontal limits. For each window it calls updateRange, which walks the samples in list
 * order, interpolates points at the window edges and passes each segment to
 * insertLineBetweenPoints. That method picks the target lines from the update flags and hands each
 * segment to insertLine, which maps it to screen coordinates, clamps it to the margin and adds
 * vertices through addPoint. Once every window is appended, update calls prepareToDraw on all four
 * lines, and show draws them.
 */
package com.talnelia.ssa.drawing.renderers.managers;

import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.labels.GlFontLabelManager;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.drawing.renderers.data.GraphViewMeteringData;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.enums.RenderingTypeEnum;
import com.talnelia.ssa.drawing.renderers.shapes.GlGraphPolygonLine;
import com.talnelia.ssa.utils.MathUtil;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;

public class GraphViewMeteringDataManager extends BaseGraphViewManager {
    /**
     * Subtracted from every amplitude before it is mapped to a Y position, in both insertLine and
     * updateLastPoint. init sets it to 0, so amplitudes are plotted unshifted unless a subclass
     * changes it.
     */
    protected long _amplitudeDelta;

    /**
     * Runs the base initialisation first, then resets the amplitude offset so no earlier shift
     * carries over.
     */
    public void init(SettingsManager settingsManager, GlFontLabelManager labelManager) {
        super.init(settingsManager, labelManager);

        _amplitudeDelta = 0;
    }

    /**
     * A null buffer is ignored. Otherwise the four lines are rebuilt from scratch on every call,
     * so update must run before show whenever the data or view changes.
     */
    public void update(RenderingBuffer renderingBuffer) {
        if (renderingBuffer == null) {
            return;
        }
        GlGraphPolygonLine glGraphPolygonLine = renderingBuffer.getGraphPolygonLine();
        GlGraphPolygonLine glGraphAVGPolygonLine = renderingBuffer.getGraphAVGPolygonLine();
        GlGraphPolygonLine glGraphMinHoldPolygonLine = renderingBuffer.getGraphMinHoldPolygonLine();
        GlGraphPolygonLine glGraphMaxHoldPolygonLine = renderingBuffer.getGraphMaxHoldPolygonLine();
        // Clearing first is required because updateRange only appends; without it, vertices from
        // the previous frame would stay in the lines.
        glGraphPolygonLine.clear();
        glGraphAVGPolygonLine.clear();
        glGraphMinHoldPolygonLine.clear();
        glGraphMaxHoldPolygonLine.clear();

        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();

        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        int mergeIndex = 0;
        // With merge ranges present, each range that overlaps the view becomes its own window, and
        // updateRange is called once per window. The branch is skipped for a null or empty range
        // list as well as for a null merge.
        if (frequencyMerge != null && frequencyMerge.ranges != null && frequencyMerge.ranges.size() != 0) {
            // The view's X bounds are in virtual units, while range starts and stops are compared
            // in real frequency units, so both bounds are converted first.
            long minLimit = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMin().x);
            long maxLimit = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMax().x);
            for (; mergeIndex < frequencyMerge.ranges.size(); ++mergeIndex) {
                FrequencyMergeRange frequencyMergeRange = frequencyMerge.ranges.get(mergeIndex);
                // The overlap test is strict. Range 100..200 with view 150..300 overlaps and is
                // clipped to 150..200 below, but a range ending exactly at 150 is skipped.
                if (frequencyMergeRange.getStart() < maxLimit && frequencyMergeRange.getStop() > minLimit) {
                    long dataMinLimit = frequencyMergeRange.getStart();
                    long dataMaxLimit = frequencyMergeRange.getStop();
                    // These are the same converted bounds as minLimit and maxLimit, now clamped to
                    // the range. For range 100..200 and view 150..300 the window becomes 150..200.
                    long min = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMin().x);
                    long max = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMax().x);
                    if (min < dataMinLimit) {
                        min = dataMinLimit;
                    }
                    if (max > dataMaxLimit) {
                        max = dataMaxLimit;
                    }
                    updateRange(renderingBuffer, min, max);
                }
            }
        } else {
            // Without merge ranges, the view's X bounds are used as they stand and clamped to the
            // horizontal limits from settings. For example, view 50..500 with limits 100..400
            // gives the window 100..400.
            long dataMinLimit = _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL);
            long dataMaxLimit = _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL);
            long min = updateData.getMin().x;
            long max = updateData.getMax().x;
            if (min < dataMinLimit) {
                min = dataMinLimit;
            }
            if (max > dataMaxLimit) {
                max = dataMaxLimit;
            }
            updateRange(renderingBuffer, min, max);
        }
        // When a file is loaded, the point count shown in settings is taken from the buffer's
        // metering data count.
        if (_settingsManager.getFileLoaded()) {
            _settingsManager.setPts(renderingBuffer.getMeteringDataCount());
        }
        // Called only once all windows have been appended, so each line is finalised one time per
        // update.
        glGraphPolygonLine.prepareToDraw();
        glGraphAVGPolygonLine.prepareToDraw();
        glGraphMinHoldPolygonLine.prepareToDraw();
        glGraphMaxHoldPolygonLine.prepareToDraw();
    }

    /**
     * Draws the samples that fall in dataMinLimit..dataMaxLimit, adding interpolated points where
     * the data crosses the window edges. A null or empty sample list draws nothing.
     */
    protected void updateRange(RenderingBuffer renderingBuffer, long dataMinLimit, long dataMaxLimit) {
        ArrayList<GraphViewMeteringData> values = renderingBuffer.getMeteringData();
        if (values != null && values.size() != 0) {
            int index = 0;
            boolean first = true;
            GraphViewMeteringData dataItem1 = null;
            // Scratch start and end points, reused for every segment. copyPoint and the
            // interpolations overwrite them, so the edge points never change the samples stored in
            // the buffer.
            GraphViewMeteringData dataItem2 = new GraphViewMeteringData();
            GraphViewMeteringData dataItem3 = new GraphViewMeteringData();
            // dataItem is the current sample and dataItem1 the one before it. index always points
            // past dataItem, and getMeteringDataCount rather than the list size bounds the walk.
            GraphViewMeteringData dataItem = values.get(index++);
            if (dataItem != null) {
                // Skips samples below the window while keeping the last one in dataItem1 for edge
                // interpolation. A frequency of 0 ends the skip, and both loops treat it as the
                // end of the data.
                while (dataItem != null && dataItem.frequency < dataMinLimit && dataItem.frequency != 0L) {
                    if (index > renderingBuffer.getMeteringDataCount() - 1) {
                        dataItem = null;
                    } else {
                        dataItem1 = dataItem;
                        dataItem = values.get(index++);
                    }
                }
                // The walk relies on ascending frequencies: it stops at the first sample above
                // dataMaxLimit, at frequency 0, or at the data count, so an out-of-order sample
                // ends it early.
                while (dataItem != null && dataItem.frequency <= dataMaxLimit && dataItem.frequency != 0L) {
                    // When the first sample is already inside the window there is no predecessor,
                    // so the first segment starts at that sample itself.
                    if (dataItem1 == null) {
                        copyPoint(dataItem2, dataItem);
                    } else if (dataItem1.frequency < dataMinLimit && dataItem1.frequency != 0L) {
                        dataItem2.frequency = dataMinLimit;
                        dataItem2.amplitude = Util.interpolation(dataMinLimit, dataItem1.frequency, dataItem1.amplitude, dataItem.frequency, dataItem.amplitude);
                        dataItem2.avgAmplitude = Util.interpolation(dataMinLimit, dataItem1.frequency, dataItem1.avgAmplitude, dataItem.frequency, dataItem.avgAmplitude);
                        dataItem2.minHoldAmplitude = Util.interpolation(dataMinLimit, dataItem1.frequency, dataItem1.minHoldAmplitude, dataItem.frequency, dataItem.minHoldAmplitude);
                        dataItem2.maxHoldAmplitude = Util.interpolation(dataMinLimit, dataItem1.frequency, dataItem1.maxHoldAmplitude, dataItem.frequency, dataItem.maxHoldAmplitude);
                    } else {
                        copyPoint(dataItem2, dataItem1);
                    }
                    copyPoint(dataItem3, dataItem);
                    // Before the first segment, the last point of the selected lines is moved to
                    // the start point, and a zero-length segment seeds the start vertex.
                    if (first) {
                        updateLastPoint(renderingBuffer, dataItem2);
                        insertLineBetweenPoints(renderingBuffer, dataItem2, dataItem2);
                        first = false;
                    }
                    insertLineBetweenPoints(renderingBuffer, dataItem2, dataItem3);
                    // Moves the window forward by one sample. dataItem becomes null once the data
                    // count is reached, which ends the loop.
                    dataItem1 = dataItem;
                    if (index > renderingBuffer.getMeteringDataCount() - 1) {
                        dataItem = null;
                    } else {
                        dataItem = values.get(index++);
                    }
                }

                // Closes the line toward dataMaxLimit, using the sample that stopped the walk.
                // Nothing is added when the walk ran out of data or never reached the window, or
                // when the gap between the last two samples is larger than
                // getIntermediateFrequencyLongValue.
                if (dataItem != null && dataItem1 != null) {
                    long freq = dataItem.frequency - dataItem1.frequency;
                    if (freq <= _settingsManager.getIntermediateFrequencyLongValue()) {
                        copyPoint(dataItem2, dataItem1);
                        // An actual-data sample still at or below dataMaxLimit can only be the
                        // frequency-0 stop, and it is copied as is. Otherwise the end point is
                        // interpolated onto dataMaxLimit.
                        if (dataItem.isActualData) {
                            if (dataItem.frequency <= dataMaxLimit) {
                                copyPoint(dataItem3, dataItem);
                            } else {
                                dataItem3.frequency = dataMaxLimit;
                                dataItem3.amplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.amplitude, dataItem.frequency, dataItem.amplitude);
                                dataItem3.avgAmplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.avgAmplitude, dataItem.frequency, dataItem.avgAmplitude);
                                dataItem3.minHoldAmplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.minHoldAmplitude, dataItem.frequency, dataItem.minHoldAmplitude);
                                dataItem3.maxHoldAmplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.maxHoldAmplitude, dataItem.frequency, dataItem.maxHoldAmplitude);
                            }
                        } else {
                            dataItem3.frequency = dataMaxLimit;
                            dataItem3.amplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.amplitude, dataItem.frequency, dataItem.amplitude);
                            dataItem3.avgAmplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.avgAmplitude, dataItem.frequency, dataItem.avgAmplitude);
                            dataItem3.minHoldAmplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.minHoldAmplitude, dataItem.frequency, dataItem.minHoldAmplitude);
                            dataItem3.maxHoldAmplitude = Util.interpolation(dataMaxLimit, dataItem1.frequency, dataItem1.maxHoldAmplitude, dataItem.frequency, dataItem.maxHoldAmplitude);
                        }
                        // Draws the closing segment to the end point, then adds the end point
                        // twice more as zero-length segments. Each of these repeats the end vertex
                        // when it lies inside the margin.
                        insertLineBetweenPoints(renderingBuffer, dataItem2, dataItem3);
                        insertLineBetweenPoints(renderingBuffer, dataItem3, dataItem3);
                        insertLineBetweenPoints(renderingBuffer, dataItem3, dataItem3);
                    }
                }
            }
        }
    }

    /**
     * Draws a segment only if both amplitudes are above the no-signal level and its span is at
     * most one horizontal divider, so wider gaps leave a break in the line. The flags are checked
     * in order: spreading power, then min hold, max hold and AVG, and finally the plain line. For
     * example, with both min hold and max hold set, only the min-hold branch runs.
     */
    protected void insertLineBetweenPoints(RenderingBuffer renderingBuffer, GraphViewMeteringData dataItem1, GraphViewMeteringData dataItem2) {
        long noSignal = _settingsManager.getNoSignalAmplitudeLevel();
        if (dataItem1.amplitude > noSignal && dataItem2.amplitude > noSignal) {
            if (dataItem2.frequency - dataItem1.frequency <= _settingsManager.getDivider(OrientationEnum.HORIZONTAL)) {
                if (renderingBuffer.getUpdateData().getSpreadingPower()) {
                    insertSpreadingPowerLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
                } else if (renderingBuffer.getUpdateData().getMinHold()) {
                    insertMinHoldLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
                } else if (renderingBuffer.getUpdateData().getMaxHold()) {
                    insertMaxHoldLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
                } else if (renderingBuffer.getUpdateData().getAVG()) {
                    insertAVGLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
                } else {
                    insertLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
                }
            }
        }
    }

    /**
     * The live line plots the plain amplitude field.
     */
    protected void insertLineToPolygonLine(RenderingBuffer renderingBuffer, GraphViewMeteringData dataItem1, GraphViewMeteringData dataItem2) {
        GlGraphPolygonLine glGraphPolygonLine = renderingBuffer.getGraphPolygonLine();
        insertLine(renderingBuffer, glGraphPolygonLine, dataItem1.frequency, dataItem1.amplitude, dataItem2.frequency, dataItem2.amplitude);
    }

    protected void insertAVGLineToPolygonLine(RenderingBuffer renderingBuffer, GraphViewMeteringData dataItem1, GraphViewMeteringData dataItem2) {
        GlGraphPolygonLine glGraphAVGPolygonLine = renderingBuffer.getGraphAVGPolygonLine();
        // The average line uses avgAmplitude. In AVG mode nothing is added to the live line.
        insertLine(renderingBuffer, glGraphAVGPolygonLine, dataItem1.frequency, dataItem1.avgAmplitude, dataItem2.frequency, dataItem2.avgAmplitude);
    }

    /**
     * When no file is loaded, the live trace is added as well, so a loaded file shows only the
     * min-hold trace.
     */
    protected void insertMinHoldLineToPolygonLine(RenderingBuffer renderingBuffer, GraphViewMeteringData dataItem1, GraphViewMeteringData dataItem2) {
        if (!renderingBuffer.getUpdateData().getFileLoaded()) {
            insertLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
        }
        GlGraphPolygonLine glGraphMinHoldPolygonLine = renderingBuffer.getGraphMinHoldPolygonLine();
        insertLine(renderingBuffer, glGraphMinHoldPolygonLine, dataItem1.frequency, dataItem1.minHoldAmplitude, dataItem2.frequency, dataItem2.minHoldAmplitude);
    }

    /**
     * Mirrors the min-hold case, using maxHoldAmplitude and the max-hold line.
     */
    protected void insertMaxHoldLineToPolygonLine(RenderingBuffer renderingBuffer, GraphViewMeteringData dataItem1, GraphViewMeteringData dataItem2) {
        if (!renderingBuffer.getUpdateData().getFileLoaded()) {
            insertLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
        }
        GlGraphPolygonLine glGraphMaxHoldPolygonLine = renderingBuffer.getGraphMaxHoldPolygonLine();
        insertLine(renderingBuffer, glGraphMaxHoldPolygonLine, dataItem1.frequency, dataItem1.maxHoldAmplitude, dataItem2.frequency, dataItem2.maxHoldAmplitude);
    }

    /**
     * Fills both the min-hold and the max-hold lines, plus the live line when no file is loaded.
     * The average line is left untouched.
     */
    protected void insertSpreadingPowerLineToPolygonLine(RenderingBuffer renderingBuffer, GraphViewMeteringData dataItem1, GraphViewMeteringData dataItem2) {
        if (!renderingBuffer.getUpdateData().getFileLoaded()) {
            insertLineToPolygonLine(renderingBuffer, dataItem1, dataItem2);
        }
        insertLine(renderingBuffer, renderingBuffer.getGraphMinHoldPolygonLine(), dataItem1.frequency, dataItem1.minHoldAmplitude, dataItem2.frequency, dataItem2.minHoldAmplitude);
        insertLine(renderingBuffer, renderingBuffer.getGraphMaxHoldPolygonLine(), dataItem1.frequency, dataItem1.maxHoldAmplitude, dataItem2.frequency, dataItem2.maxHoldAmplitude);
    }

    /**
     * Converts both real frequencies to virtual ones, maps each end of the segment to screen
     * coordinates rounded to two decimals, and appends vertices for the part that lies inside the
     * margin.
     */
    protected void insertLine(RenderingBuffer renderingBuffer, GlGraphPolygonLine glGraphPolygonLine, long frequency1, long amplitude1, long frequency2, long amplitude2) {
        if (renderingBuffer != null) {
            RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
            Margin absMargin = updateData.getAbsMargin();
            long xMin = updateData.getMin().x;
            long xStep = updateData.getDefaultStep().x;
            double xStepCount = updateData.getDefaultStepCount().x;
            double xScaleFactor = updateData.getScaleFactor().x;
            long yMin = updateData.getMin().y;
            long yStep = updateData.getDefaultStep().y;
            double yStepCount = updateData.getDefaultStepCount().y;
            double yScaleFactor = updateData.getScaleFactor().y;

            frequency1 = Util.realFrequencyToVirtual(renderingBuffer, frequency1);
            frequency2 = Util.realFrequencyToVirtual(renderingBuffer, frequency2);

            double xPos1 = Util.getValueXPosition(frequency1, xMin, xStep, xStepCount, xScaleFactor, absMargin);
            xPos1 = MathUtil.round(xPos1, 2);

            double yPos1 = Util.getValueYPosition(amplitude1 - _amplitudeDelta, yMin, yStep, yStepCount, yScaleFactor, absMargin);
            yPos1 = MathUtil.round(yPos1, 2);

            double xPos2 = Util.getValueXPosition(frequency2, xMin, xStep, xStepCount, xScaleFactor, absMargin);
            xPos2 = MathUtil.round(xPos2, 2);

            double yPos2 = Util.getValueYPosition(amplitude2 - _amplitudeDelta, yMin, yStep, yStepCount, yScaleFactor, absMargin);
            yPos2 = MathUtil.round(yPos2, 2);

            int renderingType = updateData.getRenderingType();
            // A zero coordinate for the first point skips the edge check. If the segment crosses
            // the bottom edge, a point is interpolated onto that edge; only when it does not cross
            // the bottom is the top edge tried, so each segment adds at most one crossing point.
            if (xPos1 != 0 && yPos1 != 0) {
                double x = 0, y = 0;
                // The inclusive comparisons also count an end point lying exactly on the edge as a
                // crossing.
                if (yPos1 >= absMargin.bottom && yPos2 <= absMargin.bottom || yPos1 <= absMargin.bottom && yPos2 >= absMargin.bottom) {
                    x = Util.interpolation(absMargin.bottom, yPos1, xPos1, yPos2, xPos2);
                    y = absMargin.bottom;
                    if (x != 0 && y != 0) {
                        addPoint(glGraphPolygonLine, x, y, renderingType);
                        glGraphPolygonLine.updateLastPoint(x, y, 0);
                    }
                } else if (yPos1 >= absMargin.top && yPos2 <= absMargin.top || yPos1 <= absMargin.top && yPos2 >= absMargin.top) {
                    x = Util.interpolation(absMargin.top, yPos1, xPos1, yPos2, xPos2);
                    y = absMargin.top;
                    if (x != 0 && y != 0) {
                        addPoint(glGraphPolygonLine, x, y, renderingType);
                        glGraphPolygonLine.updateLastPoint(x, y, 0);
                    }
                }
            }
            // The end point is added only when its X lies between the left and right margins. Its
            // Y is clamped into bottom..top, where bottom is the smaller value.
            if (absMargin != null && !(xPos2 < absMargin.left) && !(xPos2 > absMargin.right)) {
                if (yPos2 < absMargin.bottom) {
                    yPos2 = absMargin.bottom;
                }
                if (yPos2 > absMargin.top) {
                    yPos2 = absMargin.top;
                }
                // A clamped point moves the last vertex instead of adding a new one, so a run of
                // samples beyond an edge collapses onto one edge vertex. For example, with bottom
                // 10 and top 200, a yPos2 of 250 becomes 200 and only moves the last vertex to
                // (xPos2, 200).
                if (yPos2 == absMargin.top || yPos2 == absMargin.bottom) {
                    glGraphPolygonLine.updateLastPoint(xPos2, yPos2, 0);
                } else {
                    addPoint(glGraphPolygonLine, xPos2, yPos2, renderingType);
                }
            }
        }
    }

    /**
     * In polygon mode one polygon vertex is added. In dotted mode three vertical strokes, each 3
     * units long and ending at the point, are added at x-1, x and x+1 as vertex pairs. Any other
     * rendering type adds nothing.
     */
    protected void addPoint(GlGraphPolygonLine glGraphPolygonLine, double xPos2, double yPos2, int renderingType) {
        if (renderingType == RenderingTypeEnum.POLYGON_TYPE) {
            glGraphPolygonLine.addPolygonVertexes(xPos2, yPos2, 0);
        } else if (renderingType == RenderingTypeEnum.DOTED_TYPE) {
            glGraphPolygonLine.addVertexes(xPos2 - 1, yPos2, 0);
            glGraphPolygonLine.addVertexes(xPos2 - 1, yPos2 - 3, 0);

            glGraphPolygonLine.addVertexes(xPos2, yPos2, 0);
            glGraphPolygonLine.addVertexes(xPos2, yPos2 - 3, 0);

            glGraphPolygonLine.addVertexes(xPos2 + 1, yPos2, 0);
            glGraphPolygonLine.addVertexes(xPos2 + 1, yPos2 - 3, 0);
        }
    }

    /**
     * Copies the frequency and the four amplitude fields; isActualData is not copied.
     */
    protected void copyPoint(GraphViewMeteringData destination, GraphViewMeteringData source) {
        destination.frequency = source.frequency;
        destination.amplitude = source.amplitude;
        destination.avgAmplitude = source.avgAmplitude;
        destination.minHoldAmplitude = source.minHoldAmplitude;
        destination.maxHoldAmplitude = source.maxHoldAmplitude;
    }

    /**
     * Maps one sample to screen coordinates for each of the four amplitudes, then moves the last
     * point of the lines chosen by the same flag order as insertLineBetweenPoints. This keeps each
     * line's start aligned with the first segment.
     */
    protected void updateLastPoint(RenderingBuffer renderingBuffer, GraphViewMeteringData dataItem) {
        GlGraphPolygonLine glGraphPolygonLine = renderingBuffer.getGraphPolygonLine();
        GlGraphPolygonLine glGraphAVGPolygonLine = renderingBuffer.getGraphAVGPolygonLine();
        GlGraphPolygonLine glGraphMinHoldPolygonLine = renderingBuffer.getGraphMinHoldPolygonLine();
        GlGraphPolygonLine glGraphMaxHoldPolygonLine = renderingBuffer.getGraphMaxHoldPolygonLine();
        RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
        Margin absMargin = updateData.getAbsMargin();
        long xMin = updateData.getMin().x;
        long xStep = updateData.getDefaultStep().x;
        double xStepCount = updateData.getDefaultStepCount().x;
        double xScaleFactor = updateData.getScaleFactor().x;
        long yMin = updateData.getMin().y;
        long yStep = updateData.getDefaultStep().y;
        double yStepCount = updateData.getDefaultStepCount().y;
        double yScaleFactor = updateData.getScaleFactor().y;

        double xPos = Util.getValueXPosition(Util.realFrequencyToVirtual(renderingBuffer, dataItem.frequency), xMin, xStep, xStepCount, xScaleFactor, absMargin);
        xPos = MathUtil.round(xPos, 2);

        double yPos = Util.getValueYPosition(dataItem.amplitude - _amplitudeDelta, yMin, yStep, yStepCount, yScaleFactor, absMargin);
        yPos = MathUtil.round(yPos, 2);

        double yAVGPos = Util.getValueYPosition(dataItem.avgAmplitude - _amplitudeDelta, yMin, yStep, yStepCount, yScaleFactor, absMargin);
        yAVGPos = MathUtil.round(yAVGPos, 2);

        double yMinHoldPos = Util.getValueYPosition(dataItem.minHoldAmplitude - _amplitudeDelta, yMin, yStep, yStepCount, yScaleFactor, absMargin);
        yMinHoldPos = MathUtil.round(yMinHoldPos, 2);

        double yMaxHoldPos = Util.getValueYPosition(dataItem.maxHoldAmplitude - _amplitudeDelta, yMin, yStep, yStepCount, yScaleFactor, absMargin);
        yMaxHoldPos = MathUtil.round(yMaxHoldPos, 2);

        if (renderingBuffer.getUpdateData().getSpreadingPower()) {
            glGraphPolygonLine.updateLastPoint(xPos, yPos, 0);
            glGraphMinHoldPolygonLine.updateLastPoint(xPos, yMinHoldPos, 0);
            glGraphMaxHoldPolygonLine.updateLastPoint(xPos, yMaxHoldPos, 0);
        } else if (renderingBuffer.getUpdateData().getMinHold()) {
            glGraphPolygonLine.updateLastPoint(xPos, yPos, 0);
            glGraphMinHoldPolygonLine.updateLastPoint(xPos, yMinHoldPos, 0);
        } else if (renderingBuffer.getUpdateData().getMaxHold()) {
            glGraphPolygonLine.updateLastPoint(xPos, yPos, 0);
            glGraphMaxHoldPolygonLine.updateLastPoint(xPos, yMaxHoldPos, 0);
        } else if (renderingBuffer.getUpdateData().getAVG()) {
            // In AVG mode only the average line is moved, matching insertAVGLineToPolygonLine.
            glGraphAVGPolygonLine.updateLastPoint(xPos, yAVGPos, 0);
        } else {
            glGraphPolygonLine.updateLastPoint(xPos, yPos, 0);
        }
    }

    /**
     * Draws nothing when the live line is null. The overlay lines are drawn first, each only if
     * its flag is set and it is not null, and the live line is drawn last so it appears over them.
     * The scratch array is passed on to every draw call.
     */
    public void show(GlGraphPolygonLine mGraphPolygonLine, GlGraphPolygonLine mGraphAVGPolygonLine, GlGraphPolygonLine mGraphMinHoldPolygonLine, GlGraphPolygonLine mGraphMaxHoldPolygonLine, boolean showAVG, boolean showMinHold, boolean showMaxHold, float[] scratch) {
        if (mGraphPolygonLine != null) {
            if (showAVG && mGraphAVGPolygonLine != null) {
                mGraphAVGPolygonLine.draw(scratch);
            }
            if (showMinHold && mGraphMinHoldPolygonLine != null) {
                mGraphMinHoldPolygonLine.draw(scratch);
            }
            if (showMaxHold && mGraphMaxHoldPolygonLine != null) {
                mGraphMaxHoldPolygonLine.draw(scratch);
            }
            mGraphPolygonLine.draw(scratch);
        }
    }
}
