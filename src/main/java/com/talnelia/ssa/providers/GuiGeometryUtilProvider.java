/*
 * Converts dp values to pixels using the display density of a context passed to setContext
 * beforehand.
 */
package com.talnelia.ssa.providers;

import android.content.Context;

import com.talnelia.ssa.lib.utils.geometry.interfaces.IGuiGeometryUtilProvider;

public class GuiGeometryUtilProvider implements IGuiGeometryUtilProvider
{
	private Context _context;

	public void setContext(Context context)
	{
		_context = context;
	}

	@Override
	public int dpToPx(int dpValue)
	{
		double scale = _context.getResources().getDisplayMetrics().density;
		// Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, which the cast turns into 5.
		return (int)((dpValue * scale) + 0.5);
	}
}
