/*
 * Shows a centred title above a large, centred label that holds the device id from the settings
 * manager. create builds the two rows and applies the shared menu-item margins, then calls
 * updateValue so that the label is filled straight away. updateValue runs on the UI thread of the
 * settings manager's Activity. It picks the text and the font size depending on whether an id
 * exists.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;

public class DeviceNumberMenuItem extends LabelValueMenuItem
{
    //===== FIELDS =====

    private TextView _deviceNumberLabel;

    //===== CONSTRUCTORS =====

    public DeviceNumberMenuItem(Context context)
    {
        super(context);
    }

    //==== OVERRIDDEN METHODS =====

    @Override
    public void create()
    {
        // Without a context or resources no views are built, and _deviceNumberLabel stays null,
        // which makes updateValue return early.
        if (_context == null || _resources == null)
        {
            return;
        }

        setOrientation(VERTICAL);

        LinearLayout titleLayout = new LinearLayout(_context);
        titleLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 20 dp above and below the title separate it from the margins around the item and from
        // the number row.
        titleLayoutParams.setMargins(0, dpToPx(20), 0, dpToPx(20));
        titleLayout.setLayoutParams(titleLayoutParams);

        TextView titleLabel = new TextView(_context);
        titleLabel.setText(_context.getString(R.string.DeviceNumberFragment));
        titleLabel.setTextColor(Color.BLACK);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                _resources.getDimension(R.dimen.menu_item_title_text_size));

        LinearLayout deviceNumberLayout = new LinearLayout(_context);
        deviceNumberLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // _coloredBackgrounds tints the containers (white row, red label), which makes their
        // bounds visible on screen.
        if (_coloredBackgrounds) deviceNumberLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams deviceNumberLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        deviceNumberLayoutParams.setMargins(0, 0, 0, 0);
        deviceNumberLayout.setLayoutParams(deviceNumberLayoutParams);

        _deviceNumberLabel = new TextView(_context);
        _deviceNumberLabel.setTextColor(Color.BLACK);
        // Multi-line so that a long id wraps inside the centred row instead of being cut off.
        _deviceNumberLabel.setSingleLine(false);
        _deviceNumberLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        _deviceNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                _resources.getDimension(R.dimen.device_number_menu_item_font_size));
        if (_coloredBackgrounds) _deviceNumberLabel.setBackgroundColor(Color.RED);

        titleLayout.addView(titleLabel);
        deviceNumberLayout.addView(_deviceNumberLabel);
        addView(titleLayout);
        addView(deviceNumberLayout);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(
                (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
        setLayoutParams(layoutParams);

        // Fills the label immediately instead of waiting for an outside refresh.
        updateValue();
    }

    //===== METHODS =====

    @Override
    protected void updateValue()
    {
        // Guards against calls that come before create has built the label; _settingsManager is
        // not checked here and must already be set.
        if (_deviceNumberLabel == null || _context == null || _resources == null)
        {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Every "-" is widened to " - " for readability; for example "AB12-CD34" is
                    // shown as "AB12 - CD34". An empty id stays empty and takes the branch below.
                    String deviceId = _settingsManager.getDeviceId().replace("-", " - ");
                    if (deviceId.isEmpty())
                    {
                        // With no device the NoDevice message uses the ordinary value text size,
                        // since the large id font is meant for the number itself; the large size
                        // is restored below once an id exists.
                        _deviceNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                _resources.getDimension(R.dimen.menu_item_value_text_size));
                        _deviceNumberLabel.setText(_context.getString(R.string.NoDevice));
                    }
                    else
                    {
                        _deviceNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                _resources.getDimension(R.dimen.device_number_menu_item_font_size));
                        _deviceNumberLabel.setText(deviceId);
                    }
                }
            });
        }
    }

}
