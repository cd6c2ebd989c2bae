/*
 * Base for menu pages that holds a message handler supplied by its owner and turns navigation and
 * button actions into messages sent through it. jumpTo sends a fragment-change request carrying
 * the target name. sendMessage sends a button message carrying text and, in one overload, a state.
 * The integer constants are message codes and the string constants are bundle keys shared with the
 * receiver. initMessageHandler must run first, otherwise these calls do nothing.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talnelia.ssa.interfaces.IBackPressedListener;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;

public class BaseMenuFragment extends Fragment implements View.OnClickListener, IBackPressedListener {

    /**
     * Message codes passed to obtainMessage; the receiver tells requests apart by these values.
     */
    public static final int JUMP_TO_FRAGMENT_MESSAGE = 0;
    public static final int SET_MAIN_MESSAGE = 1;
    public static final int SET_MAIN_QUICKLY_MESSAGE = 2;
    public static final int SET_INPUT_MESSAGE = 3;
    public static final int BUTTON_MESSAGE = 4;
    public static final int CLOSE_MENU_MESSAGE = 5;
    public static final int JUMP_TO_REGION_EDIT_MESSAGE = 6;
    public static final int SAVE_FILE_MESSAGE = 7;
    public static final int MESSAGE_LOAD_FILE = 8;
    public static final int MESSAGE_UNLOAD_FILE = 9;
    public static final int SAVE_REGIONS_FILE_MESSAGE = 10;
    public static final int RESET_REGIONS_MESSAGE = 11;
    public static final int REMOVE_ALL_REGIONS_MESSAGE = 12;
    public static final int SAVE_PRESETS_FILE_MESSAGE = 13;
    public static final int RESET_SETTINGS_MESSAGE = 14;
    public static final int UPDATE_REGIONS_MESSAGE = 15;

    public static final int REFERENCE_CLOCK_CALIBRATION_RESET_MESSAGE = 17;
    public static final int ADC_CALIBRATION_RESET_MESSAGE = 18;
    public static final int BATTERY_CALIBRATION_RESET_MESSAGE = 19;
    public static final int MESSAGE_REMOVE_DATA_FILE = 20;
    public static final int MESSAGE_REMOVE_REGION_FILE = 21;
    public static final int MESSAGE_REMOVE_PRESET_FILE = 22;
    public static final int JUMP_TO_FREQUENCY_MERGE_EDIT_MESSAGE = 23;
    public static final int MESSAGE_UNLOAD_FREQUENCY_MERGE_FILE = 24;
    public static final int SAVE_TRACKING_GENERATOR_PRESETS_FILE_MESSAGE = 25;
    public static final int REMOVE_TRACKING_GENERATOR_PRESETS_FILE = 26;

    /**
     * Bundle keys; this class itself writes only NEW_FRAGMENT_NAME, MESSAGE and STATE.
     */
    public static final String NEW_FRAGMENT_NAME = "NewFragmentName";
    public static final String FILE_TYPE = "fileType";
    public static final String MESSAGE = "Message";
    public static final String FILE_NAME = "fileName";
    public static final String STATE = "State";
    public static final String ITEM_ID = "ItemId";
    public static final String ITEM_NAME = "ItemName";

    public void initMessageHandler(Handler messageHandler) {
        // Replaces any earlier handler, so later messages go only to this one.
        _messageHandler = messageHandler;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false in the base class; subclasses that act on back override it.
        return false;
    }

    protected void jumpTo(String newFragmentName) {

        // With no handler set, the jump request is dropped without notice.
        if (_messageHandler != null) {
            Message message = _messageHandler.obtainMessage(JUMP_TO_FRAGMENT_MESSAGE);
            Bundle bundle = new Bundle();
            bundle.putString(NEW_FRAGMENT_NAME, newFragmentName);
            message.setData(bundle);
            _messageHandler.sendMessage(message);
        }
    }

    protected void sendMessage(String message) {
        if (_messageHandler != null) {
            // Both overloads send BUTTON_MESSAGE with the text under MESSAGE; this one adds no
            // STATE entry.
            Message handlerMessage = _messageHandler.obtainMessage(BUTTON_MESSAGE);
            Bundle bundle = new Bundle();
            bundle.putString(MESSAGE, message);
            handlerMessage.setData(bundle);
            _messageHandler.sendMessage(handlerMessage);
        }
    }

    protected void sendMessage(String message, int state) {
        if (_messageHandler != null) {
            Message handlerMessage = _messageHandler.obtainMessage(BUTTON_MESSAGE);
            Bundle bundle = new Bundle();
            bundle.putString(MESSAGE, message);
            // The state travels under STATE in the same message as the text.
            bundle.putInt(STATE, state);
            handlerMessage.setData(bundle);
            _messageHandler.sendMessage(handlerMessage);
        }
    }

    /**
     * Null until initMessageHandler runs; protected so subclasses can send their own messages
     * through it.
     */
    protected Handler _messageHandler;
}
