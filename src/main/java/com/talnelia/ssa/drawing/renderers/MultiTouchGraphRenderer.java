/*
 * Turns touch gestures on a two-axis graph into pans, flings and pinch zooms of each axis, and
 * into selecting, dragging, editing and adding markers. Every public gesture method forwards to
 * changeState, a state machine driven by _state and a finger count that decides which of those
 * actions a gesture performs. Pans convert pixel distances into a new axis minimum through
 * _settingsManager, and releases, pinch ends and fling ends finish in spring, which animates
 * minimum and scale factor toward a clamped or step-aligned target by polling the wall clock.
 * Flings run on their own thread and share the volatile _needStopTouchAction flag with
 * stopTouchAction and spring, so a new touch can cut an animation short. A handler set through
 * initTouchEventHandler receives message 0 when a gesture starts and message 1 about 300 ms after
 * it ends, unless a new start cancels that pending end first.
 */
package com.talnelia.ssa.drawing.renderers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnelia.ssa.drawing.data.PointD;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.renderers.data.FrequencyMerge;
import com.talnelia.ssa.drawing.renderers.data.Marker;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.drawing.renderers.threads.FlingParamThread;
import com.talnelia.ssa.utils.Util;

import java.util.ArrayList;
import java.util.Date;

public class MultiTouchGraphRenderer extends CalibrationGraphRenderer {

    /**
     * Event codes passed to changeState; ACTION_DOWN_EVENT's value 0 is also the "touch started"
     * message that sendTouchEvent sends.
     */
    private static final int ACTION_DOWN_EVENT = 0;
    private static final int ACTION_POINTER_DOWN_EVENT = 1;
    private static final int ACTION_UP_EVENT = 2;
    private static final int ACTION_POINTER_UP_EVENT = 3;
    private static final int ACTION_SCROLL_EVENT = 4;
    private static final int ACTION_FLING_EVENT = 5;
    private static final int ACTION_SCALE_EVENT = 6;
    private static final int ACTION_LONG_PRESS_EVENT = 7;
    private static final int ACTION_STANDBY_EVENT = 8;
    private static final int ACTION_DOUBLE_TAP_EVENT = 9;
    /**
     * Milliseconds between a request to report touch end and the actual sending of message 1 to
     * the touch handler.
     */
    private static final long SEND_TOUCH_END_EVENT_TASK_TIME_OUT = 300;
    /**
     * Current gesture state, always one of the *_STATE constants below; it starts idle
     * (WAIT_EVENTS_STATE).
     */
    protected int _state = 0;
    /**
     * Fingers currently down as counted by changeState; the overflow states compare it with 2
     * after a finger lifts.
     */
    private int _touchCount = 0;
    /**
     * True from the first scroll event on an axis panel until the lift, so the start message and
     * scrollStart fire once per pan.
     */
    private boolean _scrolling = false;
    /**
     * Armed by a pan on that axis and consumed by the next fling event, so a fling only moves an
     * axis that was being panned; beginning a pinch disarms it.
     */
    private boolean _canHorizontalFling = false;
    private boolean _canVerticalFling = false;
    /**
     * Length in ms of the constant-velocity fling phase; with 0 that phase ends on its first pass
     * after the clock advances, leaving only the decelerating phase.
     */
    private long _freeFlingTime = 0;
    /**
     * Length in ms of the decelerating fling phase, during which the applied velocity falls
     * linearly from full to zero.
     */
    private long _stopFlingTime = 800;
    /**
     * Cross-thread cancel request: stopTouchAction sets it, the fling loops and spring poll it,
     * and each of them clears it when it finishes.
     */
    private volatile boolean _needStopTouchAction = false;
    /**
     * Most recently started fling thread; stopTouchAction joins it and spring compares it with the
     * current thread.
     */
    private volatile Thread _flingThread;
    /**
     * Pixel distance passed to scroll(int, double) that has not yet been applied to the axis
     * minimum.
     */
    private double _distanceBuf = 0;
    private long _lastScrollUpdate = 0;
    /**
     * scroll applies a buffered distance under one pixel only once this many ms have passed since
     * the last applied update.
     */
    private final long _lastScrollUpdateTimeOutInMilliseconds = 10;
    /**
     * The fling loops hand a buffered move to scroll at least this often, even when it is smaller
     * than their size threshold.
     */
    private final long _lastFlingUpdateTimeOutInMilliseconds = 20;
    /**
     * Marker drag counterpart of _distanceBuf and _lastScrollUpdate, with a 2-pixel threshold and
     * the 10 ms timeout below; ACTION_UP clears the buffer.
     */
    private double _moveMarkerDistanceBuf = 0;
    private long _moveMarkerLastUpdate = 0;
    private final long _moveMarkerLastUpdateTimeOutInMilliseconds = 10;
    /**
     * Duration in ms of the linear spring used after stepped pans.
     */
    private long _springTime = 200;
    /**
     * Duration in ms of the oscillating spring; the cosine in getSinPercent completes
     * _springOscillationsCount half-cycles in that time, so 2 gives one full swing.
     */
    private long _springOscillationsTime = 800;
    private int _springOscillationsCount = 2;
    /**
     * Receives the start and end messages; stays null until initTouchEventHandler is called, and
     * sends are skipped while it is null.
     */
    private Handler _touchEventHandler;
    /**
     * Created by the no-argument Handler constructor, so it posts to the Looper of the thread that
     * builds the renderer; it is used only to post and cancel the delayed end message.
     */
    private final Handler _sendTouchEndEventHandler;

    /**
     * Gesture states: WAIT_EVENTS is idle; the LINE states mean one finger went down on an axis
     * panel; SCALE_BEGIN waits for the first pinch event after a second finger; SCALE_EVENT
     * applies pinches; OVERFLOW is entered when another finger lands during a pinch; WAIT_MARKER
     * means a marker is selected.
     */
    private static final int WAIT_EVENTS_STATE = 0;
    private static final int WAIT_EVENT_ON_HORIZONTAL_LINE_STATE = 1;
    private static final int WAIT_EVENT_ON_VERTICAL_LINE_STATE = 2;
    private static final int WAIT_HORIZONTAL_SCALE_EVENT_STATE = 3;
    private static final int WAIT_VERTICAL_SCALE_EVENT_STATE = 4;
    private static final int WAIT_HORIZONTAL_SCALE_BEGIN_STATE = 5;
    private static final int WAIT_VERTICAL_SCALE_BEGIN_STATE = 6;
    private static final int HORIZONTAL_TOUCH_OVERFLOW_STATE = 7;
    private static final int VERTICAL_TOUCH_OVERFLOW_STATE = 8;
    private static final int WAIT_MARKER_EVENT_STATE = 9;
    /**
     * Spring curves: LINE_ALGORITHM uses getLinearPercent over _springTime, SIN_ALGORITHM uses
     * getSinPercent over _springOscillationsTime.
     */
    private static int LINE_ALGORITHM = 0;
    private static int SIN_ALGORITHM = 1;

    public MultiTouchGraphRenderer(Context context) {
        super(context);

        _sendTouchEndEventHandler = new Handler();
        // The runnable checks _touchEventHandler when it runs rather than when it is posted, so a
        // handler installed after construction still gets end messages.
        _sendTouchEndEventRunnable = new Runnable() {
            @Override
            public void run() {
                if (_touchEventHandler != null) {
                    _touchEventHandler.sendEmptyMessage(1);
                }
            }
        };

        // Seeds the pinch reference points so the scale fields are not null before the first
        // scaleBegin.
        _scaleLastPoint1 = new PointD(0.0, 0.0);
        _scaleLastPoint2 = new PointD(0.0, 0.0);
        _startScaleValue1 = new PointL(0, 0);
        _startScaleValue2 = new PointL(0, 0);
    }

