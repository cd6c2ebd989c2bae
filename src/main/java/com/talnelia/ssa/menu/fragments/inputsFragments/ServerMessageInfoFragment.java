/*
 * Shows one server message, with its title, text and send time, and a Close button. setModel looks
 * the message up by the model's numeric id through the ServerRequestManager singleton, stores it
 * and refreshes the views; onCreateView refreshes too, so whichever of the two runs last fills the
 * screen. Showing an unread message stamps it as read with the current time in seconds and reports
 * that through ServerRequestManager. Close posts CLOSE_MESSAGE to the handler set with
 * setServerMessageInfoHandler.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.entries.ServerMessage;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.utils.log.Log;

import java.text.DateFormat;
import java.util.Date;

public class ServerMessageInfoFragment extends InputFragment implements View.OnClickListener {

    /**
     * What code posted when the Close button is pressed.
     */
    public final static int CLOSE_MESSAGE = 0;
    private ServerMessage _serverMessage;
    private TextView _serverMessageContentTextView;
    private TextView _serverMessageTitleTextView;
    private Handler _serverMessageHandler;
    private ScrollView _serverMessageScrollView;
    private TextView _serverMessageSendedTextView;
    private static final String TAG = ServerMessageInfoFragment.class.getSimpleName();

    public ServerMessageInfoFragment() {
    }

    /**
     * Without a handler the Close button does nothing.
     */
    public void setServerMessageInfoHandler(Handler serverMessageHandler) {
        _serverMessageHandler = serverMessageHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.menu_server_message_info_fragment, container, false);


        _serverMessageScrollView = (ScrollView) rootView.findViewById(R.id.serverMessageScrollView);
        _serverMessageTitleTextView = (TextView) rootView.findViewById(R.id.serverMessageTitleTextView);
        _serverMessageContentTextView = (TextView) rootView.findViewById(R.id.serverMessageContentTextView);
        _serverMessageSendedTextView = (TextView) rootView.findViewById(R.id.serverMessageSendedTextView);

        Button closeServerMessageButton = (Button) rootView.findViewById(R.id.closeServerMessageButton);

        closeServerMessageButton.setOnClickListener(this);

        // Covers a message set by setModel before the views existed, when updateValues could fill
        // nothing.
        updateValues();

        return rootView;
    }


    @Override
    public void setModel(PageItemModel pageItemModel) {
        _pageItemModel = pageItemModel;

        // Posted so the return to the top runs after the pending layout pass; skipped if the view
        // has not been created yet.
        if (_serverMessageScrollView != null)
            _serverMessageScrollView.post(new Runnable() {
                @Override
                public void run() {
                    _serverMessageScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        if (_pageItemModel != null) {

            try {
                // The model id is a string; a non-numeric id throws, is logged, and the previously
                // shown message stays.
                ServerMessage message = ServerRequestManager.instance().getServerMessageById(Integer.parseInt(_pageItemModel.id));
                setServerMessage(message);
            } catch (Exception ex) {
                Log.i(TAG, ex.toString());
            }
        }
    }

    private void setServerMessage(ServerMessage serverMessage) {
        _serverMessage = serverMessage;
        updateValues();
    }

    private void updateValues() {
        if (_serverMessage != null) {

            // Mark the message as read on first display
            if (_serverMessage.readed == 0) {
                // getTime is in milliseconds, so dividing by 1000 stores seconds, the same unit
                // that sended is read in below.
                _serverMessage.readed = new Date().getTime() / 1000;
                ServerRequestManager.instance().sendServerMessagesReaded(_serverMessage);
            }

            // Each view may be null when this runs from setModel before onCreateView.
            if (_serverMessageTitleTextView != null)
                _serverMessageTitleTextView.setText(_serverMessage.title);
            if (_serverMessageContentTextView != null)
                _serverMessageContentTextView.setText(_serverMessage.text);
            if (_serverMessageSendedTextView != null)
                try {
                    // sended holds seconds; the long literal keeps the multiplication in long
                    // arithmetic.
                    Date date = (new Date(_serverMessage.sended * 1000L));
                    // Uses the device's default locale and date-time style.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance();
                    String formatedDate = dateFormat.format(date);
                    _serverMessageSendedTextView.setText(formatedDate);

                } catch (Exception ex) {
                }
        }
    }

    @Override
    public void onClick(View v) {

        if (_serverMessageHandler != null) {
            // Only the Close button posts a message.
            if (v.getId() == R.id.closeServerMessageButton) {
                _serverMessageHandler.sendEmptyMessage(CLOSE_MESSAGE);
            }

        }
    }
}
