/*
 * A fragment that hosts a SavableGraph, labels around it for reference level, attenuation,
 * offsets, scale, frequency range and sweep, and a row of service buttons, and passes device, file
 * and calibration commands from its activity down to the graph. The caller must call init with a
 * settings manager, a data manager and a message handler before the view is created. onCreateView
 * then builds or reattaches the graph, binds the fragment's handlers to it, and registers the
 * fragment as the data manager's stream receiver so samples reach the graph. The graph and the
 * managers report events back through the Handler fields at the end of the class, which update
 * labels or button visibility, mostly by posting Runnables to the activity's UI thread. Lifecycle
 * callbacks load and save the graph's state and pause or resume the data manager.
 */
package com.talnelia.ssa.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.drawing.SavableGraph;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.managers.interfaces.IStreamReceiver;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.AndroidSettingsManager;

import java.util.ArrayList;

public class GraphScreenFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, IStreamReceiver {
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;

    private static final String TAG = GraphScreenFragment.class.getSimpleName();
    /**
     * These four codes are read from messages the graph sends to _graphMessageHandler, and the
     * same values are used again as the codes of the messages passed on to
     * _fragmentMessageHandler.
     */
    private static final int EDIT_MARKER_MESSAGE = 0;
    private static final int EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE = 1;
    private static final int EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE = 2;
    private static final int OPEN_MARKER_MENU_MESSAGE = 3;
    /**
     * Bundle key for the marker id, read from the graph's message and written into the message
     * forwarded to the fragment message handler.
     */
    private static final String MARKER_ID = "MarkerId";
    private static final boolean _needRestartTimer = false;

    /**
     * Set by this fragment's first init; later init calls keep it and its registered handlers.
     */
    private DataManager _dataManager = null;

    /**
     * Null until the first init; most methods check it, and onCreateView returns the bare layout
     * while it is still null.
     */
    private AndroidSettingsManager _settingsManager = null;
    /**
     * Built for this fragment's settings manager, so each main screen's graph loads the stored
     * settings into the settings manager its menu uses. onCreateView reuses it for a new view of
     * the same fragment and only rebinds handlers and the parent view.
     */
    private SavableGraph _graph;
    /**
     * The six ref views in index order, so in split view view i shows the level of frequency-merge
     * range i; rebuilt on every onCreateView.
     */
    private ArrayList<TextView> _refTextViewArrayList;
    /**
     * The six att views, indexed the same way as the ref views and rebuilt with them.
     */
    private ArrayList<TextView> _attTextViewArrayList;
    private LinearLayout _buttonLinearLayout;
    private TextView _buttonLinearLayoutTextView;
    private Button _restartButton;
    private Button _singleScanButton;
    private Button _runScanButton;
    private Button _stopButton;
    private LinearLayout _leftTopInfoLinearLayout;
    private LinearLayout _bottomInfoLinearLayout;
    private LinearLayout _refLinearLayout;
    private LinearLayout _attLinearLayout;
    private LinearLayout _refOffsetLinearLayout;
    private LinearLayout _scaleLinearLayout;
    private LinearLayout _frequencyOffsetLinearLayout;
    private TextView _refOffsetTextView;
    private TextView _scaleTextView;
    private TextView _frequencyOffsetTextView;
    private TextView _startTextView;
    private TextView _spanTextView;
    private TextView _centerTextView;
    private TextView _stopTextView;
    private TextView _swpTimeTextView;
    private TextView _swpPointsTextView;
    /**
     * Receives the edit-marker, tracking-generator edit and marker-menu requests relayed from the
     * graph; replaced on every init call.
     */
    private Handler _fragmentMessageHandler;
    /**
     * Set true in onPause and back to false in init and onResume.
     */
    private boolean _pause;
    /**
     * Built in the constructor and registered with the program mode singleton there; removed again
     * in onDestroy.
     */
    private final Handler _programModeChangedHandler;

