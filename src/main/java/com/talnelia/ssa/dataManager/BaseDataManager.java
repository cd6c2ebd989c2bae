/*
 * Runs a one-at-a-time command queue for a measuring device and turns its replies into results and
 * stream points. Public methods build CommandListItem objects and push them onto a shared
 * CommandList. changeState is a two-state machine (0 free, 1 in progress) that sends the head
 * command through the active IDataProvider. Incoming byte or text messages are matched against
 * that head command until "complete" arrives, its result goes to the caller's Handler, and the
 * next command is sent. While streaming is on, each finished scan command is replaced by a new one
 * built from SettingsManager values, and a timer posting to the main thread every 300 ms restarts
 * or finishes a head command that has been silent for 10 seconds; initSettingsManager must be
 * called first, since changeState and both processMessage entry points do nothing while the
 * settings manager is null.
 */
package com.talnelia.ssa.dataManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talnelia.ssa.R;
import com.talnelia.ssa.ServerRequestManager;
import com.talnelia.ssa.SettingsManager;
import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.dataManager.data.CommandList;
import com.talnelia.ssa.dataManager.data.CommandListItem;
import com.talnelia.ssa.dataManager.data.ScanRequest;
import com.talnelia.ssa.dataManager.enums.DataManagerEventEnum;
import com.talnelia.ssa.dataManager.interfaces.IDataProvider;
import com.talnelia.ssa.dataManager.interfaces.IStreamDataManager;
import com.talnelia.ssa.dataManager.interfaces.IStreamReceiver;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.entries.CalibrationData;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements IStreamDataManager on top of the package-private _activeDataProvider field. Until
 * that field holds a connected provider, every send reports failure, which turns each attempt into
 * a CANCEL_COMMAND and leaves the command at the head of the queue for the stale-command timer to
 * retry.
 */
public class BaseDataManager implements IStreamDataManager {
    private static final String TAG = BaseDataManager.class.getSimpleName();

    // time out
    private static final long OPERATION_TIME_OUT = 10 * 1000;
    /**
     * Period in milliseconds of the stale-command check. The schedule call uses an initial delay
     * of 0, so the first check runs as soon as the manager is built.
     */
    private static final long FIND_OLD_COMMANDS_TASK_TIME_OUT = 300;

    // dataManager stream callback
    private IStreamReceiver _streamReceiver;
    // Task to find old commands
    private TimerTask _findOldCommandsTask;

    protected SettingsManager _settingsManager;
    /**
     * Ordered queue shared by every path in this class. Its head is the command in flight: replies
     * are always matched against the head, and the head is only dropped through removeHead() in
     * the COMPLETE_COMMAND branch. pop() is used throughout to read the head without removing it.
     */
    private CommandList _commandList;
    protected Context _context;
    private Handler _connectionStateHandler;

    /**
     * 0 means free and 1 means a command is in progress, as the log lines in changeState name
     * them. Only changeState writes this field.
     */
    protected int _state;
    /**
     * Set by start and restart events, cleared by stop. While true, completing a command with an
     * empty queue builds another scan command, which is what keeps the stream running.
     */
    private boolean _streamStarted;
    /**
     * Set by SINGLE_SCAN_COMMAND and cleared the next time any command completes.
     */
    private boolean _singleScan;
    /**
     * Copied from the last ScanRequest so every stream command built from the cached request
     * decodes its points with the same algorithm that produced the request.
     */
    private boolean _useOldScanRequestAlgorithm;

    // Frequency merge mode data
    // Time
    private long _frequencyMergeStreamStartTime;
    // Points count for frequency merge iterations
    private long _frequencyMergePointsCount;


    /**
     * Bound to the context's main looper so the timer thread's checks run on the main thread, the
     * same thread as the message handlers.
     */
    final Handler _runOnUiThreadHandler;

    // Frequency of current stream request
    private final Lock _actualValueLock = new ReentrantLock();
    /**
     * Last built scan request string. An empty value forces getStreamCommand to rebuild it before
     * the next stream command is created.
     */
    private String _actualRequest;
    private long _actualStartFrequency;
    private long _actualStepFrequency;
    /**
     * When true, the next stream command rebuilds the request from current settings. Set by the
     * update-stream handler and by updateActualStreamResponse while _initScan is pending.
     */
    private boolean _needUpdateActualStreamResponse;
    /**
     * Remembers whether streaming was on when a touch or pause stopped it, so onTouchEnd and
     * onResume can start it again.
     */
    boolean _needStreamRestart;
    private boolean _touchEvent;
    /**
     * Index of the frequency-merge range being scanned. -1 means getScanRequest will pick range 0
     * next, since it increments before use.
     */
    private int _rangeIndex;
    private int _actualRangeIndex;
    /**
     * Marks the first pass of a two-pass request change in updateActualStreamResponse; while true
     * the same request is built again on the next stream command.
     */
    private boolean _initScan;
    /**
     * While true the stale-command timer skips its check, so commands stopped by onPause are not
     * restarted in the background.
     */
    private boolean _onPause;

    //Diagnostics
    private Handler _diagnosticsHandler;

    // Secret data
    private int _secretIndex = 0;
    /**
     * The rolling tag appended to each request counts 0, 1, ... 99 and then wraps back to 0.
     */
    private int _secretMax = 100;

