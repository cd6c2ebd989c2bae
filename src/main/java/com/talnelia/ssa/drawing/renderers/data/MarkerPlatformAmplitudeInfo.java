/*
 * One timed amplitude reading; date is in epoch milliseconds, and old marks expiry.
 */
package com.talnelia.ssa.drawing.renderers.data;

public class MarkerPlatformAmplitudeInfo
{
    public long amplitude;
    public long date;
    public Boolean old;
}
