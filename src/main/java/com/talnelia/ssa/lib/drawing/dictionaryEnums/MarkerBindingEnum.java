/*
 * Maps the two marker-binding codes to display text from the string manager, building the map on
 * first request.
 */
package com.talnelia.ssa.lib.drawing.dictionaryEnums;

import com.talnelia.ssa.lib.managers.StringManager;

import java.util.HashMap;

public class MarkerBindingEnum
{
	public static int FREQUENCY = 0;
	public static int POSITION = 1;

	protected static HashMap<Integer, String> _dictionary;

	public static HashMap<Integer, String> getDictionary()
	{
		// Filled only once, so later calls return the same map without looking the strings up
		// again.
		if (_dictionary == null)
		{
			_dictionary = new HashMap<>();

			_dictionary.put(FREQUENCY, StringManager.instance().getString("markerBindingEnumFrequency"));
			_dictionary.put(POSITION, StringManager.instance().getString("markerBindingEnumPosition"));
		}

		return _dictionary;
	}
}
