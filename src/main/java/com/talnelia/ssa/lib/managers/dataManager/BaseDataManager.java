/*
 * Queues outgoing device commands, sends them through the active data provider, and matches
 * incoming text lines to the command now in progress. pushCommand gives each accepted item a
 * rolling secret, adds it to _commandList and raises EXECUTE_COMMAND. processNextCommand writes
 * the item as "request secret \n". processMessage then waits for a line that carries the command's
 * header and ends with its secret, collects every later line as response text, and finishes on an
 * exact "complete" or "failure". Subclasses supply changeState, which turns these events into
 * queue progress. init must run first, because sending and parsing do nothing while
 * _settingsManager is null.
 */
package com.talnelia.ssa.lib.managers.dataManager;

import com.talnelia.ssa.lib.entries.DeviceType;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandList;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.generator.RequestGenerator;
import com.talnelia.ssa.lib.managers.enums.DataManagerEventEnum;
import com.talnelia.ssa.lib.managers.interfaces.IDataProvider;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.Date;

abstract class BaseDataManager implements IStreamDataManager
{
    private static final String TAG = BaseDataManager.class.getSimpleName();

    /**
     * Upper bound for the rolling secret, so secrets run from "0" to "99"; after "99" is handed
     * out, _secretIndex reaches 100 and resets to 0.
     */
    static final int SECRET_MAX = 100;

    /**
     * sendMessage writes through this provider only while it is non-null and reports itself
     * connected.
     */
    protected IDataProvider _activeDataProvider;
    protected SettingsManager _settingsManager;
    RequestGenerator _requestGenerator;

    /**
     * Next secret to hand out; it advances on every accepted push, even when the item already
     * carried its own secret.
     */
    int _secretIndex = 0;
    /**
     * isCommandExistInList walks this list from the item returned by pop() along the next links.
     */
    final CommandList _commandList = new CommandList();
    /**
     * processMessage matches incoming lines against this item; while it is null, every received
     * line is ignored.
     */
    CommandListItem _activeCommand = null;

    /**
     * Must be called before any command is sent or parsed, since processNextCommand and
     * processMessage skip everything while _settingsManager is null, and clearCommandList reads it
     * without a check.
     */
    public void init(SettingsManager settingsManager)
    {
        _settingsManager = settingsManager;

        // A fresh generator is built on each init and given the same settings.
        _requestGenerator = new RequestGenerator();
        _requestGenerator.init(_settingsManager);
    }

    //region Command Sending

    void processNextCommand(CommandListItem commandListItem)
    {
        // A null item or missing settings returns silently with no state change. Otherwise the
        // wire text is request, space, secret, space, newline: request "ABC" with secret "7" is
        // sent as "ABC 7 \n".
        if (commandListItem != null && _settingsManager != null)
        {
            // An item with no request text is cancelled instead of sent.
            if (commandListItem.request != null && !commandListItem.request.isEmpty())
            {
                String message = commandListItem.request;
                message += " ";
                message += commandListItem.secret;
                message += " \n";

                // Both timestamps start at the send moment, in epoch milliseconds.
                commandListItem.sendTime = new Date().getTime();
                commandListItem.lastResponseTime = new Date().getTime();

                boolean isStream = false;

                // The four consistent-scan headers mark a stream command; the flag is passed on to
                // the provider's write and also narrows logging.
                if (commandListItem.header.contentEquals(getString("run_scan_2_consistently_command_header"))
                        || commandListItem.header.contentEquals(getString("run_tracking_scan_2_consistently_command_header"))
                        || commandListItem.header.contentEquals(getString("run_scan_2_consistently_no_calibration_command_header"))
                        || commandListItem.header.contentEquals(getString("run_tracking_scan_2_consistently_no_calibration_command_header"))
                    )
                {
                    isStream = true;
                }

                // The log decision starts from the global flag, is narrowed by the stream flag for
                // stream commands and by the voltage flag for voltage requests. The run-scan-det
                // header then turns logging off whenever stream logging is off, even if the global
                // flag is on.
                boolean needLogRequest = _settingsManager.DATA_MANAGER_LOG_ENABLE;

                if (needLogRequest && isStream)
                {
                    needLogRequest = _settingsManager.DATA_MANAGER_LOG_STREAM_ENABLE;
                }

                if (needLogRequest &&
                        commandListItem.header.contentEquals(getString("get_voltage_command_header")))
                {
                    needLogRequest = _settingsManager.DATA_MANAGER_LOG_GET_VOLTAGE_ENABLE;
                }

                if (commandListItem.header.contentEquals(getString("run_scan_det_command_header"))
                        && !_settingsManager.DATA_MANAGER_LOG_STREAM_ENABLE)
                {
                    needLogRequest = false;
                }

                // Returns false without writing when the message is empty, no provider is
                // connected or deviceType is 0; the command is then cancelled.
                boolean isSuccess = sendMessage(commandListItem.deviceType, isStream, message, needLogRequest);

                if (isSuccess)
                {
                    // Only reset is completed here; every other command stays active until a
                    // "complete" or "failure" line arrives.
                    onSuccessCommandSending(commandListItem);
                }
                else
                {
                    changeState(DataManagerEventEnum.CANCEL_COMMAND);
                }
            }
            else
            {
                if (_settingsManager.DATA_MANAGER_LOG_ENABLE)
                {
                    Log.i(TAG, "        " + "processNextCommand(): command.request == null || command.request.isEmpty()");
                    Log.i(TAG, " ");
                }

                changeState(DataManagerEventEnum.CANCEL_COMMAND);
            }
        }
    }

