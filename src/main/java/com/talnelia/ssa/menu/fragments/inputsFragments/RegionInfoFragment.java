/*
 * Shows one frequency band's name, start and stop frequency and colour in a scrollable panel, and
 * turns its Edit and Close buttons into messages for a handler set by the owner. The band can
 * arrive through setRegion before or after onCreateView, because both paths call updateValues,
 * which fills only the views that already exist. updateValues also needs the band and the
 * inherited settings manager and resources to be non-null. Clicks do nothing until
 * setRegionItemHandler has been called, and each message carries the current page model's id under
 * REGION_ID.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.lib.utils.Util;

public class RegionInfoFragment extends InputFragment implements View.OnClickListener {
    /**
     * Bundle key for the page model id carried by both button messages.
     */
    public static final String REGION_ID = "regionId";
    /**
     * Message code for Edit; the receiver tells the two buttons apart only by this code and
     * CANCEL_EDIT_REGION_MESSAGE.
     */
    public static final int EDIT_REGION_MESSAGE = 0;
    public static final int CANCEL_EDIT_REGION_MESSAGE = 1;

    private Handler _regionItemHandler;
    private FrequencyBand _frequencyBand;

    private TextView _regionNameTextView;
    private TextView _regionFrequencyStartTextView;
    private TextView _regionFrequencyStopTextView;
    private LinearLayout _regionColorLayout;
    private ScrollView _regionInfoFragmentScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.menu_region_info_fragment, container, false);

        _regionInfoFragmentScrollView = v.findViewById(R.id.regionInfoFragmentScrollView);
        _regionNameTextView = v.findViewById(R.id.regionNameTextView);
        _regionFrequencyStartTextView = v.findViewById(R.id.regionFrequencyStartTextView);
        _regionFrequencyStopTextView = v.findViewById(R.id.regionFrequencyStopTextView);
        _regionColorLayout = v.findViewById(R.id.regionColorLayout);

        Button editRegionButton = v.findViewById((R.id.editRegionButton));
        Button cancelEditRegionButton = v.findViewById((R.id.cancelEditRegionButton));

        editRegionButton.setOnClickListener(this);
        cancelEditRegionButton.setOnClickListener(this);

        // Fills the views from a band already given through setRegion; if none has arrived yet
        // this does nothing and setRegion fills them later.
        updateValues();

        return v;
    }

    @Override
    public void setModel(PageItemModel pageItemModel) {
        super.setModel(pageItemModel);
        // The scroll view is null until onCreateView has run, so a model set earlier skips the
        // scroll.
        if(_regionInfoFragmentScrollView != null)
        {
            // Scroll ScrollView to the top
            _regionInfoFragmentScrollView.post(new Runnable() {
                public void run() {
                    // Posting defers this until the view processes its queue, after pending layout
                    // work for the new content.
                    _regionInfoFragmentScrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Without a handler, clicks are ignored.
        if(_regionItemHandler != null) {
            Message message = null;
            if(view.getId() == R.id.editRegionButton)
            {
                // Edit Region button was pressed
                message = _regionItemHandler.obtainMessage(EDIT_REGION_MESSAGE);
            } else if (view.getId() == R.id.cancelEditRegionButton) {
                // Close button was pressed
                message = _regionItemHandler.obtainMessage(CANCEL_EDIT_REGION_MESSAGE);
            }

            // Clicks from any other view leave message null and send nothing.
            if (message != null) {
                com.talnelia.ssa.lib.events.Bundle data = new com.talnelia.ssa.lib.events.Bundle();
                // Without a page model the bundle is sent empty, so the receiver gets no
                // REGION_ID.
                if (_pageItemModel != null)
                {
                    data.putString(REGION_ID, _pageItemModel.id);
                }
                message.setData(data);
                _regionItemHandler.sendMessage(message);
            }
        }
    }

    public void setRegionItemHandler(Handler regionItemHandler)
    {
        _regionItemHandler = regionItemHandler;
    }

    public void setRegion(FrequencyBand frequencyBand) {
        // A null band is stored but leaves the views showing their previous values.
        _frequencyBand = frequencyBand;
        if(_frequencyBand != null) {
            updateValues();
        }
    }

    private void updateValues()
    {
        // All three are required, otherwise nothing is updated; _settingsManager supplies the
        // horizontal divider and _resources the unit labels.
        if(_frequencyBand != null && _settingsManager != null && _resources != null) {

            if(_regionNameTextView != null)
            {
                _regionNameTextView.setText(_frequencyBand.title);
            }

            if(_regionFrequencyStartTextView != null)
            {
                String unit = "";
                long frequency = _frequencyBand.startFrequency;
                // The short format picks the unit scale from the frequency and the horizontal-axis
                // divider; the same format is then passed to getFrequencyStringValue so the digits
                // and the label use one scale.
                int shortFrequencyFormat = Util.getFrequencyShortFormat(frequency, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                // Never show units below MHz
                if (shortFrequencyFormat < 2) {
                    shortFrequencyFormat = 2;
                }
                String frequencyString = Util.getFrequencyStringValue(frequency, shortFrequencyFormat, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                // A zero frequency is always labelled MHz, whatever the format.
                if (frequency == 0) {
                    unit = _resources.getString(R.string.MHz_label);
                } else {
                    if (shortFrequencyFormat == 0) {
                        unit = _resources.getString(R.string.Hz_label);
                    } else if (shortFrequencyFormat == 1) {
                        unit = _resources.getString(R.string.kHz_label);
                    } else if (shortFrequencyFormat == 2) {
                        unit = _resources.getString(R.string.MHz_label);
                    } else {
                        // Change unit if value is greater than 1000 MHz
                        unit = _resources.getString(R.string.GHz_label);
                    }
                }

                // The result is the formatted number, a space, then the unit label.
                _regionFrequencyStartTextView.setText(frequencyString + " " + unit);
            }

            if(_regionFrequencyStopTextView != null)
            {
                String unit = "";
                long frequency = _frequencyBand.stopFrequency;
                // Same formatting as the start frequency, applied to the stop frequency.
                int shortFrequencyFormat = Util.getFrequencyShortFormat(frequency, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                // Never show units below MHz
                if (shortFrequencyFormat < 2) {
                    shortFrequencyFormat = 2;
                }
                String frequencyString = Util.getFrequencyStringValue(frequency, shortFrequencyFormat, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                if (frequency == 0) {
                    unit = _resources.getString(R.string.MHz_label);
                } else {
                    if (shortFrequencyFormat == 0) {
                        unit = _resources.getString(R.string.Hz_label);
                    } else if (shortFrequencyFormat == 1) {
                        unit = _resources.getString(R.string.kHz_label);
                    } else if (shortFrequencyFormat == 2) {
                        unit = _resources.getString(R.string.MHz_label);
                    } else {
                        // Change unit if value is greater than 1000 MHz
                        unit = _resources.getString(R.string.GHz_label);
                    }
                }

                _regionFrequencyStopTextView.setText(frequencyString + " " + unit);
            }

            if(_regionColorLayout != null)
            {
                // The layout's background must be a GradientDrawable, or this cast throws; its
                // fill is replaced with the band colour.
                GradientDrawable colorDrawable = (GradientDrawable)_regionColorLayout.getBackground();
                colorDrawable.setColor(_frequencyBand.getColor());
            }
        }
    }
}
