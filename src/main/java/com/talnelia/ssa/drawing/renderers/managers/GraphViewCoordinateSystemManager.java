/*
 * Builds and draws a graph's axes: the border, tick marks, dashed grid lines, value labels and,
 * for merged frequency ranges, vertical separators between ranges. update(buffer) clears the
 * buffer's line and label containers, rebuilds the border when bit 0 of the change mask is set,
 * and then runs one pass per axis, horizontal first. Each pass picks a tick step from the
 * settings' step array when no step is set or a refresh is requested, and writes that step back to
 * the settings. Ticks fall on every tenth of a step: whole steps get a thick tick, a grid line and
 * a label, half steps a medium tick, and the rest a small tick. show then draws the prepared lines
 * and labels with a projection matrix, so update must have filled the buffer first.
 */
package com.talnelia.ssa.drawing.renderers.managers;

import com.talnelia.ssa.R;
import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.labels.GlFontLabelManager;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.drawing.renderers.data.GlLabelInfo;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.shapes.GlPolygonLine;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;

/**
 * Relies on the inherited _settingsManager, _fontLabelManager and font colour fields. The geometry
 * is appended to containers owned by the RenderingBuffer, not to state of this class.
 */
public class GraphViewCoordinateSystemManager extends BaseGraphViewManager {
    /**
     * Width of one space in the label font. It is the gap between a horizontal-axis tick and its
     * label, and init sets it.
     */
    protected double _gridLabelManagerSpaceLength;

    public GraphViewCoordinateSystemManager() {
    }

    /**
     * Must run before update. The base init supplies the settings and font managers, and the space
     * width falls back to 4.0 units when there is no font manager.
     */
    @Override
    public void init(SettingsManager settingsManager, GlFontLabelManager fontLabelManager) {
        super.init(settingsManager, fontLabelManager);
        if (_fontLabelManager != null)
            _gridLabelManagerSpaceLength = _fontLabelManager.getLength(" ");
        else
            _gridLabelManagerSpaceLength = 4.0;
    }

    /**
     * Does nothing without a buffer or update data. The border is rebuilt only when its bit is
     * set, but the ticks, separators and labels are regenerated on every call.
     */
    @Override
    public void update(RenderingBuffer buffer) {
        if (buffer != null) {
            RenderingBufferUpdateData updateData = buffer.getUpdateData();
            if (updateData != null) {
                int changedItemsMask = updateData.getChangedItemsMask();
                // бит 0 маски - изменение границы
                if ((changedItemsMask & 1) != 0)
                    updateBorder(buffer);

                GlPolygonLine coordinateSystemLines = buffer.getGraphCoordinateSystemLines();
                GlPolygonLine rangeSeparatorsLines = buffer.getGraphCoordinateSystemRangeSeparatorsLines();
                ArrayList<GlLabelInfo> gridLabelInfo = buffer.getGridLabelInfo();

                // The per-axis passes only append, so without these clears each update would stack
                // another copy of every tick, separator and label.
                coordinateSystemLines.clear();
                rangeSeparatorsLines.clear();
                gridLabelInfo.clear();
                update(buffer, OrientationEnum.HORIZONTAL);
                update(buffer, OrientationEnum.VERTICAL);
                // The line containers are prepared only after both axes have appended their
                // vertices. The label list is a plain list and needs no preparation.
                coordinateSystemLines.prepareToDraw();
                rangeSeparatorsLines.prepareToDraw();
            }
        }
    }

