/*
 * Edits a single frequency band and keeps the page label set to that band's title. `setRegionId`
 * picks the band, and the value handler passes new parameter values to the inherited `setNewValue`
 * before relabelling. Changes, copies and removals each send a code-15 message so the region list
 * can refresh.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;

public class RegionSettingsFragment extends MenuFragment {

	protected 	FrequencyBand				_frequencyBand;

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
        // Labels with a band chosen by `setRegionId` before the view existed, since `updateLabel`
        // skips while `_label` is null.
        this.updateLabel();
		
		return view;
	}
		
	protected Handler _setNewRegionValueFragmentMessageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
				// Codes 0 and 1 both apply the value, and code 1 passes `updateOnly` as true.
				case 1:	
														
					String value = msg.getData().getString("NewValue");
	    			String paramName = msg.getData().getString("ParamName");
	    			int paramType = msg.getData().getInt("ParamType");
	    			
		    		// An empty or missing value or name skips the update, but code 15 is still
		    		// sent. A null parameter model breaks out before sending.
		    		if (value != null && paramName != null && paramName.length() > 0 && value.length() > 0) {
		    			
						PageItemModel paramItemModel = getParamModel(paramName);
						if (paramItemModel == null) {
							break;
						}
						setNewValue(paramName, value, paramType, msg.what == 1);
		    		}	    		
		    		sendUpdateRegionsMessage();	    					    			
					break;
				case 2:		
					setInputMode(null);
					break;				
			}			
			return true;
		}
	});
	
	protected void removeItem() {
		super.removeItem();
		_settingsManager.removeFrequencyBand();
		this.sendUpdateRegionsMessage();
	}
	
	protected void copyItem() {
		super.copyItem();
		
		// The copy becomes both this fragment's band and the active band before the notification
		// and the refresh.
		FrequencyBand newFreqBand = _settingsManager.copyFrequencyBand(_frequencyBand);
		this.setRegionId(newFreqBand.id);
		_settingsManager.setActiveFrequencyBand(newFreqBand.id);
		this.sendUpdateRegionsMessage();
		this.update();
	}
	
	@Override
	protected Handler getNewValueFragmentMessageHandler() {
		return this._setNewRegionValueFragmentMessageHandler;
	}
	
	@Override
	protected void setNewValue(String paramName, String value, int paramType, boolean updateOnly) {
		super.setNewValue(paramName, value, paramType, updateOnly);		
		this.updateLabel();
		
	}
	
	public void setRegionId(int regionId) {	
		this._frequencyBand = _settingsManager.getFrequencyBandById(regionId);
		this.updateLabel();
	}
	
	protected void updateLabel() {		
		// Does nothing until both the label view and the band exist.
		if (_label != null && this._frequencyBand != null) {
			_label.setText(_frequencyBand.title);
		}		
	}
	
	protected void sendUpdateRegionsMessage() {
		if (_messageHandler != null) {
			Message msg = _messageHandler.obtainMessage(15);					
			// Written with its full name because `android.os.Bundle` is imported for
			// `onCreateView`.
			com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();							
			msg.setData(bundle);
			_messageHandler.sendMessage(msg);
		}
	}
}
