/*
 * Builds a bordered vertical panel that shows the device version, any newer version the server
 * request manager reports, an update status line, a check/download button and a progress bar, and
 * starts update checks and downloads from it. Status messages from the server request manager
 * arrive on _statusChangedHandler. The handler sets the status text and the
 * _updateAction/_rebooting flags, then calls updateValue. updateValue works on the UI thread: it
 * fills the labels, asks updateMask which rows to show, and animates with openInput or closeInput
 * when the height for the new mask differs from the old one. animationEnd shows the rows in the
 * mask and, after a click has hidden the button, starts the pending check or download.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.data.Version;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.managers.DialogManager;

public class UpdateMenuItem extends MultiLineLabelValueMenuItem {

	// Bits of the mask telling which parts of the item are shown
	private static final int MASK_VERSION = 1;
	/**
	 * Each flag is its own bit so masks combine with |; for example version, button and new
	 * version together give 1|4|2 = 7.
	 */
	private static final int MASK_NEW_VERSION = 2;
	private static final int MASK_UPDATE_BTN = 4;
	private static final int MASK_STATUS = 8;
	private static final int MASK_PROGRESS = 0x10;

	/**
	 * Mask the panel currently shows; updateValue compares its height with the height of the
	 * freshly computed mask to choose between growing and shrinking.
	 */
	private int _currentMask;

	private LinearLayout _versionLinearLayout;

	private TextView _versionTitleLabel;
	private TextView _versionValueLabel;

	private LinearLayout _newVersionLinearLayout;

	private TextView _newVersionTitleLabel;
	private TextView _newVersionValueLabel;

	private LinearLayout _statusLinearLayout;

	private TextView _statusTitleLabel;
	private TextView _statusValueLabel;

	/**
	 * Text for the status row; an empty string keeps the status bit out of the mask.
	 */
	private String _statusString;

	private Button _updateButton;
	private ProgressBar _progressBar;

	/**
	 * Set by a button click and cleared by message code 3 or 5; while this or _rebooting is true
	 * the button and new-version row leave the mask and the progress bit is added.
	 */
	private boolean _updateAction;
	private boolean _rebooting;
	/**
	 * Set on click and consumed once in animationEnd, so each click starts at most one check or
	 * download.
	 */
	private boolean _needStartCheck;

	/**
	 * Maps codes from the server request manager: 0, 1 and 2 only set the status text, 3 also
	 * marks a reboot, 5 ends the update, 4 carries a 0-100 value in the "Progress" extra. Any
	 * other code changes nothing but still refreshes the panel; nothing happens before create has
	 * set the managers.
	 */
	private final Handler _statusChangedHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (_settingsManager != null && _resources != null) {
						switch (msg.what) {
						case 0:
							_statusString = _resources.getString(R.string.Checking);
							break;

						case 1:
							_statusString = _resources.getString(R.string.Downloading);
							break;

						case 2:
							_statusString = _resources.getString(R.string.Installing);
							break;

						case 3:
							_statusString = _resources.getString(R.string.Rebooting);
							_updateAction = false;
							_rebooting = true;
							break;

						// Ends the update: clears status and both flags and refreshes the settings
						// manager's version. If the update was started by a click, it shows a
						// dialog when the device version equals the minimum device version.
						case 5:
							_statusString = "";
							_updateAction = false;
							_rebooting = false;
							_settingsManager.updateVersion();
							
							Version minDeviceVersion = _settingsManager.getMinDeviceVersion();
							Version deviceVersion = _settingsManager.getVersion();
							
							if(_needShowDialog && minDeviceVersion.equal(deviceVersion)){
								DialogManager.instance().showDialog(
										StringManager.instance().getString("latest_version_using_dialog_title"),
										StringManager.instance().getString("latest_version_using_dialog_message"),
										StringManager.instance().getString("latest_version_using_dialog_button_text"), 
										null);
								// Cleared so the dialog appears at most once per click.
								_needShowDialog = false;
							}
							
							break;

						// Only the bar moves; status text and flags are left as they were.
						case 4:
							if (_progressBar != null) {
								int progress = msg.getData().getInt("Progress");
								_progressBar.setProgress(progress);
							}

							break;
						}

						updateValue();
					}

					return true;
				}
			});
	
	/**
	 * Set by a click and read by code 5; the callback reads it when a message arrives, so its
	 * place after the handler field does not matter.
	 */
	private boolean _needShowDialog = false;

	public UpdateMenuItem(Context c) {
		super(c);
	}

	@Override
	public void create() {
		// Nothing is built unless settings manager, context and resources are all set; otherwise
		// every row field stays null.
		if (_settingsManager != null && _context != null && _resources != null) {
			LinearLayout mainTitleLinearLayout = new LinearLayout(_context);
			mainTitleLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView mainTitleLabel = new TextView(getContext());
			mainTitleLabel.setTextColor(Color.BLACK);
			mainTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_title_text_size));
			mainTitleLabel.setText(_resources.getString(R.string.UpdateTitle));
			mainTitleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			mainTitleLinearLayout.addView(mainTitleLabel);

			LinearLayout.LayoutParams mainTitleLinearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mainTitleLinearLayoutParams.setMargins(0, dpToPx(5), 0,
					dpToPx(15));
			mainTitleLinearLayout.setLayoutParams(mainTitleLinearLayoutParams);

			_versionLinearLayout = new LinearLayout(getContext());

			_versionTitleLabel = new TextView(getContext());
			_versionTitleLabel.setTextColor(Color.BLACK);
			_versionTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_title_text_size));
			_versionTitleLabel.setText(_resources.getString(R.string.Version) + ":");

			_versionValueLabel = new TextView(getContext());
			_versionValueLabel.setTextColor(Color.BLACK);
			_versionValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_value_text_size));

			_versionLinearLayout.addView(_versionTitleLabel);
			_versionLinearLayout.addView(_versionValueLabel);

			LinearLayout.LayoutParams versionLinearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			versionLinearLayoutParams.setMargins(0, dpToPx(10), 0, 0);
			_versionLinearLayout.setLayoutParams(versionLinearLayoutParams);

			_newVersionLinearLayout = new LinearLayout(getContext());

			_newVersionTitleLabel = new TextView(getContext());
			_newVersionTitleLabel.setTextColor(Color.BLACK);
			_newVersionTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_title_text_size));
			_newVersionTitleLabel.setText(_resources
					.getString(R.string.NewVersion) + ":");

			_newVersionValueLabel = new TextView(getContext());
			_newVersionValueLabel.setTextColor(Color.BLACK);
			_newVersionValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_value_text_size));

			_newVersionLinearLayout.addView(_newVersionTitleLabel);
			_newVersionLinearLayout.addView(_newVersionValueLabel);

			LinearLayout.LayoutParams newVersionLinearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			newVersionLinearLayoutParams.setMargins(0, dpToPx(10),
					0, 0);
			_newVersionLinearLayout.setLayoutParams(newVersionLinearLayoutParams);

			_statusLinearLayout = new LinearLayout(getContext());

			_statusTitleLabel = new TextView(getContext());
			_statusTitleLabel.setTextColor(Color.BLACK);
			_statusTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_title_text_size));
			_statusTitleLabel.setText(_resources
					.getString(R.string.Status) + ":");

			_statusValueLabel = new TextView(getContext());
			_statusValueLabel.setTextColor(Color.BLACK);
			_statusValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_value_text_size));

			_statusLinearLayout.addView(_statusTitleLabel);
			_statusLinearLayout.addView(_statusValueLabel);

			LinearLayout.LayoutParams statusLinearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			statusLinearLayoutParams.setMargins(0, dpToPx(10),
					0, 0);
			_statusLinearLayout.setLayoutParams(versionLinearLayoutParams);

			// The theme is applied both through the wrapped context and as the default style, so
			// the button picks up the theme's attributes.
			_updateButton = new Button(new ContextThemeWrapper(_context,
					R.style.UpdateInputButtonTheme), null,
					R.style.UpdateInputButtonTheme);
			_updateButton.setTextColor(Color.BLACK);
			_updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					_resources.getDimension(R.dimen.menu_item_title_text_size));
			_updateButton.setText(_resources.getString(R.string.CheckUpdate));
			// The panel is the button's listener; onClick ignores any view that is not exactly a
			// Button.
			_updateButton.setOnClickListener(this);

			Typeface face = Typeface.createFromAsset(_context.getAssets(),
					_context.getString(R.string.menu_button_label_font));
			_updateButton.setTypeface(face);

			LinearLayout.LayoutParams updateButtonLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			updateButtonLayoutParams.setMargins(0, dpToPx(15), 0, 0);
			_updateButton.setLayoutParams(updateButtonLayoutParams);

			_progressBar = new ProgressBar(_context, null,
					android.R.attr.progressBarStyleHorizontal);
			// Matches the 0-100 range that message code 4 delivers.
			_progressBar.setMax(100);
			_progressBar.setProgress(0);

			LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			progressBarLayoutParams.setMargins(0, dpToPx(15), 0, 0);
			_progressBar.setLayoutParams(progressBarLayoutParams);

			addView(mainTitleLinearLayout);
			addView(_versionLinearLayout);
			addView(_newVersionLinearLayout);
			addView(_statusLinearLayout);
			addView(_updateButton);
			addView(_progressBar);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(
					(int) _resources.getDimension(R.dimen.menu_item_margins_left),
		        	(int) _resources.getDimension(R.dimen.menu_item_margins_top),
		        	(int) _resources.getDimension(R.dimen.menu_item_margins_right),
		        	(int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
			
			setLayoutParams(layoutParams);
			setOnClickListener(this);
			setOrientation(LinearLayout.VERTICAL);
			setPadding(dpToPx(15), dpToPx(8), dpToPx(10), dpToPx(8));
			setBackgroundResource(R.drawable.border);
			// The panel and all rows start hidden with mask 0; the first updateValue decides what
			// appears.
			setVisibility(View.GONE);

			_versionLinearLayout.setVisibility(View.GONE);
			_statusLinearLayout.setVisibility(View.GONE);
			_updateButton.setVisibility(View.GONE);
			_progressBar.setVisibility(View.GONE);

			_currentMask = 0;
			// Initial status text. updateValue clears it when the version's major is -1, and
			// updateMask clears it the first time the version bit is set.
			_statusString = _resources.getString(R.string.NoDevice);

			_updateAction = false;
			_needStartCheck = false;
			_rebooting = false;

			// Routes status messages from the server request manager into _statusChangedHandler.
			ServerRequestManager.instance().initStatusChangedHandler(
					_statusChangedHandler);

			updateValue();
		}
	}

	@Override
	public void setSelected(boolean val) {
		// Only records the flag; selection has no visual effect here.
		if (_isSelected != val) {
			_isSelected = val;
		}
	}

	@Override
	public void onClick(View v) {
		// The exact-class check means clicks on the panel itself, a LinearLayout, are ignored.
		if (v.getClass().equals(Button.class)) {
			// Marks an update in progress. With a known version and empty status the mask moves
			// from 1|4 = 5 to 1|16 = 17, so the button hides and the progress bit is set.
			// animationEnd then starts the check or download.
			_updateAction = true;
			_needStartCheck = true;
			_progressBar.setProgress(0);
			_needShowDialog = true;
			updateValue();
		}
	}

	@Override
	protected void updateValue() {
		if (_settingsManager != null && _resources != null) {
			// Work is posted with runOnUiThread because updateValue is also reached from the
			// message handler; nothing happens if the settings manager's context is null.
			final Activity activity = (Activity) _settingsManager.getContext();

			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The default Version is kept when the version label does not exist, and
						// the mask is computed from it.
						Version version = new Version();

						if (_versionValueLabel != null) {
							version = _settingsManager.getVersion();
							
							_versionValueLabel.setText(version
									.getStringValueShort());
						}
						// Major -1 means no version is known. Status and the reboot flag are
						// cleared, so the mask is 0 and the panel hides unless a clicked update is
						// still pending.
						if (version.getMajor() == -1) {
							_statusString = "";
							_rebooting = false;
						}

						if (_newVersionValueLabel != null) {
							// When no new version is reported the old text stays; the mask hides
							// the row instead.
							if (ServerRequestManager.instance()
									.haveNewVersion()) {
								Version newVersion = ServerRequestManager
										.instance().newVersion();
								_newVersionValueLabel.setText(newVersion
										.getStringValue());
							}
						}

						if (_statusValueLabel != null) {
							_statusValueLabel.setText(_statusString);
						}

						if (_updateButton != null) {
							if (ServerRequestManager.instance()
									.haveNewVersion()) {
								_updateButton.setText(_resources
										.getString(R.string.DownloadUpdate));
							} else {
								_updateButton.setText(_resources
										.getString(R.string.CheckUpdate));
							}
						}

						if (_progressBar != null) {
							_progressBar.setIndeterminate(_rebooting);
						}

						// updateMask may clear _statusString after the label was filled above; the
						// status bit it returns already reflects the cleared text, so the row is
						// hidden rather than left showing stale text.
						int newMask = updateMask(version);

						// For example, mask 5 to 17 trades the button delta for the progress
						// delta: different deltas animate, and equal deltas go straight to
						// animationEnd.
						int height = getHeightByMask(_currentMask);
						int endHeight = getHeightByMask(newMask);

						if (height != endHeight) {
							// Growing animates from the old height to the new one. Shrinking
							// passes the smaller height as _from and calls closeInput instead.
							if (height < endHeight) {
								_from = height;
								_to = endHeight;
								openInput();

							} else {
								_from = endHeight;
								_to = height;
								closeInput();
							}
						}

						_currentMask = newMask;

						// Rows whose bit is off are hidden at once, before any animation; rows
						// whose bit is on are only shown in animationEnd.
						if (_currentMask == 0) {
							UpdateMenuItem.this.setVisibility(View.GONE);
						} else {
							 if ((_currentMask & MASK_VERSION) == 0
									&& _versionLinearLayout.getVisibility() != View.GONE) {
								_versionLinearLayout.setVisibility(View.GONE);
							}

							if ((_currentMask & MASK_NEW_VERSION) == 0
									&& _newVersionLinearLayout.getVisibility() != View.GONE) {
								_newVersionLinearLayout.setVisibility(View.GONE);
							}

							if ((_currentMask & MASK_STATUS) == 0
									&& _statusLinearLayout.getVisibility() != View.GONE) {
								_statusLinearLayout.setVisibility(View.GONE);
							}

							if ((_currentMask & MASK_PROGRESS) == 0
									&& _progressBar.getVisibility() != View.GONE) {
								_progressBar.setVisibility(View.GONE);
							}

							if ((_currentMask & MASK_UPDATE_BTN) == 0
									&& _updateButton.getVisibility() != View.GONE) {
								_updateButton.setVisibility(View.GONE);
							}

							// With no height change no animation runs, so rows are shown and the
							// pending action started here.
							if (height == endHeight) {
								animationEnd();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Sets the version bit when major is not -1. The button, and the new-version row when one is
	 * reported, are added only while no update or reboot runs. Status is added for non-empty text,
	 * progress during an update or reboot. Example: known version, idle, new version reported,
	 * empty status gives 1|4|2 = 7.
	 */
	private int updateMask(Version v) {
		int result = 0;

		if (v.getMajor() != -1) {
			result |= MASK_VERSION;

			// The first time a version appears, leftover status text is dropped; this side effect
			// changes _statusString, not just the result.
			if ((_currentMask & MASK_VERSION) == 0) {
				_statusString = "";
			}
			
			if (!_updateAction && !_rebooting) {
				result |= MASK_UPDATE_BTN;

				if (ServerRequestManager.instance().haveNewVersion()) {
					result |= MASK_NEW_VERSION;
				}
			}
		}

		if (!_statusString.contentEquals("")) {
			result |= MASK_STATUS;
		}
		
		if (_updateAction || _rebooting) {
			result |= MASK_PROGRESS;
		}

		return result;
	}

	/**
	 * Base height plus the delta dimension for each set bit, each truncated to int separately;
	 * mask 0 still yields the base height, and missing resources yield 0.
	 */
	private int getHeightByMask(int mask) {
		int result = 0;

		if (_resources != null) {
			result += (int) _resources.getDimension(R.dimen.update_menu_item_base_height);

			if ((mask & MASK_VERSION) != 0) {
				result += (int) _resources.getDimension(R.dimen.update_menu_item_version_height_delta);
			}

			if ((mask & MASK_NEW_VERSION) != 0) {
				result += (int) _resources.getDimension(R.dimen.update_menu_item_new_version_height_delta);
			}

			if ((mask & MASK_STATUS) != 0) {
				result += (int) _resources.getDimension(R.dimen.update_menu_item_status_height_delta);
			}

			if ((mask & MASK_UPDATE_BTN) != 0) {
				result += (int) _resources.getDimension(R.dimen.update_menu_item_check_button_height_delta);
			}

			if ((mask & MASK_PROGRESS) != 0) {
				result += (int) _resources.getDimension(R.dimen.update_menu_item_progress_height_delta);
			}
		}

		return result;
	}

	@Override
	public int getValueLabelOffset() {
		int result = 0;

		if (_statusTitleLabel != null && _versionTitleLabel != null) {
			_statusTitleLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			_versionTitleLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			_newVersionTitleLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			result = Math.max(_statusTitleLabel.getMeasuredWidth(),
					_versionTitleLabel.getMeasuredWidth());
			result = Math.max(result, _newVersionTitleLabel.getMeasuredWidth());
		}

		return result;
	}

	@Override
	public void setValueLabelOffset(int value) {
		// Adds a fixed 7-pixel gap; for example value 120 makes every title 127 pixels wide so the
		// value columns line up.
		_versionTitleLabel.setWidth(7 + value);
		_newVersionTitleLabel.setWidth(7 + value);
		_statusTitleLabel.setWidth(7 + value);
	}

	@Override
	public int getRightValueLabelOffset() {
		int result = 0;

		if (_valueLabel != null && _versionValueLabel != null) {
			_valueLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			_versionValueLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			_newVersionValueLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			result = Math.max(_valueLabel.getMeasuredWidth(),
					_versionValueLabel.getMeasuredWidth());
			result = Math
					.max(result, _newVersionValueLabel.getMeasuredWidth());
		}

		return result;
	}

	@Override
	protected void animationEnd() {
		// Shows the panel and each row whose bit is set. Nothing is hidden here, since updateValue
		// already hid the rows outside the mask.
		if (_currentMask != 0 && this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		}

		if ((_currentMask & MASK_VERSION) != 0
				&& _versionLinearLayout.getVisibility() != View.VISIBLE) {
			_versionLinearLayout.setVisibility(View.VISIBLE);
		}

		if ((_currentMask & MASK_NEW_VERSION) != 0
				&& _newVersionLinearLayout.getVisibility() != View.VISIBLE) {
			_newVersionLinearLayout.setVisibility(View.VISIBLE);
		}

		if ((_currentMask & MASK_STATUS) != 0) {
			if (_statusLinearLayout.getVisibility() != View.VISIBLE) {
				_statusLinearLayout.setVisibility(View.VISIBLE);
			}

			// The progress bar appears only when the status bit is also set. A click made with
			// empty status (mask 17) leaves the bar hidden until a status message arrives.
			if ((_currentMask & MASK_PROGRESS) != 0
					&& _progressBar.getVisibility() != View.VISIBLE) {
				_progressBar.setVisibility(View.VISIBLE);
			}
		}

		if ((_currentMask & MASK_UPDATE_BTN) != 0) {
			if (_updateButton.getVisibility() != View.VISIBLE) {
				_updateButton.setVisibility(View.VISIBLE);
			}
		} else {
			// With the button out of the mask, a pending click runs once. It checks for an update
			// when none is known and downloads when a new version is already reported, so one
			// click checks and a second click downloads.
			if (_needStartCheck) {
				_needStartCheck = false;

				if(!ServerRequestManager.instance().haveNewVersion()){
					ServerRequestManager.instance().checkForUpdate();
				}
				else{
					ServerRequestManager.instance().downloadNewVersion();
				}
			}
		}
	}
}
