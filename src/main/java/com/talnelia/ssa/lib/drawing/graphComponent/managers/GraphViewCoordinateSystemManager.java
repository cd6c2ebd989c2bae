/*
 * Builds the vertex lists and text labels for a graph's coordinate system into a RenderingBuffer,
 * then draws them through the GL shapes renderer and the font label managers. The public
 * update(buffer) clears every output list and decides the layout. Without split view it uses one
 * graph area; with split view and several frequency-merge ranges it uses a two-row grid of cells,
 * one per range. For each area it adds the border, axis ticks, dashed grid lines and tick labels
 * on both axes. It then adds the generator and dynamic-range-exceeded labels with their background
 * polygons, and prepares the line models for drawing. show and showGeneratorLabels later draw what
 * update stored. The tick step is picked from the settings step array, clamped, and written back
 * to the settings so later frames reuse it.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers;

import com.talnelia.ssa.lib.drawing.data.LabelInfo;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IFontLabelManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IGLShapesRenderer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.drawing.shapes.DynamicRangeExceededLabelsPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.GeneratorLabelsPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonLineModel;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.components.data.TrackingGeneratorMode;
import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

/**
 * Keeps the three extra label managers given to init next to the base class state. Every method
 * reads the settings manager and font managers, so init must run before update or any draw call.
 */
public class GraphViewCoordinateSystemManager extends BaseGraphViewManager
{
    private final static String TAG = GraphViewCoordinateSystemManager.class.getSimpleName();

    /**
     * Width of one space in the grid label font. Horizontal tick labels are shifted right of their
     * tick by this amount.
     */
    private double _gridLabelManagerSpaceLength;
    IFontLabelManager _generatorLabelsFontLabelManager;
    IFontLabelManager _dynamicRangeExceededLabelsFontLabelManager;
    IFontLabelManager _generatorValueLabelsFontLabelManager;
    
    public GraphViewCoordinateSystemManager()
    {
    }

    /**
     * The base init runs first. The null check below reads _fontLabelManager after it, so the
     * space width is measured with the manager the base call left in place.
     */
    public void init(SettingsManager sm, IFontLabelManager flm, IFontLabelManager glm, IFontLabelManager drelm, IFontLabelManager gvlm, IGLShapesRenderer gsm)
    {
        super.init(sm, flm, gsm);

        this._generatorLabelsFontLabelManager=glm;
        this._dynamicRangeExceededLabelsFontLabelManager=drelm;
        this._generatorValueLabelsFontLabelManager=gvlm;
        
        if (this._fontLabelManager != null)
        {
            this._gridLabelManagerSpaceLength = _fontLabelManager.getLength(" ");
        }
        else
        {
            // With no grid font manager, a fixed width of 4 units is used in place of the measured
            // space width.
            this._gridLabelManagerSpaceLength = 4;
        }
    }

    /**
     * Rebuilds all coordinate-system geometry and labels for one frame. If the buffer or the total
     * margin is null it returns at once, and the buffer keeps the previous frame's content.
     */
    @Override
    public void update(
        RenderingBuffer buffer)
    {
        if(buffer==null)
            return;

        Margin totalMargin = _settingsManager.getTotalMargin();

        if(totalMargin==null)
            return;

        PolygonLineModel coordinateSystemLines = buffer.getGraphCoordinateSystemLines();
        PolygonLineModel rangeSeparatorsLines = buffer.getGraphCoordinateSystemRangeSeparatorsLines();
        PolygonLineModel generatorCenterLines = buffer.getGraphCoordinateSystemGeneratorCenterLines();

        ArrayList<LabelInfo> gridLabelInfo = buffer.getGridLabelInfo();
        ArrayList<LabelInfo> generatorLabels = buffer.getGeneratorLabels();
        ArrayList<LabelInfo> dynamicRangeExceededLabels = buffer.getDynamicRangeExceededLabels();
        ArrayList<LabelInfo> generatorValueLabels = buffer.getGeneratorValueLabels();
        
        GeneratorLabelsPolygonFigureModel generatorLabelsCanvasPolygonLine = buffer.getGeneratorLabelsCanvasPolygonLine();
        DynamicRangeExceededLabelsPolygonFigureModel dynamicRangeExceededLabelsCanvasPolygonLine = buffer.getDynamicRangeExceededLabelsCanvasPolygonLine();

        //clear old data
        coordinateSystemLines.clear();
        rangeSeparatorsLines.clear();
        generatorCenterLines.clear();
        gridLabelInfo.clear();
        generatorLabels.clear();
        dynamicRangeExceededLabels.clear();
        generatorValueLabels.clear();
        // The background polygons are cleared as well. Otherwise a generator or dynamic-range box
        // from an earlier frame would stay on screen after its label is no longer produced.
        generatorLabelsCanvasPolygonLine.clear();
        dynamicRangeExceededLabelsCanvasPolygonLine.clear();

        PolygonLineModel border = null;

        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        int changedMask = updateData.getChangedItemsMask();

        // The border is cleared and rebuilt only when the lowest bit of the changed-items mask is
        // set. Otherwise it keeps its old vertices, and border stays null so prepareToDraw is not
        // repeated on it.
        if ((changedMask & 1) != 0)
        {
            border = buffer.getGraphBorder();
            border.clear();
        }

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

        // With no active merge the count stays 1, which keeps the split-grid branch below from
        // running.
        int mergeRangesSize = 1;

        if(frequencyMerge!=null)
        {
            mergeRangesSize = frequencyMerge.ranges.size();
        }

        Margin graphMargin;
        // The grid layout needs an active merge, the split-view setting and more than one range. A
        // merge with a single range is drawn as one area.
        if ((frequencyMerge != null) && (_settingsManager.getFrequencyMergesSplitView()) && (mergeRangesSize!=1))
        {
        	int localMergeRangesSize = mergeRangesSize;
            // Gives the column count as the ceiling of half the range count: 4 ranges give 2
            // columns, 5 ranges give 2 + 1 = 3. Cells are filled row by row, so 5 ranges use three
            // cells in row 0 and two in row 1.
            int columns = Math.round(mergeRangesSize/2) + ((mergeRangesSize % 2 == 0) ? 0:1);
            int rows = 2;
            int currentRange = 0;
        	for (int i=0;i<rows;i++)
        	{
        		for(int j=0;j<columns;j++)
        		{
        			currentRange ++;
        			// currentRange counts cells from 1 and is incremented before the check. Cells
        			// past the last range are skipped, such as the sixth cell when there are 5
        			// ranges.
        			if (currentRange>localMergeRangesSize) continue;
        			
        			Margin currentRangeMargin = new Margin();
        			// Each column gets an equal share of the total width. With left 0, right 900
        			// and 3 columns, column 1 spans 300 to 600.
        			currentRangeMargin.setLeft(totalMargin.getLeft() + (totalMargin.getRight()-totalMargin.getLeft()) / columns * j);
        			currentRangeMargin.setRight(currentRangeMargin.getLeft() + (totalMargin.getRight()-totalMargin.getLeft()) / columns);
        			// Top is the larger y value, so rows go downward from it. With top 400, bottom
        			// 0 and 2 rows, row 0 spans 400 to 200 and row 1 spans 200 to 0.
        			currentRangeMargin.setTop(totalMargin.getTop() - (totalMargin.getTop() - totalMargin.getBottom()) / rows * i);
        			currentRangeMargin.setBottom(currentRangeMargin.getTop() - (totalMargin.getTop() - totalMargin.getBottom()) / rows);

        			// The cell rectangle is passed with the settings to
        			// Util.recalculateGraphMargin. The result is the area in which this range's
        			// axes, ticks and border are drawn.
        			graphMargin = Util.recalculateGraphMargin(currentRangeMargin, _settingsManager);
        			
        			// The range index is zero-based, so cell 1 draws range 0.
        			update(buffer, graphMargin, currentRange-1);
        			// The generator label is added once, in the first cell of the second row. That
        			// cell always exists, because there are at least two ranges here.
        			if (i==1 && j==0)
        			{
        		        updateGeneratorLabel(buffer, graphMargin);
        			}
        		}
        	}
        }
        else
        {
        	// Single-area layout. An index of -1 tells the per-area code to use the visible
        	// minimum and maximum from the update data and not a merge range.
        	update(buffer, _settingsManager.getGraphMargin(), -1);
            updateGeneratorLabel(buffer, _settingsManager.getGraphMargin());
        }

        // The dynamic-range warning is positioned from the total margin, not from a cell, so in
        // split view it is centred on the whole view.
        updateDynamicRangeExceededLabel(buffer, _settingsManager.getTotalMargin());
        
        // border is non-null only when it was cleared and refilled above.
        if (border != null)
        {
            border.prepareToDraw();
        }
        
        // prepareToDraw is called after every vertex of the frame has been added, including those
        // from each split cell.
        coordinateSystemLines.prepareToDraw();
        rangeSeparatorsLines.prepareToDraw();
        generatorCenterLines.prepareToDraw();
        generatorLabelsCanvasPolygonLine.prepareToDraw();
        dynamicRangeExceededLabelsCanvasPolygonLine.prepareToDraw();
    }

