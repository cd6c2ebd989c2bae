/*
 * Holds one frequency range whose start and stop are stored relative to an offset and returned as
 * absolute values, so changing the offset later shifts both ends by the same amount.
 */
package com.talnelia.ssa.drawing.renderers.data;

public class FrequencyMergeRange
{
    public int id;
    
    protected long _frequencyOffset;
    protected long _start;
    protected long _stop;
    
    public void setFrequencyOffset(long value)
    {
        _frequencyOffset = value;
    }
    
    public long getFrequencyOffset()
    {
        return _frequencyOffset;
    }
    
    public void setStart(long value)
    {
        _start = value - _frequencyOffset;
    }
    
    public long getStart()
    {
        return _start + _frequencyOffset;
    }
    
    public void setStop(long value)
    {
        _stop = value - _frequencyOffset;
    }    
    
    public long getStop()
    {
        return _stop + _frequencyOffset;
    }    
}
