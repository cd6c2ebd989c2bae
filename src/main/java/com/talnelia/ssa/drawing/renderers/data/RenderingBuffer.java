/*
 * Holds one frame of preallocated drawing data for a graph view, together with an integer state
 * that RenderingBufferManager uses to pass the buffer between an updating side and a drawing side.
 * The data covers GL line, polygon and marker shapes, label lists, visible regions and pools of
 * metering-data objects. The constructor creates the lists and fills the two metering pools. The
 * GL shapes stay null until init() builds them, so init() must run before any shape getter is
 * used. The capacities of the coordinate-system lines are computed from the line and grid counts
 * that the settings manager reports when init() runs. Getters return the buffer's own lists and
 * shapes rather than copies.
 */
package com.talnelia.ssa.drawing.renderers.data;

import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.drawing.renderers.shapes.GlGraphPolygonLine;
import com.talnelia.ssa.drawing.renderers.shapes.GlMarkerPolygonFigure;
import com.talnelia.ssa.drawing.renderers.shapes.GlPolygonArray;
import com.talnelia.ssa.drawing.renderers.shapes.GlPolygonLine;

import java.util.ArrayList;

public class RenderingBuffer {
    // 0 - free, 1 - updating, 2 - ready to draw, 3 - drawing
    protected int _state;

    protected SettingsManager _settingsManager;

    protected RenderingBufferUpdateData _updateData;

    protected ArrayList<GlLabelInfo> _gridLabelInfo;

    protected ArrayList<Region> _visibleRegions;

    protected GlPolygonLine _graphBorder;
    protected GlPolygonLine _graphCoordinateSystemLines;
    protected GlPolygonLine _graphCoordinateSystemRangeSeparatorsLines;
    protected GlPolygonArray _regionPolygonArray;
    protected GlGraphPolygonLine _graphPolygonLine;
    protected GlGraphPolygonLine _graphAVGHoldPolygonLine;
    protected GlGraphPolygonLine _graphMinHoldPolygonLine;
    protected GlGraphPolygonLine _graphMaxHoldPolygonLine;

    protected GlGraphPolygonLine _markersPolygonLine;
    protected GlMarkerPolygonFigure _markersCanvasPolygonLine;
    protected GlMarkerPolygonFigure _markersTableCanvasPolygonLine;
    protected ArrayList<GlLabelInfo> _markersLabelInfo;
    protected ArrayList<GlLabelInfo> _markersTableLabelInfo;

    /**
     * The count is whatever a caller last passed to setMeteringDataCount. It is not checked
     * against _meteringDataMaxCount here.
     */
    protected int _meteringDataCount;
    /**
     * Filled once with _meteringDataMaxCount objects in the constructor and never resized by this
     * class.
     */
    protected ArrayList<GraphViewMeteringData> _meteringData;
    /**
     * Written only through setMeteringDataUpdateStartTime. This class has no getter for it.
     */
    protected long _viewMeteringDataUpdateStartTime;
    protected final int _meteringDataMaxCount;
    protected int _meteringDataExtremumsCount;
    protected ArrayList<GraphViewMeteringData> _meteringDataExtremums;
    protected final int _meteringDataExtremumsMaxCount;
    /**
     * Unlike the two pools, this list starts empty and has no count field.
     */
    protected ArrayList<GraphViewMeteringData> _peaks;


    public RenderingBuffer(SettingsManager settingsManager)
    {
        _state = 0;
        _settingsManager = settingsManager;
        _gridLabelInfo = new ArrayList<>();
        _visibleRegions = new ArrayList<>();
        _markersLabelInfo = new ArrayList<>();
        _markersTableLabelInfo = new ArrayList<>();

        _meteringDataCount = 0;
        _meteringDataMaxCount = 8192;
        _meteringData = new ArrayList<GraphViewMeteringData>();
        // After this loop the list size equals _meteringDataMaxCount, which is 8192.
        // getMeteringData therefore always exposes all 8192 entries, whatever the count says.
        for(int i = 0; i < _meteringDataMaxCount; i++)
        {
            GraphViewMeteringData item = new GraphViewMeteringData();
            _meteringData.add(item);
        }
        _meteringDataExtremumsCount = 0;
        _meteringDataExtremumsMaxCount = 4096;
        _meteringDataExtremums = new ArrayList<GraphViewMeteringData>();
        // Same preallocation as above, giving 4096 extremum entries that are tracked by
        // _meteringDataExtremumsCount.
        for(int i = 0; i < _meteringDataExtremumsMaxCount; i++)
        {
            GraphViewMeteringData item = new GraphViewMeteringData();
            _meteringDataExtremums.add(item);
        }
        _peaks = new ArrayList<GraphViewMeteringData>();
    }
    public void setState(int value){ _state = value; };
    public int getState(){ return _state; };

