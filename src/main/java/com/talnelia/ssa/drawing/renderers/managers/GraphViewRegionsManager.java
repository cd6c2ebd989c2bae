/*
 * Builds and draws the coloured region bands along the top of the frequency graph, together with
 * their title labels. update first fills the buffer's shared visible-region list through
 * getVisibleRegions. It then turns each visible region into one or more rectangles in the buffer's
 * polygon array, stacked by region level, and stores each label's visibility and position on the
 * region itself. When the view has a frequency merge, regions are tested and drawn piece by piece
 * across the merge ranges and across the gaps before the first range and after the last one. Real
 * frequencies are converted back to virtual screen positions along the way. show and showLabels
 * later draw what update prepared.
 */
package com.talnelia.ssa.drawing.renderers.managers;

import com.talnelia.ssa.drawing.data.Margin;
import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.drawing.renderers.data.Region;
import com.talnelia.ssa.drawing.renderers.data.RenderingBuffer;
import com.talnelia.ssa.drawing.renderers.data.RenderingBufferUpdateData;
import com.talnelia.ssa.drawing.renderers.shapes.GlPolygonArray;
import com.talnelia.ssa.utils.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The GraphViewRegionsManager class manages the regions shown inside the frequency band graph.
 */
public class GraphViewRegionsManager extends BaseGraphViewManager
{
    /**
     * Updates a RenderingBuffer's regions.
     * @param buffer the buffer to update
     */
    @Override
    public void update(RenderingBuffer buffer)
    {
        // When either is missing, the method returns before the clear, so the polygon array keeps
        // its previous contents.
        if (buffer == null || _settingsManager == null) {
            return;
        }

        // Retrieve the polygon array to draw the regions' bounds.
        GlPolygonArray regionPolygonArray = buffer.getRegionPolygonArray();

        // Cleared on each update so that rectangles from an earlier view do not pile up;
        // everything is re-added below.
        regionPolygonArray.clear();

        // Retrieve the update data object.
        RenderingBufferUpdateData updateData = buffer.getUpdateData();

        Margin margin = updateData.getAbsMargin();

        long minX = updateData.getMin().x;
        long maxX = updateData.getMax().x;
        long defaultStep = updateData.getDefaultStep().x;
        double defaultStepCount = updateData.getDefaultStepCount().x;
        double scaleFactor = updateData.getScaleFactor().x;

        // Retrieve the visible regions.
        ArrayList<Region> visibleRegions = getVisibleRegions(buffer);

        // Retrieve and create the region polygons to be drawn.
        if (_fontLabelManager != null && visibleRegions != null) {
            // Each level gets a band twice the label font height. With a height of 10, level 0
            // spans margin.top to margin.top - 20, and level 1 spans margin.top - 20 to margin.top
            // - 40.
            double levelDelta = _fontLabelManager.getHeight() * 2.0F;

            // These hold minX and maxX converted by virtualFrequencyToReal, so they can be
            // compared with merge ranges and region frequencies in real terms.
            long virtualMinX = Util.virtualFrequencyToReal(buffer, minX);
            long virtualMaxX = Util.virtualFrequencyToReal(buffer, maxX);
            FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

            for (int i = 0; i < visibleRegions.size(); i++) {
                Region region = visibleRegions.get(i);

                if (region == null) {
                    continue;
                }

                // Both stay -1 until a piece is placed. After that they mark the left edge of the
                // first piece and the right edge of the last piece, which is the span used to fit
                // the label.
                double regionPolygonStartFrequencyPosition = -1;
                double regionPolygonStopFrequencyPosition = -1;
                int level = region.level;

                // Check if the frequency merge is of interest.
                if (frequencyMerge == null) {
                    // No frequency merge, simply draw the polygons on the top of the screen.
                    long startFrequency = (region.startFrequency > minX) ? region.startFrequency : minX;
                    long stopFrequency = (region.stopFrequency < maxX) ? region.stopFrequency : maxX;

                    // Calculate the polygon's x positions on the screen.
                    double startFrequencyPosition = Util.getValueXPosition(startFrequency, minX, defaultStep, defaultStepCount,
                            scaleFactor, margin);

                    double stopFrequencyPosition = Util.getValueXPosition(stopFrequency, minX, defaultStep, defaultStepCount,
                            scaleFactor, margin);

                    regionPolygonStartFrequencyPosition = startFrequencyPosition;
                    regionPolygonStopFrequencyPosition = stopFrequencyPosition;

                    // The two points are opposite corners of the rectangle, whose height is one
                    // level band. The region was first clamped to minX and maxX so the rectangle
                    // stops at the view edges.
                    PointD point1 = new PointD(startFrequencyPosition, margin.top - level * levelDelta);
                    PointD point2 = new PointD(stopFrequencyPosition, margin.top - (level + 1) * levelDelta);

                    regionPolygonArray.addPolygon(point1, point2, region.getColor());
                }
                else {
                    // Draw a polygon piece for each merge range, plus the ranges before the first and after the last one.
                    for (int j = -1; j <= frequencyMerge.ranges.size(); j++)
                    {
                        // Index -1 and index size stand for the gaps before the first range and
                        // after the last one, so size + 2 pieces are tried. The ranges list must
                        // be non-empty, because both gaps read from it.
                        FrequencyMergeRange range = null;

                        if (j == -1)
                        {
                            // Range before the first merge range.
                            FrequencyMergeRange firstRange = frequencyMerge.ranges.get(0);

                            range = new FrequencyMergeRange();
                            range.setFrequencyOffset(updateData.getFrequencyOffset());
                            range.setStart(virtualMinX);
                            range.setStop(firstRange.getStart());
                        }
                        else if (j == frequencyMerge.ranges.size()) {
                            // Range after the last merge range.
                            FrequencyMergeRange lastRange = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1);

                            range = new FrequencyMergeRange();
                            range.setFrequencyOffset(updateData.getFrequencyOffset());
                            range.setStart(lastRange.getStop());
                            range.setStop(Util.virtualFrequencyToReal(buffer, maxX));
                        }
                        else {
                            range = frequencyMerge.ranges.get(j);
                        }

                        // A piece lying wholly outside the real view bounds adds nothing.
                        if (range == null || range.getStop() < virtualMinX || range.getStart() > virtualMaxX) {
                            continue;
                        }

                        // The range is clipped to the view here, and the region is clipped to this
                        // window below.
                        long localMinX = (range.getStart() > virtualMinX) ? range.getStart() : virtualMinX;
                        long localMaxX = (range.getStop() < virtualMaxX) ? range.getStop() : virtualMaxX;

                        // Do not draw regions which are not visible at all.
                        if (!regionVisibleInRange(region, range.getStart(), range.getStop())) {
                            continue;
                        }

                        long startFrequency = (region.startFrequency > localMinX) ? region.startFrequency : localMinX;
                        long stopFrequency = (region.stopFrequency < localMaxX) ? region.stopFrequency : localMaxX;
                        // The width is kept in real units. Only the start is converted and the
                        // stop is re-derived from it, so a piece keeps its width. Example: a
                        // region from 1000 to 1500 in a window from 1200 to 2000 gives a piece
                        // from 1200 to 1500, 300 wide.
                        long rangeFrequency = stopFrequency - startFrequency;

                        // Convert real frequencies to virtual frequencies.
                        startFrequency = Util.realFrequencyToVirtual(buffer, startFrequency);
                        stopFrequency = startFrequency + rangeFrequency;

                        // Create the polygon.
                        double startFrequencyPosition = Util.getValueXPosition(startFrequency, minX, defaultStep, defaultStepCount,
                                scaleFactor, margin);

                        double stopFrequencyPosition = Util.getValueXPosition(stopFrequency, minX, defaultStep, defaultStepCount,
                                scaleFactor, margin);

                        // Only the first placed piece sets the left edge, while every piece moves
                        // the right edge, so gaps between merge ranges fall inside the label span.
                        if (regionPolygonStartFrequencyPosition == -1) {
                            regionPolygonStartFrequencyPosition = startFrequencyPosition;
                        }

                        regionPolygonStopFrequencyPosition = stopFrequencyPosition;

                        PointD point1 = new PointD(startFrequencyPosition, margin.top - level * levelDelta);
                        PointD point2 = new PointD(stopFrequencyPosition, margin.top - (level + 1) * levelDelta);

                        regionPolygonArray.addPolygon(point1, point2, region.getColor());
                    }
                }

                // Update the labels' alignments.
                String title = region.title;

                Charset.forName("UTF-8").encode(title);

                float titleLength = _fontLabelManager.getLength(title);

                // When no piece was placed, both edges are still -1, so the span is 0 and any
                // title with a positive length is hidden.
                double xDelta = regionPolygonStopFrequencyPosition - regionPolygonStartFrequencyPosition;

                if (titleLength > xDelta) {
                    region.labelVisible = false;
                }
                else
                {
                    region.labelVisible = true;
                    // Centres the title in the span. For a span from 100 to 300 and a title 60
                    // long, x is 100 + 100 - 30 = 170.
                    region.labelXPos = xDelta / 2.0 + regionPolygonStartFrequencyPosition - titleLength / 2.0;
                    // A band is twice the font height h, so this reduces to margin.top - level *
                    // levelDelta - 1.5 * h. With h at 10 and level 1, that gives margin.top - 35.
                    region.labelYPos = margin.top - level * levelDelta - (((level + 1) * levelDelta - level * levelDelta
                            - _fontLabelManager.getHeight()) / 2.0 + _fontLabelManager.getHeight());
                }
            }
        }