    /**
     * One runnable instance is both posted and removed, which lets removeCallbacks in
     * sendTouchEvent cancel a pending end message.
     */
    private Runnable _sendTouchEndEventRunnable;

    /**
     * Snapshot taken in scaleBegin: the step, the minimum (horizontal) or maximum (vertical), and
     * the scale factor at pinch start; scale and scaleEnd use them to bound and choose the next
     * step. _tempScaleFactor follows the pinch even when stepped mode declines to store it.
     */
    private long _previousStep;
    private long _previousStepMin;
    private double _previousStepScale;
    private double _tempScaleFactor;
    /**
     * Finger positions in pixels from the previous applied pinch event; each new event is measured
     * against them, so zoom ratios compound event by event.
     */
    private PointD _scaleLastPoint1;
    private PointD _scaleLastPoint2;

    private void scrollStart() {
        sendTouchEvent(ACTION_DOWN_EVENT);
    }

    /**
     * Axis values under each finger when the pinch began, taken from getXPositionFrequency and
     * getYPositionAmplitude; in stepped mode one of them is pinned to the range edge.
     */
    private PointL _startScaleValue1;
    private PointL _startScaleValue2;

    /**
     * Converts a pixel distance into a shift of the axis minimum while keeping the span. delta is
     * pixels per axis unit: a 1000-pixel axis with step 10, step count 10 and scale factor 1 gives
     * stepInUnit 100 and delta 10, so a 25-pixel distance gives round(2.5) = 3 units added to the
     * minimum.
     */
    private void scroll(int orientation, double distance) {
        _distanceBuf += distance;
        long now = new Date().getTime();
        // Skips small, rapid updates, leaving the distance buffered so it is applied by a later
        // call.
        if (Math.abs(_distanceBuf) < 1.0 && (now - _lastScrollUpdate < _lastScrollUpdateTimeOutInMilliseconds))
            return;

        // Puts tracing on standby while the horizontal axis moves, unless the trace state equals
        // WAIT_HORIZONTAL_SCALE_BEGIN_STATE's value.
        if (isTracing() && orientation == OrientationEnum.HORIZONTAL) {
            int traceState = getTraceState();
            if (traceState != WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
                standByTracing();
            }
        }

        // Takes the whole buffer; any fraction of a unit lost in the rounding below is dropped
        // rather than carried over.
        double rest = _distanceBuf;
        _distanceBuf = 0;

        _lastScrollUpdate = new Date().getTime();

        long step = _settingsManager.getDefaultStep(orientation);
        double stepCount = _settingsManager.getDefaultStepCount(orientation);
        double scaleFactor = _settingsManager.getScaleFactor(orientation);

        // Pixel extent of the axis: left to right margin horizontally, bottom to top margin
        // vertically.
        double min = orientation == OrientationEnum.HORIZONTAL ? _absMargin.left : _absMargin.bottom;
        double max = orientation == OrientationEnum.HORIZONTAL ? _absMargin.right : _absMargin.top;
        // Visible span in axis units: the default span divided by the current zoom factor.
        long stepInUnit = Math.round((step * stepCount) / scaleFactor);
        double delta = ((max - min) / stepInUnit);
        long incrementRaw = Math.round(rest / delta);

        long oldMin = _settingsManager.getMin(orientation);
        long min_ = oldMin + incrementRaw;
        // The span kept during the shift comes from the stored max minus min, not from stepInUnit.
        long spread = _settingsManager.getMax(orientation) - _settingsManager.getMin(orientation);
        long amplitudeMin = _settingsManager.getMinLimit(orientation);
        long amplitudeMax = _settingsManager.getMaxLimit(orientation);
        long stp = _settingsManager.getStep(orientation);

        // With an active frequency merge that has ranges, the horizontal limits become the first
        // range's start and the last range's stop, converted by Util.realFrequencyToVirtual.
        if (orientation == OrientationEnum.HORIZONTAL) {
            if (_settingsManager.getActiveFrequencyMerge() != null) {
                FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
                if (frequencyMerge.ranges != null && frequencyMerge.ranges.size() > 0) {
                    long minFrequency = frequencyMerge.ranges.get(0).getStart();
                    long maxFrequency = frequencyMerge.ranges.get(frequencyMerge.ranges.size() - 1).getStop();
                    amplitudeMin = Util.realFrequencyToVirtual(_settingsManager, minFrequency);
                    amplitudeMax = Util.realFrequencyToVirtual(_settingsManager, maxFrequency);
                }
            }
        }

        // Lets a pan overshoot each limit by one step, which scrollStop later pulls back. With
        // limit 0 and step 5, a minimum of -12 becomes -5, and an upper overshoot is capped the
        // same way, measured on min plus span.
        if (min_ < amplitudeMin - stp) {
            min_ = amplitudeMin - stp;
        } else if (min_ + spread > amplitudeMax + stp) {
            min_ = amplitudeMax + stp - spread;
        }

        // The horizontal minimum is never stored below zero, which overrides the lower overshoot
        // allowance.
        if (orientation == OrientationEnum.HORIZONTAL && min_ < 0) {
            min_ = 0;
        }

        _settingsManager.setMin(orientation, min_);
        updateCoordinateSystemGrid(false);
    }

    private void scrollStop(int orientation) {
        scrollStop(orientation, false);
    }

