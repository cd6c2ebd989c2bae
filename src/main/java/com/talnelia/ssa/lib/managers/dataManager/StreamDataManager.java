/*
 * Turns raw byte replies from a scanning device into plot points, voltage readings and sweep
 * statistics, layered on the command queue and state machine of CommandsDataManager. Touch,
 * lifecycle and stream API calls only post DataManagerEventEnum events through changeState.
 * processDeviceResponse sorts each reply by length and content under _activeCommandLock, sending
 * sample blocks to processMessage, voltage blocks to updateVoltage and text to the string overload
 * of processMessage. When a stream command completes, onRunScanCommandComplete publishes sweep
 * time and point count and calls onStreamEnd. _needStreamRestart, _waitVoltageData and the merge
 * counters carry state between these calls.
 */
package com.talnelia.ssa.lib.managers.dataManager;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.managers.BatteryStateDetectManager;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.data.StreamCommandListItem;
import com.talnelia.ssa.lib.managers.enums.DataManagerEventEnum;
import com.talnelia.ssa.lib.managers.interfaces.IStreamReceiver;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.Date;

abstract class StreamDataManager extends CommandsDataManager {
    private static final String TAG = StreamDataManager.class.getSimpleName();

    /**
     * Three samples in a row at or above the command's dynamicRangeExceedingLevel raise the
     * dynamic-range flag in the settings.
     */
    private static final int MAX_DYNAMIC_RANGE_EXCEEDED_COUNT = 3;

    /**
     * Guards reads of _activeCommand during reply handling; package-private so other classes in
     * this package can lock on it. Java monitors are reentrant, so processMessage can lock it
     * again while processDeviceResponse already holds it.
     */
    final Object _activeCommandLock = new Object();
    private IStreamReceiver _streamReceiver;
    /**
     * Start time and running point total for a merged sweep that spans several frequency ranges.
     * The total grows on every sample, even when no merge is active.
     */
    private long _frequencyMergeStreamStartTime;
    private long _frequencyMergePointsCount;
    private boolean _onTouchEvent;
    private boolean _onPause;
    private boolean _streamInPause;
    /**
     * Set after a text reply that contains the stream command header, so the next block that is
     * not a 2- or 6-byte sample is decoded as voltage.
     */
    private boolean _waitVoltageData = false;
    boolean _streamStarted;
    /**
     * Records whether a RESUME event must follow the end of a touch or an onResume; onTouchStart
     * and onPause both overwrite it.
     */
    boolean _needStreamRestart;
    /**
     * Counts only consecutive over-level samples; any lower sample resets it, and it carries over
     * from one command to the next.
     */
    private int _dynamicRangeExceededCount;

    StreamDataManager() {
        // set default values
        setStreamInPause(false);
        _streamStarted = false;
        _needStreamRestart = false;
        _dynamicRangeExceededCount = 0;
    }

    // region Public API
    public void onTouchStart() {
        // The guard stops repeated touch-start calls from posting the pause again and from
        // recomputing _needStreamRestart while the finger is still down.
        if (!_onTouchEvent) {
            _onTouchEvent = true;
            boolean handled = getStreamInPause();
            // A restart is needed only if a stream was running and not already paused by someone
            // else. The stream pauses while the finger is down, as in onPause.
            _needStreamRestart = _streamStarted && !handled;
            changeState(DataManagerEventEnum.PAUSE_STREAM_COMMAND);
        }
    }

    public void onTouchEnd() {
        // The touch flag is cleared even when no restart follows, so the next onTouchStart is
        // handled again.
        _onTouchEvent = false;
        if (_needStreamRestart)
        {
            changeState(DataManagerEventEnum.RESUME_STREAM_COMMAND);
        }
        else {
            if (_settingsManager.TOUCH_EVENTS_LOG_ENABLE)
                Log.i(TAG, "!_needStreamRestart");
        }
    }

