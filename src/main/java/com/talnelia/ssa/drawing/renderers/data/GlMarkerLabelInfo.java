/*
 * Extends the label with a second text and a left or right orientation, whose constants are 0 and
 * 1.
 */
package com.talnelia.ssa.drawing.renderers.data;

public class GlMarkerLabelInfo extends GlLabelInfo
{
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    
    public String text2;
    
    protected boolean _isSelected;
    protected int _orientation;
    
    /**
     * super() runs first, so text is "default" at 0, 0, matching text2.
     */
    public GlMarkerLabelInfo()
    {
        text2 = "default";
        _isSelected = false;
        _orientation = LEFT;
    }
    
    /**
     * The float positions widen to double in the base fields, and the second text starts empty.
     */
    public GlMarkerLabelInfo(String txt, float xPos, float yPos)
    {
        super(txt, xPos, yPos);        
        text2 = "";
        _isSelected = false;
        _orientation = LEFT;        
    }
    
    public GlMarkerLabelInfo(String txt1, String txt2, float xPos, float yPos)
    {
        super(txt1, xPos, yPos);
        this.text2 = txt2;
        _isSelected = false;
        _orientation = LEFT;
    }
    
    public int getOrientation() { return _orientation; }
    public void setOrientation(int value)
    {
        _orientation = value;
    }    
}
