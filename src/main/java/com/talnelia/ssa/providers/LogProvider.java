package com.talnelia.ssa.providers;

import com.talnelia.ssa.lib.utils.log.interfaces.ILogProvider;

/**
 * Writes the lib code's log to the Android log.
 */
public class LogProvider implements ILogProvider
{
	@Override
	public void e(String pTag, String pMessage)
	{
		android.util.Log.e(pTag, pMessage);
	}

	@Override
	public void i(String pTag, String pMessage)
	{
		android.util.Log.i(pTag, pMessage);
	}
}
