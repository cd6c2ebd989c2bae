/*
 * Shows a server message as a menu row: the title label is blanked, and the value label carries
 * the message title, in bold while the message is unread. setServerMessage must come before
 * updateValue for the row to show the message. setSelected swaps the border and pushes the right
 * margin outward while the row is selected.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.entries.ServerMessage;

public class ServerMessageMenuItem extends LabelValueMenuItem {

    /**
     * Null until setServerMessage; while null, updateValue only blanks the title label.
     */
    protected ServerMessage _serverMessage;
    public ServerMessageMenuItem(Context context) {
        super(context);
    }

    /**
     * Stores the message only; the row changes on the next updateValue.
     */
    public void setServerMessage( ServerMessage serverMessage ){
        _serverMessage = serverMessage;
    }

    @Override
    protected void updateValue(){
        if( _settingsManager != null ){
            // The manager's context must be an Activity, because label changes are posted to its
            // UI thread.
            final Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null) {

                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if( _titleLabel != null ){
                                    _titleLabel.setText("");
                                }
                                if( _valueLabel != null && _serverMessage != null ){
                                    _valueLabel.setText(_serverMessage.title);
                                    // unread messages are shown in bold
                                    if( _serverMessage.readed == 0 ){
                                        _valueLabel.setTypeface(null, Typeface.BOLD);
                                    }
                                    else{
                                        _valueLabel.setTypeface(null, Typeface.NORMAL);
                                    }

                                }
                            }
                        }
                );
            }

        }
    }

    @Override
    public void setSelected( boolean isSelected ){
        // Margins come from _resources, so it must be set before this is called.
        _isSelected = isSelected;
        LinearLayout.LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if( isSelected ){
            // A selected row gets a right margin of -20 dp, reaching past its usual right edge,
            // along with the selected border; unselecting restores the shared margins and the
            // plain border.
            layoutParams.setMargins(
                    (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    dpToPx(-20),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
            setBackgroundResource(R.drawable.border_selected);
        }
        else{
            layoutParams.setMargins(
                    (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
            setBackgroundResource(R.drawable.border);
        }
        setLayoutParams(layoutParams);
    }

}
