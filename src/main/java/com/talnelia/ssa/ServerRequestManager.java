/*
 * Drives a device's registration, update and server-message flow through one state machine,
 * changeState, which is fed by dialog buttons, timers, Android Handler callbacks and HTTP replies.
 * Every network call goes through sendRequest on a fresh background thread and reports back as a
 * Handler message, and sendRequestToServer turns the raw reply into a result code that callers
 * read from msg.what. Shared fields such as _state, _error, _errorText and _actualVersion carry
 * results between steps, and the error dialogs read _error when a flow fails. initSettingsManager
 * must run before any other call because it supplies the context, the main-thread handler and the
 * periodic timers, and initDataManager must run before any path that reaches _dataManager.
 * Diagnostics output is drawn into a console dialog by a half-second redraw task.
 */
package com.talnelia.ssa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.dataManager.DataManager;
import com.talnelia.ssa.entries.ServerMessage;
import com.talnelia.ssa.enums.LanguageEnum;
import com.talnelia.ssa.enums.ServerRequestManagerStateEnum;
import com.talnelia.ssa.enums.ServerRequestManagerStateEventEnum;
import com.talnelia.ssa.utils.ServerMessageComparator;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A lazily created singleton. Handlers built in the field initializers bind to the looper of the
 * thread that first calls instance(), so that call should come from the main thread.
 */
public class ServerRequestManager {

    /**
     * Period of the poll that fires CHECK_FOR_UPDATE while waiting for a program; this task and
     * the version-report task both start with no initial delay.
     */
    private static final long WAIT_PROGRAM_TASK_TIME_OUT = 5000;    // 5 sec
    private static final long SET_VERSION_UPDATED_TASK_TIME_OUT = 5000;        // 5 sec

    /**
     * Console redraw period; each tick also flips the cursor, so the cursor blinks on a one-second
     * cycle.
     */
    private static final long UPDATE_VALUE_TASK_TIME_OUT = 500;    // 0.5 sec
    /**
     * Codes sent as msg.what to a dialog's button handler; a dialog cancel is also reported as
     * NEGATIVE_BUTTON_CLICK.
     */
    private static final int POSITIVE_BUTTON_CLICK = 0;
    private static final int NEUTRAL_BUTTON_CLICK = 1;
    private static final int NEGATIVE_BUTTON_CLICK = 2;

    /**
     * Each progress dialog is built on its first show and then reused, so its title, message and
     * buttons keep the context from that first call.
     */
    private ProgressDialog _registerProgressDialog;

    /**
     * Created once by waitProgramStart and never cancelled; polling is switched on and off only
     * through _waitProgramTimeEnabled.
     */
    private Timer _waitProgramTimer;
    private ProgressDialog _waitProgramCheckProgressDialog;
    private Timer _setVersionUpdatedTimer;

    private ProgressDialog _downloadProgramProgressDialog;
    private ProgressDialog _installProgramProgramProgressDialog;

    private AlertDialog _diagnosticsConsoleDialog;

    /**
     * Delays onInstallFinish by one second after the last part, so the bar stays at 100 percent
     * for a moment before the dialog closes.
     */
    private final Handler _installProgramCompleteHandler = new Handler();

