/*
 * Puts a GraphRenderer behind the multi-touch GL view, hands it a new SaveGraphComponent, a fixed
 * size and background, and forwards each touch hook and each scan or data command to it. Two
 * handlers link the renderer to the outside: messages the renderer sends to
 * _rendererMessageHandler are re-sent under the same code to the handler given to
 * initGraphHandler, and touch start and end messages reach _touchEventHandler, which forwards them
 * once a caller has supplied its own handler. Built from layout attributes, the view has no
 * settings manager, so scrolling and the data and stream calls do nothing.
 */
package com.talnelia.ssa.drawing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.talnelia.ssa.drawing.renderers.GraphRenderer;
import com.talnelia.ssa.lib.drawing.data.Color4f;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.enums.TouchEventEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.SaveGraphComponent;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.AndroidSettingsManager;

public class Graph extends GLMultiTouchSurfaceView {

    /**
     * Message codes shared by the renderer and the graph handler; _rendererMessageHandler reposts
     * each under the same code.
     */
    public static final int EDIT_MARKER_MESSAGE = 0;
    public static final int EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE = 1;
    public static final int EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE = 2;
    public static final int OPEN_MARKER_MENU_MESSAGE = 3;
    /**
     * Bundle key for the marker id carried by EDIT_MARKER_MESSAGE.
     */
    public static final String MARKER_ID = "MarkerId";
    private static final String TAG = Graph.class.getSimpleName();
    protected final SaveGraphComponent _graphModel;
    protected GraphRenderer _renderer;
    private Handler _graphMessageHandler;
    /**
     * Given to the renderer in initRenderer; every message is dropped while no graph handler is
     * set, and codes not listed are ignored yet still reported as handled.
     */
    private final Handler _rendererMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Message message = null;
            Bundle data = null;

