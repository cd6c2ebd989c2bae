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
		return (alpha << 24) + (red << 16) + (green << 8) + blue;
	}
	
	public int getFadeColor()
	{
		int rgb = (int) (red *_fadeDelta);
		int gb = (int) (green *_fadeDelta);
		int bb = (int) (blue *_fadeDelta);
		
		if(rgb < 0) rgb = 0;
		if(gb < 0) gb = 0;
		if(bb < 0) bb = 0;
		
		return (alpha << 24) + (rgb << 16) + (gb << 8) + bb;
	}
	
	/**
	 * Shared by every Region; until set it is 0, so faded colors are black with unchanged alpha.
	 */
	private static float _fadeDelta;
	public static void setFadeDelta(float fd)
	{
		_fadeDelta = fd;
	}

	public void setColor(int color)
	{
		// The mask strips sign extension from >>, so alpha 255 reads back as 255, not -1.
		alpha = (color >> 24) & 0xFF;
		red = (color >> 16) & 0xFF;
		green = (color >> 8) & 0xFF;
		blue = color & 0xFF;
	}
}
