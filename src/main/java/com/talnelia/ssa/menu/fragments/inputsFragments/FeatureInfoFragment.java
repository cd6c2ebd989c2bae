/*
 * The feature to show is found by parsing the page item id as an integer and asking the settings
 * manager for its FeatureModel. updateValues rebuilds every visibility and enabled state from the
 * model's flags each time it runs. Setting the settings manager subscribes to trial-left events,
 * and event 16 triggers a refresh on the UI thread. Buy and trial taps set the model's sent flag
 * and redraw before the message goes out, which greys the button. setModel needs the settings
 * manager already set; otherwise the lookup throws, is logged, and the previous model stays on
 * screen.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.entries.FeatureModel;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.AndroidSettingsManager;

/**
 * Shows one feature: title, HTML description, and either the available panel or the buy panel with
 * trial controls. Button taps are forwarded to the handler given in setFeatureHandler.
 */
public class FeatureInfoFragment extends InputFragment implements View.OnClickListener {

	private static final String TAG = FeatureInfoFragment.class.getSimpleName();
	private TextView _featureTitleTextView;
	private WebView _featureDescriptionWebView;
	private LinearLayout _featureAvailableLinearLayout;
	private LinearLayout _featureBuyLinearLayout;
	private TextView _featureTrialLeftTitleTextView;
	private TextView _featureTrialLeftValueTextView;
	private Button _featureBuyButton;
	private Button _featureGetTrialButton;
	/**
	 * Receives CLOSE, GET_TRIAL and BUY messages; while it is null every tap is ignored.
	 */
	private Handler _featureHandler;
	/**
	 * Stays null until setModel finds a model, and updateValues does nothing while it is null.
	 */
	private FeatureModel _featureModel;
	private ScrollView _featureScrollView;

	/**
	 * Codes sent to _featureHandler; the trial and buy messages also carry the model id under
	 * FEATURE_MODEL_ID.
	 */
	public static final int CLOSE_MESSAGE = 0;
	public static final int FEATURE_GET_TRIAL_MESSAGE = 1;
	public static final int FEATURE_BUY_MESSAGE = 2;

	public static final String FEATURE_MODEL_ID = "FeatureModelId";
	
	/**
	 * updateValues touches views, so on event 16 the refresh is posted to the context Activity's
	 * UI thread. Other event codes are accepted and ignored.
	 */
	private final Handler _featuresTrialLeftUpdatedEventHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 16:

