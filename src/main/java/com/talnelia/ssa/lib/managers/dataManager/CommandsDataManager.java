package com.talnelia.ssa.lib.managers.dataManager;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.CalibrationData;
import com.talnelia.ssa.lib.entries.DeviceType;
import com.talnelia.ssa.lib.entries.FeatureModel;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.dataManager.data.BinCommandListItem;
import com.talnelia.ssa.lib.managers.dataManager.data.CommandListItem;
import com.talnelia.ssa.lib.managers.enums.DataManagerEventEnum;
import com.talnelia.ssa.lib.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The device commands. Each one is queued with its request built by String.format from the
 * "<stem>_command" string and is matched by the "<stem>_command_header" echo. When the device
 * answers "complete", the reply lines are turned into what the caller's handler expects (what 0,
 * the value in arg1 or obj) before the next command goes out. A command given no device type goes
 * to the program-mode device; a generator command to the first connected device with a generator.
 */
abstract class CommandsDataManager extends BaseDataManager {
    private Handler _diagnosticsHandler;

    //region Identification and state

    /**
     * The handler gets what 0 when the device answers.
     */
    public void ping(Handler handler) {
        push("ping", handler, DeviceType.getDeviceType());
    }

    /**
     * The handler gets the type code as an Integer in obj, or null when the reply has none.
     */
    public void getDeviceType(Handler handler) {
        push("get_device_type", handler, DeviceType.getDeviceType());
    }

    public void setDeviceType(int value) {
        push("set_device_type", null, DeviceType.getDeviceType(), value);
    }

    /**
     * The handler gets "a-b-c" in obj from exactly three reply lines, otherwise null.
     */
    public void getDeviceId(Handler handler) {
        push("get_device_id", handler, DeviceType.getDeviceType());
    }

    /**
     * The handler gets the first reply line (a version "a.b.c" or "a.b.c.d") in obj, or null.
     */
    public void getVersion(Handler handler) {
        push("get_version", handler, DeviceType.getDeviceType());
    }

    /**
     * The handler gets the flag in arg1, or -1 when the reply has none.
     */
    public void getVersionUpdated(Handler handler) {
        push("get_version_updated", handler, DeviceType.getDeviceType());
    }

    public void setVersionUpdated(int value) {
        push("set_version_updated", null, DeviceType.getDeviceType(), value);
    }

    /**
     * Activation of a registered device: the three numbers come from the server.
     */
    public void sendSecret(long s0, long s1, long s2, Handler handler) {
        push("set_secret", handler, DeviceType.getDeviceType(), s0, s1, s2);
    }

    public void standByOn() {
        push("stand_by_on", null, DeviceType.getDeviceType());
    }

    /**
     * The handler gets the timeout in milliseconds in arg1, or -1.
     */
    public void getStandByTimeOut(Handler handler) {
        push("get_stand_by_time_out", handler, DeviceType.getDeviceType());
    }

    /**
     * The value is in milliseconds.
     */
    public void setStandByTimeOut(long value) {
        push("set_stand_by_time_out", null, DeviceType.getDeviceType(), value);
    }

    /**
     * The handler gets 1 (stand-by used) or 0 in arg1, or -1.
     */
    public void getUseStandBy(Handler handler) {
        push("get_use_stand_by", handler, DeviceType.getDeviceType());
    }

    public void setUseStandBy(boolean value) {
        push("set_use_stand_by", null, DeviceType.getDeviceType(), value ? 1 : 0);
    }

    /**
     * Stops the continuous scan; single scans still run. startStreamTack does not undo this,
     * resumeStreamTack does.
     */
    public void stopStreamTack() {
        changeState(DataManagerEventEnum.PAUSE_STREAM_COMMAND);
    }

    //endregion

    //region Analyzer and generator

    public void setFrequency(long value) {
        push("set_frequency", null, DeviceType.getDeviceType(), value);
    }

    /**
     * The device takes the attenuation offset by 10000: -30 is sent as 9970.
     */
    public void setAttenuation(long value) {
        push("set_attenuation", null, DeviceType.getDeviceType(), 10000 + value);
    }

    public void generatorOn() {
        generatorOn(getGeneratorDeviceType());
    }

    public void generatorOn(int deviceType) {
        push("generator_on", null, deviceType);
    }

    public void generatorOff(int deviceType) {
        push("generator_off", null, deviceType);
    }