    public void onPause() {
        // Uses its own _onPause flag, separate from the touch flag, so onResume acts only after a
        // matching onPause.
        if (!_onPause) {
            _onPause = true;
            boolean handled = getStreamInPause();
            _needStreamRestart = _streamStarted && !handled;
            changeState(DataManagerEventEnum.PAUSE_STREAM_COMMAND);
        }
    }

    public void onResume() {
        if (_onPause) {
            _onPause = false;
            if (_needStreamRestart)
                changeState(DataManagerEventEnum.RESUME_STREAM_COMMAND);
        }
    }

    boolean getStreamInPause() {
        return _streamInPause;
    }

    void setStreamInPause(boolean value) {
        if (_streamInPause != value)
            _streamInPause = value;
    }

    /**
     * The receiver may stay null; each callback site checks for null, so points and begin/end
     * events are dropped without one.
     */
    public void initStreamReceiver(IStreamReceiver streamReceiver) {
        _streamReceiver = streamReceiver;
    }

    public boolean haveStreamReceiver() {
        return _streamReceiver != null;
    }

    public void startStreamTack() {
        // The three *Tack methods only log and post an event; the state machine decides what is
        // actually sent.
        if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
            Log.i(TAG, "      Stream tack start");
            Log.i(TAG, " ");
        }
        changeState(DataManagerEventEnum.START_STREAM_COMMAND);
    }

    public void pauseStreamTack() {
        if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
            Log.i(TAG, "      Stream tack pause");
            Log.i(TAG, " ");
        }
        changeState(DataManagerEventEnum.PAUSE_STREAM_COMMAND);
    }

    public void resumeStreamTack() {
        if (_settingsManager.DATA_MANAGER_LOG_ENABLE) {
            Log.i(TAG, "      Stream tack resume");
            Log.i(TAG, " ");
        }
        changeState(DataManagerEventEnum.RESUME_STREAM_COMMAND);
    }

    public void singleScan() {
        changeState(DataManagerEventEnum.SINGLE_SCAN_COMMAND);
    }
    //endregion

    // region Start commands
    StreamCommandListItem getStreamCommand() {
        // Returns null while no device id is set, so callers must handle null; this entry point
        // always asks for a normal scan rather than a single scan.
        if (_settingsManager.getDeviceId().isEmpty())
            return null;
        return getStreamCommand(false);
    }

    private StreamCommandListItem getStreamCommand(boolean singleScan) {
        if (_settingsManager == null)
            return null;
        int deviceType = _settingsManager.getDeviceType();
        // Only device types in this list get a stream command; any other type yields null.
        if (deviceType != 3
                && deviceType != 9
                && deviceType != 12
                && deviceType != 15
                && deviceType != 18
                && deviceType != 21
                && deviceType != 24)
            return null;

        StreamCommandListItem command = _requestGenerator.createStreamCommand(singleScan);
        if (command != null) {
            // A secret already set by the request generator is kept, but _secretIndex still
            // advances. Values cycle through 0..99: at 99 the command gets "99" and the index
            // wraps to 0.
            if (command.secret == null)
                command.secret = String.valueOf(_secretIndex);
            _secretIndex++;
            if (_secretIndex >= 100)
                _secretIndex = 0;
            return command;
        }
        return null;
    }

    public void updateCommandList() {
        if (_commandList != null && _settingsManager != null)
            if (_settingsManager.getDeviceType() != 3) {
                _commandList.removeStreamCommands();
            }
    }

    //endregion

    @Override
    public void processDeviceResponse(byte[] message) {

        synchronized (_activeCommandLock) {

            // Replies that arrive with no active command are dropped.
            if (_activeCommand != null) {
                if (_settingsManager.getRebootMode())
                    _settingsManager.setRebootMode(false);
                // any response refreshes the last response time
                _activeCommand.lastResponseTime = new Date().getTime();

                int messageSize = message.length;
                if (messageSize == 0)
                    return;

                // Compares the exact class, so a subclass of StreamCommandListItem takes the
                // non-stream branch.
                if (_activeCommand.getClass() == StreamCommandListItem.class) {
                    StreamCommandListItem command = (StreamCommandListItem) _activeCommand;

                    // Two- and six-byte blocks are single samples; they take priority over a
                    // pending voltage wait and cancel it.
                    if (messageSize == 2) {
                        if (_waitVoltageData)
                            _waitVoltageData = false;
                        processMessage(message);

                    } else if (messageSize == 6) {

                        if (_waitVoltageData)
                            _waitVoltageData = false;
                        processMessage(message);

                    } else if (_waitVoltageData) {

                        _waitVoltageData = false;
                        updateVoltage(message);

                    } else if (message.length == 1 && message[0] == 'l') { // 'l' == 0x6c

                        // A lone 'l' byte starts the next level: the frequency index restarts at
                        // 0, so the following samples begin at startFrequency plus one more
                        // stepFrequency.
                        command.level++;
                        command.frequencyIndex = 0;
                        command.lastResponseTime = new Date().getTime();

                    } else {
                        // Decoded with the platform default charset.
                        String readMessage = new String(message, 0, message.length);
                        // A reply carrying the command header arms the voltage wait for the next
                        // block and is also passed on as text.
                        if (readMessage.contains(command.header)) {
                            if (command.getClass().equals(StreamCommandListItem.class)) {
                                // it's response to StreamCommandListItem
                                // waiting voltage data
                                _waitVoltageData = true;
                            }
                            if (!readMessage.isEmpty())
                                processMessage(readMessage);
                        } else {
                            // Spaces are removed before the number test, so " 125 " is stored as
                            // 125. If the digits overflow int, parseInt throws, the error is
                            // logged and the earlier value stays.
                            String stringValue = readMessage.replace(" ", "");
                            if (!stringValue.isEmpty()) {
                                if (Util.isInteger(stringValue)) { // on device processing time
                                    try {
                                        command.onDeviceProcessingTime = Integer.parseInt(stringValue);
                                    } catch (Exception ex) {
                                        Log.e(TAG, ex);
                                    }
                                } else {
                                    if (!readMessage.isEmpty())
                                        processMessage(readMessage);
                                }
                            }
                        }
                    }
                } else {
                    // For other commands, only a 9-byte reply to the voltage request header is
                    // decoded as voltage; everything else goes on as text.
                    if (messageSize == 9 && _activeCommand.header.contentEquals(getString("get_voltage_command_header")))
                        updateVoltage(message);
                    else {
                        String readMessage = new String(message, 0, message.length);
                        if (!readMessage.isEmpty())
                            processMessage(readMessage);
                    }
                }
            }
        }
    }

    /**
     * Turns one sample block into an (x, y) point for the active stream command while it is
     * receiving a response; otherwise the block is ignored.
     */
    private void processMessage(byte[] message) {

        if (_settingsManager == null)
            return;

        synchronized (_activeCommandLock) {

            if (_activeCommand != null && _activeCommand.getClass() == StreamCommandListItem.class) {
                StreamCommandListItem command = (StreamCommandListItem) _activeCommand;

                if (command.inResponseReceiving) {
                    long longValue;
                    long timeStamp = new Date().getTime();

                    // Per-sweep setup runs only on a command's first point (pointsCount 0), and
                    // only without a tracking generator or, with one, on the first range. With a
                    // frequency merge, the merge start time, the merge total and onStreamBegin
                    // belong to the first range only; without a merge, onStreamBegin fires for
                    // every command.
                    if (!_settingsManager.getTrackingGenerator() ||
                            _settingsManager.getTrackingGenerator() && command.firstRange) {
                        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
                        if (frequencyMerge != null) {
                            if (command.pointsCount == 0) {
                                command.streamStartTime = timeStamp;
                                command.level = 0;
                                command.frequencyIndex = 0;
                                if (command.firstRange) {
                                    _frequencyMergeStreamStartTime = timeStamp;
                                    _frequencyMergePointsCount = 0L;
                                    if (_streamReceiver != null)
                                        _streamReceiver.onStreamBegin();
                                }
                            }
                        } else {
                            if (command.pointsCount == 0) {
                                if (_streamReceiver != null)
                                    _streamReceiver.onStreamBegin();
                                command.streamStartTime = timeStamp;
                                command.level = 0;
                                command.frequencyIndex = 0;
                            }
                        }
                    }

                    // Both counters grow for every sample, including samples dropped by the index
                    // check below.
                    command.pointsCount++;
                    _frequencyMergePointsCount++;

                    // Example with start 100, step 10, intermediate 5, level 2, frequencyIndex 3:
                    // the old algorithm gives 100 + 10*3 = 130, the new one 100 + 2*10 + 5*2*3 =
                    // 150.
                    if (command.useOldScanAlgorithm)
                        longValue = (command.startFrequency +
                                command.stepFrequency * command.frequencyIndex);
                    else
                        longValue = (command.startFrequency + command.level * command.stepFrequency +
                                command.intermediateFrequency * 2L * command.frequencyIndex);
                    long newX = longValue;

                    longValue = 0;
                    // An 11-bit amplitude made from the low 3 bits of the index byte and all of
                    // the next byte: bytes 0x05, 0x20 give (5 << 8) | 32 = 1312. A 6-byte block
                    // reads only its bytes 4 and 5.
                    if (message.length == 6)
                        longValue = ((message[4] & 0x07) << 8) | (message[5] & 0x0ff);
                    else
                        longValue = ((message[0] & 0x07) << 8) | (message[1] & 0x0ff);

                    long divider;
                    long attenuation;
                    if (command == null) {
                        divider = _settingsManager.getDivider(OrientationEnum.VERTICAL);
                        attenuation = _settingsManager.getAttenuationLongValue();
                    } else {
                        // Scaling comes from the values stored on the command.
                        divider = command.divider;
                        attenuation = command.attenuation;
                    }

                    // Example with raw 1312, divider 10 and attenuation 0: 1312 / -10.0 * 10 =
                    // -1312, then + 800 gives -512. The long cast truncates toward zero.
                    longValue = ((long) (longValue / (-10.0) * divider));
                    longValue += 80 * divider - attenuation;

                    long newY = longValue;

                    int index;

                    if (message.length == 6)
                        index = message[4] & 0xff;
                    else
                        index = message[0] & 0xff;

                    // The top 5 bits of the index byte form a sequence value from 0 to 31; byte
                    // 0x2D gives 5, and its low bits 5 feed the amplitude.
                    int checkIndex = index >> 3;

                    // Runs before the sequence check, so repeated samples also count toward the
                    // limit.
                    if (newY >= command.dynamicRangeExceedingLevel) {
                        _dynamicRangeExceededCount++;
                        if (_dynamicRangeExceededCount >= MAX_DYNAMIC_RANGE_EXCEEDED_COUNT) {
                            _settingsManager.setDynamicRangeExceeded();
                            _dynamicRangeExceededCount = 0;
                        }

                    } else
                        if (_dynamicRangeExceededCount != 0)
                            _dynamicRangeExceededCount = 0;

                    // A point is sent and the frequency index advanced only when the sequence
                    // value rises or is 0. With lastCheckIndex 5, a new 5 is dropped and x stays
                    // put, while 0 is accepted as a restart of the count.
                    if (command.lastCheckIndex < checkIndex || checkIndex == 0) {
                        if (newX != Long.MIN_VALUE && newY != Long.MIN_VALUE) {
                            if (_streamReceiver != null)
                               _streamReceiver.receiveStreamData(newX, newY);
                        }

                        command.lastCheckIndex = checkIndex;
                        command.frequencyIndex++;
                    }
                }
            }
        }
    }

    /**
     * Voltage block layout: 16-bit big-endian values for battery, USB and 3.3 V, plus 5 V when the
     * block is 9 bytes or longer (a 9-byte block, the reply to a voltage request, ends with a
     * status byte). Values are in millivolts, so 0x0F, 0xA0 = 4000 is reported as 4.0 V.
     * The high byte is not masked, so it carries its sign.
     */
    private void updateVoltage(byte[] message) {
        // Both the settings and the active command are needed: the command supplies the device
        // type that picks the target fields.
        if (_settingsManager == null || _activeCommand == null)
            return;
        // Bytes are decoded only for a stream command or a voltage request; for any other command
        // they are treated as text without the last byte.
        if (_activeCommand.getClass() == StreamCommandListItem.class
                || _activeCommand.header.contentEquals(getString("get_voltage_command_header"))
                || _activeCommand.header.contentEquals(getString("get_generator_voltage_command_header"))){
            // Blocks shorter than 6 bytes are ignored, and no update message is sent.
            if (message.length >= 6) {
                // Voltage (voltBatt, voltUSB, volt3v3, volt5v0)
                CommandListItem commandListItem = _activeCommand;
                int voltageBat = ( message[0] << 8)| (message[1] & 0xFF);
                int voltageUSB = ( message[2] << 8 )|( message[3] & 0xFF);
                int volt3v3 = (message[4] << 8) | (message[5] & 0xFF);
                int volt5v0 = 0;
                if(message.length >= 9) {
                    volt5v0 = (message[6] << 8) | (message[7] & 0xFF);
                }

                // Routing uses the device type stored on the command. Each branch passes volts
                // (millivolts / 1000, so 3700 gives 3.7) to BatteryStateDetectManager and stores
                // raw millivolts in the settings. USB is written only when positive, so a 0
                // reading keeps the last stored value. For any other type nothing is stored, but
                // the update message is still sent.
                if (commandListItem.deviceType == 3) {
                    BatteryStateDetectManager.getInstance().updateAnalyzerBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setAnalyzerVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setAnalyzerVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setAnalyzerVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9) {
                        _settingsManager.setAnalyzerVoltage5V0LongValue(volt5v0);
                    }
                } else if (commandListItem.deviceType == 6){
                    BatteryStateDetectManager.getInstance().updateGeneratorBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setGeneratorVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setGeneratorVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setGeneratorVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9) {
                        _settingsManager.setGeneratorVoltage5V0LongValue(volt5v0);
                    }
                } else if (commandListItem.deviceType == 9){
                    BatteryStateDetectManager.getInstance().updateTrackingGeneratorBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setTrackingGeneratorVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setTrackingGeneratorVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setTrackingGeneratorVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9) {
                        _settingsManager.setTrackingGeneratorVoltage5V0LongValue(volt5v0);
                    }
                } else if (commandListItem.deviceType == 12){
                    BatteryStateDetectManager.getInstance().updateTrackingGeneratorBPBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setTrackingGeneratorBPVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setTrackingGeneratorBPVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setTrackingGeneratorBPVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9) {
                        _settingsManager.setTrackingGeneratorBPVoltage5V0LongValue(volt5v0);
                    }
                } else if (commandListItem.deviceType == 15){
                    BatteryStateDetectManager.getInstance().updateTrackingGeneratorCalibratorBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setTrackingGeneratorCalibratorVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setTrackingGeneratorCalibratorVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setTrackingGeneratorCalibratorVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9) {
                        _settingsManager.setTrackingGeneratorCalibratorVoltage5V0LongValue(volt5v0);
                    }
                } else if (commandListItem.deviceType == 18) {
                    BatteryStateDetectManager.getInstance().updateTrackingGeneratorWithoutAmplifierBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setTrackingGeneratorWithoutAmplifierVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setTrackingGeneratorWithoutAmplifierVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setTrackingGeneratorWithoutAmplifierVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9) {
                        _settingsManager.setTrackingGeneratorWithoutAmplifierVoltage5V0LongValue(volt5v0);
                    }
                } else if (commandListItem.deviceType == 21) {
                    BatteryStateDetectManager.getInstance().updateUniversalDeviceBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setUniversalDeviceVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setUniversalDeviceVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setUniversalDeviceVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9){
                        _settingsManager.setUniversalDeviceVoltage5V0LongValue(volt5v0);
                    }
                } else if (commandListItem.deviceType == 24){
                    BatteryStateDetectManager.getInstance().updateUniversalCalibratorDeviceBatteryVoltage(voltageBat / 1000.0);
                    _settingsManager.setUniversalCalibratorDeviceVoltageBatLongValue(voltageBat);
                    if (voltageUSB > 0) {
                        _settingsManager.setUniversalCalibratorDeviceVoltageUSBLongValue(voltageUSB);
                    }
                    _settingsManager.setUniversalCalibratorDeviceVoltage3V3LongValue(volt3v3);
                    if(message.length >= 9){
                        _settingsManager.setUniversalCalibratorDeviceVoltage5V0LongValue(volt5v0);
                    }
                }

                _settingsManager.sendUpdateVoltageMessage();
            }
        } else {
            // Drops the final byte before decoding; a zero-length message makes the length
            // negative, and String throws.
            String readMessage = new String(message, 0, message.length - 1);
            processMessage(readMessage);
        }
    }

    @Override
    protected void onGetVoltageCommandComplete(CommandListItem command, byte[] message) {
        // A completed voltage request uses the same decoder as a voltage block received during a
        // stream.
        updateVoltage(message);
    }

    @Override
    protected void onCommandComplete(CommandListItem command) {

        // The sweep statistics and onStreamEnd go out before COMPLETE_COMMAND lets the state
        // machine move to the next command. Other commands use the parent's handling.
        if (command.getClass() == StreamCommandListItem.class) {
            onRunScanCommandComplete((StreamCommandListItem) command);
            changeState(DataManagerEventEnum.COMPLETE_COMMAND);
        } else {
            super.onCommandComplete(command);
        }
    }

    private void onRunScanCommandComplete(StreamCommandListItem command) {

        // With rangeIndex -1, the sweep time is now minus the first point's time, for example 1450
        // - 1000 = 450 ms. It is skipped when no point ever arrived (start time 0), and both
        // statistics are skipped when a file is loaded.
        if (command.rangeIndex == -1) {
            if (!_settingsManager.getFileLoaded()) {
                if (command.streamStartTime != 0) {
                    long timeStamp = new Date().getTime();
                    _settingsManager.setSwp(timeStamp - command.streamStartTime);
                }
                _settingsManager.setPts(command.pointsCount);
            }
            if (_streamReceiver != null)
                _streamReceiver.onStreamEnd();
        } else {
            // In a merged sweep, only the range whose stop reaches the displayed horizontal
            // maximum, converted by virtualFrequencyToReal, ends the stream. Earlier ranges, a
            // missing merge, or a rangeIndex past the list end finish without onStreamEnd.
            FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
            if (frequencyMerge != null) {
                long maxX = _settingsManager.getMax(OrientationEnum.HORIZONTAL);
                maxX = Util.virtualFrequencyToReal(_settingsManager, maxX);

                if (command.rangeIndex < frequencyMerge.ranges.size()) {

                    FrequencyMergeRange range = frequencyMerge.ranges.get(command.rangeIndex);

                    if (range.getStop() >= maxX) {
                        if (!_settingsManager.getFileLoaded()){
                            if (_frequencyMergeStreamStartTime != 0) {
                                long timeStamp = new Date().getTime();
                                _settingsManager.setSwp(timeStamp - _frequencyMergeStreamStartTime);
                            }
                            _settingsManager.setPts(_frequencyMergePointsCount);
                            // The merge point total is reset when it has been published and again
                            // when a new merged sweep begins.
                            _frequencyMergePointsCount = 0L;
                        }
                        // The first-scan request flag is cleared once a full merged sweep has
                        // ended.
                        if (_settingsManager.getFirstScanRequest())
                            _settingsManager.setFirstScanRequest(false);
                        if (_streamReceiver != null)
                            _streamReceiver.onStreamEnd();
                    }

                }
            }
        }
    }
}
