/*
 * Builds the text command that starts a frequency scan and packages it, with attenuation, divider
 * and device-type fields, into a StreamCommandListItem. init must run first: it stores the
 * SettingsManager and registers two handlers that raise a shared rebuild flag. createStreamCommand
 * asks needUpdateActualStreamRequest whether to rebuild. If so, updateActualStreamRequest retunes
 * the RBW divider through updateRBWDivider and asks getScanRequest for a fresh ScanRequest, which
 * replaces the cached one only when its text differs. With an active frequency merge, each rebuild
 * advances _rangeIndex to the next overlapping range when there is one, so successive commands
 * cycle through the ranges.
 */
package com.talnelia.ssa.lib.managers.dataManager.generator;

import com.talnelia.ssa.lib.data.Version;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.data.ScanRequest;
import com.talnelia.ssa.lib.managers.dataManager.data.StreamCommandListItem;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;

public class RequestGenerator {
    private static final String TAG = RequestGenerator.class.getSimpleName();

    /**
     * Index into the active merge's ranges used by the last built request. -1 means none has been
     * chosen yet, so the next getScanRequest starts at range 0 and marks it as the first range.
     */
    private int _rangeIndex;
    /**
     * Cached request that createStreamCommand reuses until a rebuild produces different command
     * text.
     */
    private ScanRequest _actualScanRequest;
    /**
     * Raised by both registered handlers. It is cleared in createStreamCommand before a rebuild,
     * or in updateActualStreamRequest when the rebuilt text matches the cache.
     */
    private boolean _needUpdateActualStreamRequest;

    private SettingsManager _settingsManager;

    /**
     * Only message code 1 raises the rebuild flag. Other codes are ignored, and every message is
     * reported as handled by returning true.
     */
    private final Handler _updateStreamEventHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
          switch (message.what) {
              // update stream event
              case 1:
                  if (!_needUpdateActualStreamRequest)
                      _needUpdateActualStreamRequest = true;
                  break;
              default:
                  break;
          }

