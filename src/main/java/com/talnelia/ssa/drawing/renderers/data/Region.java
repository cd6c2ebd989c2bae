/*
 * Describes a colored frequency band with a title and a label position, keeping each color channel
 * as a separate int in the range 0-255.
 */
package com.talnelia.ssa.drawing.renderers.data;

public class Region
{
    public int id;
    
    public int level;
    public String title;
    
    public long startFrequency = 0;
    public long stopFrequency = 0;
    
    public int alpha = 255;
    public int red = 255;
    public int green = 0;
    public int blue = 0;
    
    public boolean labelVisible = true;
    public double labelXPos = 0;
    public double labelYPos = 0;    
    
    public int getColor()
    {
        // Packs the channels as 0xAARRGGBB. The defaults, alpha 255 and red 255, give 0xFFFF0000,
        // which is a negative int.
        int result = (alpha << 24) + (red << 16) + (green << 8) + blue;
        return result;
    }
    
    public void setColor(int value)
    {
        // The & 0xFF strips the sign bits that >> carries in when alpha is 128 or more.
        alpha = (value >> 24) & 0xFF;
        red = (value >> 16) & 0xFF;
        green = (value >> 8) & 0xFF;
        blue = (value) & 0xFF;
    }
}
