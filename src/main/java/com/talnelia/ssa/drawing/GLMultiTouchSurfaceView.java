/*
 * Turns raw touch events on an OpenGL surface view into calls on abstract hooks that a subclass
 * implements. onTouchEvent maps down, up, cancel and extra-pointer events straight to hooks,
 * treats a two-pointer move as a scale, and then hands each readable event to a GestureDetector
 * whose listener reports scrolls, flings and double taps. Two delayed runnables share the touch
 * flow: a long press fires after _longPressedTimeOut unless a move, scroll or lift cancels it
 * first, and stand-by fires after _standByModeTimeOut once the last finger lifts unless a new
 * touch cancels it. The horizontal pointer spread saved while scaling is later taken out of a
 * scroll distance.
 */
package com.talnelia.ssa.drawing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.events.Handler;

public abstract class GLMultiTouchSurfaceView extends GLSurfaceView {

    /**
     * Built in each constructor with the same listener; it receives every event whose index, id
     * and action could be read, after the hooks for that event have run.
     */
    final GestureDetector gestureDetector;
    protected Handler _touchEventHandler;
    /**
     * Horizontal distance between the two pointers at the latest two-pointer move; onScroll clears
     * it only when it uses it to shrink a scroll step.
     */
    protected double _delta;
    /**
     * Position of the latest first-finger down, read by the long-press runnable when it fires.
     */
    protected PointD _longPressPoint;

    public GLMultiTouchSurfaceView(Context context) {
        super(context);
        // Create our GestureDetector
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Any scroll means the finger has moved, so the pending long press is dropped.
                _longPressedHandler.removeCallbacks(_longPressedRunnable);
                // Take the pointer spread recorded while scaling out of the horizontal scroll distance
                if (Math.abs(distanceX + _delta) < Math.abs(distanceX)) {
                    distanceX += _delta;
                    _delta = 0;
                } else if (Math.abs(distanceX - _delta) < Math.abs(distanceX)) {
                    distanceX -= _delta;
                    _delta = 0;
                }
                scroll(distanceX, distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // GestureDetector passes the down event of the first tap, so the subclass gets
                // where the double tap started.
                doubleTap(new PointD(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    public GLMultiTouchSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Create our GestureDetector
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                _longPressedHandler.removeCallbacks(_longPressedRunnable);
                // Take the pointer spread recorded while scaling out of the horizontal scroll distance
                if (Math.abs(distanceX + _delta) < Math.abs(distanceX)) {
                    distanceX += _delta;
                    _delta = 0;
                } else if (Math.abs(distanceX - _delta) < Math.abs(distanceX)) {
                    distanceX -= _delta;
                    _delta = 0;
                }
                scroll(distanceX, distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTap(new PointD(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    abstract void standByMode();

    protected final long _longPressedTimeOut = 500;
    protected final Handler _longPressedHandler = new Handler();
    /**
     * Calls longPress with the point saved at the last first-finger down; ACTION_UP,
     * ACTION_CANCEL, a two-pointer move and any scroll remove it before it can run.
     */
    protected Runnable _longPressedRunnable = new Runnable() {
        @Override
        public void run() {
            longPress(_longPressPoint);
        }
    };
    protected final long _standByModeTimeOut = 1000;
    protected final Handler _standByModeHandler = new Handler();
    /**
     * Calls standByMode once the delay after the last lift has passed; a new first-finger down
     * removes it.
     */
    protected Runnable _standByModeRunnable = new Runnable() {
        @Override
        public void run() {
            standByMode();
        }
    };

    abstract void actionDown(PointD point);

    abstract void actionUp(PointD point);

    abstract void actionPointerDown(PointD point);

    abstract void actionPointerUp(PointD point);

    abstract void scroll(double distanceX, double distanceY);

    abstract void fling(double velocityX, double velocityY);

    abstract void scale(PointD point1, PointD point2);

    abstract void doubleTap(PointD point);

    abstract void longPress(PointD point);

    /**
     * Returns true for any non-null event, even one whose index, id or action could not be read,
     * so the view keeps receiving the rest of the gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (e != null) {

            int i = -1;
            int id = -1;
            int action = -1;
            // An exception here leaves a value at -1, and the event is then neither dispatched to
            // a hook nor passed to the gesture detector.
            try {
                i = e.getActionIndex();
                id = e.getPointerId(i);
                action = MotionEventCompat.getActionMasked(e);
            } catch (Exception ex) {

            }

            if (i != -1 && id != -1 && action != -1) {

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        actionDown(new PointD(e.getX(i), e.getY(i)));
                        // Arms the long press; _longPressPoint is assigned just after, before the
                        // runnable can run and read it.
                        _longPressedHandler.postDelayed(_longPressedRunnable, _longPressedTimeOut);
                        // A new touch cancels any pending stand-by.
                        _standByModeHandler.removeCallbacks(_standByModeRunnable);
                        _longPressPoint = new PointD(e.getX(i), e.getY(i));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        _longPressedHandler.removeCallbacks(_longPressedRunnable);
                        // Stand-by is armed only on the last finger lift or a cancel, not when a
                        // secondary pointer lifts.
                        _standByModeHandler.postDelayed(_standByModeRunnable, _standByModeTimeOut);
                        actionUp(new PointD(e.getX(i), e.getY(i)));
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        actionPointerDown(new PointD(e.getX(i), e.getY(i)));
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        actionPointerUp(new PointD(e.getX(i), e.getY(i)));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only exactly two pointers count as a scale; a move with one or three or
                        // more pointers calls no hook here.
                        if (e.getPointerCount() == 2) {
                            try {
                                _longPressedHandler.removeCallbacks(_longPressedRunnable);

                                PointD firstPoint = new PointD(e.getX(0), e.getY(0));
                                PointD secondPoint = new PointD(e.getX(1), e.getY(1));

                                // Example: pointers at x 300 and x 500 store 200, which a
                                // following scroll may take out of its horizontal step.
                                _delta = Math.abs(firstPoint.x - secondPoint.x);

                                scale(firstPoint, secondPoint);
                            } catch (Exception ex) {

                            }

                        }
                        break;
                }

                // The detector's own long press is turned off on every event so that only the
                // timed runnable reports long presses.
                gestureDetector.setIsLongpressEnabled(false);
                gestureDetector.onTouchEvent(e);
            }
        }

        return e != null;
    }

    /**
     * Graph hides this field and overrides this method and sendTouchEvent, so for a Graph the base
     * field is never set through this path.
     */
    public void initTouchEventHandler(Handler touchEventHandler) {
        _touchEventHandler = touchEventHandler;
    }

    protected void sendTouchEvent(int what) {
        // Does nothing until initTouchEventHandler has supplied a handler.
        if (_touchEventHandler != null) {
            _touchEventHandler.sendEmptyMessage(what);
        }
    }

}