				if (_settingsManager != null) {
					Activity activity = (Activity) _settingsManager.getContext();

					if (activity != null) {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								updateValues();
							}
						});
					}
				}

				break;
			}

			return true;
		}
	});

	@Override
	public void setSettingsManager(AndroidSettingsManager settingsManager) {
		super.setSettingsManager(settingsManager);
		
		_settingsManager.addFeaturesTrialLeftUpdatedEventHandler(_featuresTrialLeftUpdatedEventHandler);
	}	
	
	public void setFeatureHandler(Handler featureHandler) {
		_featureHandler = featureHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.feature_info_fragment, container, false);

		_featureScrollView = (ScrollView) rootView.findViewById(R.id.featureScrollView);
		_featureBuyButton = (Button) rootView.findViewById(R.id.featureBuyButton);
		_featureAvailableLinearLayout = (LinearLayout) rootView.findViewById(R.id.featureAvailableLinearLayout);
		_featureBuyLinearLayout = (LinearLayout) rootView.findViewById(R.id.featureBuyLinearLayout);
		_featureGetTrialButton = (Button) rootView.findViewById(R.id.featureGetTrialButton);
		_featureTrialLeftTitleTextView = (TextView) rootView.findViewById(R.id.featureTrialLeftTitleTextView);
		_featureTrialLeftValueTextView = (TextView) rootView.findViewById(R.id.featureTrialLeftValueTextView);

		_featureTitleTextView = (TextView) rootView.findViewById(R.id.featureTitleTextView);
		_featureDescriptionWebView = (WebView) rootView.findViewById(R.id.featureDescriptionTextView);
		Button closeServerMessageButton = (Button) rootView.findViewById(R.id.closeServerMessageButton);

		_featureBuyButton.setOnClickListener(this);
		_featureGetTrialButton.setOnClickListener(this);
		closeServerMessageButton.setOnClickListener(this);

		// Both panels start hidden. The updateValues call below shows the right one if a model was
		// applied before the view existed.
		if (_featureAvailableLinearLayout != null) {
			_featureAvailableLinearLayout.setVisibility(View.GONE);
		}

		if (_featureBuyLinearLayout != null) {
			_featureBuyLinearLayout.setVisibility(View.GONE);
		}

		updateValues();

		return rootView;
	}

	@Override
	public void setModel(PageItemModel pageItemModel) {
		_pageItemModel = pageItemModel;

		if (_featureScrollView != null) {
			// Posted so the scroll runs after layout; each newly set feature starts at the top.
			_featureScrollView.post(new Runnable() {
				
				@Override
				public void run() {
					_featureScrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
		
		if (_pageItemModel != null) {
			try {
				// A non-numeric id throws NumberFormatException, which is caught and logged,
				// leaving the previous model in place.
				FeatureModel featureModel = _settingsManager.getFeatureModelById(Integer.parseInt(_pageItemModel.id));

				setServerMessage(featureModel);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	private void setServerMessage(FeatureModel featureModel) {
		_featureModel = featureModel;

		updateValues();
	}

	/**
	 * Enabled features show only the available panel. Otherwise the buy panel shows, with its
	 * button enabled until a buy was sent. When a trial is offered but not active, the trial
	 * button shows. During a trial, left = featureTrialMax minus featureTrialLeft, with negatives
	 * taken as 0: max 5 and featureTrialLeft 2 give 3, so the label shows 3. A left of 0 hides the
	 * label and shows the trial button again. A negative left hides the label and the button.
	 */
	private void updateValues() {
		if (_featureModel != null) {
			
			// Each branch below only turns components on, so everything is hidden first to drop
			// state from the previous model.
			hideAllComponents();

			if (_featureModel.featureEnabled) {
				if (_featureAvailableLinearLayout != null) {
					_featureAvailableLinearLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (_featureBuyLinearLayout != null) {
					_featureBuyLinearLayout.setVisibility(View.VISIBLE);
					if (_featureBuyButton != null) {
						if (!_featureModel.featureBuySended) {
							_featureBuyButton.setEnabled(true);
							_featureBuyButton.setTextColor(Color.BLACK);
						} else {
							_featureBuyButton.setEnabled(false);
							_featureBuyButton.setTextColor(Color.GRAY);
						}
					}
				}

				if (_featureModel.featureTrialAvailable) {
					if (!_featureModel.featureTrial) {
						if (_featureGetTrialButton != null) {
							_featureGetTrialButton.setVisibility(View.VISIBLE);
							if (!_featureModel.featureGetTrialSended) {
								_featureGetTrialButton.setEnabled(true);
								_featureGetTrialButton.setTextColor(Color.BLACK);
							} else {
								_featureGetTrialButton.setEnabled(false);
								_featureGetTrialButton.setTextColor(Color.GRAY);
							}
						}
					} else {
						int left = _featureModel.featureTrialMax - (_featureModel.featureTrialLeft >= 0 ? _featureModel.featureTrialLeft : 0);

						if (_featureTrialLeftTitleTextView != null) {
							if (left > 0) {
								_featureTrialLeftTitleTextView.setVisibility(View.VISIBLE);
							} else {
								_featureTrialLeftTitleTextView.setVisibility(View.GONE);
							}
						}

						if (_featureTrialLeftValueTextView != null) {
							if (left > 0) {
								_featureTrialLeftValueTextView.setVisibility(View.VISIBLE);
								// The localized format string receives left as its single
								// argument.
								_featureTrialLeftValueTextView.setText(String.format(StringManager.instance().getString("feature_trial_left_label"), left));
							} else {
								_featureTrialLeftValueTextView.setVisibility(View.GONE);
							}
						}

						if (_featureGetTrialButton != null && left == 0) {
							_featureGetTrialButton.setVisibility(View.VISIBLE);
							if (!_featureModel.featureGetTrialSended) {
								_featureGetTrialButton.setEnabled(true);
								_featureGetTrialButton.setTextColor(Color.BLACK);
							} else {
								_featureGetTrialButton.setEnabled(false);
								_featureGetTrialButton.setTextColor(Color.GRAY);
							}
						}
					}
				}
			}

			if (_featureTitleTextView != null) {
				_featureTitleTextView.setText(_featureModel.getTitle());
			}

			if (_featureDescriptionWebView != null) {
				// The description is loaded as HTML in UTF-8 with no base URL.
				_featureDescriptionWebView.loadDataWithBaseURL(null, _featureModel.getDescription(), "text/html", "UTF-8", null);
			}
		}
	}
	
	private void hideAllComponents() {
		if (_featureAvailableLinearLayout != null) {
			_featureAvailableLinearLayout.setVisibility(View.GONE);
		}

		if (_featureBuyLinearLayout != null) {
			_featureBuyLinearLayout.setVisibility(View.GONE);
		}
		
		if (_featureGetTrialButton != null) {
			_featureGetTrialButton.setVisibility(View.GONE);					
		}

		if (_featureTrialLeftTitleTextView != null) {
			_featureTrialLeftTitleTextView.setVisibility(View.GONE);	
		}

		if (_featureTrialLeftValueTextView != null) {
			_featureTrialLeftValueTextView.setVisibility(View.GONE);		
		}
	}

	/**
	 * Buy and trial taps set the sent flag and redraw before sending, so the button is already
	 * disabled when the handler runs.
	 */
	@Override
	public void onClick(View view) {

		if (_featureHandler != null) {
			if (view.getId() == R.id.closeServerMessageButton) {
				_featureHandler.sendEmptyMessage(FeatureInfoFragment.CLOSE_MESSAGE);
			} else if (view.getId() == R.id.featureGetTrialButton) {
				Message getTrialMessage = _featureHandler.obtainMessage(FEATURE_GET_TRIAL_MESSAGE);

				com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();

				bundle.putInt(FEATURE_MODEL_ID, _featureModel.id);

				getTrialMessage.setData(bundle);

				// The flag is kept on this model object, so the trial button stays disabled
				// whenever this object is redrawn.
				_featureModel.featureGetTrialSended = true;

				updateValues();

				_featureHandler.sendMessage(getTrialMessage);
			} else if (view.getId() == R.id.featureBuyButton) {
				Message getTrialMessage = _featureHandler.obtainMessage(FEATURE_BUY_MESSAGE);

				com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();

				bundle.putInt(FEATURE_MODEL_ID, _featureModel.id);

				getTrialMessage.setData(bundle);

				_featureModel.featureBuySended = true;

				updateValues();

				_featureHandler.sendMessage(getTrialMessage);
			}
		}
	}
}
