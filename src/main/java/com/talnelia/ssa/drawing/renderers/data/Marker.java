/*
 * Holds a marker's frequency, amplitude and label, plus a short history of timed platform
 * amplitude readings. Each setPlatformAmplitude call stores a clamped reading, drops readings at
 * least one second old, and schedules a purge one second later. That purge also sends message 1 to
 * the registered event handler. getPlatformAmplitude reports the largest reading still held.
 * Orientation requests go into a five-slot ring, and the label follows the majority of the last
 * five.
 */
package com.talnelia.ssa.drawing.renderers.data;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Marker
{
    public int id;
    public long frequency;
    public long amplitude;
    public GlMarkerLabelInfo label;
    
    public long labelStartFrequency;
    public long labelStopFrequency;
    
    public long platformStartFrequency;
    public long platformStopFrequency;
    public long showedFrequency;    
    
    public double xPosition = -1;
    
    protected boolean _isSelected;
    
    protected int _level;
    protected int _orientationIndex;
    protected int _orientationArrayLength = 5;
    /**
     * Ring of the last five requested orientations. It is zero-filled at start, so it begins as
     * LEFT.
     */
    protected int _orientationArray[] = new int[_orientationArrayLength];
    
    protected ArrayList<MarkerPlatformAmplitudeInfo> _platformAmplitudeItems;
    
    protected Handler _markerEventHandler;
    
    protected final Handler _removeOldDataHandler;
    protected Runnable _removeOldDataRunnable;
    
    protected final Lock _platformAmplitudeItemsLock = new ReentrantLock();
    
    protected static final int SET_AMPLITUDE_OLD_TIMEOUT = 1000;
    
    public Marker()
    {
        label = new GlMarkerLabelInfo();
        _level = 0;
        _orientationIndex = 0;
        _platformAmplitudeItems = new ArrayList<MarkerPlatformAmplitudeInfo>();
        // The Handler is bound to the main looper, so the delayed purge runs on the main thread
        // whichever thread calls setPlatformAmplitude.
        _removeOldDataHandler = new Handler(Looper.getMainLooper());
        _removeOldDataRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                removeOldData(false);
            }
        };
    }
    
    public void setIsSelected(boolean value) 
    {
        // Readings are dropped only on a change from selected to unselected; deselecting a marker
        // that is already unselected keeps them.
        if(_isSelected && !value)
            clearData();
        
        _isSelected = value;
        
        if(label != null)
            label.setIsSelected(value);
    }
    public boolean getIsSelected() { return _isSelected; }
    
    public void setLevel(int value)
    {
        if(_level != value)
        {
            _level = value;
        }
    }
    public int getLevel() { return _level; }        
    
    public long getPlatformAmplitude()
    {
        // Long.MIN_VALUE is the result when no reading is held.
        long result = Long.MIN_VALUE;
        
        synchronized(_platformAmplitudeItemsLock)
        {
            for(int i=0; i<_platformAmplitudeItems.size(); i++)
            {
                long amplitude = _platformAmplitudeItems.get(i).amplitude;
                if(result < amplitude)
                {
                    result = amplitude;
                }
            }
        }
        
        return result;
    }
    
    public void setPlatformAmplitude(long platformTopDbm, long value)
    {
        long filteredValue = value;
        
        // Readings above platformTopDbm are stored as platformTopDbm; lower values are kept as
        // given.
        if(filteredValue > platformTopDbm)
            filteredValue = platformTopDbm;
    
        MarkerPlatformAmplitudeInfo markerPlatformAmplitudeInfo = new MarkerPlatformAmplitudeInfo();
        markerPlatformAmplitudeInfo.amplitude = filteredValue;
        Date currentTime = new Date();
        markerPlatformAmplitudeInfo.date = currentTime.getTime();
        markerPlatformAmplitudeInfo.old = false;
        
        synchronized(_platformAmplitudeItemsLock)
        {
            _platformAmplitudeItems.add(markerPlatformAmplitudeInfo);
        }
        
        // Cancelling the pending purge before posting a new one leaves only the last call's timer,
        // which runs one second after the most recent reading. The purge called directly here is
        // silent and sends no message.
        _removeOldDataHandler.removeCallbacks(_removeOldDataRunnable);
        removeOldData(true);
        _removeOldDataHandler.postDelayed(_removeOldDataRunnable, SET_AMPLITUDE_OLD_TIMEOUT);
    }    
    
    public void clearData()
    {
        synchronized(_platformAmplitudeItemsLock)
        {
            _platformAmplitudeItems.clear();
        }
    }
    
    public void initMarkerEventHandler(Handler markerEventHandler)
    {
        _markerEventHandler = markerEventHandler;
    }
    
    public void sendMarkerEventMessage(int messageId)
    {
        if(_markerEventHandler != null)
            _markerEventHandler.sendEmptyMessage(messageId);
    }
    
    protected void removeOldData(boolean silent)
    {
        Date currentTime = new Date();
        
        synchronized(_platformAmplitudeItemsLock)
        {
            for(int i=0; i<_platformAmplitudeItems.size(); i++)
            {
                MarkerPlatformAmplitudeInfo amplitudeAnalyzerItem = _platformAmplitudeItems.get(i);
                if(amplitudeAnalyzerItem == null)
                    continue;

                // An entry becomes old once its age reaches 1000 ms. With the current time at
                // 5000, an entry dated 4000 is old and one dated 4001 is not.
                if(currentTime.getTime() - amplitudeAnalyzerItem.date >= SET_AMPLITUDE_OLD_TIMEOUT)
                {
                    amplitudeAnalyzerItem.old = true;
                }
            }

            // Marked entries are removed through the iterator, which keeps the walk valid after
            // each removal.
            Iterator<MarkerPlatformAmplitudeInfo> iterator = _platformAmplitudeItems.iterator();
            while(iterator.hasNext())
            {
                MarkerPlatformAmplitudeInfo amplitudeAnalyzerItem = iterator.next();
                if(amplitudeAnalyzerItem == null)
                    continue;

                if(amplitudeAnalyzerItem.old)
                    iterator.remove();
            }
        }
        
        // Only the timed purge passes false, so only that purge sends message 1, and only if
        // initMarkerEventHandler has set a handler.
        if(!silent)
            sendMarkerEventMessage(1);
    }

    public void setOrientation(int value, boolean forcibly)
    {
        // forcibly fills every slot, so the next average equals value and the label switches at
        // once.
        if(forcibly)
        {
            for (int i = 0; i < _orientationArray.length; i += 1)
            {
                _orientationArray[i] = value;
            }
        }
        setOrientation(value);
    }

    public void setOrientation(int value)
    {
        _orientationArray[_orientationIndex] = value;
        // The index wraps from 4 back to 0, so each new request overwrites the oldest one.
        _orientationIndex = (_orientationIndex + 1) % _orientationArrayLength;
        int avgOrientation = getAvgOrientation();
        if(label != null && label.getOrientation() != avgOrientation)
        {
            label.setOrientation(avgOrientation);
        }
    }

    protected int getAvgOrientation()
    {
        int avgSum = 0;
        for(int j : _orientationArray)
        {
            avgSum += j;
        }

        // A mean above 0.5 means RIGHT. With values 0 and 1, three ones out of five give 0.6 and
        // switch to RIGHT, while two give 0.4 and stay LEFT.
        return (double) avgSum / _orientationArrayLength > 0.5 ? 1 : 0;
    }

    public int getOrientation()
    {
        // A null label reads as LEFT.
        if(label != null)
            return label.getOrientation();

        return GlMarkerLabelInfo.LEFT;
    }
}
