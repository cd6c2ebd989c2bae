/*
 * Turns gestures into pans, flings, pinch zooms and marker edits by routing every public gesture
 * method through the state machine in changeState. A down inside the horizontal or vertical edge
 * strip picks an axis; drags then shift that axis minimum through scroll, lifts settle it through
 * scrollStop, and pinches run scaleBegin, scale and scaleEnd. Settling goes through spring, which
 * animates minimum and scale factor on the calling thread, while a fling runs a decaying loop on
 * its own thread. The _needStopTouchAction flag and _flingThread let a new down cancel and wait
 * for that work, and touch-end notices are debounced.
 */
package com.talnelia.ssa.lib.drawing.graphComponent;

import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.data.PointL;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.enums.TouchEventEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.threads.FlingParamThread;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.geometry.GuiGeometryUtil;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Relies on fields and helpers that are not declared here and so come from
 * CalibrationGraphComponent's chain: _settingsManager, _height, _lock, _graphHandler,
 * _graphViewCoordinateSystemManager, position-to-value conversion, grid redraw, tracing and marker
 * drawing. Gestures have no effect until _settingsManager is set, because changeState drops every
 * event while it is null or while the calibration flag is set.
 */
public class MultiTouchGraphComponent extends CalibrationGraphComponent {

    private static final String TAG = MultiTouchGraphComponent.class.getSimpleName();

    //States
    private static final int WAIT_EVENTS_STATE = 0;
    /**
     * The line states and their scale states form one path per axis: a down in an edge strip
     * enters the line state, a second finger in that strip enters the scale-begin state, the first
     * pinch event enters the scale-event state, and lifting one pinch finger returns to the line
     * state. The field _state starts at WAIT_EVENTS_STATE and is changed only inside changeState.
     */
    private static final int WAIT_EVENT_ON_HORIZONTAL_LINE_STATE = 1;
    private static final int WAIT_EVENT_ON_VERTICAL_LINE_STATE = 2;
    private static final int WAIT_HORIZONTAL_SCALE_EVENT_STATE = 3;
    private static final int WAIT_VERTICAL_SCALE_EVENT_STATE = 4;
    private static final int WAIT_HORIZONTAL_SCALE_BEGIN_STATE = 5;
    private static final int WAIT_VERTICAL_SCALE_BEGIN_STATE = 6;
    /**
     * Overflow states are entered when a third finger goes down during a pinch. Pinch events are
     * ignored there until a full lift returns to idle, or a pointer lift that leaves exactly two
     * fingers returns to the scale-begin state, so scaleBegin runs again with a fresh baseline.
     */
    private static final int HORIZONTAL_TOUCH_OVERFLOW_STATE = 7;
    private static final int VERTICAL_TOUCH_OVERFLOW_STATE = 8;
    /**
     * A marker is selected in this state; scroll events drag it through moveMarker instead of
     * panning, and a down that does not land on the selected marker clears the selection and drops
     * back to idle.
     */
    private static final int WAIT_MARKER_EVENT_STATE = 9;

    //Events
    private static final int ACTION_DOWN_EVENT = 0;
    /**
     * Internal event codes handed to changeState by the public gesture methods; the down,
     * pointer-down, up and pointer-up codes also drive _touchCount before the state switch runs.
     */
    private static final int ACTION_POINTER_DOWN_EVENT = 1;
    private static final int ACTION_UP_EVENT = 2;
    private static final int ACTION_POINTER_UP_EVENT = 3;
    private static final int ACTION_SCROLL_EVENT = 4;
    private static final int ACTION_FLING_EVENT = 5;
    private static final int ACTION_SCALE_EVENT = 6;
    private static final int ACTION_LONG_PRESS_EVENT = 7;
    private static final int ACTION_STANDBY_EVENT = 8;
    private static final int ACTION_DOUBLE_TAP_EVENT = 9;

    //Algorithm
    private static final int LINE_ALGORITHM = 0;
    /**
     * Picks the spring easing: LINE_ALGORITHM moves linearly over _springTime (200 ms),
     * SIN_ALGORITHM follows the damped cosine of getSinPercent over _springOscillationsTime (800
     * ms).
     */
    private static final int SIN_ALGORITHM = 1;

    //Variable
    private int _state = WAIT_EVENTS_STATE;
    /**
     * Last tracking-generator setting seen by _trackingGeneratorStateChangeHandler; a difference
     * from the settings value sets the inherited _trackingGeneratorStateChanged flag and updates
     * this copy.
     */
    private boolean _trackingGeneratorState;

    /**
     * Number of fingers currently down: set to 1 on down, raised and lowered on pointer down and
     * up, and set to 0 on up; the overflow states read it after the decrement.
     */
    private int _touchCount = 0;
    /**
     * True from the first scroll event on a line strip until the up, so scrollStart and its
     * TOUCH_START are sent once per drag rather than per scroll event.
     */
    private boolean _scrolling = false;
    /**
     * Set by a drag on the matching strip and cleared when a fling is launched or a pinch begins,
     * so a fling event acts only after a real strip drag and at most once.
     */
    private boolean _canHorizontalFling = false;
    private boolean _canVerticalFling = false;

    //Fling
    private final long _stopFlingTime = 800;
    /**
     * Cancel request shared by the gesture thread and the fling and spring loops, which test it on
     * each pass; when it is seen true they exit without writing their final values.
     * stopTouchAction sets it, and fling(), spring and the end of the fling thread reset it.
     */
    private volatile boolean _needStopTouchAction = false;
    /**
     * The most recently started fling thread; stopTouchAction joins it, and spring compares
     * against it so that a spring running inside the fling thread does not clear a pending cancel
     * request.
     */
    private volatile Thread _flingThread;

    //ScrollLowPassFilter
    private double _distanceBuf = 0;
    /**
     * Low-pass filter for drags: _distanceBuf collects raw scroll distances, and scroll turns them
     * into one minimum change when their magnitude reaches 1 px or 10 ms have passed since
     * _lastScrollUpdate.
     */
    private long _lastScrollUpdate = 0;
    /**
     * The fling loop hands its accumulated distance to scroll when the distance exceeds 5% of the
     * velocity or more than 20 ms have passed since the last hand-over.
     */
    private final long _lastFlingUpdateTimeOutInMilliseconds = 20;
    private static final long _lastScrollUpdateTimeOutInMilliseconds = 10;

    //MoveMarkerLowPassFilter
    private double _moveMarkerDistanceBuf = 0;
    /**
     * Same filter for marker drags with a 2 px threshold; the buffer is emptied on every up in
     * changeState so a new drag does not inherit leftover distance.
     */
    private long _moveMarkerLastUpdate = 0;
    private static final long _moveMarkerLastUpdateTimeOutInMilliseconds = 10;

    //Spring animation
    private final long _springTime = 200;
    /**
     * Duration of SIN_ALGORITHM springs; the loop in spring stops once this much time has elapsed
     * and then writes the exact target values.
     */
    private final long _springOscillationsTime = 800;
    private static final int _springOscillationsCount = 2;

    //Cordinate grid update task
    private final Runnable _updateCoordinateSystemGridThreadTask = new Runnable() {
        // Redraws the grid and then clears the busy flag, so
        // startUpdateCoordinateSystemGridThreadTask accepts the next request only after this one
        // has finished.
        public void run() {
            updateCoordinateSystemGrid();
            setUpdateCoordinateThreadBusy(false);
        }
    };
    /**
     * While true, startUpdateCoordinateSystemGridThreadTask drops new grid-update requests instead
     * of queuing them.
     */
    private boolean _updateCoordinateThreadBusy;