    /**
     * Computes where the axis should come to rest after a pan or fling, pulling the minimum back
     * inside the limits, aligning it to the step grid in stepped mode, and then springing there or
     * setting it directly. It also runs on the fling thread, at the end of a fling.
     */
    private void scrollStop(int orientation, boolean immediately) {
        _distanceBuf = 0;

        double step = _settingsManager.getDefaultStep(orientation);
        double stepCount = _settingsManager.getDefaultStepCount(orientation);
        double scaleFactor_ = _settingsManager.getScaleFactor(orientation);

        long min_ = _settingsManager.getMin(orientation);
        long amplitudeMin = _settingsManager.getMinLimit(orientation);
        long amplitudeMax = _settingsManager.getMaxLimit(orientation);

        long stepInUnit = Math.round((step * stepCount) / scaleFactor_);
        // Clamps the resting minimum to [amplitudeMin, amplitudeMax - stepInUnit]; for example, an
        // overshoot to -5 with a lower limit of 0 comes back to 0.
        long black = min_;
        if (min_ < amplitudeMin) {
            black = amplitudeMin;
        } else if (min_ + stepInUnit > amplitudeMax) {
            black = amplitudeMax - stepInUnit;
        }

        boolean stepped = _settingsManager.getStepped(orientation);
        if (stepped) {
            // The alignment step is capped at the axis step. value is the remainder of the minimum
            // (horizontal) or of the stored maximum (vertical) by that step.
            double stepValueLong = _settingsManager.getAmplitudeStepValueLongValue();
            stepValueLong = stepValueLong > _settingsManager.getStep(orientation) ? _settingsManager.getStep(orientation) : stepValueLong;
            double max = _settingsManager.getMax(orientation);
            double value = orientation == OrientationEnum.HORIZONTAL ? black % stepValueLong : max % stepValueLong;
            double top = black + stepInUnit;

            // At the lower limit, the minimum moves down by the remainder of either itself
            // (horizontal) or the limit plus span (vertical).
            if (black == amplitudeMin) {
                max = amplitudeMin + stepInUnit;
                value = orientation == OrientationEnum.HORIZONTAL ? black % stepValueLong : max % stepValueLong;
                black -= value;
            } else if (black == amplitudeMax - stepInUnit) {
                // kept at the upper limit
            } else {
                // Java's % keeps the sign of the dividend, so negative positions give negative
                // remainders and the rounding compares absolute values. A remainder of -7 with
                // step 10 is past half, so black moves down by 3, reaching the next multiple
                // below.
                if (top <= 0) {
                    if (Math.abs(value) < Math.abs(stepValueLong / 2)) {
                        black -= value;
                    } else {
                        black -= stepValueLong - Math.abs(value);
                    }
                } else {
                    // Rounds to the nearer multiple: with step 10, a horizontal minimum of 23 has
                    // remainder 3 and drops to 20, while 27 has remainder 7 and rises by 3 to 30.
                    if (Math.abs(value) < Math.abs(stepValueLong / 2)) {
                        black -= value;
                    } else {
                        black += stepValueLong - value;
                    }
                }
            }

            // Rounding can push the window past the upper limit, so the span is recomputed and the
            // minimum clamped again before the linear spring.
            stepInUnit = Math.round((step * stepCount) / scaleFactor_);
            if (black + stepInUnit > amplitudeMax) {
                black = amplitudeMax - stepInUnit;
            }
            spring(orientation, false, LINE_ALGORITHM, black, scaleFactor_);
        } else {
            // Non-stepped axes ease back with the oscillating spring unless an immediate stop was
            // requested, in which case the target is written without animation.
            if (!immediately) {
                spring(orientation, false, SIN_ALGORITHM, black, scaleFactor_);
            } else {
                _settingsManager.setScaleFactor(orientation, scaleFactor_);
                _settingsManager.setMin(orientation, black);
            }
        }

        sendMinChangedMessage(orientation, true);

        if (isTracing() && orientation == OrientationEnum.HORIZONTAL) {
            int traceState = getTraceState();
            if (traceState == WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
                restartTracing();
            }
        }
        // Persists the final settings; vertical moves also refresh attenuation before the delayed
        // end message is queued.
        _settingsManager.saveSettings();
        if(orientation == OrientationEnum.VERTICAL){
            _settingsManager.updateAttenuation(true);
        }
        sendTouchEvent(1);
    }

    /**
     * Starts a fling that keeps panning the axis after the finger leaves. Stepped axes, axes
     * already at or beyond a limit, and velocities under 200 in magnitude only queue the end
     * message.
     */
    private void fling(int orientation, double velocityBack) {

        boolean stepped = _settingsManager.getStepped(orientation);
        if (stepped) {
            sendTouchEvent(1);
            return;

        } else {
            double min_ = _settingsManager.getMin(orientation);
            double step = _settingsManager.getDefaultStep(orientation);
            double stepCount = _settingsManager.getDefaultStepCount(orientation);
            double scaleFactor_ = _settingsManager.getScaleFactor(orientation);

            double amplitudeMin = _settingsManager.getMinLimit(orientation);
            double amplitudeMax = _settingsManager.getMaxLimit(orientation);

            double stepInUnit = (step * stepCount) / scaleFactor_;
            // Cleared before any early return, so an older stop request cannot cancel this fling
            // or a later spring.
            _needStopTouchAction = false;

            if (min_ <= amplitudeMin || min_ + stepInUnit >= amplitudeMax) {
                sendTouchEvent(1);
                return;
            }

            if (Math.abs(velocityBack) < 200) {
                sendTouchEvent(1);
                return;
            }

            if (isTracing() && orientation == OrientationEnum.HORIZONTAL) {
                int traceState = getTraceState();
                if (traceState != WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
                    standByTracing();
                }
            }

            // The runnable carries the orientation and velocity; its loops call scroll on this
            // background thread and re-read min_ after each step so the limit check sees the
            // latest stored value.
            Thread t = new Thread(new FlingParamThread(orientation, velocityBack * 1.0) {
                public void run() {
                    double min_ = _settingsManager.getMin(orientation);
                    double step = _settingsManager.getDefaultStep(orientation);
                    double stepCount = _settingsManager.getDefaultStepCount(orientation);
                    double scaleFactor_ = _settingsManager.getScaleFactor(orientation);

                    double amplitudeMin = _settingsManager.getMinLimit(orientation);
                    double amplitudeMax = _settingsManager.getMaxLimit(orientation);

                    double stepInUnit = (step * stepCount) / scaleFactor_;

                    double move = 0;
                    long now;
                    long previous = new Date().getTime();
                    long lastFlingRenderTime = 0;

                    long previousScrollRead = new Date().getTime();
                    boolean stopped = false;
                    // free fling at constant velocity
                    while (!_needStopTouchAction && !stopped) {
                        if (min_ < amplitudeMin || min_ + stepInUnit > amplitudeMax) {
                            break;
                        }

                        now = new Date().getTime();
                        long offset = now - previous;
                        // Busy-waits until the clock advances, so offset is never zero in the move
                        // formula.
                        if (offset == 0) {
                            continue;
                        }

                        double t = now - previousScrollRead;
                        double freeFlingTime = _freeFlingTime - t;

                        if (freeFlingTime <= 0) {
                            stopped = true;
                            continue;
                        }

                        if (!_needStopTouchAction) {
                            // The move opposes the velocity's sign. At velocity 1000 a 16 ms pass
                            // adds -16 pixels; the buffer is flushed to scroll once it exceeds 1%
                            // of the velocity (10 pixels here) or 20 ms have passed since the last
                            // flush.
                            move += -this.velocity * (offset / 1000.0);
                            if (Math.abs(move) > Math.abs(this.velocity * 0.01) ||
                                    now - lastFlingRenderTime > _lastFlingUpdateTimeOutInMilliseconds) {
                                scroll(orientation, move);
                                move = 0;
                                lastFlingRenderTime = new Date().getTime();
                            }
                        }

                        min_ = _settingsManager.getMin(orientation);
                        previous = now;
                    }

                    move = 0;
                    previousScrollRead = new Date().getTime();
                    stopped = false;
                    // decelerating fling
                    while (!_needStopTouchAction && !stopped) {
                        if (min_ < amplitudeMin || min_ + stepInUnit > amplitudeMax) {
                            break;
                        }

                        now = new Date().getTime();
                        long offset = now - previous;
                        if (offset == 0) {
                            continue;
                        }
                        double t = now - previousScrollRead;
                        double freeFlingTime = _stopFlingTime - t;
                        if (freeFlingTime <= 0) {
                            stopped = true;
                            continue;
                        }

                        if (!_needStopTouchAction) {
                            move += -this.velocity * (offset / 1000.0) *
                                    (freeFlingTime / _stopFlingTime);
                            if (Math.abs(move) > Math.abs(this.velocity * 0.01) ||
                                    now - lastFlingRenderTime > _lastFlingUpdateTimeOutInMilliseconds) {
                                scroll(orientation, move);
                                move = 0;
                                lastFlingRenderTime = new Date().getTime();
                            }
                        }

                        min_ = _settingsManager.getMin(orientation);
                        previous = now;
                    }
                    // Only an uncancelled fling snaps to its resting place; scrollStop then
                    // animates a spring on this same thread.
                    if (!_needStopTouchAction) {
                        scrollStop(orientation);
                    }
                    // Cleared here so a stop request that ended this fling does not also cancel
                    // the next gesture's animation.
                    _needStopTouchAction = false;

                    if (isTracing() && orientation == OrientationEnum.HORIZONTAL) {
                        int traceState = getTraceState();
                        if (traceState == WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
                            restartTracing();
                        }
                    }
                    _settingsManager.saveSettings();
                    if(orientation == OrientationEnum.VERTICAL){
                        _settingsManager.updateAttenuation(true);
                    }
                    sendTouchEvent(1);
                }
            });
            // Stored before start so a stopTouchAction arriving immediately can still join the
            // thread.
            _flingThread = t;
            t.start();
        }
    }