    /**
     * Receives readiness signals from the settings manager, which gets this handler in
     * initSettingsManager, and from getHardwareVersionVersion. Codes 7, 6 and 4 become the ID,
     * type and hardware-version completion events, and any other code is ignored.
     */
    private Handler _getDeviceParamHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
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
            }
    );

    /**
     * Answer to the account permission request made while registering. Code 0 calls
     * sendRegisterDeviceRequest again, which re-checks the permission; code 1 records error 13 and
     * fails registration. Either way the handler is unregistered so that a later request does not
     * land here.
     */
    private Handler _getAccountsSelfPermissionCompleteHandlerHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch(msg.what) {
                        case 0:
                            sendRegisterDeviceRequest();
                            break;
                        case 1:
                            _error = 13;
                            changeState(ServerRequestManagerStateEventEnum.GET_ACCOUNTS_PERMISSION_NEED);
                            break;
                    }
                    PermissionManager.getInstance().setGetAccountsSelfPermissionCompleteHandler(null);
                    return true;
                }
            }
    );

    /**
     * Runs when the data manager finishes sending the three registration numbers; all it does is
     * reset the stored device type.
     */
    private Handler _sendSecretCompleteHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    _settingsManager.resetDeviceType();
                    return true;
                }
            }
    );

    /**
     * Fires every five seconds once waitProgramStart has run. It hops to the main thread first
     * because Timer runs tasks on its own thread, and it reads the flag there, so a stop takes
     * effect on the next tick.
     */
    private TimerTask _waitProgramTask = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (_waitProgramTimeEnabled) {
                        changeState(ServerRequestManagerStateEventEnum.CHECK_FOR_UPDATE);
                    }
                }
            });
        }
    };

    /**
     * Install progress sent by the settings manager while an update is written. Code 0 redraws the
     * bar; code 1 unregisters this handler, stores the new version, clears the reported-to-server
     * flag and sends status code 5.
     */
    private Handler _installProgressChangeEventHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            // Cast to double before dividing so the ratio is not truncated to
                            // zero; for part 3 of 8 this gives 0.375 times 100, which rounds to
                            // 38.
                            final int progress = (int) Math.round((double)_settingsManager.getCurrentUpdatePartsIndex() / _settingsManager.getUpdatePartsCount() * 100);
                            if (_installProgramProgramProgressDialog != null)
                                _installProgramProgramProgressDialog.setProgress(progress);
                            // When the last part arrives the bar is forced to 100 and
                            // onInstallFinish is posted one second later instead of being called
                            // directly.
                            if (_settingsManager.getCurrentUpdatePartsIndex() == _settingsManager.getUpdatePartsCount()) {
                                if (_installProgramProgramProgressDialog != null)
                                    _installProgramProgramProgressDialog.setProgress(100);
                                _installProgramCompleteHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onInstallFinish();
                                    }
                                }, 1000);
                            }
                            break;
                        case 1:
                            // The handler is removed first so no later progress message reaches
                            // it; clearing the reported flag lets the five-second task report the
                            // new version.
                            _settingsManager.initNewVersionUpdateEventHandler(null);
                            _settingsManager.updateVersion();
                            _settingsManager.resetVersionOnServerUpdated();
                            sendStatusMessage(5);
                            break;
                    }
                    return true;
                }
            }
    );

    /**
     * Every five seconds, unless the app is paused, reports the device version to the server while
     * getVersionOnServerUpdated returns 0; a failed report changes nothing, so the next tick
     * retries it.
     */
    private TimerTask _setVersionUpdatedTask = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!_onPause) {
                        final int versionUpdated = _settingsManager.getVersionOnServerUpdated();
                        if (versionUpdated == 0)
                            sendVersionUpdated();
                    }
                }
            });
        }
    };

    /**
     * Completion of the startup top-message fetch. When the sorted list has entries, the first one
     * is shown and the update prompt waits for that dialog's button; with no list or an empty one,
     * the update prompt is shown straight away if a newer version is known.
     */
    private Handler _getTopMessageCompleteHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if ((msg != null) && (msg.obj != null) && (msg.obj instanceof ArrayList<?>)) {
                        // The cast is unchecked; onGetTopMessageOk fills this list only with
                        // ServerMessage objects.
                        ArrayList<ServerMessage> newServerMessages = (ArrayList<ServerMessage>) msg.obj;
                        Collections.sort(newServerMessages, new ServerMessageComparator());
                        ServerMessage serverMessage = null;
                        for (int i = 0; (serverMessage == null) && (i < newServerMessages.size()); )
                            serverMessage = newServerMessages.get(i);
                        if (serverMessage != null) {
                            showServerMessage(serverMessage);
                            return true;
                        }
                    }
                    if (haveNewVersion())
                        showNeedUpdateDialog();
                    return true;
                }
            }
    );

    /**
     * Completion of refreshMessages: it replaces the stored list with the sorted new one and tells
     * the message listener with code 7. A failed fetch leaves the previous list in place.
     */
    private Handler _getMessagesCompleteHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if ((msg != null) && (msg.obj != null) && (msg.obj instanceof ArrayList<?>)) {
                        _serverMessages = (ArrayList<ServerMessage>) msg.obj;
                        Collections.sort(_serverMessages, new ServerMessageComparator());
                        sendServerMessagesRefreshedMessage();
                    }
                    return true;
                }
            }
    );

    /**
     * Button handler shared by server-message dialogs; only the positive button leads on to the
     * update prompt.
     */
    private Handler _serverMessageDialogButtonClickHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch(msg.what) {
                        case POSITIVE_BUTTON_CLICK :
                            if (haveNewVersion())
                                showNeedUpdateDialog();
                            break;
                    }
                    return true;
                }
            }
    );

    /**
     * Supplies context, device parameters and versions; it is set by initSettingsManager, and
     * nearly every method reads it without a null check.
     */
    protected SettingsManager _settingsManager;
    private DataManager _dataManager;
    private Handler _runOnUiThreadHandler;

    private Handler _statusChangedHandler;


    /**
     * Current state of the flow; only changeState and downloadNewVersion assign it.
     */
    protected ServerRequestManagerStateEnum _state = ServerRequestManagerStateEnum.WAIT;
    /**
     * Last error code, read by showErrorDialog through getErrorMessage; it holds either a code set
     * in this class or a result code passed on from sendRequestToServer.
     */
    private int _error;
    /**
     * Extra detail, usually an exception message, that is appended to the error text only for
     * codes 3 and 4 and then cleared.
     */
    private String _errorText;
    /**
     * Latest version reported by the server or, after a connection exception, the minimum device
     * version; haveNewVersion and downloadNewVersion compare it with the device version.
     */
    private Version _actualVersion;

    /**
     * Gates the five-second poll; the poll timer keeps running, so clearing this flag is what
     * stops polling.
     */
    private boolean _waitProgramTimeEnabled = false;
    /**
     * Set when an actual-version result starts the update, so that repeated poll results in
     * WAIT_PROGRAM are ignored until the update ends.
     */
    private boolean _updateProcess = false;
    /**
     * Keeps at most one of the two update prompts open at a time; it is cleared when either button
     * is pressed.
     */
    private boolean _needUpdateDialogOpened = false;

    private Handler _menuMessageHandler;

    /**
     * Lines shown in the diagnostics console; cleared when the dialog opens and on diagnostics
     * code 3.
     */
    private ArrayList<String> _consoleContent = new ArrayList<>();

    /**
     * Redraws the console every half second on the main thread; updateValue does nothing while no
     * console is open.
     */
    private TimerTask _updateValueTask = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    ServerRequestManager.this.updateValue();
                }
            });
        }
    };

    /**
     * Receives diagnostics output: code 1 enables the dialog's OK button, code 2 adds the line
     * carried in msg.obj, and code 3 clears the console. Every message, known or not, triggers an
     * immediate redraw, which also toggles the cursor.
     */
    private Handler _diagnosticsHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch(msg.what) {
                        case 1:
                            if (_diagnosticsConsoleDialog != null)
                            {
                                Button btn = _diagnosticsConsoleDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                btn.setEnabled(true);
                            }
                            break;
                        case 2:
                            addLine((String)msg.obj);
                            break;
                        case 3:
                            _consoleContent.clear();
                            break;
                    }
                    updateValue();
                    return true;
                }
            }
    );

    /**
     * Answer to the account permission request made by updateActualEMail: code 0 reads the
     * accounts again and code 1 sends an empty e-mail address. The handler is unregistered
     * afterwards.
     */
    private Handler _getAccountsForUpdateActualEMailSelfPermissionCompleteHandlerHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch(msg.what) {
                        case 0:
                            updateActualEMail();
                            break;
                        case 1:
                            updateActualEMail("");
                            break;
                    }
                    PermissionManager.getInstance().setGetAccountsSelfPermissionCompleteHandler(null);
                    return true;
                }
            }
    );

    /**
     * Console views are set by showDiagnosticsDialog and set to null when its OK button is
     * pressed, which turns updateValue into a no-op.
     */
    private ScrollView _consoleScrollView;
    private TextView _consoleLabel;
    /**
     * Set by addLine so the next redraw scrolls to the bottom once.
     */
    private boolean _needScrollDown;
    private boolean _showCursor = false;
    /**
     * Set by onPause and cleared by onResume; only the version-report task reads it.
     */
    private boolean _onPause;

    /**
     * Null until the first refreshMessages reply arrives; getServerMessages and
     * getServerMessageById read it directly.
     */
    private ArrayList<ServerMessage> _serverMessages;

    private Handler _serverMessageHandler;
    /**
     * Drives the console redraw; it is created once, alongside _setVersionUpdatedTimer.
     */
    private Timer _time;

    /**
     * Creates the instance on first use with no locking; every caller shares this one instance and
     * its state.
     */
    public static ServerRequestManager instance() {
        if (_instance == null)
            _instance = new ServerRequestManager();
        return _instance;
    }

    private static ServerRequestManager _instance;

    private ServerRequestManager() {

    }

    /**
     * Must come first. It registers _getDeviceParamHandler with the settings manager and builds
     * the main-looper handler before the timers start, because both timer tasks post through
     * runOnUiThread. The null checks keep a second call from scheduling the same TimerTask again,
     * which Timer would reject.
     */
    void initSettingsManager(SettingsManager settingsManager) {
        _settingsManager = settingsManager;
        _settingsManager.initGetDeviceParamHandler(_getDeviceParamHandler);
        _runOnUiThreadHandler = new Handler(_settingsManager.getContext().getMainLooper());

        if (_time == null) {
            _time = new Timer();
            _time.schedule(_updateValueTask, 0, UPDATE_VALUE_TASK_TIME_OUT);
        }
        if (_setVersionUpdatedTimer == null) {
            _setVersionUpdatedTimer = new Timer();
            _setVersionUpdatedTimer.schedule(_setVersionUpdatedTask, 0, SET_VERSION_UPDATED_TASK_TIME_OUT);
        }
    }

    public void initDataManager(DataManager dataManager) {
        _dataManager = dataManager;
    }

    /**
     * Pauses only the periodic version report; all other flows keep running.
     */
    void onPause() {
        _onPause = true;
    }

    void onResume() {
        _onPause = false;
    }

    /**
     * All transitions live here and run on the main thread. Each branch looks at the current
     * state, reacts to the events it knows and ignores the rest. Several steps call straight back
     * into changeState; for example, getDeviceId fires GET_DEVICE_ID_COMPLETE at once when an ID
     * is already stored, so _state must be set before such calls.
     */
    private void changeState(ServerRequestManagerStateEventEnum event) {
        if (_state == ServerRequestManagerStateEnum.WAIT) {
            switch(event) {
                // The startup check first needs the device ID and type before it can choose
                // between registration, program waiting and a normal update check.
                case CHECK_DEVICE_STATE:
                    _state = ServerRequestManagerStateEnum.CHECK_DEVICE_STATE;
                    getDeviceId();
                    break;
                // A failed message fetch only matters while idle; if a newer version is already
                // known, it offers an update prompt that asks for a connection.
                case GET_TOP_MESSAGE_ERROR:
                    if (haveNewVersion())
                        showNeedConnectToInternetAndUpdateDialog();
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
                // Status code 0 goes to the listener before the check starts; the same chain later
                // sends code 5 when the actual-version step ends.
                case CHECK_FOR_UPDATE:
                    sendStatusMessage(0);
                    _state = ServerRequestManagerStateEnum.CHECK_FOR_UPDATE;
                    getDeviceId();
                    break;
            }
        } else if (_state == ServerRequestManagerStateEnum.CHECK_DEVICE_STATE) {
            switch(event) {
                // The type is read only after the ID is available.
                case GET_DEVICE_ID_COMPLETE:
                    getDeviceType();
                    break;
                case GET_DEVICE_TYPE_COMPLETE:
                    int type = _settingsManager.getDeviceType();
                    // Types 3 and 6 go to the update check that also fetches the top message,
                    // types 1 and 4 go to registration, and types 2 and 5 go to waiting for a
                    // program; any other type leaves the state unchanged.
                    if ((type == 3) || (type == 6)) {
                        _state = ServerRequestManagerStateEnum.CHECK_FOR_UPDATE_ON_START;
                        // Restarts the parameter chain in the new state, so the next
                        // GET_DEVICE_ID_COMPLETE is handled by the update-check branch below.
                        getDeviceId();
                    } else if  ((type == 1) || (type == 4)) {
                        _state = ServerRequestManagerStateEnum.DEVICE_REGISTRATION;
                        registerDevice();
                    } else if ((type == 2) || (type == 5)) {
                        _state = ServerRequestManagerStateEnum.WAIT_PROGRAM;
                        showWaitProgramDialog();
                    }
                    break;
            }
        } else if (_state == ServerRequestManagerStateEnum.DEVICE_REGISTRATION) {
            switch (event) {
                // Once registration is done, the device waits for a program using the same dialog
                // as types 2 and 5.
                case DEVICE_REGISTRATION_COMPLETE:
                    hideRegisterProgressDialog();
                    _state = ServerRequestManagerStateEnum.WAIT_PROGRAM;
                    showWaitProgramDialog();
                    break;
                // Both failures close the progress dialog, show the stored _error and drop the
                // device connection.
                case DEVICE_REGISTRATION_ERROR:
                case GET_ACCOUNTS_PERMISSION_NEED:
                    hideRegisterProgressDialog();
                    showErrorDialog(_error);
                    disconnect();
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
                case DEVICE_REGISTRATION_CANCELED:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    disconnect();
                    break;
            }
        } else if (_state == ServerRequestManagerStateEnum.WAIT_PROGRAM) {
            if (event == ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED) {
                _state = ServerRequestManagerStateEnum.WAIT;
                hideWaitProgramCheckProgressDialog();
                waitProgramStop();
                disconnect();
            }
            // Parameter and poll events are dropped unless polling is on, so a late timer tick or
            // reply that arrives after a cancel, or after the update has started, does nothing.
            if ((event == ServerRequestManagerStateEventEnum.CHECK_FOR_UPDATE)
                    || (event == ServerRequestManagerStateEventEnum.GET_DEVICE_ID_COMPLETE)
                    || (event == ServerRequestManagerStateEventEnum.GET_DEVICE_TYPE_COMPLETE)
                    || (event == ServerRequestManagerStateEventEnum.GET_HARDWARE_VERSION_COMPLETE)) {
                if (!isWaitProgramStarted())
                    return;
            }
            switch (event) {
                // Each poll tick reruns the chain of ID, type, hardware version and then the
                // actual version from the server.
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
                case GET_ACTUAL_VERSION_COMPLETE:
                    // Only the first completion starts an update; the poll is stopped and the
                    // dialog closed even when the device needs no update.
                    if (!_updateProcess) {
                        _updateProcess = true;
                        hideWaitProgramCheckProgressDialog();
                        waitProgramStop();
                        Version hardwareVersion = _settingsManager.getVersion();
                        if (Version.needUpdate(_actualVersion, hardwareVersion)) {
                            showDownloadProgramProgressDialog();
                            downloadUpdate();
                        }
                    }
                    break;
                // _updateProcess is cleared here and on error and cancel, so a later wait can
                // start another update.
                case UPDATE_DEVICE_COMPLETE:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    _updateProcess = false;
                    disconnect();
                    break;
                // Reached for server failures other than code 9, which the getActualVersion
                // callback filters out while waiting.
                case GET_ACTUAL_VERSION_ERROR:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    hideWaitProgramCheckProgressDialog();
                    waitProgramStop();
                    showErrorDialog(_error);
                    disconnect();
                    break;
                case UPDATE_DEVICE_ERROR:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    _updateProcess = false;
                    hideDownloadProgramProgressDialog();
                    showErrorDialog(_error);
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
        } else if ((_state == ServerRequestManagerStateEnum.CHECK_FOR_UPDATE)
                || (_state == ServerRequestManagerStateEnum.CHECK_FOR_UPDATE_ON_START)) {
            switch (event) {
                // Before going on, the account e-mail is sent to the server; that request runs on
                // its own thread and does not hold up the chain.
                case GET_DEVICE_ID_COMPLETE:
                    updateActualEMail();
                    getDeviceType();
                    break;
                case GET_DEVICE_TYPE_COMPLETE:
                    int type = _settingsManager.getDeviceType();
                    // Types 2 and 5 are switched to program waiting even from an ordinary update
                    // check.
                    if ((type == 2) || (type == 5)) {
                        _state = ServerRequestManagerStateEnum.WAIT_PROGRAM;
                        showWaitProgramDialog();
                    }
                    else
                        getHardwareVersionVersion();
                    break;
                case GET_HARDWARE_VERSION_COMPLETE:
                    getActualVersion();
                    break;
                // Status code 5 closes the check; only the startup variant also fetches the top
                // message, whose reply may show a message or an update prompt.
                case GET_ACTUAL_VERSION_COMPLETE:
                    sendStatusMessage(5);
                    if (_state == ServerRequestManagerStateEnum.CHECK_FOR_UPDATE_ON_START)
                        getTopMessage();
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
                case GET_ACTUAL_VERSION_ERROR:
                    sendStatusMessage(5);
                    _state = ServerRequestManagerStateEnum.WAIT;
                    break;
                // Reached after downloadNewVersion leads to an install: types 5 and 6 are
                // disconnected, and other types get status code 3.
                case UPDATE_DEVICE_COMPLETE:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    final int type1 = _settingsManager.getDeviceType();
                    if ((type1 == 5) || (type1 == 6))
                        disconnect();
                    else
                        sendStatusMessage(3);
                    break;
                case UPDATE_DEVICE_ERROR:
                    // Type 3 gets a prompt to connect to the internet instead of the error text
                    // and keeps its connection.
                    int currentDeviceType = _settingsManager.getDeviceType();
                    if (currentDeviceType == 3) {
                        _state = ServerRequestManagerStateEnum.WAIT;
                        sendStatusMessage(5);
                        hideDownloadProgramProgressDialog();
                        showNeedInternetDialog();
                    } else {
                        _state = ServerRequestManagerStateEnum.WAIT;
                        sendStatusMessage(5);
                        hideDownloadProgramProgressDialog();
                        showErrorDialog(_error);
                        disconnect();
                    }
                    break;
                case UPDATE_DEVICE_CANCELED:
                    _state = ServerRequestManagerStateEnum.WAIT;
                    hideDownloadProgramProgressDialog();
                    disconnect();
                    break;
            }
        }
    }

    /**
     * Entry point for the startup check; it has an effect only while the state is WAIT.
     */
    public void checkDeviceState() {
        changeState(ServerRequestManagerStateEventEnum.CHECK_DEVICE_STATE);
    }

    /**
     * Does nothing when no ID is stored yet; the flow then resumes only when code 7 reaches
     * _getDeviceParamHandler.
     */
    private void getDeviceId() {
        String deviceId = _settingsManager.getDeviceId();
        if (!deviceId.contentEquals(""))
            changeState(ServerRequestManagerStateEventEnum.GET_DEVICE_ID_COMPLETE);
    }

    /**
     * A type of 0 stops the flow here in the same way, until code 6 arrives.
     */
    private void getDeviceType() {
        final int type = _settingsManager.getDeviceType();
        if (type != 0)
            changeState(ServerRequestManagerStateEventEnum.GET_DEVICE_TYPE_COMPLETE);
    }

    /**
     * Offers registration with three choices: register now, open diagnostics, or cancel, which
     * returns to idle and disconnects.
     */
    private void registerDevice() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                showDialog(context.getString(R.string.register_dialog_title), context.getString(R.string.register_dialog_text),
                        context.getString(R.string.register_dialog_positive_button_text),
                        context.getString(R.string.register_dialog_neutral_button_text), context.getString(R.string.register_dialog_negative_button_text),
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                switch(msg.what) {
                                    case POSITIVE_BUTTON_CLICK :
                                        showRegisterProgressDialog();
                                        sendRegisterDeviceRequest();
                                        break;
                                    case NEGATIVE_BUTTON_CLICK:
                                        changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_CANCELED);
                                        break;
                                    case NEUTRAL_BUTTON_CLICK:
                                        // When the diagnostics dialog is closed it calls
                                        // registerDevice again, so the user comes back to this
                                        // dialog.
                                        showDiagnosticsConsoleDialog();
                                        break;
                                }
                                return true;
                            }
                        })
                );
            }
        }
    }

    /**
     * Builds the registration POST: type 1 is sent as 1, type 4 as 2, and any other type
     * unchanged.
     */
    private void sendRegisterDeviceRequest() {
        String urlString = _settingsManager.getContext().getString(R.string.register_url);
        int deviceTypeInt;
        int deviceType = _settingsManager.getDeviceType();
        if (deviceType == 1)
            deviceTypeInt = 1;
        else if (deviceType == 4)
            deviceTypeInt = 2;
        else
            deviceTypeInt = deviceType;
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("device_type", String.valueOf(deviceTypeInt));

        // Without the account permission the request is not sent. The permission is requested
        // instead, and the answer handler either calls this method again or fails registration.
        boolean checkPermission = PermissionManager.getInstance().checkGetAccountsSelfPermission();
        if (!checkPermission) {
            PermissionManager.getInstance().setGetAccountsSelfPermissionCompleteHandler(_getAccountsSelfPermissionCompleteHandlerHandler);
            PermissionManager.getInstance().getGetAccountsSelfPermission();
        } else {
            // Only the first matching account address is sent; when there is none, the e-mail
            // field is left out.
            ArrayList<String> emailAddressList = getDeviceEMailAddress();
            if (emailAddressList.size() > 0)
                postDataParams.put("email", emailAddressList.get(0));

            // If encoding fails, an empty body is posted.
            String params = "";
            try {
                params = getPostDataString(postDataParams);
            } catch (Exception ignored) {
            }

            sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // Code 3 carries the connection exception, whose message is later shown
                        // with error 3.
                        case 3:
                            Exception exception = (Exception)msg.obj;
                            _error = 3;
                            _errorText = exception.getMessage();
                            changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_ERROR);
                            break;
                        case 0:
                            String result = msg.obj.toString();
                            // sendRequestToServer already maps an empty body to code 1, so this
                            // branch covers a reply that is exactly the OK header with no payload.
                            if (result.contentEquals("")) {
                                _error = 1;
                                changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_ERROR);
                            } else
                                parseRegisterResponse(result);
                            break;
                        // Any other code is shown as it is: 1 for an empty reply, 2 for a non-200
                        // HTTP status, or a mapped server error from getError.
                        default:
                            _error = msg.what;
                            changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_ERROR);
                            break;
                    }
                    return true;
                }
            }));
        }
    }

    /**
     * Built once and reused; the user cannot dismiss it, so only hideRegisterProgressDialog closes
     * it.
     */
    private void showRegisterProgressDialog() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                if (_registerProgressDialog == null) {
                    _registerProgressDialog = new ProgressDialog(context);
                    _registerProgressDialog.setTitle(context.getString(R.string.register_progress_dialog_title));
                    _registerProgressDialog.setMessage(context.getString(R.string.register_progress_dialog_message));
                    _registerProgressDialog.setCancelable(false);
                    _registerProgressDialog.setCanceledOnTouchOutside(false);
                }
                _registerProgressDialog.show();
            }
        }
    }

    private void hideRegisterProgressDialog() {
        if (_registerProgressDialog != null)
            _registerProgressDialog.dismiss();
    }

    /**
     * Pulls every run of digits from the reply and passes the first three to sendSecret;
     * registration is marked complete at once, without waiting for sendSecret to finish. For
     * example, "12 345 6" gives 12, 345 and 6.
     */
    private  void parseRegisterResponse(String result) {
        String patternString = "([0-9])+";
        List<Long> keyArray = splitString(result, patternString);
        _dataManager.sendSecret(keyArray.get(0), keyArray.get(1), keyArray.get(2), _sendSecretCompleteHandler);
        changeState(ServerRequestManagerStateEventEnum.DEVICE_REGISTRATION_COMPLETE);
    }

    /**
     * Each find returns the longest run of digits because the group repeats greedily; any text
     * between runs is skipped.
     */
    private List<Long> splitString(String source, String patternString) {
        List<String> matches = new ArrayList<>();
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(source);
        while (matcher.find())
            matches.add(matcher.group());
        List<Long> result = new ArrayList<>();
        for (int i = 0; i < matches.size(); i++)
            result.add(Long.parseLong(matches.get(i)));
        return result;
    }

    /**
     * Collects the names of accounts whose type is com.google and whose name matches the platform
     * e-mail pattern; the caller must already hold the accounts permission.
     */
    private ArrayList<String> getDeviceEMailAddress() {
        ArrayList<String> result = new ArrayList<>();

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String possibleEmail;


        Account[] accounts = AccountManager.get(_settingsManager.getContext()).getAccounts();
        for (Account account : accounts) {
            if (account.type.contentEquals("com.google")) {
                if (emailPattern.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                    result.add(possibleEmail);
                }
            }
        }
        return result;
    }

    /**
     * Opens the diagnostics console; its OK button stops diagnostics and shows the registration
     * dialog again.
     */
    private void showDiagnosticsConsoleDialog() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                showDiagnosticsDialog(context.getString(R.string.diagnostic_console_dialog_title),
                        context.getString(R.string.diagnostic_console_dialog_positive_button_text),
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                switch(msg.what) {
                                    case POSITIVE_BUTTON_CLICK :
                                        registerDevice();
                                        break;
                                }
                                return true;
                            }
                        })
                );
            }
        }
    }


    /**
     * Two-button prompt: the positive button starts polling behind a progress dialog, and the
     * negative button cancels the wait.
     */
    private void showWaitProgramDialog() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                showDialog(context.getString(R.string.wait_program_dialog_title), context.getString(R.string.wait_program_dialog_text),
                        context.getString(R.string.wait_program_dialog_positive_button_text),
                        context.getString(R.string.wait_program_dialog_negative_button_text),
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                switch(msg.what) {
                                    case POSITIVE_BUTTON_CLICK :
                                        showWaitProgramCheckProgressDialog();
                                        waitProgramStart();
                                        break;
                                    case NEGATIVE_BUTTON_CLICK:
                                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED);
                                        break;
                                }
                                return true;
                            }
                        })
                );
            }
        }
    }

    /**
     * The negative button of this dialog cancels the wait with UPDATE_DEVICE_CANCELED.
     */
    private void showWaitProgramCheckProgressDialog() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                if (_waitProgramCheckProgressDialog == null) {
                    _waitProgramCheckProgressDialog = new ProgressDialog(context);
                    _waitProgramCheckProgressDialog.setTitle(context.getString(R.string.wait_program_check_progress_dialog_title));
                    _waitProgramCheckProgressDialog.setMessage(context.getString(R.string.wait_program_check_progress_dialog_message));
                    _waitProgramCheckProgressDialog.setCancelable(false);
                    _waitProgramCheckProgressDialog.setCanceledOnTouchOutside(false);
                    _waitProgramCheckProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.register_progress_dialog_negative_button_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED);
                                }
                            }
                    );
                }
                _waitProgramCheckProgressDialog.show();
            }
        }
    }

    private void hideWaitProgramCheckProgressDialog() {
        if (_waitProgramCheckProgressDialog != null)
            _waitProgramCheckProgressDialog.dismiss();
    }

    /**
     * The first call creates the timer, whose first tick runs at once; later calls only turn the
     * flag back on.
     */
    private void waitProgramStart() {
        if (_waitProgramTimer == null) {
            _waitProgramTimer = new Timer();
            _waitProgramTimer.schedule(_waitProgramTask, 0, WAIT_PROGRAM_TASK_TIME_OUT);
        }
        _waitProgramTimeEnabled = true;
    }

    private void waitProgramStop() {
        _waitProgramTimeEnabled = false;
    }

    private boolean isWaitProgramStarted() {
        return _waitProgramTimeEnabled;
    }

    /**
     * Starts a normal update check; it has an effect only while the state is WAIT.
     */
    public void checkForUpdate() {
        changeState(ServerRequestManagerStateEventEnum.CHECK_FOR_UPDATE);
    }

    /**
     * Starts the download at once when the last known server version calls for it; the state is
     * forced to CHECK_FOR_UPDATE so that branch receives the update results.
     */
    public void downloadNewVersion() {
        Version hardwareVersion = _settingsManager.getVersion();
        if (Version.needUpdate(_actualVersion, hardwareVersion)) {
            _state = ServerRequestManagerStateEnum.CHECK_FOR_UPDATE;
            showDownloadProgramProgressDialog();
            downloadUpdate();
        }
    }

    /**
     * Posts code 4 instead of calling changeState, so the hardware step completes on a later
     * main-loop pass; while getMajor returns -1 nothing is posted.
     */
    private void getHardwareVersionVersion() {
        final Version version = _settingsManager.getVersion();
        if (version.getMajor() != -1)
            _getDeviceParamHandler.sendEmptyMessage(4);
    }

    /**
     * Asks the server for the current version. A connection exception falls back to the minimum
     * device version and still completes; code 9 is ignored while waiting for a program so polling
     * goes on; any other failure ends the check.
     */
    private void getActualVersion() {
        String urlString = _settingsManager.getContext().getString(R.string.update_url);
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception ignored) {
        }
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        // Using the minimum device version lets the flow continue offline, and
                        // haveNewVersion then compares against it.
                        _actualVersion = _settingsManager.getMinDeviceVersion();
                        changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_COMPLETE);
                        break;
                    case 0:
                        String actualVersionStringValue = (String)msg.obj;
                        _actualVersion = new Version();
                        // parseVersionString fills a fresh Version from the payload string.
                        _actualVersion.parseVersionString(actualVersionStringValue);
                        changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_COMPLETE);
                        break;
                    case 9:
                        if (_state != ServerRequestManagerStateEnum.WAIT_PROGRAM)
                            changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_ERROR);
                        break;
                    default:
                        changeState(ServerRequestManagerStateEventEnum.GET_ACTUAL_VERSION_ERROR);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Downloads the updater and then the main application, and calls update only once it has both
     * payloads; a failure at either step ends with UPDATE_DEVICE_ERROR and _error set.
     */
    private void downloadUpdate() {
        // 1. Download updater
        // 2. Download main app
        // 3. Install
        downloadUpdater(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        Exception exception = (Exception) msg.obj;
                        _error = 3;
                        _errorText = exception.getMessage();
                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                        break;
                    case 0:
                        final String updaterBase64String = msg.obj.toString();
                        // The updater payload is held in this closure until the main application
                        // arrives.
                        downloadMainApplication(new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 3:
                                        Exception exception = (Exception) msg.obj;
                                        _error = 3;
                                        _errorText = exception.getMessage();
                                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                                        break;
                                    case 0:
                                        String mainApplicationBase64String = msg.obj.toString();
                                        // Both payloads are still Base64 text here; update decodes
                                        // them.
                                        update(updaterBase64String, mainApplicationBase64String);
                                        break;
                                    default:
                                        _error = msg.what;
                                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                                        break;
                                }
                                return true;
                            }
                        }));
                        break;
                    default:
                        _error = msg.what;
                        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_ERROR);
                        break;
                }
                return true;
            }
        }));
    }

    private void downloadUpdater(final Handler completeHandler) {
        downloadUpdate(0, completeHandler);
    }

    private void downloadMainApplication(final Handler completeHandler) {
        downloadUpdate(1, completeHandler);
    }

    /**
     * Posts one download request. Types 1 to 3 are sent as device type 1 and types 4 to 6 as 2;
     * program_type is 0 for the updater and 1 for the main application, and memory_area comes from
     * the device version.
     */
    private void downloadUpdate(int updateType, final Handler completeHandler) {
        String urlString = _settingsManager.getContext().getString(R.string.update_url);
        int deviceTypeInt;
        final int deviceType = _settingsManager.getDeviceType();
        if ((deviceType == 1) || (deviceType == 2) || (deviceType == 3))
            deviceTypeInt = 1;
        else if ((deviceType == 4) || (deviceType == 5) || (deviceType == 6))
            deviceTypeInt = 2;
        else
            deviceTypeInt = deviceType;
        Version hardwareVersion = _settingsManager.getVersion();
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("device_type", String.valueOf(deviceTypeInt));
        postDataParams.put("program_type", String.valueOf(updateType));
        postDataParams.put("memory_area", String.valueOf(hardwareVersion.getNextMemoryArea()));

        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception ignored) {
        }
        final int finalDeviceType = deviceTypeInt;
        sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        String result = msg.obj.toString();
                        if (completeHandler != null) {
                            // Strips the sent device type and one following character from the
                            // payload; for device type 2 that drops the first two characters.
                            result = result.substring(String.valueOf(finalDeviceType).length() + 1);
                            completeHandler.obtainMessage(0, -1, -1, result).sendToTarget();
                        }
                        break;
                    default:
                        // Failures pass through with their code, arguments and object unchanged.
                        if (completeHandler != null)
                            completeHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Its negative button cancels the download through UPDATE_DEVICE_CANCELED.
     */
    private void showDownloadProgramProgressDialog() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                if (_downloadProgramProgressDialog == null) {
                    _downloadProgramProgressDialog = new ProgressDialog(context);
                    _downloadProgramProgressDialog.setTitle(context.getString(R.string.download_program_progress_dialog_title));
                    _downloadProgramProgressDialog.setMessage(context.getString(R.string.download_program_progress_dialog_message));
                    _downloadProgramProgressDialog.setCancelable(false);
                    _downloadProgramProgressDialog.setCanceledOnTouchOutside(false);
                    _downloadProgramProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.download_program_progress_dialog_negative_button_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_CANCELED);
                                }
                            }
                    );
                }
                _downloadProgramProgressDialog.show();
            }
        }
    }

    private void hideDownloadProgramProgressDialog() {
        if (_downloadProgramProgressDialog != null)
            _downloadProgramProgressDialog.dismiss();
    }

    /**
     * Closes the download dialog and registers for install progress, then hands both decoded
     * images to the data manager, whose progress comes back to _installProgressChangeEventHandler.
     */
    protected void update(String updaterBase64String, String mainApplicationBase64String) {
        hideDownloadProgramProgressDialog();
        onInstallStart();
        byte[] updaterByteArray = Base64.decode(updaterBase64String, Base64.DEFAULT);
        byte[] mainApplicationByteArray = Base64.decode(mainApplicationBase64String, Base64.DEFAULT);
        _dataManager.update(updaterByteArray, mainApplicationByteArray);
    }

    private void onInstallStart() {
        _settingsManager.initNewVersionUpdateEventHandler(_installProgressChangeEventHandler);
        showInstallProgressDialog();
    }

    /**
     * Runs on the main thread one second after the last part.
     */
    private void onInstallFinish() {
        hideInstallProgressDialog();
        changeState(ServerRequestManagerStateEventEnum.UPDATE_DEVICE_COMPLETE);
    }

    /**
     * Horizontal bar from 0 to 100, with the count text hidden by the null number format.
     */
    private void showInstallProgressDialog() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                if (_installProgramProgramProgressDialog == null) {
                    _installProgramProgramProgressDialog = new ProgressDialog(context);
                    _installProgramProgramProgressDialog.setTitle(context.getString(R.string.install_progress_dialog_title));
                    _installProgramProgramProgressDialog.setMessage(context.getString(R.string.install_progress_dialog_message));
                    _installProgramProgramProgressDialog.setCancelable(false);
                    _installProgramProgramProgressDialog.setCanceledOnTouchOutside(false);
                    _installProgramProgramProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    _installProgramProgramProgressDialog.setMax(100);
                    _installProgramProgramProgressDialog.setProgressNumberFormat(null);
                }
                _installProgramProgramProgressDialog.show();
            }
        }
    }

    private void hideInstallProgressDialog() {
        _installProgramProgramProgressDialog.dismiss();
    }

    /**
     * Reports the device's short version string; only a 0 result marks it as reported, so any
     * failure is retried by the next timer tick.
     */
    private void sendVersionUpdated() {
        String urlString = _settingsManager.getContext().getString(R.string.update_url);
        final Version version = _settingsManager.getVersion();
        if (version.getMajor() != -1) {
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("device_number", _settingsManager.getDeviceId());
            postDataParams.put("device_soft_version", version.getStringValueShort());
            String params = "";
            try {
                params = getPostDataString(postDataParams);
            } catch (Exception ignored) {
            }
            sendRequestToServer(urlString, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            // Marks the report as done so the five-second task stops sending it.
                            _settingsManager.setVersionOnServerUpdated();
                            break;
                    }
                    return true;
                }
            }));
        }
    }

    /**
     * The flag keeps prompts from stacking; the positive button asks the menu listener to open
     * with code 6.
     */
    private void showNeedUpdateDialog() {
        if (!_needUpdateDialogOpened) {
            _needUpdateDialogOpened = true;
            if (_settingsManager != null) {
                Context context = _settingsManager.getContext();
                if (context != null) {
                    showDialog(context.getString(R.string.update_dialog_title), context.getString(R.string.update_dialog_message),
                            context.getString(R.string.update_dialog_go), context.getString(R.string.update_dialog_later),
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case POSITIVE_BUTTON_CLICK:
                                            sendOpenMenuMessage();
                                            break;
                                    }
                                    _needUpdateDialogOpened = false;
                                    return true;
                                }
                            })
                    );
                }
            }
        }
    }

    /**
     * Works like showNeedUpdateDialog but with a message that asks the user to connect first; it
     * shares the same flag, so only one of the two prompts is open at a time.
     */
    private void showNeedConnectToInternetAndUpdateDialog() {
        if (!_needUpdateDialogOpened) {
            _needUpdateDialogOpened = true;
            if (_settingsManager != null) {
                Context context = _settingsManager.getContext();
                if (context != null) {
                    showDialog(context.getString(R.string.update_dialog_title), context.getString(R.string.connect_and_update_dialog_message),
                            context.getString(R.string.update_dialog_go), context.getString(R.string.update_dialog_later),
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case POSITIVE_BUTTON_CLICK:
                                            sendOpenMenuMessage();
                                            break;
                                    }
                                    _needUpdateDialogOpened = false;
                                    return true;
                                }
                            })
                    );
                }
            }
        }
    }

    /**
     * Sends days 0 with the startup completion handler; refreshMessages sends 30.
     */
    private void getTopMessage() {
        getMessages(0, _getTopMessageCompleteHandler, null);
    }

    /**
     * Asks for 30 days of messages; the reply replaces _serverMessages.
     */
    public void refreshMessages() {
        getMessages(30);
    }

    private void getMessages(int days) {
        getMessages(days, _getMessagesCompleteHandler, null);
    }

    /**
     * Uses sendRequest directly, so it sees the raw codes, 1 for an exception or HTTP error and 0
     * for a body, and parses the header itself in parseGetTopMessageResponse. Every failure fires
     * GET_TOP_MESSAGE_ERROR, which acts only while idle, and notifies errorHandler when one is
     * given.
     */
    private void getMessages(final int days, final Handler completeHandler, final Handler errorHandler) {
        String urlString = _settingsManager.getContext().getString(R.string.user_message_url);
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("device_language", getLanguage());
        postDataParams.put("days", String.valueOf(days));

        try {
            sendRequest(urlString, getPostDataString(postDataParams), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // An exception carries the object and becomes error 4 with its message; an
                        // HTTP error carries no object and becomes error 1.
                        case 1:
                            if (msg.obj != null) {
                                _error = 4;
                                _errorText = msg.obj.toString();
                            }
                            else
                                _error = 1;
                            changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
                            if (errorHandler != null)
                                errorHandler.sendEmptyMessage(1);
                            break;
                        case 0:
                            // A code 0 reply always carries a body string, which may be empty.
                            if (msg.obj != null) {
                                final String result = msg.obj.toString();
                                if (result.contentEquals("")) {
                                    _error = 1;
                                    changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
                                    if (errorHandler != null)
                                        errorHandler.sendEmptyMessage(1);
                                } else
                                    parseGetTopMessageResponse(result, completeHandler, errorHandler);
                            }
                            break;
                    }
                    return true;
                }
            }));
        }
        catch (Exception e) {
            // Encoding errors while building the parameters land here; the request itself runs on
            // another thread.
            _error = 4;
            changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
        }
    }

    /**
     * Returns the configured language name, or the system locale's language code when the setting
     * is "default".
     */
    protected String getLanguage() {
        int languageIndex = _settingsManager.getLanguage();
        String languageName = LanguageEnum.getLanguageEntryValue(languageIndex);
        if (languageName.equals("default")) {
            Locale locale = Locale.getDefault();
            languageName = locale.getLanguage();
        }
        return languageName;
    }

    /**
     * A null or empty result is dropped without any callback.
     */
    private void  parseGetTopMessageResponse(String result, final Handler completeHandler, final Handler errorHandler) {
        if (result != null) {
            if (!result.contentEquals("")) {
                int error =  getError(result);
                if (error != 0)
                    onGetTopMessageError(error, errorHandler);
                else {
                    String message = getResponse(result);
                    onGetTopMessageOk(message, completeHandler);
                }
            }
        }
    }

    private void onGetTopMessageError(int error, final Handler errorHandler) {
        _error = error;
        changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
        if (errorHandler != null)
            errorHandler.sendEmptyMessage(1);
    }

    /**
     * Parses a JSON object holding a messages array; each entry may have id, title, text, sended
     * and readed, with numbers sent as strings. Any parse failure sets error 11, fires the error
     * event and skips the callback; otherwise the completion handler receives the whole list.
     */
    private void onGetTopMessageOk(String message, final Handler completeHandler) {
        _error = 0;
        ArrayList<ServerMessage> result = new ArrayList<>();
        try {
            JSONObject jsonRootObject = new JSONObject(message);
            // A missing messages key, or a value of another type, throws and is handled below as
            // error 11.
            JSONArray jsonArray = (JSONArray)jsonRootObject.get("messages");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonServerMessage = (JSONObject)jsonArray.get(i);
                ServerMessage serverMessage = new ServerMessage();
                if (jsonServerMessage.has("id"))
                    serverMessage.id = Integer.parseInt(jsonServerMessage.getString("id"));
                if (jsonServerMessage.has("title"))
                    serverMessage.title = jsonServerMessage.getString("title");
                if (jsonServerMessage.has("text"))
                    serverMessage.text = jsonServerMessage.getString("text");
                // sended and readed are parsed as long values from their string form.
                if (jsonServerMessage.has("sended"))
                    serverMessage.sended = Long.parseLong(jsonServerMessage.getString("sended"));
                if (jsonServerMessage.has("readed"))
                    serverMessage.readed = Long.parseLong(jsonServerMessage.getString("readed"));
                result.add(serverMessage);
            }
        } catch (Exception exc) {
            // _error stays 11 afterwards, so the check below skips the completion callback.
            _error = 11;
            changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_ERROR);
        }
        if (_error == 0) {
            changeState(ServerRequestManagerStateEventEnum.GET_TOP_MESSAGE_COMPLETE);
            if (completeHandler != null)
                completeHandler.obtainMessage(0, -1, -1, result).sendToTarget();
        }
    }

    /**
     * Shows the message with one button; a positive click may lead on to the update prompt.
     */
    private void showServerMessage(final ServerMessage serverMessage) {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                showDialog(serverMessage.title, serverMessage.text, context.getString(R.string.server_message_dialog_button_text), _serverMessageDialogButtonClickHandler);
            }
        }
    }

    /**
     * Fire-and-forget: no handler is passed, so the result is never checked.
     */
    public void sendServerMessagesReaded(ServerMessage serverMessage) {
        String urlString = _settingsManager.getContext().getString(R.string.user_message_readed_url);
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("message_send_id", String.valueOf(serverMessage.id));
        try {
            sendRequest(urlString, getPostDataString(postDataParams), null);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Returns the stored list itself, which is null before the first refresh.
     */
    public ArrayList<ServerMessage> getServerMessages() {
        return _serverMessages;
    }

    /**
     * Linear search by id; returns null when no message matches.
     */
    public ServerMessage getServerMessageById(int id) {
        ServerMessage result;
        for (int i = 0; i < _serverMessages.size(); i++) {
            result = _serverMessages.get(i);
            if (result.id == id)
                return result;
        }
        return null;
    }

    /**
     * Lets a listener get the current list again without a new request.
     */
    public void sendUpdateServerMessages() {
        sendServerMessagesRefreshedMessage();
    }

    public void initServerMessageHandler(Handler serverMessageHandler) {
        _serverMessageHandler = serverMessageHandler;
    }

    /**
     * Code 7 tells the listener that the list has changed.
     */
    private void sendServerMessagesRefreshedMessage() {
        if (_serverMessageHandler != null)
            _serverMessageHandler.sendEmptyMessage(7);
    }

    /**
     * Each showDialog variant sends the button constant to the handler and maps a cancel to
     * NEGATIVE_BUTTON_CLICK. If create or show throws, the exception is swallowed and the handler
     * hears nothing from this dialog.
     */
    private void showDialog(String title, String message, String positiveButtonText, final Handler onButtonClickHandler) {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(positiveButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (onButtonClickHandler != null)
                                    onButtonClickHandler.sendEmptyMessage(POSITIVE_BUTTON_CLICK);
                            }
                        }
                );

                builder.setTitle(title);
                builder.setMessage(message);
                AlertDialog dialog = null;
                try {
                    dialog = builder.create();
                    dialog.show();
                } catch (Exception ignored) {
                }
                if (dialog != null) {
                    // Applied after show, because the dialog exists only once create has
                    // succeeded; the user cannot back out, so pressing a button is the only way to
                    // close it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (onButtonClickHandler != null)
                                onButtonClickHandler.sendEmptyMessage(NEGATIVE_BUTTON_CLICK);
                        }
                    });
                }
            }
        }
    }

    /**
     * Two-button variant used by the wait and update prompts.
     */
    private void showDialog(String title, String message, String positiveButtonText, String negativeButtonText, final Handler onButtonClickHandler) {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(positiveButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (onButtonClickHandler != null)
                                    onButtonClickHandler.sendEmptyMessage(POSITIVE_BUTTON_CLICK);
                            }
                        }
                );

                builder.setNegativeButton(negativeButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (onButtonClickHandler != null)
                                    onButtonClickHandler.sendEmptyMessage(NEGATIVE_BUTTON_CLICK);
                            }
                        }
                );

                builder.setTitle(title);
                builder.setMessage(message);
                AlertDialog dialog = null;
                try {
                    dialog = builder.create();
                    dialog.show();
                } catch (Exception ignored) {
                }
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (onButtonClickHandler != null)
                                onButtonClickHandler.sendEmptyMessage(NEGATIVE_BUTTON_CLICK);
                        }
                    });
                }
            }
        }
    }

    /**
     * Three-button variant used by registration, with the neutral button reported as
     * NEUTRAL_BUTTON_CLICK.
     */
    private void showDialog(String title, String message, String positiveButtonText, String neutralButtonText, String negativeButtonText, final Handler onButtonClickHandler) {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(positiveButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (onButtonClickHandler != null)
                                    onButtonClickHandler.sendEmptyMessage(POSITIVE_BUTTON_CLICK);
                            }
                        }
                );

                builder.setNeutralButton(neutralButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (onButtonClickHandler != null)
                                    onButtonClickHandler.sendEmptyMessage(NEUTRAL_BUTTON_CLICK);
                            }
                        }
                );

                builder.setNegativeButton(negativeButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (onButtonClickHandler != null)
                                    onButtonClickHandler.sendEmptyMessage(NEGATIVE_BUTTON_CLICK);
                            }
                        }
                );

                builder.setTitle(title);
                builder.setMessage(message);
                AlertDialog dialog = null;
                try {
                    dialog = builder.create();
                    dialog.show();
                } catch (Exception ignored) {
                }
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (onButtonClickHandler != null)
                                onButtonClickHandler.sendEmptyMessage(NEGATIVE_BUTTON_CLICK);
                        }
                    });
                }
            }
        }
    }


    /**
     * Opens the console. The handler is registered for both diagnostics messages and completion
     * before diagnostics start, so no early line is lost, and OK stays disabled until code 1
     * arrives.
     */
    private void showDiagnosticsDialog(String title, String positiveButtonText, final Handler onButtonClickHandler) {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(positiveButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Unregisters and stops diagnostics, then clears the console views
                                // so the redraw task stops touching them, and only after that
                                // hands control back.
                                if (onButtonClickHandler != null) {
                                    _settingsManager.initDiagnosticsMessagesHandler(null);
                                    _settingsManager.getDataManager().stopDiagnostics();
                                    _consoleScrollView = null;
                                    _consoleLabel = null;
                                    _diagnosticsConsoleDialog = null;
                                    onButtonClickHandler.sendEmptyMessage(POSITIVE_BUTTON_CLICK);
                                }
                            }
                        }
                );

                builder.setTitle(title);
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(_settingsManager.getContext()).inflate(R.layout.diagnostics_console_dialog, null);
                builder.setView(linearLayout);

                _consoleScrollView = (ScrollView) linearLayout.findViewById(R.id.consoleScrollView);
                _consoleLabel = (TextView) linearLayout.findViewById(R.id.consoleLabel);

                _consoleContent.clear();

                _settingsManager.initDiagnosticsMessagesHandler(_diagnosticsHandler);
                _settingsManager.initDiagnosticsHandler(_diagnosticsHandler);
                _settingsManager.startDiagnostics();

                _diagnosticsConsoleDialog = null;
                try {
                    _diagnosticsConsoleDialog = builder.create();
                    _diagnosticsConsoleDialog.show();
                } catch (Exception ignored) {
                }
                if (_diagnosticsConsoleDialog != null) {
                    Button btn = _diagnosticsConsoleDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setEnabled(false);
                    _diagnosticsConsoleDialog.setCancelable(false);
                    _diagnosticsConsoleDialog.setCanceledOnTouchOutside(false);
                }
            }
        }
    }

    /**
     * Informational dialog built from getErrorMessage; its button only closes it.
     */
    private void showErrorDialog(int error) {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(context.getString(R.string.error_dialog_button_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        }
                );
                final String message = getErrorMessage(error);
                builder.setTitle(context.getString(R.string.error_dialog_title));
                builder.setMessage(message);
                try {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Used for type 3 when a download fails.
     */
    private void showNeedInternetDialog() {
        if (_settingsManager != null) {
            Context context = _settingsManager.getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(context.getString(R.string.error_dialog_button_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        }
                );
                builder.setTitle(context.getString(R.string.error_dialog_title));
                builder.setMessage(context.getString(R.string.error_dialog_need_internet_error_text));
                try {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Codes not listed, such as 0, 2, 3, 4, 9 and 11, get the unknown-error text. For error 3 with
     * _errorText "x", the result is that text followed by ": x".
     */
    private String getErrorMessage(int error) {
        String result = "";
        if (_settingsManager == null)
            result = "Setting manager is null";
        else {
            final Context context = _settingsManager.getContext();
            if (context == null)
                result = "Context is null";
            else {
                result = context.getString(R.string.error_dialog_empty_unknown_error_text);
                switch (error) {
                    case 1:
                        result = context.getString(R.string.error_dialog_empty_response_error_text);
                        break;
                    case 5:
                        result = context.getString(R.string.error_dialog_signature_error_text);
                        break;
                    case 6:
                        result = context.getString(R.string.error_dialog_empty_data_error_text);
                        break;
                    case 7:
                        result = context.getString(R.string.error_dialog_unknown_program_type_error_text);
                        break;
                    case 8:
                        result = context.getString(R.string.error_dialog_already_registered_error_text);
                        break;
                    case 10:
                        result = context.getString(R.string.error_dialog_unexpected_response_error_text);
                        break;
                    case 12:
                        result = context.getString(R.string.error_dialog_bin_not_found_error_text);
                        break;
                    case 13:
                        result = context.getString(R.string.error_dialog_get_accounts_permission_need_error_text);
                        break;
                }
                // The detail is appended once; clearing it keeps a stale message out of the next
                // dialog.
                if (((error == 4) || (error == 3)) && (_errorText != null) && !_errorText.contentEquals("")) {
                    result += ": " + _errorText;
                    _errorText = "";
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the console text from scratch: each line gets a "> " prefix with CR LF between
     * lines, and a final prompt line shows "_" on every other call. For lines a and b with the
     * cursor on, the text is "> a\r\n> b\r\n> _".
     */
    protected void updateValue() {
        if ((_consoleLabel != null) && (_consoleScrollView != null)) {
            String line;
            _consoleLabel.setText("");
            int num = 0;
            for (int i = 0; i < _consoleContent.size(); i++) {
                line = _consoleContent.get(i);
                if (num == 0)
                    _consoleLabel.setText("> " + line);
                else {
                    _consoleLabel.append("\r\n> " + line);
                }
                num++;
            }
            if (_showCursor) {
                if (num == 0)
                    _consoleLabel.setText("> _");
                else
                    _consoleLabel.append("\r\n> _");
            } else {
                if (num == 0)
                    _consoleLabel.setText("> ");
                else
                    _consoleLabel.append("\r\n> ");
            }

            if (_needScrollDown) {
                // Posted so that the scroll happens after the new text has been laid out.
                _consoleScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        _consoleScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                _needScrollDown = false;
            }

            _showCursor = !_showCursor;
        }
    }

    /**
     * The redraw happens in the caller or on the next timer tick.
     */
    private void addLine(String line) {
        _consoleContent.add(line);
        _needScrollDown = true;
    }

    /**
     * Uses the same permission pattern as registration: with the permission, the first matching
     * account address is sent, and with none found nothing is sent; after a denial an empty
     * address is sent.
     */
    private void updateActualEMail()
    {
        boolean checkPermission = PermissionManager.getInstance().checkGetAccountsSelfPermission();
        if (!checkPermission) {
            PermissionManager.getInstance().setGetAccountsSelfPermissionCompleteHandler(_getAccountsForUpdateActualEMailSelfPermissionCompleteHandlerHandler);
            PermissionManager.getInstance().getGetAccountsSelfPermission();
        } else {
            ArrayList<String> emailAddressList = getDeviceEMailAddress();
            if (emailAddressList.size() != 0)
                updateActualEMail(emailAddressList.get(0));
        }
    }

    /**
     * The reply is not checked because no handler is passed.
     */
    private void updateActualEMail(String emailAddress) {
        String urlString = _settingsManager.getContext().getString(R.string.update_email_url);
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("device_number", _settingsManager.getDeviceId());
        postDataParams.put("email", emailAddress);
        String params = "";
        try {
            params = getPostDataString(postDataParams);
        } catch (Exception ignored) {
        }
        sendRequestToServer(urlString, params, null);
    }

    /**
     * Returns false when no server version is known or its major is -1.
     */
    public boolean haveNewVersion() {
        if ((_actualVersion != null) && (_actualVersion.getMajor() != -1)) {
            Version hardwareVersion = _settingsManager.getVersion();
            return Version.needUpdate(_actualVersion, hardwareVersion);
        }
        else
            return false;
    }

    /**
     * May return null before the first actual-version result.
     */
    public Version newVersion() {
        return _actualVersion;
    }

    public void initStatusChangedHandler(Handler statusChangedHandler) {
        _statusChangedHandler = statusChangedHandler;
    }

    /**
     * Codes sent here are 0, 3 and 5; nothing is sent when no listener is set.
     */
    private void sendStatusMessage(int messageCode) {
        if (_statusChangedHandler != null)
            _statusChangedHandler.sendEmptyMessage(messageCode);
    }

    void initMenuMessageHandler(Handler menuMessageHandler) {
        _menuMessageHandler = menuMessageHandler;
    }

    private void sendOpenMenuMessage() {
        if (_menuMessageHandler != null)
            _menuMessageHandler.sendEmptyMessage(6);
    }

    /**
     * Resets the stored device parameters and closes the data manager's connection.
     */
    private void disconnect() {
        _settingsManager.resetDeviceParams();
        _dataManager.disconnect();
    }

    /**
     * Turns a raw reply into the codes callers switch on: 3 with the exception, 2 with the HTTP
     * status in arg1, 1 for an empty body, a getError code for a server error or a bad header, and
     * 0 with the payload after the header. Mapped server errors start at 4, so they never collide
     * with 0 to 3.
     */
    private void sendRequestToServer(String urlString, String params, final Handler completeHandler) {
        sendRequest(urlString, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            Exception exception = (Exception) msg.obj;
                            if (completeHandler != null)
                                completeHandler.obtainMessage(3, -1, -1, exception).sendToTarget();
                        } else {
                            int responseCode = msg.arg1;
                            if (completeHandler != null)
                                completeHandler.obtainMessage(2, responseCode, -1, null).sendToTarget();
                        }
                        break;
                    case 0:
                        if (msg.obj != null) {
                            final String result = msg.obj.toString();
                            if (result.contentEquals("")) {
                                if (completeHandler != null)
                                    completeHandler.obtainMessage(1, -1, -1, null).sendToTarget();
                            } else {
                                int error = getError(result);
                                if (error != 0) {
                                    if (completeHandler != null)
                                        completeHandler.obtainMessage(error, -1, -1, null).sendToTarget();
                                }
                                else {
                                    String message = getResponse(result);
                                    if (completeHandler != null)
                                        completeHandler.obtainMessage(0, -1, -1, message).sendToTarget();
                                }
                            }
                        } else {
                            if (completeHandler != null)
                                completeHandler.obtainMessage(1, -1, -1, null).sendToTarget();
                        }
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Each call starts its own thread and posts the outcome to completeHandler, so callbacks run
     * on that handler's thread, not on the worker.
     */
    private void sendRequest(final  String urlString, final String params, final Handler completeHandler) {
        Thread sendRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                int responseCode = HttpURLConnection.HTTP_OK;
                String response = "";

                Exception exception = null;
                try {
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Connecting and reading each wait at most 15 seconds; a timeout ends as an
                    // exception.
                    urlConnection.setReadTimeout(15000 /* milliseconds */);
                    urlConnection.setConnectTimeout(15000 /* milliseconds */);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    OutputStream outputStream = urlConnection.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(outputStream, "UTF-8"));
                    // An empty parameter string is still posted, with no body content.
                    if (!params.contentEquals("")) writer.write(params);

                    writer.flush();
                    writer.close();
                    outputStream.close();

                    // getResponseCode sends the request and waits for the status line.
                    responseCode = urlConnection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        // readLine drops line breaks, so a multi-line body arrives joined into one
                        // line.
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } else {
                        response = "";
                    }
                }
                catch (Exception exc) {
                    exception = exc;
                }
                finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }

                // Three outcomes: code 1 with the exception, code 0 with the body, or code 1 with
                // the HTTP status in arg1 and no object.
                if (completeHandler != null) {
                    if (exception != null)
                        completeHandler.obtainMessage(1, -1, -1, exception).sendToTarget();
                    else if (responseCode == HttpURLConnection.HTTP_OK)
                        completeHandler.obtainMessage(0, -1, -1, response).sendToTarget();
                    else
                        completeHandler.obtainMessage(1, responseCode, -1, null).sendToTarget();
                }
            }
        });
        sendRequestThread.start();
    }

    /**
     * URL-encodes each key and value as UTF-8 and joins the pairs with &; the order follows
     * HashMap iteration, not insertion order.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * A reply that starts with the error header is read as a number after the header and one more
     * character, with spaces removed; server codes 0 to 6 map to 4, 5, 6, 7, 8, 9 and 12, and
     * anything else, including unparsable text, maps to 10. A reply with neither header also gives
     * 10, and one with the OK header gives 0. For the header, one character and " 3", the code is
     * 3 and the result is 7.
     */
    private int getError(String result) {
        int res = 0;
        final String okHeader = _settingsManager.getContext().getString(R.string.register_ok_response_header);
        final String errorHeader = _settingsManager.getContext().getString(R.string.register_error_response_header);

        if (result.startsWith(errorHeader))
        {
            try {
                final String errorCodeString = result.substring(errorHeader.length() + 1).replace(" ", "");
                final int errorCode = Integer.parseInt(errorCodeString);
                switch (errorCode) {
                    case 0:
                        res = 4;
                        break;
                    case 1:
                        res = 5;
                        break;
                    case 2:
                        res = 6;
                        break;
                    case 3:
                        res = 7;
                        break;
                    case 4:
                        res = 8;
                        break;
                    case 5:
                        res = 9;
                        break;
                    case 6:
                        res = 12;
                        break;
                    default:
                        res = 10;
                        break;
                }
            }
            catch (Exception ignored) { res = 10; }
        } else if (!result.startsWith(okHeader))
            res = 10;
        return res;
    }

    /**
     * A reply that equals the OK header exactly yields an empty payload; otherwise the header and
     * the one character after it are dropped.
     */
    private String getResponse(String result) {
        final String okHeader = _settingsManager.getContext().getString(R.string.register_ok_response_header);
        return result.contentEquals(okHeader) ? "" : result.substring(okHeader.length() + 1);
    }

    /**
     * Timer tasks call this to move their work onto the main thread through the handler built in
     * initSettingsManager.
     */
    private void runOnUiThread(Runnable r) {
        _runOnUiThreadHandler.post(r);
    }
}
