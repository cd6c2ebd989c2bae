/*
 * A frequency list menu item that reads and saves the generator's calibration lists and indices
 * through the settings manager. Choosing an entry makes it active, saves its index, refreshes the
 * list, then passes that frequency to the data manager's generator clear call.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import com.talnelia.ssa.lib.entries.CalibrationData;

import java.util.ArrayList;

public class FrequencyListGeneratorMenuItem extends FrequencyListMenuItem
{
	public FrequencyListGeneratorMenuItem(Context context) 
	{
		super(context);
	}
	
	@Override
	protected void setValueListItem() 
	{
		// The chosen index becomes active and is saved before the list is refreshed.
		_activeListIndex = _listIndex;
		saveActiveListIndex();
		updateList();
		
		// Skips the clear call when the list or manager is missing or the index is out of range.
		// For example, index 5 with five entries is skipped.
		if ((_dataList != null) && (_settingsManager != null) && (_listIndex >= 0) && (_listIndex < _dataList.size()))
		{
			_settingsManager.getDataManager().setGeneratorFrequencyClear(_dataList.get(_listIndex), null);		
		}
	}
	
	@Override
	protected ArrayList<Long> getCalibrationAmplitudeList()
	{
		return _settingsManager.getGeneratorCalibrationAmplitudeList();
	}
		
	@Override
	protected int getCalibrationAmplitudeListIndex()
	{
		return _settingsManager.getGeneratorCalibrationAmplitudeListIndex();
	}
	
	@Override
	protected ArrayList<CalibrationData> getCalibrationList()
	{
		return _settingsManager.getGeneratorCalibrationList();
	}
	
	@Override
	protected int getCalibrationFrequencyListIndex()
	{
		return _settingsManager.getGeneratorCalibrationFrequencyListIndex();
	}
	
	@Override
	protected void saveActiveListIndex()
	{
		// Saves _listIndex, which setValueListItem has just copied into _activeListIndex.
		_settingsManager.setGeneratorCalibrationFrequencyListIndex(_listIndex);
	}
}