    /**
     * Adds the border for one area, then the ticks and labels along both axes. In split view each
     * cell appends its own border to the shared border model, which was cleared only once. An
     * exception is logged at info level, and if it comes from the horizontal pass the vertical
     * pass for that area is skipped.
     */
    private void update(
        RenderingBuffer buffer, Margin graphMargin, int rangeIndex)
    {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();

        if (updateData == null)
        {
            return;
        }

        int changedMask = updateData.getChangedItemsMask();

        if ((changedMask & 1) != 0)
        {
            updateBorder(buffer, graphMargin);
        }

        try
        {
            update(buffer, OrientationEnum.HORIZONTAL, graphMargin, rangeIndex);
            update(buffer, OrientationEnum.VERTICAL, graphMargin, rangeIndex);
        }
        catch (Exception e)
        {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Adds ticks, grid lines and labels along one axis of one area. There are two paths: a walk
     * over each merge range in real frequency when a merge is active outside split view, or a
     * plain walk from min to max.
     */
    private void update(
        RenderingBuffer buffer,
        int orientation,  Margin graphMargin, int rangeIndex)
    {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();
        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

        // бьем сетку в области, не попадающие под диапазон, на одинаковые отрезки
        // если установлена настройка - не бьем
        if ((frequencyMerge != null) && (!_settingsManager.getFrequencyMergesSplitView())
            && (orientation!=OrientationEnum.VERTICAL))
        {
            // Step, default step, default step count and scale factor are read from the update
            // data for this axis. They feed the step recalculation and the tick walk.
            long step = 0;

            if (orientation == OrientationEnum.HORIZONTAL)
            {
                step = updateData.getStep().x;
            }
            else
            {
                step = updateData.getStep().y;
            }

            long defaultStep = 0;

            if (orientation == OrientationEnum.HORIZONTAL)
            {
                defaultStep = updateData.getDefaultStep().x;
            }
            else
            {
                defaultStep = updateData.getDefaultStep().y;
            }

            double defaultStepCount = 0;

            if (orientation == OrientationEnum.HORIZONTAL)
            {
                defaultStepCount = updateData.getDefaultStepCount().x;
            }
            else
            {
                defaultStepCount = updateData.getDefaultStepCount().y;
            }

            double scaleFactor = 0;

            if (orientation == OrientationEnum.HORIZONTAL)
            {
                scaleFactor = updateData.getScaleFactor().x;
            }
            else
            {
                scaleFactor = updateData.getScaleFactor().y;
            }

            boolean updateStep = false;

            if (orientation == OrientationEnum.HORIZONTAL)
            {
                updateStep = updateData.getNeedUpdateHorizontalStep();
            }
            else
            {
                updateStep = updateData.getNeedUpdateVerticalStep();
            }

            // A step that is not positive, or a pending update flag, triggers a new step choice.
            // The new step is stored in the settings so later frames start from it.
            if (step <= 0 || updateStep)
            {
                step = updateStep(orientation, defaultStep, defaultStepCount, scaleFactor);
                _settingsManager.setStep(orientation, step);
            }

            for(int i=0;i<frequencyMerge.ranges.size();i++)
            {
                FrequencyMergeRange range = frequencyMerge.ranges.get(i);
                long rStart = range.getStart();
                long rEnd = range.getStop();
                // The visible X bounds are converted to real frequency. The tick span of each
                // range is then clipped to the part of the range that is visible.
                long virtualMin=Util.virtualFrequencyToReal(buffer, updateData.getMinX());
                long virtualMax=Util.virtualFrequencyToReal(buffer, updateData.getMaxX());
                long i0 = ((rStart>virtualMin) ? rStart:virtualMin);
                long i1 = ((rEnd<virtualMax) ? rEnd:virtualMax);

                // The first range extends down to the visible minimum and the last range up to the
                // visible maximum, so ticks also fill the area before the first range and after
                // the last one.
                if (i==0)
                {
                    i0 = virtualMin;
                }
                if (i==(frequencyMerge.ranges.size() - 1))
                {
                    i1 = virtualMax;
                }

                // Starts from i0 rounded down to a multiple of step and moves in tenths of a step.
                // Only values strictly above i0 are drawn. With step 1000 and i0 2350, the walk
                // starts at 2000 and the first drawn value is 2400.
                for (long l = i0 - i0 % step; l < i1; l += step / 10)
                {
                    if (l > i0)
                    {
                        // Index -1 makes calculateSegmentation use the visible horizontal minimum.
                        // Outside split view it also converts the real value to virtual before
                        // placing it.
                        calculateSegmentation(
                                buffer, orientation, l, step, graphMargin, -1);
                    }
                }
                // Each range after the first gets a separator line at its start frequency.
                if (i!=0)
                    calculateRangeSegmentation(
                            buffer, range.getStart());
            }
            // Returns here so the plain walk below does not add a second set of ticks.
            return;
        }

        // The horizontal bounds come from the update data. The vertical bounds come from the
        // settings for this range index, or for index -1 in the single-area layout.
        long min = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            min = updateData.getMinX();
        }
        else
        {
            min =  _settingsManager.getMin(orientation, rangeIndex);
        }

        long max = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            max = updateData.getMaxX();
        }
        else
        {
            max = _settingsManager.getMax(orientation, rangeIndex);
        }

        long step = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            step = updateData.getStep().x;
        }
        else
        {
            step = updateData.getStep().y;
        }

