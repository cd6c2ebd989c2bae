/*
 * A menu button that adds nothing to the base fragment menu button.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

public class CalibrationClearButton extends FragmentMenuButton 
{
	public CalibrationClearButton(Context context) 
	{
		super(context);
	}
}
