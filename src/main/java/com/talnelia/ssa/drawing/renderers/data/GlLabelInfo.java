/*
 * Plain holder for a text label at an x, y position with a selected flag. The no-argument
 * constructor gives the text "default" at 0, 0, and every constructor without the flag leaves it
 * unselected.
 */
package com.talnelia.ssa.drawing.renderers.data;

public class GlLabelInfo
{
    public String text;
    public double x;
    public double y;

    protected boolean _isSelected;
    
    public GlLabelInfo()
    {
        text = "default";
        x = 0;
        y = 0;
        _isSelected = false;
    }
    
    public GlLabelInfo(String txt, double xPos, double yPos)
    {
        text = txt;
        x = xPos;
        y = yPos;
        _isSelected = false;
    }
    
    public GlLabelInfo(String txt, double xPos, double yPos, boolean isSelected)
    {
        text = txt;
        x = xPos;
        y = yPos;
        _isSelected = isSelected;
    }

    public boolean getIsSelected() { return _isSelected; }
    public void setIsSelected(boolean value) { _isSelected = value; }
}
