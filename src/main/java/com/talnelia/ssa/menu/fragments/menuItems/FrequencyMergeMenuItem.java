/*
 * Displays a frequency-merge file as a selectable menu entry and replaces FileMenuItem's display
 * without calling its update. The title is cleared and the value label shows the file's base name.
 * The entry counts as loaded when the settings manager's active merge file has the same name. Each
 * method recomputes that loaded flag itself, and the flag drives the bold text, the value label
 * margins and whether the remove button may appear when the entry is selected.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FrequencyMergeMenuItem extends FileMenuItem {

    public FrequencyMergeMenuItem(Context context)
    {
        super(context);
    }

    protected void updateValue()
    {
        if (_settingsManager != null) {
            Activity activity = (Activity) _settingsManager.getContext();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLoaded = false;
                        // The comparison is by file name, not by path.
                        File frequencyMergeFile = _settingsManager.getActiveFrequencyMergeFile(); // File of frequency merge

                        if (frequencyMergeFile != null && frequencyMergeFile.getName().contentEquals(_file.getName())) {
                            isLoaded = true;
                        }

                        if (_titleLabel != null && _resources != null) {
                            // The title is blanked so only the file name appears.
                            _titleLabel.setText("");
                        }

                        if (_valueLabel != null && _file != null) {
                            _valueLabel.setText(FilenameUtils.getBaseName (_file.getName()));

                            // isLoaded already implies a non-null merge file, so bold depends only
                            // on the name match.
                            if (frequencyMergeFile != null && isLoaded) {
                                _valueLabel.setTypeface(null, Typeface.BOLD);
                            }
                            else {
                                _valueLabel.setTypeface(null, Typeface.NORMAL);
                            }
                        }
                    }
                });
            }
        }
    }

    protected void updateValueLabelLayoutParams()
    {
        if (_valueLabel != null && _resources != null) {
            // Clears the value text before recomputing margins; in this class the name is set only
            // in updateValue.
            _valueLabel.setText ("");

            boolean isLoaded = false;
            File frequencyMergeFile = _settingsManager.getActiveFrequencyMergeFile(); // File of frequency merge

            if (frequencyMergeFile != null && frequencyMergeFile.getName().contentEquals(_file.getName())) {
                isLoaded = true;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Top and bottom margins are always the value padding. Only a selected entry that is
            // not the active merge file gets a 3 dp negative left margin, which shifts the label
            // left.
            if (_isSelected) {
                if (isLoaded) {
                    layoutParams.setMargins(0,
                            (int) _resources.getDimension(R.dimen.menu_item_value_padding), 0,
                            (int) _resources.getDimension(R.dimen.menu_item_value_padding));
                }
                else {
                    layoutParams.setMargins(dpToPx(-3),
                            (int) _resources.getDimension(R.dimen.menu_item_value_padding), 0,
                            (int) _resources.getDimension(R.dimen.menu_item_value_padding));
                }
            } else {
                layoutParams.setMargins(0,
                        (int) _resources.getDimension(R.dimen.menu_item_value_padding), 0,
                        (int) _resources.getDimension(R.dimen.menu_item_value_padding));
            }

            _valueLabel.setLayoutParams(layoutParams);
        }
    }

    public void setSelected(boolean selected)
    {
        _isSelected = selected;
        // Rebuilds this item's own layout params from scratch, centered vertically, so any earlier
        // margins are discarded.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        boolean isLoaded = false;
        File frequencyMergeFile = _settingsManager.getActiveFrequencyMergeFile(); // File of frequency merge

        if (frequencyMergeFile != null && frequencyMergeFile.getName().contentEquals(_file.getName())) {
            isLoaded = true;
        }
        
        if (selected) {
            // When selected, the item uses the resource left, top and bottom margins, a negative
            // 20 dp right margin and the selected border.
            layoutParams.setMargins((int) _resources.getDimension(R.dimen.menu_item_margins_left), (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                                    dpToPx(-20), (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
            setBackgroundResource(R.drawable.border_selected_no_padding);

            // The remove button is shown only for a selected entry that is not the active merge
            // file; selecting the active file leaves the button's visibility as it was.
            if (_removeButton != null && isLoaded == false) {
                _removeButton.setVisibility(VISIBLE);
            }            
        }
        else {
            layoutParams.setMargins((int) _resources.getDimension(R.dimen.menu_item_margins_left),
                                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                                    (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
            setBackgroundResource(R.drawable.border_no_padding);

            if (_removeButton != null) {
                // GONE also removes the button's space from the layout.
                _removeButton.setVisibility(GONE);
            }
        }

        // Modify value label
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The value label always keeps a 20 dp right margin, and gets a 10 dp left margin only
        // when it is both selected and loaded.
        if (selected && isLoaded) {
            layoutParams2.setMargins(dpToPx(10), 0, dpToPx(20), 0);
        }
        else {
            layoutParams2.setMargins(0, 0, dpToPx(20), 0);
        }

        _valueLabel.setLayoutParams(layoutParams2);

        setLayoutParams(layoutParams);
    }
}