    public void setGeneratorFrequency(long value, Handler handler) {
        setGeneratorFrequency(value, handler, getGeneratorDeviceType());
    }

    public void setGeneratorFrequency(long value, Handler handler, int deviceType) {
        push("set_generator_frequency", handler, deviceType, value);
    }

    /**
     * Tunes the generator without applying its calibration, as no-calibration mode and the
     * calibration passes need.
     */
    public void setGeneratorFrequencyWithoutCalibration(long value, Handler handler) {
        setGeneratorFrequencyWithoutCalibration(value, handler, getGeneratorDeviceType());
    }

    public void setGeneratorFrequencyWithoutCalibration(long value, Handler handler, int deviceType) {
        push("set_generator_frequency_without_calibration", handler, deviceType, value);
    }

    /**
     * The name the settings use for setGeneratorFrequencyWithoutCalibration.
     */
    public void setGeneratorFrequencyClear(long value, Handler handler) {
        setGeneratorFrequencyWithoutCalibration(value, handler);
    }

    public void setGeneratorAttenuation(long value) {
        setGeneratorAttenuation(value, null, getGeneratorDeviceType());
    }

    /**
     * Offset by 10000 like the analyzer attenuation.
     */
    public void setGeneratorAttenuation(long value, Handler handler, int deviceType) {
        push("set_generator_attenuation", handler, deviceType, 10000 + value);
    }

    /**
     * The value is a GeneratorOutputPowerEnum code.
     */
    public void setGeneratorOutputPower(int value) {
        push("set_generator_output_power", null, getGeneratorDeviceType(), value);
    }

    public void setUseGeneratorAutoOutputPower(boolean value) {
        push("set_use_generator_auto_output_power", null, getGeneratorDeviceType(), value ? 1 : 0);
    }

    public void setTrackingGeneratorFrequencyReSetting(boolean value) {
        push(value ? "tracking_generator_frequency_re_setting_on" : "tracking_generator_frequency_re_setting_off",
                null, getGeneratorDeviceType());
    }

    //endregion

    //region Voltage

    /**
     * Asks every connected device for its voltage block; the generator has its own request. The
     * block is decoded by onGetVoltageCommandComplete or, as a 9-byte reply, on arrival.
     */
    public void getVoltage() {
        int programMode = ProgramModeManager.getInstance().getProgramMode();
        for (int bit = 1; bit <= 8; bit++) {
            if ((programMode & (1 << bit)) != 0) {
                push(bit == 2 ? "get_generator_voltage" : "get_voltage", null, 3 * bit);
            }
        }
    }

    /**
     * Called on completion of a voltage request whose block came as a reply line.
     */
    protected abstract void onGetVoltageCommandComplete(CommandListItem command, byte[] message);

    //endregion

    //region Calibration

    /**
     * Analyzer calibration frequencies: the handler gets an ArrayList<Long> in obj, null when the
     * reply is empty or unreadable.
     */
    public void getCalibrationFrequencyList(Handler handler) {
        push("get_analyzer_calibration_frequency_list", handler, DeviceType.getDeviceType());
    }

    /**
     * Analyzer calibration points: the handler gets an ArrayList<CalibrationData> in obj, empty
     * when the device holds none, null when a line is unreadable.
     */
    public void getCalibrationList(Handler handler) {
        push("get_analyzer_calibration_list", handler, DeviceType.getDeviceType());
    }

    public void getGeneratorCalibrationFrequencyList(Handler handler) {
        push("get_generator_calibration_frequency_list", handler, getGeneratorDeviceType());
    }

    public void getGeneratorCalibrationList(Handler handler) {
        push("get_generator_calibration_list", handler, getGeneratorDeviceType());
    }

    /**
     * Sends each analyzer point, clears its changed flag, then stores them on the device; the
     * handler gets what 0 when they are stored.
     */
    public void writeCalibration(Handler handler, ArrayList<CalibrationData> calibrationDataList) {
        writeCalibration("analyzer", DeviceType.getDeviceType(), handler, calibrationDataList);
    }

    public void writeGeneratorCalibration(Handler handler, ArrayList<CalibrationData> calibrationDataList) {
        writeCalibration("generator", getGeneratorDeviceType(), handler, calibrationDataList);
    }