    /**
     * Each init step creates new shape objects. Calling init() again replaces every shape and
     * discards whatever the earlier ones held, while the lists and metering pools are left as they
     * are.
     */
    public void init()
    {
        initGraphBorder();
        initGraphCoordinateSystemLines();
        initGraphCoordinateSystemRangeSeparatorsLines();
        initRegionPolygonArray();
        initGraphLines();
        initMarkerPolygonLine();
    }

    protected void initGraphBorder()
    {
        _graphBorder = new GlPolygonLine(8);
        _graphBorder.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        _graphBorder.setLineWidth(3);
    }
    protected void initGraphCoordinateSystemLines()
    {
        // The capacity grows with the settings counts. For example, with max horizontal = 10,
        // horizontal grid = 5, max vertical = 10 and vertical grid = 5, the sum is 10*18 + 10*9*2
        // + (66+40+200) + (66+40+200) = 180 + 180 + 306 + 306 = 972.
        _graphCoordinateSystemLines = new GlPolygonLine((getMaxHorizontalLineCount() * ((getHorizontalGridLineCount()*2-1)*2)) +
                (getMaxVerticalLineCount() * ((getVerticalGridLineCount()*2-1))*2) +
                (((getMaxVerticalLineCount() + 1) * 2 * 3) + (getMaxVerticalLineCount() * 2 * 2) + (getMaxVerticalLineCount() * 2 * 10)) +
                (((getMaxHorizontalLineCount() + 1) * 2 * 3) + (getMaxHorizontalLineCount() * 2 * 2) + (getMaxHorizontalLineCount() * 2 * 10)));
        _graphCoordinateSystemLines.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
    protected void initGraphCoordinateSystemRangeSeparatorsLines()
    {
        // Uses the same formula as the coordinate-system lines, so both shapes get the same
        // capacity. Changing one formula does not change the other.
        _graphCoordinateSystemRangeSeparatorsLines = new GlPolygonLine((getMaxHorizontalLineCount() * ((getHorizontalGridLineCount()*2-1)*2)) +
                (getMaxVerticalLineCount() * ((getVerticalGridLineCount()*2-1))*2) +
                (((getMaxVerticalLineCount() + 1) * 2 * 3) + (getMaxVerticalLineCount() * 2 * 2) + (getMaxVerticalLineCount() * 2 * 10)) +
                (((getMaxHorizontalLineCount() + 1) * 2 * 3) + (getMaxHorizontalLineCount() * 2 * 2) + (getMaxHorizontalLineCount() * 2 * 10)));
        _graphCoordinateSystemRangeSeparatorsLines.setColor(0.3f, 1.0f, 0.3f, 1.0f);
        _graphCoordinateSystemRangeSeparatorsLines.setLineWidth(3);
    }
    protected void initRegionPolygonArray()
    {
        _regionPolygonArray = new GlPolygonArray(2048);
    }
    protected void initGraphLines()
    {
        // All four graph lines share this size, which is twice the 8192-entry metering pool.
        int size = 16384;
        _graphPolygonLine = new GlGraphPolygonLine(size);
        _graphPolygonLine.setColor(1.0f, 1.0f, 0.0f,  1.0f);
        _graphPolygonLine.setLineWidth(3);

        _graphAVGHoldPolygonLine = new GlGraphPolygonLine(size);
        _graphAVGHoldPolygonLine.setColor(1.0f, 0.84f, 0.0f, 1.0f);//золотистый
        _graphAVGHoldPolygonLine.setLineWidth(3);

        _graphMinHoldPolygonLine = new GlGraphPolygonLine(size);
        _graphMinHoldPolygonLine.setColor(0.0f, 1.0f, 0.49f, 1.0f);//зеленый
        _graphMinHoldPolygonLine.setLineWidth(3);

        _graphMaxHoldPolygonLine = new GlGraphPolygonLine(size);
        _graphMaxHoldPolygonLine.setColor(1.0f, 0.14f, 0.0f, 1.0f);//красный
        _graphMaxHoldPolygonLine.setLineWidth(3);
    }
    protected void initMarkerPolygonLine()
    {
        _markersPolygonLine = new GlGraphPolygonLine(2048);
        _markersPolygonLine.setColor(1.0f, 0.5f, 0.0f,  1.0f);
        _markersPolygonLine.setLineWidth(3);
        _markersCanvasPolygonLine = new GlMarkerPolygonFigure(2048);
        // The background color is fetched from the settings only here, during init. Nothing else
        // in this class refreshes it.
        _markersCanvasPolygonLine.setColor(_settingsManager.getGraphBackgroundColor());
        // The table figure gets size 8, far smaller than the 2048 used for the marker figure on
        // the canvas.
        _markersTableCanvasPolygonLine = new GlMarkerPolygonFigure(8);
        _markersTableCanvasPolygonLine.setColor(_settingsManager.getGraphBackgroundColor());
    }
    /**
     * These wrappers query the settings manager on every call. The capacities computed in init
     * therefore reflect the settings at that moment only.
     */
    protected int getMaxVerticalLineCount()
    {
        return _settingsManager.getMaxVerticalLineCount();
    }
    protected int getMaxHorizontalLineCount()
    {
        return _settingsManager.getMaxHorizontalLineCount();
    }
    protected int getHorizontalGridLineCount()
    {
        return  _settingsManager.getHorizontalGridLineCount();
    }
    protected int getVerticalGridLineCount()
    {
        return _settingsManager.getVerticalGridLineCount();
    }

    /**
     * Stores the given reference as is. This class never reads the update data itself.
     */
    public void setUpdateData(RenderingBufferUpdateData value){ _updateData = value; }
    public RenderingBufferUpdateData getUpdateData(){ return _updateData; }

    public ArrayList<GraphViewMeteringData> getMeteringData(){ return _meteringData; }
    public void setMeteringDataCount(int value){ _meteringDataCount = value; }
    public int getMeteringDataCount(){ return _meteringDataCount; }
    public void setMeteringDataUpdateStartTime(long value){_viewMeteringDataUpdateStartTime = value;}
    public ArrayList<GraphViewMeteringData> getMeteringDataExtremums(){ return _meteringDataExtremums; }
    /**
     * Returns the live list, so additions made by a caller stay in this buffer.
     */
    public ArrayList<GraphViewMeteringData> getPeaks(){ return _peaks; }
    public void setMeteringDataExtremumsCount(int value){ _meteringDataExtremumsCount = value; }
    public int getMeteringDataExtremumsCount(){ return _meteringDataExtremumsCount; }

    public ArrayList<GlLabelInfo> getGridLabelInfo(){ return _gridLabelInfo; }
    /**
     * Returns the live list. This class never clears it or the label lists, so callers decide what
     * they contain from frame to frame.
     */
    public ArrayList<Region> getVisibleRegions(){ return _visibleRegions; }

    public GlPolygonLine getGraphBorder(){ return _graphBorder; }
    public GlPolygonLine getGraphCoordinateSystemLines(){ return _graphCoordinateSystemLines; }
    public GlPolygonLine getGraphCoordinateSystemRangeSeparatorsLines(){ return _graphCoordinateSystemRangeSeparatorsLines; }
    public GlPolygonArray getRegionPolygonArray(){ return _regionPolygonArray; }
    public GlGraphPolygonLine getGraphPolygonLine(){ return _graphPolygonLine; }
    public GlGraphPolygonLine getGraphAVGPolygonLine() { return _graphAVGHoldPolygonLine; }
    public GlGraphPolygonLine getGraphMinHoldPolygonLine() { return _graphMinHoldPolygonLine; }
    public GlGraphPolygonLine getGraphMaxHoldPolygonLine() { return _graphMaxHoldPolygonLine; }
    public GlGraphPolygonLine getMarkersPolygonLine(){ return _markersPolygonLine; }
    public GlMarkerPolygonFigure getMarkersCanvasPolygonLine(){ return _markersCanvasPolygonLine; }
    public GlMarkerPolygonFigure getMarkersTableCanvasPolygonLine() { return _markersTableCanvasPolygonLine; }
    public ArrayList<GlLabelInfo> getMarkersLabelInfo(){ return _markersLabelInfo; }
    public ArrayList<GlLabelInfo> getMarkersTableLabelInfo(){ return _markersTableLabelInfo; }
}
