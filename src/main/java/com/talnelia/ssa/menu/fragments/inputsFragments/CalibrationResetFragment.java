/*
 * Turns clicks on a calibration reset screen's reset and cancel buttons into messages sent through
 * the inherited reset handler.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.view.View;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Message;

public class CalibrationResetFragment extends ResetFragment 
{
    @Override
    public void onClick(View view) 
    {        
    	// If no handler is attached, clicks are ignored.
    	if (_resetHandler != null)
    	{
	    	Message message = null;
	    	
	        // Reset sends code 2 and cancel sends code 0. Any other view leaves the message null,
	        // so nothing is sent.
	        if(view.getId() == R.id.resetItemButton)
	        {
	            message = _resetHandler.obtainMessage(2);
	        }
	        else if(view.getId() == R.id.cancelResettingItemButton)
	        {
	            message = _resetHandler.obtainMessage(0);            
	        }
	      
	        if (message != null)
	        {
	        	// The message always carries an empty bundle, so no extra values travel with it.
	        	Bundle bundle = new Bundle();
	            
	        	message.setData(bundle);
	            _resetHandler.sendMessage(message);
	        }    	                
    	}
    }	    
}