    /**
     * True while a fling is running; scrollStop does not send TOUCH_END while it is set, because
     * the fling thread sends its own when it ends.
     */
    private boolean _fling = false;
    /**
     * Receiver of touch start and end notices, set through initTouchEventHandler; while it is null
     * both notices are dropped, with only a log line for the end notice.
     */
    private Handler _touchEventHandler;
    private final Handler _sendTouchEndEventHandler = new Handler();
    private final Runnable _sendTouchEndEventRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 300 ms after the last TOUCH_END request; settings are saved even when no
            // handler is set.
            if (_touchEventHandler != null) {
                if (_settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                    Log.i(TAG, "sendEmptyMessage(TouchEventEnum.TOUCH_END)");
                }
                _touchEventHandler.sendEmptyMessage(TouchEventEnum.TOUCH_END);
            } else {
                if (_settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                    Log.i(TAG, "_touchEventHandler == null");
                }
            }
            _settingsManager.saveSettings();
        }
    };
    /**
     * Debounce delay for TOUCH_END: each new end request removes the pending runnable and posts it
     * again, so a burst of ends spaced under 300 ms produces one notice and one settings save.
     */
    private static final long SEND_TOUCH_END_EVENT_TASK_TIME_OUT = 300;
    private final Handler _scrollStopHandler = new Handler();
    /**
     * In generator mode, after a scroll settles, moves the view so the tracking-generator
     * frequency sits in the middle: with generator 1,500, centre 1,000 and span 1,000 the new
     * minimum is 1,000, giving 1,000 to 2,000. The scale factor passed in is the current one, so
     * only the minimum moves, linearly over 200 ms.
     */
    private final Runnable _scrollStopRunnable = new Runnable() {
        @Override
        public void run() {
            int programMode = ProgramModeManager.getInstance().getProgramMode();
            if(ProgramModeManager.isGenerator(programMode)) {
                // Отформатировать частоту генератора слежения
                _settingsManager.updateTrackingGeneratorFrequency();

                long gen = _settingsManager.getTrackingGeneratorFrequencyLongValue();
                long centerFrequency = _settingsManager.getCenterLongValue();
                long span = _settingsManager.getSpanLongValue();
                double newScaleFactor = _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL);
                if(gen != centerFrequency) {
                    spring(OrientationEnum.HORIZONTAL, false, LINE_ALGORITHM, gen - span / 2, newScaleFactor);
                }
            }
        }
    };

    /**
     * Registered in init for both tracking-generator changes and program-mode changes; on either
     * it updates the cached generator state and re-settles both axes with animated scrollStop
     * calls, each ending in a debounced TOUCH_END.
     */
    private final Handler _trackingGeneratorStateChangeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (_trackingGeneratorState != _settingsManager.getTrackingGenerator()) {
                _trackingGeneratorState = _settingsManager.getTrackingGenerator();
                _trackingGeneratorStateChanged = true;
            }

            scrollStop(OrientationEnum.HORIZONTAL, false);
            scrollStop(OrientationEnum.VERTICAL, false);

            return true;
        }
    });

    /**
     * Delay used both for the scrollStop posted when a horizontal drag lifts and for the generator
     * re-centring that scrollStop itself posts.
     */
    private final long _scrollStopLaunchHandlerTimeOut = 100;
    private final Handler _scrollStopLaunchHandler = new Handler();
    private final Runnable _scrollStopLaunchRunnable = new Runnable() {
        @Override
        public void run() {
            scrollStop(OrientationEnum.HORIZONTAL, false);

        }
    };

    /**
     * Finger positions of the last accepted pinch step, in screen pixels; scale divides the new
     * finger distance by the distance between these two to get the zoom ratio.
     */
    private PointD _scaleLastPoint1 = new PointD(0, 0);
    private PointD _scaleLastPoint2 = new PointD(0, 0);
    /**
     * Axis values under each finger when the pinch began (x holds frequency, y holds amplitude);
     * scale keeps the value under the lower finger fixed relative to the margin.
     */
    private PointL _startScaleValue1 = new PointL(0, 0);
    private final PointL _startScaleValue2 = new PointL(0, 0);
    /**
     * Snapshot taken in scaleBegin of the axis step, the edge to keep (minimum for horizontal,
     * maximum for vertical) and the scale factor; scaleEnd compares against these to choose the
     * next step in stepped mode.
     */
    private long _previousStep;
    private long _previousStepMin;
    private double _previousStepScale;
    /**
     * Running scale factor during a pinch; in stepped mode scale may stop writing the factor to
     * settings, so this field holds the factor the next step divides from.
     */
    private double _tempScaleFactor;

    /**
     * 1-based index of the split-view sub-view that received the last idle down, or -1 when split
     * view is off or no sub-view was hit; every settings call here passes this value minus one.
     */
    private int _activeFrequencyMergeRangeIndex = -1;

    MultiTouchGraphComponent() {
    }

    /**
     * Hooks the same handler to both the settings tracking-generator notification and the
     * program-mode notification, after the parent has finished its own setup.
     */
    @Override
    public void init(SettingsManager settingsManager, Handler graphHandler) {
        super.init(settingsManager, graphHandler);

        _settingsManager.addTrackingGeneratorStateChangeHandler(_trackingGeneratorStateChangeHandler);
        ProgramModeManager.getInstance().addProgramModeChangedHandler(_trackingGeneratorStateChangeHandler);
    }

    /**
     * Drops the program-mode registration made in init, after the parent removes its own handlers.
     */
    @Override
    public void removeProgramModeChangedHandlers() {
        super.removeProgramModeChangedHandlers();
        ProgramModeManager.getInstance().removeProgramModeChangedHandler(_trackingGeneratorStateChangeHandler);
    }

    /**
     * Sends TOUCH_START, which goes out immediately and also cancels any TOUCH_END still waiting
     * in the debounce.
     */
    private void scrollStart() {
        if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
            Log.i(TAG, "TOUCH_START\t\t\t\tscrollStart()");
        }
        sendTouchEvent(TouchEventEnum.TOUCH_START);
    }

    /**
     * Turns a drag distance in pixels into a new axis minimum: the visible span in value units is
     * defaultStep × defaultStepCount / scaleFactor, and the client width divided by that span
     * gives pixels per unit. Example: width 1,000 px, step 100, count 10, scale 2 gives span 500
     * and 2 px per unit, so a 25 px drag moves the minimum by round(12.5) = 13 units. The result
     * is clamped and written, then the grid is redrawn.
     */
    private void scroll(int orientation, double distance) {

        _distanceBuf += distance;
        long now = (new Date()).getTime();
        // Small moves are only accumulated; they are applied once 1 px has built up or 10 ms have
        // passed since the last applied move.
        if(!(Math.abs(_distanceBuf) < 1) || (now - _lastScrollUpdate) >= _lastScrollUpdateTimeOutInMilliseconds) {

            // A horizontal drag puts tracing on standby unless the trace state is already 5;
            // scrollStop and the fling thread restart tracing when they find state 5.
            if(isTracing() && orientation == OrientationEnum.HORIZONTAL) {
                int traceState = getTraceState();
                if(traceState != 5) {
                    standByTracing();
                }
            }

            double distance2 = _distanceBuf;
            _distanceBuf = 0;
            _lastScrollUpdate = (new Date()).getTime();

            long originalStep = _settingsManager.getDefaultStep(orientation);
            double originalDivCount = _settingsManager.getDefaultStepCount(orientation);
            double scaleFactor = _settingsManager.getScaleFactor(orientation);

            // Without a total margin nothing is applied, and the buffered distance cleared just
            // above is lost.
            Margin graphMargin = _settingsManager.getTotalMargin();
            if(graphMargin != null) {

                // For the vertical axis the bottom and top margins play the roles of left and
                // right, so vertical distances are measured along the screen height.
                double left = orientation == OrientationEnum.HORIZONTAL ? graphMargin.getLeft() : graphMargin.getBottom();
                double right = orientation == OrientationEnum.HORIZONTAL ? graphMargin.getRight() : graphMargin.getTop();

                double clientDelta = right - left;
                double stepsCountD = Math.round(((double)originalStep * originalDivCount / scaleFactor));
                double valueStep = clientDelta / Math.round(stepsCountD);

                long newMin = Math.round(distance2 / valueStep);
                // The minimum and maximum are read for the touched merge range, so in split view
                // the drag moves that range's own window.
                long curMin = _settingsManager.getMin(orientation, _activeFrequencyMergeRangeIndex - 1);
                newMin += curMin;

                long min = _settingsManager.getMin(orientation, _activeFrequencyMergeRangeIndex - 1);
                long max = _settingsManager.getMax(orientation, _activeFrequencyMergeRangeIndex - 1);
                long span = max - min;

                long scaleMinLimit = _settingsManager.getMinLimit(orientation);
                long scaleMaxLimit = _settingsManager.getMaxLimit(orientation);

                //запрет выходить не более чем на деление за границу сетки (можно заходить только на одно деление)
                long vStep = _settingsManager.getStep(orientation);

                // With an active frequency merge the horizontal limits become the virtual
                // positions of the first range start and the last range stop, so the drag is
                // bounded by the merged ranges rather than the default axis limits.
                if(orientation == OrientationEnum.HORIZONTAL && _settingsManager.getActiveFrequencyMerge() != null) {

                    FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
                    if(frequencyMerge.ranges != null && frequencyMerge.ranges.size() > 0) {
                        long first = frequencyMerge.ranges.get(0).getStart();
                        long last = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1).getStop();

                        scaleMinLimit = Util.realFrequencyToVirtual(_settingsManager, first);
                        scaleMaxLimit = Util.realFrequencyToVirtual(_settingsManager, last);
                    }
                }

                // Dragging may overshoot each limit by one axis step: with minLimit 0, maxLimit
                // 10,000, step 100 and span 2,000 the minimum stays within -100 to 8,100.
                // scrollStop has no such slack and springs the view back inside the limits on
                // release.
                if (newMin < scaleMinLimit - vStep) {
                    newMin = scaleMinLimit - vStep;
                } else if (newMin + span > scaleMaxLimit + vStep) {
                    newMin = scaleMaxLimit + vStep - span;
                }

                //не даём отображать ниже нулевых частот
                if(orientation == OrientationEnum.HORIZONTAL && newMin < 0) {
                    newMin = 0;
                }

                FrequencyMerge activeFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
                // A vertical drag writes the minimum of the touched range only when split view
                // with separate reference levels shows more than one range and a range was
                // touched; otherwise the shared minimum is written.
                if(orientation == OrientationEnum.VERTICAL && activeFrequencyMerge != null &&
                        activeFrequencyMerge.ranges != null && activeFrequencyMerge.ranges.size() > 1 &&
                        _activeFrequencyMergeRangeIndex != -1 &&
                        _settingsManager.getFrequencyMergesSplitView() &&
                        _settingsManager.getFrequencyMergesSplitRefLevel()) {

                    _settingsManager.setMin(orientation, newMin, _activeFrequencyMergeRangeIndex - 1);
                } else {
                    _settingsManager.setMin(orientation, newMin);
                }

                startUpdateCoordinateSystemGridThreadTask();
            }
        }
    }

    private void scrollStop(int orientation) {
        scrollStop(orientation, false);
    }

    /**
     * Animated settle that sends TOUCH_END; the one-argument form also uses these defaults.
     */
    private void scrollStop(int orientation, boolean immediately) {
        scrollStop(orientation, immediately, true);
    }

    /**
     * Settles an axis after a drag, fling or setting change: pulls the minimum back inside the
     * limits, rounds it to whole steps on stepped axes, then animates there through spring unless
     * immediately is set. Afterwards it restarts paused tracing, refreshes attenuation for the
     * vertical axis, schedules generator re-centring and sends TOUCH_END unless a fling is active
     * or the caller asked not to.
     */
    private void scrollStop(int orientation, boolean immediately, boolean sendTouchEndEvent) {
        _distanceBuf = 0;

        long originalStep = _settingsManager.getDefaultStep(orientation);
        double originalDivCount = _settingsManager.getDefaultStepCount(orientation);
        double scaleFactor = _settingsManager.getScaleFactor(orientation);

        long min = _settingsManager.getMin(orientation, _activeFrequencyMergeRangeIndex - 1);
        long minLimit = _settingsManager.getMinLimit(orientation);
        long maxLimit = _settingsManager.getMaxLimit(orientation);

        // The span comes from the scale factor, not from max − min, so it is the width the view
        // will have after settling.
        long span = Math.round(((double)originalStep * originalDivCount / scaleFactor));

        long scaleMinLimit = minLimit;
        long newMin = min;

        // Example: minLimit 0, maxLimit 1,000, span 300 and min 800 gives newMin 700 so the view
        // ends exactly at the upper limit; a min below 0 becomes 0.
        if(min < scaleMinLimit) {
            newMin = scaleMinLimit;
        } else if (min + span > maxLimit) {
            newMin =  maxLimit - span;
        }

        boolean stepped = _settingsManager.getStepped(orientation);
        if(stepped) {

            int programMode = ProgramModeManager.getInstance().getProgramMode();
            // The rounding step is one of two amplitude-step settings chosen by bit 0x10 of the
            // program mode, capped at the current axis step so the rounding never exceeds one grid
            // division.
            double valueStep = (programMode & 0x10) == 0 ? _settingsManager.getAmplitudeStepValueLongValue() : _settingsManager.getAmplitudeStepValueForBPLongValue();
            long amplitudeRefStep = _settingsManager.getStep(orientation);
            if(valueStep > amplitudeRefStep) {
                valueStep = amplitudeRefStep;
            }

            double max = _settingsManager.getMax(orientation, _activeFrequencyMergeRangeIndex - 1);
            // Horizontal rounding aligns the minimum itself; vertical rounding takes the remainder
            // of the maximum, so the top edge lands on a whole step after the minimum is shifted
            // by the same amount.
            double valueStepCount = orientation == OrientationEnum.HORIZONTAL ? (double)newMin % valueStep : max % valueStep;

            double maxPoint = newMin + span;

            // At the lower limit the remainder is subtracted, which can move the minimum below the
            // limit; spring raises any target below minLimit back to it.
            if(newMin == scaleMinLimit) {

                maxPoint = (scaleMinLimit + span);
                valueStepCount = (orientation == OrientationEnum.HORIZONTAL ? ((double)newMin % valueStep) : (maxPoint % valueStep));
                newMin = (long)(newMin - valueStepCount);

            } else if(newMin == maxLimit - span) {
                //Не изменяем верхнюю границу
            } else {
                // Rounds to the nearest whole step. With step 10, a remainder of 3 moves down by 3
                // and a remainder of 7 moves up by 3. Java's % keeps the sign of the dividend, so
                // for negative values the remainder is negative and the first branch mirrors the
                // rule: -23 goes to -20 and -27 goes to -30.
                if(maxPoint <= 0) {
                    if (Math.abs(valueStepCount) < Math.abs(valueStep/2.0)) {//если меньше половины шага
                        newMin = (long)(newMin - valueStepCount);
                    } else {
                        newMin = (long)(newMin - (valueStep - Math.abs(valueStepCount)));
                    }
                } else {
                    if (Math.abs(valueStepCount) < Math.abs(valueStep/2.0)) {//если меньше половины шага
                        newMin = (long)(newMin - valueStepCount);
                    } else {
                        newMin = (long)(newMin + (valueStep - valueStepCount));
                    }
                }
            }

            // Rounding up can push the view past the upper limit, so the end is checked again
            // before animating.
            span = Math.round(((double)originalStep * originalDivCount / scaleFactor));
            if (newMin + span > maxLimit)
                newMin = maxLimit - span;

            // Stepped axes always settle with the linear spring; non-stepped ones use the damped
            // spring.
            spring(orientation, false, LINE_ALGORITHM, newMin,  scaleFactor);
        } else {

            // The immediate path writes the values directly, with no animation, no grid redraw and
            // no merge-range index on the minimum.
            if(!immediately) {
                spring(orientation, false, SIN_ALGORITHM, newMin,  scaleFactor);
            } else {

                _settingsManager.setScaleFactor(orientation, scaleFactor);
                _settingsManager.setMin(orientation, newMin);
            }
        }

        sendMinChangedMessage(orientation, true);

        if(isTracing() && orientation == OrientationEnum.HORIZONTAL) {
            int traceState = getTraceState();
            if(traceState == 5) {
                restartTracing();
            }
        }

        if(orientation == OrientationEnum.VERTICAL) {
            _settingsManager.updateAttenuation(true);
        }

        int programMode = ProgramModeManager.getInstance().getProgramMode();
        if(ProgramModeManager.isGenerator(programMode)) {
            // In generator mode the re-centring runs 100 ms later through _scrollStopRunnable,
            // after this settle has been applied.
            _scrollStopHandler.postDelayed(_scrollStopRunnable, _scrollStopLaunchHandlerTimeOut);
        }

        // The fling thread passes false here and sends its own TOUCH_END once its loop and settle
        // are done.
        if (!_fling && sendTouchEndEvent) {
            if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                Log.i(TAG, "TOUCH_END\t\t\t\t\tscrollStop()");
            }
            sendTouchEvent(TouchEventEnum.TOUCH_END);
        }
    }

    /**
     * Applies a stepped vertical settle that resets the step index to the last entry of the
     * settings step array.
     */
    @Override
    void updateVerticalScale() {
        scaleEnd(OrientationEnum.VERTICAL, true, true);
    }

    /**
     * Requests that arrive while the busy flag is set are dropped; any exception is only logged.
     */
    private void startUpdateCoordinateSystemGridThreadTask() {
        boolean threadBusy = getUpdateCoordinateThreadBusy();
        if(!threadBusy) {
            setUpdateCoordinateThreadBusy(true);

            try {
                Thread thread = new Thread(_updateCoordinateSystemGridThreadTask);
                thread.run();
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        }
    }

    private boolean getUpdateCoordinateThreadBusy() {
        return _updateCoordinateThreadBusy;
    }

    private void setUpdateCoordinateThreadBusy(boolean value) {
        _updateCoordinateThreadBusy = value;
    }

    /**
     * Starts a fling on its own thread with 80% of the reported velocity. The thread exits at once
     * on stepped axes, when the view already touches a limit, or when the scaled speed is under
     * 200 (raw speed under 250). Otherwise it feeds decaying distances to scroll for up to 800 ms,
     * settles with scrollStop, restarts tracing and sends TOUCH_END.
     */
    private void fling(int orientation, double velocity) {
        _fling = true;
        if (_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
            Log.i(TAG, "_sendTouchEndEventHandler.removeCallbacks(_sendTouchEndEventRunnable);");
        }

        // Clears any stale stop request before the fling thread starts, so a stop issued before
        // this fling does not cancel it at once, and one issued after it starts is not lost.
        _needStopTouchAction = false;
        // The FlingParamThread base carries the orientation and the scaled velocity into the run
        // method as this.orientation and this.velocity.
        Thread flingThread = new Thread(new FlingParamThread(orientation, velocity * 0.8) {
            @Override
            public void run() {
                boolean stepped = _settingsManager.getStepped(this.orientation);
                if (stepped) {
                    if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                        Log.i(TAG, "TOUCH_END\t\t\t\t\tfling()\t\t\t\tstepped == true");
                    }
                    sendTouchEvent(TouchEventEnum.TOUCH_END);
                    _fling = false;
                    return;
                }

                // min is read again after every step of the loop, so the limit check in the loop
                // condition sees the changes scroll makes.
                double min = _settingsManager.getMin(this.orientation, _activeFrequencyMergeRangeIndex - 1);

                long originalStep = _settingsManager.getDefaultStep(this.orientation);
                double originalDivCount = _settingsManager.getDefaultStepCount(this.orientation);
                double scaleFactor = _settingsManager.getScaleFactor(this.orientation);

                double minLimit = _settingsManager.getMinLimit(this.orientation);
                double maxLimit = _settingsManager.getMaxLimit(this.orientation);

                double span = ((double)originalStep * originalDivCount / scaleFactor);

                // A fling that starts at or past a limit is not run, because the loop condition
                // below would end it at once anyway.
                if (min <= minLimit || min + span >= maxLimit) {
                    if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                        Log.i(TAG, "TOUCH_END\t\t\t\t\tfling()\t\t\t\tmin <= minLimit || min + span >= maxLimit");
                    }
                    sendTouchEvent(TouchEventEnum.TOUCH_END);
                    _fling = false;
                    return;
                }

                if (Math.abs(this.velocity) < 200) {
                    if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                        Log.i(TAG, "TOUCH_END\t\t\t\t\tfling()\t\t\t\tMath.abs(velocity) < 200");
                    }
                    sendTouchEvent(TouchEventEnum.TOUCH_END);
                    _fling = false;
                    return;
                }

                // Cancels any pending generator re-centring so it cannot move the view while the
                // fling is running.
                _scrollStopHandler.removeCallbacks(_scrollStopRunnable);
                if(isTracing() && this.orientation == OrientationEnum.HORIZONTAL) {
                    int traceState = getTraceState();
                    if (traceState != 5) {
                        standByTracing();
                    }
                }

                long currentTime = (new Date()).getTime();
                long lastTime = currentTime;
                long lastDrawTime = 0;
                double distance = 0;
                long now = (new Date()).getTime();
                boolean lastFlingUpdatePacketEnd = false;
                // Runs until a cancel request, the 800 ms budget is spent, or the minimum leaves
                // the limits; the one-step overshoot that scroll allows therefore ends the fling.
                while (!_needStopTouchAction && !lastFlingUpdatePacketEnd && min >= minLimit && min + span <= maxLimit) {

                    currentTime = (new Date()).getTime();
                    long time = currentTime - lastTime;
                    // Iterations within the same millisecond are skipped, so each applied slice
                    // has a non-zero duration.
                    if (time != 0) {
                        // Remaining time of the decaying fling
                        long remainingFlingTime = now + _stopFlingTime - currentTime;
                        if (remainingFlingTime <= 0) {
                            lastFlingUpdatePacketEnd = true;
                            continue;
                        }
                        if (!_needStopTouchAction) {
                            // Speed falls linearly to zero over 800 ms. Example: velocity 1,000 at
                            // 400 ms elapsed gives factor 0.5, so a 16 ms slice adds -1,000 ×
                            // 0.016 × 0.5 = -8 px.
                            double decayFactor = (double)( remainingFlingTime ) / (double)_stopFlingTime;
                            distance += (-this.velocity) * (time / 1000.0)  * decayFactor;

                            // Distance is handed to scroll when it exceeds 5% of the velocity (50
                            // px at velocity 1,000) or 20 ms have passed since the last hand-over;
                            // scroll's own filter then applies it.
                            if (Math.abs(distance) > Math.abs(this.velocity * 0.05) || (currentTime - lastDrawTime) > _lastFlingUpdateTimeOutInMilliseconds) {
                                scroll(this.orientation, distance);
                                distance = 0;
                                lastDrawTime = (new Date()).getTime();
                            }
                        }
                        min = _settingsManager.getMin(this.orientation, _activeFrequencyMergeRangeIndex - 1);
                        lastTime = currentTime;
                    }
                }
                // A cancelled fling leaves the view where the cancel caught it; otherwise the
                // settle runs without its own TOUCH_END, which is sent below.
                if (!_needStopTouchAction) {
                    scrollStop(this.orientation, false, false);
                }
                // Clearing the flag here lets a stopTouchAction that is joining this thread return
                // with no cancel request left behind.
                _needStopTouchAction = false;

                if(isTracing() && this.orientation == OrientationEnum.HORIZONTAL) {
                    int traceState = getTraceState();
                    if(traceState == 5) {
                        restartTracing();
                    }
                }

                if(this.orientation == OrientationEnum.VERTICAL) {
                    _settingsManager.updateAttenuation(true);
                }

                if (_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                    Log.i(TAG, "TOUCH_END\t\t\t\t\tfling()");
                }
                sendTouchEvent(TouchEventEnum.TOUCH_END);
                _fling = false;
            }
        });

        // Stored before start so a down arriving right after can find and join this thread.
        _flingThread = flingThread;
        flingThread.start();
    }

    /**
     * Cancels a running fling or spring and blocks until the fling thread has finished, so the
     * next gesture starts from settled values. With no fling running the flag stays set until
     * fling() or the next spring resets it; a spring on another thread sees the flag but is not
     * waited for.
     */
    private void stopTouchAction() {

        _needStopTouchAction = true;
        Thread flingThread = _flingThread;
        // Joining the current thread would wait forever, so the join is skipped when the fling
        // thread itself calls this.
        if (flingThread != null && flingThread != Thread.currentThread()) {
            try {
                flingThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join cleared, so callers further up can still
                // see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts a pinch: sends TOUCH_START, pauses tracing and records the axis values under both
     * fingers plus a snapshot of step, edge and scale for scaleEnd. In generator mode vertical
     * pinches are ignored here, as in scale and scaleEnd.
     */
    private void scaleBegin(int orientation, boolean stepped, PointD point1, PointD point2) {

        int programMode = ProgramModeManager.getInstance().getProgramMode();
        if(!ProgramModeManager.isGenerator(programMode) || orientation != OrientationEnum.VERTICAL) {

            if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                Log.i(TAG, "TOUCH_START\t\t\t\tscaleBegin()");
            }
            sendTouchEvent(TouchEventEnum.TOUCH_START);

            if(isTracing() && orientation == OrientationEnum.HORIZONTAL) {
                int traceState = getTraceState();
                if(traceState != 5) {
                    standByTracing();
                }
            }

            // This field is not final, so it is recreated if it was cleared; the second one is
            // final and needs no check.
            if(_startScaleValue1 == null) _startScaleValue1 = new PointL(0, 0);
            _startScaleValue1.x = getXPositionFrequency(point1.x);
            _startScaleValue2.x = getXPositionFrequency(point2.x);
            // Screen y grows downward while the margins measure upward, hence _height - y for
            // amplitude lookups.
            _startScaleValue1.y = getYPositionAmplitude(_height - point1.y);
            _startScaleValue2.y = getYPositionAmplitude(_height - point2.y);

            _scaleLastPoint1 = point1;
            _scaleLastPoint2 = point2;

            // On stepped axes one finger's value is pinned to an edge, the left finger to the
            // current minimum or the upper finger to the current maximum, so the pinch scales
            // around that edge.
            if(stepped) {
                if(orientation == OrientationEnum.HORIZONTAL) {
                    if(_startScaleValue1.x < _startScaleValue2.x) {
                        _startScaleValue1.x = _settingsManager.getMin(orientation);
                    } else {
                        _startScaleValue2.x = _settingsManager.getMin(orientation);
                    }
                } else {
                    if(_startScaleValue1.y > _startScaleValue2.y) {
                        _startScaleValue1.y = _settingsManager.getMax(OrientationEnum.VERTICAL);
                    } else {
                        _startScaleValue2.y = _settingsManager.getMax(OrientationEnum.VERTICAL);
                    }
                }
            }

            _previousStep = _settingsManager.getStep(orientation);
            _previousStepMin = orientation == OrientationEnum.HORIZONTAL ? _settingsManager.getMin(orientation) : _settingsManager.getMax(OrientationEnum.VERTICAL);
            _previousStepScale = _settingsManager.getScaleFactor(orientation);
            _tempScaleFactor = _settingsManager.getScaleFactor(orientation);
        }
    }

    /**
     * Applies one pinch step. The new scale factor is the old one times the new finger distance
     * over the last accepted distance: fingers moving from 200 px to 300 px apart at scale 1 give
     * 1.5. The new minimum keeps the start value of the lower finger under that finger, and steps
     * whose span leaves the allowed range are rejected or clamped.
     */
    private void scale(int orientation, boolean stepped, PointD point1, PointD point2){

        int programMode = ProgramModeManager.getInstance().getProgramMode();
        if(!ProgramModeManager.isGenerator(programMode) || orientation != OrientationEnum.VERTICAL) {

            // Uses the graph margin of the single view; horizontal pinches are not started in
            // split view, while vertical pinches do reach this code in split view.
            Margin graphMargin = _settingsManager.getGraphMargin();
            if (graphMargin != null){

                double startScaleValue1 = orientation == OrientationEnum.HORIZONTAL ? _startScaleValue1.x : _startScaleValue1.y;
                double startScaleValue2 = orientation == OrientationEnum.HORIZONTAL ? _startScaleValue2.x : _startScaleValue2.y;

                double scaleLastPoint1 = orientation == OrientationEnum.HORIZONTAL ? _scaleLastPoint1.x : _height - _scaleLastPoint1.y;
                double scaleLastPoint2 = orientation == OrientationEnum.HORIZONTAL ? _scaleLastPoint2.x : _height - _scaleLastPoint2.y;
                double point1Coordinate = orientation == OrientationEnum.HORIZONTAL ? point1.x : _height - point1.y;
                double point2Coordinate = orientation == OrientationEnum.HORIZONTAL ? point2.x : _height - point2.y;

                double graphMarginLeft = orientation == OrientationEnum.HORIZONTAL ? graphMargin.getLeft() : graphMargin.getBottom();

                // The finger scaleBegin pinned (left one horizontally, the one with the smaller
                // screen y vertically) is replaced by a fixed coordinate from the margin's low
                // edge, so only the other finger changes the distance.
                if (stepped) {
                    if (orientation == OrientationEnum.HORIZONTAL) {
                        if (_scaleLastPoint1.x < _scaleLastPoint2.x) {
                            scaleLastPoint1 = graphMarginLeft;
                            point1Coordinate = graphMarginLeft;
                        } else {
                            scaleLastPoint2 = graphMarginLeft;
                            point2Coordinate = graphMarginLeft;
                        }
                    } else {
                        if (_scaleLastPoint1.y < _scaleLastPoint2.y) {
                            scaleLastPoint1 = _height - graphMarginLeft;
                            point1Coordinate = _height - graphMarginLeft;
                        } else {
                            scaleLastPoint2 = _height - graphMarginLeft;
                            point2Coordinate = _height - graphMarginLeft;
                        }
                    }
                }

                // In stepped mode the factor may not have been written to settings, so the running
                // factor is the base for the ratio.
                double originalScaleFactor = !stepped ? _settingsManager.getScaleFactor(orientation) : _tempScaleFactor;
                double deltaPositionLastValue = Math.abs(scaleLastPoint1 - scaleLastPoint2);
                double deltaPositionNewValue = Math.abs(point1Coordinate - point2Coordinate);

                // An unchanged finger distance leaves everything as it is, including the last
                // accepted positions.
                if (deltaPositionLastValue != deltaPositionNewValue){
                    if (orientation == OrientationEnum.HORIZONTAL) {
                        _startScaleValue1.y = Math.round(getYPositionAmplitude(point1.y));
                        _startScaleValue2.y = Math.round(getYPositionAmplitude(point2.y));
                    } else {
                        _startScaleValue1.x = Math.round(getXPositionFrequency(point1.x));
                        _startScaleValue2.x = Math.round(getXPositionFrequency(point2.x));
                    }
                    double newScaleFactor = deltaPositionNewValue * originalScaleFactor / deltaPositionLastValue;
                    // Offset in value units from the margin's low edge to the lower finger.
                    // Example: start values 1,000 and 2,000 with fingers now at 300 and 500 px and
                    // the margin at 100 px give 200 × (1,000 / 200) = 1,000, so the minimum
                    // becomes 0 and 1,000 stays under the finger at 300 px.
                    double newMinOffsetVal = (Math.min(point1Coordinate, point2Coordinate) - graphMarginLeft) * (Math.abs(startScaleValue1 - startScaleValue2) / Math.abs(point1Coordinate - point2Coordinate));
                    startScaleValue1 = orientation == OrientationEnum.HORIZONTAL ? _startScaleValue1.x : _startScaleValue1.y;
                    startScaleValue2 = orientation == OrientationEnum.HORIZONTAL ? _startScaleValue2.x : _startScaleValue2.y;
                    long originalStep = _settingsManager.getDefaultStep(orientation);
                    double originalDivCount = _settingsManager.getDefaultStepCount(orientation);

                    double newSpan = ((double)originalStep * originalDivCount / newScaleFactor);
                    // On desktop a step beyond the span limits writes the limiting span directly
                    // and stops; the last accepted finger positions stay unchanged.
                    if(_settingsManager.getIsDesktopVersion()) {
                        if(newSpan  > _settingsManager.getMaxSpan(orientation)) {
                            _settingsManager.setSpan(_settingsManager.getMaxSpan(orientation));
                            return;
                        }
                        else if(newSpan  < _settingsManager.getMinSpan(orientation)) {
                            _settingsManager.setSpan(_settingsManager.getMinSpan(orientation) / _settingsManager.getDivider(orientation));
                            return;
                        }
                    } else {
                        // On other builds a step more than 20% past the span limits is rejected,
                        // while steps inside that margin are applied and scaleEnd springs back
                        // into range.
                        boolean isFailed = newSpan > (_settingsManager.getMaxSpan(orientation) * 1.2f) ||  newSpan < (_settingsManager.getMinSpan(orientation) * 0.8f);
                        if (isFailed) {
                            return;
                        }
                    }

                    // The accepted positions become the next baseline, so each pinch event scales
                    // relative to the previous accepted one.
                    _scaleLastPoint1 = point1;
                    _scaleLastPoint2 = point2;

                    _tempScaleFactor = newScaleFactor;

                    // Stepped axes write the view only while the factor stays within 0.7 to 1.3 of
                    // the snapshot; past that only _tempScaleFactor follows the fingers, and
                    // scaleEnd picks the next step.
                    if (!stepped || !(newScaleFactor > (_previousStepScale * 1.3f) || newScaleFactor < (_previousStepScale * 0.7f))) {

                        _settingsManager.setMin(orientation, Math.round(Math.min(startScaleValue1, startScaleValue2) - newMinOffsetVal));
                        _settingsManager.setScaleFactor(orientation, newScaleFactor);

                        updateCoordinateSystemGrid();
                    }
                }
            }
        }
    }

    private void scaleEnd(int orientation, boolean stepped) {
        scaleEnd(orientation, stepped, false);
    }

    /**
     * Ends a pinch by bringing the span back inside its minimum and maximum around the current
     * centre, keeping the view inside the limits, and on stepped axes moving one entry along the
     * step array. The result is animated by spring (linear on desktop, damped elsewhere), then
     * tracing is restarted and, for the vertical axis, the amplitude scale is set from the
     * amplitude step.
     */
    private void scaleEnd(int orientation, boolean stepped, boolean resetStepIndex) {

        int programMode = ProgramModeManager.getInstance().getProgramMode();
        if(!ProgramModeManager.isGenerator(programMode) || orientation != OrientationEnum.VERTICAL) {

            long min = _settingsManager.getMin(orientation);
            long minLimit = _settingsManager.getMinLimit(orientation);
            long maxLimit = _settingsManager.getMaxLimit(orientation);

            long minSpan = _settingsManager.getMinSpan(orientation);
            long maxSpan = _settingsManager.getMaxSpan(orientation);

            double scaleFactor = _settingsManager.getScaleFactor(orientation);
            double newScaleFactor = scaleFactor;
            long originalStep = _settingsManager.getDefaultStep(orientation);
            double originalDivCount = _settingsManager.getDefaultStepCount(orientation);

            long span = Math.round(((double)originalStep * originalDivCount / newScaleFactor));

            long newMin = min;
            long newSpan = span;
            long center = min + Math.round(span / 2.0);

            // Example: min 1,000 with span 50 and minSpan 100 gives centre 1,025, a factor that
            // makes the span 100, and newMin 1,025 - 50 = 975, so the view widens evenly on both
            // sides.
            if(span > maxSpan) {
                newScaleFactor = ((double)originalStep * originalDivCount / maxSpan);

                newMin = center - Math.round(((double)originalStep * originalDivCount / newScaleFactor / 2.0));
                newSpan = maxSpan;
            } else if (span < minSpan) {
                newScaleFactor = ((double)originalStep * originalDivCount / minSpan);

                newMin = center - Math.round(((double)originalStep * originalDivCount / newScaleFactor / 2.0));
                newSpan = minSpan;
            }

            long scaleMinLimit = minLimit;
            long newMinEx = newMin;

            // Clamps the minimum into the limits, then pulls it back so minimum plus span does not
            // pass maxLimit.
            if (newMinEx < minLimit) {
                newMinEx = scaleMinLimit;
            }
            if (newMinEx > maxLimit) {
                newMinEx = maxLimit;
            }

            if (newMinEx + newSpan > maxLimit)
                newMinEx = maxLimit - newSpan;

            if(stepped) {

                // Stepped settling needs the coordinate-system manager; without it the method
                // returns before spring runs.
                if (_graphViewCoordinateSystemManager == null) return;
                int stepIndex = _graphViewCoordinateSystemManager.getStepIndex(orientation, _previousStep);

                int index;
                // A current factor above the snapshot moves one index down, otherwise one index
                // up; an index outside the array keeps the snapshot step. The reset path takes the
                // last index, using the array length from settings.
                if(!resetStepIndex) {
                    if(scaleFactor > _previousStepScale) {//zoom -
                        index = stepIndex - 1;
                    } else {
                        index = stepIndex + 1;
                    }
                } else {
                    int length = _settingsManager.getStepArrayLength(orientation);
                    index = length - 1;
                }

                long newStep;
                int length = _graphViewCoordinateSystemManager.getStepArrayLength(orientation);
                if(!resetStepIndex) {
                    if (index >= 0 && index < length) {
                        newStep = _graphViewCoordinateSystemManager.getStepByIndex(orientation, index);
                    } else {
                        newStep = _graphViewCoordinateSystemManager.getStepByIndex(orientation, stepIndex);
                    }
                } else {
                    newStep = _graphViewCoordinateSystemManager.getStepByIndex(orientation, index);
                }

                _settingsManager.setStep(orientation, newStep);
                // The new minimum is the snapshot edge minus one span of the new step, so on the
                // vertical axis the maximum recorded in scaleBegin stays fixed.
                newMinEx = _previousStepMin - Math.round(newStep * originalDivCount);

                // Reduces to defaultStep / newStep: default step 10 and new step 20 give 0.5,
                // which doubles the span.
                newScaleFactor = ((double)originalStep * originalDivCount / ((double)newStep * originalDivCount));
                //ЕЩЁ ОДНА ПРОВЕРКА ПОСЛЕ ВЫЧИСЛЕНИЯ ШАГА В НАПРАВЛЕНИИ ВЫВОДА ЗА ПРЕДЕЛ
                span = Math.round((double)originalStep * originalDivCount / newScaleFactor);
                if(newMinEx + span > maxLimit) {
                    newMinEx = maxLimit - span;
                }
            }

            if(_settingsManager.getIsDesktopVersion()) {
                spring(orientation, stepped, LINE_ALGORITHM, newMinEx, newScaleFactor);
            } else {
                spring(orientation, stepped, SIN_ALGORITHM, newMinEx, newScaleFactor);
            }

            if (isTracing() && orientation == OrientationEnum.HORIZONTAL) {
                int traceState = getTraceState();
                if (traceState == 5) {
                    restartTracing();
                }
            }

            // An amplitude step of 10 selects amplitude scale 0 and 5 selects 1; other steps leave
            // the scale unchanged.
            if(orientation == OrientationEnum.VERTICAL) {
                double step = _settingsManager.getAmplitudeStep();

                if(step == 10) {
                    _settingsManager.setAmplitudeScale(0);
                } else if(step == 5) {
                    _settingsManager.setAmplitudeScale(1);
                }
            }
        }
    }

    /**
     * Animates from the current minimum and scale factor to the targets by busy-waiting on the
     * calling thread for 200 or 800 ms, writing intermediate values and redrawing the grid. When
     * neither value changes it returns at once, with no TOUCH_END and no redraw. A cancel request
     * stops the loop and skips the final write.
     */
    private void spring(int orientation, boolean stepped, int algorithm, long newMin,  double newScaleFactor) {

        // Targets below the lower limit are raised to it, which also catches the stepped rounding
        // in scrollStop that can go below it.
        if(newMin < _settingsManager.getMinLimit(orientation)) {
            newMin = _settingsManager.getMinLimit(orientation);
        }

        long oldMin = _settingsManager.getMin(orientation, _activeFrequencyMergeRangeIndex - 1);
        double oldScaleFactor = _settingsManager.getScaleFactor(orientation);

        if((oldMin - newMin != 0) || (oldScaleFactor - newScaleFactor) != 0) {
            // A spring started from any thread other than the fling thread clears an earlier
            // cancel request; inside the fling thread a cancel raised by a new touch must still
            // stop it.
            if (Thread.currentThread() != _flingThread) {
                _needStopTouchAction = false;
            }

            long max = _settingsManager.getMax(orientation, _activeFrequencyMergeRangeIndex - 1);
            long minDelta = oldMin - newMin;
            double scaleFactorDelta = oldScaleFactor - newScaleFactor;
            long originalStep = _settingsManager.getDefaultStep(orientation);
            double originalDivCount = _settingsManager.getDefaultStepCount(orientation);

            long springTime = 1;
            if (algorithm == LINE_ALGORITHM) {
                springTime = _springTime;
            } else {
                springTime = _springOscillationsTime;
            }

            double prevPercent = 0;
            long currentSpringTime = (new Date()).getTime();
            long springStartTime = currentSpringTime;

            // The loop ends before the full duration, so the exact targets are written afterwards
            // rather than by the last frame.
            while (!_needStopTouchAction && currentSpringTime - springStartTime < springTime)
            {
                double percent = 0.0;
                if (algorithm == LINE_ALGORITHM) {
                    percent = getLinearPercent(springStartTime, currentSpringTime);
                } else {
                    percent = getSinPercent(springStartTime, currentSpringTime);
                }

                // Both easing curves give 0 at zero elapsed time, so those passes only read the
                // clock.
                if(percent == 0){
                    currentSpringTime = (new Date()).getTime();
                    continue;
                }

                // Writes only when progress has moved by more than 0.05, so a 200 ms linear spring
                // redraws about twenty times at most.
                if (prevPercent != percent && Math.abs(percent - prevPercent) > 0.05) {
                    double currentScaleFactor = oldScaleFactor - scaleFactorDelta * percent;

                    _settingsManager.setScaleFactor(orientation, currentScaleFactor);

                    // Stepped springs derive the minimum from the maximum read before the loop and
                    // the current factor, so the top edge stays put while the span changes.
                    if (stepped) {
                        long currentMin = max - Math.round(((double)originalStep * originalDivCount / currentScaleFactor));
                        _settingsManager.setMin(orientation, currentMin, _activeFrequencyMergeRangeIndex - 1);
                    } else {
                        _settingsManager.setMin(orientation, oldMin - Math.round(minDelta * percent), _activeFrequencyMergeRangeIndex - 1);
                    }

                    updateCoordinateSystemGrid();

                    prevPercent = percent;
                }

                currentSpringTime = (new Date()).getTime();
            }

            if(!_needStopTouchAction) {
                _settingsManager.setScaleFactor(orientation, newScaleFactor);
                _settingsManager.setMin(orientation, newMin, _activeFrequencyMergeRangeIndex - 1);
            }

            // The flag is cleared whether or not the spring was cancelled, so a stop request is
            // used up by the spring it stopped.
            _needStopTouchAction = false;

            if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                Log.i(TAG, "TOUCH_END\t\t\t\t\tspring()");
            }

            // When the tracking-generator mode is not normalized and a maximum was saved earlier,
            // that value is restored to the vertical axis and the saved copy reset; Long.MAX_VALUE
            // marks that nothing is saved.
            if(!_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()) {
                long maxXBeforeNormalized = _settingsManager.getTrackingSettings().getMaxXBeforeNormalized();

                if(maxXBeforeNormalized != Long.MAX_VALUE) {
                    _settingsManager.setMax(OrientationEnum.VERTICAL, maxXBeforeNormalized);

                    _settingsManager.getTrackingSettings().resetMaxXBeforeNormalized();
                }
            }

             sendTouchEvent(TouchEventEnum.TOUCH_END);

             updateCoordinateSystemGrid();
        }
    }

    /**
     * Linear progress over _springTime, from 0 toward 1; spring uses it only for LINE_ALGORITHM,
     * whose loop also lasts _springTime.
     */
    private double getLinearPercent(long startTime, long currentTime) {

        return ((double)(currentTime - startTime) / (double)_springTime);
    }

    /**
     * Damped oscillation around 1: for k = 0, 0.25, 0.5, 0.75 and 1 it gives 0, 1, 1.5, 1 and 1,
     * so the view overshoots by half the distance at mid-time and settles on the target as the
     * amplitude (1 - k) shrinks.
     */
    private double getSinPercent(long startTime, long currentTime) {

        double k = (currentTime - startTime) / (double)_springOscillationsTime;
        return ( 1.0 - Math.cos(2.0 * k * Math.PI) * (1.0 - k) );
    }

    /**
     * Drags the selected marker horizontally. It first finds the margin the marker is drawn in
     * (the sub-view whose range holds the marker's real frequency in split view, or the single
     * graph margin), then shifts the marker by the value width of the buffered drag, clamps it to
     * the visible axis, re-sorts the markers and redraws them.
     */
    private void moveMarker(double distanceX) {

        Marker selectedMarker = getSelectedMarker();
        if(selectedMarker == null) {
            return;
        }

        Margin graphMargin = null;

        int markerMergeRangeIndex = -1;
        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
        // Split view lays ranges out in two rows of ceil(n/2) columns, filled row by row; for 5
        // ranges, ranges 1 to 3 sit in row 0 and 4 and 5 in row 1 at columns 0 and 1.
        if(frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView()) {

            if(frequencyMerge.ranges == null) return;
            Margin totalMargin = _settingsManager.getTotalMargin();
            if(totalMargin == null) return;

            // Marker frequencies are stored as virtual values, so they are converted to real
            // before comparing against the real range bounds.
            long markerFrequency = Util.virtualFrequencyToReal(_settingsManager, selectedMarker.getFrequency());

            int length = frequencyMerge.ranges.size();
            for(int i = 0; i < length && graphMargin == null; i++) {
                markerMergeRangeIndex = i;

                FrequencyMergeRange range = frequencyMerge.ranges.get(i);
                if(markerFrequency <  range.getStart() || markerFrequency > range.getStop()) {
                    continue;
                } else {

                    // length / 2 is integer division, so cols is ceil(n/2): 5 ranges give 2 + 1 =
                    // 3.
                    int cols = Math.round(length / 2) + (length % 2 == 0 ? 0 : 1);
                    int rows = 2;
                    int col = markerMergeRangeIndex % cols;
                    int row = ((length / 2) + (length % 2 == 0 ? 0 : 1)) >= (i + 1) ? 0 : 1;

                    Margin subViewMargin = new Margin();
                    subViewMargin.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols) * col);
                    subViewMargin.setRight(subViewMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols));
                    subViewMargin.setTop(totalMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows) * row);
                    subViewMargin.setBottom(subViewMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows));

                    graphMargin = Util.recalculateGraphMargin(subViewMargin, _settingsManager);
                }
            }
        } else {
            graphMargin = _settingsManager.getGraphMargin();
        }

        // With no matching sub-view the drag is ignored and the buffer keeps growing until a later
        // move or the up clears it.
        if(graphMargin != null) {

            _moveMarkerDistanceBuf += distanceX;
            long now = (new Date()).getTime();
            // Moves under 2 px are accumulated until 10 ms have passed since the last applied
            // move.
            if(!(Math.abs(_moveMarkerDistanceBuf) < 2) || (now - _moveMarkerLastUpdate) >= _moveMarkerLastUpdateTimeOutInMilliseconds) {

                double distance = _moveMarkerDistanceBuf;
                _moveMarkerDistanceBuf = 0;
                _moveMarkerLastUpdate = (new Date()).getTime();

                // The shift is freq - prevFreq: the value found at the left edge moved by
                // -distance pixels, minus the axis minimum (or, in split view, the range start).
                long prevFreq = _settingsManager.getMin(OrientationEnum.HORIZONTAL, _activeFrequencyMergeRangeIndex - 1);
                long freq = 0;
                if(markerMergeRangeIndex == -1) {
                    freq = getXPositionFrequency(graphMargin.getLeft() - distance);
                } else {

                    long step = _settingsManager.getDefaultStep().x;
                    double stepCount = _settingsManager.getDefaultStepCount().x;
                    double scaleFactor = 0;
                    long rangeMin = 0;
                    long rangeMax = 0;
                    try {
                        FrequencyMergeRange range = frequencyMerge.ranges.get(markerMergeRangeIndex);
                        rangeMin = range.getStart();
                        prevFreq = rangeMin;
                        rangeMax = range.getStop();

                        // Per-range scale factor so the range from start to stop fills one grid
                        // width: step 100, count 10 and a range of 2,000 give 0.5.
                        scaleFactor = ((double)step * stepCount / (double)(rangeMax - rangeMin));

                        freq = getXPositionFrequency(graphMargin.getLeft() - distance, rangeMin, step, stepCount, scaleFactor, graphMargin);
                    } catch (Exception e) {

                    }
                }

                // Applies the shift as a delta so the marker keeps its offset from the finger,
                // then clamps it to the visible minimum and maximum.
                selectedMarker.setFrequency(selectedMarker.getFrequency() + (freq - prevFreq));
                if (selectedMarker.getFrequency() < _settingsManager.getMin(OrientationEnum.HORIZONTAL, _activeFrequencyMergeRangeIndex - 1)) {
                    selectedMarker.setFrequency(_settingsManager.getMin(OrientationEnum.HORIZONTAL, _activeFrequencyMergeRangeIndex - 1));
                }
                if (selectedMarker.getFrequency() > _settingsManager.getMax(OrientationEnum.HORIZONTAL, _activeFrequencyMergeRangeIndex - 1)) {
                    selectedMarker.setFrequency(_settingsManager.getMax(OrientationEnum.HORIZONTAL, _activeFrequencyMergeRangeIndex - 1));
                }
                // Re-sorting keeps the marker list ordered after the move and must run before
                // updateMarkers redraws.
                _settingsManager.sortMarkers();

                updateMarkers();
            }
        }
    }

    /**
     * Opens the marker menu when markers are hidden or the program mode is 1; otherwise sends
     * message code 0 with the marker id under the key "MarkerId" to the graph handler.
     */
    private void editMarker(Marker marker) {

        if(_graphHandler != null) {
            int programMode = ProgramModeManager.getInstance().getProgramMode();
            if(!_settingsManager.getShowMarkers() || programMode == 1) {
                openMarkerMenu();
            } else {

                Message message = _graphHandler.obtainMessage(0);
                Bundle bundle = new Bundle();
                bundle.putInt("MarkerId", marker.id);
                message.setData(bundle);
                _graphHandler.sendMessage(message);
            }
        }
    }

    /**
     * Sends message code 1 to the graph handler, which decides how to edit the generator
     * frequency.
     */
    private void editTrackingGeneratorFrequency() {

        Message message = _graphHandler.obtainMessage(1);
        _graphHandler.sendMessage(message);
    }

    /**
     * Sends message code 2 to the graph handler for the generator amplitude.
     */
    private void editTrackingGeneratorAmplitude() {

        Message message = _graphHandler.obtainMessage(2);
        _graphHandler.sendMessage(message);
    }

    /**
     * Every public gesture method forwards to changeState with its points or values; pointer-only
     * events pass zero values.
     */
    public void actionDown(PointD point1) {
        changeState(ACTION_DOWN_EVENT, 0, 0, point1, null);
    }

    public void actionPointerDown(PointD point1) {
        changeState(ACTION_POINTER_DOWN_EVENT, 0, 0, point1, null);
    }

    public void actionPointerUp(PointD point1) {
        changeState(ACTION_POINTER_UP_EVENT, 0, 0, point1, null);
    }

    public void actionUp(PointD point1) {
        changeState(ACTION_UP_EVENT, 0, 0, point1, null);
    }

    /**
     * distanceX and distanceY are raw scroll distances; each line state uses one of them, the
     * vertical one negated.
     */
    public void scroll(double distanceX, double distanceY) {
        changeState(ACTION_SCROLL_EVENT, distanceX, distanceY, null, null);
    }

    /**
     * Velocities go to the fling branch of the idle states, where the vertical one is negated.
     */
    public void fling(double velocityX, double velocityY) {
        changeState(ACTION_FLING_EVENT, velocityX, velocityY, null, null);
    }

    /**
     * Both points are absolute screen coordinates; scale and scaleBegin flip y themselves where
     * needed.
     */
    public void scale(PointD point1, PointD point2) {//ABSOLUTE COORDINATES
        changeState(ACTION_SCALE_EVENT, 0, 0, point1, point2);
    }

    public void doubleTap(PointD point1) {
        changeState(ACTION_DOUBLE_TAP_EVENT, 0, 0, point1, null);
    }

    public void longPress(PointD point1) {
        changeState(ACTION_LONG_PRESS_EVENT, 0, 0, point1, null);
    }

    public void standByMode() {
        changeState(ACTION_STANDBY_EVENT, 0, 0, null, null);
    }

    /**
     * Single dispatcher for all gestures: it updates the finger count, then acts on the event
     * according to _state and may move to another state. Events are ignored before settings exist
     * or while calibration is running.
     */
    private void changeState(int event, double value1, double value2, PointD point1, PointD point2) {

        if(_settingsManager != null && !_settingsManager.getCalibrationFlag()) {
            switch (event) {
                case ACTION_DOWN_EVENT:
                    _touchCount = 1;
                    break;
                case ACTION_POINTER_DOWN_EVENT:
                    _touchCount = _touchCount + 1;
                    break;
                case ACTION_UP_EVENT:
                    _touchCount = 0;
                    _moveMarkerDistanceBuf = 0;
                    break;
                case ACTION_POINTER_UP_EVENT:
                    _touchCount = _touchCount - 1;
                    break;
                default:
                    break;
            }

            // Read once per event; the horizontal paths ignore scroll and pinch while split view
            // shows a frequency merge.
            FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
            // Fling events are handled only in these states: the up that ends a strip drag has
            // already returned to WAIT_EVENTS_STATE, while the _can*Fling flags remember which
            // strip was dragged.
            if(_state == WAIT_EVENTS_STATE || _state == WAIT_MARKER_EVENT_STATE) {
                switch (event) {
                    case ACTION_DOWN_EVENT:
                        // Any running fling or spring is cancelled and, for a fling, waited for
                        // before the new touch is interpreted.
                        stopTouchAction();

                        if (point1 != null) {

                            int programMode = ProgramModeManager.getInstance().getProgramMode();
                            // A down away from the selected marker clears it and returns to idle,
                            // while a down on it keeps the marker state so the next scroll moves
                            // it.
                            if (_settingsManager.getShowMarkers() && programMode != 1 && canEditsMarkers()) {
                                Marker marker = getSelectedMarker(point1);
                                if (_state == WAIT_MARKER_EVENT_STATE) {
                                    if (marker == null || !marker.getIsSelected()) {
                                        selectMarker(null);
                                        _state = WAIT_EVENTS_STATE;
                                    }
                                }
                            }

                            // The vertical strip is tested first, so a down in the corner where
                            // both strips overlap starts a vertical drag.
                            if (_state == WAIT_EVENTS_STATE) {
                                if (isInVerticalTouchPanel(point1)) {
                                    _state = WAIT_EVENT_ON_VERTICAL_LINE_STATE;
                                } else if (isInHorizontalTouchPanel(point1)) {
                                    _state = WAIT_EVENT_ON_HORIZONTAL_LINE_STATE;
                                }
                                // Set on every idle down, so later range-aware calls use the
                                // sub-view of the most recent touch.
                                _activeFrequencyMergeRangeIndex = getRangeIndex(point1);
                            }
                        }
                        break;
                    // Each flag is consumed on use, so one drag produces at most one fling per
                    // axis.
                    case ACTION_FLING_EVENT:
                        if (_canHorizontalFling) {
                            _canHorizontalFling = false;
                            fling(OrientationEnum.HORIZONTAL, value1);
                        }
                        if (_canVerticalFling) {
                            _canVerticalFling = false;
                            fling(OrientationEnum.VERTICAL, -value2);
                        }
                        break;
                    // Outside the marker state scroll events are ignored here, since panning needs
                    // a strip down first.
                    case ACTION_SCROLL_EVENT:

                        if (_state == WAIT_MARKER_EVENT_STATE) {
                            moveMarker(value1);
                        }

                        break;
                    // Sends a debounced TOUCH_END, selects the marker under the finger if any, and
                    // cancels running animations whether or not a marker was found.
                    case ACTION_LONG_PRESS_EVENT:
                        if (point1 != null) {

                            int programMode = ProgramModeManager.getInstance().getProgramMode();
                            if (_settingsManager.getShowMarkers() && programMode != 1 && canEditsMarkers()) {
                                if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                                    Log.i(TAG, "TOUCH_END\t\t\t\t\tACTION_LONG_PRESS_EVENT\t\t\t\t(_state == WAIT_EVENTS_STATE || _state == WAIT_MARKER_EVENT_STATE) && canEditsMarkers()");
                                }
                                sendTouchEvent(TouchEventEnum.TOUCH_END);
                                Marker marker = getSelectedMarker(point1);
                                if (marker != null) {
                                    _state = WAIT_MARKER_EVENT_STATE;
                                    selectMarker(marker);
                                }
                            }
                        }
                        stopTouchAction();
                        break;
                    // Returns to idle and clears any marker selection.
                    case ACTION_STANDBY_EVENT:
                        _state = WAIT_EVENTS_STATE;
                        selectMarker(null);
                        break;
                    // In generator mode a double tap edits the generator frequency; otherwise it
                    // edits the marker under the finger or adds one there and selects the marker
                    // state.
                    case ACTION_DOUBLE_TAP_EVENT:
                        if (point1 != null) {

                            int programMode = ProgramModeManager.getInstance().getProgramMode();
                            if (ProgramModeManager.isGenerator(programMode)) {
                                editTrackingGeneratorFrequency();
                            } else if (canEditsMarkers() && _settingsManager.getShowMarkers() && programMode != 1) {//EDIT MARKER

                                if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                                    Log.i(TAG, "TOUCH_END\t\t\t\t\tACTION_DOUBLE_TAP_EVENT\t\t\t\t(_state == WAIT_EVENTS_STATE || _state == WAIT_MARKER_EVENT_STATE) && canEditsMarkers()");
                                }
                                sendTouchEvent(TouchEventEnum.TOUCH_END);
                                Marker marker = getSelectedMarker(point1);
                                if (marker != null) {
                                    editMarker(marker);
                                } else {
                                    addMarker(point1);
                                    _state = WAIT_MARKER_EVENT_STATE;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == WAIT_EVENT_ON_HORIZONTAL_LINE_STATE) {
                switch (event) {
                    case ACTION_POINTER_DOWN_EVENT:

                        // A second finger starts a horizontal pinch only inside the horizontal
                        // strip and only outside split view.
                        if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView()) {
                            if (point1 != null)
                                if (isInHorizontalTouchPanel(point1))
                                    _state = WAIT_HORIZONTAL_SCALE_BEGIN_STATE;
                        }
                    break;
                    // Settling is posted for 100 ms later even when no drag happened, and the
                    // state is already idle when it runs.
                    case ACTION_UP_EVENT:

                        if (_scrolling) {
                            _scrolling = false;
                        }
                        _scrollStopLaunchHandler.postDelayed(_scrollStopLaunchRunnable, _scrollStopLaunchHandlerTimeOut);
                        _state = WAIT_EVENTS_STATE;
                        break;
                    // Horizontal drags are ignored in split view; otherwise the first one sends
                    // TOUCH_START and each one arms the horizontal fling.
                    case ACTION_SCROLL_EVENT:
                        if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView()) {
                            if (!_scrolling) {
                                _scrolling = true;
                                scrollStart();
                            }

                            _canHorizontalFling = true;
                            scroll(OrientationEnum.HORIZONTAL, value1);
                        }
                        break;
                    // Unlike the idle branch, no TOUCH_END is sent here before selecting.
                    case ACTION_LONG_PRESS_EVENT:
                        if (point1 != null) {

                            int programMode = ProgramModeManager.getInstance().getProgramMode();
                            if (_settingsManager.getShowMarkers() && programMode != 1 && canEditsMarkers()) {
                                Marker marker = getSelectedMarker(point1);
                                if (marker != null) {
                                    _state = WAIT_MARKER_EVENT_STATE;
                                    selectMarker(marker);
                                }
                            }
                        }
                        stopTouchAction();
                        break;
                    case ACTION_DOUBLE_TAP_EVENT:
                        if (point1 != null) {
                            int programMode = ProgramModeManager.getInstance().getProgramMode();
                            if(ProgramModeManager.isGenerator(programMode)) {
                                editTrackingGeneratorFrequency();
                            } else if (canEditsMarkers() && _settingsManager.getShowMarkers() && programMode != 1) {
                                Marker marker = getSelectedMarker(point1);
                                if(marker != null) {
                                    editMarker(marker);
                                } else {
                                    addMarker(point1);
                                    _state = WAIT_MARKER_EVENT_STATE;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == WAIT_EVENT_ON_VERTICAL_LINE_STATE) {
                switch (event) {
                    case ACTION_POINTER_DOWN_EVENT:

                        // A vertical pinch needs vertical scaling enabled in settings and a second
                        // finger inside the vertical strip.
                        if(_settingsManager.getVerticalScaleEnable()) {
                            if (point1 != null)
                                if (isInVerticalTouchPanel(point1))
                                    _state = WAIT_VERTICAL_SCALE_BEGIN_STATE;
                        }

                        break;
                    case ACTION_UP_EVENT:

                        if (_scrolling) {
                            _scrolling = false;
                        }

                        // Runs the vertical settle on its own thread, so spring's busy-wait of up
                        // to 800 ms does not block the caller.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                scrollStop(OrientationEnum.VERTICAL);
                            }
                        });
                        thread.start();

                        _state = WAIT_EVENTS_STATE;
                        break;
                    case ACTION_SCROLL_EVENT:
                        if (!_scrolling) {
                            _scrolling = true;

                            if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                                Log.i(TAG, "TOUCH_START\t\t\t\tACTION_SCROLL_EVENT\t\t\t\t_state == WAIT_EVENT_ON_VERTICAL_LINE_STATE && !_scrolling");
                            }
                            scrollStart();
                        }

                        _canVerticalFling = true;
                        // Screen y grows downward, so the vertical distance is negated before it
                        // moves the amplitude axis.
                        scroll(OrientationEnum.VERTICAL, -value2);
                        break;
                    case ACTION_DOUBLE_TAP_EVENT:
                        if (point1 != null) {
                            int programMode = ProgramModeManager.getInstance().getProgramMode();
                            if(ProgramModeManager.isGenerator(programMode)) {
                                editTrackingGeneratorAmplitude();
                            } else if (canEditsMarkers() && _settingsManager.getShowMarkers() && programMode != 1) {

                                if(_settingsManager != null && _settingsManager.TOUCH_EVENTS_LOG_ENABLE) {
                                    Log.i(TAG, "TOUCH_END\t\t\t\t\tACTION_DOUBLE_TAP_EVENT\t\t\t\t_state == WAIT_EVENT_ON_HORIZONTAL_LINE_STATE && !_scrolling");
                                }
                                sendTouchEvent(TouchEventEnum.TOUCH_END);

                                Marker marker = getSelectedMarker(point1);
                                if(marker != null) {
                                    editMarker(marker);
                                } else {
                                    addMarker(point1);
                                    _state = WAIT_MARKER_EVENT_STATE;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
                switch (event) {
                    case ACTION_POINTER_DOWN_EVENT:
                        _state = HORIZONTAL_TOUCH_OVERFLOW_STATE;
                        break;
                    case ACTION_POINTER_UP_EVENT:
                        _state = WAIT_EVENT_ON_HORIZONTAL_LINE_STATE;
                        break;
                    case ACTION_SCALE_EVENT:

                        // Horizontal pinches do not start in split view; the state then stays here
                        // until a pointer lifts.
                        if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView()) {
                            if (point1 != null && point2 != null) {
                                scaleBegin(OrientationEnum.HORIZONTAL, _settingsManager.getStepped(OrientationEnum.HORIZONTAL), point1, point2);
                                _canHorizontalFling = false;
                                _state = WAIT_HORIZONTAL_SCALE_EVENT_STATE;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == WAIT_VERTICAL_SCALE_BEGIN_STATE) {
                switch (event) {
                    case ACTION_POINTER_DOWN_EVENT:
                        _state = VERTICAL_TOUCH_OVERFLOW_STATE;
                        break;
                    case ACTION_POINTER_UP_EVENT:
                        _state = WAIT_EVENT_ON_VERTICAL_LINE_STATE;
                        break;
                    case ACTION_SCALE_EVENT:
                        if (point1 != null && point2 != null) {
                            scaleBegin(OrientationEnum.VERTICAL, _settingsManager.getStepped(OrientationEnum.VERTICAL), point1, point2);
                            _canVerticalFling = false;
                            _state = WAIT_VERTICAL_SCALE_EVENT_STATE;
                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == WAIT_HORIZONTAL_SCALE_EVENT_STATE) {
                switch (event) {
                    case ACTION_POINTER_DOWN_EVENT:
                        _state = HORIZONTAL_TOUCH_OVERFLOW_STATE;
                        break;
                    case ACTION_POINTER_UP_EVENT:
                        scaleEnd(OrientationEnum.HORIZONTAL, _settingsManager.getStepped(OrientationEnum.HORIZONTAL));
                        _state = WAIT_EVENT_ON_HORIZONTAL_LINE_STATE;
                        break;
                    case ACTION_SCALE_EVENT:
                        if (point1 != null && point2 != null) {
                            if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView()) {
                                scale(OrientationEnum.HORIZONTAL, _settingsManager.getStepped(OrientationEnum.HORIZONTAL), point1, point2);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == WAIT_VERTICAL_SCALE_EVENT_STATE) {
                switch (event) {
                    case ACTION_POINTER_DOWN_EVENT:
                        _state = VERTICAL_TOUCH_OVERFLOW_STATE;
                        break;
                    case ACTION_POINTER_UP_EVENT:
                        scaleEnd(OrientationEnum.VERTICAL, _settingsManager.getStepped(OrientationEnum.VERTICAL));
                        _state = WAIT_EVENT_ON_VERTICAL_LINE_STATE;
                        break;
                    case ACTION_SCALE_EVENT:
                        if (point1 != null && point2 != null) {
                            scale(OrientationEnum.VERTICAL, _settingsManager.getStepped(OrientationEnum.VERTICAL), point1, point2);

                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == HORIZONTAL_TOUCH_OVERFLOW_STATE) {
                switch (event) {
                    case ACTION_UP_EVENT:
                        _state = WAIT_EVENTS_STATE;
                        break;
                    case ACTION_POINTER_UP_EVENT:
                        if (_touchCount == 2) {
                            _state = WAIT_HORIZONTAL_SCALE_BEGIN_STATE;
                        }
                        break;
                    default:
                        break;
                }
            } else if(_state == VERTICAL_TOUCH_OVERFLOW_STATE) {
                switch (event) {
                    case ACTION_UP_EVENT:
                        _state = WAIT_EVENTS_STATE;
                        break;
                    case ACTION_POINTER_UP_EVENT:
                        if (_touchCount == 2) {
                            _state = WAIT_VERTICAL_SCALE_BEGIN_STATE;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Finds the marker under a screen point. Outside split view it searches the graph margin; in
     * split view it walks the sub-views row by row and searches only the one containing the point,
     * passing its 0-based range index. Any exception is logged and yields null.
     */
    private Marker getSelectedMarker(PointD point1) {

        Marker marker = null;

        try {

            FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
            int length = 1;
            if(frequencyMerge != null) {
                length = frequencyMerge.ranges.size();
            }

            if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView() || length <= 1) {

                Margin graphMargin = _settingsManager.getGraphMargin();
                marker = getSelectedMarker(new PointD(point1.x, _height - point1.y), graphMargin, -1);
            } else {

                Margin totalMargin = _settingsManager.getTotalMargin();
                if(totalMargin == null) return null;

                // Same two-row, ceil(n/2)-column layout as moveMarker; i counts sub-views from 1,
                // and the break leaves the inner loop once every range has been placed.
                int cols = Math.round(length / 2) + (length % 2 == 0 ? 0 : 1);
                int rows = 2;
                int i = 0;
                for(int row = 0; row < rows && marker == null; row++) {
                    for (int col = 0; col < cols && marker == null; col++) {

                        i++;
                        if (i > length)
                            break;

                        Margin subViewMargin = new Margin();
                        subViewMargin.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols) * col);
                        subViewMargin.setRight(subViewMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols));
                        subViewMargin.setTop(totalMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows) * row);
                        subViewMargin.setBottom(subViewMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows));

                        Margin graphMargin = Util.recalculateGraphMargin(subViewMargin, _settingsManager);

                        PointD point = new PointD(point1.x, _height - point1.y);

                        boolean isInArea = isInArea(point, graphMargin.getLeft(), graphMargin.getRight(), graphMargin.getTop(), graphMargin.getBottom());
                        if (isInArea) {
                            marker = getSelectedMarker(point, graphMargin, i - 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        return marker;
    }

    /**
     * Chooses the marker nearest the point among label hits and marker-line hits, sharing one
     * running distance. A label counts (view style 0) when x lies between label.x - 75 - 20 dp and
     * label.x + 20 dp, measured from label.x - 37.5; a line counts within 40 dp of the marker's x.
     * Example: lines at 300 and 320 with a touch at 315 give distances 15 and 5, so the second
     * wins.
     */
    private Marker getSelectedMarker(PointD point1, Margin graphMargin, int mergeRangeIndex) {

        int point0Delta = dpToPx(20);
        int pointDelta = dpToPx(40);

        Marker selectedMarker = null;
        try {

            double delta = Double.MAX_VALUE;

            ArrayList<Marker> markers = _settingsManager.getMarkers();
            for (int i = 0; i < markers.size(); i++) {

                Marker marker = markers.get(i);

                if(marker.label != null) {

                    if(_settingsManager.getMarkerViewStyle() == 0) {
                        boolean isInLabelArea = isInArea(point1, marker.label.x - 75 - point0Delta, marker.label.x + point0Delta, graphMargin.getTop(), graphMargin.getBottom());
                        if (isInLabelArea) {

                            double markerDelta = Math.abs((marker.label.x - 37.5) - point1.x);
                            if (markerDelta < delta) {
                                delta = markerDelta;
                                selectedMarker = marker;
                            }
                        }
                    }
                }

                // In split view the stored virtual frequency is converted to real before placing
                // it in its range.
                long freq = marker.getFrequency();
                FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
                if(frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView()) {
                    freq = Util.virtualFrequencyToReal(_settingsManager, marker.getFrequency());
                }

                int length = 1;
                if(frequencyMerge != null) {
                    length = frequencyMerge.ranges.size();
                }

                double freqX;
                // Outside split view the shared axis mapping gives the x position; in split view
                // the position comes from the range's own start and a scale factor that makes the
                // range fill the sub-view.
                if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView() || length <= 1) {
                    freqX = getValueXPosition(freq);
                } else {

                    long rangeMin = 0;

                    long step = _settingsManager.getDefaultStep().x;
                    double stepCount = _settingsManager.getDefaultStepCount().x;
                    double scaleFactor = 0;
                    try {
                        FrequencyMergeRange range = frequencyMerge.ranges.get(mergeRangeIndex);
                        rangeMin = range.getStart();
                        long rangeMax = range.getStop();
                        scaleFactor = ((double)step * stepCount / (double)(rangeMax - rangeMin));
                    } catch (Exception e) {

                    }

                    freqX = getValueXPosition(freq, rangeMin, step, stepCount, scaleFactor, graphMargin);
                }

                boolean isInPointArea = isInArea(point1, freqX - pointDelta, freqX + pointDelta, graphMargin.getTop(), graphMargin.getBottom());
                if(isInPointArea) {
                    double markerDelta = Math.abs(freqX - point1.x);
                    if(markerDelta < delta) {
                        delta = markerDelta;
                        selectedMarker = marker;
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        return selectedMarker;
    }

    /**
     * Clears every selection, then selects the first marker whose id matches, redrawing once in
     * either case; a null argument just clears all. Runs under _lock, the lock getSelectedMarker()
     * also takes.
     */
    private void selectMarker(Marker selectedMarker) {
        synchronized (_lock) {

            ArrayList<Marker> markers = _settingsManager.getMarkers();
            for (int i = 0; i < markers.size(); i++) {

                Marker marker = markers.get(i);
                setMarkerSelection(marker, false);
            }

            for (int i = 0; i < markers.size(); i++) {

                Marker marker = markers.get(i);
                if (selectedMarker != null && selectedMarker.id == marker.id) {
                    setMarkerSelection(marker, true);
                    updateMarkers();
                    return;
                }
            }

            updateMarkers();
        }
    }

    /**
     * Sets the selection flag on the marker itself, which getSelectedMarker() reads back.
     */
    @Override
    protected void setMarkerSelection(Marker marker, boolean value) {
        marker.setIsSelected(value);
    }

    /**
     * Returns the first marker flagged as selected, or null when there is none, settings are
     * missing or reading the list fails.
     */
    private Marker getSelectedMarker() {

        synchronized (_lock) {

            if(_settingsManager != null) {
                try {
                    ArrayList<Marker> markers = _settingsManager.getMarkers();
                    if (markers != null) {
                        for (int i = 0; i < markers.size(); i++) {

                            Marker marker = markers.get(i);
                            if (marker.getIsSelected())
                                return marker;
                        }
                    }
                } catch (Exception e) {

                }
            }

            return null;
        }
    }

    /**
     * Marker editing is refused in program mode 4 and while auto peak, auto signal tracking or
     * auto multi-peak is on.
     */
    private boolean canEditsMarkers() {

        return ProgramModeManager.getInstance().getProgramMode() != 4
                && !_settingsManager.getAutoPeak()
                && !_settingsManager.getAutoSignalTrack()
                && !_settingsManager.getAutoMultiPeak();
    }

    private boolean isInHorizontalTouchPanel(PointD point1) {

        return isTouchPanel(point1, OrientationEnum.HORIZONTAL);
    }

    private boolean isInVerticalTouchPanel(PointD point1) {

        return isTouchPanel(point1, OrientationEnum.VERTICAL);
    }

    /**
     * Tests the point against one axis strip of the single view, or, in split view, against the
     * strip of each sub-view in turn, returning true on the first hit.
     */
    private boolean isTouchPanel(PointD point1, int orientation) {

        Margin totalMargin = _settingsManager.getTotalMargin();
        if(totalMargin == null) return false;

        PointD point = new PointD(point1.x, _height - point1.y);

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
        int length = 1;
        if(frequencyMerge != null) {
            length = frequencyMerge.ranges.size();
        }
        if(frequencyMerge == null || !_settingsManager.getFrequencyMergesSplitView() || length == 1) {

            return isInTouchPanel(_settingsManager.getGraphMargin(), point, orientation);
        } else {

            int cols = Math.round(length / 2) + (length % 2 == 0 ? 0 : 1);
            int rows = 2;
            int i = 0;
            for(int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {

                    i++;
                    if (i > length)
                        break;

                    Margin subViewMargin = new Margin();
                    subViewMargin.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols) * col);
                    subViewMargin.setRight(subViewMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols));
                    subViewMargin.setTop(totalMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows) * row);
                    subViewMargin.setBottom(subViewMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows));

                    Margin graphMargin = Util.recalculateGraphMargin(subViewMargin, _settingsManager);

                    if(isInTouchPanel(graphMargin, point, orientation)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * The horizontal strip spans the graph width from 5% of the graph height below the bottom edge
     * to 20% above it; with bottom 100 and top 500 that is y 80 to 180. The vertical strip spans
     * the full height from 5% of the width left of the left edge to 10% right of it; with left 50
     * and right 1,050 that is x 0 to 150.
     */
    private boolean isInTouchPanel(Margin graphMargin, PointD point, int orientation){

        if(orientation == OrientationEnum.HORIZONTAL) {
            if (graphMargin != null) {

                double left = graphMargin.getLeft();
                double right = graphMargin.getRight();
                double top = graphMargin.getBottom() - ((graphMargin.getTop() - graphMargin.getBottom()) * 0.05);
                double bottom = graphMargin.getBottom() + ((graphMargin.getTop() - graphMargin.getBottom()) * 0.2);

                return isInArea(point, left, right, top, bottom);
            }
        } else {
            if (graphMargin != null) {

                double left = graphMargin.getLeft() - ((graphMargin.getRight() - graphMargin.getLeft()) * 0.05);
                double right = graphMargin.getLeft() + ((graphMargin.getRight() - graphMargin.getLeft()) * 0.1);
                double bottom = graphMargin.getBottom();
                double top = graphMargin.getTop();

                return isInArea(point, left, right, bottom, top);
            }
        }

        return false;
    }

    /**
     * Returns the 1-based index of the split-view sub-view containing the screen point, or -1 when
     * split view is off, there is at most one range, there is no total margin or no sub-view is
     * hit. The whole sub-view counts, not just its inner graph margin.
     */
    private int getRangeIndex(PointD point) {

        int result = -1;

        FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
        int length = 1;
        if(frequencyMerge != null) {
            length = frequencyMerge.ranges.size();
        }
        if(frequencyMerge != null && _settingsManager.getFrequencyMergesSplitView() && length > 1) {

            Margin totalMargin = _settingsManager.getTotalMargin();
            if(totalMargin == null) return result;

            int cols = Math.round(length / 2) + (length % 2 == 0 ? 0 : 1);
            int rows = 2;
            int i = 0;
            for(int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {

                    i++;
                    if (i > length)
                        break;

                    Margin subViewMargin = new Margin();
                    subViewMargin.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols) * col);
                    subViewMargin.setRight(subViewMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / cols));
                    subViewMargin.setTop(totalMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows) * row);
                    subViewMargin.setBottom(subViewMargin.getTop() - ((totalMargin.getTop() - totalMargin.getBottom()) / rows));

                    PointD p = new PointD(point.x, _height - point.y);
                    boolean isInArea = isInArea(p,subViewMargin.getLeft(), subViewMargin.getRight(), subViewMargin.getTop(), subViewMargin.getBottom());
                    if(isInArea)  {
                        return i;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sets the receiver of touch start and end notices; passing null stops both from being
     * delivered.
     */
    public void initTouchEventHandler(Handler handler) {
        _touchEventHandler = handler;
    }

    // 0 - touch start is sent at once; any other event is sent as a delayed touch end
    private void sendTouchEvent(int event) {

        // TOUCH_START goes out at once and cancels a pending end; every other event re-arms the
        // 300 ms end timer, so ends at 0 ms and 200 ms produce one TOUCH_END at 500 ms.
        if (event == TouchEventEnum.TOUCH_START) {
            _sendTouchEndEventHandler.removeCallbacks(_sendTouchEndEventRunnable);
            if (_touchEventHandler != null) {
                _touchEventHandler.sendEmptyMessage(event);
            }
        } else {
            _sendTouchEndEventHandler.removeCallbacks(_sendTouchEndEventRunnable);
            _sendTouchEndEventHandler.postDelayed(_sendTouchEndEventRunnable, SEND_TOUCH_END_EVENT_TASK_TIME_OUT);
        }
    }

    /**
     * Converts density-independent units to pixels through the shared GuiGeometryUtil instance;
     * used for the marker hit widths.
     */
    private int dpToPx(int dp) {
        return GuiGeometryUtil.getInstance().dpToPx(dp);
    }
}
