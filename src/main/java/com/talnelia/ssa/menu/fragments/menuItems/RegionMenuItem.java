/*
 * A removable row for a frequency band: the title shows the band's title and the value shows its
 * rounded start and stop frequencies. The value uses a single line with no margins. While the row
 * is selected, the value text is hidden.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;

public class RegionMenuItem extends MenuItemWithRemoveButton {
    private FrequencyBand _frequencyBand;

    public RegionMenuItem(Context context) {
        super(context);
    }

    /**
     * A null band is stored, but no refresh runs, so the old text stays until the next update.
     */
    public void setRegion(FrequencyBand frequencyBand) {
        _frequencyBand = frequencyBand;
        if(_frequencyBand != null) {
            updateValue();
        }
    }

    @Override
    protected void createValueLabel() {
        if (_resources != null) {
            this._valueLabel = new TextView(getContext());
            this._valueLabel.setTextColor(Color.BLACK);
            this._valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _resources.getDimension(R.dimen.frequency_merges_menu_item_content_value_text_size));
            this._valueLabel.setPadding(0, (int)_resources.getDimension(R.dimen.menu_item_value_padding), 0, (int)_resources.getDimension(R.dimen.menu_item_value_padding));
            LinearLayout.LayoutParams valueLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            valueLabelLayoutParams.setMargins(0, 0, 0, 0);
            this._valueLabel.setLayoutParams(valueLabelLayoutParams);
            this._valueLabel.setSingleLine(true);
        }
    }

    @Override
    protected void updateValue() {
        // The parent posts a runnable that clears both labels. Its runnable is posted before this
        // one, so the band text here is written after the clearing.
        super.updateValue();
        if(_settingsManager != null) {
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if(_titleLabel != null && _frequencyBand != null) {
                            _titleLabel.setText(_frequencyBand.title);
                        }
                        if(_valueLabel != null && _frequencyBand != null) {
                            // Each edge is divided by the horizontal divider and rounded; for
                            // example, 433050 with a divider of 1000 gives 433.05, which becomes
                            // 433.
                            int startFrequency = Math.round(_frequencyBand.startFrequency / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                            int stopFrequency = Math.round(_frequencyBand.stopFrequency / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                            _valueLabel.setText(String.format(getContext().getString(R.string.region_frequency_label),
                                    startFrequency, stopFrequency));
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void createValueLinearLayout() {
        super.createValueLinearLayout();
        // Adds 5 dp of left padding between the value block and the title.
        _valueLinearLayout.setPadding(dpToPx(5), 0, 0, 0);
    }

    @Override
    public void setSelected(boolean selected) {
        // The parent's setSelected sets the margins, the border and the remove button's visibility
        // before the value label is hidden or shown.
        super.setSelected(selected);
        if(selected) {
            if(_valueLabel != null) {
                _valueLabel.setVisibility(GONE);
            }
        } else {
            if(_valueLabel != null) {
                _valueLabel.setVisibility(VISIBLE);
            }
        }
    }
}