    /**
     * Frequencies go unscaled by the horizontal divider, amplitudes offset by 10000.
     */
    private void writeCalibration(String part, int deviceType, Handler handler, ArrayList<CalibrationData> calibrationDataList) {
        if (calibrationDataList != null) {
            long divider = _settingsManager.getDivider(OrientationEnum.HORIZONTAL);
            for (CalibrationData data : calibrationDataList) {
                push("update_" + part + "_calibration_data", null, deviceType, data.getFrequency() / divider,
                        10000 + data.getBaseAmplitude(), 10000 + data.getCurrentAmplitude());
                data.changed = false;
            }
            push("write_" + part + "_calibration_data", handler, deviceType);
        }
    }

    public void calibrationListReset(Handler handler) {
        push("reset_analyzer_calibration_list", handler, DeviceType.getDeviceType());
    }

    public void generatorCalibrationListReset(Handler handler) {
        push("reset_generator_calibration_list", handler, getGeneratorDeviceType());
    }

    /**
     * The handler gets the value in arg1, or -1.
     */
    public void getReferenceClockValue(Handler handler) {
        push("get_reference_clk_value", handler, DeviceType.getDeviceType());
    }

    public void setReferenceClockValue(long value) {
        push("set_reference_clk_value", null, DeviceType.getDeviceType(), value);
    }

    /**
     * Measures one ADC calibration point; the three levels come already offset by 10000.
     */
    public void getPointVoltage2(long frequency, long intermediateFrequency, long mechanicalAttenuation,
                                 long generatorAmplitude, long analyzerAttenuation, int index, Handler handler) {
        push("get_adc_point_voltage_2", handler, DeviceType.getDeviceType(), frequency, intermediateFrequency,
                mechanicalAttenuation, generatorAmplitude, analyzerAttenuation, index);
    }

    public void writeAdcCalibrationData(Handler handler) {
        push("get_write_adc_calibration_data", handler, DeviceType.getDeviceType());
    }

    public void resetAdcCalibrationData(Handler handler) {
        push("get_reset_adc_calibration_data", handler, DeviceType.getDeviceType());
    }

    /**
     * The value is the reference battery voltage in ten-thousandths of a volt, as the settings
     * keep it: 4.1 V goes out as 41000.
     */
    public void calibrateBattery(long value, Handler handler) {
        push("calibrate_battery", handler, DeviceType.getDeviceType(), value);
    }

    public void resetBatteryCalibrationData(Handler handler) {
        push("get_reset_battery_calibration_data", handler, DeviceType.getDeviceType());
    }

    //endregion

    //region Diagnostics

    /**
     * The handler gets what 0 when a diagnostics request is sent, 2 with each reply line in obj,
     * 1 when the device completes it and -1 when it refuses it.
     */
    public void initDiagnosticsHandler(Handler handler) {
        _diagnosticsHandler = handler;
    }

    public void startDiagnostics() {
        push("start_diagnostics", null, DeviceType.getDeviceType());
    }

    public void startTrackingGeneratorDiagnostics() {
        push("start_tracking_generator_diagnostics", null, getGeneratorDeviceType());
    }

    public void startTrackingGeneratorLockDiagnostics() {
        push("start_tracking_generator_lock_diagnostics", null, getGeneratorDeviceType());
    }

    /**
     * The device ends diagnostics itself with "complete" and has no stop request, so nothing is
     * sent.
     */
    public void stopDiagnostics() {
    }

    private void sendDiagnosticsMessage(int what, String line) {
        if (_diagnosticsHandler != null) {
            _diagnosticsHandler.obtainMessage(what, -1, -1, line).sendToTarget();
        }
    }

    private boolean isDiagnostics(CommandListItem item) {
        return is(item, "start_diagnostics") || is(item, "start_tracking_generator_diagnostics")
                || is(item, "start_tracking_generator_lock_diagnostics");
    }

    //endregion

    //region Features

    /**
     * The feature list the device reports goes to the settings (setFeaturesList, event 15).
     */
    public void getAvailableFeatures() {
        push("get_feature_list", null, DeviceType.getDeviceType());
    }

    /**
     * The trial counters the device reports go to the settings (setFeatureTrialLeft, event 16).
     */
    public void getFeatureTrialLeft() {
        push("get_feature_trial_left", null, DeviceType.getDeviceType());
    }

    /**
     * Hands the device the trial key the server issued for the feature; the handler gets what 0
     * only when the device accepts it.
     */
    public void startTrialOnDevice(int featureId, int a, int b, int c, Handler handler) {
        push("start_feature_trial", handler, DeviceType.getDeviceType(), featureId, a, b, c);
    }