    public GraphScreenFragment() {
        // Shows the stop button when leaving generator mode while an automatic action runs, hides service buttons otherwise
        _programModeChangedHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(ProgramModeManager.getInstance().getProgramMode() != 1){
                    // _settingsManager can still be null here because this handler is registered
                    // in the constructor, before any init call.
                    if(_settingsManager != null && (_settingsManager.getCalibrationFlag() || _settingsManager.getAutoPeak() || _settingsManager.getAutoMultiPeak() || _settingsManager.getAutoSignalTrack())){
                        showStopButton();
                    }
                }else{
                    hideServiceButtons();
                }
                return true;
            }
        });
        ProgramModeManager.getInstance().addProgramModeChangedHandler(_programModeChangedHandler);
    }

    /**
     * Connects the fragment to its managers and to the handler that receives its edit and menu
     * requests. It must run before onCreateView, which otherwise shows only the empty layout.
     */
    public void init(AndroidSettingsManager settingsManager, DataManager dataManager, Handler fragmentMessageHandler){
        // Wiring to the data manager and settings manager happens only on this fragment's first
        // init, so its handlers are not registered a second time.
        if(_dataManager == null) {
            _dataManager = dataManager;
            _settingsManager = settingsManager;
            // The settings manager and the server request singleton get the data manager before
            // this fragment's connection-state and tracking-generator handlers are added to them.
            _settingsManager.initDataManager(_dataManager);
            ServerRequestManager.instance().initDataManager(_dataManager);
            _dataManager.addConnectionStateHandler(_dataManagerConnectionStateHandler);
            _settingsManager.addTrackingGeneratorStateChangeHandler(_trackingGeneratorStateChangeHandler);
        }

        // Unlike the managers, the message handler is replaced on every call, so a later init
        // redirects edit and menu requests to the new handler.
        _fragmentMessageHandler = fragmentMessageHandler;
        _pause = false;

        // The remove-all calls clear any split-view panel and active-frequency-merge handlers
        // registered earlier before this fragment's own are added.
        if(_settingsManager != null){
            _settingsManager.removeAllShowLeftPanelOnSplitViewChangeHandlers();
            _settingsManager.addShowPanelOnSplitViewChangeHandler(_showPanelOnSplitViewChangeHandler);
            _settingsManager.removeAllActiveFrequencyMergeChangeHandlers();
            _settingsManager.addActiveFrequencyMergeChangeHandler(_activeFrequencyMergeChangeHandler);
            _settingsManager.addFrequencyMergesSplitViewUpdatedEventHandler(_frequencyMergesSplitViewUpdatedEventHandler);
        }
    }

    /**
     * Inflates the layout, attaches the graph, looks up every label and button, then starts the
     * stream and posts a refresh of all labels. The button listeners are set only after the graph
     * exists, which onClick relies on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.graph_screen, container, false);
        FragmentActivity activity = getActivity();
        LinearLayout graphRelativeLayout = (LinearLayout)rootView.findViewById(R.id.graphRelativeLayout);
        // A fragment the system restores for a recreated activity gets no init and so no graph;
        // MainActivity replaces it with the fragment it inits.
        if(_settingsManager == null){
            return rootView;
        }
        // The first view creation builds the graph and points it at the "Graph" shared preferences
        // in private mode; later calls take the existing graph out of its old parent, because a
        // view can have only one parent and addView below would throw otherwise.
        if(_graph == null){
            _graph = new SavableGraph(rootView.getContext(), _settingsManager);
            _graph.initSharedPreferences(activity.getSharedPreferences("Graph", 0));
        }else{
            LinearLayout parent = (LinearLayout)_graph.getParent();
            if(parent != null) {
                parent.removeView(_graph);
            }
        }
        // Handlers are rebound on every view creation because a reused graph would otherwise
        // keep posting to the previous view's handlers.
        _graph.initGraphHandler(_graphMessageHandler);
        _graph.initServiceHandler(_serviceMessageHandler, _updateInfoLabelMessageHandler);
        _graph.initTouchEventHandler(_touchEventHandler);

        if(_settingsManager != null){
            // The settings manager sends parameter-change messages to _viewInfoChangedHandler,
            // which refreshes single labels of this view.
            _settingsManager.initViewInfoChangedHandler(_viewInfoChangedHandler);
        }
        graphRelativeLayout.addView(_graph);

        _buttonLinearLayout = (LinearLayout)rootView.findViewById(R.id.buttonLinearLayout);
        _buttonLinearLayoutTextView = (TextView)rootView.findViewById(R.id.buttonLinearLayoutTextView);
        _restartButton = (Button)rootView.findViewById(R.id.restartButton);
        _singleScanButton = (Button)rootView.findViewById(R.id.singleScanButton);
        _runScanButton = (Button)rootView.findViewById(R.id.runScanButton);
        _stopButton = (Button)rootView.findViewById(R.id.stopButton);

        _restartButton.setOnClickListener(this);
        _singleScanButton.setOnClickListener(this);
        _runScanButton.setOnClickListener(this);
        _stopButton.setOnClickListener(this);

        _leftTopInfoLinearLayout = (LinearLayout)rootView.findViewById(R.id.leftTopInfoLinearLayout);
        _bottomInfoLinearLayout = (LinearLayout)rootView.findViewById(R.id.bottomInfoLinearLayout);
        _refLinearLayout = (LinearLayout)rootView.findViewById(R.id.refLinearLayout);
        _attLinearLayout = (LinearLayout)rootView.findViewById(R.id.attLinearLayout);
        _refOffsetLinearLayout = (LinearLayout)rootView.findViewById(R.id.refOffsetLinearLayout);
        _scaleLinearLayout = (LinearLayout)rootView.findViewById(R.id.scaleLinearLayout);
        _frequencyOffsetLinearLayout = (LinearLayout)rootView.findViewById(R.id.frequencyOffsetLinearLayout);

        TextView refTextView0 = (TextView)rootView.findViewById(R.id.refTextView0);
        TextView refTextView1 = (TextView)rootView.findViewById(R.id.refTextView1);
        TextView refTextView2 = (TextView)rootView.findViewById(R.id.refTextView2);
        TextView refTextView3 = (TextView)rootView.findViewById(R.id.refTextView3);
        TextView refTextView4 = (TextView)rootView.findViewById(R.id.refTextView4);
        TextView refTextView5 = (TextView)rootView.findViewById(R.id.refTextView5);

        TextView attTextView0 = (TextView)rootView.findViewById(R.id.attTextView0);
        TextView attTextView1 = (TextView)rootView.findViewById(R.id.attTextView1);
        TextView attTextView2 = (TextView)rootView.findViewById(R.id.attTextView2);
        TextView attTextView3 = (TextView)rootView.findViewById(R.id.attTextView3);
        TextView attTextView4 = (TextView)rootView.findViewById(R.id.attTextView4);
        TextView attTextView5 = (TextView)rootView.findViewById(R.id.attTextView5);

        _refTextViewArrayList = new ArrayList<TextView>();
        _refTextViewArrayList.add(refTextView0);
        _refTextViewArrayList.add(refTextView1);
        _refTextViewArrayList.add(refTextView2);
        _refTextViewArrayList.add(refTextView3);
        _refTextViewArrayList.add(refTextView4);
        _refTextViewArrayList.add(refTextView5);

        _attTextViewArrayList = new ArrayList<TextView>();
        _attTextViewArrayList.add(attTextView0);
        _attTextViewArrayList.add(attTextView1);
        _attTextViewArrayList.add(attTextView2);
        _attTextViewArrayList.add(attTextView3);
        _attTextViewArrayList.add(attTextView4);
        _attTextViewArrayList.add(attTextView5);

        _refOffsetTextView = (TextView)rootView.findViewById(R.id.refOffsetTextView);
        _scaleTextView = (TextView)rootView.findViewById(R.id.scaleTextView);
        _frequencyOffsetTextView = (TextView)rootView.findViewById(R.id.frequencyOffsetTextView);
        _startTextView = (TextView)rootView.findViewById(R.id.startTextView);
        _spanTextView = (TextView)rootView.findViewById(R.id.spanTextView);
        _centerTextView = (TextView)rootView.findViewById(R.id.centerTextView);
        _stopTextView = (TextView)rootView.findViewById(R.id.stopTextView);
        _swpTimeTextView = (TextView)rootView.findViewById(R.id.swpTimeTextView);
        _swpPointsTextView = (TextView)rootView.findViewById(R.id.swpPointsTextView);

        // Runs after every label is looked up, so the posted refresh and the stream callbacks find
        // their views.
        startTimer();
        updateViewInfo();


        return rootView;
    }

    /**
     * Loads the saved graph state, then checks the connections and, when auto reconnect is on,
     * reconnects to the stored Bluetooth address. Each part has its own try block, so a failed
     * load still lets the reconnect run.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            load();
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
        try{
            if(_dataManager != null){
                _dataManager.checkConnections();

                if(_settingsManager != null){
                    if(_settingsManager.getBluetoothAutoReconnect()){
                        connectBluetooth(_settingsManager.getBluetoothConnectedAddress());
                    }
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _pause = true;
        try{
            if (_dataManager != null && _settingsManager != null) {
                if(_settingsManager.getDeviceType() == 3 || _settingsManager.getDeviceType() == 9 || _settingsManager.getDeviceType() == 15 || _settingsManager.getDeviceType() == 18) {
                    _dataManager.standByOn();
                }
                _dataManager.onPause();
            }
        }catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
        save();
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
        if(_pause){
            _pause = false;
        }
        try{
            if (_dataManager != null) {
                _dataManager.onResume();
            }
        }catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }

        if(ProgramModeManager.getInstance().getProgramMode() != 1){
            if(_settingsManager != null){
                if(_settingsManager.getCalibrationFlag() || _settingsManager.getAutoPeak() || _settingsManager.getAutoMultiPeak() || _settingsManager.getAutoSignalTrack()){
                    showStopButton();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The handlers that point at this fragment or its graph are detached from the graph and
        // from the program mode here.
        super.onDestroy();
        ProgramModeManager.getInstance().removeProgramModeChangedHandler(_programModeChangedHandler);
        try{
            if (_graph != null) {
                _graph.initGraphHandler(null);
                _graph.initServiceHandler(null, null);
                _graph.removeProgramModeChangedHandlers();
            }
        }catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }

        try{
            if (_dataManager != null) {
                _dataManager.addConnectionStateHandler(_dataManagerConnectionStateHandler);
            }
        }catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }

        // The settings manager's view-info handler is cleared too, so it stops posting label
        // refreshes into this fragment's views.
        try {
            if(_settingsManager != null){
                _settingsManager.initViewInfoChangedHandler(null);
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    /**
     * Exceptions from the graph's save are logged and dropped, so onPause always completes;
     * nothing happens before a graph exists.
     */
    private void save() {
        try {
            if (_graph != null) {
                _graph.save();
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    /**
     * Does nothing until onCreateView has built the graph; load errors are logged and leave the
     * labels unchanged.
     */
    private void load() {
        try {
            if (_graph != null) {
                _graph.load();
                // The info panel shows the loaded settings rather than those of the first start.
                updateViewInfo();
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * _graph is not checked here because these listeners are set only after onCreateView has
     * created it. Each button id maps to one graph action; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.restartButton:
                _graph.restartTracing();
                break;
            case R.id.singleScanButton:
                _graph.singleScan();
                break;
            case R.id.runScanButton:
                _graph.runScan();
                break;
            case R.id.stopButton:
                _graph.stopAction();
                break;
            default:
                break;
        }
    }

    /**
     * The connect and disconnect calls do nothing until init has supplied a data manager.
     */
    public void connectBluetooth(String address) {
        if (_dataManager != null) {
            _dataManager.connectBluetooth(address);
        }
    }

    public void connectUsb() {
        if (_dataManager != null) {
            _dataManager.connectUsb();
        }
    }

    public void disconnect(){
        if(_dataManager != null){
            _dataManager.disconnect();
        }
    }

    /**
     * Called from each onCreateView, so a recreated view starts the stream task again and takes
     * over as receiver.
     */
    private void startTimer() {
        try {
            if (_dataManager != null) {
                _dataManager.startStreamTack();
                // The newest fragment takes the stream, so its graph draws the trace.
                _dataManager.initStreamReceiver(this);
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }
    /**
     * Stream callbacks go straight to this fragment's graph and assume onCreateView has already
     * created it.
     */
    @Override
    public void onStreamBegin() {
        _graph.onStreamBegin();
    }

    @Override
    public void onStreamEnd() {
        _graph.onStreamEnd();
    }

    @Override
    public void receiveStreamData(long frequency, long amplitude){
        _graph.updateData(frequency, amplitude);
    }

    /**
     * Runs on the UI thread. With no active frequency merge both info panels are shown; with one,
     * the left-top and bottom panels each follow their own split-view setting. Nothing changes
     * until the view exists.
     */
    private void updateInfoPanelsVisibility(){
        Activity activity = (Activity)_settingsManager.getContext();
        if(activity != null) {
            final Runnable updateInfoPanelsVisibility = new Runnable() {
                public void run() {
                    if(_settingsManager != null && _leftTopInfoLinearLayout != null && _bottomInfoLinearLayout != null){
                        FrequencyMerge activeFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
                        if(activeFrequencyMerge != null){
                            if(_settingsManager.getShowLeftPanelOnSplitView()){
                                _leftTopInfoLinearLayout.setVisibility(View.VISIBLE);
                            }else{
                                _leftTopInfoLinearLayout.setVisibility(View.GONE);
                            }
                            if(_settingsManager.getShowBottomPanelOnSplitView()){
                                _bottomInfoLinearLayout.setVisibility(View.VISIBLE);
                            }else{
                                _bottomInfoLinearLayout.setVisibility(View.GONE);
                            }
                        }else{
                            _leftTopInfoLinearLayout.setVisibility(View.VISIBLE);
                            _bottomInfoLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            activity.runOnUiThread(updateInfoPanelsVisibility);
        }
    }

    /**
     * Hides service buttons only when averaging, max hold, min hold and spreading power are all
     * off; with any of them on the call does nothing. The restart button is always hidden. The
     * stop button and the whole bar stay while an automatic action runs outside program mode 1,
     * and the bar also stays while the signal is frozen.
     */
    private void hideServiceButtons() {
        if (_restartButton != null && _singleScanButton != null && _stopButton != null && _settingsManager != null && _settingsManager.getContext() != null) {
            if(!_settingsManager.getAverage() && !_settingsManager.getMaxHold() && !_settingsManager.getMinHold() && !_settingsManager.getSpreadingPower()) {
                Activity activity = (Activity)_settingsManager.getContext();
                if(activity != null) {
                    final Runnable hideServiceButtons = new Runnable() {
                        public void run() {
                            try{
                                if (_restartButton != null) {
                                    _restartButton.setVisibility(View.GONE);
                                }

                                // Example: outside mode 1 with auto peak on, the restart button
                                // goes but the stop button and the bar stay visible; in mode 1 the
                                // stop button is hidden regardless of auto actions.
                                if(ProgramModeManager.getInstance().getProgramMode() == 1 || (!_settingsManager.getAutoPeak() && !_settingsManager.getAutoSignalTrack() && !_settingsManager.getAutoMultiPeak())){
                                    if (_stopButton != null) {
                                        _stopButton.setVisibility(View.GONE);
                                    }

                                    if (!_settingsManager.getSignalFrozen()) {
                                        if (_buttonLinearLayout != null) {
                                            _buttonLinearLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }catch (Exception ex) {
                                Log.i(TAG, ex.toString());
                            }
                        }
                    };
                    activity.runOnUiThread(hideServiceButtons);
                }
            }
        }
    }

    /**
     * Shows the bar with the restart and stop buttons. The single-scan and run-scan buttons keep
     * their visibility; they are changed only by the freeze methods below.
     */
    private void showServiceButtons() {

        if (_restartButton != null && _singleScanButton != null && _stopButton != null && _settingsManager != null && _settingsManager.getContext() != null) {
            Activity activity = (Activity)_settingsManager.getContext();
            if(activity != null) {
                final Runnable showServiceButtons = new Runnable() {
                    public void run() {
                        if (_buttonLinearLayout != null) {
                            _buttonLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (_restartButton != null) {
                            _restartButton.setVisibility(View.VISIBLE);
                        }

                        if (_stopButton != null) {
                            _stopButton.setVisibility(View.VISIBLE);
                        }


                    }
                };
                activity.runOnUiThread(showServiceButtons);
            }
        }
    }

    /**
     * Shows the stop button and the bar that holds it; used for running automatic actions and for
     * message 13 from the graph.
     */
    private void showStopButton(){
        if (_stopButton != null && _settingsManager != null && _settingsManager.getContext() != null) {
            Activity activity = (Activity)_settingsManager.getContext();
            if(activity != null) {
                final Runnable showStopButton = new Runnable() {
                    public void run() {
                        if (_stopButton != null) {
                            _stopButton.setVisibility(View.VISIBLE);
                        }
                        if (_buttonLinearLayout != null) {
                            _buttonLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };
                activity.runOnUiThread(showStopButton);
            }
        }
    }

    /**
     * Shows the single-scan and run-scan buttons and their bar; the call is dropped until the view
     * and settings manager exist.
     */
    public void showFreezeServiceButtons() {
        if(_singleScanButton != null && _runScanButton != null && _settingsManager != null && _settingsManager.getContext() != null) {
            Activity activity = (Activity)_settingsManager.getContext();
            if(activity != null) {
                final Runnable showFreezeServiceButtons = new Runnable() {
                    public void run() {
                        if (_buttonLinearLayout != null) {
                            _buttonLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (_singleScanButton != null) {
                            _singleScanButton.setVisibility(View.VISIBLE);
                        }
                        if (_runScanButton != null) {
                            _runScanButton.setVisibility(View.VISIBLE);
                        }
                    }
                };
                activity.runOnUiThread(showFreezeServiceButtons);
            }
        }
    }

    public void hideFreezeServiceButtons() {
        if(_singleScanButton != null && _runScanButton != null && _settingsManager != null && _settingsManager.getContext() != null) {
            Activity activity = (Activity)_settingsManager.getContext();
            if(activity != null) {
                final Runnable hideFreezeServiceButtons = new Runnable() {
                    public void run() {
                        if (_singleScanButton != null) {
                            _singleScanButton.setVisibility(View.GONE);
                        }
                        if (_runScanButton != null) {
                            _runScanButton.setVisibility(View.GONE);
                        }

                        // The bar stays visible while auto peak, auto signal track or auto
                        // multi-peak is on, because the stop button in it is still needed.
                        if(!(_settingsManager.getAutoPeak() || _settingsManager.getAutoSignalTrack() || _settingsManager.getAutoMultiPeak())){
                            if(_buttonLinearLayout != null) {
                                _buttonLinearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                };
                activity.runOnUiThread(hideFreezeServiceButtons);
            }
        }
    }

    /**
     * The graph holds _updateInfoLabelMessageHandler from onCreateView, through which label text
     * reaches the bar's text view.
     */
    public void updateInfoLabel() {
        if(_graph != null){
            _graph.updateInfoLabel();
        }
    }

    /**
     * Touches the bar directly rather than through runOnUiThread, so it has to be called on the UI
     * thread. The bar is made visible before the update check is requested.
     */
    public void installNewVersion() {
        if(_buttonLinearLayout != null && _buttonLinearLayout.getVisibility() != View.VISIBLE){
            _buttonLinearLayout.setVisibility(View.VISIBLE);
        }
        ServerRequestManager.instance().checkForUpdate();
    }

    /**
     * Posts one Runnable that refreshes every label in a fixed order. A context that is not an
     * Activity makes the cast throw; that is logged and nothing is posted. An exception from one
     * label stops the labels after it in this pass.
     */
    private void updateViewInfo() {
        if (_settingsManager != null && _settingsManager.getContext() != null) {
            Activity activity = null;
            try{
                activity = (Activity) _settingsManager.getContext();
            }catch (Exception e){
                Log.i(TAG, e.toString());
            }
            if(activity != null){
                final Runnable updateViewInfo = new Runnable() {
                    public void run() {
                        try {
                            updateViewInfo("ref");
                            updateViewInfo("att");
                            updateViewInfo("refOffset");
                            updateViewInfo("scale");
                            updateViewInfo("frequencyOffset");
                            updateViewInfo("start");
                            updateViewInfo("span");
                            updateViewInfo("center");
                            updateViewInfo("swp");
                        }catch (Exception ex) {
                            Log.i(TAG, ex.toString());
                        }
                    }
                };
                activity.runOnUiThread(updateViewInfo);
            }
        }
    }

    /**
     * Both helpers hide all six views of their list; the update methods then show only the views
     * they fill.
     */
    private void hideAllRefTextView(){
        hideAttTextView(_refTextViewArrayList);
    }

    private void hideAllAttTextView(){
        hideAttTextView(_attTextViewArrayList);
    }

    /**
     * A null list, as before onCreateView, is skipped.
     */
    private void hideAttTextView(ArrayList<TextView> arrayList){
        if(arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the first element as the reference and compares each later one to it, stopping at the
     * first mismatch. An empty or one-element list returns true. Example: [-20, -20, -30] returns
     * false at the third element.
     */
    private boolean itemsEquals(ArrayList<Long> arrayList){
        boolean returnValue = true;

        Long lastValue = Long.MIN_VALUE;

        for(int i = 0; i < arrayList.size() && returnValue; i++){
            if(lastValue == Long.MIN_VALUE){
                lastValue = arrayList.get(i);
                continue;
            }

            if(lastValue.compareTo(arrayList.get(i)) == 0){
                returnValue = true;
            }else{
                returnValue = false;
            }
        }

        return returnValue;
    }

    /**
     * Refreshes one label named by the settings manager's message key; an unknown key changes only
     * the ref and scale visibility.
     */
    private void updateViewInfo(String viewInfoParamName) {
        // Ref and scale are hidden while a normalized SWR measurement runs
        if(_settingsManager.getTrackingSettings().isSwrMeasurementInProcess() && _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()) {
            if(_refLinearLayout != null){
                _refLinearLayout.setVisibility(View.GONE);
            }
            if(_scaleLinearLayout != null){
                _scaleLinearLayout.setVisibility(View.GONE);
            }
        }else{
            if(_refLinearLayout != null){
                _refLinearLayout.setVisibility(View.VISIBLE);
            }
            if(_scaleLinearLayout != null){
                _scaleLinearLayout.setVisibility(View.VISIBLE);
            }
        }
        switch (viewInfoParamName){
            case "ref":
                updateRefViewInfo();
                break;
            case "att":
                updateAttViewInfo();
                break;
            case "refOffset":
                updateRefOffsetViewInfo();
                break;
            case "scale":
                updateScaleViewInfo();
                break;
            case "frequencyOffset":
                updateFrequencyOffsetViewInfo();
                break;
            case "start":
                updateStartViewInfo();
                break;
            case "span":
                updateSpanViewInfo();
                break;
            case "center":
                updateCenterViewInfo();
                break;
            case "swp":
                updateSWPViewInfo();
                break;
            case "margin":
                if(_leftTopInfoLinearLayout != null){
                    LinearLayout.LayoutParams leftTopInfoLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    leftTopInfoLinearLayoutParams.topMargin = (int) Math.round(_graph.getHeight() - _settingsManager.getTotalMargin().getTop());
                }
                break;
        }
    }

    /**
     * Picks one of three cases. Without an active frequency merge the settings manager's ref fills
     * view 0. With a merge that is not split by level, or whose levels are all equal, view 0 shows
     * the level of range 0. Otherwise each range gets its own view. dB or dBm text is chosen by
     * the normalized tracking generator mode.
     */
    private void updateRefViewInfo(){
        hideAllRefTextView();

        FrequencyMerge activeFrequencyMerge = _settingsManager.getActiveFrequencyMerge();

        boolean refLevelsEquals = true;

        // The equality check only matters in split view with split ref levels; otherwise
        // refLevelsEquals stays true and one label is shown.
        if(activeFrequencyMerge != null && _settingsManager.getFrequencyMergesSplitView() && _settingsManager.getFrequencyMergesSplitRefLevel()){
            refLevelsEquals = itemsEquals(activeFrequencyMerge.refLevels);
        }

        if(activeFrequencyMerge == null){
            TextView refTextView = _refTextViewArrayList.get(0);
            refTextView.setVisibility(View.VISIBLE);

            double ref = _settingsManager.getRef();
            String refString = "";
            if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()){
                refString = String.format(getString(R.string.db_info_label_int), ref);
            }else{
                refString = String.format(getString(R.string.dbm_info_label_int), ref);
            }
            refTextView.setText(refString);
        }else if(!_settingsManager.getFrequencyMergesSplitView() || !_settingsManager.getFrequencyMergesSplitRefLevel() || refLevelsEquals){
            if(_refTextViewArrayList != null && _refTextViewArrayList.size() > 0) {
                TextView refTextView = _refTextViewArrayList.get(0);
                refTextView.setVisibility(View.VISIBLE);

                // The numerator is cast to double so the division keeps its fraction; for example
                // a max of -12500 over a divider of 1000 gives -12.5.
                double ref = (double) _settingsManager.getMax(OrientationEnum.VERTICAL, 0) / _settingsManager.getDivider(OrientationEnum.VERTICAL);
                String refString = "";
                if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()){
                    refString = String.format(getString(R.string.db_info_label_int), ref);
                }else{
                    refString = String.format(getString(R.string.dbm_info_label_int), ref);
                }
                refTextView.setText(refString);
            }
        }else{
            // Indexes the six ref views by range, so the merge must have at most six ref levels.
            for(int i = 0; i < activeFrequencyMerge.refLevels.size(); i++){
                TextView refTextView = _refTextViewArrayList.get(i);
                refTextView.setVisibility(View.VISIBLE);

                double ref = (double) _settingsManager.getMax(OrientationEnum.VERTICAL, i) / _settingsManager.getDivider(OrientationEnum.VERTICAL);
                String refString = "";
                if(_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()){
                    refString = String.format(getString(R.string.db_info_label_int), ref);
                }else{
                    refString = String.format(getString(R.string.dbm_info_label_int), ref);
                }
                refTextView.setText(refString);
            }
        }
    }

    /**
     * Same three cases as the ref label. The merge's stored attenuation, scaled by the vertical
     * divider, is the default value; with the tracking generator on it is replaced by the analyzer
     * attenuation for tracking, the normalized variant while a normalized S21 measurement runs.
     */
    private void updateAttViewInfo(){
        hideAllAttTextView();

        FrequencyMerge activeFrequencyMerge = _settingsManager.getActiveFrequencyMerge();

        boolean attLevelsEquals = true;

        // The attenuation split is keyed to the same split-ref-level flag as the ref label, so
        // both labels switch between one and several views together.
        if(activeFrequencyMerge != null && _settingsManager.getFrequencyMergesSplitView() && _settingsManager.getFrequencyMergesSplitRefLevel()){
            attLevelsEquals = itemsEquals(activeFrequencyMerge.attenuation);
        }

        if(activeFrequencyMerge == null){
            double att = _settingsManager.getAttenuation();
            if(_settingsManager.getTrackingGenerator()){
                if(_settingsManager.getTrackingSettings().isS21MeasurementInProcess() && _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()){
                    att = _settingsManager.getAnalyzerAttenuationForNormalizedTrackingLongValue()/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                }else{
                    att = _settingsManager.getAnalyzerAttenuationForTrackingLongValue()/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                }
            }

            if(_attLinearLayout != null){
                _attLinearLayout.setVisibility(View.VISIBLE);
            }
            TextView attTextView = _attTextViewArrayList.get(0);
            attTextView.setVisibility(View.VISIBLE);
            String attString = String.format(getString(R.string.db_info_label_int), att);
            attTextView.setText(attString);
        }else if(!_settingsManager.getFrequencyMergesSplitView() || !_settingsManager.getFrequencyMergesSplitRefLevel() || attLevelsEquals){
            if(_attTextViewArrayList != null && _attTextViewArrayList.size() > 0) {
                double att = activeFrequencyMerge.attenuation.get(0)/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                if(_settingsManager.getTrackingGenerator()){
                    if(_settingsManager.getTrackingSettings().isS21MeasurementInProcess() && _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()){
                        att = _settingsManager.getAnalyzerAttenuationForNormalizedTrackingLongValue()/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                    }else{
                        att = _settingsManager.getAnalyzerAttenuationForTrackingLongValue()/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                    }
                }

                if(_attLinearLayout != null){
                    _attLinearLayout.setVisibility(View.VISIBLE);
                }
                TextView attTextView = _attTextViewArrayList.get(0);
                attTextView.setVisibility(View.VISIBLE);
                String attString = "";
                attString = String.format(getString(R.string.db_info_label_int), att);
                attTextView.setText(attString);
            }
        }else{
            if(_attLinearLayout != null){
                _attLinearLayout.setVisibility(View.VISIBLE);
            }
            // Loops over the ranges but reads the attenuation list and the att views by the same
            // index, so it needs at least as many attenuation entries as ranges and at most six
            // ranges.
            for(int i = 0; i < activeFrequencyMerge.ranges.size(); i++){
                TextView attTextView = _attTextViewArrayList.get(i);
                attTextView.setVisibility(View.VISIBLE);

                double att = activeFrequencyMerge.attenuation.get(i)/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                if(_settingsManager.getTrackingGenerator()){
                    if(_settingsManager.getTrackingSettings().isS21MeasurementInProcess() && _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()){
                        att = _settingsManager.getAnalyzerAttenuationForNormalizedTrackingLongValue()/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                    }else{
                        att = _settingsManager.getAnalyzerAttenuationForTrackingLongValue()/ _settingsManager.getDivider(OrientationEnum.VERTICAL);
                    }
                }
                String attString = String.format(getString(R.string.db_info_label_int), att);
                attTextView.setText(attString);
            }
        }
    }

    /**
     * A zero offset hides the whole offset row instead of showing 0 dB.
     */
    private void updateRefOffsetViewInfo(){
        if(_refOffsetTextView != null) {
            double refOffset = _settingsManager.getRefOffset();

            if (refOffset != 0d) {
                if(_refOffsetLinearLayout != null){
                    _refOffsetLinearLayout.setVisibility(View.VISIBLE);
                }
                _refOffsetTextView.setText(String.format(getString(R.string.db_info_label_int), refOffset));
            } else {
                if(_refOffsetLinearLayout != null){
                    _refOffsetLinearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the amplitude step as the scale; the row's visibility is set in
     * updateViewInfo(String).
     */
    private void updateScaleViewInfo(){
        if(_scaleTextView != null) {
            double scale = _settingsManager.getAmplitudeStep();
            _scaleTextView.setText(String.format(getString(R.string.db_info_label_int), scale));
        }
    }

    /**
     * Formats the offset like getFrequencyString with a minimum of MHz, and hides the row when the
     * offset is zero.
     */
    private void updateFrequencyOffsetViewInfo(){
        if(_frequencyOffsetTextView != null) {
            long frequencyOffset = _settingsManager.getFrequencyOffsetLongValue();
            int formatIndex = Util.getFrequencyShortFormat(frequencyOffset, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

            if(formatIndex < 2){
                formatIndex = 2;
            }

            String value = Util.getFrequencyStringValue(frequencyOffset, formatIndex, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

            String format = "";

            // The zero case gets the MHz label directly, although the row is hidden for zero
            // below.
            if(frequencyOffset == 0){
                format = getString(R.string.MHz_label);
            }else if(formatIndex == 0){
                format = getString(R.string.Hz_label);
            } else if(formatIndex == 1){
                format = getString(R.string.kHz_label);
            }else if(formatIndex == 2){
                format = getString(R.string.MHz_label);
            } else {
                format = getString(R.string.GHz_label);
            }

            if (frequencyOffset != 0) {
                if(_frequencyOffsetLinearLayout != null) {
                    _frequencyOffsetLinearLayout.setVisibility(View.VISIBLE);
                }
                _frequencyOffsetTextView.setText(value + " " + format);
            } else {
                if(_frequencyOffsetLinearLayout != null) {
                    _frequencyOffsetLinearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Also refreshes span and stop, since both change with the start. With an active frequency
     * merge, start and stop are converted from virtual to real frequency; span is shown
     * unconverted.
     */
    private void updateStartViewInfo(){
        if(_startTextView != null) {
            if(_settingsManager.getActiveFrequencyMerge() != null) {
                _startTextView.setText(getFrequencyString(Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getStartLongValue()), 2));
            }else{
                _startTextView.setText(getFrequencyString(_settingsManager.getStartLongValue(), 2));
            }
        }
        if(_spanTextView != null) {
            _spanTextView.setText(getFrequencyString(_settingsManager.getSpanLongValue(), 2));
        }
        if(_stopTextView != null) {
            if(_settingsManager.getActiveFrequencyMerge() != null) {
                _stopTextView.setText(getFrequencyString(Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getStopLongValue()), 2));
            }else{
                _stopTextView.setText(getFrequencyString(_settingsManager.getStopLongValue(), 2));
            }
        }
    }

    /**
     * With an active frequency merge the center is converted from virtual to real frequency before
     * formatting.
     */
    private void updateCenterViewInfo(){
        if(_centerTextView != null) {
            if(_settingsManager.getActiveFrequencyMerge() != null) {
                _centerTextView.setText(getFrequencyString(Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getCenterLongValue()), 2));
            }else{
                _centerTextView.setText(getFrequencyString(_settingsManager.getCenterLongValue(), 2));
            }
        }
    }

    /**
     * Also refreshes stop, since a new span moves the stop frequency.
     */
    private void updateSpanViewInfo(){
        if(_spanTextView != null) {
            _spanTextView.setText(getFrequencyString(_settingsManager.getSpanLongValue(), 2));
        }
        if(_stopTextView != null) {
            if(_settingsManager.getActiveFrequencyMerge() != null) {
                _stopTextView.setText(getFrequencyString(Util.virtualFrequencyToReal(_settingsManager, _settingsManager.getStopLongValue()), 2));
            }else{
                _stopTextView.setText(getFrequencyString(_settingsManager.getStopLongValue(), 2));
            }
        }
    }

    /**
     * Sweep time and points are truncated to int before formatting. While a file is loaded the
     * points label is not rewritten and keeps its earlier text.
     */
    private void updateSWPViewInfo(){
        int swp = (int)_settingsManager.getSwp();
        int pts = (int)_settingsManager.getPts();

        if(_swpTimeTextView != null) {
            _swpTimeTextView.setText(String.format(getString(R.string.swp_time_info_label), swp));
        }

        if(_swpPointsTextView != null) {
            if(!_settingsManager.getFileLoaded()) {
                _swpPointsTextView.setText(String.format(getString(R.string.swp_points_info_label), pts));
            }
        }
    }

    /**
     * Util picks a unit index from the frequency and horizontal divider: 0 Hz, 1 kHz, 2 MHz,
     * higher GHz. An index below minFormatIndex is raised to it, so with minimum 2 a value Util
     * would show in kHz is formatted and labelled in MHz.
     */
    private String getFrequencyString(long frequency, int minFormatIndex){
        String frequencyStringValue = "";

        int formatIndex = Util.getFrequencyShortFormat(frequency, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
        if(formatIndex < minFormatIndex){
            formatIndex = minFormatIndex;
        }

        frequencyStringValue = Util.getFrequencyStringValue(frequency, formatIndex, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

        String format = "";
        if(formatIndex == 0){
            format = getString(R.string.Hz_label);
        } else if(formatIndex == 1){
            format = getString(R.string.kHz_label);
        }else if(formatIndex == 2){
            format = getString(R.string.MHz_label);
        } else {
            format = getString(R.string.GHz_label);
        }
        return frequencyStringValue + " " + format;
    }


    /**
     * This and the other save methods below hand the path and type to the graph and do nothing
     * before onCreateView has built it.
     */
    public void saveFile(String fileName, int fileType){
        if(_graph != null) {
            _graph.saveGraphFile(fileName, fileType);
        }
    }

    public void saveRegionFile(String path, int type) {
        if(_graph != null) {
            _graph.saveFrequencyBandFile(path, type);
        }
    }
    public void savePresetFile(String path, int type) {
        if(_graph != null) {
            _graph.savePresetFile(path, type);
        }
    }

    public void saveTrackingGeneratorPresetFile(String path, int type) {
        if(_graph != null) {
            _graph.saveTrackingGeneratorPresetFile(path, type);
        }
    }


    /**
     * Clears the graph's data; a no-op without a graph, like most commands forwarded below.
     */
    public void clearData(){
        if(_graph != null) {
            _graph.clearData();
        }
    }

    /**
     * Unlike its neighbours this does not check _graph, so it needs onCreateView to have run. The
     * running action is stopped before the file loads, and the labels are refreshed from the
     * loaded settings afterwards.
     */
    public void loadFile(String fileName) {
        _graph.stopAction();
        _graph.loadFile(fileName);

        updateViewInfo();
    }

    public void unloadFile() {
        if(_graph != null) {
            _graph.unloadFile();
        }
    }

    public void unloadFrequencyMergeFile() {
        if(_graph != null) {
            _graph.unloadFrequencyMergeFile();
        }
    }

    public void resetRegions() {
        if(_graph != null) {
            _graph.resetFrequencyBands();
        }
    }

    public void removeAllRegions() {
        if(_graph != null) {
            _graph.removeAllFrequencyBands();
        }
    }
    public void updateRegions() {
        if(_graph != null) {
            _graph.updateFrequencyBands();
        }
    }

    /**
     * The labels are refreshed after the reset so they show the default values.
     */
    public void resetSettings() {
        if(_graph != null) {
            _graph.resetSettings();
            updateViewInfo();
        }
    }

    /**
     * The calibration methods from here on only forward to the graph and do nothing without one.
     */
    public void autoCalibration() {
        if(_graph != null) {
            _graph.autoCalibration();
        }
    }
    public void shortAutoCalibration() {
        if(_graph != null) {
            _graph.shortAutoCalibration();
        }
    }

    public void generatorAutoCalibration() {
        if(_graph != null) {
            _graph.generatorAutoCalibration();
        }
    }
    public void calibrate() {
        if(_graph != null) {
            _graph.calibrate();
        }
    }
    public void calibrationRefClock() {
        if(_graph != null) {
            _graph.calibrationRefClock();
        }
    }
    public void writeAnalyzerCalibration() {
        if(_graph != null) {
            _graph.writeAnalyzerCalibration();
        }
    }

    public void calibrateADC() {
        if(_graph != null) {
            _graph.calibrateADC();
        }
    }

    public void calibrateADCPoint1() {
        if(_graph != null) {
            _graph.calibrateADCPoint1();
        }
    }

    public void calibrateADCPoint2() {
        if(_graph != null) {
            _graph.calibrateADCPoint2();
        }
    }

    public void writeADCCalibration() {
        if(_graph != null) {
            _graph.writeADCCalibration();
        }
    }

    public void writeADCCalibrationPoints() {
        if(_graph != null) {
            _graph.writeADCCalibrationPoints();
        }
    }

    public void resetADCCalibration() {
        if(_graph != null) {
            _graph.resetADCCalibration();
        }
    }

    public void calibrateBattery() {
        if(_graph != null) {
            _graph.calibrateBattery();
        }
    }

    public void resetBatteryCalibration() {
        if(_graph != null) {
            _graph.resetBatteryCalibration();
        }
    }

    public void resetReferenceClockCalibration() {
        if(_graph != null) {
            _graph.resetReferenceClockCalibration();
        }
    }

    /**
     * The normalize and amplitude calibration methods refresh the info label after the graph call,
     * since they change what it reports.
     */
    public void normalizeTrackingGenerator() {
        if(_graph != null) {
            _graph.normalizeTrackingGenerator();
            updateInfoLabel();
        }
    }

    public void stopNormalizingTrackingGenerator() {
        if(_graph != null) {
            _graph.stopNormalizingTrackingGenerator();
            updateInfoLabel();
        }
    }

    public void resetNormalizeTrackingGenerator() {
        if(_graph != null) {
            _graph.resetNormalizeTrackingGenerator();
            updateInfoLabel();
        }
    }
    public void amplitudeAutoCalibration() {
        if(_graph != null) {
            _graph.amplitudeAutoCalibration();
            updateInfoLabel();
        }
    }

    /**
     * The S11 short, open and load calibrations each have start, stop and reset steps, all
     * forwarded to the graph.
     */
    public void s11StartShortCalibration() {
        if(_graph != null) {
            _graph.s11StartShortCalibration();
        }
    }

    public void s11StopShortCalibration() {
        if(_graph != null) {
            _graph.s11StopShortCalibration();
        }
    }

    public void s11ResetShortCalibration() {
        if(_graph != null) {
            _graph.s11ResetShortCalibration();
        }
    }

    public void s11StartOpenCalibration() {
        if(_graph != null) {
            _graph.s11StartOpenCalibration();
        }
    }

    public void s11StopOpenCalibration() {
        if(_graph != null) {
            _graph.s11StopOpenCalibration();
        }
    }

    public void s11ResetOpenCalibration() {
        if(_graph != null) {
            _graph.s11ResetOpenCalibration();
        }
    }

    public void s11StartLoadCalibration() {
        if(_graph != null) {
            _graph.s11StartLoadCalibration();
        }
    }

    public void s11StopLoadCalibration() {
        if(_graph != null) {
            _graph.s11StopLoadCalibration();
        }
    }

    public void s11ResetLoadCalibration() {
        if(_graph != null) {
            _graph.s11ResetLoadCalibration();
        }
    }

    /**
     * Needs a prior init; unlike the connect methods it does not check for a data manager.
     */
    public void startCheckConnectionsTask(){
        _dataManager.startCheckConnectionsTask();
    }

    //region Touch message
    private final Handler _touchEventHandler = new Handler(new Handler.Callback() {
        // Code 0 passes a touch start and code 1 a touch end to the data manager; other codes are
        // ignored. The log lines appear only when TOUCH_EVENTS_LOG_ENABLE is set.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if(_dataManager != null){
                        _dataManager.onTouchStart();
                    }
                    break;
                case 1:
                    if(_settingsManager.TOUCH_EVENTS_LOG_ENABLE) Log.i(TAG, "_touchEventHandler get message");
                    if (_dataManager != null) {
                        _dataManager.onTouchEnd();
                    }else{
                        if(_settingsManager.TOUCH_EVENTS_LOG_ENABLE) Log.i(TAG, "!_needStreamRestart");
                    }
                    break;
            }

            return true;
        }
    });
    //endregion


    //region Message for Graph
    private final Handler _graphMessageHandler = new Handler(new Handler.Callback() {
        // Relays the graph's edit and menu requests to the handler given in init under the same
        // codes. For a marker edit the id is copied into a new Bundle. The two tracking-generator
        // cases do not check for a null handler and so need init to have supplied one.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EDIT_MARKER_MESSAGE:
                    int markerId = msg.getData().getInt(MARKER_ID);
                    if(_fragmentMessageHandler != null){
                        Message editMarkerMsg = _fragmentMessageHandler.obtainMessage(EDIT_MARKER_MESSAGE);
                        Bundle markerBundle = new Bundle();
                        markerBundle.putInt(MARKER_ID, markerId);
                        editMarkerMsg.setData(markerBundle);
                        _fragmentMessageHandler.sendMessage(editMarkerMsg);
                    }
                    break;
                case EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE:
                    Message editTrackingGeneratorFrequencyMsg = _fragmentMessageHandler.obtainMessage(EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE);
                    _fragmentMessageHandler.sendMessage(editTrackingGeneratorFrequencyMsg);
                    break;
                case EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE:
                    Message editTrackingGeneratorAmplitudeMsg = _fragmentMessageHandler.obtainMessage(EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE);
                    _fragmentMessageHandler.sendMessage(editTrackingGeneratorAmplitudeMsg);
                    break;
                case OPEN_MARKER_MENU_MESSAGE:
                    if(_fragmentMessageHandler != null) {
                        Message openMarkerMenuMsg = _fragmentMessageHandler.obtainMessage(OPEN_MARKER_MENU_MESSAGE);
                        _fragmentMessageHandler.sendMessage(openMarkerMenuMsg);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    //endregion

    //region Message for Service buttons
    private final Handler _serviceMessageHandler = new Handler(new Handler.Callback() {
        // Codes 10 to 13 from the graph show or hide the service buttons, hide the freeze buttons,
        // or show the stop button; each method posts its own UI work.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    showServiceButtons();
                    break;
                case 11:
                    hideServiceButtons();
                    break;
                case 12:
                    hideFreezeServiceButtons();
                    break;
                case 13:
                    showStopButton();
                    break;
            }
            return true;
        }
    });
    //endregion

    //region UpdateInfoLabel message
    private final Handler _updateInfoLabelMessageHandler = new Handler(new Handler.Callback() {
        // Code 14 carries the text under the "Label" key, which is set on the bar's text view on
        // the UI thread; the message is dropped until the view exists.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    final String label = msg.getData().getString("Label");
                    if (_buttonLinearLayoutTextView != null) {
                        Activity activity = (Activity)_settingsManager.getContext();
                        if(activity != null) {
                            final Runnable updateInfoLabel = new Runnable() {
                                public void run() {
                                    _buttonLinearLayoutTextView.setText(label);
                                }
                            };
                            activity.runOnUiThread(updateInfoLabel);
                        }
                    }
                    break;
            }
            return true;
        }
    });
    //endregion

    //region Message for Connection State
    private final static Handler _dataManagerConnectionStateHandler = new Handler(new Handler.Callback() {
        // Static, so it is shared by every instance of this fragment; it forwards each
        // connection-state code unchanged as an empty message to the handler set through
        // initConnectionStateHandler.
        @Override
        public boolean handleMessage(Message msg) {
            sendConnectionStateEventMessage(msg.what);
            return true;
        }
    });
    //endregion

    //region Message for Connection State
    private static Handler _connectionStateHandler;

    /**
     * Static, so the one handler given here receives connection states for every instance; until
     * it is set, codes are dropped.
     */
    public static void initConnectionStateHandler(Handler connectionStateHandler) {
        _connectionStateHandler = connectionStateHandler;
    }

    private static void sendConnectionStateEventMessage(int eventCode) {
        if(_connectionStateHandler != null){
            _connectionStateHandler.sendEmptyMessage(eventCode);
        }
    }
    //endregion

    //region Message for _showPanelOnSplitViewChangeHandler
    private final Handler _showPanelOnSplitViewChangeHandler = new Handler(new Handler.Callback() {
        // Code 20, a change to a split-view panel setting, reapplies the info panel visibility.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    updateInfoPanelsVisibility();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    //endregion

    //region Message for _activeFrequencyMergeChangeHandler
    private final Handler _activeFrequencyMergeChangeHandler = new Handler(new Handler.Callback() {
        // Code 21, a change of the active frequency merge, reapplies the info panel visibility
        // because the panels depend on whether a merge is active.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 21:
                    updateInfoPanelsVisibility();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    //endregion

    //region Message for _frequencyMergesSplitViewUpdatedEventHandler
    private final Handler _frequencyMergesSplitViewUpdatedEventHandler = new Handler(new Handler.Callback() {
        // Code 17, a split-view update of the frequency merges, reapplies the info panel
        // visibility.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    updateInfoPanelsVisibility();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    //endregion

    //region update viewInfo message
    private final Handler _viewInfoChangedHandler = new Handler(new Handler.Callback() {
        // Code 2 carries the parameter name under "viewInfoParamName"; the single label is
        // refreshed on the UI thread, and errors inside that refresh are dropped.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    final String viewInfoParamName = msg.getData().getString("viewInfoParamName");
                    try{
                        Activity activity = (Activity)_settingsManager.getContext();
                        if(activity != null) {
                            final Runnable viewInfoChanged = new Runnable() {
                                public void run() {
                                    try{
                                        updateViewInfo(viewInfoParamName);
                                    }catch (Exception ex){
                                    }
                                }
                            };
                            activity.runOnUiThread(viewInfoChanged);
                        }
                    }catch (Exception e){
                        Log.i(TAG, e.toString());
                    }

                    break;
            }
            return true;
        }
    });
    //endregion

    private final Handler _trackingGeneratorStateChangeHandler = new Handler(new Handler.Callback() {
        // Any message, whatever its code, clears the graph's data list and refreshes the info
        // label.
        @Override
        public boolean handleMessage(Message msg) {
            if(_graph != null){
                _graph.clearDataList();
            }
            updateInfoLabel();
            return true;
        }
    });
}