        long defaultStep = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            defaultStep = updateData.getDefaultStep().x;
        }
        else
        {
            defaultStep = updateData.getDefaultStep().y;
        }

        double defaultStepCount = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            defaultStepCount = updateData.getDefaultStepCount().x;
        }
        else
        {
            defaultStepCount = updateData.getDefaultStepCount().y;
        }

        double scaleFactor = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            scaleFactor = updateData.getScaleFactor().x;
        }
        else
        {
            scaleFactor = updateData.getScaleFactor().y;
        }

        // In split view each cell's horizontal axis spans exactly its own range. scaleFactor
        // becomes defaultStep*defaultStepCount/(max-min) and step becomes the span divided by the
        // count. For a range of 1,000,000 to 2,000,000 with default step 100 and count 10, that
        // gives scaleFactor 0.001 and step 100,000. If this throws, the update-data values remain.
        if ((frequencyMerge != null) && (frequencyMerge.ranges!=null) && (rangeIndex>=0) && (rangeIndex<frequencyMerge.ranges.size())
                && (orientation == OrientationEnum.HORIZONTAL))
        {
        	try
        	{
                
                    FrequencyMergeRange mergeRange = frequencyMerge.ranges.get(rangeIndex);

                    min = mergeRange.getStart();
                    max = mergeRange.getStop();

                    double fullStep = defaultStep * defaultStepCount;

                    double minPerPixel =fullStep/(max - min);
                    scaleFactor = minPerPixel;

                    step = (long)((max-min)/defaultStepCount); 
            		
        	
        	}
        	catch (Exception e)
        	{
        		
        	}
            
        }

        boolean updateStep = false;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            updateStep = updateData.getNeedUpdateHorizontalStep();
        }
        else
        {
            updateStep = updateData.getNeedUpdateVerticalStep();
        }

        // For a split-view cell the per-range step computed above is kept, and the horizontal
        // update flag is ignored. Only a step that is not positive forces a new choice.
        if ((frequencyMerge != null) && (frequencyMerge.ranges!=null) && (_settingsManager.getFrequencyMergesSplitView())
                && (rangeIndex>=0) && (orientation == OrientationEnum.HORIZONTAL))
        {
            updateStep = false;
        }

        if (step <= 0 || updateStep)
        {
            step = updateStep(orientation, defaultStep, defaultStepCount, scaleFactor);
            _settingsManager.setStep(orientation, step);
        }

        // Aligns the walk start to a multiple of step at or below min; Java's % keeps the sign of
        // min. For min 2350 and step 1000, 2350 - 350 = 2000. For min -2350, -350 + 1000 = 650, so
        // 2350 - 650... precisely -2350 - 650 = -3000.
        long i0 = min;

        if (min < 0)
        {
            i0 = min - (min % step + step);
        }
        else
        {
            i0 = min - min % step;
        }

        // Moves in tenths of a step, giving ten tick positions per step. A value equal to min is
        // not drawn; only values strictly above it are.
        for (long l = i0; l < max; l += step / 10)
        {
            if (l > min)
            {
                calculateSegmentation(
                    buffer, orientation, l, step, graphMargin, rangeIndex);
            }
        }
    }

    /**
     * When the settings report that the dynamic range is exceeded, adds a centred warning text
     * with a padded background box. Text width is measured with the generator value font and
     * height with the generator label font. The position uses only the margin's width and height,
     * so it is measured from the origin, not from the margin's left or bottom edge.
     */
    private void updateDynamicRangeExceededLabel 
    (
    		RenderingBuffer buffer, Margin graphMargin
    )
    {
    	if (this._settingsManager.isDynamicRangeExceeded())
    	{
    		String text = StringManager.instance().getString("DynamicRangeExceeded");
    		float length = this._generatorValueLabelsFontLabelManager.getLength(text);
    		double x = (graphMargin.getRight() - graphMargin.getLeft()) / 2 - (length/2);
            double y = (graphMargin.getTop() - graphMargin.getBottom()) / 2 - (this._generatorLabelsFontLabelManager.getCharHeight()/2);
            ArrayList<LabelInfo> dynamicRangeExceededLabels = buffer.getDynamicRangeExceededLabels();
            LabelInfo info = new LabelInfo(text, x, y);
            dynamicRangeExceededLabels.add(info);
          
            DynamicRangeExceededLabelsPolygonFigureModel canvDynamicRangeExceededLabelsPolygonLine = buffer.getDynamicRangeExceededLabelsCanvasPolygonLine(); 
            
            // The box is padded by 1.5 character heights on every side. With a char height of 10
            // it reaches from x-15 to x+length+15, and from y-15 to y+10+15.
            float delta =  this._generatorLabelsFontLabelManager.getCharHeight() * 1.5f;
            
            PointD point1 = new PointD(x-delta, y-delta);
            PointD point2 = new PointD(x+length+delta, y-delta);
            PointD point3 = new PointD(x+length+delta, y+ this._generatorLabelsFontLabelManager.getCharHeight()+delta);
            PointD point4 = new PointD(x-delta, y+ this._generatorLabelsFontLabelManager.getCharHeight()+delta);
          
            // The six points form two triangles, p1-p2-p3 and p3-p4-p1, which share the diagonal
            // and together cover the rectangle.
            canvDynamicRangeExceededLabelsPolygonLine.addPolygonFigure(point1, point2, point3, point3, point4, point1);
    	}
    }
    
    /**
     * Adds generator labels for the current program mode. Plain generator mode gets a centre line
     * and two stacked label/value pairs. The tracking and universal modes get a single footer row
     * with a background box, but only while the generator is on. Other modes add nothing.
     */
    private void updateGeneratorLabel(    	
            RenderingBuffer buffer, Margin graphMargin)
    {
    	int currentProgramMode = ProgramModeManager.getInstance().getProgramMode();
        if (ProgramModeManager.isGenerator(currentProgramMode))
        {
            // Draws a vertical line at the centre frequency from the settings, using the full
            // graph margin from the settings.
            calculateGeneratorCenter(buffer, _settingsManager.getCenterLongValue());

            ArrayList<LabelInfo> generatorLabels = buffer.getGeneratorLabels();

            {
	            // With left 50 and right 850, x is 400 + 100 = 500.
	            double x = (graphMargin.getRight()-graphMargin.getLeft())/2 + 2*graphMargin.getLeft();
	            double y = 0+ (graphMargin.getTop() - graphMargin.getBottom()) / 2;
	            LabelInfo info = new LabelInfo("Frequency:", x, y);
	            
	            // The value is placed one character height below its caption.
	            LabelInfo info2 = new LabelInfo(
	                    prepareGeneratorFrequency(_settingsManager.getTrackingGeneratorFrequencyLongValue()) + " Hz",
	                    x, y - this._generatorLabelsFontLabelManager.getCharHeight());
	
	            generatorLabels.add(info);
	            generatorLabels.add(info2);
            }

            {
            
	            // The level pair sits near the top-left corner, two character heights below the
	            // top and twice the left margin from the origin.
	            double x = 2* graphMargin.getLeft();
	            double y = 0+ (graphMargin.getTop() - (this._generatorLabelsFontLabelManager.getCharHeight()*2));
	            LabelInfo info = new LabelInfo("Level:", x, y);
	            
	            LabelInfo info2 = new LabelInfo(
	                    String.valueOf(_settingsManager.getTrackingGeneratorAmplitude()) + " dB",
	                    x, y - this._generatorLabelsFontLabelManager.getCharHeight());
	
	            generatorLabels.add(info);
	            generatorLabels.add(info2);
            }
            
            
        }
        else if
        (
        	(ProgramModeManager.isTrackingGenerator(currentProgramMode) ||
        	 ProgramModeManager.isTrackingGeneratorBP(currentProgramMode) ||
        	 ProgramModeManager.isTrackingGeneratorCalibrator(currentProgramMode) ||
        	 ProgramModeManager.isTrackingGeneratorWithoutAmplifier(currentProgramMode) ||
        	 ProgramModeManager.isUniversalDevice(currentProgramMode) || 
        	 ProgramModeManager.isUniversalCalibratorDevice(currentProgramMode)) &&
        	 _settingsManager.getGeneratorIsOn()
        )
        {
        	ArrayList<LabelInfo> generatorLabels = buffer.getGeneratorLabels();
        	ArrayList<LabelInfo> generatorValueLabels = buffer.getGeneratorValueLabels();
        	
            // The footer text starts half a character height right of the margin's left edge and
            // 0.3 character heights above its bottom edge.
            double x = graphMargin.getLeft() + this._generatorLabelsFontLabelManager.getCharHeight()*0.5f;
            double y = graphMargin.getBottom() +this._generatorLabelsFontLabelManager.getCharHeight()*0.3f;
            String numLabel = StringManager.instance().getString("Generator") + ": ";
            String freqString="";
            // The level text is taken from getTrackingGeneratorAmplitudeEnum() using the current
            // amplitude. The leading spaces separate it from the segment before it.
            String levelString=
            		"    "+_settingsManager.getTrackingGeneratorAmplitudeEnum().get(_settingsManager.getTrackingGeneratorAmplitude());
            String normalLevelString=
            		"    "+StringManager.instance().getString("NormalizedTrackingGenerator");

            // Picks the normalisation status text. S21 in progress gives the normalizing text.
            // Otherwise, for S11 or SWR, that mode's generator state is checked for short, then
            // open, then load calibration, in that order. If none of them is running, the default
            // normalized text stays.
            if (_settingsManager.getTrackingSettings().isNormalizingInProgress() )
			{
            	if (_settingsManager.getTrackingSettings().isS21MeasurementInProcess())
    			{
    				normalLevelString = "    "+StringManager.instance().getString("NormalizingTrackingGenerator");
    			}
            	else
            	{
            		if ((_settingsManager.getTrackingSettings().isS11MeasurementInProcess())||
                    	(_settingsManager.getTrackingSettings().isSwrMeasurementInProcess()))
    				{
    					TrackingGeneratorMode trackingGeneratorMode;
    					
    					// S11 is checked before SWR, so if both are in progress the S11 mode's
    					// state is used.
    					if (_settingsManager.getTrackingSettings().isS11MeasurementInProcess())
    					{
    						trackingGeneratorMode = _settingsManager.getTrackingSettings().getS11TrackingGeneratorMode();
    					}
    					else
    					{
    						trackingGeneratorMode = _settingsManager.getTrackingSettings().getSwrTrackingGeneratorMode();
    					}
    					
                        if(trackingGeneratorMode.isNormalizationInProgress(NormalizationType.ShortNormalization))
                        {
                        	normalLevelString = "    "+StringManager.instance().getString("ShortCalibrationInProgress");
                        }	             
                        else if(trackingGeneratorMode.isNormalizationInProgress(NormalizationType.OpenNormalization))
                        {    
                        	normalLevelString = "    "+StringManager.instance().getString("OpenCalibrationInProgress");
                        }        
                        else if(trackingGeneratorMode.isNormalizationInProgress(NormalizationType.LoadNormalization))
                        {
                        	normalLevelString = "    "+StringManager.instance().getString("LoadCalibrationInProgress");
                        }
    				}
            	}
			}            
            
            // The frequency segment stays empty when the tracking generator setting is on. When it
            // is off, the frequency is shown grouped in thousands with the Hz label.
            if (!(_settingsManager.getTrackingGenerator()))
            {
	            freqString = "  "+prepareGeneratorFrequency(_settingsManager.getTrackingGeneratorFrequencyLongValue())
	            					+" "+StringManager.instance().getString("Hz_label");
            }
           
            if (_settingsManager.getTrackingGenerator())
            {
                // With the tracking generator on but not working, the level segment is replaced by
                // the off text, which has no leading spaces.
                if (!_settingsManager.getTrackingGeneratorWorking())
                {
            		levelString = StringManager.instance().getString("TrackingGeneratorOff");
                }
            }

            // All segment widths use the value font. One character height is added to the total as
            // padding for the box.
            float numLabelLength = this._generatorValueLabelsFontLabelManager.getLength(numLabel); 
            float freqLabelLength = this._generatorValueLabelsFontLabelManager.getLength(freqString);
            float levelLabelLength = this._generatorValueLabelsFontLabelManager.getLength(levelString);
            float buffer_calib = this._generatorLabelsFontLabelManager.getCharHeight();
            float length = numLabelLength + freqLabelLength + levelLabelLength + buffer_calib;
            
            
            // The normalisation text's width is added only when that segment is shown, under the
            // same condition as at its placement below.
            if (_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized() ||
            		_settingsManager.getTrackingSettings().isNormalizingInProgress())
            {
                float normalLabelLength = this._generatorValueLabelsFontLabelManager.getLength(normalLevelString);
                length = length+normalLabelLength;
            }
            
            // Segments are placed left to right at their cumulative widths. The caption goes to
            // generatorLabels and is drawn with the label font; the values go to
            // generatorValueLabels and are drawn with the value font.
            LabelInfo infoLabel = new LabelInfo(numLabel, x, y);
            LabelInfo infoFrequency = new LabelInfo(freqString, x+numLabelLength, y);
            LabelInfo infoLevels = new LabelInfo(levelString, x+numLabelLength+freqLabelLength, y);
            generatorLabels.add(infoLabel);
            generatorValueLabels.add(infoFrequency);
            generatorValueLabels.add(infoLevels);
            
            if ((_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()||
            		_settingsManager.getTrackingSettings().isNormalizingInProgress()))
            {   	
	            LabelInfo infoNormalized = new LabelInfo(normalLevelString, x+numLabelLength+freqLabelLength+levelLabelLength, y);
	            generatorValueLabels.add(infoNormalized);
            }
            
            GeneratorLabelsPolygonFigureModel canvGeneratorLabelsPolygonLine = buffer.getGeneratorLabelsCanvasPolygonLine();
            
            // The box starts at the margin's bottom-left corner, is length wide and 1.6 character
            // heights tall. The text starts 0.5 character heights in, and the extra character
            // height in length leaves about half a height spare after the text.
            PointD point1 = new PointD(graphMargin.getLeft(), graphMargin.getBottom());
            PointD point2 = new PointD(graphMargin.getLeft()+length, graphMargin.getBottom());
            PointD point3 = new PointD(graphMargin.getLeft()+length, graphMargin.getBottom()+ this._generatorLabelsFontLabelManager.getCharHeight()*1.6f);
            PointD point4 = new PointD(graphMargin.getLeft(), graphMargin.getBottom()+ this._generatorLabelsFontLabelManager.getCharHeight()*1.6f);
            
            canvGeneratorLabelsPolygonLine.addPolygonFigure(point1, point2, point3, point3, point4, point1);        
        }
    }
    
    /**
     * Formats a frequency for display; the result starts with a space, and zero gives an empty
     * string.
     */
    private String prepareGeneratorFrequency(long frequency)
    {
        return makeGood(frequency);
    }
    
    /**
     * Groups the number into thousands, recursing on x/1000 and then appending the last three
     * digits. Every group except the leading one is zero-padded to three digits. 1005 gives " 1
     * 005", and 1234567 gives " 1 234 567". Recursion ends at 0, which returns "".
     */
    private static String makeGood(long x)
    {
        if (x == 0)
            return "";
        String result = makeGood(x/1000);
        long temp = x%1000;
        StringBuilder s = new StringBuilder(String.valueOf(temp));
        if (result.length() > 0)
        {
            while (s.length() < 3)
                s.insert(0, "0");
        }
        return result + " " + s;
    }
    
    /**
     * Chooses a step with getOptimalStep, then clamps it between the first and last entries of the
     * settings step array. This keeps extrapolated values from getStepByIndex out of the result.
     */
    private long updateStep(
        int orientation, long defaultStep, double defaultStepCount, double scaleFactor)
    {
        long step = getOptimalStep(
            orientation, scaleFactor, defaultStep, defaultStepCount);

        int stepArrayLength = getStepArrayLength(orientation);
        long minStep = getStepByIndex(orientation, 0);
        long maxStep = getStepByIndex(orientation, stepArrayLength - 1);

        if (step < minStep)
        {
            step = minStep;
        }

        if (step > maxStep)
        {
            step = maxStep;
        }

        return step;
    }

    /**
     * Places one tick value on the axis and classifies it. A multiple of step gets a big tick, a
     * grid line and a label. A value exactly half-way between multiples gets a middle tick, and
     * anything else gets a minor tick. Because callers move in tenths of a step, step 1000 gives a
     * big tick at 3000, a middle one at 3500 and minor ones at 3100, 3200 and so on.
     */
    private void calculateSegmentation(
        RenderingBuffer buffer,
        int orientation, long value, long step,
        Margin graphMargin, int rangeIndex)
    {
        RenderingBufferUpdateData updateData = buffer.getUpdateData();

        long min = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            min = updateData.getMinX();
        }
        else
        {
            min =  _settingsManager.getMin(orientation, rangeIndex);
        }

        long defaultStep = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            defaultStep = updateData.getDefaultStep().x;
        }
        else
        {
            defaultStep = updateData.getDefaultStep().y;
        }

        double defaultStepCount = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            defaultStepCount = updateData.getDefaultStepCount().x;
        }
        else
        {
            defaultStepCount = updateData.getDefaultStepCount().y;
        }

        double scaleFactor = 0;

        if (orientation == OrientationEnum.HORIZONTAL)
        {
            scaleFactor = updateData.getScaleFactor().x;
        }
        else
        {
            scaleFactor = updateData.getScaleFactor().y;
        }

        FrequencyMerge frequencyMerge = updateData.getFrequencyMerge();

        // In split view with a valid range index, min and scaleFactor are replaced by the range
        // start and the per-range scale, as in update. This maps the range across its cell.
        if ((frequencyMerge != null) && (_settingsManager.getFrequencyMergesSplitView()) &&
                (frequencyMerge.ranges!=null)) 
        {
        	if ((rangeIndex>=0) && (rangeIndex<frequencyMerge.ranges.size() && (orientation == OrientationEnum.HORIZONTAL)))
        	{
	        	try
	        	{
	                
	                    FrequencyMergeRange mergeRange = frequencyMerge.ranges.get(rangeIndex);
	
	                    min =  mergeRange.getStart();
	                    
	                    long max = mergeRange.getStop();
	
	                    double fullStep = defaultStep * defaultStepCount;
	
	                    double minPerPixel =fullStep/(max - min);
	                    scaleFactor = minPerPixel;
	               
	        	}
	        	catch (Exception e)
	        	{
	        		
	        	}
        	}	
            
        }
        
        PolygonLineModel coordinateSystemLines = buffer.getGraphCoordinateSystemLines();
        ArrayList<LabelInfo> gridLabelInfo = buffer.getGridLabelInfo();

        double coord;

        // In split view the value is mapped as it is. Otherwise every value, on either axis, first
        // goes through Util.realFrequencyToVirtual.
        if (_settingsManager.getFrequencyMergesSplitView())
        	{
        		coord = Util.getValueCoordinate(
        				orientation, value, min, defaultStep, defaultStepCount,
        				scaleFactor, graphMargin);	
        	}
        else
        	{
        		coord = Util.getValueCoordinate(
        				orientation, Util.realFrequencyToVirtual(buffer,value), min, defaultStep, defaultStepCount,
        				scaleFactor, graphMargin);	
        	}

        // The absolute value is taken because % keeps the sign of a negative value.
        long abs = Math.abs(value % step);

        if (abs == 0 || abs == step)
        {
            calculateBigSegmentation(
                coordinateSystemLines, orientation, coord, graphMargin);

            calculateGridLine(coordinateSystemLines,orientation, coord, graphMargin); 
            
            // The label shows value divided by the axis divider from the settings. A whole result
            // uses the localised short format; any other result uses String.valueOf. With value
            // 2,500,000 and divider 1,000,000 the text is "2.5".
            double castValue = (double) value / _settingsManager.getDivider(orientation);

            String text;

            if (castValue == Math.round(castValue))
            {
                text = String.format(StringManager.instance().getString(
                    "graph_view_coordinate_label_short_format"), castValue);
            }
            else
            {
                text = String.valueOf(castValue);
            }

            double labelWidth = 0;
            double coordX = 0;
            double coordY = 0;
            double fontHeight = 0;

            if (this._fontLabelManager != null)
            {
                labelWidth = this._fontLabelManager.getTextWidth(text);
                fontHeight= this._fontLabelManager.getHeight();
            }

            // Horizontal labels sit one space right of the tick and below the bottom edge, by the
            // minor tick length plus the font height. Vertical labels sit left of the axis, by
            // their own width plus the minor tick length, at the tick's height.
            if(orientation==OrientationEnum.HORIZONTAL)
            {
                coordX = coord + _gridLabelManagerSpaceLength;
                coordY = graphMargin.getBottom() - _settingsManager.getMinSegmentationLength() - fontHeight;
            }
            else if(orientation==OrientationEnum.VERTICAL)
            {
                coordX = graphMargin.getLeft() - labelWidth - _settingsManager.getMinSegmentationLength();
                coordY = coord;
            }

            calculateCoordinateSystemLabel(gridLabelInfo, coordX, coordY, text);
        }
        else
        {
            // The compare is done in double, so an odd step never matches and produces no middle
            // ticks.
            if (abs == step / 2.0)
            {
                calculateMiddleSegmentation(
                    coordinateSystemLines, orientation, coord, graphMargin);
            }
            else
            {
                calculateMinSegmentation(
                    coordinateSystemLines, orientation, coord, graphMargin);
            }
        }
    }

    /**
     * Draws a big tick as three parallel strokes at coord-1, coord and coord+1. Each stroke is a
     * pair of vertices running down from the bottom edge, or left from the left edge, by the big
     * segmentation length.
     */
    private void calculateBigSegmentation(
        PolygonLineModel coordinateSystemLines, int orientation,
        double coord, Margin graphMargin)
    {
        if(coordinateSystemLines!=null)
        {
            if(graphMargin!=null)
            {
                if(orientation==OrientationEnum.HORIZONTAL)
            	{
                	coordinateSystemLines.addVertexes(coord - 1, graphMargin.getBottom(), 0);
                	coordinateSystemLines.addVertexes(coord - 1, graphMargin.getBottom() -
                		_settingsManager.getBigSegmentationLength(), 0);
                	coordinateSystemLines.addVertexes(coord, graphMargin.getBottom(), 0);
                	coordinateSystemLines.addVertexes(coord, graphMargin.getBottom() -
                		_settingsManager.getBigSegmentationLength(), 0);
                	coordinateSystemLines.addVertexes(coord + 1, graphMargin.getBottom(), 0);
                	coordinateSystemLines.addVertexes(coord + 1, graphMargin.getBottom() -
                		_settingsManager.getBigSegmentationLength(), 0);
            	}
                else if(orientation==OrientationEnum.VERTICAL)
            	{
                	coordinateSystemLines.addVertexes(graphMargin.getLeft(), coord - 1, 0);
                	coordinateSystemLines.addVertexes(graphMargin.getLeft() -
                		_settingsManager.getBigSegmentationLength(), coord - 1, 0);
                	coordinateSystemLines.addVertexes(graphMargin.getLeft(), coord, 0);
                	coordinateSystemLines.addVertexes(graphMargin.getLeft() -
                		_settingsManager.getBigSegmentationLength(), coord, 0);
                	coordinateSystemLines.addVertexes(graphMargin.getLeft(), coord + 1, 0);
                	coordinateSystemLines.addVertexes(graphMargin.getLeft() -
                		_settingsManager.getBigSegmentationLength(), coord + 1, 0);
            	}
            }
        }
    }

    /**
     * Draws a dashed grid line by cutting the plot span into 2n-1 equal pieces and stroking the
     * even-numbered ones, giving n dashes and n-1 gaps. With n = 5 and a height of 900 each piece
     * is 100, and the dashes cover 0-100, 200-300 and so on up to 800-900. Ticks on the horizontal
     * axis use the vertical grid settings; ticks on the vertical axis use the horizontal ones.
     */
    private void calculateGridLine(
            PolygonLineModel coordinateSystemLines, int orientation,
            double coord, Margin graphMargin)
        {
    		int verticalGridLineCount = _settingsManager.getVerticalGridLineCount();  
    		int horizontalGridLineCount = _settingsManager.getHorizontalGridLineCount(); 
            double lineLength;
            boolean showVerticalGridLines = _settingsManager.getShowVerticalGridLines();
            boolean showHorizontalGridLines = _settingsManager.getShowHorizontalGridLines();
            
    		if(graphMargin!=null)
            {
    			if(orientation==OrientationEnum.HORIZONTAL)
    				lineLength = (graphMargin.getTop() - graphMargin.getBottom())/(2*verticalGridLineCount - 1);
    			else
    				lineLength = (graphMargin.getRight() - graphMargin.getLeft())/(2*horizontalGridLineCount - 1);
    				
    			
    			if(orientation==OrientationEnum.HORIZONTAL && showVerticalGridLines)
    			{
    				for(int i = 0; i < 2*verticalGridLineCount-1; i += 2 )	
    				{
    					coordinateSystemLines.addVertexes(coord, graphMargin.getBottom()+i*lineLength, 0);
    					coordinateSystemLines.addVertexes(coord, graphMargin.getBottom() +i*lineLength+ lineLength, 0);
    				}
    			}	
    			else if(orientation==OrientationEnum.VERTICAL && showHorizontalGridLines)
    			{
    				for(int i = 0; i < 2*horizontalGridLineCount-1; i += 2)
    				{
    					coordinateSystemLines.addVertexes(graphMargin.getLeft()+i*lineLength, coord, 0);
    					coordinateSystemLines.addVertexes(graphMargin.getLeft()+(1+i)*lineLength, coord, 0);
    				}
    			}						
            }
        }  
    
    /**
     * A middle tick is two strokes, at coord and coord-1, with the middle segmentation length.
     */
    private void calculateMiddleSegmentation(
        PolygonLineModel coordinateSystemLines, int orientation,
        double coord, Margin graphMargin)
    {
        if(coordinateSystemLines!=null)
        {
            if(graphMargin!=null)
            {
                if(orientation==OrientationEnum.HORIZONTAL)
                {
                    coordinateSystemLines.addVertexes(coord, graphMargin.getBottom(), 0);
                    coordinateSystemLines.addVertexes(coord, graphMargin.getBottom() -
                        _settingsManager.getMiddleSegmentationLength(), 0);
                    coordinateSystemLines.addVertexes(coord-1, graphMargin.getBottom(), 0);
                    coordinateSystemLines.addVertexes(coord-1, graphMargin.getBottom() -
                        _settingsManager.getMiddleSegmentationLength(), 0);
                }
                else if(orientation==OrientationEnum.VERTICAL)
                {
                    coordinateSystemLines.addVertexes(graphMargin.getLeft(), coord, 0);
                    coordinateSystemLines.addVertexes(graphMargin.getLeft() -
                        _settingsManager.getMiddleSegmentationLength(), coord, 0);
                    coordinateSystemLines.addVertexes(graphMargin.getLeft(), coord-1, 0);
                    coordinateSystemLines.addVertexes(graphMargin.getLeft() -
                        _settingsManager.getMiddleSegmentationLength(), coord-1, 0);
                }
            }
        }
    }

    /**
     * A minor tick is one stroke with the minimum segmentation length.
     */
    private void calculateMinSegmentation(
        PolygonLineModel coordinateSystemLines, int orientation,
        double coord, Margin graphMargin)
    {
        if(coordinateSystemLines!=null)
        {
            if(graphMargin!=null)
            {
                if(orientation==OrientationEnum.HORIZONTAL)
                {
                    coordinateSystemLines.addVertexes(coord, graphMargin.getBottom(), 0);
                    coordinateSystemLines.addVertexes(coord, graphMargin.getBottom() -
                        _settingsManager.getMinSegmentationLength(), 0);
                }
                else if(orientation==OrientationEnum.VERTICAL)
                {
                    coordinateSystemLines.addVertexes(graphMargin.getLeft(), coord, 0);
                    coordinateSystemLines.addVertexes(graphMargin.getLeft() -
                        _settingsManager.getMinSegmentationLength(), coord, 0);
                }
            }
        }
    }

    private void calculateCoordinateSystemLabel(
        ArrayList<LabelInfo> gridLabelInfo, double coordX, double coordY, String labelText)
    {
        LabelInfo labelInfo = new LabelInfo(labelText, coordX, coordY);

        gridLabelInfo.add(labelInfo);
    }

    /**
     * Adds the border vertices for one area to the buffer's border model. Nothing is added when
     * the buffer or the settings manager is null.
     */
    private void updateBorder(RenderingBuffer buffer,
        Margin graphMargin)
    {
        if (buffer != null && _settingsManager != null)
        {
            PolygonLineModel border = buffer.getGraphBorder();
            updateBorder(border, graphMargin );
        }
    }

    /**
     * Adds four segments. The left and right sides run from the top down past the bottom by the
     * big segmentation length. The bottom and top edges run from past the left side, by the same
     * length, to the right side. So the frame reaches into the tick area like a big tick.
     */
    private void updateBorder(PolygonLineModel border, Margin graphMargin)
    {
        border.addVertexes(graphMargin.getLeft(), graphMargin.getTop(), 0);
        border.addVertexes(graphMargin.getLeft(),  graphMargin.getBottom() -
            _settingsManager.getBigSegmentationLength(), 0);
        border.addVertexes(graphMargin.getRight(),  graphMargin.getTop(), 0);
        border.addVertexes(graphMargin.getRight(),  graphMargin.getBottom() -
            _settingsManager.getBigSegmentationLength(), 0);
        border.addVertexes(graphMargin.getLeft() -
            _settingsManager.getBigSegmentationLength(),  graphMargin.getBottom(), 0);
        border.addVertexes(graphMargin.getRight(),  graphMargin.getBottom(), 0);
        border.addVertexes(graphMargin.getLeft() -
            _settingsManager.getBigSegmentationLength(),  graphMargin.getTop(), 0);
        border.addVertexes(graphMargin.getRight(),  graphMargin.getTop(), 0);
    }

    /**
     * Adds a vertical separator at a range start given in real frequency, converted to virtual for
     * placement. It is drawn only if it falls inside the visible X range. The line runs from below
     * the bottom edge, by the big segmentation length plus the font height, up to the top. It uses
     * the graph margin from the settings, not a cell margin.
     */
    private void calculateRangeSegmentation(
        RenderingBuffer buffer,
        long value
    )
    {
    	if(buffer!=null)
        {
            RenderingBufferUpdateData updateData = buffer.getUpdateData();
            Margin graphMargin = _settingsManager.getGraphMargin();
            if(graphMargin!=null)
            {
                PolygonLineModel rangeSeparatorsLines = buffer.getGraphCoordinateSystemRangeSeparatorsLines();

                long min = updateData.getMinX();
                long max = updateData.getMaxX();
                long defaultStep = updateData.getDefaultStep().x;
                double defaultStepCount = updateData.getDefaultStepCount().x;
                double scaleFactor = updateData.getScaleFactor().x;

                long virtValue= Util.realFrequencyToVirtual(buffer, value);

                if (virtValue>=min && virtValue<=max)
                {
                	double coord = Util.getValueCoordinate(OrientationEnum.HORIZONTAL, virtValue, min, defaultStep, defaultStepCount, scaleFactor, graphMargin);
                    double fontHeight = 0;
                    if (this._fontLabelManager != null)
                    {
                        fontHeight= this._fontLabelManager.getHeight();
                    }
                	rangeSeparatorsLines.addVertexes(coord, graphMargin.getBottom() -
                		_settingsManager.getBigSegmentationLength()-fontHeight, 0);	
                	rangeSeparatorsLines.addVertexes(coord, graphMargin.getTop(), 0);
                }
            }
        }
    }
    
    /**
     * Adds the generator centre line in the same way as a range separator: converted to virtual,
     * drawn only when visible, from below the tick labels up to the top of the graph margin from
     * the settings.
     */
    private void calculateGeneratorCenter(
            RenderingBuffer buffer,
            long value
        )
        {
           if(buffer!=null)
            {
                RenderingBufferUpdateData updateData = buffer.getUpdateData();
                Margin graphMargin = _settingsManager.getGraphMargin();
                if(graphMargin!=null)
                {
                    PolygonLineModel generatorCenterLines = buffer.getGraphCoordinateSystemGeneratorCenterLines();

                    long min = updateData.getMinX();
                    long max = updateData.getMaxX();
                    long defaultStep = updateData.getDefaultStep().x;
                    double defaultStepCount = updateData.getDefaultStepCount().x;
                    double scaleFactor = updateData.getScaleFactor().x;

                    long virtValue= Util.realFrequencyToVirtual(buffer, value);

                    if (virtValue>=min && virtValue<=max)
                    {
                        double coord = Util.getValueCoordinate(OrientationEnum.HORIZONTAL, virtValue, min, defaultStep, defaultStepCount, scaleFactor, graphMargin);
                        double fontHeight = 0;
                        if (this._fontLabelManager != null)
                        {
                            fontHeight= this._fontLabelManager.getHeight();
                        }
                        generatorCenterLines.addVertexes(coord, graphMargin.getBottom() -
                            _settingsManager.getBigSegmentationLength()-fontHeight, 0);
                        generatorCenterLines.addVertexes(coord, graphMargin.getTop(), 0);
                    }
                }
            }
        }
        
    /**
     * Draws the prepared coordinate-system geometry, then the tick labels. The renderer, border,
     * tick lines and label list must all be non-null, otherwise nothing is drawn. Separator and
     * centre lines are optional. Labels are drawn from a shallow copy of the list, and any
     * exception while drawing them is discarded.
     */
    public void show(
        PolygonLineModel border, PolygonLineModel coordinateSystemLines,
        PolygonLineModel rangeSeparatorsLines,
        PolygonLineModel generatorCenterLine,
        ArrayList<LabelInfo> gridLabelInfo,
        float[] matrix)
    {
        if (_glShapesRenderer != null && border != null &&
            coordinateSystemLines != null && gridLabelInfo != null)
        {
            ArrayList gridLabelInfoClone = (ArrayList) gridLabelInfo.clone();

            _glShapesRenderer.drawPolygonLineModel(matrix, border);
            _glShapesRenderer.drawPolygonLineModel(matrix, coordinateSystemLines);
            if(rangeSeparatorsLines!=null)
            	_glShapesRenderer.drawPolygonLineModel(matrix, rangeSeparatorsLines);

            if(generatorCenterLine!=null)
                _glShapesRenderer.drawPolygonLineModel(matrix, generatorCenterLine);
        

            try
            {
                showCoordinateSystemLabels(gridLabelInfoClone, matrix);
            }
            catch (Exception e)
            {

            }
        }
    }
    /**
     * Draws each label between a begin call, which sets the label colour and matrix, and an end
     * call. Null entries are skipped. Nothing is drawn without a grid font manager.
     */
    private void showCoordinateSystemLabels(
        ArrayList gridLabelInfo,
        float[] matrix)
    {
        if (this._fontLabelManager != null)
        {
            this._fontLabelManager.begin(
                _settingsManager.getCoordinateSystemLabelFontColor(),
                matrix);

            for (int i = 0; i < gridLabelInfo.size(); i++)
            {
                LabelInfo li = (LabelInfo) gridLabelInfo.get(i);

                if (li != null)
                {
                    this._fontLabelManager.draw(li.text, li.x, li.y);
                }
            }
            this._fontLabelManager.end();
        }
    }

    /**
     * Draws in order: the generator background box, the generator captions, the generator values,
     * the dynamic-range background box, then its text. Each box is drawn before its text. Every
     * text group uses the generator label colour from the settings, and exceptions from the box
     * drawing are discarded.
     */
    public void showGeneratorLabels(ArrayList<LabelInfo> generatorLabels,
    		ArrayList<LabelInfo> generatorValueLabels,
    		GeneratorLabelsPolygonFigureModel generatorLabelsCanvasPolygonLine,
    		ArrayList<LabelInfo> dynamicRangeExceededLabels,
    		DynamicRangeExceededLabelsPolygonFigureModel dynamicRangeExceededLabelsCanvasPolygonLine,
    		float[] matrix)
    {
        
        if ((this._glShapesRenderer != null) && (generatorLabelsCanvasPolygonLine != null))
        {
            try
            {
            	_glShapesRenderer.drawMarkerPolygonFigureModel(matrix, generatorLabelsCanvasPolygonLine);
            }
            catch (Exception ex)
            {
            	
            }
        }
        
        if(generatorLabels!=null && this._generatorLabelsFontLabelManager!=null)
        {
        	this._generatorLabelsFontLabelManager.begin(_settingsManager.getCoordinateSystemGeneratorLabelFontColor(), matrix);
            for (int i=0;i<generatorLabels.size();i++)
            {
            	LabelInfo li = generatorLabels.get(i);
                if(li!=null)
                {
                	this._generatorLabelsFontLabelManager.draw(li.text, li.x, li.y);
                }
            }
            this._generatorLabelsFontLabelManager.end();
        }
        
        if(generatorValueLabels!=null && this._generatorValueLabelsFontLabelManager!=null)
        {
        	this._generatorValueLabelsFontLabelManager.begin(_settingsManager.getCoordinateSystemGeneratorLabelFontColor(), matrix);
            for (int i=0;i<generatorValueLabels.size();i++)
            {
            	LabelInfo li = generatorValueLabels.get(i);
                if(li!=null)
                {
                	this._generatorValueLabelsFontLabelManager.draw(li.text, li.x, li.y);
                }
            }
            this._generatorValueLabelsFontLabelManager.end();
        }
        
        if ((this._glShapesRenderer != null) && (dynamicRangeExceededLabelsCanvasPolygonLine != null))
        {
            try
            {
            	_glShapesRenderer.drawMarkerPolygonFigureModel(matrix, dynamicRangeExceededLabelsCanvasPolygonLine);
            }
            catch (Exception ex)
            {
            	
            }
        }
        if(dynamicRangeExceededLabels!=null && this._dynamicRangeExceededLabelsFontLabelManager!=null)
        {
        	this._dynamicRangeExceededLabelsFontLabelManager.begin(_settingsManager.getCoordinateSystemGeneratorLabelFontColor(), matrix);
            for (int i=0;i<dynamicRangeExceededLabels.size();i++)
            {
            	LabelInfo li = dynamicRangeExceededLabels.get(i);
                if(li!=null)
                {
                	this._dynamicRangeExceededLabelsFontLabelManager.draw(li.text, li.x, li.y);
                }
            }
            this._dynamicRangeExceededLabelsFontLabelManager.end();
        }
        
    }
    
    
    /**
     * Returns the step-array entry at index i, and extrapolates outside the array. Below 0 it
     * starts from the first entry and divides by 1.5 once per index, rounding each time: 100 at i
     * = -2 gives 67, then 45. At or past the end it starts from the last entry and multiplies by
     * 1.5 a total of i - length + 1 times.
     */
    public long getStepByIndex(int orientation, int i)
    {
        long result = 0;
        
        if(i<0)
        {
            result = getStepArrayValue(orientation, 0);
        }
        else if(i>=getStepArrayLength(orientation))
        {
            result = getStepArrayValue(orientation, getStepArrayLength(orientation)-1);
        }
        else
        {
            result = getStepArrayValue(orientation, i);
        }
        
        if(i<0)
        {
            for(int k=0;k<-i;k++)
            {
                result = Math.round(result/1.5);
            }
        }
        else if(i>=getStepArrayLength(orientation))
        {
            for(int k=0;k<=Math.abs(i) - getStepArrayLength(orientation);k++)
            {
                result = Math.round(result*1.5);
            }
        }
        
        return result;
    }

    /**
     * Finds the first array index whose step equals value exactly, or returns -1 if there is none.
     */
    public int getStepIndex(int orientation, long value)
    {
        int result = -1;
        
        int stepArrayLength = getStepArrayLength(orientation);
            
        for (int i = 0; i < stepArrayLength; i++)
        {
            long stepArrayValue = getStepArrayValue(orientation, i);

            if (stepArrayValue == value)
            {
                result = i;
                break;
            }
        }
        
        return result;
    }

    /**
     * The step array length comes from the settings for this orientation, as does each entry.
     */
    public int getStepArrayLength(int orientation)
    {
        return _settingsManager.getStepArrayLength(orientation);
    }

    private long getStepArrayValue(int orientation, int i)
    {
        return _settingsManager.getStepArrayValue(orientation, i);
    }

    /**
     * Walks indexes from 0 until a step gives no more grid lines than defaultStepCount. The walk
     * may go past the array end through extrapolation; updateStep clamps the result afterwards.
     * With default step 100, count 10 and scaleFactor 0.001, a step of 50,000 gives 20 lines and
     * 100,000 gives 10, so 100,000 is chosen.
     */
    private long getOptimalStep(
        int orientation, double scaleFactor, long defaultStep, double defaultStepCount)
    {
        int i = 0;
        int gridLinesCount =
            getGridLinesCount(
                getStepByIndex(orientation, i), scaleFactor, defaultStep, defaultStepCount);

        while (gridLinesCount > defaultStepCount)
        {
            i++;
            gridLinesCount =
            getGridLinesCount(
                getStepByIndex(orientation, i), scaleFactor, defaultStep, defaultStepCount);
        }

        return getStepByIndex(orientation, i);
    }

    /**
     * Counts how many steps of currentStep fit in the visible span,
     * defaultStep*defaultStepCount/scaleFactor, rounded to the nearest integer.
     */
    private int getGridLinesCount(
        double currentStep,
        double scaleFactor, long defaultStep, double defaultStepCount)
    {
        return (int) Math.round(
            (defaultStep * defaultStepCount) / scaleFactor / currentStep);
    }
}
