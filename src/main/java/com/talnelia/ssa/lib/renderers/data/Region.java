/*
 * Holds a frequency band's title, label position and ARGB color, packing the color into one 32-bit
 * int and unpacking it again; a fade factor shared by every Region, set through setFadeDelta,
 * scales the RGB channels that getFadeColor returns.
 */
package com.talnelia.ssa.lib.renderers.data;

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
		// The default opaque red packs to 0xFFFF0000, which is negative as an int because alpha
		// sets the sign bit.
		return (alpha << 24) + (red << 16) + (green << 8) + blue;
	}
	
	public int getFadeColor()
	{
		// A factor of 0.5 turns red 255 into 127, since the cast truncates; alpha is left
		// unchanged.
		int fadedRed = (int) (red *_fadeDelta);
		int fadedGreen = (int) (green *_fadeDelta);
		int fadedBlue = (int) (blue *_fadeDelta);
		
		if(fadedRed < 0) fadedRed = 0;
		if(fadedGreen < 0) fadedGreen = 0;
		if(fadedBlue < 0) fadedBlue = 0;
		
		return (alpha << 24) + (fadedRed << 16) + (fadedGreen << 8) + fadedBlue;
	}
	
	/**
	 * Static, so it is shared by all regions; until it is set it is 0, and faded colors come out
	 * black.
	 */
	private static float _fadeDelta;
	public static void setFadeDelta(float fadeDelta)
	{
		_fadeDelta = fadeDelta;
	}

	public void setColor(int color)
	{
		// The 0xFF mask strips the sign bits that >> copies in from a negative color.
		alpha = (color >> 24) & 0xFF;
		red = (color >> 16) & 0xFF;
		green = (color >> 8) & 0xFF;
		blue = color & 0xFF;
	}
}