    /**
     * Requests cancellation and blocks until the fling thread finishes. The join is skipped on the
     * fling thread itself, since a thread joining itself would wait forever. If the wait is
     * interrupted, the interrupt flag is restored and it returns without waiting further.
     */
    private void stopTouchAction() {
        _needStopTouchAction = true;
        Thread flingThread = _flingThread;
        if (flingThread != null && flingThread != Thread.currentThread()) {
            try {
                flingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Records the pinch's starting point: it sends the start message, pauses tracing, and stores
     * the axis values under both fingers. Vertical pixels are measured as _height minus y.
     */
    private void scaleBegin(int orientation, boolean stepped, PointD point1, PointD point2) {
        sendTouchEvent(ACTION_DOWN_EVENT);
        if (isTracing() && orientation == OrientationEnum.HORIZONTAL) {
            int traceState = getTraceState();
            if (traceState != WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
                standByTracing();
            }
        }

        if (_startScaleValue1 == null) {
            _startScaleValue1 = new PointL(0, 0);
        }

        _startScaleValue1.x = getXPositionFrequency(point1.x);
        _startScaleValue2.x = getXPositionFrequency(point2.x);
        _startScaleValue1.y = getYPositionAmplitude(_height - point1.y);
        _startScaleValue2.y = getYPositionAmplitude(_height - point2.y);

        _scaleLastPoint1 = point1;
        _scaleLastPoint2 = point2;

        // In stepped mode the pinch is anchored at a range edge: horizontally, the finger with the
        // smaller value takes the current minimum; vertically, the finger with the larger value
        // takes the current maximum.
        if (stepped) {
            if (orientation == OrientationEnum.HORIZONTAL) {
                if (_startScaleValue1.x < _startScaleValue2.x) {
                    _startScaleValue1.x = _settingsManager.getMin(orientation);
                } else {
                    _startScaleValue2.x = _settingsManager.getMin(orientation);
                }
            } else {
                if (_startScaleValue1.y > _startScaleValue2.y) {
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

    /**
     * Zooms the axis around the fingers. The factor scales by the ratio of current to previous
     * finger distance, so 100 px apart becoming 150 px multiplies it by 1.5. The minimum is then
     * chosen to keep the starting values under the fingers: values 200 and 300 with fingers now at
     * pixels 150 and 350 and the axis starting at pixel 50 give 0.5 units per pixel and 100 px of
     * offset, so the minimum becomes 200 - 50 = 150.
     */
    protected void scale(int orientation, boolean stepped, PointD p, PointD p2) {
        double scaleLastPoint1 = orientation == OrientationEnum.HORIZONTAL ?
                _startScaleValue1.x : _startScaleValue1.y;

        double scaleLastPoint2 = orientation == OrientationEnum.HORIZONTAL ?
                _startScaleValue2.x : _startScaleValue2.y;

        double valueLastPoint1 = orientation == OrientationEnum.HORIZONTAL ?
                _scaleLastPoint1.x : _height - _scaleLastPoint1.y;

        double valueLastPoint2 = orientation == OrientationEnum.HORIZONTAL ?
                _scaleLastPoint2.x : _height - _scaleLastPoint2.y;

        double valueNewPoint1 = orientation == OrientationEnum.HORIZONTAL ? p.x : _height - p.y;
        double valueNewPoint2 = orientation == OrientationEnum.HORIZONTAL ? p2.x : _height - p2.y;

        double minPosition = orientation == OrientationEnum.HORIZONTAL ? _absMargin.left : _absMargin.bottom;

        // In stepped mode one finger's pixel position is fixed at the axis start, so only the
        // other finger's movement changes the measured distance.
        if (stepped) {
            if (orientation == OrientationEnum.HORIZONTAL) {
                if (_scaleLastPoint1.x < _scaleLastPoint2.x) {
                    valueLastPoint1 = minPosition;
                    valueNewPoint1 = minPosition;
                } else {
                    valueLastPoint2 = minPosition;
                    valueNewPoint2 = minPosition;
                }
            } else {
                if (_scaleLastPoint1.y < _scaleLastPoint2.y) {
                    valueLastPoint1 = _height - minPosition;
                    valueNewPoint1 = _height - minPosition;
                } else {
                    valueLastPoint2 = _height - minPosition;
                    valueNewPoint2 = _height - minPosition;
                }
            }
        }

        // Stepped pinches compound on _tempScaleFactor, because the stored factor stops changing
        // once the 30% band is left.
        double scaleFactor = !stepped ? _settingsManager.getScaleFactor(orientation) : _tempScaleFactor;
        double kl = Math.abs(valueLastPoint1 - valueLastPoint2);
        double kn = Math.abs(valueNewPoint1 - valueNewPoint2);
        double spreadInUnit1, spreadInPixel1;

        // A change in position with no change in finger distance is ignored, so a two-finger drag
        // does not pan.
        if (kl != kn) {
            spreadInUnit1 = Math.abs(scaleLastPoint1 - scaleLastPoint2);
            spreadInPixel1 = Math.abs(valueNewPoint1 - valueNewPoint2);

            // Refreshes the other axis's start values from the new finger positions; this axis's
            // values stay fixed for the whole pinch.
            if(orientation == OrientationEnum.HORIZONTAL){
                _startScaleValue1.y = Math.round(getYPositionAmplitude(p.y));
                _startScaleValue2.y = Math.round(getYPositionAmplitude(p2.y));
            } else {
                _startScaleValue1.x = Math.round(getXPositionFrequency(p.x));
                _startScaleValue2.x = Math.round(getXPositionFrequency(p2.x));
            }

            double newScaleFactor = scaleFactor * (kn) / kl;
            double l1 = Math.min(valueNewPoint1, valueNewPoint2);
            double l3 = l1 - minPosition;
            double l4 = spreadInUnit1 / spreadInPixel1;
            double distanceFromMinScaledToInputPreviousPoint1InUnit = l3 * l4;

            double sl1 = orientation == OrientationEnum.HORIZONTAL ? (double) _startScaleValue1.x : (double) _startScaleValue1.y;
            double sl2 = orientation == OrientationEnum.HORIZONTAL ? (double) _startScaleValue2.x : (double) _startScaleValue2.y;

            // The new positions and factor become the reference for the next event even when the
            // band below blocks storing them.
            _scaleLastPoint1 = p;
            _scaleLastPoint2 = p2;
            _tempScaleFactor = newScaleFactor;

            // in stepped mode the grid is only changed within 30% of the previous step scale
            if (!stepped || !(newScaleFactor > _previousStepScale * 1.3f) && !(newScaleFactor < _previousStepScale * 0.7f)) {
                _settingsManager.setMin(orientation, Math.round(Math.min(sl1, sl2) - distanceFromMinScaledToInputPreviousPoint1InUnit));
                _settingsManager.setScaleFactor(orientation, newScaleFactor);
                updateCoordinateSystemGrid(true);
            }
        }
    }

    /**
     * Settles the axis when a pinch ends. Non-stepped axes clamp the span to [minSpan, maxSpan]
     * around the current center and then to the limits. With step × step count 100 and factor 0.25
     * the span is 400; a maxSpan of 300 gives a factor of about 0.333 and a minimum 150 below the
     * center. Stepped axes move one entry in the step table instead.
     */
    private void scaleEnd(int orientation, boolean stepped) {
        long min_ = _settingsManager.getMin(orientation);
        long amplitudeMin = _settingsManager.getMinLimit(orientation);
        long amplitudeMax = _settingsManager.getMaxLimit(orientation);
        long stepLimitMin = _settingsManager.getMinSpan(orientation);
        long stepLimitMax = _settingsManager.getMaxSpan(orientation);

        double scaleFactor = _settingsManager.getScaleFactor(orientation);
        double step = _settingsManager.getDefaultStep(orientation);
        double stepCount = _settingsManager.getDefaultStepCount(orientation);

        long spread = Math.round((step * stepCount) / scaleFactor);
        double sf = scaleFactor;
        long sp = spread;
        long mn = min_;
        long center = min_ + Math.round(spread / 2.0);

        if (spread > stepLimitMax) {
            sf = (step * stepCount) / stepLimitMax;
            mn = center - Math.round(((step * stepCount) / sf) / 2);
            sp = stepLimitMax;
        } else if (spread < stepLimitMin) {
            sf = (step * stepCount) / stepLimitMin;
            mn = center - Math.round(((step * stepCount) / sf) / 2);
            sp = stepLimitMin;
        }

        // These checks run in order, so when the span exceeds the whole range the last one can
        // still put mn below amplitudeMin.
        if (mn < amplitudeMin) {
            mn = amplitudeMin;
        }

        if (mn > amplitudeMax) {
            mn = amplitudeMax;
        }

        if (mn + sp > amplitudeMax) {
            mn = amplitudeMax - sp;
        }

        // Zooming in (a larger factor than at pinch start) picks the previous, lower index, and
        // zooming out the next one; an index outside the table keeps the current step.
        if (stepped) {
            int stepIndex = _graphViewCoordinateSystemManager.getStepIndex(orientation, _previousStep);
            int newStepIndex;
            if (scaleFactor > _previousStepScale) {
                newStepIndex = stepIndex - 1;
            } else {
                newStepIndex = stepIndex + 1;
            }
            int stepArrayLength = _graphViewCoordinateSystemManager.getStepArrayLength(orientation);
            long newStep = newStepIndex >= 0 && newStepIndex < stepArrayLength ?
                    _graphViewCoordinateSystemManager.getStepByIndex(orientation, newStepIndex) :
                    _graphViewCoordinateSystemManager.getStepByIndex(orientation, stepIndex);

            _settingsManager.setStep(orientation, newStep);

            // The target is anchored to the maximum (or minimum) saved at pinch start, and the
            // factor becomes default step / new step; for example, default 10 with new step 20
            // gives 0.5.
            long value = _previousStepMin - Math.round((newStep * stepCount));
            scaleFactor = (step * stepCount) / (newStep * stepCount);

            spread = Math.round((step * stepCount) / scaleFactor);
            if (value + spread > amplitudeMax) {
                value = amplitudeMax - spread;
            }

            // Passing stepped as minEqualsConstValue makes spring derive the minimum from the
            // fixed maximum on every frame, rather than from value.
            spring(orientation, stepped, SIN_ALGORITHM, value, scaleFactor);

        } else {
            spring(orientation, stepped, SIN_ALGORITHM, mn, sf);
        }

        if (isTracing() && orientation == OrientationEnum.HORIZONTAL) {
            int traceState = getTraceState();
            if (traceState == WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
                restartTracing();
            }
        }
        _settingsManager.saveSettings();
    }

    /**
     * Animates the axis from its current minimum and scale factor to (value, sf) by polling the
     * wall clock in a loop on the calling thread, which is blocked for up to springTime ms. Each
     * frame applies progress k from the chosen curve: with a linear spring 50 ms into 200 ms, k is
     * 0.25, so a move from 100 to 120 shows 105.
     */
    private void spring(int orientation, boolean minEqualsConstValue, int algorithm, long value, double sf) {
        long currentMin = _settingsManager.getMin(orientation);
        double currentScaleFactor = _settingsManager.getScaleFactor(orientation);
        // Already at the target: it only queues the end message.
        if (currentMin - value == 0 &&
                currentScaleFactor - sf == 0) {
            sendTouchEvent(1);
            return;
        }

        // Only a spring outside the fling thread clears a pending stop request; on the fling
        // thread it is kept, so a stop issued during a fling also cancels the spring that ends it.
        if (Thread.currentThread() != _flingThread) {
            _needStopTouchAction = false;
        }
        // The maximum is read once, so in constant-max mode the upper edge stays at this value
        // while the span changes.
        long max = _settingsManager.getMax(orientation);
        long d0 = currentMin - value;
        double d1 = currentScaleFactor - sf;
        
        long step = _settingsManager.getDefaultStep(orientation);
        double stepCount = _settingsManager.getDefaultStepCount(orientation);

        long springTime = algorithm == LINE_ALGORITHM ? this._springTime : this._springOscillationsTime;

        long previousSpringGraphicsTime = new Date().getTime();
        long currentSpringGraphicsTime = new Date().getTime();

        double k = 0;
        while (!_needStopTouchAction &&
                currentSpringGraphicsTime - previousSpringGraphicsTime < springTime) {
            double kNew = algorithm == LINE_ALGORITHM ?
                    getLinearPercent(previousSpringGraphicsTime, currentSpringGraphicsTime) :
                    getSinPercent(previousSpringGraphicsTime, currentSpringGraphicsTime);

            // Progress is 0 when no time has passed, as on the first pass, so it waits for the
            // clock.
            if( kNew == 0) {
                currentSpringGraphicsTime = new Date().getTime();
                continue;
            }

            // Settings and grid are written only when progress changes, so repeated passes within
            // the same millisecond cost nothing.
            if (k != kNew) {
                double scaleFactor_ = currentScaleFactor - d1 * kNew;
                _settingsManager.setScaleFactor(orientation, scaleFactor_);

                if (minEqualsConstValue) {
                    long stepInUnit = Math.round((step * stepCount) / scaleFactor_);

                    long min_ = max - stepInUnit;

                    _settingsManager.setMin(orientation, min_);
                } else {
                    _settingsManager.setMin(orientation, currentMin - Math.round(d0 * kNew));
                }
                updateCoordinateSystemGrid(false);
                k = kNew;
            }

            currentSpringGraphicsTime = new Date().getTime();
        }
        
        // A completed animation lands exactly on the target, removing rounding left by the frames;
        // a cancelled one stays where it stopped.
        if (!_needStopTouchAction) {
            _settingsManager.setScaleFactor(orientation, sf);
            _settingsManager.setMin(orientation, value);
        }
        
        _needStopTouchAction = false;
        sendTouchEvent(1);
        updateCoordinateSystemGrid(true);
    }

    /**
     * Fraction of _springTime elapsed, 0 at start and 1 at the end; the loop stops before it
     * passes 1.
     */
    private double getLinearPercent(long previousSpringGraphicsTime, long currentSpringGraphicsTime) {
        return (currentSpringGraphicsTime - previousSpringGraphicsTime) / (_springTime * 1.0);
    }

    /**
     * Overshoots the target and settles back. With count 2: at a quarter of the time k = 1 -
     * cos(π/2)·0.75 = 1, at half k = 1 - cos(π)·0.5 = 1.5, at three quarters k = 1 again, and near
     * the end k approaches 1.
     */
    private double getSinPercent(long previousSpringGraphicsTime, long currentSpringGraphicsTime) {
        double k0 = (currentSpringGraphicsTime - previousSpringGraphicsTime) / (_springOscillationsTime * 1.0);
        return 1.0 - Math.cos(_springOscillationsCount * k0 * Math.PI) * (1 - k0);
    }

    /**
     * Drags the selected marker horizontally. The buffered pixel distance becomes a frequency
     * offset by reading getXPositionFrequency at the left margin shifted by -move and subtracting
     * the axis minimum. The result is clamped to the visible range, and the markers are re-sorted
     * and redrawn.
     */
    private void moveMarker(double moveX) {
        Marker marker = getSelectedMarker();
        if (marker == null) return;


        _moveMarkerDistanceBuf += moveX;
        long now = new Date().getTime();

        // Moves under 2 pixels arriving within 10 ms stay buffered for a later call.
        if (Math.abs(_moveMarkerDistanceBuf) < 2.0 &&
                (now - _moveMarkerLastUpdate < _moveMarkerLastUpdateTimeOutInMilliseconds)) {
            return;
        }

        double move = _moveMarkerDistanceBuf;
        _moveMarkerDistanceBuf = 0;
        _moveMarkerLastUpdate = new Date().getTime();

        long current = getXPositionFrequency(_absMargin.left - move);

        marker.frequency += current - _settingsManager.getMin(OrientationEnum.HORIZONTAL);

        if (marker.frequency < _settingsManager.getMin(OrientationEnum.HORIZONTAL)) {
            marker.frequency = _settingsManager.getMin(OrientationEnum.HORIZONTAL);
        }

        if (marker.frequency > _settingsManager.getMax(OrientationEnum.HORIZONTAL)) {
            marker.frequency = _settingsManager.getMax(OrientationEnum.HORIZONTAL);
        }

        _settingsManager.sortMarkers();
        updateMarkers();
    }

    /**
     * Asks _graphHandler, when one is set, to edit the marker, sending message 0 with the marker
     * id under the key "MarkerId".
     */
    private void editMarker(Marker marker) {
        if (_graphHandler != null) {
            Message message = _graphHandler.obtainMessage(0);

            Bundle bundle = new Bundle();
            bundle.putInt("MarkerId", marker.id);
            message.setData(bundle);
            _graphHandler.sendMessage(message);
        }
    }

    /**
     * Each public gesture entry only forwards to changeState with its event code; pan and fling
     * pass per-axis values in x and y, and pinch passes both finger points.
     */
    public void actionDown(PointD p) {
        changeState(ACTION_DOWN_EVENT, 0, 0, p, null);
    }

    public void actionPointerDown(PointD p) {
        changeState(ACTION_POINTER_DOWN_EVENT, 0, 0, p, null);
    }

    public void actionPointerUp(PointD p) {
        changeState(ACTION_POINTER_UP_EVENT, 0, 0, p, null);
    }

    public void actionUp(PointD p) {
        changeState(ACTION_UP_EVENT, 0, 0, p, null);
    }

    /**
     * Two doubles select this public overload; the private scroll(int, double) that moves one axis
     * is a different method.
     */
    public void scroll(double horizontal, double vertical) {
        changeState(ACTION_SCROLL_EVENT, horizontal, vertical, null, null);
    }

    public void fling(double velocityX, double velocityY) {
        changeState(ACTION_FLING_EVENT, velocityX, velocityY, null, null);
    }

    public void scale(PointD p, PointD p2) {
        changeState(ACTION_SCALE_EVENT, 0, 0, p, p2);
    }

    public void doubleTap(PointD p){
        changeState(ACTION_DOUBLE_TAP_EVENT, 0, 0, p, null);
    }

    public void longPress(PointD p) {
        changeState(ACTION_LONG_PRESS_EVENT, 0, 0, p, null);
    }

    public void standByMode() {
        changeState(ACTION_STANDBY_EVENT, 0, 0, null, null);
    }

    /**
     * Drives all gesture handling. Events are dropped, without even updating the finger count,
     * when settings are missing, the drawer lock mode is 2, or the calibration flag is set. The
     * finger count is updated first, and the current state then decides what the event does;
     * events a state does not list are ignored.
     */
    private void changeState(int event, double x, double y, PointD p, PointD p2) {
        if(_settingsManager == null || _settingsManager.getDrawerLockMode() == 2) {
            return;
        }
        if(_settingsManager.getCalibrationFlag()) {
            return;
        }

        switch (event) {
            case ACTION_DOWN_EVENT:
                _touchCount = 1;
                break;
            case ACTION_POINTER_DOWN_EVENT:
                _touchCount++;
                break;
            case ACTION_UP_EVENT:
                _touchCount = 0;
                _moveMarkerDistanceBuf = 0;
                break;
            case ACTION_POINTER_UP_EVENT:
                _touchCount--;
                break;
            case ACTION_SCROLL_EVENT:
                break;
            case ACTION_FLING_EVENT:
                break;
            case ACTION_SCALE_EVENT:
                break;
            case ACTION_LONG_PRESS_EVENT:
                break;
        }

        // Idle or marker-selected state.
        if (_state == WAIT_EVENTS_STATE || _state == WAIT_MARKER_EVENT_STATE) {
            switch (event) {
                case ACTION_DOWN_EVENT:
                    // A new touch first stops any running fling by joining its thread. Touching
                    // anything other than the selected marker clears the selection; touching empty
                    // space starts a pan on whichever axis panel holds the point, with the
                    // horizontal panel checked first where they overlap.
                    stopTouchAction();
                    if (p != null) {
                        Marker marker = null;
                        if (canEditsMarkers()) {
                            marker = getSelectedMarker(p);
                            if (_state == WAIT_MARKER_EVENT_STATE) {
                                if (marker == null || !marker.getIsSelected()) {
                                    selectMarker(null);
                                    _state = WAIT_EVENTS_STATE;
                                }
                            }
                        }

                        if (_state == WAIT_EVENTS_STATE && marker == null) {
                            if (isInHorizontalTouchPanel(p)) {
                                _state = WAIT_EVENT_ON_HORIZONTAL_LINE_STATE;
                            } else if (isInVerticalTouchPanel(p)) {
                                _state = WAIT_EVENT_ON_VERTICAL_LINE_STATE;
                            }
                        }
                    }
                    break;
                case ACTION_SCROLL_EVENT:
                    // With a marker selected, horizontal scroll distances drag it instead of
                    // panning.
                    if (_state == WAIT_MARKER_EVENT_STATE) {
                        moveMarker(x);
                    }
                    break;
                // Flings are handled in this state because the axis-line states return here on
                // ACTION_UP; the flags armed during the pan choose the axis, and the vertical
                // velocity is negated just as vertical pans negate y.
                case ACTION_FLING_EVENT:
                    if (_canHorizontalFling) {
                        _canHorizontalFling = false;
                        sendTouchEvent(ACTION_DOWN_EVENT);
                        fling(OrientationEnum.HORIZONTAL, x);
                    }
                    if (_canVerticalFling) {
                        _canVerticalFling = false;
                        sendTouchEvent(ACTION_DOWN_EVENT);
                        fling(OrientationEnum.VERTICAL, -y);
                    }
                    break;
                case ACTION_LONG_PRESS_EVENT:
                    // A long press on a marker selects it and enters marker mode; any pending
                    // fling is stopped either way.
                    if (p != null && canEditsMarkers()) {
                        sendTouchEvent(1);
                        Marker marker = getSelectedMarker(p);
                        if (marker != null) {
                            _state = WAIT_MARKER_EVENT_STATE;
                            selectMarker(marker);
                        }
                    }
                    stopTouchAction();
                    break;
                case ACTION_STANDBY_EVENT:
                    // Standby returns to idle and clears any marker selection.
                    _state = WAIT_EVENTS_STATE;
                    selectMarker(null);
                    break;
                case ACTION_DOUBLE_TAP_EVENT:
                    // A double tap edits the marker under the finger, or adds one at the tapped
                    // frequency and enters marker mode.
                    if (p != null && canEditsMarkers()) {
                        sendTouchEvent(1);
                        Marker marker = getSelectedMarker(p);
                        if (marker != null) {
                            editMarker(marker);
                        } else {
                            long xFrequency = getXPositionFrequency(p.x);
                            addMarker(xFrequency);
                            _state = WAIT_MARKER_EVENT_STATE;
                        }
                    }
                    break;
            }
        } else if (_state == WAIT_EVENT_ON_HORIZONTAL_LINE_STATE) {
            switch (event) {
                case ACTION_POINTER_DOWN_EVENT:
                    // A second finger inside the same panel prepares a pinch; one outside it is
                    // ignored and panning continues.
                    if (p != null && isInHorizontalTouchPanel(p)) {
                        _state = WAIT_HORIZONTAL_SCALE_BEGIN_STATE;
                    }
                    break;
                case ACTION_SCROLL_EVENT:
                    // The first scroll of a pan sends the start message; every pan event arms a
                    // later fling.
                    if (!_scrolling) {
                        _scrolling = true;
                        sendTouchEvent(ACTION_DOWN_EVENT);
                        scrollStart();
                    }
                    _canHorizontalFling = true;
                    scroll(OrientationEnum.HORIZONTAL, x);
                    break;
                // Lifting snaps the axis to its resting place, animating on the calling thread,
                // and returns to idle.
                case ACTION_UP_EVENT:
                    if (_scrolling) {
                        _scrolling = false;
                    }
                    scrollStop(OrientationEnum.HORIZONTAL);
                    _state = WAIT_EVENTS_STATE;
                    break;
                case ACTION_LONG_PRESS_EVENT:
                    if (p != null && canEditsMarkers()) {
                        Marker marker = getSelectedMarker(p);
                        if (marker != null) {
                            _state = WAIT_MARKER_EVENT_STATE;
                            selectMarker(marker);
                        }
                    }
                    stopTouchAction();
                    break;
                case ACTION_DOUBLE_TAP_EVENT:
                    if (p != null && canEditsMarkers()) {
                        Marker marker = getSelectedMarker(p);
                        if (marker != null) {
                            editMarker(marker);
                        } else {
                            long xFrequency = getXPositionFrequency(p.x);
                            addMarker(xFrequency);
                            _state = WAIT_MARKER_EVENT_STATE;
                        }
                    }
                    break;
            }
        } else if (_state == WAIT_EVENT_ON_VERTICAL_LINE_STATE) {
            switch (event) {
                case ACTION_POINTER_DOWN_EVENT:
                    if (p != null && isInVerticalTouchPanel(p)) {
                        _state = WAIT_VERTICAL_SCALE_BEGIN_STATE;
                    }
                    break;
                case ACTION_SCROLL_EVENT:
                    if (!_scrolling) {
                        _scrolling = true;
                        sendTouchEvent(ACTION_DOWN_EVENT);
                        scrollStart();
                    }
                    _canVerticalFling = true;
                    scroll(OrientationEnum.VERTICAL, -y);
                    break;
                case ACTION_UP_EVENT:
                    if (_scrolling) {
                        _scrolling = false;
                    }
                    scrollStop(OrientationEnum.VERTICAL);
                    _state = WAIT_EVENTS_STATE;
                    break;
                case ACTION_DOUBLE_TAP_EVENT:
                    if (p != null && canEditsMarkers()) {
                        sendTouchEvent(1);
                        Marker marker = getSelectedMarker(p);
                        if (marker != null) {
                            editMarker(marker);
                        } else {
                            long xFrequency = getXPositionFrequency(p.x);
                            addMarker(xFrequency);
                            _state = WAIT_MARKER_EVENT_STATE;
                        }
                    }
                    break;
            }
        } else if (_state == WAIT_HORIZONTAL_SCALE_BEGIN_STATE) {
            switch (event) {
                case ACTION_POINTER_UP_EVENT:
                    _state = WAIT_EVENT_ON_HORIZONTAL_LINE_STATE;
                    break;
                case ACTION_POINTER_DOWN_EVENT:
                    _state = HORIZONTAL_TOUCH_OVERFLOW_STATE;
                    break;
                case ACTION_SCALE_EVENT:
                    if (p != null && p2 != null) {
                        scaleBegin(OrientationEnum.HORIZONTAL, _settingsManager.getStepped(OrientationEnum.HORIZONTAL), p, p2);
                        _canHorizontalFling = false;
                        _state = WAIT_HORIZONTAL_SCALE_EVENT_STATE;
                    }
                    break;
            }
        } else if (_state == WAIT_VERTICAL_SCALE_BEGIN_STATE) {
            switch (event) {
                case ACTION_POINTER_UP_EVENT:
                    _state = WAIT_EVENT_ON_VERTICAL_LINE_STATE;
                    break;
                case ACTION_POINTER_DOWN_EVENT:
                    _state = VERTICAL_TOUCH_OVERFLOW_STATE;
                    break;
                case ACTION_SCALE_EVENT:
                    if (p != null && p2 != null) {
                        scaleBegin(OrientationEnum.VERTICAL, _settingsManager.getStepped(OrientationEnum.VERTICAL), p, p2);
                        _canVerticalFling = false;
                        _state = WAIT_VERTICAL_SCALE_EVENT_STATE;
                    }
                    break;
            }
        } else if (_state == WAIT_HORIZONTAL_SCALE_EVENT_STATE) {
            switch (event) {
                case ACTION_POINTER_UP_EVENT:
                    scaleEnd(OrientationEnum.HORIZONTAL, _settingsManager.getStepped(OrientationEnum.HORIZONTAL));
                    _state = WAIT_EVENT_ON_HORIZONTAL_LINE_STATE;
                    break;
                case ACTION_POINTER_DOWN_EVENT:
                    _state = HORIZONTAL_TOUCH_OVERFLOW_STATE;
                    break;
                case ACTION_SCALE_EVENT:
                    if (p != null && p2 != null) {
                        scale(OrientationEnum.HORIZONTAL, _settingsManager.getStepped(OrientationEnum.HORIZONTAL), p, p2);
                    }
                    break;
            }
        } else if (_state == WAIT_VERTICAL_SCALE_EVENT_STATE) {
            switch (event) {
                case ACTION_POINTER_UP_EVENT:
                    scaleEnd(OrientationEnum.VERTICAL, _settingsManager.getStepped(OrientationEnum.VERTICAL));
                    _state = WAIT_EVENT_ON_VERTICAL_LINE_STATE;
                    break;
                case ACTION_POINTER_DOWN_EVENT:
                    _state = VERTICAL_TOUCH_OVERFLOW_STATE;
                    break;
                case ACTION_SCALE_EVENT:
                    if (p != null && p2 != null) {
                        scale(OrientationEnum.VERTICAL, _settingsManager.getStepped(OrientationEnum.VERTICAL), p, p2);
                    }
                    break;
            }
        } else if (_state == HORIZONTAL_TOUCH_OVERFLOW_STATE) {
            switch (event) {
                case ACTION_POINTER_UP_EVENT:
                    if (_touchCount == 2) {
                        _state = WAIT_HORIZONTAL_SCALE_BEGIN_STATE;
                    }
                    break;
                case ACTION_UP_EVENT:
                    _state = WAIT_EVENTS_STATE;
                    break;
            }
        } else if (_state == VERTICAL_TOUCH_OVERFLOW_STATE) {
            switch (event) {
                case ACTION_POINTER_UP_EVENT:
                    if (_touchCount == 2) {
                        _state = WAIT_VERTICAL_SCALE_BEGIN_STATE;
                    }
                    break;
                case ACTION_UP_EVENT:
                    _state = WAIT_EVENTS_STATE;
                    break;
            }
        }
    }

    /**
     * Finds the marker whose hit box holds the point, under _lock. Each marker is tested twice:
     * through its label box (when it has a label and the view style is 0), extending 75 pixels
     * plus 20 dp left of label.x and 20 dp right of it; and through a box of 40 dp around its
     * plotted point. The closest horizontal distance wins, and a tie keeps the earlier marker.
     */
    private Marker getSelectedMarker(PointD p) {
        int additionalRectPixel = dpToPx(20);
        int additionalCirclePixel = dpToPx(40);

        synchronized (_lock) {
            Marker currentMarker = null;
            ArrayList<Marker> markers = _settingsManager.getMarkers();
            double deltaCurrent = Double.MAX_VALUE;

            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                double delta;

                // The label's distance is measured from 37.5 pixels left of label.x, the middle of
                // its 75-pixel width.
                if (marker.label != null && _settingsManager.getMarkerViewStyle() == 0) {
                    double left = marker.label.x - 75 - additionalRectPixel;
                    double right = marker.label.x + additionalRectPixel;

                    double y = getValueYPosition(marker.getPlatformAmplitude() - _amplitudeDelta);
                    // Plot positions are mapped into the touch point's vertical coordinates by
                    // subtracting from _absMargin.top and adding _absMargin.bottom.
                    double top = _absMargin.top - (y - 35 - additionalRectPixel);
                    double bottom = _absMargin.top - (y + 35 + additionalRectPixel);
                    top += _absMargin.bottom;
                    bottom += _absMargin.bottom;

                    if (isInArea(p, left, right, top, bottom)) {
                        delta = Math.abs((marker.label.x - 37.5) - p.x);
                        if (delta < deltaCurrent) {
                            deltaCurrent = delta;
                            currentMarker = marker;
                        }
                    }
                }

                double x = getValueXPosition(marker.frequency);
                double y = getValueYPosition(marker.amplitude - _amplitudeDelta);

                long amplitudeMin = _settingsManager.getMin(OrientationEnum.VERTICAL);
                long amplitudeMax = _settingsManager.getMax(OrientationEnum.VERTICAL);

                // Amplitudes outside the visible range are hit-tested at the nearest edge, where
                // they are drawn pinned.
                if (marker.amplitude <= amplitudeMin) {
                    y = getValueYPosition(amplitudeMin);
                }

                if (marker.amplitude >= amplitudeMax) {
                    y = getValueYPosition(amplitudeMax);
                }

                double left = x - additionalCirclePixel;
                double right = x + additionalCirclePixel;
                double top = _absMargin.top - (y - additionalCirclePixel);
                double bottom = _absMargin.top - (y + additionalCirclePixel);
                top += _absMargin.bottom;
                bottom += _absMargin.bottom;

                if (isInArea(p, left, right, top, bottom)) {
                    delta = Math.abs(x - p.x);
                    if (delta < deltaCurrent) {
                        deltaCurrent = delta;
                        currentMarker = marker;
                    }
                }
            }
            return currentMarker;
        }
    }

    /**
     * Clears every selection, then selects the marker whose id matches, comparing ids rather than
     * references; null or an unknown id leaves nothing selected. Markers are redrawn in both
     * cases.
     */
    private void selectMarker(Marker marker) {
        synchronized (_lock) {
            ArrayList<Marker> markers = _settingsManager.getMarkers();
            for (int i = 0; i < markers.size(); i++) {
                Marker markerCurrent = markers.get(i);
                setMarkerSelection(markerCurrent, false);
            }
            for (int i = 0; i < markers.size(); i++) {
                Marker marker_ = markers.get(i);
                if (marker != null && marker.id == marker_.id) {
                    setMarkerSelection(marker_, true);
                    updateMarkers();
                    return;
                }
            }
            updateMarkers();
        }
    }

    @Override
    protected void setMarkerSelection(Marker marker, boolean selected) {
        marker.setIsSelected(selected);
    }

    /**
     * Returns the first selected marker in list order, or null.
     */
    private Marker getSelectedMarker() {
        synchronized (_lock) {
            ArrayList<Marker> markers = _settingsManager.getMarkers();
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                if (marker.getIsSelected()) {
                    return marker;
                }
            }
            return null;
        }
    }

    /**
     * Markers can only be edited while every automatic peak and signal-tracking mode is off.
     */
    private boolean canEditsMarkers() {
        return !_settingsManager.getAutoPeak() &&
                !_settingsManager.getAutoSignalTrack() &&
                !_settingsManager.getAutoMultiPeak();
    }

    /**
     * Horizontal panel: between the left and right margins, from _height up to five bottom margins
     * above it; a height of 1000 with a bottom margin of 40 covers y from 800 to 1000.
     */
    private boolean isInHorizontalTouchPanel(PointD p) {
        return _absMargin != null &&
                isInArea(p, _absMargin.left, _absMargin.right, _height, _height - _absMargin.bottom * 5);
    }

    /**
     * Vertical panel: x from 0 to four left margins (a left margin of 50 reaches x = 200), with y
     * between the bottom and top margins.
     */
    private boolean isInVerticalTouchPanel(PointD p) {
        return _absMargin != null &&
                isInArea(p, 0, _absMargin.left * 3 + _absMargin.left, _absMargin.bottom, _absMargin.top);
    }

    /**
     * Inclusive test; min and max make the order of each pair of bounds irrelevant.
     */
    private boolean isInArea(PointD p, double left, double right, double bottom, double top) {
        return p.x >= Math.min(left, right) && p.x <= Math.max(left, right) &&
                p.y >= Math.min(bottom, top) && p.y <= Math.max(bottom, top);
    }

    public void initTouchEventHandler(Handler touchEventHandler) {
        _touchEventHandler = touchEventHandler;
    }

    // 0 reports touch start right away, 1 reports touch end after a delay
    private void sendTouchEvent(int action) {
        // Any action other than 1 cancels a pending end message and is sent at once; callers pass
        // only 0 and 1, so a new start within 300 ms suppresses the previous end.
        if (action == 1) {
            // postDelayed queues another run even if one is already pending, and removeCallbacks
            // removes all of them.
            _sendTouchEndEventHandler.postDelayed(_sendTouchEndEventRunnable, SEND_TOUCH_END_EVENT_TASK_TIME_OUT);
        } else {
            _sendTouchEndEventHandler.removeCallbacks(_sendTouchEndEventRunnable);
            if (_touchEventHandler != null) {
                _touchEventHandler.sendEmptyMessage(action);
            }
        }
    }

    /**
     * Converts dp to pixels with the display density, rounding to nearest: 20 dp at density 2.625
     * gives 52.5 + 0.5, which becomes 53.
     */
    protected int dpToPx(int dx) {
        double scale = _context.getResources().getDisplayMetrics().density;
        return (int) (dx * scale + 0.5);
    }
}