    //endregion

    //region Firmware

    /**
     * Clears both pages, writes the updater and application parts, then resets the device. Both
     * images must be non-empty or nothing is queued; only the reset starts sending.
     */
    public void update(byte[] updaterData, byte[] applicationData) {
        if (updaterData != null && updaterData.length != 0 && applicationData != null && applicationData.length != 0) {
            int deviceType = DeviceType.getDeviceType();
            pushCommand(build(new CommandListItem(null), "clear_new_updater_page", deviceType), false);
            pushCommand(build(new CommandListItem(null), "clear_new_application_page", deviceType), false);
            sendParts("write_new_updater_part", updaterData, false, deviceType);
            sendParts("write_new_application_part", applicationData, true, deviceType);
            push("reset", null, deviceType);
        }
    }

    /**
     * Parts of getUpdatePartsSize bytes, each request carrying its length, index, sum, the running
     * value (the image sum XORed with every later part's sum) and the image length. Only the
     * application parts count for the progress.
     */
    private void sendParts(String stem, byte[] data, boolean countParts, int deviceType) {
        int partSize = _settingsManager.getUpdatePartsSize();
        int runningSum = Util.getSum(data);
        int index = 0;
        for (int start = 0; start < data.length; start += partSize) {
            byte[] part = Arrays.copyOfRange(data, start, Math.min(data.length, start + partSize));
            int partSum = Util.getSum(part);
            if (start != 0) {
                runningSum ^= partSum;
            }
            BinCommandListItem item = new BinCommandListItem(null, part);
            item.dataPartIndex = index;
            item.updatePartsCount = countParts;
            pushCommand(build(item, stem, deviceType, part.length, index++, partSum, runningSum, data.length), false);
        }
        if (countParts) {
            _settingsManager.setUpdatePartsCount(index);
            _settingsManager.setCurrentUpdatePartsIndex(0);
            _settingsManager.setUpdateMode(true);
        }
    }

    //endregion

    //region Replies

    /**
     * A firmware part's bytes follow its request; a diagnostics request is announced; a reset
     * puts the settings in reboot mode until the device talks again.
     */
    @Override
    void onSuccessCommandSending(CommandListItem item) {
        if (item instanceof BinCommandListItem && ((BinCommandListItem) item).getDataPart() != null) {
            sendMessage(item.deviceType, false, ((BinCommandListItem) item).getDataPart());
        } else if (isDiagnostics(item)) {
            sendDiagnosticsMessage(0, null);
        } else if (is(item, "reset")) {
            _settingsManager.setRebootMode(true);
        }
        super.onSuccessCommandSending(item);
    }

    /**
     * Diagnostics lines go to the console as they come instead of into the reply.
     */
    @Override
    protected void onCommandResponseReceive(CommandListItem item, String line) {
        if (isDiagnostics(item)) {
            sendDiagnosticsMessage(2, line);
        } else {
            super.onCommandResponseReceive(item, line);
        }
    }