        // Runs on every update that passes the first check, even when no polygon was added, so the
        // array is prepared after the clear.
        regionPolygonArray.prepareToDraw();
    }

    /**
     * Rebuilds and returns the buffer's own visible-region list, not a copy. It returns null when
     * the buffer, the settings, the update data or the selected region list is missing, and in
     * that case the previous list is left as it was.
     */
    protected ArrayList<Region> getVisibleRegions(RenderingBuffer buffer)
    {
        if (buffer == null || _settingsManager == null) {
            return null;
        }

        RenderingBufferUpdateData updateData = buffer.getUpdateData();

        if (updateData == null) {
            return null;
        }

        // Retrieve the regions to be shown.
        ArrayList<Region> regions;

        // When this setting is on, the file's regions replace the configured ones entirely.
        if (_settingsManager.getUseRegionsFromFile()) {
            regions = _settingsManager.getRegionsFromFile();
        }
        else {
            regions = _settingsManager.getRegions();
        }

        if (regions == null) {
            return null;
        }

        long minX = updateData.getMin().x;
        long maxX = updateData.getMax().x;

        ArrayList<Region> visibleRegions = buffer.getVisibleRegions();
        visibleRegions.clear();

        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

        if (frequencyMerge == null) {
            // Without a frequency merge the check is simple. For each Region item: is it visible?
            for (int i = 0; i < regions.size(); i++)
            {
                Region region = regions.get(i);

                if (region == null) {
                    continue;
                }

                // The bounds are strict, so a region that only touches an edge is not visible. For
                // a view from 100 to 200, a region from 200 to 300 is left out.
                if (region.startFrequency < maxX && region.stopFrequency > minX) {
                    visibleRegions.add(region);
                }
            }
        }
        else {
            // With a frequency merge, check each region against the merge ranges.
            long virtualMinX = Util.virtualFrequencyToReal(buffer, minX);
            long virtualMaxX = Util.virtualFrequencyToReal(buffer, maxX);

            for (int i = 0; i < regions.size(); i++)
            {
                Region region = regions.get(i);

                if (region == null) {
                    continue;
                }

                boolean visible = false;

                for (int j = 0; j < frequencyMerge.ranges.size(); j++) {
                    if (visible) {
                        // One region range is enough, this region is drawn.
                        break;
                    }

                    FrequencyMergeRange range = frequencyMerge.ranges.get(j);

                    // Ranges wholly outside the real view bounds are skipped.
                    if (range == null || range.getStop() < virtualMinX || range.getStart() > virtualMaxX) {
                        continue;
                    }

                    long realMinX = Util.virtualFrequencyToReal(buffer, minX);
                    long realMaxX = Util.virtualFrequencyToReal(buffer, maxX);

                    long localMinX = (range.getStart() > realMinX) ? range.getStart() : realMinX;
                    long localMaxX = (range.getStop() < realMaxX) ? range.getStop() : realMaxX;

                    visible = regionVisibleInRange(region, localMinX, localMaxX);

                    // Check the ranges before the first and after the last merge range.
                    if (!visible) {
                        // The gap before the first range runs from the view's left bound to that
                        // range's start.
                        if (j == 0) {
                            FrequencyMergeRange virtualRange = new FrequencyMergeRange();
                            virtualRange.setFrequencyOffset(updateData.getFrequencyOffset());
                            virtualRange.setStart(realMinX);
                            virtualRange.setStop(range.getStart());

                            visible = regionVisibleInRange(region, virtualRange.getStart(),virtualRange.getStop());
                        }
                        if (!visible && j == (frequencyMerge.ranges.size() - 1)) {
                            FrequencyMergeRange virtualRange = new FrequencyMergeRange();
                            virtualRange.setFrequencyOffset(updateData.getFrequencyOffset());
                            virtualRange.setStart(range.getStop());
                            virtualRange.setStop(realMaxX);

                            // When the last range ends past the view, the gap would be inverted.
                            // Collapsing it to an empty span at realMaxX leaves visible only a
                            // region that covers that point.
                            if (virtualRange.getStart() > virtualRange.getStop()) {
                                virtualRange.setStart(virtualRange.getStop());
                            }

                            visible = regionVisibleInRange(region, virtualRange.getStart(),virtualRange.getStop());
                        }
                    }
                }

                if (visible) {
                    visibleRegions.add(region);
                }
            }
        }

        return visibleRegions;
    }

    /**
     * Returns true when the region covers start, or when it begins at or after start but before
     * stop; merely touching an end does not count. For a range from 100 to 200, a region from 150
     * to 300 is visible, while regions from 50 to 100 and from 200 to 250 are not.
     */
    protected boolean regionVisibleInRange(Region region, long start, long stop)
    {
        return (region.startFrequency <= start && region.stopFrequency > start) ||
                (region.startFrequency >= start && region.startFrequency < stop);
    }

    /**
     * Shows the regions in a RenderingBuffer on the screen.
     * @param regionPolygonArray the RenderingBuffer's region polygon
     */
    public void show(GlPolygonArray regionPolygonArray, ArrayList<Region> visibleRegions, float[] projectionAndViewMatrix)
    {
        if (regionPolygonArray != null && visibleRegions != null && _settingsManager != null &&
            _settingsManager.getShowRegions()) {
            // Draws the rectangles prepared by the last update call.
            regionPolygonArray.draw(projectionAndViewMatrix);

            showLabels(visibleRegions, projectionAndViewMatrix);
        }
    }

    protected void showLabels(ArrayList<Region> visibleRegions, float[] projectionAndViewMatrix)
    {
        if (visibleRegions != null && _fontLabelManager != null && _settingsManager != null && _settingsManager.getShowRegions()) {
            // begin and end bracket all label draws in one pass with the manager's font colour.
            _fontLabelManager.begin(_fontColorRed, _fontColorGreen, _fontColorBlue, _fontColorAlpha, projectionAndViewMatrix);

            for (int i = 0; i < visibleRegions.size(); i++)
            {
                Region region = visibleRegions.get(i);

                // Only labels that update found room for are drawn, at the positions update stored
                // on each region.
                if (region != null && region.labelVisible) {
                    String title = region.title;
                    Charset.forName("UTF-8").encode(title);
                    _fontLabelManager.draw(title, region.labelXPos, region.labelYPos);
                }
            }

            _fontLabelManager.end();
        }
    }
}
