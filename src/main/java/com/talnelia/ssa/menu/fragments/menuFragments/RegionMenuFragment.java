/*
 * Shows the frequency bands from the settings manager as region rows beneath the page's fixed
 * components, sorted by start frequency, and turns taps on those rows, the remove and reset
 * fragments and the menu buttons into band changes and messages to `_messageHandler`.
 * `updateRegions` rebuilds the list when the child count is off. It creates the views on the
 * calling thread and posts them to the UI thread one at a time from a worker thread. `_state`
 * gates most actions: value 1 goes with an open input fragment, and region editing starts only
 * from 0. Any change to the band list is followed by a code-15 message.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.menu.fragments.inputsFragments.RegionRemoveFragment;
import com.talnelia.ssa.menu.fragments.menuItems.BackMenuImageButton;
import com.talnelia.ssa.menu.fragments.menuItems.FragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.MenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.RegionMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.RemoveMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.ResetMenuButton;

import java.util.ArrayList;

public class RegionMenuFragment extends MenuFragment {

	protected RegionRemoveFragment _removeRegionFragment;
	
	/**
	 * Id of a region whose editing waits until the input panel has closed; -1 means none is
	 * waiting.
	 */
	protected int _waitCloseRegionId = -1;
	
	/**
	 * Counts list rebuilds; add-view tasks posted by an earlier rebuild are skipped.
	 */
	private int _regionsGeneration = 0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);		
		// Wires the remove, reset and region-info fragments to this class's handlers. The
		// remove-region confirmation fragment is created here and shares the settings manager.
		if (_removeFragment != null) this._removeFragment.setRemoveItemHandler(this._removeRegionsHandler);
		
		_removeRegionFragment = new RegionRemoveFragment();
		_removeRegionFragment.setSettingsManager(this._settingsManager);
		_removeRegionFragment.setRemoveItemHandler(this._removeRegionButtonHandler);
				
		if (this._regionInfoFragment != null) this._regionInfoFragment.setRegionItemHandler(this._setRegionEditHandler);
    	this._resetFragment.setResetHandler(this._resetRegionsHandler);
    	// Builds the region rows once at creation, after `super` has set up the layout and
    	// components.
    	this.updateRegions();    	    	
		return view;
	}
	
	protected Handler _removeRegionButtonHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Expects a numeric region id, since it is passed to `Integer.parseInt`.
					// `getParamModel` returns null only for a null id, so the first else branch
					// covers that case alone.
					String itemId = msg.getData().getString("ItemId");	
					PageItemModel paramModel = getParamModel(itemId);
					if (paramModel != null){
						FrequencyBand band = _settingsManager.getFrequencyBandById(Integer.parseInt(itemId));
						if (band != null){
							// Removes the band, rebuilds the list, closes the input and then
							// notifies other screens with code 15. Every other path just closes
							// the input.
							_settingsManager.removeFrequencyBand(band);
							updateRegions();
														
							setInputMode(null);
							sendUpdateRegionsMessage();						
						}
						else
						{
							setInputMode(null);
						}													
					}
					else
					{
						setInputMode(null);
					}																							
					break;
				case 1:					
					// Control then runs on into `default`, which only breaks.
					changeInputFragment(_regionInfoFragment);
				default:
					break;
			}
			return true;
		}
	});
	
	protected View createComponent(PageItemModel itemModel) {		
		View view = null;
		Handler setInputModeHandler = getInputModeHandler();
		
		// Type 9 is the region-row type that `getParamModel` and `updateRegions` assign. This
		// overload adds the row to the layout itself and binds no band.
		if (itemModel.type == 9) {
			RegionMenuItem regionMenuItem = new RegionMenuItem(_context);
			view = regionMenuItem;
			regionMenuItem.setSettingsManager(this._settingsManager);
    		regionMenuItem.setModel(itemModel); 
    		regionMenuItem.setRegion(null);   	
    		regionMenuItem.initInputModeCallback(setInputModeHandler);
    		regionMenuItem.create();
    		regionMenuItem.setSelected(false);    	
	   		_pageItemsLayout.addView(regionMenuItem);
		}
		else {
			view = super.createComponent(itemModel);			
		}
		return view;
	}
	
	/**
	 * Unlike the one-argument overload, this one does not add a region row to the layout.
	 * `updateRegions` adds it later on the UI thread.
	 */
	protected View createComponent(PageItemModel itemModel, FrequencyBand band) {		
		View view = null;
		Handler setInputModeHandler = getInputModeHandler();
		
		if (itemModel.type == 9) {
			RegionMenuItem regionMenuItem = new RegionMenuItem(_context);
			view = regionMenuItem;
			regionMenuItem.setSettingsManager(this._settingsManager);
    		regionMenuItem.setModel(itemModel); 
    		regionMenuItem.setRegion(band);   	
    		regionMenuItem.initInputModeCallback(setInputModeHandler);
    		regionMenuItem.create();
    		regionMenuItem.setSelected(false);    	   		
		}
		else {
			view = createComponent(itemModel);			
		}
		return view;
	}
	
	protected Handler _setRegionEditHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String regionId = msg.getData().getString("regionId");							
					// The id must parse as an integer. An id with no band is ignored.
					FrequencyBand band = _settingsManager.getFrequencyBandById(Integer.parseInt(regionId));
					if (band != null) editRegion(band.id);
					break;
				case 1:
					selectMenuItem(null);				
					setInputMode(null);		
					break;
			}
			return true; 
		}
	});
	
	@Override
	protected PageItemModel getParamModel(String paramName) {
		PageItemModel result = null;
		// For a non-null name the result is never null. A name that matches no page item becomes a
		// new type-9 model with that id, so any unknown id is treated as a region id.
		if (paramName == null) {
			result = null;
		}
		else {
			for (int i = 0; i < model.items.size() && result == null; i++) {
				PageItemModel currentItem = model.items.get(i);
				if (currentItem.id.contentEquals(paramName)) {
					result = currentItem;
				}
			}
			// ids not found among the page items are region ids
			if (result == null) {
				result = new PageItemModel();
				result.id = paramName;
				result.type = 9;
			}
		}
		return result;
	}
	
	public void onClick(View v) {	
		// Dispatch compares exact classes, so subclasses of these buttons match no branch and are
		// ignored.
		if (v.getClass().equals(ResetMenuButton.class)) {									
			this.setResetMode();				
		}
		else 
			if (v.getClass().equals(FragmentMenuButton.class)) {
				FragmentMenuButton button = (FragmentMenuButton)v;								
				this.sendMessage(button.model.onClick);
			}
			else if (v.getClass().equals(MenuButton.class)) {
					MenuButton button = (MenuButton)v;
					// While input is open, the jump is not made now. The input closes with the
					// extra flag, the target is kept in `_waitForJumpTo` and the state moves to 3.
					if (_state == 1) {						
						setInputMode(null, true);
						_waitForJumpTo = button.model.onClick;
						_state = 3;
					}
					else {
						jumpTo(button.model.onClick);
					}
			}
			else {
				if (v.getClass().equals(BackMenuImageButton.class)) {					
					BackMenuImageButton button = (BackMenuImageButton)v;			
					// Back leaves the page only when no input is open and nothing is selected.
					// Otherwise it just closes the input.
					if (_state != 1 && !hasSelectedMenuItems()) {					
						jumpTo(button.model.root);
					}
					else {				
						setInputMode(null);
					}
				}
				else if (v.getClass().equals(RemoveMenuButton.class)) {
						this.setRemoveMode();
				}
			}
	}
	
	protected void setResetMode() {
		
		// Does nothing if the reset fragment is already showing while input is open.
		if (_currentFragment == null || !_currentFragment.getClass().equals(this._resetFragment.getClass()) || _state != 1) {
			selectMenuItem(null);		
			changeInputFragment(this._resetFragment);	
			
			// On the first entry into state 1, sends a code-3 message and hides `_inputLayout`.
			if (_state != 1) {
				_state = 1;			
				Message msg = _messageHandler.obtainMessage(3);
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				_messageHandler.sendMessage(msg);
	    		_inputLayout.setVisibility(View.GONE);
			}												
		}
	}
	
	protected void setRemoveMode() {
		// Pressing remove a second time while the remove fragment is showing in state 1 removes
		// every region. The same happens if there is no remove fragment and some fragment is open
		// in state 1.
		if (_currentFragment != null && _state == 1 && (this._removeFragment == null || _currentFragment.getClass().equals(_removeFragment.getClass()))) {					
			this.removeAllRegions();
		}
		else {					
			selectMenuItem(null);		
			changeInputFragment(_removeFragment);
			
			if (_state != 1) {
				_state = 1;			
				Message msg = _messageHandler.obtainMessage(3);
				Bundle bundle = new Bundle();							
				msg.setData(bundle);
				_messageHandler.sendMessage(msg);
				_inputLayout.setVisibility(View.GONE);
			}
		}			
	}
	
	protected void removeItem()  {
		this.setInputMode(null, true);
		// The band is removed before the code-15 message and the rebuild, so both see the reduced
		// list.
		_settingsManager.removeFrequencyBand();
		this.sendUpdateRegionsMessage();
		this.updateRegions();
	}
		
	
	protected Handler _removeRegionsHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:							
					// Falls through to case 1 on purpose, so a removal also clears the selection
					// and closes the input.
					removeAllRegions();
				case 1:
					selectMenuItem(null);					
					setInputMode(null);							
					break;
			}
			return true; 
		}
	});
	
	protected void removeAllRegions() {
		selectMenuItem(null);					
		
		this.setInputMode(null);
		
		if (this._messageHandler != null) {
			// Code 12 is sent only after the selection is cleared and the input closed.
			Message msg = this._messageHandler.obtainMessage(12);					
			Bundle bundle = new Bundle();							
			msg.setData(bundle);
			_messageHandler.sendMessage(msg);
		}
	}
	
	protected Handler _resetRegionsHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:													
					setInputMode(null);					
					break;			
				case 1:
					// Keeps a code-11 message in the inherited `_message` field and closes the
					// input. Case 0 only closes the input.
					_message = _messageHandler.obtainMessage(11);					
					Bundle bundle = new Bundle();							
					_message.setData(bundle);
					setInputMode(null);
					break;					
			}
			return true; 
		}
	});
	
	public void update() {
		super.update();
		this.updateRegions();
	}
			
	public void updateRegions() {		
		if (this._pageItemsLayout != null && this._settingsManager != null) {
			PageItemModel activeItem = null;
			
			// The open fragment's model is remembered so that its row can be selected again after
			// the rebuild.
			if (_state == 1 && this._currentFragment != null) {
				activeItem = this._currentFragment.getModel();				
			}
						
			ArrayList<FrequencyBand> bands = _settingsManager.getFrequencyBands();
			
			int itemCount = this._pageItemsLayout.getChildCount();
			int componentCount = this._components.size();
			int modelCount = bands.size() + componentCount;
			
			
			// Rebuilds only when the layout's child count differs from components plus bands. For
			// example, with 3 components and 2 bands the layout must hold 5 children, or all views
			// are removed and re-added.
			if (itemCount != modelCount) {			
				this._pageItemsLayout.removeAllViews();
				for (int i = 0; i < this._components.size(); i++) {
		    		View v = this._components.get(i);
		    		if (v != null) this._pageItemsLayout.addView(v);
		    	} 
								
				double lastStartFreq = Double.NEGATIVE_INFINITY;
						
				// collect region views ordered by start frequency
				ArrayList<FrequencyBand> regions = getNextRegions(bands, lastStartFreq);
				final ArrayList<View> views = new ArrayList<View>();
				
				// Each pass takes every band sharing the next higher start frequency. Starts of
				// 100, 50 and 100 give [50], then both 100s, then an empty list that ends the
				// loop.
				while(regions.size() != 0) {
									
					for (int i = 0; i < regions.size(); i++) {
						FrequencyBand band = regions.get(i);
						if (band != null) {
							lastStartFreq = band.startFrequency;
							 PageItemModel model = new PageItemModel();
							 model.id = Integer.toString(band.id);
							 model.type = 9;
							 View view = createComponent(model, band);
							 views.add(view);							 
						}
					}
					regions = getNextRegions(bands, lastStartFreq);
				}
				
				final PageItemModel finalPageItemModel = activeItem;
				// Each rebuild gets a new generation number. Tasks from an older rebuild return
				// without adding, so a later `removeAllViews` cannot get stale rows mixed in.
				final int finalGeneration = ++_regionsGeneration;
				
				// add the views one by one on the UI thread, restoring the selection after the last one
				Thread t = new Thread(new Runnable() {public void run() {					 
					for (int i = 0; i < views.size(); i++) {				        
						// If the settings manager has no activity, no row is posted and the
						// selection is not restored.
						Activity a = (Activity)_settingsManager.getContext();
						
						if (a != null) {
							final int finalI = i;
							a.runOnUiThread(new Runnable() { public void run() {
								if (finalGeneration != _regionsGeneration) return;
								_pageItemsLayout.addView(views.get(finalI));	
								
								// The last posted row restores the selection and aligns the
								// labels, so these run only after all rows exist.
								if (finalI == views.size() - 1) {
									selectMenuItem(finalPageItemModel);
									alignItemLabels();
								}
							}});
						}						
					}
				}}); t.start();
												
			}			
		}	
	}
	
	protected ArrayList<FrequencyBand> getNextRegions(ArrayList<FrequencyBand> bands, double lastStartFreq) {
		ArrayList<FrequencyBand> regions = new ArrayList<FrequencyBand>();
		// The minimum stays at positive infinity when no band starts above `lastStartFreq`. Bands
		// equal to it are then collected in one more pass.
		double minStartFreq = Double.POSITIVE_INFINITY;
				
		for (int i = 0; i < bands.size(); i++) {
			FrequencyBand band = bands.get(i);
			// The strict comparison with `lastStartFreq` stops a start frequency from being
			// returned twice.
			if (band != null && minStartFreq > band.startFrequency && band.startFrequency > lastStartFreq) {
				minStartFreq = band.startFrequency;
			}
		}
		
		for (int i = 0; i < bands.size(); i++) {
			FrequencyBand band = bands.get(i);
			if (band != null && band.startFrequency == minStartFreq) {
				regions.add(band);
			}
		}
		
		return regions;
	}
		
	@Override
	protected Handler getInputModeHandler() {		
		return this._setRegionInputModeHandler;
	}
	
	protected Handler _setRegionInputModeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// All cases read the item id from "ParamName".
			String itemId = msg.getData().getString("ParamName");	
			PageItemModel paramModel = getParamModel(itemId);
			
			switch (msg.what) {
				case 0:
					if (paramModel != null) {						
						if (_currentFragment != null) {							
							// Tapping the row whose input is already open in state 1 closes it.
							// Any other tap opens that row.
							setInputMode((_state == 1 && _currentFragment.getModel() != null && _currentFragment.getModel().id.equals(paramModel.id))?(null):(paramModel));
						}
						else {
							setInputMode(paramModel);
						}
					}					
					break;
				case 1:
					// The first remove tap opens the confirmation fragment for that row. A second
					// tap while it is showing removes the band right away.
					if (_currentFragment != null && _currentFragment.getClass().equals(RegionRemoveFragment.class)) {
						if (paramModel != null) {
							FrequencyBand band = _settingsManager.getFrequencyBandById(Integer.parseInt(itemId));								
							if (band != null) {																									
								_settingsManager.removeFrequencyBand(band);
								updateRegions();									
								setInputMode(null);									
								sendUpdateRegionsMessage();									
							}												
						}
						else {
							setInputMode(null);
						}
					}
					else {										
						_removeRegionFragment.setModel(paramModel);
						changeInputFragment(_removeRegionFragment);							
					}
					break;		
				case 2:
					setInputMode(paramModel);
					break;
				case 3:
					if (_messageHandler != null) {
            			// Code 3 is forwarded to the parent handler as code 5.
            			Message message = _messageHandler.obtainMessage(5);
	    				Bundle bundle = new Bundle();
	    				message.setData(bundle);					
	    		        _messageHandler.sendMessage(message);
	    			}    			
					break;
				case 4:					
					update();										
					break;
			}
			return true;
		}
	});
	
	@Override
	public void onAnimationEnd() {		
		super.onAnimationEnd();
		
		// Finishes an edit that `editRegion` put off until the panel closed, then clears the
		// pending id.
		if (this._waitCloseRegionId != -1) {
			this.editRegion(this._waitCloseRegionId);
			this._waitCloseRegionId = -1;
		}		
	}
	
	public void editRegion(int regionId) {		
		// When input is open, the id is kept and the input closed. `onAnimationEnd` calls this
		// again afterwards.
		if (this._state != 0) {
			this._waitCloseRegionId = regionId;
			this.setInputMode(null);
		}
		else if (_messageHandler != null) {
			String initFragment = "RegionSettings";
			Message msg = _messageHandler.obtainMessage(6);					
			Bundle bundle = new Bundle();				
			// Asks the parent, with code 6, to show the "RegionSettings" fragment for the given
			// region id.
			bundle.putString("NewFragmentName", initFragment);
			bundle.putInt("ItemId", regionId);
			msg.setData(bundle);			
			_messageHandler.sendMessage(msg);
		}
	}
	
	protected void sendUpdateRegionsMessage() {
		if (_messageHandler != null) {
			// Code 15 tells listeners that the band list has changed.
			Message msg = _messageHandler.obtainMessage(15);					
			Bundle bundle = new Bundle();							
			msg.setData(bundle);
			_messageHandler.sendMessage(msg);
		}
	}
}
