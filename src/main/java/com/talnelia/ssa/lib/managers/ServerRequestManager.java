/*
 * Runs a device's server-side lifecycle as one shared object: a state machine in changeState
 * reacts to events and decides whether to register a blank device, wait for a program, or check
 * for and install an update. Events come from device parameters reported through
 * _getDeviceParamHandler, from HTTP results, from dialog button handlers and from two timers.
 * Device id, type and versions are read from SettingsManager, firmware images go to DataManager,
 * and dialogs go through IDialogManager. Every request runs on its own thread in sendRequest, and
 * sendRequestToServer turns the raw result into a code in Message.what. initSettingsManager must
 * come before any check, because it registers the parameter handler and starts the version-report
 * timer that reads the settings manager.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.data.Version;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.LanguageEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IDialogManager;
import com.talnelia.ssa.lib.entries.DeviceType;
import com.talnelia.ssa.lib.entries.FeatureStartTrialResponseModel;
import com.talnelia.ssa.lib.entries.ServerMessage;
import com.talnelia.ssa.lib.enums.ServerRequestManagerEventEnum;
import com.talnelia.ssa.lib.enums.ServerRequestManagerStateEnum;
import com.talnelia.ssa.lib.enums.ServerRequestManagerStateEventEnum;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.managers.interfaces.IAccountManager;
import com.talnelia.ssa.lib.utils.JavaUtil;
import com.talnelia.ssa.lib.utils.comparators.ServerMessageComparator;
import com.talnelia.ssa.lib.utils.interfaces.IBase64Util;
import com.talnelia.ssa.lib.utils.json.JSONArray;
import com.talnelia.ssa.lib.utils.json.JSONObject;
import com.talnelia.ssa.lib.utils.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is shared through instance(); the private constructor does nothing, so every
 * collaborator has to be injected through the init methods before the manager can work.
 */
public class ServerRequestManager {
    /**
     * Created on the first call to instance() and kept for the life of the process.
     */
    private static ServerRequestManager _instance;
    protected static final String TAG = ServerRequestManager.class.getSimpleName();

    private DataManager _dataManager;
    protected SettingsManager _settingsManager;
    private IDialogManager _dialogManager;
    private IAccountManager _accountManager;
    private IBase64Util _base64Util;

    /**
     * Last error code, stored before an error event so the matching changeState branch can pass it
     * to showErrorDialog; values follow the codes of sendRequestToServer and getError (1 empty
     * response, 2 HTTP status, 3 exception, 4 and up server errors, 11 message parse failure).
     */
    private int _error;
    /**
     * Exception or response text that getErrorMessage appends for codes 3 and 4, then clears.
     */
    private String _errorText;
    /**
     * Version the server reports as current; getActualVersion and haveNewVersion fall back to the
     * settings manager's minimum device version when the server gives none.
     */
    private Version _actualVersion;
    /**
     * Messages from the last successful refresh, sorted by ServerMessageComparator; null until the
     * first refresh completes.
     */
    private ArrayList<ServerMessage> _serverMessages;

    /**
     * Current state of the machine in changeState; every finished or failed flow returns it to
     * WAIT.
     */
    protected ServerRequestManagerStateEnum _state = ServerRequestManagerStateEnum.WAIT;

    /**
     * Polls the server while the device waits for a program; created once in waitProgramStart and
     * gated by _waitProgramTimeEnabled instead of being cancelled.
     */
    private Timer _waitProgramTimer;
    /**
     * Set by waitProgramStart and cleared by waitProgramStop; the timer task and the WAIT_PROGRAM
     * branch of changeState both check it.
     */
    private boolean _waitProgramTimeEnabled = false;
    /**
     * Period in milliseconds of the wait-program poll, so one server round trip is started every 5
     * seconds while polling is enabled.
     */
    private static final long WAIT_PROGRAM_TASK_TIME_OUT = 5000;// 5 seconds

    /**
     * Reports the device's software version to the server; started once by initSettingsManager.
     */
    private Timer _setVersionUpdatedTimer;
    /**
     * Period in milliseconds of the version-report check.
     */
    private static final long SET_VERSION_UPDATED_TASK_TIME_OUT = 5000;// 5 seconds

    /**
     * Receives sendStatusMessage codes; when it is null, status codes are dropped.
     */
    private Handler _statusChangedHandler;
    private Handler _menuMessageHandler;
    private Handler _serverMessageHandler;

    /**
     * While true, the version-report task skips its work; toggled by onPause and onResume.
     */
    private boolean _onPause;
    /**
     * Set when a wait-program download starts, so another GET_ACTUAL_VERSION_COMPLETE from a later
     * poll cannot start a second download; cleared when the update finishes, fails or is
     * cancelled.
     */
    private boolean _updateProcess  = false;
    /**
     * Keeps both update prompts from opening on top of each other; either button of the open
     * prompt clears it.
     */
    private boolean _needUpdateDialogOpened = false;

    public static ServerRequestManager instance(){
        if (_instance == null){
            _instance = new ServerRequestManager();
        }
        return _instance;
    }

    private ServerRequestManager() {
    }

    /**
     * Registers _getDeviceParamHandler so the settings manager can report device id, type and
     * hardware version, then passes the settings manager to the dialog and account managers if
     * they are already set. The version-report timer is created only here, after _settingsManager
     * is assigned, because its task reads it; zero delay makes the first check run at once, and
     * the null check keeps a second call from starting another timer.
     */
    public void initSettingsManager(SettingsManager settingsManager){
        _settingsManager = settingsManager;
        _settingsManager.initGetDeviceParamHandler(_getDeviceParamHandler);
        if (_dialogManager != null){
            _dialogManager.initSettingsManager(_settingsManager);
        }
        if (_accountManager != null){
            _accountManager.initSettingsManager(_settingsManager);
        }
        if (_setVersionUpdatedTimer == null){
            _setVersionUpdatedTimer = new Timer();
            _setVersionUpdatedTimer.schedule(_setVersionUpdatedTask, 0, SET_VERSION_UPDATED_TASK_TIME_OUT);
        }
    }

    public void initDataManager(DataManager dataManager){
        _dataManager = dataManager;
    }

    /**
     * Works in either order with initSettingsManager: whichever of the two runs second connects
     * the dialog manager to the settings manager.
     */
    public void initDialogManager(IDialogManager dialogManager){
        _dialogManager = dialogManager;
        if (_settingsManager != null){
            _dialogManager.initSettingsManager(_settingsManager);
        }
    }

    /**
     * Same order rule as initDialogManager: the account manager is connected to the settings
     * manager by whichever init call comes second.
     */
    public void initAccountManager(IAccountManager accountManager){
        _accountManager = accountManager;
        if (_settingsManager != null){
            _accountManager.initSettingsManager(_settingsManager);
        }
    }

    public void initBase64Util(IBase64Util base64Util){
        _base64Util = base64Util;
    }

    public void onPause(){
        _onPause = true;
    }

    public void onResume(){
        _onPause = false;
    }