    /**
     * Completes a reset command as soon as it is written, without waiting for a reply line.
     */
    void onSuccessCommandSending(CommandListItem commandListItem)
    {
        if (commandListItem.header.contentEquals(getString("reset_command_header"))) {
            changeState(DataManagerEventEnum.COMPLETE_COMMAND);
        }
    }

    /**
     * Event sink for the command queue: execute, complete, cancel and stream events are
     * interpreted by the subclass.
     */
    abstract void changeState(DataManagerEventEnum managerEventEnum);

    //endregion

    //region Message Processes

    @Override
    public void processDeviceResponse(byte readBuffer[])
    {
    }

    /**
     * Any received line clears reboot mode first. "complete" and "failure" must match exactly and
     * count only after the header line has been recognized; before that point they are dropped.
     * All other lines go to the header-matching overload.
     */
    void processMessage(String readMessage)
    {
        if (_settingsManager != null)
        {
            if (_settingsManager.getRebootMode())
            {
                _settingsManager.setRebootMode(false);
            }

            CommandListItem commandListItem = _activeCommand;

            if (commandListItem != null)
            {
                if (readMessage.contentEquals("complete"))
                {
                    if (commandListItem.inResponseReceiving)
                    {
                        onCommandComplete(commandListItem);
                    }
                }
                else if (readMessage.contentEquals("failure"))
                {
                    if (commandListItem.inResponseReceiving)
                    {
                        onCommandFail(commandListItem);
                    }
                }
                else
                {
                    processMessage(commandListItem, readMessage);
                }
            }
        }
    }

    /**
     * Before the header is seen, a line is accepted as the header only if it contains the header
     * and its last space-separated token equals the secret. With header "H" and secret "12", "H OK
     * 12" starts receiving, while "H 13" does not. After that, every line is passed on as response
     * text, including lines that repeat the header.
     */
    private void processMessage(CommandListItem commandListItem, String readMessage)
    {
        if (commandListItem != null && commandListItem.header != null && readMessage != null)
        {
            if (!commandListItem.inResponseReceiving)
            {
                if (readMessage.contains(commandListItem.header))
                {
                    String[] splitData = readMessage.split(" ");

                    // Requiring two tokens keeps a line made of a single word, such as the bare
                    // header, from counting as its own secret.
                    if (splitData.length >= 2)
                    {
                        String secretStringValue = splitData[splitData.length - 1];

                        if (commandListItem.secret != null && commandListItem.secret.contentEquals(secretStringValue))
                        {
                            commandListItem.inResponseReceiving = true;
                        }
                    }
                }
            }
            else
            {
                onCommandResponseReceive(commandListItem, readMessage);
            }
        }
    }

    /**
     * The default keeps every response line in arrival order; subclasses may override this to
     * parse lines as they come.
     */
    protected void onCommandResponseReceive(CommandListItem commandListItem, String responseMessage)
    {
        commandListItem.response.add(responseMessage);
    }

    protected void onCommandComplete(CommandListItem commandListItem)
    {
        changeState(DataManagerEventEnum.COMPLETE_COMMAND);
    }

    protected void onCommandFail(CommandListItem commandListItem)
    {
        changeState(DataManagerEventEnum.CANCEL_COMMAND);
    }

    //endregion


    //region External Data Sending

