/*
 * Shows a voltage reading that refreshes whenever the settings manager signals a voltage update.
 * The handler calls updateValue on message code 5, and updateValue formats getDoubleValue on the
 * UI thread. The handler is registered when a settings manager is set. Later visibility changes
 * add it when visible and remove it otherwise.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.managers.AndroidSettingsManager;

public class VoltageMenuItem extends LabelValueMenuItem {

	/**
	 * Only code 5 refreshes the value; other codes are ignored.
	 */
	private final Handler _getVoltageHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 5:
						updateValue();
						break;
					}

					return true;
				}
			});

	public VoltageMenuItem(Context c) {
		super(c);
	}

	@Override
	public void setSettingsManager(AndroidSettingsManager settingsManager) {
		super.setSettingsManager(settingsManager);

		// Registers as soon as a manager is set, whatever the current visibility; setVisibility
		// adjusts it afterwards.
		if (_settingsManager != null) {
			_settingsManager.addUpdateVoltageHandler(_getVoltageHandler);
		}
	}

	@Override
	public void create() {
		super.create();

		setOnClickListener(this);
		setBackgroundResource(R.drawable.border);
	}

	@Override
	public void setSelected(boolean val) {
		if (_isSelected != val) {
			_isSelected = val;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void updateValue() {
		// Skips the update when the label, manager or resources are missing, or when the manager's
		// context is null.
		if (_valueLabel != null && _settingsManager != null
				&& _resources != null) {
			Activity activity = (Activity) _settingsManager.getContext();

			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						double voltage = getDoubleValue();

						// The voltage_value_format resource formats the double, and the result is
						// shown as "+ ", the value, a space and the V_label text.
						String valueString = String.format(_resources.getString(R.string.voltage_value_format), voltage);
						String valueLabelString = _resources.getString(R.string.V_label);
						_valueLabel.setText("+ " + valueString + " " + valueLabelString);
					}
				});
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (_settingsManager != null) {
			// Both INVISIBLE and GONE unregister, so hidden items stop receiving voltage updates.
			if (visibility == View.VISIBLE) {
				_settingsManager.addUpdateVoltageHandler(_getVoltageHandler);
			} else {
				_settingsManager.removeUpdateVoltageHandler(_getVoltageHandler);
			}
		}
	}
}