    /**
     * Handles messages from the settings manager (registered in initSettingsManager). Message code
     * 1 marks the cached stream request as outdated so the next stream command rebuilds it; any
     * other code is consumed without effect.
     */
    private Handler _updateStreamEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    synchronized (_actualValueLock) {
                        _needUpdateActualStreamResponse = true;
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Completion handler given to vector-test stream commands. onCommandComplete posts a list of
     * doubles as message.obj; this forwards it to the stream receiver and drops the message if obj
     * is null or the cast or call throws.
     */
    private Handler _vectorTestCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (message.obj != null) {
                try {
                    @SuppressWarnings("unchecked")
                    ArrayList<Double> result = (ArrayList<Double>) message.obj;
                    _streamReceiver.receiveVectorData(result);
                } catch (Exception e) {
                }
            }
            return true;
        }
    });

    /**
     * Last generator-test mode seen from settings; createStreamCommand compares it with the
     * current value to detect a switch.
     */
    private boolean _getGeneratorTestMode;

    /**
     * Package-private: builds an idle manager (state 0, no stream, empty queue, _rangeIndex -1)
     * and starts the repeating stale-command check.
     */
    BaseDataManager(Context context) {
        _context = context;
        _state = 0;
        _streamStarted = false;
        _singleScan = false;
        _commandList = new CommandList();
        _runOnUiThreadHandler = new Handler(context.getMainLooper());
        _actualRequest = "";
        _actualStartFrequency = 0;
        _actualStepFrequency = 0;
        _needUpdateActualStreamResponse = false;
        _needStreamRestart = false;
        _touchEvent = false;
        _rangeIndex = -1;
        _initScan = false;

        // Init old commands find task and start it
        _findOldCommandsTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the check is wrapped in a
                // Runnable and posted to the main looper, keeping all queue and state changes on
                // one thread.
                Runnable findOldCommands = new Runnable() {
                    @Override
                    public void run() {
                        if (!_onPause) {
                            CommandListItem command = _commandList.pop();
                            if (command != null) {
                                long nowTime = new Date().getTime();
                                long deltaTime = nowTime - command.progressStartTime;
                                long responseTime = nowTime - command.lastResponseTime;
                                // Example: a command sent 12 s ago whose last point arrived 3 s
                                // ago has deltaTime 12000 but responseTime 3000, so it is left
                                // alone; only when both reach 10000 is it acted on.
                                if (deltaTime >= OPERATION_TIME_OUT && responseTime >= OPERATION_TIME_OUT) {
                                    // A silent scan command is treated as finished, which removes
                                    // it and lets the stream build a new one; any other command is
                                    // re-sent with its stream counters reset.
                                    if (command.header.contentEquals(_context.getString(R.string.run_scan_det_header))) {
                                        changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                                    } else {
                                        changeState(DataManagerEventEnum.RESTART_COMMAND);
                                    }
                                }
                            }
                        }
                    }
                };
                runOnUiThread(findOldCommands);
            }
        };
        // The Timer is local and never kept, so the check runs for the life of the process.
        Timer time = new Timer();
        time.schedule(_findOldCommandsTask, 0, FIND_OLD_COMMANDS_TASK_TIME_OUT);
    }

    /**
     * Must run before any command work: it stores the settings, registers the update-stream
     * handler with them and records the current generator-test mode for later change detection.
     */
    public void initSettingsManager(SettingsManager settingsManager) {
        _settingsManager = settingsManager;
        _settingsManager.initUpdateStreamEventHandler(_updateStreamEventHandler);
        _getGeneratorTestMode = _settingsManager.getGeneratorTestMode();
    }

    public void initStreamReceiver(IStreamReceiver streamReceiver) {
        _streamReceiver = streamReceiver;
    }

    public boolean haveStreamReceiver() {
        return _streamReceiver != null;
    }

    public void startStreamTack() {
        changeState(DataManagerEventEnum.START_STREAM_COMMAND);
    }

    public void stopStreamTack() {
        changeState(DataManagerEventEnum.STOP_STREAM_COMMAND);
    }

    public void singleScan() {
        changeState(DataManagerEventEnum.SINGLE_SCAN_COMMAND);
    }

    /**
     * Guarded by _touchEvent so repeated touch starts stop the stream only once and don't
     * overwrite the remembered stream state with false.
     */
    public void onTouchStart() {
        if (!_touchEvent) {
            _touchEvent = true;
            _needStreamRestart = _streamStarted;
            changeState(DataManagerEventEnum.STOP_STREAM_COMMAND);
        }
    }

    /**
     * Restarts the stream only if it was running when the touch began; _needStreamRestart keeps
     * its value afterwards.
     */
    public void onTouchEnd() {
        if (_needStreamRestart) {
            changeState(DataManagerEventEnum.RESTART_STREAM_COMMAND);
        }
        _touchEvent = false;
    }

    /**
     * Records whether the stream was running, then stops it; onResume uses the recorded value.
     */
    public void onPause() {
        _onPause = true;
        _needStreamRestart = _streamStarted;
        changeState(DataManagerEventEnum.STOP_STREAM_COMMAND);
    }

    /**
     * On restart the current attenuation is also pushed to the device through the settings
     * manager.
     */
    public void onResume() {
        _onPause = false;
        if (_needStreamRestart) {
            changeState(DataManagerEventEnum.START_STREAM_COMMAND);
            _settingsManager.updateAttenuation(true);
        }
    }

    private void checkNewVersion() {
        ServerRequestManager.instance().checkDeviceState();
    }

    /**
     * Reads the head without removing it, or returns null when the list is missing or empty.
     */
    private CommandListItem getHeadCommand() {
        return _commandList == null ? null : _commandList.pop();
    }

    private CommandListItem getStreamCommand() {
        return getStreamCommand(false);
    }

    /**
     * Builds a stream command, flags a single scan in settings if asked, resets its counters and
     * queues it; queuing triggers EXECUTE_COMMAND. Device types 1 and 2 get no stream command and
     * the result is null, as it also is when settings are missing.
     */
    private CommandListItem getStreamCommand(boolean singleScan) {
        CommandListItem streamCommand = null;
        if (_settingsManager != null && _settingsManager.getDeviceType() != 1 && _settingsManager.getDeviceType() != 2) {
            streamCommand = createStreamCommand(singleScan);

            if (singleScan) {
                _settingsManager.setSingleScanRequest(true);
            }
            initCommand(streamCommand);
            pushCommand(streamCommand);
        }
        return streamCommand;
    }

    /**
     * Resets the point counters of a stream command so a restarted scan decodes frequencies from
     * index 0 again; non-stream commands are left untouched.
     */
    private void initCommand(CommandListItem streamCommand) {
        if (streamCommand != null && streamCommand.isStreamCommand) {
            streamCommand.frequencyIndex = 0;
            streamCommand.lastCheckIndex = 0;
        }
    }

    /**
     * Central state machine. Flags are updated first for every event, then the action depends on
     * _state: when free, an event may pick or build a command; when busy, events finish, re-send
     * or cancel the head. Any command picked is stamped with the current time and sent through
     * processNextCommand, moving the state to 1. Events arriving before initSettingsManager are
     * ignored.
     */
    void changeState(DataManagerEventEnum changeStateEvent) {
        if (_settingsManager != null) {
            // These flag updates happen whatever the current state is, so a stop event ends
            // streaming even while a command is still in flight.
            switch (changeStateEvent) {
                case START_STREAM_COMMAND:
                    if (!_streamStarted) {
                        // The device-state check with the server runs only on a transition from
                        // stopped to started, not on repeated start events.
                        checkNewVersion();
                    }
                    _streamStarted = true;
                    break;
                case RESTART_STREAM_COMMAND:
                    _streamStarted = true;
                    break;
                case STOP_STREAM_COMMAND:
                    _streamStarted = false;
                    break;
                case SINGLE_SCAN_COMMAND:
                    _singleScan = true;
                    break;
            }

            CommandListItem command = null;
            // Free: EXECUTE_COMMAND picks up whatever was just queued, while stream events build
            // and queue a new scan command.
            if (_state == 0) {
                switch (changeStateEvent) {
                    case EXECUTE_COMMAND:
                        command = getHeadCommand();
                        break;
                    case START_STREAM_COMMAND:
                    case RESTART_STREAM_COMMAND:
                    case SINGLE_SCAN_COMMAND:
                        command = getStreamCommand(changeStateEvent == DataManagerEventEnum.SINGLE_SCAN_COMMAND);
                        if (command != null) {
                            command.frequencyIndex = 0;
                            command.lastCheckIndex = 0;
                        }
                        break;
                }
            } else if (_state == 1) {
                // Busy: stream events re-send the head command, or build a scan if the queue is
                // empty; RESTART re-sends the head with reset counters; COMPLETE and CANCEL act on
                // the head.
                switch (changeStateEvent) {
                    case START_STREAM_COMMAND:
                    case RESTART_STREAM_COMMAND:
                    case SINGLE_SCAN_COMMAND:
                        // With device type 3 in calibration mode, the attenuation command is
                        // queued before the head is re-sent.
                        if (_settingsManager.getDeviceType() == 3 && _settingsManager.getCalibrationFlag()) {
                            setAttenuation(_settingsManager.getAttenuationLongValue());
                        }
                        command = _commandList.pop();
                        if (command == null) {
                            command = getStreamCommand(changeStateEvent == DataManagerEventEnum.SINGLE_SCAN_COMMAND ? true : false);
                        }
                        break;
                    case RESTART_COMMAND:
                        command = _commandList.pop();
                        initCommand(command);
                        break;
                    // Drops the finished head and clears any single-scan flag. If the queue is
                    // then empty and streaming is on with no file loaded, a new scan command is
                    // built so the stream continues; otherwise the state drops to 0 when nothing
                    // is left.
                    case COMPLETE_COMMAND:
                        command = _commandList.pop();
                        if (command != null) {
                            if (command.request != null && command.secret != null && _logEnable) {
                                Log.i(TAG, "Command complete     - " + (isSecretCommand(command) ? command.header : command.request) + " " + command.secret);
                            }
                            _commandList.removeHead();
                            if (_singleScan) {
                                _singleScan = false;
                            }
                            command = _commandList.pop();
                            if (command == null) {
                                if (_streamStarted && !_settingsManager.getFileLoaded()) {
                                    command = getStreamCommand();
                                }
                                if (command == null) {
                                    _state = 0;
                                    if (_logEnable) {
                                        Log.i(TAG, "State = DataManagerStateEnum.FREE");
                                    }
                                }
                            } else {
                                _state = 0;
                                if (_logEnable) {
                                    Log.i(TAG, "State = DataManagerStateEnum.FREE");
                                }
                            }
                        }
                        break;
                    // A failed send keeps the command at the head and only refreshes its reply
                    // time; returning here skips the send below, so the stale-command timer
                    // re-sends it after the 10-second timeout.
                    case CANCEL_COMMAND:
                        command = _commandList.pop();
                        if (_logEnable) {
                            Log.i(TAG, "Command frozen       - " + (isSecretCommand(command) ? command.header : command.request));
                        }
                        command.lastResponseTime = new Date().getTime();
                        return;
                }
            }

            // Both timestamps are reset on every (re)send so the stale check measures from this
            // attempt.
            if (command != null) {
                command.progressStartTime = new Date().getTime();
                command.lastResponseTime = new Date().getTime();
            }

            // Every event other than CANCEL_COMMAND sends the picked command here and marks the
            // manager busy; the log line is written only on the change to state 1.
            if (command != null) {
                switch (changeStateEvent) {
                    case EXECUTE_COMMAND:
                    case START_STREAM_COMMAND:
                    case RESTART_STREAM_COMMAND:
                    case SINGLE_SCAN_COMMAND:
                    case RESTART_COMMAND:
                    case COMPLETE_COMMAND:
                        if (_state != 1) {
                            _state = 1;
                            if (_logEnable) {
                                Log.i(TAG, "State = DataManagerStateEnum.IN_PROGRESS");
                            }
                        }
                        processNextCommand(command);
                        break;
                }
            }
        }
    }

    // Commands carrying secret values are logged by header only
    private boolean isSecretCommand(CommandListItem command) {
        return command.header != null && command.header.contentEquals(_context.getString(R.string.set_secret_command_header));
    }

    /**
     * Sends one command: a few headers get side effects first, the request is wrapped with its
     * tag, sent to the analyzer or generator path, and a failed send becomes CANCEL_COMMAND.
     * Commands with a null request are skipped entirely.
     */
    private void processNextCommand(CommandListItem command) {
        if (command != null && command.request != null && _settingsManager != null && _context != null) {
            if (command.header.contentEquals(_context.getString(R.string.reset_command_header))) {
                _settingsManager.setRebootMode(true);
            } else if (command.header.contentEquals(_context.getString(R.string.start_diagnostics_command_header))) {
                sendDiagnosticsMessage(0);
            } else if (command.header.contentEquals(_context.getString(R.string.run_scan_det_header))) {
                // A scan command's point counter starts at 0 on each send, which processMessage
                // uses to detect the first point of a new sweep.
                command.pointsCount = 0;
            }

            // The tag is assigned only once, so a re-sent command keeps the tag it was first given
            // and its echo still matches in processMessage(command, message). The counter advances
            // on every send, whether or not a new tag was taken.
            if (command.secret == null) {
                command.secret = String.valueOf(_secretIndex);
            }
            // The request and its tag go into the command_body format; the device's echo must end
            // with the same tag before replies are accepted for this command.
            String request = String.format(_context.getString(R.string.command_body), command.request, command.secret);
            _secretIndex++;
            if (_secretIndex >= _secretMax) {
                _secretIndex = 0;
            }

            if (request != null) {
                boolean sendStatus;
                if (_logEnable) {
                    Log.i(TAG, "Send request         - " + (isSecretCommand(command) ? command.header : request));
                }
                if (needSendToGenerator(command)) {
                    sendStatus = sendGeneratorMessage(request);
                } else {
                    sendStatus = sendMessage(request);
                }
                // Example: with no connected provider, sendMessage returns false and the command
                // is frozen at the head rather than removed.
                if (!sendStatus) {
                    changeState(DataManagerEventEnum.CANCEL_COMMAND);
                } else {
                    // When the request text equals the reset header string, the command is
                    // completed at once instead of waiting for a reply, and its handler, if any,
                    // receives arg1 0.
                    if (command.request.contentEquals(_context.getString(R.string.reset_command_header))) {
                        changeState(DataManagerEventEnum.COMPLETE_COMMAND);
                        if (command.completeHandler != null) {
                            command.completeHandler.obtainMessage(0, 0, -1, null).sendToTarget();
                        }
                    }

                    // Binary payloads, such as firmware parts from sendBin, follow immediately
                    // after their request line.
                    if (command.dataPart != null) {
                        sendMessage(command.dataPart);
                    }
                }
            }
        }
    }

    /**
     * Five generator headers are routed through sendGeneratorMessage; all other commands go to
     * sendMessage. With no context the answer is false.
     */
    private boolean needSendToGenerator(CommandListItem command) {
        return _context != null && (
                command.header.contentEquals(_context.getString(R.string.set_generator_frequency_clear_command_header)) ||
                        command.header.contentEquals(_context.getString(R.string.set_generator_frequency_command_header)) ||
                        command.header.contentEquals(_context.getString(R.string.get_generator_calibration_frequency_list_command_header)) ||
                        command.header.contentEquals(_context.getString(R.string.get_generator_calibration_list_command_header)) ||
                        command.header.contentEquals(_context.getString(R.string.set_generator_attenuation_command_header))
        );
    }

    /**
     * Default generator path writes to the same provider as any other request; a subclass can
     * override it to use a separate link.
     */
    protected boolean sendGeneratorMessage(String request) {
        return sendMessage(request);
    }

    public void disconnect() {
    }

    /**
     * Entry for binary replies. Non-stream commands get the bytes as text without the final byte;
     * stream commands decode one point per message, but only after the request echo has set
     * inResponseReceiving, so stray bytes before the echo are ignored.
     */
    public void processMessage(byte[] message) {
        if (_settingsManager != null) {
            CommandListItem command = _commandList.pop();
            if (command != null) {
                if (!command.isStreamCommand) {
                    String stringMessage = new String(message, 0, message.length - 1);
                    processMessage(stringMessage);
                } else if (command.inResponseReceiving) {
                    if (_settingsManager.getRebootMode()) {
                        _settingsManager.setRebootMode(false);
                    }
                    command.lastResponseTime = new Date().getTime();
                    // Sweep bookkeeping for scan commands: the first point of each sweep records
                    // the start time and resets the level and index, and the point count grows
                    // with every message.
                    if (command.header.contentEquals(_context.getString(R.string.run_scan_det_header))) {
                        if (_settingsManager.getActiveFrequencyMerge() != null) {
                            if (command.pointsCount == 0) {
                                command.streamStartTime = new Date().getTime();
                                command.level = 0;
                                command.frequencyIndex = 0;
                                // With frequency merge, a sweep only begins at the range that
                                // first overlaps the visible span. Range index 0 always counts;
                                // otherwise the first overlapping range is searched for and
                                // compared with _rangeIndex.
                                boolean isFirstRange = _rangeIndex == 0 ? true : false;

                                if (!isFirstRange) {
                                    // The view edges are widened by the intermediate frequency and
                                    // shifted by the frequency offset, then converted to real
                                    // frequencies, matching how getScanRequest builds the
                                    // old-algorithm range.
                                    long minX = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getIntermediateFrequencyLongValue() - _settingsManager.getFrequencyOffsetLongValue();
                                    long maxX = _settingsManager.getMax(OrientationEnum.HORIZONTAL) + _settingsManager.getIntermediateFrequencyLongValue() - _settingsManager.getFrequencyOffsetLongValue();
                                    minX = Util.virtualFrequencyToReal(_settingsManager, minX);
                                    maxX = Util.virtualFrequencyToReal(_settingsManager, maxX);
                                    int index = -1;
                                    FrequencyMerge fm = _settingsManager.getActiveFrequencyMerge();
                                    for (int i = 0; i < fm.ranges.size() && index == -1; i++) {
                                        FrequencyMergeRange range = fm.ranges.get(i);
                                        if (range.getStart() < maxX && range.getStop() > minX) {
                                            index = i;
                                        }
                                    }
                                    isFirstRange = _rangeIndex == index ? true : false;
                                }

                                // On the first range only, the merged sweep timer and point count
                                // restart, a pending _initScan is turned into a first-scan
                                // request, and the receiver is told a new sweep begins.
                                if (isFirstRange) {
                                    _frequencyMergeStreamStartTime = new Date().getTime();
                                    _frequencyMergePointsCount = 0;
                                    if (_initScan) {
                                        _initScan = false;
                                        _settingsManager.setFirstScanRequest(true);
                                    }
                                    _streamReceiver.onStreamBegin();
                                }
                            }
                            _frequencyMergePointsCount++;
                        } else if (command.pointsCount == 0) {
                            _streamReceiver.onStreamBegin();
                            command.streamStartTime = new Date().getTime();
                            command.level = 0;
                            command.frequencyIndex = 0;
                        }
                        command.pointsCount++;
                    }

                    int bytePosition = 0;
                    int dataLength = 2;
                    int currentLevel = 0;
                    int currentAmplitude;
                    // A 6-byte message carries its own frequency index; a 2-byte message relies on
                    // the running index in the command. Example for the 6-byte form: byte 4 = 0x1A
                    // gives level 0x1A >> 3 = 3 and high amplitude bits 0b010, so with byte 5 =
                    // 0x10 the amplitude is 2 << 8 | 16 = 528.
                    if (message.length == 6) {
                        //byte message(6 bytes) ,
                        // 0-3 : frequency index
                        // 4 : 3 - 7 - check index
                        // 4-5 : 4: 0 - 2 (high bits) and 5: 0 - 7 (low bits) - index ampl
                        currentLevel = (int)(((int)((int)(message[bytePosition + 4] & 0xff) >> 3) & 0xff));
                        // Bytes 0 to 3 form a big-endian index, for example 00 00 01 02 gives 258.
                        command.frequencyIndex = message[bytePosition] << 24 | (message[bytePosition + 1] & 0xff) << 16 | (message[bytePosition + 2] & 0xff) << 8 | (message[bytePosition + 3] & 0xff);
                        bytePosition += 4;
                        currentAmplitude = ((int)(message[bytePosition] & 0b111) << 8 | message[bytePosition + 1] & 0xff);

                    } else {
                        //byte message(2 bytes) ,
                        // 0 : 3 - 7 - check index
                        // 0-1 : 0: 0 - 2 (high bits) and 1: 0 - 7 (low bits) - index ampl
                        currentAmplitude = ((int)(message[bytePosition] & 0b111) << 8 | message[bytePosition + 1] & 0xff);
                        currentLevel= (int)(((int)(message[bytePosition] & 0xff) >> 3) & 0xff);
                    }

                    // The new algorithm is used only when the device version supports it and
                    // settings don't force the old one; a command built with the old algorithm
                    // also forces the old formula below.
                    boolean useOldScanAlgorithm = _settingsManager.getVersion().supportsNewScanAlgorithm() && !_settingsManager.getUseOldScanAlgorithm() ? false : true;
                    // Old formula: start + step × index, for example 100000 + 50 × 4 = 100200. New
                    // formula: start + level × step + 2 × IF × index, for example 100000 + 2 × 50
                    // + 2 × 1000 × 3 = 106200.
                    long frequency = ((useOldScanAlgorithm || command.useOldScanAlgorithm)) ? command.startFrequency + (command.stepFrequency * command.frequencyIndex) : command.startFrequency + (command.level * command.stepFrequency) + (command.intermediateFrequency * 2 * command.frequencyIndex);
                    // Amplitude is in tenths scaled by the vertical divider and raised by 80
                    // units. Example with divider 1 and amplitude 500: -50 + 80 = 30; outside
                    // generator-test mode the attenuation is then subtracted, so with attenuation
                    // 10 the result is 20.
                    double power = -(currentAmplitude / 10.0) * _settingsManager.getDivider(OrientationEnum.VERTICAL) + (80 * _settingsManager.getDivider(OrientationEnum.VERTICAL));
                    if (!_settingsManager.getGeneratorTestMode()) {
                        power = power - _settingsManager.getAttenuationLongValue();
                    }

                    // A point is accepted only when its level rises above the last one or is 0,
                    // which drops repeats within a level. Accepted points advance the index by 1
                    // (dataLength / 2) and are sent to the receiver unless a touch is in progress.
                    if (command.lastCheckIndex < currentLevel || currentLevel == 0) {
                        if (!_touchEvent && frequency != Long.MIN_VALUE && power != -Long.MAX_VALUE) {
                            _streamReceiver.receiveStreamData(frequency, (long) power);
                        }

                        command.lastCheckIndex = currentLevel;
                        command.frequencyIndex += dataLength / 2;
                    }
                }
            }
        }
    }

    /**
     * Reads a 9-byte status message for stream commands: four 16-bit big-endian readings and a
     * status byte. Non-stream commands get the bytes as text without the final byte, as in
     * processMessage(byte[]).
     */
    public void updateVoltage(byte[] message) {
        CommandListItem command = _commandList.pop();
        if (command != null) {
            if (_settingsManager != null) {
                if (!command.isStreamCommand) {
                    String stringMessage = new String(message, 0, message.length - 1);
                    processMessage(stringMessage);
                } else {
                    // Example: bytes 0x0F, 0xA0 give 0x0FA0 = 4000 for the battery reading.
                    int voltageBat = message[0] << 8 | message[1] & 0xff;
                    int voltageUSB = message[2] << 8 | message[3] & 0xff;
                    int temp3V3 = message[4] << 8 | message[5] & 0xff;
                    int temp5V0 = message[6] << 8 | message[7] & 0xff;
                    int status = message[8] & 0xff;
                    // Only a status byte of exactly 0 sets the battery-charge flag; any other
                    // value clears it.
                    boolean batCharge = status == 0b00000000 ? true : false;

                    _settingsManager.setBatCharge(batCharge);
                    _settingsManager.setVoltageBatLongValue(voltageBat);
                    _settingsManager.setVoltageUSBLongValue(voltageUSB);
                    _settingsManager.setVoltage3V3LongValue(temp3V3);
                    _settingsManager.setVoltage5V0LongValue(temp5V0);
                    _settingsManager.sendUpdateVoltageMessage();
                }
            }
        }
    }

    /**
     * Entry for text lines. Any line clears the reboot flag; "complete" finishes the head command,
     * but only once its echo has been seen, and other lines go to the per-command parser.
     */
    public void processMessage(String message) {
        if (_settingsManager != null) {
            if (_settingsManager.getRebootMode()) {
                _settingsManager.setRebootMode(false);
            }

            CommandListItem command = _commandList.pop();
            if (command != null) {
                if (message.contentEquals("complete")) {
                    if (command.inResponseReceiving) {
                        onCommandComplete(command);
                    }
                } else {
                    processMessage(command, message);
                }
            }
        }
    }

    /**
     * Turns the collected reply lines into a result for the command's Handler, chosen by header.
     * Parsing failures send null (or arg1 -1) instead of throwing. Every path ends with
     * COMPLETE_COMMAND, so the head is removed even when no handler exists.
     */
    private void onCommandComplete(CommandListItem command) {
        if (_context != null) {
            if (command.header.contentEquals(_context.getString(R.string.get_frequency_command_header))) {
                if (command.response != null && command.response.size() > 0) {
                    String frequencyStringValue = command.response.get(0);
                    try {
                        int frequencyValue = Integer.parseInt(frequencyStringValue);
                        // The frequency arrives in arg1; a parse failure sends arg1 0. If the
                        // response is empty, no message is sent at all.
                        command.completeHandler.obtainMessage(0, frequencyValue, -1, null).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, 0, -1, null).sendToTarget();
                    }
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_attenuation_command_header))) {
                if (command.response.size() != 0) {
                    try {
                        String attenuationStringValue = command.response.get(0);
                        int attenuationIntValue = Integer.parseInt(attenuationStringValue);
                        // The device reports attenuation shifted by 10000 and scaled by the
                        // vertical divider. Example: 10250 with divider 10 gives (10250 - 10000) /
                        // 10 = 25.0, sent as obj.
                        double attenuationDoubleValue = (double) (attenuationIntValue - 10000) / (double) _settingsManager.getDivider(OrientationEnum.VERTICAL);
                        command.completeHandler.obtainMessage(0, -1, -1, attenuationDoubleValue).sendToTarget();
                    } catch (NumberFormatException e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_version_command_header))) {
                if (command.response.size() != 0) {
                    try {
                        String versionStringValue = command.response.get(0);
                        command.completeHandler.obtainMessage(0, -1, -1, versionStringValue).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_stand_by_time_out_command_header))) {
                if (command.response.size() != 0) {
                    try {
                        // Spaces are stripped before parsing; the timeout goes in arg1, and -1
                        // signals failure.
                        String standByTimeOutStringValue = command.response.get(0).replace(" ", "");
                        int standByTimeOutIntValue = Integer.parseInt(standByTimeOutStringValue);
                        command.completeHandler.obtainMessage(0, standByTimeOutIntValue, -1, null).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_calibration_frequency_list_command_header)) ||
                    command.header.contentEquals(_context.getString(R.string.get_generator_calibration_frequency_list_command_header))) {
                // Each line is one frequency, spaces stripped. A single bad line makes the whole
                // list null rather than partial.
                if (command.response.size() != 0) {
                    try {
                        ArrayList<Long> response = new ArrayList<Long>();
                        for (int index = 0; index < command.response.size(); index++) {
                            String frequencyStringValue = command.response.get(index);
                            long frequency = Long.parseLong(frequencyStringValue.replace(" ", ""));
                            response.add(frequency);
                        }
                        command.completeHandler.obtainMessage(0, -1, -1, response).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_calibration_list_command_header)) ||
                    command.header.contentEquals(_context.getString(R.string.get_generator_calibration_list_command_header))) {
                // Each line is "frequency base amplitude". The frequency is multiplied by the
                // horizontal divider, while unparsable amplitudes stay 0 instead of failing the
                // entry. Example: "1000 -20 -18" with divider 1000 gives frequency 1000000, base
                // -20 and current -20 - (-18) = -2.
                if (command.response.size() != 0) {
                    try {
                        ArrayList<CalibrationData> calibrationDataList = new ArrayList<CalibrationData>();
                        for (int index = 0; index < command.response.size(); index++) {
                            String responseStringValue = command.response.get(index);
                            String[] data = responseStringValue.split(" ");
                            float baseAmplitude = 0;
                            float amplitude = 0;
                            try {
                                baseAmplitude = Math.round(Double.valueOf(data[1]));
                                amplitude = Math.round(Double.valueOf(data[2]));
                            } catch (Exception e) {
                            }
                            CalibrationData calibrationData = new CalibrationData();
                            calibrationData.setFrequency(Long.valueOf(data[0]) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                            calibrationData.setBaseAmplitude(Math.round(baseAmplitude));
                            calibrationData.setCurrentAmplitude(calibrationData.getBaseAmplitude() - Math.round(amplitude));
                            calibrationDataList.add(calibrationData);
                        }
                        command.completeHandler.obtainMessage(0, -1, -1, calibrationDataList).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    // An empty reply is reported as an empty list, not null, unlike the other
                    // queries here.
                    command.completeHandler.obtainMessage(0, -1, -1, new ArrayList<CalibrationData>()).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_device_type_command_header))) {
                if (command.response.size() != 0) {
                    try {
                        String deviceTypeStringValue = command.response.get(0).replace(" ", "");
                        int deviceTypeIntValue = Integer.parseInt(deviceTypeStringValue);
                        command.completeHandler.obtainMessage(0, -1, -1, deviceTypeIntValue).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_device_id_command_header))) {
                // Exactly three lines are needed; they are joined with dashes, for example "A1",
                // "B2", "C3" gives "A1-B2-C3". Any other count sends null.
                if (command.response.size() == 3) {
                    try {
                        String m0 = command.response.get(0).replace(" ", "");
                        String m1 = command.response.get(1).replace(" ", "");
                        String m2 = command.response.get(2).replace(" ", "");
                        String deviceId = m0 + '-' + m1 + '-' + m2;
                        command.completeHandler.obtainMessage(0, -1, -1, deviceId).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_reference_clk_value_command_header))) {
                if (command.response.size() != 0) {
                    try {
                        String refClkValueStringValue = command.response.get(0).replace(" ", "");
                        int refClkValueIntValue = Integer.parseInt(refClkValueStringValue);
                        command.completeHandler.obtainMessage(0, refClkValueIntValue, -1, null).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_version_updated_command_header))) {
                if (command.response.size() != 0) {
                    try {
                        String versionUpdatedStringValue = command.response.get(0).replace(" ", "");
                        int versionUpdatedIntValue = Integer.parseInt(versionUpdatedStringValue);
                        command.completeHandler.obtainMessage(0, versionUpdatedIntValue, -1, null).sendToTarget();
                    } catch (Exception e) {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                } else {
                    command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                }
            } else if (command.header.contentEquals(_context.getString(R.string.vector_test_command_header))) {
                if (command.completeHandler != null) {
                    if (command.response.size() != 0) {
                        try {
                            ArrayList<Double> response = new ArrayList<Double>();
                            for (int index = 0; index < command.response.size(); index++) {
                                double value = 0;
                                String dataStringValue = command.response.get(index);
                                value = Double.parseDouble(dataStringValue);
                                response.add(value);
                            }
                            command.completeHandler.obtainMessage(0, -1, -1, response).sendToTarget();
                        } catch (Exception e) {
                            command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                        }
                    } else {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                }
            } else if (command.header.contentEquals(_context.getString(R.string.get_fft_command_header))) {
                if (command.completeHandler != null) {
                    if (command.response.size() != 0) {
                        try {
                            // Lines are sorted as strings, so the order is lexicographic, not
                            // numeric; the value is the second space-separated token of each line.
                            Collections.sort(command.response);
                            ArrayList<Double> response = new ArrayList<Double>();
                            for (int index = 0; index < command.response.size(); index++) {
                                double value = 0;
                                String dataStringValue = command.response.get(index);
                                value = Double.parseDouble(dataStringValue.split(" ")[1]);
                                response.add(value);
                            }
                            command.completeHandler.obtainMessage(0, -1, -1, response).sendToTarget();
                        } catch (Exception e) {
                            command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                        }
                    } else {
                        command.completeHandler.obtainMessage(0, -1, -1, null).sendToTarget();
                    }
                }
            } else if (command.header.contentEquals(_context.getString(R.string.write_new_application_part_command_header))) {
                // Each finished application part moves the update progress in settings to the part
                // after it.
                _settingsManager.setCurrentUpdatePartsIndex(command.dataPartIndex + 1);
            } else if (command.header.contentEquals(_context.getString(R.string.start_diagnostics_command_header))) {
                sendDiagnosticsMessage(1);
            } else if (command.completeHandler != null && !command.header.contentEquals(_context.getString(R.string.set_attenuation_command_header))) {
                command.completeHandler.sendEmptyMessage(0);
            } else if (command.header.contentEquals(_context.getString(R.string.run_scan_det_header))) {
                // Without merge, each scan command is a full sweep: elapsed time and point count
                // go to settings and the receiver is told the sweep ended.
                if (command.rangeIndex == -1) {
                    _settingsManager.setSwp(new Date().getTime() - command.streamStartTime);
                    _settingsManager.setPts(command.pointsCount);
                    _streamReceiver.onStreamEnd();
                } else {
                    FrequencyMerge fm = _settingsManager.getActiveFrequencyMerge();
                    if (fm != null) {
                        long maxX = _settingsManager.getMax(OrientationEnum.HORIZONTAL);
                        maxX = Util.virtualFrequencyToReal(_settingsManager, maxX);
                        FrequencyMergeRange range = fm.ranges.get(command.rangeIndex);
                        // With merge, the sweep ends only at the range reaching the right edge of
                        // the view. Example: view max 2000 and range stops 1500 and 2500 end the
                        // sweep only on the second range. The merged timer and point count are
                        // reported, and a pending first-scan flag is cleared.
                        if (range.getStop() >= maxX) {
                            _settingsManager.setSwp(new Date().getTime() - _frequencyMergeStreamStartTime);
                            _settingsManager.setPts(_frequencyMergePointsCount);
                            if (_settingsManager.getFirstScanRequest()) {
                                _settingsManager.setFirstScanRequest(false);
                            }
                            _streamReceiver.onStreamEnd();
                        }
                    }
                }
            }
            changeState(DataManagerEventEnum.COMPLETE_COMMAND);
        }
    }

    /**
     * Parses text lines for the head command. Replies are ignored until the echo of the request
     * with the matching tag is seen; after that, lines are collected, counted as levels, or
     * forwarded to diagnostics, depending on the command.
     */
    private void processMessage(CommandListItem command, String message) {
        if (command != null) {
            if (command.isStreamCommand) {
                if (message.contains(command.header)) {
                    // The echo is split on spaces: the second token must equal the command's start
                    // frequency and the last token its tag. The receiver is told data starts
                    // whenever there are at least three tokens, even if they don't match.
                    String[] messageArray = message.split(" ");
                    if (messageArray.length >= 3) {
                        String frequencyStringValue = messageArray[1];
                        String secretStringValue = messageArray[messageArray.length - 1];
                        try {
                            long frequencyLongValue = Long.parseLong(frequencyStringValue);
                            if (command.startFrequency == frequencyLongValue && command.secret.contentEquals(secretStringValue)) {
                                command.inResponseReceiving = true;
                            }
                        } catch (Exception e) {
                        }
                        _streamReceiver.receiveStreamDataStart();
                    }
                } else if (command.header.contentEquals(_context.getString(R.string.get_fft_command_header))) {
                    try {
                        command.response.add(message);
                    } catch (Exception exc) {
                    }
                } else if (command.header.contentEquals(_context.getString(R.string.vector_test_command_header))) {
                    try {
                        String dataStringValue = message.replace(" ", "");
                        command.response.add(dataStringValue);
                    } catch (Exception exc) {
                    }
                } else if (message.contentEquals("l")) {
                    command.level++;
                    command.frequencyIndex = 0;
                }
            } else {
                // A non-stream command waits for an echo that contains its header and ends with
                // its tag; earlier lines are dropped.
                if (!command.inResponseReceiving) {
                    if (message.contains(command.header)) {
                        String[] messageArray = message.split(" ");
                        if (messageArray.length >= 2) {
                            String secretStringValue = messageArray[messageArray.length - 1];
                            if (command.secret != null && command.secret.contentEquals(secretStringValue)) {
                                command.inResponseReceiving = true;
                            }
                        }
                    }
                } else if (command.header.contentEquals(_context.getString(R.string.start_diagnostics_command_header))) {
                    // Diagnostic output is forwarded line by line, and its reply time is refreshed
                    // so the stale check does not cut a long diagnostic run short.
                    sendDiagnosticsMessage(message);
                    command.lastResponseTime = new Date().getTime();
                } else {
                    command.response.add(message);
                }
            }
        }
    }

    private boolean _logEnable = true;

    /**
     * Builds a stream command for the current device type, or returns null when the type has none
     * or the built request is empty. A change of generator-test mode is detected here, and a
     * switch into it rebuilds the cached request at once.
     */
    private CommandListItem createStreamCommand(boolean singleScan) {
        if (_getGeneratorTestMode != _settingsManager.getGeneratorTestMode()) {
            _getGeneratorTestMode = _settingsManager.getGeneratorTestMode();
            if (_getGeneratorTestMode) {
                updateActualStreamResponse(singleScan);
            }
        }

        // Device types 0 and 6 produce no stream command here; only types 3 and 7 set a header.
        if (_settingsManager.getDeviceType() == 0) {
            return null;
        }

        CommandListItem command = new CommandListItem();
        if (_settingsManager.getDeviceType() == 3) {
            if (_getGeneratorTestMode) {
                command.header = _context.getString(R.string.generator_test_header);
            } else {
                command.header = _context.getString(R.string.run_scan_det_header);
            }
        } else if (_settingsManager.getDeviceType() == 6) {
            return null;
        } else if (_settingsManager.getDeviceType() == 7) {
            command.header = _context.getString(R.string.vector_test_command_header);
            command.completeHandler = _vectorTestCompleteHandler;
        }
        command.isStreamCommand = true;
        getStreamCommand(command, singleScan);

        // An empty request means getScanRequest produced nothing for this device, so no command is
        // returned and nothing is queued.
        if (command.request.contentEquals("")) {
            // Commands not generated;
            command = null;
        }

        return command;
    }

    /**
     * Fills a stream command from the cached request, rebuilding the cache first when needed. The
     * whole step runs under _actualValueLock so the request, start, step and range index stay
     * consistent with each other.
     */
    private void getStreamCommand(CommandListItem command, boolean singleScan) {
        synchronized (_actualValueLock) {
            FrequencyMerge fm = _settingsManager.getActiveFrequencyMerge();
            // The cache is rebuilt when empty, when flagged outdated, in calibration, or whenever
            // frequency merge is active. With merge it is rebuilt every time, which is what moves
            // the scan on to the next range.
            if (_actualRequest.contentEquals("") || _needUpdateActualStreamResponse || _settingsManager.getCalibrationFlag() || fm != null) {
                if (_logEnable) {
                    if (_actualRequest.contentEquals("")) {
                        Log.i(TAG, "ActualRequest is empty.");
                    }
                    if (_needUpdateActualStreamResponse) {
                        Log.i(TAG, "Need update actual stream response.");
                    }
                    if (_settingsManager.getCalibrationFlag()) {
                        Log.i(TAG, "Calibration flag is set.");
                    }
                    if (_settingsManager.getActiveFrequencyMerge() != null) {
                        Log.i(TAG, "Active frequency merge is not null.");
                    }
                }
                if (fm != null) {
                    // An outdated request under merge restarts at the first range (-1 becomes 0 on
                    // the next increment), flags a first scan and clears the receiver's data.
                    if (_needUpdateActualStreamResponse) {
                        _rangeIndex = -1;
                        _settingsManager.setFirstScanRequest(true);
                        _streamReceiver.clearDataList();
                        if (_logEnable) {
                            Log.i(TAG, "Data list cleared.");
                        }
                    }
                }
                updateActualStreamResponse(singleScan);
            }
            command.request = _actualRequest;
            command.startFrequency = _actualStartFrequency;
            command.stepFrequency = _actualStepFrequency;
            command.intermediateFrequency = _settingsManager.getIntermediateFrequencyLongValue();
            command.useOldScanAlgorithm = _useOldScanRequestAlgorithm;
            // Without merge the command gets range -1, which onCommandComplete uses to choose the
            // plain end-of-sweep path.
            command.rangeIndex = fm != null ? _actualRangeIndex : -1;
        }
    }

    /**
     * Rebuilds the cached scan request from settings. When the request text is unchanged and no
     * first pass is pending, it only clears the outdated flag. Otherwise it stores the new
     * request, start, step and range index, drops queued stream commands built from the old
     * values, and handles the first-scan flag.
     */
    private void updateActualStreamResponse(boolean singleScan) {
        synchronized (_actualValueLock) {
            if (!_getGeneratorTestMode) {
                updateRBWDivider();
            }
            FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
            Version version = _settingsManager.getVersion();
            boolean useOldAlgorithm = !version.supportsNewScanAlgorithm() || _settingsManager.getUseOldScanAlgorithm();
            ScanRequest scanRequest = getScanRequest();
            // Example: with _initScan false and a rebuilt request equal to the cached one, nothing
            // changes and the cache stays valid.
            if ((scanRequest.request.contentEquals("") || scanRequest.request.contentEquals(_actualRequest)) && !_initScan) {
                _needUpdateActualStreamResponse = false;
            } else {
                _actualRequest = scanRequest.request;

                // Only with the new algorithm, no merge and no calibration does a change take two
                // passes. The first clears the data, sets _initScan and flags a first scan; the
                // second (reached because _initScan forces the else branch) resets both. A single
                // scan skips the first pass and only clears the data.
                if (frequencyMerge == null && !_settingsManager.getCalibrationFlag() && !useOldAlgorithm) {
                    if (_initScan || singleScan) {
                        if (singleScan) {
                            _streamReceiver.clearDataList();
                        }
                        _initScan = false;
                        _settingsManager.setFirstScanRequest(false);
                    } else {
                        _streamReceiver.clearDataList();
                        if (_logEnable) {
                            Log.i(TAG, "Data list cleared.");
                        }
                        _initScan = true;
                        _settingsManager.setFirstScanRequest(true);
                    }
                }
                _useOldScanRequestAlgorithm = scanRequest.useOldScanAlgorithm;
                _actualStartFrequency = scanRequest.start;
                _actualStepFrequency = scanRequest.step;
                _actualRangeIndex = scanRequest.rangeIndex;

                // Remove old stream commands from commands list.
                _commandList.removeStreamCommands();
                if (!_actualRequest.contentEquals("") && frequencyMerge == null) {
                    if (_logEnable) {
                        Log.i(TAG, "ActualStreamResponse - " + _actualRequest);
                    }
                }
                // After a first pass this stays true, so the very next stream command rebuilds the
                // request again and completes the second pass.
                _needUpdateActualStreamResponse = _initScan;
            }
        }
    }

    /**
     * Computes scan range, step, timing and sample parameters from settings and formats the device
     * request string for the current device type. With frequency merge it also advances
     * _rangeIndex to the next range that overlaps the view, as a side effect.
     */
    private ScanRequest getScanRequest() {
        // Old-algorithm default: the view is widened by the intermediate frequency on both sides
        // and shifted by the frequency offset.
        long minX = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getIntermediateFrequencyLongValue() - _settingsManager.getFrequencyOffsetLongValue();
        long maxX = _settingsManager.getMax(OrientationEnum.HORIZONTAL) + _settingsManager.getIntermediateFrequencyLongValue() - _settingsManager.getFrequencyOffsetLongValue();

        Version version = _settingsManager.getVersion();
        boolean useOldAlgorithm = !version.supportsNewScanAlgorithm() || _settingsManager.getUseOldScanAlgorithm();
        // The new algorithm and test mode use the view without the intermediate-frequency margin.
        if (_settingsManager.getTestMode() || !useOldAlgorithm) {
            minX = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
            maxX = _settingsManager.getMax(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
        }

        long meteringStep = _settingsManager.getMeteringStepLongValue();
        if (_settingsManager.getCalibrationFlag()) {
            meteringStep = _settingsManager.getCalibrationMeteringStepLongValue();
        }

        FrequencyMerge fm = _settingsManager.getActiveFrequencyMerge();
        // Tries ranges in round-robin order starting after _rangeIndex until one overlaps the
        // view. The counter stops the loop after more than ranges.size() tries when none overlaps,
        // leaving minX and maxX as computed above.
        if (fm != null) {
            boolean updated = false;
            boolean infinityLoop = false;
            int infinityLoopCounter = 0;
            while (!updated && !infinityLoop) {
                infinityLoopCounter++;
                if (infinityLoopCounter > fm.ranges.size()) {
                    infinityLoop = true;
                }
                _rangeIndex++;
                // Example: with 3 ranges and _rangeIndex 2, the next index is 3 % 3 = 0.
                _rangeIndex = _rangeIndex % fm.ranges.size();
                FrequencyMergeRange range = fm.ranges.get(_rangeIndex);
                long start = Util.virtualFrequencyToReal(_settingsManager, minX + _settingsManager.getFrequencyOffsetLongValue());
                long finish = Util.virtualFrequencyToReal(_settingsManager, maxX + _settingsManager.getFrequencyOffsetLongValue());
                // A range is used if it overlaps the real view; the scan is clipped to the
                // overlap, widened by the intermediate frequency for the old algorithm, then
                // shifted by the range's own frequency offset.
                if (range.getStart() < finish && range.getStop() > start) {
                    if (useOldAlgorithm) {
                        minX = start < range.getStart() ? range.getStart() : start;
                        minX = minX - _settingsManager.getIntermediateFrequencyLongValue();
                        maxX = finish > range.getStop() ? range.getStop() : finish;
                        maxX = maxX + _settingsManager.getIntermediateFrequencyLongValue();
                    } else {
                        minX = start < range.getStart() ? range.getStart() : start;
                        maxX = finish > range.getStop() ? range.getStop() : finish;
                    }
                    minX = minX - range.getFrequencyOffset();
                    maxX = maxX - range.getFrequencyOffset();
                    updated = true;
                }
            }
        }

        ScanRequest scanParameters = new ScanRequest();

        // Ten metering steps are added on each side. Example: minX 1000000, maxX 2000000 and step
        // 1000 give start 990000 and finish 2010000.
        long start = minX - 10 * meteringStep;
        long finish = maxX + 10 * meteringStep;

        if (!_settingsManager.getCalibrationFlag() && !_settingsManager.getNoCalibrationMode() && !useOldAlgorithm) {
            long intermediate_frequency = _settingsManager.getIntermediateFrequencyLongValue();
            // For the new algorithm the step is recomputed from a whole number of steps per
            // intermediate frequency. Example: IF 10700 and step 300 give 35 steps, then step
            // 10700 / 35 = 305 in integer division.
            long step_in_intermediate_frequency = (int)(intermediate_frequency / meteringStep);
            meteringStep = intermediate_frequency / step_in_intermediate_frequency;
        }

        // Generator-test mode ignores the merge and intermediate-frequency adjustments and scans
        // the plain view with a ten-step margin, always using the normal metering step.
        if (_settingsManager.getGeneratorTestMode()) {
            minX = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
            maxX = _settingsManager.getMax(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
            start = minX - _settingsManager.getMeteringStepLongValue() * 10;
            finish = maxX + _settingsManager.getMeteringStepLongValue() * 10;
        }

        // Without merge, start and finish are clamped to the horizontal limits after offset and
        // real-frequency conversion; merged ranges are not clamped here.
        if (fm == null) {
            long minFrequencyLimit = _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
            minFrequencyLimit = Util.virtualFrequencyToReal(_settingsManager, minFrequencyLimit);
            if (start < minFrequencyLimit) {
                start = minFrequencyLimit;
            }
            long maxFrequencyLimit = _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
            maxFrequencyLimit = Util.virtualFrequencyToReal(_settingsManager, maxFrequencyLimit);
            if (finish > maxFrequencyLimit) {
                finish = maxFrequencyLimit;
            }
        }

        int calibrationIndex = 0;

        // The index is 0 in calibration or no-calibration mode, otherwise 1 for spans below the
        // big-span threshold and 2 for larger ones.
        if (!_settingsManager.getCalibrationFlag() && !_settingsManager.getNoCalibrationMode()) {
            long span = finish - start;
            if (span < _settingsManager.getBigSpanStartLongValue()) {
                calibrationIndex = 1;
            } else {
                calibrationIndex = 2;
            }
        }

        int updateVoltageData = 1;
        if (_settingsManager.getCalibrationFlag()) {
            updateVoltageData = 0;
        }
        int samplesCount = (int) _settingsManager.getSamplesCount();
        // In auto mode the sample count falls as the span grows. Example: span 75 gives 16 and
        // span 5 gives 32, since each bound is a strict greater-than.
        if (_settingsManager.getSamplesCountAutoMode()) {
            double span = _settingsManager.getSpan();
            if (span > 300) {
                samplesCount = 12;
            } else if (span > 100) {
                samplesCount = 14;
            } else if (span > 50) {
                samplesCount = 16;
            } else if (span > 10) {
                samplesCount = 20;
            } else if (span > 5) {
                samplesCount = 24;
            } else {
                samplesCount = 32;
            }
        }

        scanParameters.start = start;
        scanParameters.finish = finish;
        scanParameters.step = meteringStep;
        scanParameters.frequencySetTimeOut = ((int) _settingsManager.getFrequencySetTimeOut());
        scanParameters.updateVoltageData = updateVoltageData;
        scanParameters.calibrationIndex = calibrationIndex;
        scanParameters.samplesCount = samplesCount;
        scanParameters.intermediateFrequency = _settingsManager.getIntermediateFrequencyLongValue();
        scanParameters.useMaxValue = _settingsManager.getUseMaxValue() ? 1 : 0;
        scanParameters.rangeIndex = _rangeIndex;

        String requestString = "";

        // Device type 3 gets one of three request formats: generator test, old algorithm or new
        // algorithm. The format chosen also sets which algorithm stream points are decoded with.
        if (_settingsManager.getDeviceType() == 3) {
            if (_getGeneratorTestMode) {
                requestString = String.format(_context.getString(R.string.generator_test_command), scanParameters.start, scanParameters.finish, scanParameters.step, scanParameters.frequencySetTimeOut);
            } else if (useOldAlgorithm) {
                requestString = String.format(
                        _context.getString(R.string.run_scan_det_command),
                        scanParameters.start, scanParameters.finish, scanParameters.step, scanParameters.frequencySetTimeOut,
                        scanParameters.updateVoltageData, scanParameters.calibrationIndex, scanParameters.samplesCount
                );
                scanParameters.useOldScanAlgorithm = true;
            } else {
                // The fixed 3 and the attenuation shifted by 10000 go in the positions the
                // resource format defines; the shift matches the 10000 removed when attenuation is
                // read back.
                requestString = String.format(
                        _context.getString(R.string.run_scan_det_calc_on_device_command),
                        scanParameters.start, scanParameters.finish, scanParameters.step,
                        scanParameters.frequencySetTimeOut, scanParameters.updateVoltageData, 3,
                        scanParameters.calibrationIndex, scanParameters.samplesCount,
                        scanParameters.intermediateFrequency, scanParameters.useMaxValue, 10000 + _settingsManager.getAttenuationLongValue()
                );
                scanParameters.useOldScanAlgorithm = false;
            }
        } else if (_settingsManager.getDeviceType() == 6) {
            requestString = _context.getString(R.string.get_fft_command);
            setFrequency(_settingsManager.getStartLongValue());
        } else if (_settingsManager.getDeviceType() == 7) {
            requestString = _context.getString(R.string.vector_test_command);
            setFrequency(_settingsManager.getStartLongValue());
        }

        scanParameters.request = requestString;

        return scanParameters;
    }

    /**
     * Keeps the number of scan points between 200 and 400 by stepping the RBW divider in settings
     * and re-reading the metering step after each change. Example: span 10000 and step 100 give
     * 100 points, so the divider is raised until there are at least 200 points or it reaches its
     * maximum. An update-stream event is sent only if the range was reached.
     */
    private void updateRBWDivider() {
        long scanSpan = _settingsManager.getSpanLongValue();
        long meteringStep = _settingsManager.getMeteringStepLongValue();
        int pointsCount = calcPointsCount(scanSpan, meteringStep);

        if (pointsCount < 200) {
            boolean needUpdateStream = true;
            while (pointsCount < 200) {
                if (_settingsManager.getRBWDivider() != _settingsManager.getRBWDividerMax()) {
                    _settingsManager.incRBWDivider();
                    meteringStep = _settingsManager.getMeteringStepLongValue();
                    pointsCount = calcPointsCount(scanSpan, meteringStep);
                } else {
                    // At the divider limit, the count is forced to 300, inside the target range,
                    // so the loop ends without sending an update event.
                    pointsCount = 300;
                    needUpdateStream = false;
                }
            }
            if (needUpdateStream) {
                _settingsManager.sendUpdateStreamEventMessage();
            }
        } else if (pointsCount > 400) {
            boolean needUpdateStream = true;
            while (pointsCount > 400) {
                if (_settingsManager.getRBWDivider() != _settingsManager.getRBWDividerMin()) {
                    _settingsManager.decRBWDivider();
                    meteringStep = _settingsManager.getMeteringStepLongValue();
                    pointsCount = calcPointsCount(scanSpan, meteringStep);
                } else {
                    pointsCount = 300;
                    needUpdateStream = false;
                }
            }
            if (needUpdateStream) {
                _settingsManager.sendUpdateStreamEventMessage();
            }
        }
    }

    /**
     * Integer quotient of span by step, for example 10000 / 100 = 100; the division happens on
     * longs before rounding.
     */
    private int calcPointsCount(long span, long step) {
        return Math.round(span / step);
    }

    /**
     * Returns false without writing when there is no provider, it is disconnected, or the request
     * is empty. That false return is what turns a send into CANCEL_COMMAND.
     */
    protected boolean sendMessage(String request) {
        boolean sent = _activeDataProvider != null && isConnected() && request.length() != 0;
        if (sent) {
            sent = sendMessage(request.getBytes());
        }
        return sent;
    }

    /**
     * Reports success as soon as write is called on a connected provider; write errors are not
     * checked here.
     */
    protected boolean sendMessage(byte[] message) {
        boolean sent = false;
        if (_activeDataProvider != null && isConnected()) {
            _activeDataProvider.write(message);
            sent = true;
        }
        return sent;
    }

    boolean isConnected() {
        return _activeDataProvider != null && _activeDataProvider.isConnected();
    }

    private void pushCommand(CommandListItem command) {
        pushCommand(command, true);
    }

    private void pushCommand(CommandListItem command, boolean executeCommand) {
        pushCommand(command, executeCommand, 1);
    }

    private void pushCommand(CommandListItem command, int insertType) {
        pushCommand(command, true, insertType);
    }

    /**
     * Queues a command unless a matching header is already in the list, then by default triggers
     * EXECUTE_COMMAND. insertType is passed to CommandList.push: 1 for most commands, -1 for
     * set-attenuation. A duplicate is dropped silently and triggers nothing.
     */
    private void pushCommand(CommandListItem command, boolean executeCommand, int insertType) {
        if (_commandList != null && command != null && !isCommandExistInList(command.header)) {
            _commandList.push(command, insertType);
            if (executeCommand) {
                changeState(DataManagerEventEnum.EXECUTE_COMMAND);
            }
        }
    }

    /**
     * For devices other than type 3, queued stream commands are dropped so the next one is
     * rebuilt.
     */
    public void updateCommandList() {
        if (_commandList != null && _settingsManager != null && _settingsManager.getDeviceType() != 3) {
            _commandList.removeStreamCommands();
        }
    }

    /**
     * Walks the list from the head through next links. A queued header that contains the new
     * header as a substring counts as a match, except for seven listed headers that may be queued
     * many times, such as calibration updates and firmware parts.
     */
    private boolean isCommandExistInList(String header) {
        if (_commandList != null) {
            CommandListItem command = _commandList.pop();
            while (command != null) {
                if (command.header.contains(header)
                        && !command.header.contentEquals(_context.getString(R.string.update_calibration_data_command_header))
                        && !command.header.contentEquals(_context.getString(R.string.set_attenuation_command_header))
                        && !command.header.contentEquals(_context.getString(R.string.write_new_updater_part_command_header))
                        && !command.header.contentEquals(_context.getString(R.string.write_new_application_part_command_header))
                        && !command.header.contentEquals(_context.getString(R.string.set_generator_frequency_command_header))
                        && !command.header.contentEquals(_context.getString(R.string.set_generator_attenuation_command_header))
                        && !command.header.contentEquals(_context.getString(R.string.get_adc_point_voltage_command_header))) {
                    return true;
                }
                command = command.next;
            }
        }
        return false;
    }

    public void setAttenuation(long value) {
        setAttenuation(value, -1);
    }

    /**
     * The value is sent shifted by 10000, for example -30 becomes 9970, the same shift removed
     * when attenuation is read back.
     */
    private void setAttenuation(long value, int insertType) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_attenuation_command_header);
        command.request = String.format(_context.getString(R.string.set_attenuation_command), 10000 + value);
        pushCommand(command, insertType);
    }

    public void setGeneratorAttenuation(long value) {
        setGeneratorAttenuation(value, null);
    }

    public void setGeneratorAttenuation(long value, Handler handler) {
        setGeneratorAttenuation(value, 1, handler);
    }

    /**
     * Generator attenuation uses the same 10000 shift and is routed to the generator path by
     * needSendToGenerator.
     */
    private void setGeneratorAttenuation(long value, int insertType, Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_generator_attenuation_command_header);
        command.request = String.format(_context.getString(R.string.set_generator_attenuation_command), 10000 + value);
        command.completeHandler = handler;
        pushCommand(command, insertType);
    }

    public void setReferenceClockValue(long value) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_reference_clk_value_command_header);
        command.request = String.format(_context.getString(R.string.set_reference_clk_value_command), value);
        pushCommand(command);
    }

    public void getReferenceClockValue(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_reference_clk_value_command_header);
        command.request = _context.getString(R.string.get_reference_clk_value_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void setVersionUpdated(int value) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_version_updated_command_header);
        command.request = String.format(_context.getString(R.string.set_version_updated_command), value);
        pushCommand(command);
    }

    public void getVersionUpdated(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_version_updated_command_header);
        command.request = _context.getString(R.string.get_version_updated_command_header);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void setFrequency(long value) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_frequency_command_header);
        command.request = String.format(_context.getString(R.string.set_frequency_command), value);
        pushCommand(command);
    }

    public void setGeneratorFrequencyClear(long value, Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_generator_frequency_clear_command_header);
        command.request = String.format(_context.getString(R.string.set_generator_frequency_clear_command), value);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void setGeneratorFrequency(long value, Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_generator_frequency_command_header);
        command.request = String.format(_context.getString(R.string.set_generator_frequency_command), value);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void setStandByTimeOut(long value) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_stand_by_time_out_command_header);
        command.request = String.format(_context.getString(R.string.set_stand_by_time_out_command), value);
        pushCommand(command);
    }

    public void getStandByTimeOut(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_stand_by_time_out_command_header);
        command.request = _context.getString(R.string.get_stand_by_time_out_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void standByOn() {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.stand_by_on_command_header);
        command.request = _context.getString(R.string.stand_by_on_command);
        pushCommand(command);
    }

    public void getVersion(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_version_command_header);
        command.request = _context.getString(R.string.get_version_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    /**
     * Both images must be non-empty, or nothing is queued. Page clears and all parts are queued
     * without starting execution; pushing the reset command then triggers execution of the queue.
     */
    public void update(byte[] updaterData, byte[] applicationData) {
        if (updaterData != null && updaterData.length != 0 &&
                applicationData != null && applicationData.length != 0) {
            // Commands are queued in this order: clear pages, write parts, reset
            clearPage(_context.getString(R.string.clear_new_updater_page_command_header), _context.getString(R.string.clear_new_updater_page_command));
            clearPage(_context.getString(R.string.clear_new_application_page_command_header), _context.getString(R.string.clear_new_application_page_command));
            sendBin(_context.getString(R.string.write_new_updater_part_command_header), _context.getString(R.string.write_new_updater_part_command), updaterData, false);
            sendBin(_context.getString(R.string.write_new_application_part_command_header), _context.getString(R.string.write_new_application_part_command), applicationData, true);

            CommandListItem command = new CommandListItem();
            command.header = _context.getString(R.string.reset_command_header);
            command.request = _context.getString(R.string.reset_command);
            pushCommand(command);
        }
    }

    private void clearPage(String header, String request) {
        CommandListItem commandList = new CommandListItem();
        commandList.header = header;
        commandList.request = request;
        pushCommand(commandList, false);
    }

    /**
     * Splits an image into parts of the configured size, each queued as one command with its bytes
     * in dataPart. Example: 2500 bytes with part size 1024 give parts of 1024, 1024 and 452 bytes
     * with indices 0, 1 and 2.
     */
    private void sendBin(String header, String request, byte[] data, boolean needSetMode) {
        int dataSize = data.length;
        int updatePartsSize = _settingsManager.getUpdatePartsSize();
        int dataPartIndex = 0;
        int dataCRC32 = Util.getSum(data);

        for (int startPart = 0; startPart < dataSize; ) {
            int partLength = 0;
            if ((dataSize - startPart) > updatePartsSize) {
                partLength = updatePartsSize;
            } else {
                partLength = dataSize - startPart;
            }
            byte[] dataPart = new byte[partLength];
            System.arraycopy(data, startPart, dataPart, 0, partLength);

            int dataPartCRC = Util.getSum(dataPart);
            if (startPart != 0) {
                // The running value starts as Util.getSum of the whole image and is XORed with
                // each part's sum after the first; each request carries the value at that point.
                dataCRC32 = dataCRC32 ^ dataPartCRC;
            }

            CommandListItem commandList = new CommandListItem();
            commandList.header = header;
            // Format arguments in order: part length, part index, part sum, running value and
            // total image length.
            commandList.request = String.format(request, dataPart.length, dataPartIndex++, dataPartCRC, dataCRC32, data.length);
            commandList.dataPart = dataPart;
            commandList.dataPartIndex = dataPartIndex - 1;
            pushCommand(commandList, false);

            startPart = startPart + partLength;
        }
        // Only the application image sets the update mode and part count in settings;
        // onCommandComplete then advances the current part index as parts finish.
        if (needSetMode) {
            _settingsManager.setUpdatePartsCount(dataPartIndex);
            _settingsManager.setCurrentUpdatePartsIndex(0);
            _settingsManager.setUpdateMode(true);
        }
    }

    public void getCalibrationFrequencyList(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_calibration_frequency_list_command_header);
        command.request = _context.getString(R.string.get_calibration_frequency_list_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void getCalibrationList(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_calibration_list_command_header);
        command.request = _context.getString(R.string.get_calibration_list_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void getGeneratorCalibrationFrequencyList(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_generator_calibration_frequency_list_command_header);
        command.request = _context.getString(R.string.get_generator_calibration_frequency_list_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void getGeneratorCalibrationList(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_generator_calibration_list_command_header);
        command.request = _context.getString(R.string.get_generator_calibration_list_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    /**
     * Sends one update command per entry, with the frequency divided by the horizontal divider,
     * marks each entry unchanged, then queues the write command carrying the handler. Update
     * commands are exempt from duplicate removal, so every entry is queued; a null list queues
     * nothing.
     */
    public void writeCalibration(Handler handler, ArrayList<CalibrationData> calibrationDataList) {
        if (calibrationDataList != null) {
            for (int index = 0; index < calibrationDataList.size(); index++) {
                CalibrationData calibrationData = calibrationDataList.get(index);
                updateCalibration(calibrationData.getFrequency() / _settingsManager.getDivider(OrientationEnum.HORIZONTAL), calibrationData.getBaseAmplitude(), calibrationData.getCurrentAmplitude());
                calibrationData.changed = false;
            }
            writeCalibration(handler);
        }
    }

    /**
     * Both amplitudes are shifted by 10000 before formatting. Example: base -5 and amplitude -7
     * are sent as 9995 and 9993.
     */
    private void updateCalibration(long frequency, long baseAmplitude, long amplitude) {
        baseAmplitude = 10000 + baseAmplitude;
        amplitude = 10000 + amplitude;
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.update_calibration_data_command_header);
        command.request = String.format(_context.getString(R.string.update_calibration_data_command), frequency, baseAmplitude, amplitude);
        pushCommand(command);
    }

    private void writeCalibration(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.write_calibration_data_command_header);
        command.request = _context.getString(R.string.write_calibration_data_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void calibrationListReset(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.calibration_list_reset_command_header);
        command.request = _context.getString(R.string.calibration_list_reset_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    /**
     * Uses the same 10000 shift on both amplitudes as the analyzer calibration update, but the
     * command carries the handler directly.
     */
    public void writeGeneratorCalibration(long frequency, long baseAmplitude, long amplitude, Handler handler) {
        baseAmplitude = 10000 + baseAmplitude;
        amplitude = 10000 + amplitude;
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.write_generator_calibration_data_command_header);
        command.request = String.format(_context.getString(R.string.write_generator_calibration_data_command), frequency, baseAmplitude, amplitude);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void getDeviceType(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_device_type_command_header);
        command.request = _context.getString(R.string.get_device_type_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void getDeviceId(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_device_id_command_header);
        command.request = _context.getString(R.string.get_device_id_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    /**
     * The three values go into a request whose header isSecretCommand recognizes, so log lines
     * show only the header for it.
     */
    public void sendSecret(long s0, long s1, long s2, Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.set_secret_command_header);
        command.request = String.format(_context.getString(R.string.set_secret_command), s0, s1, s2);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void getPointVoltage(long frequency, long span, long step, long mechanicalAttenuation, long generatorAttenuation, long analyzerAttenuation, int index, Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_adc_point_voltage_command_header);
        command.request = String.format(_context.getString(R.string.get_adc_point_voltage_command), frequency, span, step, mechanicalAttenuation, generatorAttenuation, analyzerAttenuation, index);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void writeAdcCalibrationData(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_write_adc_calibration_data_command_header);
        command.request = _context.getString(R.string.get_write_adc_calibration_data_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void resetAdcCalibrationData(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_reset_adc_calibration_data_command_header);
        command.request = _context.getString(R.string.get_reset_adc_calibration_data_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void calibrateBattery(long value, Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.calibrate_battery_command_header);
        command.request = String.format(_context.getString(R.string.calibrate_battery_command), value);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void resetBatteryCalibrationData(Handler handler) {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.get_reset_battery_calibration_data_command_header);
        command.request = _context.getString(R.string.get_reset_battery_calibration_data_command);
        command.completeHandler = handler;
        pushCommand(command);
    }

    public void initConnectionStateHandler(Handler handler) {
        _connectionStateHandler = handler;
    }

    /**
     * Forwards a connection event code to the registered handler, if one was set.
     */
    void sendConnectionStateEventMessage(int event) {
        if (_connectionStateHandler != null) {
            _connectionStateHandler.sendEmptyMessage(event);
        }
    }

    public void initDiagnosticsHandler(Handler handler) {
        _diagnosticsHandler = handler;
    }

    /**
     * Sends 0 when the diagnostics command is sent and 1 when it completes.
     */
    private void sendDiagnosticsMessage(int event) {
        if (_diagnosticsHandler != null) {
            _diagnosticsHandler.sendEmptyMessage(event);
        }
    }

    /**
     * Each diagnostic text line arrives as message code 2 with the text in obj.
     */
    private void sendDiagnosticsMessage(String message) {
        if (_diagnosticsHandler != null) {
            _diagnosticsHandler.obtainMessage(2, -1, -1, message).sendToTarget();
        }
    }

    /**
     * No handler is attached; progress goes through the diagnostics handler set by
     * initDiagnosticsHandler.
     */
    public void startDiagnostics() {
        CommandListItem command = new CommandListItem();
        command.header = _context.getString(R.string.start_diagnostics_command_header);
        command.request = _context.getString(R.string.start_diagnostics_command);
        pushCommand(command);
    }

    public void stopDiagnostics() {
    }

    /**
     * After a connection, the attenuation from settings is queued first so the device matches the
     * app before scanning; nothing happens before initSettingsManager.
     */
    void onConnect() {
        if (_settingsManager != null) {
            setAttenuation(_settingsManager.getAttenuationLongValue());
        }
    }

    IDataProvider _activeDataProvider;

    /**
     * Posts to the main looper; used by the stale-command timer to move its check off the Timer
     * thread.
     */
    private void runOnUiThread(Runnable runnable) {
        _runOnUiThreadHandler.post(runnable);
    }
}