            switch (msg.what) {
                case EDIT_MARKER_MESSAGE:
                    // The id is copied into a fresh Bundle on a message obtained from the graph
                    // handler rather than passing the incoming message on.
                    int id = msg.getData().getInt(MARKER_ID);
                    if (_graphMessageHandler != null) {
                        message = _graphMessageHandler.obtainMessage(EDIT_MARKER_MESSAGE);
                        data = new Bundle();
                        data.putInt(MARKER_ID, id);
                        message.setData(data);
                        _graphMessageHandler.sendMessage(message);
                    }
                    break;

                case EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE:
                    if (_graphMessageHandler != null) {
                        message = _graphMessageHandler.obtainMessage(EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE);
                        _graphMessageHandler.sendMessage(message);
                    }
                    break;

                case EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE:
                    if (_graphMessageHandler != null) {
                        message = _graphMessageHandler.obtainMessage(EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE);
                        _graphMessageHandler.sendMessage(message);
                    }
                    break;

                case OPEN_MARKER_MENU_MESSAGE:
                    if (_graphMessageHandler != null) {
                        message = _graphMessageHandler.obtainMessage(OPEN_MARKER_MENU_MESSAGE);
                        _graphMessageHandler.sendMessage(message);
                    }
                    break;
            }
            return true;
        }
    });

    protected AndroidSettingsManager _settingsManager;

    public Graph(Context context, AndroidSettingsManager settingsManager) {
        super(context);

        // Requests an OpenGL ES 2 context; GLSurfaceView needs this before setRenderer, which
        // initRenderer calls.
        setEGLContextClientVersion(2);

        // Created before initRenderer because the renderer receives this model there.
        _graphModel = new SaveGraphComponent();

        _settingsManager = settingsManager;

        initRenderer(_settingsManager.getContext(), _settingsManager);

        // GLSurfaceView accepts a render mode only after setRenderer has been called, so this
        // comes last.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEGLContextClientVersion(2);

        _graphModel = new SaveGraphComponent();

        // _settingsManager stays null here and the renderer is initialised with null, so scroll,
        // clearDataList, onStreamBegin, onStreamEnd and updateData skip the renderer.
        initRenderer(context, null);

        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Runs inside a constructor but after this class's field initializers, so the
     * _touchEventHandler handed over is the internal forwarding handler, never one from
     * initTouchEventHandler. Model, handlers, background and size are set before setRenderer,
     * which is called last.
     */
    private void initRenderer(Context context, AndroidSettingsManager settingsManager) {
        _renderer = new GraphRenderer(context);
        _renderer.initGraphModel(_graphModel);
        _renderer.init(settingsManager, _rendererMessageHandler);
        _renderer.initTouchEventHandler(_touchEventHandler);
        setBackgroundColor(new Color4f(0f, 0f, 0f, 1f));
        // setWidth and setHeight call the renderer setter only when its current value differs, so
        // a renderer already at 1280 by 768 is left untouched.
        setWidth(1280);
        setHeight(768);
        setRenderer(_renderer);
    }

    /**
     * Until this is called, messages coming from the renderer are dropped.
     */
    public void initGraphHandler(Handler graphMessageHandler) {
        _graphMessageHandler = graphMessageHandler;
    }

    public void removeProgramModeChangedHandlers() {
        _graphModel.removeProgramModeChangedHandlers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view pauses first, then the renderer; onResume keeps the same order.
        _renderer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        _renderer.onResume();
    }

    protected void actionDown(PointD point) {
        if (_renderer != null) {
            _renderer.actionDown(point);
        }
    }

    protected void actionPointerDown(PointD point) {
        if (_renderer != null) {
            _renderer.actionPointerDown(point);
        }
    }

    protected void actionPointerUp(PointD point) {
        if (_renderer != null) {
            _renderer.actionPointerUp(point);
        }
    }

    protected void actionUp(PointD point) {
        if (_renderer != null) {
            _renderer.actionUp(point);
        }
    }

    protected void scroll(double distanceX, double distanceY) {
        // Scrolling is ignored while automatic signal tracking is on, and also when there is no
        // settings manager.
        if (_renderer != null && _settingsManager != null && !_settingsManager.getAutoSignalTrack()) {
            _renderer.scroll(distanceX, distanceY);
        }
    }

    protected void fling(double velocityX, double velocityY) {
        if (_renderer != null) {
            _renderer.fling(velocityX, velocityY);
        }
    }

    protected void scale(PointD firstPoint, PointD secondPoint) {
        if (_renderer != null) {
            _renderer.scale(firstPoint, secondPoint);
        }
    }

    protected void doubleTap(PointD point) {
        if (_renderer != null) {
            _renderer.doubleTap(point);
        }
    }

    protected void longPress(PointD point) {
        if (_renderer != null) {
            _renderer.longPress(point);
        }
    }

    protected void standByMode() {
        if (_renderer != null) {
            _renderer.standByMode();
        }
    }

    private void setBackgroundColor(Color4f color) {
        _renderer.setBackgroundColor(color);
    }

    private void setWidth(int width) {
        if (_renderer.getWidth() != width) {
            _renderer.setWidth(width);
        }
    }

    private void setHeight(int height) {
        if (_renderer.getHeight() != height) {
            _renderer.setHeight(height);
        }
    }

    public void clearDataList() {
        if (_renderer != null && _settingsManager != null) {
            _renderer.clearDataList();
        }
    }

    public void onStreamBegin() {
        if (_renderer != null && _settingsManager != null) {
            _renderer.onStreamBegin();
        }
    }

    public void onStreamEnd() {
        if (_renderer != null && _settingsManager != null) {
            _renderer.onStreamEnd();
        }
    }

    public void updateData(long frequency, long amplitude) {
        if (_renderer != null && _settingsManager != null) {
            _renderer.updateData(frequency, amplitude);
        }
    }

    /**
     * Set by initTouchEventHandler; until then the internal handler drops touch messages, because
     * forwarding through sendTouchEvent would post them back to itself.
     */
    private boolean _touchEventHandlerReplaced;

    /**
     * The renderer holds this instance. Codes 0 and 1 are passed on through sendTouchEvent once
     * initTouchEventHandler has replaced the field; other codes are ignored.
     */
    private Handler _touchEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case TouchEventEnum.TOUCH_START:
                    if (_touchEventHandlerReplaced)
                        sendTouchEvent(TouchEventEnum.TOUCH_START);
                    break;
                case TouchEventEnum.TOUCH_END:
                    if (_settingsManager.TOUCH_EVENTS_LOG_ENABLE)
                        Log.i(TAG, "_touchEventHandler on Graph.java get message");
                    if (_touchEventHandlerReplaced)
                        sendTouchEvent(TouchEventEnum.TOUCH_END);
                    break;
            }
            return true;
        }
    });

    /**
     * Passes both handlers straight to the renderer, relying on the constructors having created
     * it.
     */
    public void initServiceHandler(Handler handler, Handler updateInfoLabelHandler) {
        _renderer.initServiceHandler(handler, updateInfoLabelHandler);
    }

    public void restartTracing() {
        if (_renderer != null) {
            _renderer.restartTracing();
        }
    }

    public void stopAction() {
        if (_renderer != null) {
            _renderer.stopAction();
        }
    }

    public void singleScan() {
        if (_renderer != null) {
            _renderer.singleScan();
        }
    }

    public void runScan() {
        if (_renderer != null) {
            _renderer.runScan();
        }
    }

    /**
     * Overrides the base method and writes this class's own _touchEventHandler, which hides the
     * base field. The renderer still holds the internal handler from initRenderer, whose callback
     * now forwards TOUCH_START and TOUCH_END to this new handler through sendTouchEvent.
     */
    public void initTouchEventHandler(Handler touchEventHandler) {
        _touchEventHandler = touchEventHandler;
        _touchEventHandlerReplaced = true;
    }

    /**
     * Sends to whichever handler _touchEventHandler holds at call time; the internal handler calls
     * this only after the field has been replaced.
     */
    protected void sendTouchEvent(int what) {
        if (_touchEventHandler != null) {
            _touchEventHandler.sendEmptyMessage(what);
        }
    }

    public void updateInfoLabel() {
        _renderer.updateInfoLabel();
    }
}