    private boolean sendMessage(int deviceType, boolean isStream, String message, boolean needPrintLog)
    {
        // The log copy drops only the final character, the newline, so the logged text keeps the
        // trailing space after the secret.
        if (needPrintLog)
        {
            String device = DeviceType.getShortNameForLog(deviceType);
            String messageForLog = "Send request         - " + message.substring(0, message.length() - 1);

            Log.i(TAG, " ");
            Log.i(TAG, "        " + device + " " + messageForLog);
        }

        // The string is encoded with the platform default charset.
        return sendMessage(deviceType, isStream, message.getBytes());
    }

    protected boolean sendMessage(int deviceType, boolean isStream, byte[] bytes)
    {
        if (bytes.length != 0)
        {
            // A provider that exists but reports itself disconnected gets nothing, and the caller
            // sees false.
            if (_activeDataProvider != null && isConnected())
            {
                // 0 means no device type
                if (deviceType != 0)
                {
                    _activeDataProvider.write(deviceType, isStream, bytes);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isConnected()
    {
        return _activeDataProvider != null && _activeDataProvider.isConnected();
    }

    //endregion

    //region Command Queue

    void pushCommand(CommandListItem commandListItem)
    {
        // Default overload: start the state machine and use insert type 1.
        pushCommand(commandListItem, true);
    }

    void pushCommand(CommandListItem commandListItem, boolean activateStateMachine)
    {
        pushCommand(commandListItem, activateStateMachine, 1);
    }

    void pushCommand(CommandListItem commandListItem, int insertType)
    {
        pushCommand(commandListItem, true, insertType);
    }

    /**
     * An item with a null or empty header, or one whose header is already queued, is dropped with
     * no secret consumed and no event raised. Otherwise a null secret is filled from _secretIndex:
     * at index 99 the item gets "99" and the index wraps to 0.
     */
    private void pushCommand(CommandListItem commandListItem, boolean activateStateMachine, int insertType)
    {
        if (commandListItem != null && commandListItem.header != null && !commandListItem.header.isEmpty())
        {
            if (!isCommandExistInList(commandListItem.header))
            {
                if (commandListItem.secret == null) {
                    commandListItem.secret = String.valueOf(_secretIndex);
                }
                _secretIndex++;

                if (_secretIndex >= SECRET_MAX)
                {
                    _secretIndex = 0;
                }

                // The meaning of insertType is decided by CommandList.push.
                _commandList.push(commandListItem, insertType);

                // Passing false lets a caller queue several items before raising a single execute
                // event.
                if (activateStateMachine)
                {
                    changeState(DataManagerEventEnum.EXECUTE_COMMAND);
                }
            }
        }
    }

    /**
     * Returns true when any queued header contains the given header as a substring, unless that
     * queued header is one of the repeatable ones listed below. A queued "AB" therefore blocks a
     * new "A". A null header always returns false.
     */
    boolean isCommandExistInList(String commandHeader)
    {
        if (commandHeader != null)
        {
            CommandListItem commandListItem = (CommandListItem) _commandList.pop();

            while (commandListItem != null)
            {
                if (commandListItem.header.contains(commandHeader))
                {
                    // These commands may be queued more than once
                    if (!(commandListItem.header.contentEquals(getString("update_analyzer_calibration_data_command_header")) ||
                            commandListItem.header.contentEquals(getString("update_generator_calibration_data_command_header")) ||
                            commandListItem.header.contentEquals(getString("set_attenuation_command_header")) ||
                            commandListItem.header.contentEquals(getString("write_new_updater_part_command_header")) ||
                            commandListItem.header.contentEquals(getString("write_new_application_part_command_header")) ||
                            commandListItem.header.contentEquals(getString("set_generator_frequency_command_header")) ||
                            commandListItem.header.contentEquals(getString("set_generator_attenuation_command_header")) ||
                            commandListItem.header.contentEquals(getString("get_generator_voltage_command_header")) ||
                            commandListItem.header.contentEquals(getString("get_voltage_command_header")) ||
                            commandListItem.header.contentEquals(getString("start_tracking_generator_diagnostics_command_header")) ||
                            commandListItem.header.contentEquals(getString("start_tracking_generator_lock_diagnostics_command_header"))))
                    {
                        return true;
                    }
                }

                commandListItem = (CommandListItem)commandListItem.next;
            }
        }

        return false;
    }

    /**
     * Empties the queue only; _activeCommand and _secretIndex keep their values.
     */
    public void clearCommandList()
    {
        if (_settingsManager.DATA_MANAGER_LOG_ENABLE)
        {
            String messageForLog = "Command list cleared";

            Log.i(TAG, messageForLog);

            messageForLog = "";

            Log.i(TAG, messageForLog);
        }

        _commandList.removeAllCommands();
    }

    //endregion

    protected String getString(String str)
    {
        return StringManager.instance().getString(str);
    }
}