    /**
     * Central state machine: each state handles only the events listed in its branch and ignores
     * all others. Several steps (getDeviceId, getDeviceType, getHardwareVersionVersion) can call
     * back into changeState before returning, so each branch assigns _state before starting the
     * next step; otherwise the nested event would be handled under the old state.
     */
    private void changeState(ServerRequestManagerStateEventEnum event){
        if (_state == ServerRequestManagerStateEnum.WAIT){
            switch (event) {
                case CHECK_FOR_UPDATE:
                    // Status code 0 goes to the status handler before the check starts; the
                    // branches below report the end of a check with code 5.
                    sendStatusMessage(0);
                    // Set before getDeviceId, because getDeviceId can raise GET_DEVICE_ID_COMPLETE
                    // at once and that event must be handled by the CHECK_FOR_UPDATE branch.
                    _state = ServerRequestManagerStateEnum.CHECK_FOR_UPDATE;
                    // When the device id is still empty nothing is raised here; the chain resumes
                    // when the settings manager posts what 7 to _getDeviceParamHandler.
                    getDeviceId();
                    break;
                case CHECK_DEVICE_STATE:
                    _state = ServerRequestManagerStateEnum.CHECK_DEVICE_STATE;
                    getDeviceId();
                    break;
                case GET_TOP_MESSAGE_ERROR:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
            }
        } else if (_state == ServerRequestManagerStateEnum.CHECK_DEVICE_STATE) {
            switch (event) {
                case GET_DEVICE_ID_COMPLETE:
                    getDeviceType();
                    break;
                // Routes by device type: a full-functional device restarts the chain as
                // CHECK_FOR_UPDATE_ON_START, a blank one goes to registration and a wait-program
                // one to the wait dialog; any other type leaves the state at CHECK_DEVICE_STATE.
                case GET_DEVICE_TYPE_COMPLETE:
                    int deviceType = _settingsManager.getDeviceType();
                    if (DeviceType.isFullFunctionalDevice(deviceType)){
                        _state = ServerRequestManagerStateEnum.CHECK_FOR_UPDATE_ON_START;
                        // Calling getDeviceId again replays GET_DEVICE_ID_COMPLETE under the new
                        // state, so the e-mail update, the trial check and the version check run
                        // through the update branch.
                        getDeviceId();
                    } else if (DeviceType.isBlankDevice(deviceType)){
                        _state = ServerRequestManagerStateEnum.DEVICE_REGISTRATION;
                        registerDevice();
                    } else if (DeviceType.isWaitProgramDevice(deviceType)){
                        _state = ServerRequestManagerStateEnum.WAIT_PROGRAM;
                        showWaitProgramDialog();
                    }
                    break;
                // If the top message fails here, the user is still told to connect and update
                // whenever haveNewVersion finds a newer version than the hardware.
                case GET_TOP_MESSAGE_ERROR:
                    if (haveNewVersion()){
                        showNeedConnectToInternetAndUpdateDialog();
                    }
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
            }
        } else if (_state == ServerRequestManagerStateEnum.DEVICE_REGISTRATION) {
            switch (event) {
                // Registration succeeded, so the device now needs a program: the registration
                // dialog closes and the wait-program dialog opens.
                case DEVICE_REGISTRATION_COMPLETE:
                    hideRegisterProgressDialog();
                    _state = ServerRequestManagerStateEnum.WAIT_PROGRAM;
                    showWaitProgramDialog();
                    break;
                // A registration error and a missing accounts permission share one path: close the
                // progress dialog, show the message for _error, reset the device parameters and
                // disconnect.
                case DEVICE_REGISTRATION_ERROR:
                case GET_ACCOUNTS_PERMISSION_NEED:
                    hideRegisterProgressDialog();
                    showErrorDialog(_error);
                    disconnect();
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
                // User cancelled from the registration dialog; no message is shown, only the
                // connection is dropped.
                case DEVICE_REGISTRATION_CANCELED:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    disconnect();
                    break;
            }
        } else if (_state == ServerRequestManagerStateEnum.WAIT_PROGRAM) {
            // Cancelling from the wait-program dialog or from its check progress dialog stops the
            // polling and drops the connection.
            if (event == ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED){
                _state = ServerRequestManagerStateEnum.WAIT;
                hideWaitProgramCheckProgressDialog();
                waitProgramStop();
                disconnect();
            }
            // device parameter polling events are only handled while the wait-program timer runs
            if (event != ServerRequestManagerStateEventEnum.CHECK_FOR_UPDATE
                    && event != ServerRequestManagerStateEventEnum.GET_DEVICE_ID_COMPLETE
                    && event != ServerRequestManagerStateEventEnum.GET_DEVICE_TYPE_COMPLETE
                    && event != ServerRequestManagerStateEventEnum.GET_HARDWARE_VERSION_COMPLETE
                    || isWaitProgramStarted()){
                // Polling chain started by the timer: CHECK_FOR_UPDATE, then device id, type,
                // hardware version and finally the server's actual version. The guard above lets
                // these four steps run only while polling is enabled, so a late device-parameter
                // message after waitProgramStop is ignored.
                switch (event){
                    case CHECK_FOR_UPDATE:
                        getDeviceId();
                        break;
                    case GET_DEVICE_ID_COMPLETE:
                        getDeviceType();
                        break;
                    case GET_DEVICE_TYPE_COMPLETE:
                        getHardwareVersionVersion();
                        break;
                    case GET_HARDWARE_VERSION_COMPLETE:
                        getActualVersion();
                        break;
                    // The server could not give a version while waiting for a program, so polling
                    // ends with an error dialog and a disconnect.
                    case GET_ACTUAL_VERSION_ERROR:
                        _state = ServerRequestManagerStateEnum.WAIT;
                        hideWaitProgramCheckProgressDialog();
                        waitProgramStop();
                        showErrorDialog(_error);
                        disconnect();
                        break;
                    // Polling stops as soon as one version answer arrives; the download starts
                    // only when Version.needUpdate reports the server version as newer than the
                    // hardware version.
                    case GET_ACTUAL_VERSION_COMPLETE:
                        if (!_updateProcess){
                            _updateProcess = true;
                            hideWaitProgramCheckProgressDialog();
                            waitProgramStop();
                            Version hardwareVersion = _settingsManager.getVersion();
                            if (Version.needUpdate(_actualVersion, hardwareVersion)){
                                showDownloadProgramProgressDialog();
                                downloadUpdate();
                            }
                        }
                        break;
                    // Clearing _updateProcess lets a later wait-program session start a new
                    // download.
                    case UPDATE_DEVICE_ERROR:
                        _state = ServerRequestManagerStateEnum.WAIT;
                        _updateProcess = false;
                        hideDownloadProgramProgressDialog();
                        showErrorDialog(_error);
                        disconnect();
                        break;
                    // The install finished and onInstallFinish already showed the reboot dialog,
                    // so only the state, the guard flag and the connection are reset.
                    case UPDATE_DEVICE_COMPLETE:
                        _state = ServerRequestManagerStateEnum.WAIT;
                        _updateProcess = false;
                        disconnect();
                        break;
                    case UPDATE_DEVICE_CANCELED:
                        _state = ServerRequestManagerStateEnum.WAIT;
                        _updateProcess = false;
                        hideWaitProgramCheckProgressDialog();
                        waitProgramStop();
                        disconnect();
                        break;
                }
            }
        } else if (_state == ServerRequestManagerStateEnum.CHECK_FOR_UPDATE || _state == ServerRequestManagerStateEnum.CHECK_FOR_UPDATE_ON_START) {
            switch (event) {
                // Once the id is known, the stored e-mail is sent to the server and any pending
                // feature trials are requested; both requests run in the background while the
                // chain goes on with the device type.
                case GET_DEVICE_ID_COMPLETE:
                    updateActualEMail();
                    sendCheckFeatureTrialRequest();
                    getDeviceType();
                    break;
                // A device that turns out to wait for a program leaves the update check and shows
                // the wait dialog instead.
                case GET_DEVICE_TYPE_COMPLETE:
                    int deviceType = _settingsManager.getDeviceType();
                    if (DeviceType.isWaitProgramDevice(deviceType)){
                        _state = ServerRequestManagerStateEnum.WAIT_PROGRAM;
                        showWaitProgramDialog();
                    } else {
                        getHardwareVersionVersion();
                    }
                    break;
                case GET_HARDWARE_VERSION_COMPLETE:
                    getActualVersion();
                    break;
                // A manual check tells the user that internet is needed; the start-up check stays
                // quiet unless the fallback version set by getActualVersion is newer than the
                // hardware, and then offers to connect and update.
                case GET_ACTUAL_VERSION_ERROR:
                    boolean needShowErrorDialog = true;
                    sendStatusMessage(5);
                    // The state has to be read here, because it is reset to WAIT just below.
                    if (_state == ServerRequestManagerStateEnum.CHECK_FOR_UPDATE_ON_START){
                        needShowErrorDialog = false;
                    }
                    _state = ServerRequestManagerStateEnum.WAIT;
                    if (needShowErrorDialog){
                        showNeedInternetDialog();
                    } else {
                        if (haveNewVersion()){
                            showNeedConnectToInternetAndUpdateDialog();
                        }
                    }
                    break;
                // Only the start-up check goes on to fetch the top server message;
                // _getTopMessageCompleteHandler then shows it or, if there is none, the update
                // prompt.
                case GET_ACTUAL_VERSION_COMPLETE:
                    sendStatusMessage(5);
                    if (_state == ServerRequestManagerStateEnum.CHECK_FOR_UPDATE_ON_START){
                        getTopMessage();
                    }
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
                // Device types 5 and 6 drop the connection after an update; every other type stays
                // connected and gets status code 3.
                case UPDATE_DEVICE_COMPLETE:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    deviceType = _settingsManager.getDeviceType();
                    if (deviceType == 5 || deviceType == 6) {
                        disconnect();
                    } else {
                        sendStatusMessage(3);
                    }
                    break;
                // A full-functional device keeps its connection; the dialog is shown through
                // JavaUtil.postDelayed with 500 ms instead of at once. Error 3, set when the
                // download threw an exception, shows the need-internet dialog; any other code
                // shows its error text. Other devices get the error at once and are disconnected.
                case UPDATE_DEVICE_ERROR:
                    int currentDeviceType = _settingsManager.getDeviceType();
                    if (DeviceType.isFullFunctionalDevice(currentDeviceType)) {
                        _state = ServerRequestManagerStateEnum.WAIT;
                        sendStatusMessage(5);
                        JavaUtil.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideDownloadProgramProgressDialog();
                                if (_error == 3) {
                                    showNeedInternetDialog();
                                } else {
                                    showErrorDialog(_error);
                                }
                            }
                        }, 500);
                    } else {
                        _state = ServerRequestManagerStateEnum.WAIT;
                        sendStatusMessage(5);
                        hideDownloadProgramProgressDialog();
                        showErrorDialog(_error);
                        disconnect();
                    }
                    break;
                // User cancelled the download from its progress dialog.
                case UPDATE_DEVICE_CANCELED:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    hideDownloadProgramProgressDialog();
                    disconnect();
                    break;
            }
        }
    }

    /**
     * Turns device-parameter messages into state events: what 7 is the device id, 6 the device
     * type and 4 the hardware version; other codes are ignored. The settings manager posts here
     * after initSettingsManager, and getHardwareVersionVersion posts what 4 itself.
     */
    private final Handler _getDeviceParamHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 7:
                    changeState(ServerRequestManagerStateEventEnum.GET_DEVICE_ID_COMPLETE);
                    break;
                case 6:
                    changeState(ServerRequestManagerStateEventEnum.GET_DEVICE_TYPE_COMPLETE);
                    break;
                case 4:
                    changeState(ServerRequestManagerStateEventEnum.GET_HARDWARE_VERSION_COMPLETE);
                    break;
            }
            return true;
        }
    });

    /**
     * Entry point for the start-up check; it acts only while the state is WAIT.
     */
    public void checkDeviceState() {
        changeState(ServerRequestManagerStateEventEnum.CHECK_DEVICE_STATE);
    }

    /**
     * An empty id means the device has not reported it yet; no event is raised, and the chain
     * waits for what 7 on _getDeviceParamHandler.
     */
    private void getDeviceId(){
        String deviceId = _settingsManager.getDeviceId();
        if (!deviceId.contentEquals("")){
            changeState(ServerRequestManagerStateEventEnum.GET_DEVICE_ID_COMPLETE);
        }
    }

    /**
     * Type 0 is treated as not yet known. Once a type is known, available features are requested
     * from the DataManager before the event, so the feature list is requested even if the machine
     * ignores the event.
     */
    private void getDeviceType(){
        int deviceType = _settingsManager.getDeviceType();
        if (deviceType != 0){
            _dataManager.getAvailableFeatures();
            changeState(ServerRequestManagerStateEventEnum.GET_DEVICE_TYPE_COMPLETE);
        }
    }

    /**
     * Three-button dialog: positive starts registration with a progress dialog, neutral opens the
     * diagnostics console, negative cancels registration. Nothing is shown without a settings
     * manager.
     */
    private void registerDevice(){
        if (_settingsManager != null){
            showDialog(StringManager.instance().getString("register_dialog_title"),
                    StringManager.instance().getString("register_dialog_text"),
                    StringManager.instance().getString("register_dialog_positive_button_text"),
                    StringManager.instance().getString("register_dialog_neutral_button_text"),
                    StringManager.instance().getString("register_dialog_negative_button_text"),
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            showRegisterProgressDialog();
                            sendRegisterDeviceRequest();
                            return true;
                        }
                    }),
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            showDiagnosticsConsoleDialog();
                            return true;
                        }
                    }),
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_CANCELED);
                            return true;
                        }
                    }));
        }
    }

    /**
     * Collects device number and database device type, then waits for the e-mail lookup; the
     * success and the error path both send the request, the error path with an empty e-mail.
     */
    private void sendRegisterDeviceRequest() {
        int deviceType = DeviceType.getDataBaseDeviceId(_settingsManager.getDeviceType());
        final HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("device_type", String.valueOf(deviceType));
        getDeviceEMailAddress(new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                // Only the first address is sent; an empty list leaves the email key out of the
                // request.
                ArrayList<String> emailAddressList = message.getData().getStringArrayList("email_address_array");
                if (emailAddressList.size() > 0){
                    postDataParams.put("email", emailAddressList.get(0));
                }
                String params = "";
                try {
                    params = getPostDataString(postDataParams);
                } catch (Exception e) {
                }
                sendRegisterDeviceRequest(params);
                return true;
            }
        }), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                postDataParams.put("email", "");
                String params = "";
                try {
                    params = getPostDataString(postDataParams);
                } catch (Exception e) {
                }
                sendRegisterDeviceRequest(params);
                return true;
            }
        }));
    }

    /**
     * Both overloads of sendRegisterDeviceRequest end here. Code 0 carries the payload after the
     * OK header, code 3 an exception whose message is kept for the dialog, and any other code is
     * stored as _error.
     */
    private void sendRegisterDeviceRequest(String params){
        String urlString = StringManager.instance().getString("register_url");
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                case 0:
                    String response = message.obj.toString();
                    // sendRequestToServer gives an empty payload when the response is exactly the
                    // OK header; that counts as an empty-response error (code 1).
                    if (response.contentEquals("")){
                        _error = 1;
                        changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_ERROR);
                    } else {
                        parseRegisterResponse(response);
                    }
                    break;
                case 3:
                    Exception exception = (Exception) message.obj;
                    _error = 3;
                    _errorText = exception.getMessage();
                    changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_ERROR);
                    break;
                default:
                    _error = message.what;
                    changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_ERROR);
                    break;
                }
                return true;
            }
        }));
    }

    private void showRegisterProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.showRegisterProgressDialog();
        }
    }

    private void hideRegisterProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.hideRegisterProgressDialog();
        }
    }

    /**
     * Called when the DataManager has finished sending the registration keys; it resets the stored
     * device type.
     */
    private final Handler _sendSecretCompleteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            _settingsManager.resetDeviceType();
            return true;
        }
    });

    /**
     * The registration reply is read as runs of digits, and the first three are passed to the
     * DataManager as keys; for example "12 345 6789" gives 12, 345 and 6789. With fewer than three
     * runs, get throws and registration fails. Completion is raised right after sendSecret is
     * called, without waiting for _sendSecretCompleteHandler.
     */
    private void parseRegisterResponse(String response){
        String patternString = "([0-9])+";
        List<Long> keyArray = splitString(response, patternString);
        try{
            _dataManager.sendSecret(keyArray.get(0), keyArray.get(1), keyArray.get(2), _sendSecretCompleteHandler);
            changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_COMPLETE);
        } catch (Exception e){
            changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_ERROR);
        }
    }

    /**
     * Returns every match of the pattern, in order, parsed as a long; a match too long for a long
     * makes Long.parseLong throw to the caller.
     */
    private List<Long> splitString(String source, String patternString){
        final List<String> matches = new ArrayList<String>();
        Pattern pattern;
        Matcher  matcher;

        pattern = Pattern.compile(patternString);
        matcher = pattern.matcher(source);
        while (matcher.find()) {
            matches.add(matcher.group());
        }

        List<Long> result = new ArrayList<Long>();
        for (int i=0;i<matches.size();i++){
            long value = Long.parseLong(matches.get(i));
            result.add(value);
        }
        return result;
    }

    /**
     * E-mail lookup in order: the address stored for the features store, sent at once as a
     * one-item list under "email_address_array"; otherwise the account manager's lookup; otherwise
     * error what 2 on errorHandler. Callers read only the first list entry.
     */
    private void getDeviceEMailAddress(final Handler completeHandler, final Handler errorHandler){
        if (_settingsManager != null && _settingsManager.getFeaturesStoreEMail() != null && !_settingsManager.getFeaturesStoreEMail().isEmpty()){
            ArrayList<String> result = new ArrayList<String>();
            result.add(_settingsManager.getFeaturesStoreEMail());
            Message message = completeHandler.obtainMessage(0);
            Bundle bundle = new Bundle();
            bundle.putStringArray("email_address_array", result);
            message.setData(bundle);
            completeHandler.sendMessage(message);
        } else if (_accountManager != null){
            _accountManager.getDeviceEMailAddress(completeHandler, errorHandler);
        } else {
            errorHandler.sendEmptyMessage(2);
        }
    }

    /**
     * The console's button (what 0) reopens the registration dialog. A connection-lost handler is
     * also added to the DataManager, so losing the link during registration returns the machine to
     * WAIT and a later checkDeviceState can run again.
     */
    private void showDiagnosticsConsoleDialog(){
        if (_settingsManager != null){
            showDiagnosticsDialog(StringManager.instance().getString("diagnostic_console_dialog_title"),
                                  StringManager.instance().getString("diagnostic_console_dialog_positive_button_text"),
                                  new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what){
                        case 0:
                            registerDevice();
                            break;
                    }
                    return true;
                }
            }));
            _settingsManager.getDataManager().addConnectionLostSingletonHandler(new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    if (_state == ServerRequestManagerStateEnum.DEVICE_REGISTRATION){
                        _state = ServerRequestManagerStateEnum.WAIT;
                    }
                    return true;
                }
            }));
        }
    }

    /**
     * Positive button shows the check progress dialog and starts polling; negative raises
     * UPDATE_DEVICE_CANCELED, which in WAIT_PROGRAM stops polling and disconnects.
     */
    private void showWaitProgramDialog(){
        if (_settingsManager != null){
            showDialog(StringManager.instance().getString("wait_program_dialog_title"),
                    StringManager.instance().getString("wait_program_dialog_text"),
                    StringManager.instance().getString("wait_program_dialog_positive_button_text"),
                    StringManager.instance().getString("wait_program_dialog_negative_button_text"),
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            showWaitProgramCheckProgressDialog();
                            waitProgramStart();
                            return true;
                        }
                    }),
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED);
                            return true;
                        }
                    }));
        }
    }

    /**
     * Runs on the Timer's thread every WAIT_PROGRAM_TASK_TIME_OUT ms; while polling is enabled it
     * raises CHECK_FOR_UPDATE, which in WAIT_PROGRAM starts one round of the polling chain.
     */
    private final TimerTask _waitProgramTask = new TimerTask() {

        @Override
        public void run() {
            if (_waitProgramTimeEnabled){
                changeState(ServerRequestManagerStateEventEnum.CHECK_FOR_UPDATE);
            }
        }
    };

    /**
     * Cancelling the check progress dialog raises UPDATE_DEVICE_CANCELED, the same path as the
     * wait dialog's negative button.
     */
    private void showWaitProgramCheckProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.showWaitProgramCheckProgressDialog(new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED);
                    return true;
                }
            }));
        }
    }

    private void hideWaitProgramCheckProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.hideWaitProgramCheckProgressDialog();
        }
    }

    /**
     * A java.util.TimerTask can be scheduled only once, so the timer and its task are set up on
     * the first start only; later starts just enable the flag, and the running timer picks that up
     * within 5 seconds.
     */
    private void waitProgramStart(){
        if (_waitProgramTimer == null){
            _waitProgramTimer = new Timer();
            _waitProgramTimer.schedule(_waitProgramTask, 0, WAIT_PROGRAM_TASK_TIME_OUT);
        }
        _waitProgramTimeEnabled = true;
    }

    /**
     * The timer keeps firing after this; the task sees the flag off and does nothing.
     */
    private void waitProgramStop(){
        _waitProgramTimeEnabled = false;
    }

    private boolean isWaitProgramStarted(){
        return _waitProgramTimeEnabled;
    }

    public void checkForUpdate() {
        changeState(ServerRequestManagerStateEventEnum.CHECK_FOR_UPDATE);
    }

    /**
     * Starts a download with the last known server version, used after the user accepts an update
     * prompt. The state is set to CHECK_FOR_UPDATE so the download's complete, error and cancel
     * events are handled by that branch.
     */
    public void downloadNewVersion() {
        Version hardwareVersion = _settingsManager.getVersion();
        if (Version.needUpdate(_actualVersion, hardwareVersion)){
            _state = ServerRequestManagerStateEnum.CHECK_FOR_UPDATE;
            showDownloadProgramProgressDialog();
            downloadUpdate();
        }
    }

    /**
     * A major number of -1 means the hardware version is not known yet, and no event is raised.
     * Otherwise the result goes through _getDeviceParamHandler as what 4, the same path the
     * settings manager uses.
     */
    private void getHardwareVersionVersion(){
        Version version = _settingsManager.getVersion();
        if (version.getMajor() != -1){
            _getDeviceParamHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Asks the update URL for the current version for this device number. Code 0 parses the
     * payload into _actualVersion; code 3 and unlisted codes fall back to the minimum device
     * version and raise an error. Code 9, which getError produces for server error 5, is ignored
     * during wait-program polling, so the timer simply tries again; elsewhere it raises the error
     * without touching _actualVersion.
     */
    private void getActualVersion(){
        String urlString = StringManager.instance().getString("update_url");
        final HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case 0:
                        String actualVersionStringValue = (String) message.obj;
                        _actualVersion = new Version();
                        _actualVersion.parseVersionString(actualVersionStringValue);
                        changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_COMPLETE);
                        break;
                    case 3:
                        _actualVersion = _settingsManager.getMinDeviceVersion();
                        changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_ERROR);
                        break;
                    case 9:
                        if (_state != ServerRequestManagerStateEnum.WAIT_PROGRAM)
                            changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_ERROR);
                        break;
                    default:
                        _actualVersion = _settingsManager.getMinDeviceVersion();
                        changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_ERROR);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Two downloads in sequence: the updater (program type 0), then the main application (1),
     * started only after the updater arrives. update() runs only when both succeed; a failure at
     * either step stores the code (keeping the exception text for code 3) and raises
     * UPDATE_DEVICE_ERROR.
     */
    private void downloadUpdate() {
        downloadUpdater(new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case 0:
                        final String updaterBase64String = message.obj.toString();
                        downloadMainApplication(new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message message) {
                                switch (message.what){
                                    case 0:
                                        String mainApplicationBase64String = message.obj.toString();
                                        update(updaterBase64String, mainApplicationBase64String);
                                        break;
                                    case 3:
                                        Exception exception = (Exception) message.obj;
                                        _error = 3;
                                        _errorText = exception.getMessage();
                                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                                        break;
                                    default:
                                        _error = message.what;
                                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                                        break;
                                }
                                return true;
                            }
                        }));
                        break;
                    case 3:
                        Exception exception = (Exception) message.obj;
                        _error = 3;
                        _errorText = exception.getMessage();
                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                        break;
                    default:
                        _error = message.what;
                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                        break;
                }
                return true;
            }
        }));
    }

    private void downloadUpdater(Handler completeHandler){
        downloadUpdate(0, completeHandler);
    }

    private void downloadMainApplication(Handler completeHandler){
        downloadUpdate(1, completeHandler);
    }

    /**
     * Requests one program image. The request carries device number, database device type, program
     * type and the memory area the hardware version reports as next, so the server can return the
     * image for that area. Success is forwarded as what 0 with the image text; every other code is
     * forwarded unchanged.
     */
    private void downloadUpdate(int programType, final Handler completeHandler) {
        String urlString = StringManager.instance().getString("update_url");
        final int deviceType = DeviceType.getDataBaseDeviceId(_settingsManager.getDeviceType());
        Version hardwareVersion = _settingsManager.getVersion();
        final HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("device_type", String.valueOf(deviceType));
        postDataParams.put("program_type", String.valueOf(programType));
        postDataParams.put("memory_area", String.valueOf(hardwareVersion.getNextMemoryArea()));
        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case 0:
                        String response = message.obj.toString();
                        if (completeHandler != null){
                            // The payload starts with the device type and one separator character,
                            // which are cut off; with device type 12, for example, the first 3
                            // characters are dropped.
                            response = response.substring(String.valueOf(deviceType).length() + 1);
                            completeHandler.obtainMessage(0, -1, -1, response).sendToTarget();
                        }
                        break;
                    default:
                        if (completeHandler != null){
                            completeHandler.obtainMessage(message.what, message.arg1, message.arg2, message.obj).sendToTarget();
                        }
                        break;
                }
                return true;
            }
        }));
    }

    private void showDownloadProgramProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.showDownloadProgramProgressDialog(new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED);
                    return true;
                }
            }));
        }
    }

    private void hideDownloadProgramProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.hideDownloadProgramProgressDialog();
        }
    }

    /**
     * Switches from the download dialog to the install dialog, decodes both Base64 images and
     * hands them to DataManager.update. Decoding needs the util set through initBase64Util;
     * without it, or if decoding throws, the arrays stay null when passed on.
     */
    protected void update(String updaterBase64String, String mainApplicationBase64String){
        hideDownloadProgramProgressDialog();
        onInstallStart();
        byte[] updaterByteArray = null;
        byte[] mainApplicationByteArray = null;
        try{
            if (_base64Util != null){
                updaterByteArray = _base64Util.decode(updaterBase64String);
                mainApplicationByteArray = _base64Util.decode(mainApplicationBase64String);
            }
        } catch (Exception e){
            Log.i(TAG, e.toString());
        }
        _dataManager.update(updaterByteArray, mainApplicationByteArray);
    }

    private void onInstallStart(){
        showInstallProgressDialog();
    }

    /**
     * Runs when the install dialog reports completion: it shows the reboot progress dialog and
     * raises UPDATE_DEVICE_COMPLETE, which each update branch answers with a reset to WAIT.
     */
    private void onInstallFinish(){
        hideInstallProgressDialog();
        _dialogManager.showRebootProgressDialog();
        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_COMPLETE);
    }

    /**
     * The install dialog gets two handlers: the first ends the install through onInstallFinish,
     * the second closes the dialog and sends status code 5 without raising any state event.
     */
    private void showInstallProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.showInstallProgressDialog(new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    onInstallFinish();
                    return true;
                }
            }), new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    hideInstallProgressDialog();
                    sendStatusMessage(5);
                    return true;
                }
            }));
        }
    }

    private void hideInstallProgressDialog(){
        if (_dialogManager != null){
            _dialogManager.hideInstallProgressDialog();
        }
    }

    /**
     * Every SET_VERSION_UPDATED_TASK_TIME_OUT ms, unless paused, the device's version is reported
     * when the settings flag reads 0; a successful report sets the flag, so later ticks send
     * nothing.
     */
    private final TimerTask _setVersionUpdatedTask = new TimerTask() {

        @Override
        public void run() {
            if (!_onPause){
                int versionUpdated = _settingsManager.getVersionOnServerUpdated();
                if (versionUpdated == 0){
                    sendVersionUpdated();
                }
            }
        }
    };

    /**
     * Skipped while the hardware version is unknown (major -1). The short version string is sent
     * with the device number, and only a what-0 reply marks the version as reported; failures
     * leave the flag at 0, so the next tick retries.
     */
    private void sendVersionUpdated(){
        String urlString = StringManager.instance().getString("update_url");
        Version version = _settingsManager.getVersion();
        if (version.getMajor() != -1){
            final HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("device_number", _settingsManager.getDeviceId());
            postDataParams.put("device_soft_version", version.getStringValueShort());
            String params = "";
            try {
                params = getPostDataString(postDataParams);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
            sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what){
                        case 0:
                            _settingsManager.setVersionOnServerUpdated();
                            break;
                    }
                    return true;
                }
            }));
        }
    }

    /**
     * Prompt shown when a newer version exists: "go" posts OPEN_MENU to the menu handler, "later"
     * only closes; both clear the flag that keeps a second prompt from opening.
     */
    private void showNeedUpdateDialog(){
        if (!_needUpdateDialogOpened){
            _needUpdateDialogOpened = true;
            if (_settingsManager != null){
                showDialog(StringManager.instance().getString("update_dialog_title"),
                        StringManager.instance().getString("update_dialog_message"),
                        StringManager.instance().getString("update_dialog_go"),
                        StringManager.instance().getString("update_dialog_later"),
                        new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message message) {
                                sendOpenMenuMessage();
                                _needUpdateDialogOpened = false;
                                return true;
                            }
                        }),
                        new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message message) {
                                _needUpdateDialogOpened = false;
                                return true;
                            }
                        }));
            }
        }
    }

    /**
     * Same guard and buttons as showNeedUpdateDialog, with a message asking the user to connect
     * first; used when the version answer could not be fetched and the fallback version is newer.
     */
    private void showNeedConnectToInternetAndUpdateDialog(){
        if (!_needUpdateDialogOpened){
            _needUpdateDialogOpened = true;
            if (_settingsManager != null){
                showDialog(StringManager.instance().getString("update_dialog_title"),
                        StringManager.instance().getString("connect_and_update_dialog_message"),
                        StringManager.instance().getString("update_dialog_go"),
                        StringManager.instance().getString("update_dialog_later"),
                        new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message message) {
                                sendOpenMenuMessage();
                                _needUpdateDialogOpened = false;
                                return true;
                            }
                        }),
                        new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message message) {
                                _needUpdateDialogOpened = false;
                                return true;
                            }
                        }));
            }
        }
    }

    /**
     * Requests messages with days 0 for the start-up check; the top-message handlers show the
     * first message or the update prompt.
     */
    private void getTopMessage(){
        getMessages(0, _getTopMessageCompleteHandler, _getTopMessageErrorHandler);
    }

    /**
     * Refreshes the last 30 days of messages without an error dialog; the result lands in
     * _serverMessages.
     */
    public void refreshMessages(){
        getMessages(30, false);
    }

    public void refreshMessages(boolean showErrorDialog){
        getMessages(30, showErrorDialog);
    }

    /**
     * The need-internet dialog handler is attached only when requested, because getMessages
     * reports failures only to a non-null error handler.
     */
    private void getMessages(int days, boolean needShowErrorDialog){
        if (!needShowErrorDialog){
            getMessages(days, _getMessagesCompleteHandler, null);
        } else {
            getMessages(days ,_getMessagesCompleteHandler, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    showNeedInternetDialog();
                    return true;
                }
            }));
        }
    }

    /**
     * Without a device id, no request is made: a fixed empty reply is parsed instead, so the
     * complete handler still receives an empty list. This path calls sendRequest directly and
     * handles its raw codes itself: 0 with body, 1 with an exception or HTTP status.
     */
    private void getMessages(final int days, final Handler completeHandler, final Handler errorHandler){
        if (_settingsManager.getDeviceId().contentEquals("")){
            parseGetTopMessageResponse("#OK: {\"messages\":[]}", completeHandler, errorHandler);
        } else {
            String urlString = StringManager.instance().getString("user_message_url");
            final HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("device_number", _settingsManager.getDeviceId());
            postDataParams.put("device_language", getLanguage());
            postDataParams.put("days", String.valueOf(days));
            try {
                sendRequest(urlString, getPostDataString(postDataParams), new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what){
                            case 0:
                                if (msg.obj != null){
                                    String response = msg.obj.toString();
                                    if (response.contentEquals("")){
                                        _error = 1;
                                        changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
                                        if (errorHandler != null){
                                            errorHandler.sendEmptyMessage(1);
                                        }
                                    } else {
                                        // A reply with an error header is treated as an empty
                                        // message list, not as a failure.
                                        if (response.startsWith("#Error")){
                                            parseGetTopMessageResponse("#OK: {\"messages\":[]}", completeHandler, errorHandler);
                                        } else {
                                            parseGetTopMessageResponse(response, completeHandler, errorHandler);
                                        }
                                    }
                                }
                                break;
                            // Raw code 1 with an object is an exception, stored as error 4 with
                            // its text; without an object it is an HTTP status, stored as error 1.
                            case 1:
                                if (msg.obj != null){
                                    _error = 4;
                                    _errorText = msg.obj.toString();
                                } else {
                                    _error = 1;
                                }
                                changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
                                if (errorHandler != null){
                                    errorHandler.sendEmptyMessage(1);
                                }
                                break;
                        }
                        return true;
                    }
                }));
            } catch (Exception e) {
                // Reached when building the form body throws; the error handler is not called on
                // this path.
                _error = 4;
                changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
            }
        }
    }

    /**
     * Sorts the list with ServerMessageComparator and shows its first entry; the loop stops at the
     * first non-null one. With no message, the update prompt is offered directly; with one, the
     * prompt follows the message dialog's button through _serverMessageDialogButtonClickHandler.
     */
    private final Handler _getTopMessageCompleteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            ServerMessage serverMessage = null;
            if (message != null && message.obj != null && (message.obj instanceof ArrayList<?>)){
                ArrayList<ServerMessage> serverMessages = (ArrayList<ServerMessage>) message.obj;
                Collections.sort(serverMessages, new ServerMessageComparator());
                for (int i=0;serverMessage == null && i<serverMessages.size();i++){
                    serverMessage = serverMessages.get(i);
                }
            }
            if (serverMessage != null){
                showServerMessage(serverMessage);
            } else {
                if (haveNewVersion()){
                    showNeedUpdateDialog();
                }
            }
            return true;
        }
    });

    private final Handler _getTopMessageErrorHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (haveNewVersion()){
                showNeedConnectToInternetAndUpdateDialog();
            }
            return true;
        }
    });

    /**
     * Stored language index mapped to a language name; the "default" entry is replaced by the JVM
     * locale's language code, such as "en".
     */
    protected String getLanguage(){
        int languageIndex = _settingsManager.getLanguage();
        String languageName = LanguageEnum.getLanguageEntryValue(languageIndex);
        if (languageName.equals("default")){
            Locale locale = Locale.getDefault();
            languageName = locale.getLanguage();
        }
        return languageName;
    }

    /**
     * A null or empty reply calls neither handler. A header-coded error goes to the error path;
     * otherwise the text after the OK header is parsed as JSON.
     */
    private void parseGetTopMessageResponse(String response, Handler completeHandler, Handler errorHandler){
        if (response != null && !response.contentEquals("")){
            int error = getError(response);
            if (error != 0){
                onGetTopMessageError(error, errorHandler);
            } else {
                onGetTopMessageOk(getResponse(response), completeHandler);
            }
        }
    }

    /**
     * Raises the event before notifying the caller, so the state machine has handled the error
     * when the caller's handler runs.
     */
    private void onGetTopMessageError(int error, Handler errorHandler){
        _error = error;
        changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
        if (errorHandler != null){
            errorHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Expects {"messages":[...]}; id, title, text, sended and readed are each optional, and the
     * numeric fields arrive as strings that are parsed. Any parse or cast failure sets error 11
     * and drops the whole list, so the complete handler gets nothing. On success it receives the
     * list as obj with what 0.
     */
    private void onGetTopMessageOk(String messageJson, Handler completeHandler){
        _error = 0;
        ServerMessage serverMessage;
        ArrayList<ServerMessage> messages = new ArrayList<ServerMessage>();
        try {
            JSONObject messageObject = new JSONObject(messageJson);
            JSONArray jsonArray = (JSONArray) messageObject.get("messages");
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonServerMessage = (JSONObject)jsonArray.get(i);
                serverMessage = new ServerMessage();
                if (jsonServerMessage.has("id")){
                    serverMessage.id = Integer.parseInt(jsonServerMessage.getString("id"));
                }
                if (jsonServerMessage.has("title")){
                    serverMessage.title = jsonServerMessage.getString("title");
                }
                if (jsonServerMessage.has("text")){
                    serverMessage.text = jsonServerMessage.getString("text");
                }
                if (jsonServerMessage.has("sended")){
                    serverMessage.sended = Long.parseLong(jsonServerMessage.getString("sended"));
                }
                if (jsonServerMessage.has("readed")){
                    serverMessage.readed = Long.parseLong(jsonServerMessage.getString("readed"));
                }
                messages.add(serverMessage);
            }
        } catch (Exception e) {
            _error = 11;
            changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
        }
        if (_error == 0){
            changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_COMPLETE);
            if (completeHandler != null){
                completeHandler.obtainMessage(0, -1, -1, messages).sendToTarget();
            }
        }
    }

    /**
     * Stores the list from a refresh (sorting it in place) and tells the message handler that
     * messages were refreshed.
     */
    private final Handler _getMessagesCompleteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null && msg.obj instanceof ArrayList<?>){
                _serverMessages = (ArrayList<ServerMessage>) msg.obj;
                Collections.sort(_serverMessages, new ServerMessageComparator());
                sendServerMessagesRefreshedMessage();
            }
            return true;
        }
    });

    /**
     * One-button dialog with the message's own title and text.
     */
    private void showServerMessage(ServerMessage message){
        if (_settingsManager != null){
            showDialog(message.title,
                    message.text,
                    StringManager.instance().getString("server_message_dialog_button_text"),
                    _serverMessageDialogButtonClickHandler);
        }
    }

    /**
     * Pressing the message dialog's button (what 0) goes on to the update prompt when a newer
     * version exists.
     */
    private final Handler _serverMessageDialogButtonClickHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (haveNewVersion()){
                        showNeedUpdateDialog();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Marks one message as read on the server; no handler is given, so the result is not checked.
     */
    public void sendServerMessagesReaded(ServerMessage serverMessage){
        String urlString = StringManager.instance().getString("user_message_readed_url");
        final HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("message_send_id", String.valueOf(serverMessage.id));
        try {
            sendRequest(urlString, getPostDataString(postDataParams), null);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Returns the stored list itself, so callers see and share later in-place sorts; null before
     * the first refresh.
     */
    public ArrayList<ServerMessage> getServerMessages(){
        return _serverMessages;
    }

    /**
     * Linear search returning the first message with the id, or null when none matches.
     */
    public ServerMessage getServerMessageById(int id){
        ServerMessage message;
        for (int i = 0; i< _serverMessages.size(); i++){
            message = _serverMessages.get(i);
            if (message.id == id){
                return message;
            }
        }
        return null;
    }

    public void sendUpdateServerMessages(){
        sendServerMessagesRefreshedMessage();
    }

    public void initServerMessageHandler(Handler serverMessageHandler){
        _serverMessageHandler = serverMessageHandler;
    }

    private void sendServerMessagesRefreshedMessage(){
        if (_serverMessageHandler != null){
            _serverMessageHandler.sendEmptyMessage(ServerRequestManagerEventEnum.MESSAGES_REFRESHED);
        }
    }

    /**
     * Negative feature ids are ignored. Like registration, the request waits for the e-mail
     * lookup, here sent as email_user, and goes out even when the lookup fails.
     */
    public void sendGetFeatureTrialRequest(int featureModelId){
        if (featureModelId >=0){
            final HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("device_number", _settingsManager.getDeviceId());
            postDataParams.put("feature_id", String.valueOf(featureModelId));
            getDeviceEMailAddress(new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    ArrayList<String> emailAddressList = message.getData().getStringArrayList("email_address_array");
                    if (emailAddressList.size() > 0){
                        postDataParams.put("email_user", emailAddressList.get(0));
                    }
                    String params = "";
                    try {
                        params = getPostDataString(postDataParams);
                    } catch (Exception e) {
                    }
                    sendGetFeatureTrialRequest(params);
                    return true;
                }
            }), new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    postDataParams.put("email_user", "");
                    String params = "";
                    try {
                        params = getPostDataString(postDataParams);
                    } catch (Exception e) {
                    }
                    sendGetFeatureTrialRequest(params);
                    return true;
                }
            }));
        }
    }

    /**
     * Code 0 needs no action; code 1, an empty reply, runs the trial check again so any trial the
     * server has already granted is applied.
     */
    private void sendGetFeatureTrialRequest(String params){
        String urlString = StringManager.instance().getString("get_feature_trial_url");
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case 0:
                        break;
                    case 1:
                        sendCheckFeatureTrialRequest();
                        break;
                    default:
                        // a refused or failed trial request is shown with its reason
                        showErrorDialog(message.what);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Asks the server for trials to start on this device; a reply with code 0 is a JSON array of
     * objects, each read into a FeatureStartTrialResponseModel and applied by startTrialOnDevice.
     * Other codes are ignored.
     */
    public void sendCheckFeatureTrialRequest(){
        String urlString = StringManager.instance().getString("get_check_features_trial_url");
        final HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case 0:
                        String jsonString = message.obj.toString();
                        ArrayList<FeatureStartTrialResponseModel> models = new ArrayList<FeatureStartTrialResponseModel>();
                        FeatureStartTrialResponseModel model;
                        JSONObject jsonPage;
                        JSONArray jsonArray = new JSONArray(jsonString);
                        for (int i=0;i<jsonArray.length();i++){
                            jsonPage = (JSONObject)jsonArray.get(i);
                            model = new FeatureStartTrialResponseModel(jsonPage);
                            models.add(model);
                        }
                        startTrialOnDevice(models);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Each trial code is three numbers joined by "-"; for example "12-3-45" gives 12, 3 and 45 for
     * the DataManager. Codes with another number of parts are skipped. When the device confirms,
     * the server is told the trial started and the available features are reloaded.
     */
    private void startTrialOnDevice(ArrayList<FeatureStartTrialResponseModel> models){
        if (models != null){
            for (int i=0;i<models.size();i++){
                final FeatureStartTrialResponseModel model = models.get(i);
                String [] parts = model.code.split("-");
                if (parts.length == 3){
                    int[] codeParts = new int[3];
                    try{
                        for (int j=0;j<parts.length;j++){
                            codeParts[j] = Integer.parseInt(parts[j]);
                        }
                    } catch (Exception e){
                    }
                    _settingsManager.getDataManager().startTrialOnDevice(model.id, codeParts[0], codeParts[1], codeParts[2],
                            new Handler(new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {
                                    sendFeatureTrialStartedRequest(model.id);
                                    _settingsManager.getDataManager().getAvailableFeatures();
                                    return true;
                                }
                            }));
                }
            }
        }
    }

    /**
     * Tells the server a trial was started on the device; the reply is not acted on.
     */
    private void sendFeatureTrialStartedRequest(int featureModelId){
        String urlString = StringManager.instance().getString("get_start_feature_trial_url");
        final HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("feature_id", String.valueOf(featureModelId));
        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                }
                return true;
            }
        }));
    }

    /**
     * Same e-mail lookup and email_user key as sendGetFeatureTrialRequest, sent to the feature
     * purchase URL instead.
     */
    public void sendBuyFeatureRequest(int featureModelId){
        if (featureModelId >= 0){
            final HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("device_number", _settingsManager.getDeviceId());
            postDataParams.put("feature_id", String.valueOf(featureModelId));
            getDeviceEMailAddress(new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    ArrayList<String> emailAddressList = message.getData().getStringArrayList("email_address_array");
                    if (emailAddressList.size() > 0){
                        postDataParams.put("email_user", emailAddressList.get(0));
                    }
                    String params = "";
                    try {
                        params = getPostDataString(postDataParams);
                    } catch (Exception e) {
                    }
                    sendFeatureBuyRequest(params);
                    return true;
                }
            }), new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {
                    postDataParams.put("email_user", "");
                    String params = "";
                    try {
                        params = getPostDataString(postDataParams);
                    } catch (Exception e) {
                    }
                    sendFeatureBuyRequest(params);
                    return true;
                }
            }));
        }
    }

    /**
     * The reply is not acted on.
     */
    private void sendFeatureBuyRequest(String params) {
        String urlString = StringManager.instance().getString("feature_buy_url");
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                }
                return true;
            }
        }));
    }

    /**
     * Every dialog wrapper below does nothing when no dialog manager is set, so a flow can move on
     * without the user seeing anything.
     */
    private void showDialog(String title, String message, String positiveButtonText, Handler positiveButtonClickHandler) {
        if (_dialogManager != null){
            _dialogManager.showDialog(title, message, positiveButtonText, positiveButtonClickHandler);
        }
    }

    private void showDialog(String title, String message, String positiveButtonText, String negativeButtonText,
                            Handler positiveButtonClickHandler, Handler negativeButtonClickHandler) {
        if (_dialogManager != null){
            _dialogManager.showDialog(title, message, positiveButtonText, negativeButtonText,
                    positiveButtonClickHandler, negativeButtonClickHandler);
        }
    }

    private void showDialog(String title, String message, String positiveButtonText, String neutralButtonText,
                            String negativeButtonText, Handler positiveButtonClickHandler, Handler neutralButtonClickHandler, Handler negativeButtonClickHandler) {
        if (_dialogManager != null){
            _dialogManager.showDialog(title, message, positiveButtonText, neutralButtonText, negativeButtonText,
                    positiveButtonClickHandler, neutralButtonClickHandler, negativeButtonClickHandler);
        }
    }

    private void showDiagnosticsDialog(String title, String buttonText, Handler onButtonClickHandler) {
        if (_dialogManager != null){
            _dialogManager.showDiagnosticsDialog(title, buttonText, onButtonClickHandler);
        }
    }

    /**
     * Turns the code into text through getErrorMessage; nothing is shown without a dialog manager.
     */
    private void showErrorDialog(int error) {
        if (_dialogManager != null){
            String errorMessage = getErrorMessage(error);
            _dialogManager.showErrorDialog(errorMessage);
        }
    }

    private void showNeedInternetDialog() {
        if (_dialogManager != null){
            _dialogManager.showNeedInternetDialog();
        }
    }

    /**
     * Codes 1, 5, 6, 7, 8, 10, 12 and 13 have their own text; any other code, such as 2, 3, 4, 9
     * or 11, gets the unknown-error text. For codes 3 and 4, the stored text is appended once and
     * then cleared; for example error 3 with text "timeout" gives the unknown-error text followed
     * by ": timeout".
     */
    private String getErrorMessage(int error) {
        String result;
        if (_settingsManager == null){
            result = "Setting manager is null";
        } else {
            result = StringManager.instance().getString("error_dialog_empty_unknown_error_text");
            switch (error) {
                case 1:
                    result = StringManager.instance().getString("error_dialog_empty_response_error_text");
                    break;
                case 5:
                    result = StringManager.instance().getString("error_dialog_signature_error_text");;
                    break;
                case 6:
                    result = StringManager.instance().getString("error_dialog_empty_data_error_text");
                    break;
                case 7:
                    result = StringManager.instance().getString("error_dialog_unknown_program_type_error_text");
                    break;
                case 8:
                    result = StringManager.instance().getString("error_dialog_already_registered_error_text");
                    break;
                case 10:
                    result = StringManager.instance().getString("error_dialog_unexpected_response_error_text");
                    break;
                case 12:
                    result = StringManager.instance().getString("error_dialog_bin_not_found_error_text");
                    break;
                case 13:
                    result = StringManager.instance().getString("error_dialog_get_accounts_permission_need_error_text");
                    break;
            }
            if (error == 4 || error == 3){
                if (_errorText != null && !_errorText.contentEquals("")){
                    result += ": " + _errorText;
                    _errorText = "";
                }
            }
        }
        return result;
    }

    /**
     * Looks up the e-mail and sends the first address to the server; a failed lookup or an empty
     * list sends nothing.
     */
    private void updateActualEMail(){
        getDeviceEMailAddress(new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                ArrayList<String> emailAddressList = message.getData().getStringArrayList("email_address_array");
                if (emailAddressList.size() != 0){
                    updateActualEMail(emailAddressList.get(0));
                }
                return true;
            }
        }), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        }));
    }

    /**
     * Sends device number and e-mail without a handler, so the server's answer is ignored.
     */
    private void updateActualEMail(String email){
        String urlString = StringManager.instance().getString("update_email_url");
        final HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("email", email);
        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        sendRequestToServer(urlString, params, null);
    }

    /**
     * First fixes _actualVersion: an unknown value (null or major -1) is replaced by the minimum
     * device version, and so is any value that Version.needUpdate reports the minimum as newer
     * than. The result is then compared with the hardware version. _actualVersion is changed as a
     * side effect, so newVersion returns the adjusted value.
     */
    public boolean haveNewVersion(){
        if (_actualVersion == null || _actualVersion.getMajor() == -1){
            _actualVersion = _settingsManager.getMinDeviceVersion();
        }
        if (Version.needUpdate(_settingsManager.getMinDeviceVersion(), _actualVersion)){
            _actualVersion = _settingsManager.getMinDeviceVersion();
        }
        Version hardwareVersion = _settingsManager.getVersion();
        return Version.needUpdate(_actualVersion, hardwareVersion);
    }

    public Version newVersion(){
        return _actualVersion;
    }

    public void initStatusChangedHandler(Handler statusChangedHandler){
        _statusChangedHandler = statusChangedHandler;
    }

    /**
     * Posts the code as what; callers use 0 at the start of a check and 3 and 5 at its end.
     */
    private void sendStatusMessage(int message){
        if (_statusChangedHandler != null){
            _statusChangedHandler.sendEmptyMessage(message);
        }
    }

    public void initMenuMessageHandler(Handler menuMessageHandler) {
        _menuMessageHandler = menuMessageHandler;
    }

    private void sendOpenMenuMessage(){
        if (_menuMessageHandler != null){
            _menuMessageHandler.sendEmptyMessage(ServerRequestManagerEventEnum.OPEN_MENU);
        }
    }

    /**
     * Resets device parameters in the settings manager before dropping the DataManager link; every
     * failed, cancelled or finished device flow ends here.
     */
    private void disconnect(){
        _settingsManager.resetDeviceParams();
        _dataManager.disconnect();
    }

    /**
     * Maps sendRequest's raw result to the codes callers switch on: 0 with the text after the OK
     * header, 1 for a null or empty body, 2 with the HTTP status in arg1, 3 with the exception in
     * obj, or a getError code for an error header or an unexpected body. A null handler still
     * sends the request.
     */
    private void sendRequestToServer(final String urlString, final String params, final Handler completeHandler){
        this.sendRequest(urlString, params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                case 0:
                    if (message.obj != null){
                        String response = message.obj.toString();
                        if (response.contentEquals("")){
                            if (completeHandler != null){
                                completeHandler.obtainMessage(1, -1, -1, null).sendToTarget();
                            }
                        } else {
                            // For example, the error header followed by " 6" gives code 12, shown
                            // as the not-found text.
                            int error = getError(response);
                            if (error != 0){
                                if (completeHandler != null){
                                    completeHandler.obtainMessage(error, -1, -1, null).sendToTarget();
                                }
                            } else {
                                String responseValue = getResponse(response);
                                if (completeHandler != null){
                                    completeHandler.obtainMessage(0, -1, -1, responseValue).sendToTarget();
                                }
                            }
                        }
                    } else {
                        if (completeHandler != null){
                            completeHandler.obtainMessage(1, -1, -1, null).sendToTarget();
                        }
                    }
                    break;
                case 1:
                    if (message.obj != null){
                        Exception exception = (Exception) message.obj;
                        if (completeHandler != null){
                            completeHandler.obtainMessage(3, -1, -1, exception).sendToTarget();
                        }
                    } else {
                        int responseCode = message.arg1;
                        if (completeHandler != null){
                            completeHandler.obtainMessage(2, responseCode, -1, null).sendToTarget();
                        }
                    }
                    break;
                }
                return true;
            }
        }));
    }

    /**
     * Each call starts its own thread for one form POST with 15-second connect and read timeouts.
     * The handler gets what 0 with the body on HTTP 200, what 1 with the status in arg1 for any
     * other status, or what 1 with the exception in obj when opening, writing or reading throws.
     * The connection is closed in finally on every path.
     */
    private void sendRequest(final String urlString,final String params,final Handler completeHandler){
        Thread sendRequestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                int responseCode = HttpURLConnection.HTTP_OK;
                Exception exception = null;
                StringBuilder responseStringBuilder = new StringBuilder();
                try {
                    URL url = new URL(urlString);
                    if (_settingsManager.SERVER_REQUEST_MANAGER_LOG_ENABLE){
                        String logMessage = "   Send request to URL            - " + urlString;
                        Log.i(TAG, logMessage);
                        logMessage = "   With params                    - " + params;
                        Log.i(TAG, logMessage);
                        Log.i(TAG, " ");
                    }
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // An empty params string sends a POST with an empty body.
                    if (!params.contentEquals("")){
                        bufferedWriter.write(params);
                    }
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        // readLine drops line breaks, so a reply of several lines reaches callers
                        // as one joined string.
                        while ((line = br.readLine()) != null) {
                            responseStringBuilder.append(line);
                        }
                    } else {
                        // The body of a non-200 reply is not read; callers get only the status
                        // code.
                        responseStringBuilder = new StringBuilder();
                        if (_settingsManager.SERVER_REQUEST_MANAGER_LOG_ENABLE){
                            String logMessage = "   Empty response with code  - " + responseCode;
                            Log.i(TAG, logMessage);
                            Log.i(TAG, " ");
                        }
                    }

                } catch (Exception e) {
                    exception = e;
                }
                finally {
                    if(urlConnection!=null) {
                        urlConnection.disconnect();
                    }
                }
                if (completeHandler != null){
                    if (exception != null){
                        completeHandler.obtainMessage(1, -1, -1, exception).sendToTarget();
                    } else {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            completeHandler.obtainMessage(0, -1, -1, responseStringBuilder.toString()).sendToTarget();
                        }  else {
                            completeHandler.obtainMessage(1, responseCode, -1, null).sendToTarget();
                        }
                    }
                }
            }
        });
        sendRequestThread.start();
    }

    /**
     * Form-encodes the map as key=value pairs joined by "&" with UTF-8 URLEncoder; a space becomes
     * "+", so {device_number=A B} gives "device_number=A+B". HashMap iteration order is
     * unspecified, so the pair order can vary.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first){
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Classifies a reply by its header, both taken from StringManager. After the error header, one
     * separator character is skipped and spaces removed before the server code is parsed: 0
     * becomes 4, 1→5, 2→6, 3→7, 4→8, 5→9, 6→12, and any other or unparsable code becomes 10. A
     * reply starting with neither header is 10; an OK header gives 0.
     */
    private int getError(String response){
        String errorHeader, okHeader;
        int errorCode, result = 0;
        okHeader = StringManager.instance().getString("register_ok_response_header");
        errorHeader = StringManager.instance().getString("register_error_response_header");
        if (response.startsWith(errorHeader)){
            try {
                String errorCodeString = response.substring(errorHeader.length() + 1).replace(" ", "");
                errorCode = Integer.parseInt(errorCodeString);
                switch (errorCode){
                case 0:
                    result = 4;
                    break;
                case 1:
                    result = 5;
                    break;
                case 2:
                    result = 6;
                    break;
                case 3:
                    result = 7;
                    break;
                case 4:
                    result = 8;
                    break;
                case 5:
                    result = 9;
                    break;
                case 6:
                    result = 12;
                    break;
                default:
                    result = 10;
                    break;
                }
            } catch (Exception e) {
                result = 10;
            }
        } else {
            if (!response.startsWith(okHeader)){
                result = 10;
            }
        }
        return result;
    }

    /**
     * A reply equal to the OK header has no payload and gives an empty string; otherwise the
     * header and one separator character are cut off.
     */
    private String getResponse(String response){
        String okHeader = StringManager.instance().getString("register_ok_response_header");
        if (response.contentEquals(okHeader)){
            return "";
        }
        return response.substring(okHeader.length() + 1);
    }
}