    @Override
    protected void onCommandComplete(CommandListItem item) {
        ArrayList<String> lines = item.response;
        Handler handler = item.getCompleteHandler();

        if (is(item, "get_voltage") || is(item, "get_generator_voltage")) {
            if (!lines.isEmpty()) {
                onGetVoltageCommandComplete(item, lines.get(0).getBytes());
            }
        } else if (is(item, "get_feature_list")) {
            // Lines "<id> <flags>", flags as FeatureModel reads them.
            ArrayList<FeatureModel> features = new ArrayList<>();
            for (String line : lines) {
                try {
                    String[] data = line.trim().split(" +");
                    features.add(new FeatureModel(Integer.parseInt(data[0]), data[1]));
                } catch (Exception ignored) {
                }
            }
            _settingsManager.setFeaturesList(features);
        } else if (is(item, "get_feature_trial_left")) {
            // Lines "<id> <featureTrialMax> <featureTrialLeft>".
            for (String line : lines) {
                try {
                    String[] data = line.trim().split(" +");
                    _settingsManager.setFeatureTrialLeft(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
                } catch (Exception ignored) {
                }
            }
        } else if (item instanceof BinCommandListItem) {
            if (((BinCommandListItem) item).updatePartsCount) {
                _settingsManager.setCurrentUpdatePartsIndex(((BinCommandListItem) item).dataPartIndex + 1);
            }
        } else if (isDiagnostics(item)) {
            sendDiagnosticsMessage(1, null);
        } else if (handler != null) {
            if (is(item, "get_device_id")) {
                handler.obtainMessage(0, -1, -1, lines.size() == 3 ? lines.get(0).replace(" ", "") + '-'
                        + lines.get(1).replace(" ", "") + '-' + lines.get(2).replace(" ", "") : null).sendToTarget();
            } else if (is(item, "get_device_type")) {
                handler.obtainMessage(0, -1, -1, parseFirstInt(lines)).sendToTarget();
            } else if (is(item, "get_version")) {
                handler.obtainMessage(0, -1, -1, lines.isEmpty() ? null : lines.get(0)).sendToTarget();
            } else if (is(item, "get_version_updated") || is(item, "get_stand_by_time_out")
                    || is(item, "get_reference_clk_value") || is(item, "get_use_stand_by")) {
                Integer value = parseFirstInt(lines);
                handler.obtainMessage(0, value == null ? -1 : value, -1, null).sendToTarget();
            } else if (is(item, "get_analyzer_calibration_frequency_list") || is(item, "get_generator_calibration_frequency_list")) {
                handler.obtainMessage(0, -1, -1, parseFrequencyList(lines)).sendToTarget();
            } else if (is(item, "get_analyzer_calibration_list") || is(item, "get_generator_calibration_list")) {
                handler.obtainMessage(0, -1, -1, parseCalibrationList(lines)).sendToTarget();
            } else {
                handler.sendEmptyMessage(0);
            }
        }

        super.onCommandComplete(item);
    }

    /**
     * A refused diagnostics request is reported to the console; other handlers are not answered.
     */
    @Override
    protected void onCommandFail(CommandListItem item) {
        if (isDiagnostics(item)) {
            sendDiagnosticsMessage(-1, null);
        }
        super.onCommandFail(item);
    }

    private static Integer parseFirstInt(ArrayList<String> lines) {
        try {
            return Integer.valueOf(lines.get(0).replace(" ", ""));
        } catch (Exception e) {
            return null;
        }
    }

    private static ArrayList<Long> parseFrequencyList(ArrayList<String> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        try {
            ArrayList<Long> result = new ArrayList<>();
            for (String line : lines) {
                result.add(Long.parseLong(line.replace(" ", "")));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lines "frequency base amplitude": the frequency is scaled by the horizontal divider, the
     * amplitudes rounded, and the current amplitude is base minus amplitude. For example
     * "1500 -20.4 -3.6" gives base -20 and current -16. A missing amplitude reads as 0.
     */
    private ArrayList<CalibrationData> parseCalibrationList(ArrayList<String> lines) {
        try {
            ArrayList<CalibrationData> result = new ArrayList<>();
            for (String line : lines) {
                String[] data = line.split(" ");
                long baseAmplitude = 0;
                long amplitude = 0;
                try {
                    baseAmplitude = Math.round(Double.valueOf(data[1]));
                    amplitude = Math.round(Double.valueOf(data[2]));
                } catch (Exception ignored) {
                }
                CalibrationData calibrationData = new CalibrationData();
                calibrationData.setFrequency(Long.valueOf(data[0]) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                calibrationData.setBaseAmplitude(baseAmplitude);
                calibrationData.setCurrentAmplitude(baseAmplitude - amplitude);
                result.add(calibrationData);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    //endregion

    //region Building

    private void push(String stem, Handler handler, int deviceType, Object... args) {
        pushCommand(build(new CommandListItem(handler), stem, deviceType, args));
    }

    private CommandListItem build(CommandListItem item, String stem, int deviceType, Object... args) {
        item.header = getString(stem + "_command_header");
        item.request = String.format(getString(stem + "_command"), args);
        item.deviceType = deviceType;
        return item;
    }

    private boolean is(CommandListItem item, String stem) {
        return item.header != null && item.header.contentEquals(getString(stem + "_command_header"));
    }

    /**
     * The first connected device with a generator (types 6 to 24), else the program-mode device.
     */
    private static int getGeneratorDeviceType() {
        int programMode = ProgramModeManager.getInstance().getProgramMode();
        for (int bit = 2; bit <= 8; bit++) {
            if ((programMode & (1 << bit)) != 0) {
                return 3 * bit;
            }
        }
        return DeviceType.getDeviceType();
    }

    //endregion
}
