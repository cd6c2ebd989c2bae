package com.talnelia.ssa.lib.utils.log;

import com.talnelia.ssa.lib.utils.log.interfaces.ILogProvider;

/**
 * Logging of the lib code, handed to the platform's ILogProvider. Calls made before
 * initLogProvider are dropped.
 */
public class Log {
    public static void initLogProvider(ILogProvider provider) {
        _provider = provider;
    }

    public static void i(String tag, String message) {
        ILogProvider provider = _provider;
        if (provider != null) {
            provider.i(tag, message);
        }
    }

    /**
     * Logs the exception's text as an error.
     */
    public static void e(String tag, Exception e) {
        ILogProvider provider = _provider;
        if (provider != null) {
            provider.e(tag, String.valueOf(e));
        }
    }

    private static volatile ILogProvider _provider;
}
