/*
 * Runs a one-command-at-a-time state machine on top of the stream data manager. Events passed to
 * changeState go to handlers that take the next queued command, or build a stream command when the
 * queue is empty, and that restart, cancel or complete the active command. A timer started in the
 * constructor ticks every 500 ms. Each tick sends periodic voltage and feature queries, restarts
 * execution when idle with a running stream, and applies per-command timeouts to complete or retry
 * a stuck command. _activeCommand is shared across threads and read or changed under
 * _activeCommandLock.
 */
package com.talnelia.ssa.lib.managers.dataManager;

import com.talnelia.ssa.lib.entries.DeviceType;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.data.StreamCommandListItem;
import com.talnelia.ssa.lib.managers.enums.DataManagerEventEnum;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.utils.JavaUtil;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class StateMachineDataManager extends StreamDataManager {
    /**
     * All timeouts below are milliseconds, compared against differences of Date.getTime() values
     * in nonRespondingCommandsSearch or used as the timer period.
     */
    private static final long OPERATION_TIME_OUT = 1000;
    private static final long STREAM_COMMAND_OPERATION_TIME_OUT = 300;
    private static final long TRACKING_GENERATOR_DIAGNOSTICS_OPERATION_TIME_OUT = 5000;
    private static final long GET_VOLTAGE_COMMAND_TIME_OUT = 1000;
    private static final long GET_FEATURE_TRIAL_LEFT_COMMAND_TIME_OUT = 3000;
    private static final long GET_FEATURE_STATUS_COMMAND_TIME_OUT = 10000;
    private static final long WRITE_NEW_APPLICATION_PART_OPERATION_TIME_OUT = 5000;
    private static final long STREAM_COMMAND_RESTART_TIME_OUT = 500;
    private static final long NON_RESPONDING_COMMANDS_SEARCH_TASK_TIME_OUT = 500;
    private static final String TAG = StateMachineDataManager.class.getSimpleName();


    /**
     * Registered with the settings manager in init; a message with what == 1 only raises a flag,
     * which the timer task later consumes.
     */
    private final Handler _updateStreamEventHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    _needRemoveStreamCommand = true;
                    break;
            }
            return true;
        }
    });

    /**
     * Set on the handler's thread, read and cleared by the timer task when the active command is a
     * stream command.
     */
    private boolean _needRemoveStreamCommand = false;
    /**
     * While true, onExecuteCommandEvent builds stream commands even if the stream is stopped or
     * paused; onCompleteCommandEvent clears it once the last frequency merge range has been
     * scanned.
     */
    private boolean _singleScan = false;
    /**
     * Starting these timestamps at 0 makes the first eligible tick send its request at once, since
     * now - 0 exceeds every timeout.
     */
    private long _lastGetVoltageCommandTime = 0;
    private long _lastGetFeatureTrialLeftCommandTime = 0;
    private long _lastGetFeaturesStatusCommandTime = 0;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    StateMachineDataManager() {
        // Timer.schedule with a period runs the first tick immediately and then every 500 ms with
        // fixed delay, on the timer's own thread.
        Timer timer = new Timer();
        TimerTask nonRespondingCommandsSearchTask = new TimerTask() {
            @Override public void run()
            {
                nonRespondingCommandsSearch();
            }
        };
        timer.schedule(nonRespondingCommandsSearchTask,0,NON_RESPONDING_COMMANDS_SEARCH_TASK_TIME_OUT);
    }

    // ------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------
    @Override
    public void init(final SettingsManager settingsManager) {
        super.init(settingsManager);
        // Lets stream updates reach _updateStreamEventHandler, so they can flag the active stream
        // command for removal.
        _settingsManager.addUpdateStreamEventHandler(_updateStreamEventHandler);
    }

    /**
     * Does nothing while a command is active; otherwise takes the next queued command, or falls
     * back to a stream command, and starts it while still holding the lock.
     */
    private void onExecuteCommandEvent() {
        synchronized (_activeCommandLock) {
        if (_activeCommand == null) {
            _activeCommand = (CommandListItem) _commandList.pop();
            if (_activeCommand == null) {
                boolean streamInPause = getStreamInPause();
                // With an empty queue and a stopped or paused stream, the manager stays idle
                // unless a single scan is running.
                if (!_streamStarted || streamInPause) {

                    if (!_singleScan) {
                        if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
                            String message = "ActiveCommand == null";
                            if (!_streamStarted) {
                                message = message + " && !_streamStarted";
                            }
                            if (streamInPause) {
                                message = message + " && _streamInPause";
                            }
                            Log.i(TAG, message);
                            Log.i(TAG, " ");
                        }
                        return;
                    }
                }
                // Building the stream command may queue and start a command of its own (the
                // device id); that one stays active and the stream command waits for the next turn.
                CommandListItem streamCommand = getStreamCommand();
                if (_activeCommand != null) {
                    return;
                }
                _activeCommand = streamCommand;
            } else {
                // A non-null result from pop is followed by removeHead before the command is
                // processed.
                _commandList.removeHead();
            }
            processNextCommand(_activeCommand);
        }
        }
    }

    /**
     * Drops the active command without resending it and schedules the next one. With no active
     * command it just triggers EXECUTE_COMMAND at once.
     */
    private void onCancelCommandEvent() {
        synchronized (_activeCommandLock) {
            if (_activeCommand == null) {
                changeState(DataManagerEventEnum.EXECUTE_COMMAND);
                return;
            } else if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
                // Failures while building the log line are swallowed so that _activeCommand is
                // still cleared below.
                try {
                    String deviceShortName = DeviceType.getShortNameForLog(_activeCommand.deviceType);
                    if (_activeCommand.secret != null) {
                        String message = "Command canceled     - " + _activeCommand.request + " " + _activeCommand.secret;
                        Log.i(TAG, deviceShortName + " " + message);
                    } else {
                        String message = "Command canceled";
                        Log.i(TAG, deviceShortName + " " + message);
                    }
                    Log.i(TAG, " ");
                } catch (Exception ignored) {
                }
            }
            _activeCommand = null;
        }

        // The next command is started 100 ms later, outside the lock, instead of recursing from
        // here.
        JavaUtil.postDelayed(new Runnable() {
            public void run() {
                changeState(DataManagerEventEnum.EXECUTE_COMMAND);
            }
        }, 100);
    }

    /**
     * Resends the active command, counting attempts in loopCounter. If the counter starts at 0,
     * the first nine restarts resend the command and the tenth cancels it through CANCEL_COMMAND.
     */
    private void onRestartCommandEvent() {
        synchronized (_activeCommandLock) {
            if (_activeCommand == null) {
                return;
            }
            if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
                String deviceShortName = DeviceType.getShortNameForLog(_activeCommand.deviceType);
                if (_activeCommand.secret != null) {
                    String message = "Command restarting   - " + _activeCommand.request + " " + _activeCommand.secret;
                    Log.i(TAG, deviceShortName + " " + message);
                } else {
                    String message = "Command restarting";
                    Log.i(TAG, deviceShortName + " " + message);
                }
                Log.i(TAG, " ");
            }
        }
        _activeCommand.loopCounter++;
        if(_activeCommand.loopCounter >= 10) {
            changeState(DataManagerEventEnum.CANCEL_COMMAND);
        }
        else {
            processNextCommand(_activeCommand);
        }
    }

    /**
     * Logs timings for the finished command, possibly ends single-scan mode, clears the active
     * command and starts the next one.
     */
    private void onCompleteCommandEvent() {
        synchronized (_activeCommandLock) {
            if (_activeCommand == null) {
                return;
            }
            long now = new Date().getTime();
            long clientProcessingTime = now - _activeCommand.sendTime;
            long deviceProcessingTime = 0;

            // Exact class equality is used, so a subclass of StreamCommandListItem is treated as
            // an ordinary command in these checks.
            if (_activeCommand.getClass().equals(StreamCommandListItem.class)) {
                deviceProcessingTime = ((StreamCommandListItem)_activeCommand).onDeviceProcessingTime;
            }

            // Stream commands are logged only when stream logging is on, and voltage commands only
            // when voltage logging is on.
            if (_settingsManager.DATA_MANAGER_LOG_ENABLE && (
                    (!_activeCommand.getClass().equals(StreamCommandListItem.class) || _settingsManager.DATA_MANAGER_LOG_STREAM_ENABLE)
                            && (!_activeCommand.header.contentEquals(getString("get_voltage_command_header")) || _settingsManager.DATA_MANAGER_LOG_GET_VOLTAGE_ENABLE))) {
                String deviceShortName = DeviceType.getShortNameForLog(_activeCommand.deviceType);
                if (_activeCommand.secret != null) {
                    String message = "Command complete     - " + _activeCommand.request + " " + _activeCommand.secret;
                    message = message.replace("\n","");
                    Log.i(TAG, deviceShortName + " " + message);
                    message = "Client time          - " + clientProcessingTime;
                    Log.i(TAG, deviceShortName + " " + message);

                    if (_activeCommand.getClass() == StreamCommandListItem.class) {
                        message = "Device time          - " + deviceProcessingTime;
                        Log.i(TAG, deviceShortName + " " + message);
                    }

                } else {
                    String message = "Command complete";
                    Log.i(TAG, deviceShortName + " " + message);
                }
            }

            if (_singleScan && _activeCommand.getClass().equals(StreamCommandListItem.class)) {
                StreamCommandListItem streamCommandListItem = (StreamCommandListItem) _activeCommand;
                // A stream command whose onDeviceProcessingTime is 0 leaves _singleScan unchanged,
                // so the scan goes on with the next command.
                if (deviceProcessingTime != 0) {
                    FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
                    if (frequencyMerge != null) {
                        // The scan ends after the last range. For example, with 3 ranges and
                        // rangeIndex 2, 3 - 1 <= 2 ends it, while rangeIndex 1 keeps it running. A
                        // missing ranges list or frequency merge also ends it.
                        if (frequencyMerge.ranges == null || frequencyMerge.ranges.size() - 1 <= streamCommandListItem.rangeIndex) {
                            _singleScan = false;
                            if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
                                Log.i(TAG, "_singleScan = false");
                            }
                        }
                    } else {
                        _singleScan = false;
                        if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
                            Log.i(TAG, "_singleScan = false");
                        }
                    }
                }
            }
            _activeCommand = null;
        }

        // Called after the lock is released, so the next command is chosen with _activeCommand
        // already null.
        changeState(DataManagerEventEnum.EXECUTE_COMMAND);
    }

    private void onStartStreamCommandEvent() {
        // The stream flag is set before dispatch so that onExecuteCommandEvent may build a stream
        // command once the queue is empty.
        _streamStarted = true;
        changeState(DataManagerEventEnum.EXECUTE_COMMAND);
    }

    private void onPauseStreamCommandEvent() {
        // Only the flag changes; the active command keeps running, and later executions go idle
        // unless a single scan is running.
        setStreamInPause(true);
    }

    private void onResumeStreamCommandEvent() {
        if (_settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
            Log.i(TAG, "onResumeStreamCommandEvent()");
        }
        setStreamInPause(false);
        changeState(DataManagerEventEnum.EXECUTE_COMMAND);
    }

    /**
     * A single scan starts only when no command is active, and the merge index is reset so the
     * pass begins at the first range.
     */
    private void onSingleScanCommandEvent() {
        synchronized (_activeCommandLock) {
            if (_activeCommand == null) {
                _singleScan = true;
                if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
                    Log.i(TAG, "_singleScan = true");
                }
                _requestGenerator.resetFrequencyMergeIndex();
                changeState(DataManagerEventEnum.EXECUTE_COMMAND);
            }
        }
    }

    @Override
    void changeState(DataManagerEventEnum event) {
        switch (event) {
            case EXECUTE_COMMAND:
                onExecuteCommandEvent();
                break;
            case CANCEL_COMMAND:
                onCancelCommandEvent();
                break;
            case RESTART_COMMAND:
                onRestartCommandEvent();
                break;
            case COMPLETE_COMMAND:
                onCompleteCommandEvent();
                break;
            case START_STREAM_COMMAND:
                onStartStreamCommandEvent();
                break;
            case PAUSE_STREAM_COMMAND:
                onPauseStreamCommandEvent();
                break;
            case RESUME_STREAM_COMMAND:
                onResumeStreamCommandEvent();
                break;
            case SINGLE_SCAN_COMMAND:
                onSingleScanCommandEvent();
                break;
        }
    }

    /**
     * Timer task body. It is skipped entirely while calibrating. It sends voltage requests about
     * every second unless paused, whether or not a command is active. It starts execution when
     * idle with a running stream, and sends feature queries only while a command is active. It
     * then judges whether the active command has stopped responding.
     */
    private void nonRespondingCommandsSearch(){
        try {
            if (_settingsManager.getCalibrationFlag()) {
                return;
            }
            boolean streamInPause = getStreamInPause();
            long now = new Date().getTime();

            if(!streamInPause && now - _lastGetVoltageCommandTime >= GET_VOLTAGE_COMMAND_TIME_OUT) {
                getVoltage();
                _lastGetVoltageCommandTime = now;
            }

            synchronized (_activeCommandLock) {
                if (_activeCommand == null) {
                    if (_streamStarted && !streamInPause) {
                        changeState(DataManagerEventEnum.EXECUTE_COMMAND);
                    }
                    return;
                }

                // Trial-left requests repeat every 3 s and server feature checks every 10 s, but
                // only while an update is needed and the menu is open.
                if (_settingsManager.getNeedUpdateFeaturesTrialLeft() &&
                        _settingsManager.getIsMenuOpened() &&
                        now - _lastGetFeatureTrialLeftCommandTime >= GET_FEATURE_TRIAL_LEFT_COMMAND_TIME_OUT) {
                    getFeatureTrialLeft();
                    _lastGetFeatureTrialLeftCommandTime = now;
                }

                if (_settingsManager.getNeedUpdateFeaturesTrialLeft() &&
                        _settingsManager.getIsMenuOpened() &&
                        now - _lastGetFeaturesStatusCommandTime >= GET_FEATURE_STATUS_COMMAND_TIME_OUT) {
                    ServerRequestManager.instance().sendCheckFeatureTrialRequest();
                    _lastGetFeaturesStatusCommandTime = now;
                }

                // now is read again because the requests above may have taken time, and delta must
                // measure silence since the last response.
                now = new Date().getTime();
                long delta = now - _activeCommand.lastResponseTime;

                if(_activeCommand.getClass() == StreamCommandListItem.class) {
                    // A flagged stream command is completed after 500 ms of silence; any stream
                    // command is completed after 300 ms.
                    if(_needRemoveStreamCommand && delta > STREAM_COMMAND_RESTART_TIME_OUT){
                        changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                        _needRemoveStreamCommand = false;
                        return;
                    }

                    if(delta > STREAM_COMMAND_OPERATION_TIME_OUT){
                        changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                        return;
                    }
                }

                // The base timeout is 1000 ms. The write-application-part command and both
                // tracking generator diagnostics commands must wait 5000 ms. For example, a write
                // part command with delta 2000 keeps waiting, while any other header with delta
                // 1000 times out.
                if ( (delta >= OPERATION_TIME_OUT &&
                            (!_activeCommand.header.contentEquals(getString("write_new_application_part_command_header")) ||
                             delta >= WRITE_NEW_APPLICATION_PART_OPERATION_TIME_OUT)) &&
                             (!_activeCommand.header.contentEquals(getString("start_tracking_generator_diagnostics_command_header")) ||
                             delta >= TRACKING_GENERATOR_DIAGNOSTICS_OPERATION_TIME_OUT) &&
                             (!_activeCommand.header.contentEquals(getString("start_tracking_generator_lock_diagnostics_command_header")) ||
                              delta >= TRACKING_GENERATOR_DIAGNOSTICS_OPERATION_TIME_OUT)) {
                    // A timed-out write part command empties the whole queue before completing, so
                    // the remaining queued commands are never sent.
                    if (_activeCommand.header.contentEquals(getString("write_new_application_part_command_header"))) {
                        _commandList.removeAllCommands();
                        if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
                            Log.i(TAG, "timeOut");
                        }
                        changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                    } else if(_activeCommand.header.contentEquals(getString("run_scan_det_command_header"))){
                        changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                    } else {
                        int programMode = ProgramModeManager.getInstance().getProgramMode();
                        // Device types 3, 6, ... 24 map to program mode bits 0x02 through 0x100.
                        // When the bit for the command's type is clear, the command is completed
                        // instead of retried. For example, deviceType 9 with programMode 0x06
                        // gives 0x06 & 0x08 == 0, so the command completes.
                        if(_activeCommand.deviceType == 3  && (programMode & 0x02) == 0 ||
                                _activeCommand.deviceType == 6  && (programMode & 0x04) == 0 ||
                                _activeCommand.deviceType == 9  && (programMode & 0x08) == 0 ||
                                _activeCommand.deviceType == 12  && (programMode & 0x10) == 0 ||
                                _activeCommand.deviceType == 15  && (programMode & 0x20) == 0 ||
                                _activeCommand.deviceType == 18  && (programMode & 0x40) == 0 ||
                                _activeCommand.deviceType == 21  && (programMode & 0x80) == 0 ||
                                _activeCommand.deviceType == 24  && (programMode & 0x100) == 0) {
                            changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                        } else {
                            // This is the settings' current device type, not the command's own
                            // type.
                            int deviceType = _settingsManager.getDeviceType();
                            // Stream commands are dropped when the signal is frozen, or when the
                            // current device type is outside {3, 9, 12, 15, 18, 21, 24}. All other
                            // timed-out commands are restarted, subject to the restart limit.
                            if(_activeCommand.getClass().equals(StreamCommandListItem.class) && _settingsManager.getSignalFrozen()) {
                                changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                            }
                            else if(_activeCommand.getClass().equals(StreamCommandListItem.class)
                                    && deviceType != 3 && deviceType != 9 && deviceType != 18
                                    && deviceType != 21 && deviceType != 24 && deviceType != 12
                                    && deviceType != 15) {
                                changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                            } else {
                                changeState(DataManagerEventEnum.RESTART_COMMAND);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception in a tick is logged here; an exception escaping a TimerTask would stop
            // the Timer and end all later ticks.
            Log.e(TAG, e);
        }
    }

}