          return true;
      }
    });

    /**
     * Must be called before createStreamCommand, since the other methods read _settingsManager and
     * would throw NullPointerException while it is null. Any tracking-generator state message
     * raises the rebuild flag, whatever its code. The flag is cleared after registration and the
     * merge index is reset, so the first call rebuilds only because the cache is still null.
     */
    public void init(SettingsManager settingsManager) {
        Handler trackingGeneratorStateChangeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!_needUpdateActualStreamRequest)
                    _needUpdateActualStreamRequest = true;

                return true;
            }
        });

        _settingsManager = settingsManager;
        _settingsManager.addUpdateStreamEventHandler(_updateStreamEventHandler);
        _settingsManager.addTrackingGeneratorStateChangeHandler(trackingGeneratorStateChangeHandler);
        if (_needUpdateActualStreamRequest)
            _needUpdateActualStreamRequest = false;

        _rangeIndex = -1;
    }


    /**
     * Makes the next merge lookup start again at range 0, which also sets firstRange on that
     * request.
     */
    public void resetFrequencyMergeIndex() {
        _rangeIndex = -1;
    }

    /**
     * Returns null when none of the listed mode bits is set or the cached request is empty.
     * Otherwise it returns a new item copied from the cache, plus values read fresh from settings
     * on every call. singleScan only sets the single-scan flag in settings, and only after an item
     * is built.
     */
    public StreamCommandListItem createStreamCommand(boolean singleScan) {
        StreamCommandListItem result = null;

        int programMode = ProgramModeManager.getInstance().getProgramMode();
        // These are the same seven mode bits that the device-type chain below tests, so a mode
        // with none of them gets no command.
        if ((programMode & 2) != 0 ||
            (programMode & 0x10) != 0 ||
            (programMode & 8) != 0 ||
            (programMode & 0x80) != 0 ||
            (programMode & 0x100) != 0 ||
            (programMode & 0x20) != 0 ||
            (programMode & 0x40) != 0)
        {
            boolean needUpdateRequest = needUpdateActualStreamRequest();
            if (needUpdateRequest) {
                // Cleared before the rebuild so that only a flag raised during the rebuild
                // survives it.
                if (_needUpdateActualStreamRequest)
                    _needUpdateActualStreamRequest = false;

                updateActualStreamRequest();

                // The completion message is logged only when the flag was raised again during the
                // rebuild, because it was cleared just before.
                if (_settingsManager.REQUEST_GENERATOR_LOG_ENABLE && _needUpdateActualStreamRequest) {
                    Log.i(TAG, "       Actual stream request updating complete.");
                    Log.i(TAG, " ");
                }
            }

            if (_actualScanRequest != null && !_actualScanRequest.request.isEmpty()) {
                result = new StreamCommandListItem(null);

                result.header = _actualScanRequest.header;
                result.request = _actualScanRequest.request;
                result.startFrequency = _actualScanRequest.start;
                result.stepFrequency = _actualScanRequest.step;
                result.intermediateFrequency = _actualScanRequest.intermediateFrequency;
                result.useOldScanAlgorithm = _actualScanRequest.useOldScanAlgorithm;
                result.rangeIndex = _actualScanRequest.rangeIndex;
                result.firstRange = _actualScanRequest.firstRange;
                if (_settingsManager.getTrackingGenerator()) {
                    result.attenuation = _settingsManager.getAnalyzerAttenuationForTrackingLongValue();
                }
                else {
                    // Indexed by the current merge range, which matches the cached request's
                    // rangeIndex after a rebuild. The old algorithm's request carries no
                    // attenuation, so its readings are corrected by the one set on the device.
                    result.attenuation = _settingsManager.getAttenuationLongValue(result.useOldScanAlgorithm ? -1 : _rangeIndex);
                }
                result.divider = _settingsManager.getDivider(OrientationEnum.VERTICAL);
                // A calibration scan with a nonzero calibration device type overrides the
                // mode-based choice. Otherwise the bits are tested in the order 2, 8, 0x40, 0x80,
                // 0x100, 0x10, 0x20, so when several are set the first match decides the device
                // type.
                if (_settingsManager.getCalibrationFlag() && _settingsManager.getCalibrationScanDeviceType() != 0x00) {
                    result.deviceType = _settingsManager.getCalibrationScanDeviceType();
                }
                else if ((programMode & 2) != 0) {
                    result.deviceType = 3;
                    // The level is the starting attenuation minus the current attenuation, plus
                    // five times the vertical divider. For example, start 30, current 10 and
                    // divider 10 give 20 + 50 = 70. The branches below reuse this formula and
                    // differ only in device type.
                    result.dynamicRangeExceedingLevel =
                        (_settingsManager.getAttenuationStartLongValue() - _settingsManager.getAttenuationLongValue()) +
                            _settingsManager.getDivider(OrientationEnum.VERTICAL) * 5L;
                }
                else if ((programMode & 8) != 0) {
                    result.deviceType = 9;
                    result.dynamicRangeExceedingLevel =
                            (_settingsManager.getAttenuationStartLongValue() - _settingsManager.getAttenuationLongValue()) +
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL) * 5L;
                }
                else if ((programMode & 0x40) != 0) {
                    result.deviceType = 18;
                    result.dynamicRangeExceedingLevel =
                            (_settingsManager.getAttenuationStartLongValue() - _settingsManager.getAttenuationLongValue()) +
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL) * 5L;

                }
                else if ((programMode & 0x80) != 0) {
                    result.deviceType = 21;
                    result.dynamicRangeExceedingLevel =
                            (_settingsManager.getAttenuationStartLongValue() - _settingsManager.getAttenuationLongValue()) +
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL) * 5L;
                }
                else if ((programMode & 0x100) != 0) {
                    result.deviceType = 24;
                    result.dynamicRangeExceedingLevel =
                            (_settingsManager.getAttenuationStartLongValue() - _settingsManager.getAttenuationLongValue()) +
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL) * 5L;
                }
                else if ((programMode & 0x10) != 0) {
                    result.deviceType = 12;
                    result.dynamicRangeExceedingLevel =
                            (_settingsManager.getAttenuationStartLongValue() - _settingsManager.getAttenuationLongValue()) +
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL) * 5L;
                }
                else if ((programMode & 0x20) != 0) {
                    result.deviceType = 15;
                    result.dynamicRangeExceedingLevel =
                            (_settingsManager.getAttenuationStartLongValue() - _settingsManager.getAttenuationLongValue()) +
                                    _settingsManager.getDivider(OrientationEnum.VERTICAL) * 5L;
                }
                else {
                    result.deviceType = 0;
                }
                // Because this sits inside the non-empty branch, a null result never marks a
                // single scan.
                if (singleScan)
                    _settingsManager.setSingleScanRequest(true);

            }
        }

        return result;
    }


    /**
     * A rebuild is needed when the cache is missing or empty, the flag is raised, calibration is
     * on, or any frequency merge is active. With a merge, every call therefore rebuilds and steps
     * to the next range. The logging block only reports which of these held and does not change
     * the result.
     */
    private boolean needUpdateActualStreamRequest() {
        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

        // The null test comes first so that short-circuiting keeps request from being read on a
        // null cache.
        boolean result = (_actualScanRequest == null || _actualScanRequest.request.isEmpty()) || _needUpdateActualStreamRequest ;
        result = result || _settingsManager.getCalibrationFlag();
        result = result || frequencyMerge != null;

        if (_settingsManager.REQUEST_GENERATOR_LOG_ENABLE && result)
        {
            if (_actualScanRequest == null || _actualScanRequest.request.contentEquals("")) {
                Log.i(TAG, "       ActualRequest is empty.");
                Log.i(TAG, " ");
            }

            if (!_settingsManager.getCalibrationFlag() && _needUpdateActualStreamRequest) {
                Log.i(TAG, "       Need update actual stream response.");
                Log.i(TAG, " ");
            }

            if ( _settingsManager.getActiveFrequencyMerge() != null) {
                Log.i(TAG, "       Active frequency merge is not null.");
                Log.i(TAG, " ");
            }
        }

        return result;
    }

    /**
     * The divider is adjusted first so that getScanRequest reads the settings after the change.
     */
    private void updateActualStreamRequest() {
        updateRBWDivider();

        ScanRequest request = getScanRequest();
        // An empty result never replaces the cache. Identical text keeps the existing ScanRequest
        // object, including its rangeIndex and firstRange.
        if (!request.request.isEmpty() && (_actualScanRequest == null || !request.request.contentEquals(_actualScanRequest.request))) {
            if (_settingsManager.DATA_MANAGER_LOG_ENABLE)
                Log.i(TAG, "New stream request - " + request.request);

            _actualScanRequest = request;
        }
        else {
            // No new command was produced, so the pending flag is dropped.
            if (_needUpdateActualStreamRequest)
                _needUpdateActualStreamRequest = false;
        }
    }

    /**
     * Target band for span divided by metering step. updateRBWDivider moves the divider until the
     * count lands between 200 and 400 or the divider reaches its limit.
     */
    private static final int SPECTRUM_POINTS_COUNT_MIN = 200;
    private static final int SPECTRUM_POINTS_COUNT_MAX = 400;
    /**
     * Worked example: span 1000 and step 10 give 100 points, which is below 200. The divider is
     * then incremented and the step re-read until the count reaches 200. An update-stream event is
     * sent through settings only when the loop ends without hitting a divider limit.
     */
    private void updateRBWDivider() {
        long spanLongValue = _settingsManager.getSpanLongValue();
        long meteringStepLongValue = _settingsManager.getMeteringStepLongValue();
        int pointsCount = calcPointsCount(spanLongValue, meteringStepLongValue);

        boolean needUpdateStream = true;

        if (pointsCount < SPECTRUM_POINTS_COUNT_MIN) {
            long newSpanLongValue;
            do {
                if (_settingsManager.getRBWDivider() != _settingsManager.getRBWDividerMax()) {
                    _settingsManager.incRBWDivider();

                    meteringStepLongValue = _settingsManager.getMeteringStepLongValue ();
                    pointsCount = calcPointsCount(spanLongValue, meteringStepLongValue);
                }
                else {
                    // Reaching the divider limit forces a count of 300, inside the band, purely to
                    // end the loop, and suppresses the update event.
                    pointsCount = SPECTRUM_POINTS_COUNT_MIN + 100;
                    needUpdateStream = false;
                }
                // The span is re-read on each pass. A change ends the loop and triggers the
                // restart below, which repeats the whole adjustment against the new span.
                newSpanLongValue = _settingsManager.getSpanLongValue();
            } while (pointsCount < SPECTRUM_POINTS_COUNT_MIN && spanLongValue == newSpanLongValue);

            // the span changed while adjusting the divider, start over
            if (spanLongValue != newSpanLongValue) {
                updateRBWDivider();
                return;
            }
            else if (needUpdateStream)
                _settingsManager.sendUpdateStreamEventMessage();
        }
        else if (pointsCount > SPECTRUM_POINTS_COUNT_MAX) {
            // Mirrors the branch above but decrements toward the minimum divider. This loop does
            // not watch for span changes.
            do {
                if (_settingsManager.getRBWDivider() != _settingsManager.getRBWDividerMin()) {
                    _settingsManager.decRBWDivider();

                    meteringStepLongValue = _settingsManager.getMeteringStepLongValue();
                    pointsCount = calcPointsCount(spanLongValue, meteringStepLongValue);
                }
                else {
                    pointsCount = SPECTRUM_POINTS_COUNT_MIN + 100;
                    needUpdateStream = false;
                }
            } while (pointsCount > SPECTRUM_POINTS_COUNT_MAX);

            if (needUpdateStream)
                _settingsManager.sendUpdateStreamEventMessage();
        }
    }

    /**
     * The long division truncates before Math.round sees the value, so 1999 / 10 gives 199 and the
     * rounding changes nothing. A zero step throws ArithmeticException.
     */
    private int calcPointsCount(long spanLongValue, long meteringStepLongValue) {
        return Math.round(spanLongValue / meteringStepLongValue);
    }

    /**
     * Builds a ScanRequest in stages: choose the scan algorithm, derive the frequency window
     * (narrowed to a merge range if one applies), pick the step, widen and clamp the bounds,
     * choose the averaging length, then fill one of several StringManager command templates. As a
     * side effect it advances _rangeIndex, so each call with an active merge moves on to a later
     * range.
     */
    private ScanRequest getScanRequest() {
        String request;
        boolean useOldScanAlgorithm;

        Version deviceSoftWareVersion =  _settingsManager.getVersion();

        // The new algorithm is used only when the device version supports it and the setting does
        // not force the old one.
        if (deviceSoftWareVersion.supportsNewScanAlgorithm() && !_settingsManager.getUseOldScanAlgorithm())
        {
            useOldScanAlgorithm = false;
        }
        else
        {
            useOldScanAlgorithm = true;
        }

        // Visible horizontal bounds with the frequency offset removed. They are used unchanged
        // when no merge range applies.
        long scanMinFrequency = _settingsManager.getMin(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
        long scanMaxFrequency = _settingsManager.getMax(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();

        // Stays true without a merge. With a merge it becomes true only when the search passes
        // through index 0.
        boolean firstRange = true;

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

        if (frequencyMerge != null && frequencyMerge.ranges.size() != 0)
        {
            firstRange = false;
            boolean merged = false;
            int infiniteLoopProtectCounter = 0;
            boolean infiniteLoopDetect = false;

            // look for the next range that overlaps the visible frequencies
            while (!merged && !infiniteLoopDetect)
            {
                infiniteLoopProtectCounter++;
                // Caps the search at size + 1 passes. If no range overlaps, the loop ends and
                // scanMinFrequency/scanMaxFrequency keep the visible bounds without any range offset.
                if (infiniteLoopProtectCounter > frequencyMerge.ranges.size())
                    infiniteLoopDetect = true;

                // The modulo keeps the index cycling, and from -1 the first step lands on 0. With
                // three ranges, index 2 wraps to 0.
                _rangeIndex++;
                _rangeIndex %= frequencyMerge.ranges.size();
                if (_rangeIndex == 0)
                    firstRange = true;

                FrequencyMergeRange range = frequencyMerge.ranges.get(_rangeIndex);

                // The offset removed above is added back so that the visible bounds can be
                // converted from virtual to real frequencies.
                long real_min = Util.virtualFrequencyToReal(_settingsManager, scanMinFrequency + _settingsManager.getFrequencyOffsetLongValue());
                long real_max = Util.virtualFrequencyToReal(_settingsManager, scanMaxFrequency + _settingsManager.getFrequencyOffsetLongValue());

                // In split view, the whole horizontal limit range, not the visible window, is
                // matched against the ranges.
                if (_settingsManager.getFrequencyMergesSplitView()) {
                    real_min = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL));
                    real_max = Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL));
                }

                // The comparisons are strict, so a range that only touches the window at one edge
                // does not count as overlapping.
                if (range.getStart() < real_max && range.getStop() > real_min)
                {

                    // The old algorithm clamps the window to the range and then widens it by the
                    // intermediate frequency on both sides; the new one only clamps. Example:
                    // window 100 to 500, range 200 to 300 and intermediate frequency 10 give 190
                    // to 310 (old) or 200 to 300 (new).
                    if (useOldScanAlgorithm) {
                        if (real_min < range.getStart())
                            real_min = range.getStart();

                        scanMinFrequency = real_min - _settingsManager.getIntermediateFrequency();

                        if (real_max > range.getStop())
                            real_max = range.getStop();

                        scanMaxFrequency = real_max + _settingsManager.getIntermediateFrequency();
                    }
                    else
                    {
                        if (real_min < range.getStart())
                            scanMinFrequency = range.getStart();
                        else
                            scanMinFrequency = real_min;

                        if (real_max > range.getStop())
                            scanMaxFrequency = range.getStop();
                        else
                            scanMaxFrequency = real_max;
                    }

                    // Each range's own offset is removed last, after clamping.
                    scanMinFrequency = scanMinFrequency - range.getFrequencyOffset();
                    scanMaxFrequency = scanMaxFrequency - range.getFrequencyOffset();
                    merged = true;
                }
            }
        }
        else if (_rangeIndex != -1) {
            _rangeIndex = -1;
        }

        long span = _settingsManager.getSpanLongValue();
        int index = 1;

        // In split view with a merge, the span is the width of the chosen range window rather than
        // the span setting.
        if (frequencyMerge != null && frequencyMerge.ranges.size() != 0 && _settingsManager.getFrequencyMergesSplitView()) {
            span = scanMaxFrequency - scanMinFrequency;
        }

        long rbw = _settingsManager.getRBWLongValue () / 2;

        int programMode = ProgramModeManager.getInstance().getProgramMode();

        // shrink the step until the span holds at least 150 points
        long rbw_val = rbw;
        // Worked example: span 1000 and half-RBW 20 give 50 points. The first pass keeps 20 (index
        // 1), then 10 gives 100, then 20 / 3 = 6 gives 166 and ends the loop with step 6.
        for (long nums = Math.round(span / rbw_val); nums < 150; nums = Math.round(span / rbw_val))
        {
            rbw_val = rbw / index++;
        }

        final int screen_rbw_delta = 10;
        // Calibration replaces the computed step with the calibration step after the point check,
        // so that step is not held to 150 points.
        if (_settingsManager.getCalibrationFlag())
            rbw_val = _settingsManager.getCalibrationMeteringStepLongValue();

        ScanRequest result = new ScanRequest();

        // Adds a margin of ten steps on each side; with step 6 the window grows by 60 at each end.
        long start = scanMinFrequency - screen_rbw_delta * rbw_val;
        long finish = scanMaxFrequency + screen_rbw_delta * rbw_val;

        // The bounds are clamped to the real-frequency limits only when no merge object is active.
        // Merge windows keep their full margin.
        if (frequencyMerge == null) {
            long real_min = _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
            real_min = Util.virtualFrequencyToReal(_settingsManager, real_min);
            if (start < real_min) {
                start = real_min;
            }

            long real_max = _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL) - _settingsManager.getFrequencyOffsetLongValue();
            real_max = Util.virtualFrequencyToReal(_settingsManager, real_max);
            if (finish > real_max) {
                finish = real_max;
            }
        }

        int calibration = 0;
        // The calibration index is 1 unless a calibration scan or no-calibration mode is active.
        if (!_settingsManager.getCalibrationFlag() && !_settingsManager.getNoCalibrationMode())
        {
            calibration = 1;
        }

        int update = 1;

        // The voltage-data update stays 1 only when none of these six bits is set, as with bit 2
        // alone.
        if ((programMode & 8) != 0 ||
            (programMode & 0x10) != 0 ||
            (programMode & 0x20) != 0 ||
            (programMode & 0x40) != 0 ||
            (programMode & 0x80) != 0 ||
            (programMode & 0x100) != 0)
        {
            update = 0;
        }

        int averaging_length = (int) _settingsManager.getSamplesCount();
        // Auto mode replaces the setting with a length that grows as the span shrinks. A span of
        // 75 exceeds 50 but not 100, giving 16; spans of 5 or less give 32.
        if (_settingsManager.getSamplesCountAutoMode())
        {
            double full_span = _settingsManager.getSpan();

            if (full_span > 300) {
                averaging_length = 12;
            }
            else if (full_span > 100) {
                averaging_length = 14;
            }
            else if (full_span > 50) {
                averaging_length = 16;
            }
            else if (full_span > 10) {
                averaging_length = 20;
            }
            else if (full_span > 5) {
                averaging_length = 24;
            }
            else {
                averaging_length = 32;
            }
        }

        result.start = start;
        result.finish = finish;
        result.step = rbw_val;
        result.frequencySetTimeOut = (int) _settingsManager.getFrequencySetTimeOut();
        result.updateVoltageData = update;
        result.calibrationIndex = calibration;
        result.samplesCount = averaging_length;
        result.intermediateFrequency = _settingsManager.getIntermediateFrequency();
        result.useMaxValue = _settingsManager.getUseMaxValue() ? 1 : 0;
        result.rangeIndex = _rangeIndex;
        result.firstRange = firstRange;

        // Guards the division against a zero step by using the raw width instead.
        if (result.step != 0)
            result.trackingMaxIndex = (result.finish - result.start) / result.step;
        else
            result.trackingMaxIndex = result.finish - result.start;


        String header = "";
        // This branch needs bit 2 clear and at least one of the other six bits set. Bit 2, alone
        // or with others, uses the detector commands below.
        if ((programMode & 2) == 0 &&
            ((programMode & 8) != 0 ||
            (programMode & 0x10) != 0 ||
            (programMode & 0x20) != 0 ||
            (programMode & 0x40) != 0 ||
            (programMode & 0x80) != 0 ||
            (programMode & 0x100) != 0))
        {
            String command;
            // && binds tighter than ||, so no-calibration mode selects the no-calibration
            // templates even outside a calibration scan.
            if (_settingsManager.getCalibrationFlag() && !_settingsManager.getGeneratorAutoCalibrationFlag() || _settingsManager.getNoCalibrationMode()) {
                if (_settingsManager.getTrackingGenerator()) {
                    header = getString("run_tracking_scan_2_consistently_no_calibration_command_header");
                    command = getString("run_tracking_scan_2_consistently_no_calibration_command");
                }
                else {
                    header = getString("run_scan_2_consistently_no_calibration_command_header");
                    command = getString("run_scan_2_consistently_no_calibration_command");
                }
            } else {
                if (_settingsManager.getTrackingGenerator()) {
                    header = getString("run_tracking_scan_2_consistently_command_header");
                    command = getString("run_tracking_scan_2_consistently_command");
                }
                else {
                    header = getString("run_scan_2_consistently_command_header");
                    command = getString("run_scan_2_consistently_command");
                }
            }

            if (_settingsManager.getTrackingGenerator()) {
                // If the step leaves more than 400 points, it restarts from the half-RBW value and
                // grows in whole multiples of it. For example, span 10000 and half-RBW 20 give 500
                // points, then step 40 gives 250. The tracking index is then recomputed for the
                // new step.
                long points_num = Math.round(span / rbw_val);

                if (points_num > SPECTRUM_POINTS_COUNT_MAX) {
                    rbw_val = rbw;
                    points_num = Math.round(span / rbw_val);
                    while (points_num > SPECTRUM_POINTS_COUNT_MAX) {
                        rbw_val += rbw;
                        points_num = Math.round(span / rbw_val);
                    }
                    result.step = rbw_val;
                    result.trackingMaxIndex = (result.finish - result.start) / result.step;
                }
            }

            if (_settingsManager.getTrackingGenerator()) {
                // The timeout is doubled after the step is settled, and the doubled value is what
                // goes into the command.
                result.frequencySetTimeOut *= 2;
            }

            // Forced true for these commands, so outside tracking createStreamCommand reads their
            // attenuation with index -1 rather than the range index.
            result.useOldScanAlgorithm = true;

            // Attenuation is sent offset by 10000. In tracking mode, the per-range value is
            // replaced by the normalized one during a normalized S21 measurement, and by the
            // tracking one otherwise.
            long attenuation = 10000;
            attenuation += _settingsManager.getAttenuationLongValue( _rangeIndex);

            if (_settingsManager.getTrackingGenerator()) {
                if (_settingsManager.getTrackingSettings().isS21MeasurementInProcess()
                        &&
                        _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()
                )
                    attenuation = 10000 + _settingsManager.getAnalyzerAttenuationForNormalizedTrackingLongValue();
                else
                    attenuation = 10000 + _settingsManager.getAnalyzerAttenuationForTrackingLongValue();
            }

            result.header = header;

            // Arguments follow the template's placeholder order: start, finish, step, timeout,
            // samples, intermediate frequency, attenuation. Any change to these templates must
            // keep this order.
            request = String.format(
                    command,
                    result.start,
                    result.finish,
                    result.step,
                    result.frequencySetTimeOut,
                    result.samplesCount,
                    result.intermediateFrequency,
                    attenuation );
        }
        else
        {
            // Both detector commands share one header. The old command sends the voltage-update
            // and calibration flags. The new one also sends the detector type, intermediate
            // frequency, max-value flag and attenuation offset by 10000.
            if (useOldScanAlgorithm)
            {
                result.header = getString("run_scan_det_command_header");

                request = String.format(getString("run_scan_det_command"),
                        result.start,
                        result.finish,
                        result.step,
                        result.frequencySetTimeOut,
                        result.updateVoltageData,
                        result.calibrationIndex,
                        result.samplesCount);

                result.useOldScanAlgorithm = true;
            }
            else
            {
                result.header = getString("run_scan_det_command_header");

                request = String.format(getString("run_scan_det_calc_on_device_command"),
                        result.start,
                        result.finish,
                        result.step,
                        result.frequencySetTimeOut,
                        result.updateVoltageData, /*det_type*/3, //расчёт знечения на приборе
                        result.calibrationIndex,
                        result.samplesCount,
                        result.intermediateFrequency,
                        result.useMaxValue,
                        10000 + _settingsManager.getAttenuationLongValue(_rangeIndex));

                result.useOldScanAlgorithm = false;
            }
        }

        result.request = request;
        return result;
    }

    /**
     * Resolves a string resource id through the StringManager singleton. Here it supplies the
     * command templates and headers.
     */
    private String getString(String stringId) {
        return StringManager.instance().getString(stringId);
    }
}