    /**
     * Generates the ticks and labels for one axis. A vertical axis, or a horizontal axis without a
     * frequency merge, is walked from the visible min to the visible max. A horizontal axis with a
     * merge is walked range by range in real frequency units.
     */
    protected void update(RenderingBuffer buffer, int orientation) {

        long min, max;
        long step, defaultStep;
        double defaultStepCount;
        double scaleFactor;
        RenderingBufferUpdateData updateData = buffer.getUpdateData();

        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();
        // если orientation VERTICAL или frequencyMerge отсутствует, то обычная разметка,
        // в противном случае учитываются диапазоны
        if (frequencyMerge == null || orientation == OrientationEnum.VERTICAL) {
            if (orientation == OrientationEnum.HORIZONTAL)
                min = updateData.getMin().x;
            else
                min = updateData.getMin().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                max = updateData.getMax().x;
            else
                max = updateData.getMax().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                step = updateData.getStep().x;
            else
                step = updateData.getStep().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                defaultStep = updateData.getDefaultStep().x;
            else
                defaultStep = updateData.getDefaultStep().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                defaultStepCount = updateData.getDefaultStepCount().x;
            else
                defaultStepCount = updateData.getDefaultStepCount().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                scaleFactor = updateData.getScaleFactor().x;
            else
                scaleFactor = updateData.getScaleFactor().y;

            // The refresh flag is one value shared by both axes, so a requested refresh recomputes
            // the step of each axis.
            boolean needUpdateStep = updateData.getNeedUpdateStep();

            // пересчитываем шаг, если он не задан или требуется обновление
            if (step <= 0 || needUpdateStep) {
                step = updateStep(orientation, step, defaultStep, defaultStepCount, scaleFactor);
                // The recomputed step is stored in the settings, so later updates read it as the
                // current step until another refresh is requested.
                _settingsManager.setStep(orientation, step);
            }

            long currentValue;

            // Starts at a multiple of step at or below min so ticks line up with whole steps.
            // Java's % keeps the sign of min: with step 10, min -25 gives -25 % 10 = -5 and a
            // start of -25 - 5 = -30, and min 25 gives 25 - 5 = 20. A negative exact multiple such
            // as -20 starts one step lower, at -30.
            if (min < 0)
                currentValue = min - (min % step + step);
            else
                currentValue = min - min % step;

            // от отображаемого минимума до отображаемого максимума
            for (; currentValue < max; currentValue += (step / 10)) {
                // Values at or below min get no tick. With step 100 the loop visits every 10
                // units, so each whole step is followed by nine sub-step ticks.
                if (currentValue > min)
                    calculateSegmentation(buffer, orientation, currentValue, step);
            }
        } else {
            if (orientation == OrientationEnum.HORIZONTAL)
                step = updateData.getStep().x;
            else
                step = updateData.getStep().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                defaultStep = updateData.getDefaultStep().x;
            else
                defaultStep = updateData.getDefaultStep().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                defaultStepCount = updateData.getDefaultStepCount().x;
            else
                defaultStepCount = updateData.getDefaultStepCount().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                scaleFactor = updateData.getScaleFactor().x;
            else
                scaleFactor = updateData.getScaleFactor().y;

            boolean needUpdateStep = updateData.getNeedUpdateStep();

            // пересчитываем шаг, если он не задан или требуется обновление
            if (step <= 0 || needUpdateStep) {
                // Same step selection as the plain branch, done once before all ranges so every
                // range shares one step.
                step = updateStep(orientation, step, defaultStep, defaultStepCount, scaleFactor);
                _settingsManager.setStep(orientation, step);
            }

            for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
                FrequencyMergeRange frequencyRange = frequencyMerge.ranges.get(i);
                long rangeMin = frequencyRange.getStart();
                long rangeMax = frequencyRange.getStop();
                // The visible horizontal bounds are converted from virtual to real frequencies
                // because range limits are real. They are the same for every range.
                long realMin = Util.virtualFrequencyToReal(buffer, updateData.getMin().x);
                long realMax = Util.virtualFrequencyToReal(buffer, updateData.getMax().x);

                // пересечение диапазона с отображаемой областью
                if (rangeMin > realMin)
                    min = rangeMin;
                else
                    min = realMin;

                // After this, min and max hold the overlap of the range with the visible window.
                if (rangeMax < realMax)
                    max = rangeMax;
                else
                    max = realMax;

                // крайние диапазоны доходят до границ отображаемой области
                if (i == 0)
                    min = realMin;
                // With a single range both widenings apply, so that range spans the whole visible
                // window.
                if (i == frequencyMerge.ranges.size() - 1)
                    max = realMax;

                // Unlike the plain branch, the start is min - min % step with no extra adjustment
                // for negative values. As there, only values strictly above min get a tick.
                for (long value = min - (min % step); value < max; value += (step / 10)) {
                    // Each value here is a real frequency. calculateSegmentation converts it to
                    // virtual units before positioning it.
                    if (value > min)
                        calculateSegmentation(buffer, orientation, value, step);
                }
                // если вторичный диапазон, то отрисуем разделители
                // метод для отрисовки проверяет, где должен находиться разделитель
                // и если он вне, то его не отрисовывает
                if (i != 0)
                    calculateRangeSegmentation(buffer, frequencyRange.getStart());
            }
        }
    }

    /**
     * Returns the optimal step for the current scale, which getOptimalStep may extrapolate past
     * the ends of the step array. When the current step is not an array value, for example 0
     * before any step was stored, the result is clamped to the array's first and last entries.
     * When the current step is an array value, the extrapolated result is kept.
     */
    protected long updateStep(int orientation, long step, long defaultStep, double defaultStepCount, double scaleFactor) {
        long result = getOptimalStep(orientation, scaleFactor, defaultStep, defaultStepCount);
        // если текущий шаг не из массива шагов, ограничиваем результат крайними значениями
        if (getStepIndex(orientation, step) == -1) {
            int stepArrayLength = getStepArrayLength(orientation);
            long minimum = getStepByIndex(orientation, 0);
            long maximum = getStepByIndex(orientation, stepArrayLength - 1);
            if (result < minimum) result = minimum;
            if (result > maximum) result = maximum;
        }

        return result;
    }

    /**
     * Adds the geometry for one tick value. The value always goes through realFrequencyToVirtual
     * before positioning. Nothing is added when the update data has no absolute margin.
     */
    protected void calculateSegmentation(RenderingBuffer buffer, int orientation, long value, long step) {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        Margin margin = updateData.getAbsMargin();
        if (margin != null) {

            long min, defaultStep;
            double defaultStepCount;

            double scaleFactor;

            if (orientation == OrientationEnum.HORIZONTAL)
                min = updateData.getMin().x;
            else
                min = updateData.getMin().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                defaultStep = updateData.getDefaultStep().x;
            else
                defaultStep = updateData.getDefaultStep().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                defaultStepCount = updateData.getDefaultStepCount().x;
            else
                defaultStepCount = updateData.getDefaultStepCount().y;

            if (orientation == OrientationEnum.HORIZONTAL)
                scaleFactor = updateData.getScaleFactor().x;
            else
                scaleFactor = updateData.getScaleFactor().y;

            // для каждого значения существуют линии сетки и подпись
            GlPolygonLine coordinateSystemLines = buffer.getGraphCoordinateSystemLines();
            ArrayList<GlLabelInfo> gridLabelInfo = buffer.getGridLabelInfo();

            // Screen position along the axis, derived from the visible min, the default step and
            // step count, the scale factor and the margin.
            double valueCoordinate = Util.getValueCoordinate(orientation, Util.realFrequencyToVirtual(buffer, value),
                    min, defaultStep, defaultStepCount, scaleFactor, margin);
            // abs makes negative values classify like positive ones. With step 100: 200 and -200
            // give 0 and get a full tick with a label, 150 gives 50 and equals step / 2.0 for a
            // medium tick, and 130 gives a small tick. With an odd step no long remainder equals
            // step / 2.0, so no medium ticks appear.
            long valueReminder = Math.abs(value % step);
            if (valueReminder == 0 || valueReminder == step) {
                // полная линия и подпись значения
                calculateBigSegmentation(coordinateSystemLines, orientation, valueCoordinate, margin);
                calculateGridLine(coordinateSystemLines, orientation, valueCoordinate, margin);

                // The divider scales raw values into display units. Whole results use the
                // short-format string resource and fractional ones String.valueOf: 2500000 over
                // 1000000 prints as "2.5", while 3000000 gives 3.0 and goes through the resource
                // format.
                double divider = _settingsManager.getDivider(orientation);
                String formatValue;

                double doubleValue = value / divider;
                if (doubleValue == Math.round(doubleValue)) {
                    formatValue = String.format(_settingsManager.getContext()
                            .getString(R.string.graph_view_coordinate_label_short_format), doubleValue);
                } else
                    formatValue = String.valueOf(doubleValue);
                double x = 0.0;
                double y = 0.0;
                double labelWidth = 0.0;
                double labelHeight = 0.0;

                // Without a font manager the label size counts as zero, which only changes where
                // the label is placed.
                if (_fontLabelManager != null) {
                    labelWidth = _fontLabelManager.getTextWidth(formatValue);
                    labelHeight = _fontLabelManager.getHeight();
                }

                // A horizontal-axis label starts one space width right of the tick and sits below
                // the bottom edge by the small tick length plus the label height. A vertical-axis
                // label ends the small tick length left of the left edge, at the tick's position.
                if (orientation == OrientationEnum.HORIZONTAL) {
                    x = valueCoordinate + _gridLabelManagerSpaceLength;
                    y = margin.bottom - _settingsManager.getMinSegmentationLength() - labelHeight;
                } else if (orientation == OrientationEnum.VERTICAL) {
                    x = margin.left - labelWidth - _settingsManager.getMinSegmentationLength();
                    y = valueCoordinate;
                }
                calculateCoordinateSystemLabel(gridLabelInfo, x, y, formatValue);
            } else if (valueReminder == step / 2.0) {
                // средняя засечка
                calculateMiddleSegmentation(coordinateSystemLines, orientation, valueCoordinate, margin);
            } else {
                // малая засечка
                calculateMinSegmentation(coordinateSystemLines, orientation, valueCoordinate, margin);
            }
        }
    }


    /**
     * Draws a thick tick as three parallel segments one unit apart, centred on the coordinate and
     * given as start and end vertex pairs. Each runs outward from the plot edge by the big tick
     * length: below the bottom edge for the horizontal axis, left of the left edge for the
     * vertical one.
     */
    protected void calculateBigSegmentation(GlPolygonLine coordinateSystemLines, int orientation, double valueCoordinate, Margin margin) {
        if (coordinateSystemLines != null && margin != null) {
            if (orientation == OrientationEnum.HORIZONTAL) {
                coordinateSystemLines.addVertexes(valueCoordinate - 1.0f, margin.bottom, 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate - 1.0f, margin.bottom - _settingsManager.getBigSegmentationLength(), 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate, margin.bottom, 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate, margin.bottom - _settingsManager.getBigSegmentationLength(), 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate + 1.0f, margin.bottom, 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate + 1.0f, margin.bottom - _settingsManager.getBigSegmentationLength(), 0.0f);
            } else if (orientation == OrientationEnum.VERTICAL) {
                coordinateSystemLines.addVertexes(margin.left, valueCoordinate - 1.0, 0.0f);
                coordinateSystemLines.addVertexes(margin.left - _settingsManager.getBigSegmentationLength(), valueCoordinate - 1.0f, 0.0);
                coordinateSystemLines.addVertexes(margin.left, valueCoordinate, 0.0f);
                coordinateSystemLines.addVertexes(margin.left - _settingsManager.getBigSegmentationLength(), valueCoordinate, 0.0f);
                coordinateSystemLines.addVertexes(margin.left, valueCoordinate + 1.0f, 0.0f);
                coordinateSystemLines.addVertexes(margin.left - _settingsManager.getBigSegmentationLength(), valueCoordinate + 1.0f, 0.0f);
            }
        }
    }

    /**
     * Draws a dashed grid line across the plot through the tick. The span is split into count * 2
     * - 1 equal pieces and every even-numbered piece is drawn. With count 5 and a span of 90,
     * pieces are 10 long and the dashes cover 0-10, 20-30 and so on up to 80-90, so the line
     * begins and ends with a dash. A count of 0 gives a loop bound of -1, so nothing is drawn.
     */
    protected void calculateGridLine(GlPolygonLine coordinateSystemLines, int orientation, double valueCoordinate, Margin margin) {
        if (margin != null) {
            int verticalGridCount = _settingsManager.getVerticalGridLineCount();
            int horizontalGridCount = _settingsManager.getHorizontalGridLineCount();
            boolean showVerticalGrid = _settingsManager.getShowVerticalGridLines();
            boolean showHorizontalGrid = _settingsManager.getShowHorizontalGridLines();
            double lineLength;
            if (orientation == OrientationEnum.HORIZONTAL)
                lineLength = (margin.top - margin.bottom) / (verticalGridCount * 2 - 1);
            else
                lineLength = (margin.right - margin.left) / (horizontalGridCount * 2 - 1);

            // Horizontal-axis ticks produce vertical lines, so they use the vertical count and
            // show flag; vertical-axis ticks use the horizontal ones.
            if (orientation == OrientationEnum.HORIZONTAL && showVerticalGrid) {
                for (int i = 0; i < verticalGridCount * 2 - 1; i += 2) {
                    double y = margin.bottom + i * lineLength;
                    coordinateSystemLines.addVertexes(valueCoordinate, y, 0.0);
                    coordinateSystemLines.addVertexes(valueCoordinate, y + lineLength, 0.0);
                }
            } else if (orientation == OrientationEnum.VERTICAL && showHorizontalGrid) {
                for (int i = 0; i < horizontalGridCount * 2 - 1; i += 2) {
                    double x = margin.left + i * lineLength;
                    coordinateSystemLines.addVertexes(x, valueCoordinate, 0.0);
                    coordinateSystemLines.addVertexes(x + lineLength, valueCoordinate, 0.0);
                }
            }
        }
    }

    /**
     * Medium tick: two segments, at the coordinate and one unit before it, so it is wider than a
     * small tick and narrower than a big one.
     */
    protected void calculateMiddleSegmentation(GlPolygonLine coordinateSystemLines, int orientation, double valueCoordinate, Margin margin) {
        if (coordinateSystemLines != null && margin != null) {
            if (orientation == OrientationEnum.HORIZONTAL) {
                coordinateSystemLines.addVertexes(valueCoordinate, margin.bottom, 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate, margin.bottom - _settingsManager.getMiddleSegmentationLength(), 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate - 1.0f, margin.bottom, 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate - 1.0f, margin.bottom - _settingsManager.getMiddleSegmentationLength(), 0.0f);
            } else if (orientation == OrientationEnum.VERTICAL) {
                coordinateSystemLines.addVertexes(margin.left, valueCoordinate, 0.0f);
                coordinateSystemLines.addVertexes(margin.left - _settingsManager.getMiddleSegmentationLength(), valueCoordinate, 0.0f);
                coordinateSystemLines.addVertexes(margin.left, valueCoordinate - 1.0f, 0.0f);
                coordinateSystemLines.addVertexes(margin.left - _settingsManager.getMiddleSegmentationLength(), valueCoordinate - 1.0f, 0.0f);
            }
        }
    }

    /**
     * Small tick: a single segment. Its length is also the gap used to offset labels from the
     * axis.
     */
    protected void calculateMinSegmentation(GlPolygonLine coordinateSystemLines, int orientation, double valueCoordinate, Margin margin) {
        if (coordinateSystemLines != null && margin != null) {
            if (orientation == OrientationEnum.HORIZONTAL) {
                coordinateSystemLines.addVertexes(valueCoordinate, margin.bottom, 0.0f);
                coordinateSystemLines.addVertexes(valueCoordinate, margin.bottom - _settingsManager.getMinSegmentationLength(), 0.0f);
            } else if (orientation == OrientationEnum.VERTICAL) {
                coordinateSystemLines.addVertexes(margin.left, valueCoordinate, 0.0f);
                coordinateSystemLines.addVertexes(margin.left - _settingsManager.getMinSegmentationLength(), valueCoordinate, 0.0f);
            }
        }
    }

    /**
     * Labels are only recorded here. showCoordinateSystemLabels draws them later, through show.
     */
    protected void calculateCoordinateSystemLabel(ArrayList<GlLabelInfo> gridLabelInfo, double valueCoordinateX, double valueCoordinateY, String value) {
        GlLabelInfo glLabelInfo = new GlLabelInfo(value, valueCoordinateX, valueCoordinateY);
        gridLabelInfo.add(glLabelInfo);
    }

    /**
     * Rebuilds the border from the settings' absolute margin, not the update data's margin used
     * for ticks. The left and right edges extend below the bottom by the big tick length, and the
     * bottom and top edges extend left of the left edge by the same length, so the frame reaches
     * as far out as a big tick. It is prepared here because update prepares only the tick and
     * separator containers.
     */
    protected void updateBorder(RenderingBuffer buffer) {
        if (buffer != null) {
            final GlPolygonLine border = buffer.getGraphBorder();
            border.clear();
            Margin margin = _settingsManager.getAbsMargin();
            border.addVertexes(margin.left, margin.top, 0.0);
            border.addVertexes(margin.left, margin.bottom - _settingsManager.getBigSegmentationLength(), 0.0);
            border.addVertexes(margin.right, margin.top, 0.0);
            border.addVertexes(margin.right, margin.bottom - _settingsManager.getBigSegmentationLength(), 0.0);
            border.addVertexes(margin.left - _settingsManager.getBigSegmentationLength(), margin.bottom, 0.0);
            border.addVertexes(margin.right, margin.bottom, 0.0);
            border.addVertexes(margin.left - _settingsManager.getBigSegmentationLength(), margin.top, 0.0);
            border.addVertexes(margin.right, margin.top, 0.0);
            border.prepareToDraw();
        }
    }

    /**
     * Adds a vertical separator at a merged range's start frequency. The frequency is converted to
     * virtual units and compared with the visible horizontal bounds, and nothing is drawn outside
     * them. Positioning always uses the x parameters.
     */
    protected void calculateRangeSegmentation(RenderingBuffer buffer, long freq) {
        if (buffer != null) {
            RenderingBufferUpdateData updateData = buffer.getUpdateData();
            Margin margin = updateData.getAbsMargin();
            if (margin != null) {
                GlPolygonLine rangeSeparatorsLines = buffer.getGraphCoordinateSystemRangeSeparatorsLines();
                long min = updateData.getMin().x;
                long max = updateData.getMax().x;
                long step = updateData.getDefaultStep().x;
                double coordinateSystemStepsCount = updateData.getDefaultStepCount().x;
                double scaleFactor = updateData.getScaleFactor().x;
                double valueCoordinate;

                freq = Util.realFrequencyToVirtual(buffer, freq);

                if (freq >= min && freq <= max) {
                    valueCoordinate = Util.getValueCoordinate(OrientationEnum.HORIZONTAL, freq, min, step,
                            coordinateSystemStepsCount, scaleFactor, margin);

                    double labelHeight = 0.0;

                    if (_fontLabelManager != null) {
                        labelHeight = _fontLabelManager.getHeight();
                    }

                    // The separator starts below the bottom edge by the big tick length plus the
                    // label height, so it crosses the label row, and it runs up to the top edge.
                    rangeSeparatorsLines.addVertexes(valueCoordinate, margin.bottom - _settingsManager.getBigSegmentationLength() - labelHeight, 0.0);
                    rangeSeparatorsLines.addVertexes(valueCoordinate, margin.top, 0.0);
                }
            }
        }
    }

    /**
     * Draws the border, then the tick and grid lines, then the separators if present, and the
     * labels last so they sit on top. Nothing is drawn when the border, the lines or the label
     * list is null.
     */
    public void show(GlPolygonLine graphBorder, GlPolygonLine graphCoordinateSystemLines, GlPolygonLine graphCoordinateSystemRangeSeparatorsLines, ArrayList<GlLabelInfo> gridLabelInfo, float[] projectionAndViewMatrix) {
        if (graphBorder != null && graphCoordinateSystemLines != null && gridLabelInfo != null) {
            // подписи выводятся из копии списка
            ArrayList<GlLabelInfo> activeGridLabelInfo = (ArrayList<GlLabelInfo>) gridLabelInfo.clone();
            graphBorder.draw(projectionAndViewMatrix);
            graphCoordinateSystemLines.draw(projectionAndViewMatrix);
            if (graphCoordinateSystemRangeSeparatorsLines != null)
                graphCoordinateSystemRangeSeparatorsLines.draw(projectionAndViewMatrix);
            showCoordinateSystemLabels(activeGridLabelInfo, projectionAndViewMatrix);
        }
    }

    /**
     * Wraps all label draws in one begin and end pair on the font manager, using the inherited
     * font colour. Null entries are skipped, and nothing happens without a font manager.
     */
    @SuppressWarnings("unchecked")
    protected void showCoordinateSystemLabels(@SuppressWarnings("rawtypes") ArrayList gridLabelInfo, float[] projectionAndViewMatrix) {
        if (_fontLabelManager != null) {
            _fontLabelManager.begin(_fontColorRed, _fontColorGreen, _fontColorBlue, _fontColorAlpha, projectionAndViewMatrix);
            for (int i = 0; i < gridLabelInfo.size(); i++) {
                GlLabelInfo glLabelInfo = (GlLabelInfo) gridLabelInfo.get(i);
                if (glLabelInfo != null)
                    _fontLabelManager.draw(glLabelInfo.text, glLabelInfo.x, glLabelInfo.y);
            }
            _fontLabelManager.end();
        }
    }

    /**
     * Looks up the step array and extrapolates beyond it. The value is taken from the nearest end,
     * then divided or multiplied by 1.5 once per index past that end, rounding each time. With a
     * last entry of 1000 at length 5, index 5 gives 1500 and index 6 gives 2250. With a first
     * entry of 10, index -1 gives 7 and index -2 gives 5, and once the result reaches 1 division
     * keeps it at 1.
     */
    public long getStepByIndex(int orientation, int index) {
        long result;
        if (index < 0)
            result = getStepArrayValue(orientation, 0);
        else if (index >= getStepArrayLength(orientation))
            result = getStepArrayValue(orientation, getStepArrayLength(orientation) - 1);
        else
            result = getStepArrayValue(orientation, index);

        // за пределами массива шагов шаг уменьшается или увеличивается в 1.5 раза на каждый индекс
        if (index < 0) {
            for (int i = 0; i < -index; ++i) {
                result = Math.round(result / 1.5);
            }
        } else if (index >= getStepArrayLength(orientation)) {
            // Runs index - length + 1 times, so index equal to length already gets one
            // multiplication. Math.abs has no effect because index is non-negative in this branch.
            for (int i = 0; i <= Math.abs(index) - getStepArrayLength(orientation); ++i) {
                result = Math.round(result * 1.5);
            }
        }

        return result;
    }

    /**
     * Linear search that returns the first position holding exactly currentStep, or -1. updateStep
     * uses -1 to decide whether to clamp.
     */
    public int getStepIndex(int orientation, long currentStep) {
        int stepArrayLength = getStepArrayLength(orientation);
        int index = -1;
        for (int i = 0; i < stepArrayLength; ++i) {
            long value = getStepArrayValue(orientation, i);
            if (value == currentStep) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The per-orientation step array is owned by the settings manager; this accessor and the next
     * only delegate to it.
     */
    public int getStepArrayLength(int orientation) {
        return _settingsManager.getStepArrayLength(orientation);
    }

    protected long getStepArrayValue(int orientation, int index) {
        return _settingsManager.getStepArrayValue(orientation, index);
    }

    /**
     * Walks upward from index 0 and returns the first step whose estimated grid line count is at
     * most defaultStepCount. With defaultStep 1000, defaultStepCount 10 and scaleFactor 2 the
     * estimate is 5000 / step: step 100 gives 50 and is rejected, step 500 gives 10 and is
     * accepted. Past the array end getStepByIndex keeps multiplying the step by 1.5, so for a
     * positive scale factor the count keeps falling.
     */
    protected long getOptimalStep(int orientation, double scaleFactor, long defaultStep, double defaultStepCount) {
        int stepIndex = 0;
        int gridLineCount = getGridLinesCount(getStepByIndex(orientation, stepIndex), scaleFactor, defaultStep, defaultStepCount);
        while (gridLineCount > defaultStepCount) {
            stepIndex = stepIndex + 1;
            gridLineCount = getGridLinesCount(getStepByIndex(orientation, stepIndex), scaleFactor, defaultStep, defaultStepCount);
        }
        return getStepByIndex(orientation, stepIndex);
    }

    /**
     * Computes defaultStep * defaultStepCount / scaleFactor / step and rounds it to the nearest
     * integer.
     */
    protected int getGridLinesCount(double step, double scaleFactor, long defaultStep, double defaultStepCount) {
        return (int) Math.round(defaultStep * defaultStepCount / scaleFactor / step);
    }
}
