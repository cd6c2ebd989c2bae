/*
 * Public-field holder for battery indicator state, with no logic of its own.
 */
package com.talnelia.ssa.models;

import android.view.MenuItem;

public class BatteryModel
{
	public boolean batteryCharge;
	public int currentBatteryState;
	public boolean emptyBatteryBlinkState;
	public long batteryLastUpdateTime;
	public MenuItem batteryIndicatorMenuItem;
}
