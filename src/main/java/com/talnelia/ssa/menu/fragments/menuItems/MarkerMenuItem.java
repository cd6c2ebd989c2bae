/*
 * Menu item that shows one marker's name and frequency and refreshes both whenever the marker or
 * the selection changes. updateValue reads the marker type, the horizontal divider and the base
 * marker from the settings manager, and posts all label changes to the UI thread of the manager's
 * Activity. Marker type 0 numbers markers from one. When bit 1 or bit 2 is set, marker 0 is the
 * base and the others are deltas, and with bit 2 the shown frequency is the difference from the
 * base marker. Selected items use short titles, and unselected items use long ones.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.utils.Util;

public class MarkerMenuItem extends MenuItemWithRemoveButton
{
    /**
     * Null until setMarker is called; while it is null, the UI-thread task leaves both labels
     * unchanged.
     */
    private Marker _marker;

    public MarkerMenuItem(Context context)
    {
        super(context);
    }

    public void setMarker(Marker marker)
    {
        _marker = marker;

        // Refreshes only when a marker is given, so passing null keeps the current labels.
        if (_marker != null)
        {
            updateValue();
        }
    }

    @Override
    protected void updateValue()
    {
        super.updateValue();

        if (_settingsManager == null || _resources == null)
            return;

        Context context = _settingsManager.getContext();
        // The manager's context is cast to Activity, which it must be, because label changes are
        // posted through runOnUiThread.
        Activity activity = (Activity)context;

        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (_titleLabel != null && _marker != null)
                {
                    // Add margins
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Both branches set the same vertical padding margins; they differ only in the
                    // title text, which is short when selected and long otherwise.
                    if (_isSelected)
                    {
                        layoutParams.setMargins(0,
                                (int)_resources.getDimension(R.dimen.menu_item_value_padding),
                                0,
                                (int)_resources.getDimension(R.dimen.menu_item_value_padding));

                        // Type 0 means plain markers shown one-based, so id 0 reads as Mkr1. A
                        // non-zero type with neither bit 1 nor bit 2 set leaves the title
                        // unchanged.
                        if (_settingsManager.getMarkerType() == 0)
                        {
                            int newMarkerId = _marker.id + 1;
                            _titleLabel.setText(_marker != null ? "Mkr" + Integer.toString(newMarkerId) + ": ": "");
                        }
                        else if ((_settingsManager.getMarkerType() & 1) != 0 ||
                                (_settingsManager.getMarkerType() & 2) != 0)
                        {
                            // Marker 0 is the base; the other ids keep their own number, so id 2
                            // reads as Dlt2.
                            if (_marker.id == 0)
                            {
                                _titleLabel.setText(_marker != null ? "Base: " : "");
                            }
                            else
                            {
                                _titleLabel.setText(_marker != null ? "Dlt" + Integer.toString(_marker.id) + ":   " : "");
                            }
                        }
                    }
                    else
                    {
                        layoutParams.setMargins(0,
                                (int)_resources.getDimension(R.dimen.menu_item_value_padding),
                                0,
                                (int)_resources.getDimension(R.dimen.menu_item_value_padding));

                        if (_settingsManager.getMarkerType() == 0)
                        {
                            int newMarkerId = (_marker.id + 1);
                            _titleLabel.setText(_marker != null ? "Marker " + Integer.toString(newMarkerId) + ": " : "");
                        }
                        else if ((_settingsManager.getMarkerType() & 1) != 0 ||
                                (_settingsManager.getMarkerType() & 2) != 0)
                        {
                            if (_marker.id == 0)
                            {
                                _titleLabel.setText(_marker != null ? "Base:        " : "");
                            }
                            else
                            {
                                _titleLabel.setText(_marker != null ? "Delta " + Integer.toString(_marker.id) + ":    " : "");
                            }
                        }
                    }

                    _titleLabel.setLayoutParams(layoutParams);
                }

                // Display marker frequency value
                if (_marker != null && _valueLabel != null)
                {
                    long markerFrequency = _marker.getFrequency();
                    // The stored frequency is virtual and is converted to a real frequency before
                    // formatting.
                    long realMarkerFrequency = Util.virtualFrequencyToReal(_settingsManager, markerFrequency);

                    // Delta display for non-base markers shows this marker's real frequency minus
                    // the base marker's, for example 1,500,000 minus 1,000,000 gives 500,000. If
                    // no base marker is found, the absolute frequency is shown.
                    if ((_settingsManager.getMarkerType() & 2) != 0 && _marker.id != 0)
                    {
                        Marker baseMarker = _settingsManager.getMarkerById(0);

                        if (baseMarker != null)
                        {
                            realMarkerFrequency = Util.virtualFrequencyToReal(_settingsManager, markerFrequency) -
                                            Util.virtualFrequencyToReal(_settingsManager, baseMarker.getFrequency());
                        }
                    }

                    // The format code picks the unit label below: 0 is Hz, 1 is kHz, 2 is MHz, and
                    // any other value is GHz.
                    int format = Util.getFrequencyShortFormat(realMarkerFrequency, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                    String frequencyValue = Util.getFrequencyStringValue(realMarkerFrequency, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                    Context context = getContext();

                    // Without a view context the task returns before the value label is set.
                    if (context == null)
                        return;

                    String frequencyPrefix;
                    String frequencyLabel;

                    if (format == 0)
                        frequencyLabel = _resources.getString(R.string.Hz_label);
                    else if (format == 1)
                        frequencyLabel = _resources.getString(R.string.kHz_label);
                    else if (format == 2)
                        frequencyLabel = _resources.getString(R.string.MHz_label);
                    else // Handle GHz as default value
                        frequencyLabel = _resources.getString(R.string.GHz_label);

                    if ((_settingsManager.getMarkerType() & 2) != 0)
                    {
                        // In delta mode, a non-negative difference on a non-base marker gets an
                        // explicit plus sign; the base marker gets none.
                        if (_marker != null && _marker.id != 0 && realMarkerFrequency >= 0)
                        {
                            frequencyPrefix = "+";
                            frequencyValue = frequencyPrefix + frequencyValue;
                        }
                    }

                    // The number and the unit label are joined by the string_concat_pattern
                    // resource.
                    _valueLabel.setText(String.format(_resources.getString(R.string.string_concat_pattern),
                            frequencyValue,
                            frequencyLabel));
                }
            }
        });
    }

    @Override
    public void setSelected(boolean selected)
    {
        // The title text depends on _isSelected, so the labels are rebuilt after the base class
        // records the new selection.
        super.setSelected(selected);
        updateValue();
    }

    /**
     * Offset requests are ignored for marker items.
     */
    @Override
    public void setValueLabelOffset(int offset)
    {
    }
}
