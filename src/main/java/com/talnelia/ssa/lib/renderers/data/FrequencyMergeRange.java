/*
 * Holds a start and stop stored relative to an offset: setters subtract the current offset and
 * getters add it back. The offset must therefore be set before start and stop. For example, with
 * offset 10, setStart(110) stores 100, and after the offset changes to 20, getStart returns 120.
 */
package com.talnelia.ssa.lib.renderers.data;

public class FrequencyMergeRange {
    public int id;
    private long _frequencyOffset;
    private long _start;
    private long _stop;

    public void setFrequencyOffset(long offset)
    {
        _frequencyOffset=offset;
    }

    public long getFrequencyOffset()
    {
        return _frequencyOffset;
    }

    public void setStart(long start)
    {
        this._start=start-_frequencyOffset;
    }

    public long getStart()
    {
        return _start+_frequencyOffset;
    }

    public void setStop(long stop)
    {
        this._stop=stop-_frequencyOffset;
    }

    public long getStop()
    {
        return _stop+_frequencyOffset;
    }
}
