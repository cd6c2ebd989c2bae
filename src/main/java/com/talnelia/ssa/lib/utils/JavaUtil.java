package com.talnelia.ssa.lib.utils;

import com.talnelia.ssa.lib.events.Handler;

public class JavaUtil {
    /**
     * Runs the runnable once after delayMillis on a background thread, after the caller has
     * returned; code that touches views must move to the UI thread itself.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        _handler.postDelayed(runnable, delayMillis);
    }

    private static final Handler _handler = new Handler();
}
