/*
 * Hosts the graph fragment and a left drawer menu, links shared managers obtained through
 * getInstance or instance calls at creation, and turns messages from the menu, the graph and the
 * connection checker into fragment calls and action-bar updates. Menu commands arrive on
 * _menuMessageHandler and are mostly forwarded one-to-one to GraphScreenFragment. Graph requests
 * to edit a marker or a tracking generator value open the drawer, and the edit itself starts in
 * the drawer listener's onDrawerOpened. Bluetooth and USB state codes become ConnectionMessage
 * objects, which wait in a static queue until the options menu exists and then set the icons and
 * visibility of the two connect items. A static Timer ticks every 50 ms and, on the UI thread,
 * shows, animates or hides one battery icon and label per device bit of the program mode. The
 * title lists the device names for the set mode bits and is rebuilt on every program mode change.
 */
package com.talnelia.ssa;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelia.ssa.drawing.Graph;
import com.talnelia.ssa.drawing.components.AdvancedDrawerLayout;
import com.talnelia.ssa.fragments.GraphScreenFragment;
import com.talnelia.ssa.lib.entries.ConnectionMessage;
import com.talnelia.ssa.lib.enums.ServerRequestManagerEventEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.BatteryStateDetectManager;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.menu.MenuItemVisibleCalcUtil;
import com.talnelia.ssa.lib.utils.JavaUtil;
import com.talnelia.ssa.lib.utils.geometry.GuiGeometryUtil;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.AccountManager;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.managers.DialogManager;
import com.talnelia.ssa.managers.PermissionManager;
import com.talnelia.ssa.menu.MenuManager;
import com.talnelia.ssa.models.BatteryModel;
import com.talnelia.ssa.providers.GuiGeometryUtilProvider;
import com.talnelia.ssa.providers.LogProvider;
import com.talnelia.ssa.providers.StringManagerProvider;
import com.talnelia.ssa.providers.dataProvider.bluetooth.BluetoothDataProvider;
import com.talnelia.ssa.providers.dataProvider.usb.UsbDataProvider;
import com.talnelia.ssa.utils.Base64Util;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

/**
 * Also acts as the click listener for the custom action-bar menu button, which initCustomActionBar
 * registers.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag, used only when scheduling the battery timer throws.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Built in onCreate from the JSON menu description; it fills the drawer pages and reports user
     * actions back through _menuMessageHandler.
     */
    private MenuManager _menuManager;
    private AdvancedDrawerLayout _drawerLayout;
    /**
     * Whether the drawer is open. The drawer listener sets it when an open or close finishes,
     * onClick and onBackPressed change it ahead of the animation, and onPostCreate reads it from
     * the layout. onDrawerSlide uses it to pick which half of the burger/arrow range to animate.
     */
    private boolean _isDrawerOpened;

    private MaterialMenuView _materialMenuView;

    private GraphScreenFragment _graphFragment;
    private Menu _menu;

    private TextView _connectedDeviceNameTextView;
    private TextView _loadedFileNameTextView;

    private AndroidSettingsManager _settingManager;

    /**
     * Set when regions or settings are reset from the menu and cleared again when the drawer
     * closes; no other code in this class reads them.
     */
    private boolean _needResetRegions;
    private boolean _needResetSettings;

    private DialogManager _dialogManager;

    /**
     * True between onPause and onResume; the battery timer task does no UI work while it is set.
     */
    private boolean _onPause;

    /**
     * Static so the static restartApplication can reach them; both are created once in onCreate
     * and kept for later instances.
     */
    private static AlarmManager _alarmManager;
    private static PendingIntent _intent;

    /**
     * Connection events that arrive before the options menu items exist. initMenuItems replays
     * them in arrival order and then clears the list. Because it is static it survives a recreated
     * activity.
     */
    private static ArrayList<ConnectionMessage> _connectionMessages;

    /**
     * _init guards the one-time fragment transaction in onCreate and is reset in onDestroy.
     * _menuInit turns true the first time a connection message finds both connect items, and from
     * then on messages are no longer queued.
     */
    private static boolean _init = false;
    private static boolean _menuInit = false;

    /**
     * Last event code per transport, -1 until the first message, which matches none of the cases
     * in updateConnectionMenu. Bluetooth codes are 0 to 3 and USB codes 5 to 8, and
     * updateConnectionMenu counts 2 and 7 as connected.
     */
    private int _bluetoothAvailableState;
    private int _usbAvailableState;

    /**
     * Text labels next to the battery icons; updateBatteriesLabel shows them only when more than
     * one device battery is displayed.
     */
    private MenuItem _analyzerBatteryLabel;
    private MenuItem _generatorBatteryLabel;
    private MenuItem _trackingGeneratorBatteryLabel;
    private MenuItem _trackingGeneratorBPBatteryLabel;
    private MenuItem _trackingGeneratorCalibratorBatteryLabel;
    private MenuItem _trackingGeneratorWithoutAmplifierBatteryLabel;
    private MenuItem _universalDeviceBatteryLabel;
    private MenuItem _universalCalibratorDeviceBatteryLabel;

    /**
     * Connect items from the options menu; null until onCreateOptionsMenu, which is why connection
     * messages are queued before then.
     */
    private MenuItem _bluetoothConnectionMenuItem;
    private MenuItem _usbConnectionMenuItem;

    private DataManager _dataManager;
    /**
     * Kept so onDestroy can remove exactly the handler that onCreate registered with
     * ProgramModeManager.
     */
    private Handler _programModeChangedHandler;

    /**
     * One model per device, holding its icon menu item plus the level, charging flag, blink state
     * and last frame time that setUpdateBatteryIconOnConnected uses. All are null until
     * onCreateOptionsMenu runs.
     */
    private BatteryModel _analyzerBatteryModel;
    private BatteryModel _generatorBatteryModel;
    private BatteryModel _trackingGeneratorBatteryModel;
    private BatteryModel _trackingGeneratorBPBatteryModel;
    private BatteryModel _trackingGeneratorCalibratorBatteryModel;
    private BatteryModel _trackingGeneratorWithoutAmplifierBatteryModel;
    private BatteryModel _universalDeviceBatteryModel;
    private BatteryModel _universalCalibratorDeviceBatteryModel;

    /**
     * Period of the battery timer in milliseconds; icons and labels are checked again on every
     * tick.
     */
    private static final long UPDATE_BATTERY_ICON_TASK_TIME_OUT = 50;
    /**
     * Minimum gap in milliseconds between two blink or charge-animation frames. Frames change on
     * the first 50 ms tick after more than 500 ms, so roughly every 550 ms.
     */
    private final long _batteryMaxUpdateTime = 500;

    /**
     * Static so a new activity instance can cancel the timer left running by the previous one
     * before starting its own.
     */
    private static Timer _updateBatteryTime;

    /**
     * Combined connected flag from the last updateConnectionMenu call, kept to detect the change
     * from connected to disconnected.
     */
    private boolean _connected = false;

    /**
     * One-shot receiver for the Bluetooth permission request started from onOptionsItemSelected.
     */
    private final Handler _commonBluetoothSelfPermissionCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only a grant opens the device list; any other outcome just ends the request.
            switch (message.what) {
                case PermissionManager.PERMISSION_GRANTED:
                    showBluetoothConnectionDialog();
                    break;
            }

            // Unregisters itself after every answer, so a later request has to set it again and an
            // old answer cannot open the list twice.
            PermissionManager.getInstance().setCommonBluetoothSelfPermissionCompleteHandler(null);
            return true;
        }
    });

    /**
     * Edits that the graph requested and that wait for the drawer to finish opening; -1 and false
     * mean nothing is pending. onDrawerOpened runs and resets them.
     */
    private int _waitToEditMarker = -1;
    private boolean _waitToEditTrackingGeneratorFrequency = false;
    private boolean _waitToEditTrackingGeneratorAmplitude = false;

    /**
     * Receives requests from the graph. Each case switches the drawer menu to the matching page,
     * opens the drawer and records what to edit once it is open.
     */
    private final Handler _fragmentMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case Graph.EDIT_MARKER_MESSAGE:
                    // The marker id comes in the message bundle under the key MarkerId.
                    int markerId = message.getData().getInt("MarkerId");

                    _menuManager.openMarkerMenu();
                    _drawerLayout.openDrawer(Gravity.LEFT);
                    // Stored, not edited now, because the edit must run in onDrawerOpened after
                    // updateMarkers has refreshed the marker list.
                    _waitToEditMarker = markerId;
                    break;
                case Graph.EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE:
                    // Frequency and amplitude edits follow the same path with boolean flags, since
                    // they need no id.
                    _menuManager.openFrequencyMenu();
                    _drawerLayout.openDrawer(Gravity.LEFT);
                    _waitToEditTrackingGeneratorFrequency = true;
                    break;
                case Graph.EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE:
                    _menuManager.openAmplitudeMenu();
                    _drawerLayout.openDrawer(Gravity.LEFT);
                    _waitToEditTrackingGeneratorAmplitude = true;
                    break;
                case Graph.OPEN_MARKER_MENU_MESSAGE:
                    // Clears any pending marker edit, so the drawer opens on the marker list
                    // without starting an edit.
                    _waitToEditMarker = -1;
                    _menuManager.openMarkerMenu();
                    _drawerLayout.openDrawer(Gravity.LEFT);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Messages from ServerRequestManager. OPEN_MENU brings up the About page in the drawer, and
     * every other code is ignored.
     */
    private final Handler _updateManagerMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ServerRequestManagerEventEnum.OPEN_MENU:
                    _menuManager.openAboutMenu();
                    _drawerLayout.openDrawer(Gravity.LEFT);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Entry point for all drawer menu commands. Each case reads its arguments, if any, from the
     * message bundle and calls a private wrapper that forwards to the graph fragment.
     */
    private final Handler _menuMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // Every command below calls into _graphFragment, so all of them are ignored while it
            // is null, though the message is still reported as handled.
            if (_graphFragment == null)
                return true;

            switch (message.what) {
                case MenuManager.SAVE_FILE_MESSAGE:
                    // Save commands carry the file name under fileName and a type code under
                    // fileType; the load command carries only the name.
                    String fileName = message.getData().getString("fileName");
                    int fileType = message.getData().getInt("fileType");

                    saveFile(fileName, fileType);
                    break;
                case MenuManager.LOAD_FILE_MESSAGE:
                    String loadFileName = message.getData().getString("fileName");

                    loadFile(loadFileName);
                    break;
                case MenuManager.UNLOAD_FILE_MESSAGE:
                    // unloadDateFile unloads the fragment's data file and then clears the title
                    // and menu state through unloadFile.
                    unloadDateFile();
                    break;
                case MenuManager.SAVE_REGIONS_FILE_MESSAGE:
                    String regionFileName = message.getData().getString("fileName");
                    int regionFileType = message.getData().getInt("fileType");

                    saveRegionsFile(regionFileName, regionFileType);
                    break;
                // The commands from here on carry no bundle data and map one-to-one to the
                // wrappers further down.
                case MenuManager.RESET_REGIONS_MESSAGE:
                    resetRegions();
                    break;
                case MenuManager.REMOVE_ALL_REGIONS_MESSAGE:
                    removeAllRegions();
                    break;
                case MenuManager.SAVE_PRESETS_FILE_MESSAGE:
                    String presetFileName = message.getData().getString("fileName");
                    int presetFileType = message.getData().getInt("fileType");

                    savePresetsFile(presetFileName, presetFileType);
                    break;
                case MenuManager.RESET_SETTINGS_MESSAGE:
                    resetSettings();
                    break;
                case MenuManager.UPDATE_REGIONS_MESSAGE:
                    updateRegions();
                    break;
                case MenuManager.SHOW_TRACE_SERVICE_BUTTON_MESSAGE:
                    showTraceServiceButton();
                    break;
                case MenuManager.HIDE_TRACE_SERVICE_BUTTON_MESSAGE:
                    hideTraceServiceButton();
                    break;
                case MenuManager.INSTALL_NEW_VERSION_MESSAGE:
                    installNewVersion();
                    break;
                case MenuManager.CALIBRATE_MESSAGE:
                    calibrate();
                    break;
                case MenuManager.WRITE_ANALYZER_CALIBRATION_MESSAGE:
                    writeAnalyzerCalibration();
                    break;
                case MenuManager.AUTO_CALIBRATE_MESSAGE:
                    autoCalibrate();
                    break;
                case MenuManager.REF_CLK_CALIBRATE_MESSAGE:
                    refClkCalibrate();
                    break;
                case MenuManager.CALIBRATE_ADC_MESSAGE:
                    calibrateAdc();
                    break;
                case MenuManager.WRITE_ADC_CALIBRATION_MESSAGE:
                    writeAdcCalibration();
                    break;
                case MenuManager.RESET_REFERENCE_CLOCK_CALIBRATION_MESSAGE:
                    resetReferenceClockCalibration();
                    break;
                case MenuManager.RESET_ADC_CALIBRATION_MESSAGE:
                    resetAdcCalibration();
                    break;
                case MenuManager.CALIBRATE_BATTERY_MESSAGE:
                    calibrateBattery();
                    break;
                case MenuManager.RESET_BATTERY_CALIBRATION_MESSAGE:
                    resetBatteryCalibration();
                    break;
                case MenuManager.UNLOAD_FREQUENCY_MERGE_FILE_MESSAGE:
                    unloadFrequencyMergeFile();
                    break;
                case MenuManager.NORMALIZE_TRACKING_GENERATOR:
                    normalizeTrackingGenerator();
                    break;
                case MenuManager.STOP_NORMALIZING_TRACKING_GENERATOR:
                    stopNormalizingTrackingGenerator();
                    break;
                case MenuManager.RESET_NORMALIZE_TRACKING_GENERATOR:
                    resetNormalizeTrackingGenerator();
                    break;
                case MenuManager.AMPLITUDE_AUTO_CALIBRATION:
                    amplitudeAutoCalibration();
                    break;
                case MenuManager.GENERATOR_AUTO_CALIBRATION:
                    generatorAutoCalibration();
                    break;
                case MenuManager.CALIBRATE_ADC_POINT1_MESSAGE:
                    calibrateAdcPoint1();
                    break;
                case MenuManager.CALIBRATE_ADC_POINT2_MESSAGE:
                    calibrateAdcPoint2();
                    break;
                case MenuManager.WRITE_ADC_CALIBRATION_POINTS_MESSAGE:
                    writeAdcCalibrationPoints();
                    break;
                case MenuManager.SHORT_AUTO_CALIBRATION_MESSAGE:
                    shortAutoCalibration();
                    break;
                case MenuManager.S11_START_SHORT_CALIBRATION_MESSAGE:
                    s11StartShortCalibration();
                    break;
                case MenuManager.S11_STOP_SHORT_CALIBRATION_MESSAGE:
                    s11StopShortCalibration();
                    break;
                case MenuManager.S11_RESET_SHORT_CALIBRATION_MESSAGE:
                    s11ResetShortCalibration();
                    break;
                case MenuManager.S11_START_OPEN_CALIBRATION_MESSAGE:
                    s11StartOpenCalibration();
                    break;
                case MenuManager.S11_STOP_OPEN_CALIBRATION_MESSAGE:
                    s11StopOpenCalibration();
                    break;
                case MenuManager.S11_RESET_OPEN_CALIBRATION_MESSAGE:
                    s11ResetOpenCalibration();
                    break;
                case MenuManager.S11_START_LOAD_CALIBRATION_MESSAGE:
                    s11StartLoadCalibration();
                    break;
                case MenuManager.S11_STOP_LOAD_CALIBRATION_MESSAGE:
                    s11StopLoadCalibration();
                    break;
                case MenuManager.S11_RESET_LOAD_CALIBRATION_MESSAGE:
                    s11ResetLoadCalibration();
                    break;
                // Tracking generator presets use the same fileName and fileType pair as the other
                // save commands.
                case MenuManager.SAVE_TRACKING_GENERATOR_PRESETS_FILE_MESSAGE:
                    String trackingGeneratorPresetFileName = message.getData().getString("fileName");
                    int trackingGeneratorPresetFileType = message.getData().getInt("fileType");

                    saveTrackingGeneratorPresetFile(trackingGeneratorPresetFileName, trackingGeneratorPresetFileType);
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Turns raw connection codes into ConnectionMessage(type, event), with type 0 for Bluetooth
     * and 1 for USB. The event keeps the original code, so USB events stay 5 to 8. Codes outside
     * both ranges are ignored.
     */
    private final Handler _connectionStateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Bluetooth states
                case 0:
                case 1:
                case 2:
                case 3:
                    processConnectionMessage(new ConnectionMessage(0, message.what));
                    break;
                // USB states
                case 5:
                case 6:
                case 7:
                case 8:
                    processConnectionMessage(new ConnectionMessage(1, message.what));
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Runs on the Timer thread on every tick; the menu-item work is posted to the UI thread with
     * runOnUiThread.
     */
    private final TimerTask _updateBatteryIconTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is touched while paused; the first tick after onResume brings the
                    // icons up to date.
                    if (!_onPause) {
                        int mode = ProgramModeManager.getInstance().getProgramMode();

                        // In a disconnected mode icons are only hidden, and no battery level is
                        // read.
                        if (ProgramModeManager.isDisconnected(mode)) {
                            hideAllBatteryIcons();
                            updateBatteriesLabel();
                        } else {
                            // updateBatteriesState hides the inactive icons itself before it shows
                            // and animates the active ones.
                            updateBatteriesState();
                            updateBatteriesLabel();
                        }
                    }
                }
            });
        }
    };

    /**
     * Runs before onCreate, so only objects that need no window or resources are built here.
     * DataManager and the settings manager are linked both ways, and the Bluetooth provider gets
     * the settings manager before it is handed to DataManager.
     */
    public MainActivity() {
        _settingManager = new AndroidSettingsManager();
        _dataManager = DataManager.getInstance();
        _dataManager.init(_settingManager);
        _settingManager.initDataManager(_dataManager);

        BluetoothDataProvider bluetoothDataProvider = new BluetoothDataProvider(this);
        bluetoothDataProvider.initSettingsManager(_settingManager);
        _dataManager.setBluetoothDataProvider(bluetoothDataProvider);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Removes the window background drawable, so only the backgrounds of the layout's views
        // are drawn.
        getWindow().setBackgroundDrawable(null);

        // PermissionManager keeps this activity to make permission requests; the answers come back
        // through onRequestPermissionsResult.
        PermissionManager.getInstance().setActivity(this);

        // The queue is created only once; a recreated activity keeps any messages still waiting in
        // it.
        if (_connectionMessages == null)
            _connectionMessages = new ArrayList<>();

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The string, log and geometry providers are installed in their managers here, before the
        // fragment and menu are built below.
        StringManagerProvider stringManagerProvider = new StringManagerProvider();
        stringManagerProvider.initContext(this);
        StringManager.instance().initStringManagerProvider(stringManagerProvider);

        LogProvider logProvider = new LogProvider();
        Log.initLogProvider(logProvider);

        GuiGeometryUtilProvider guiGeometryUtilProvider = new GuiGeometryUtilProvider();
        guiGeometryUtilProvider.setContext(this);
        GuiGeometryUtil.getInstance().setProvider(guiGeometryUtilProvider);

        _needResetRegions = false;
        _needResetSettings = false;

        _drawerLayout = (AdvancedDrawerLayout) findViewById(R.id.activity_main_drawer_layout);

        // A new fragment is built and initialised on every creation, but the transaction below
        // adds it to the layout only while _init is false.
        _graphFragment = new GraphScreenFragment();
        _graphFragment.init(_settingManager, _dataManager, _fragmentMessageHandler);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (!_init) {
            _init = true;

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, _graphFragment)
                    .commit();
        }

        // The settings manager receives the activity here, after the fragment was initialised with
        // it.
        _settingManager.init(this);

        // The menu JSON is split across two string resources and joined before it is passed to the
        // menu manager.
        String menuJson_start = this.getResources().getString(R.string.menu_json_start);
        String menuJson_end = this.getResources().getString(R.string.menu_json_end);

        String menuJson = menuJson_start + menuJson_end;

        _menuManager = new MenuManager();
        // The menu manager gets the page container id, the menu layout view, the fragment manager,
        // the drawer, this activity and the settings manager.
        _menuManager.initMenu(menuJson, R.id.menu_frame, (RelativeLayout) findViewById(R.id.menu_layout),
                getSupportFragmentManager(), _drawerLayout, this, _settingManager);
        // Commands chosen in the menu come back on _menuMessageHandler.
        _menuManager.initHandler(_menuMessageHandler);

        // Home and up display are turned on here and then off again by initCustomActionBar, which
        // replaces the bar content with the custom view.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        initCustomActionBar();

        // Keeps the burger/arrow icon, the drawer lock mode, pending edits and the menu-open
        // setting in step with the drawer.
        _drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Lock mode saved by onDrawerClosed. It starts at 0, the unlocked value, so the first
            // opening never relocks the drawer.
            int _lockMode;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // DrawerLayout reports offsets from 0 to 1. Once the drawer is open, closing is
                // mirrored to 2 minus the offset, so the icon goes on past the arrow instead of
                // running back. For example, an offset of 0.25 while closing becomes 1.75.
                if (_isDrawerOpened)
                    slideOffset = 2 - slideOffset;

                // The clamps keep the value inside 0 to 2 whatever the mirroring gives.
                if (slideOffset < 0)
                    slideOffset = 0;

                if (slideOffset > 2)
                    slideOffset = 2;

                _materialMenuView.setTransformationOffset(
                        MaterialMenuDrawable.AnimationState.BURGER_ARROW,
                        slideOffset);
            }

            @Override
            public void onDrawerOpened(View view) {
                // Restores a LOCKED_OPEN mode that onDrawerClosed saved before it unlocked the
                // drawer, both in the layout and in the settings manager.
                if (_drawerLayout != null && _lockMode == DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                    _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    _settingManager.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }

                // The menu is refreshed on every opening, so it shows settings that changed while
                // it was closed.
                _menuManager.update();

                _materialMenuView.animatePressedState(MaterialMenuDrawable.IconState.ARROW);
                _isDrawerOpened = true;

                // Markers are refreshed before a pending marker edit starts, so the edit works on
                // the current marker list.
                _menuManager.updateMarkers();

                if (_waitToEditMarker != -1) {
                    _menuManager.editMarker(_waitToEditMarker);
                    _waitToEditMarker = -1;
                }

                if (_waitToEditTrackingGeneratorFrequency) {
                    _waitToEditTrackingGeneratorFrequency = false;
                    _menuManager.editTrackingGeneratorFrequency();
                }

                if (_waitToEditTrackingGeneratorAmplitude) {
                    _waitToEditTrackingGeneratorAmplitude = false;
                    _menuManager.editTrackingGeneratorAmplitude();
                }

                // onDrawerClosed sets this back to false.
                _settingManager.setIsMenuOpened(true);
            }

            @Override
            public void onDrawerClosed(View view) {
                if (_drawerLayout != null) {
                    // The current lock mode is saved before unlocking, so onDrawerOpened can
                    // relock it.
                    _lockMode = _settingManager.getDrawerLockMode();
                    _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    _settingManager.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

                // Closing turns the icon back to the burger.
                _materialMenuView.animatePressedState(MaterialMenuDrawable.IconState.BURGER);
                _isDrawerOpened = false;

                // The reset flags set by resetRegions and resetSettings last only until the drawer
                // closes.
                if (_needResetRegions) {
                    _needResetRegions = false;
                }

                if (_needResetSettings) {
                    _needResetSettings = false;
                }

                _settingManager.setIsMenuOpened(false);
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

        // Created once per process: a PendingIntent that starts this activity again, which
        // restartApplication fires through the alarm manager.
        if (_intent == null)
            _intent = PendingIntent.getActivity(this, 0, new Intent(getIntent()), 0);

        if (_alarmManager == null)
            _alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        // Battery detection gets the settings manager here; the timer below asks it about every
        // device on each tick.
        BatteryStateDetectManager.getInstance().init(_settingManager);

        _dialogManager = DialogManager.instance();

        // ServerRequestManager receives the settings, dialog and account managers, a Base64 helper
        // and the handler that opens the About page.
        AccountManager accountManager = new AccountManager();
        Base64Util base64Util = new Base64Util();

        ServerRequestManager.instance().initSettingsManager(_settingManager);
        ServerRequestManager.instance().initDialogManager(_dialogManager);
        ServerRequestManager.instance().initAccountManager(accountManager);
        ServerRequestManager.instance().initBase64Util(base64Util);
        ServerRequestManager.instance().initMenuMessageHandler(_updateManagerMessageHandler);

        // The settings manager uses the same DialogManager instance.
        _settingManager.initDialogManager(_dialogManager);

        // The USB provider is created here in onCreate, while the Bluetooth provider is created in
        // the constructor.
        UsbDataProvider usbDataProvider = new UsbDataProvider(this);
        _dataManager.setUsbDataProvider(usbDataProvider);

        // Reset on every creation, so the connect items keep their inflated state until the first
        // message arrives.
        _bluetoothAvailableState = -1;
        _usbAvailableState = -1;

        // Connection codes reach _connectionStateHandler through this static registration on the
        // fragment class.
        GraphScreenFragment.initConnectionStateHandler(_connectionStateHandler);

        // The timer is static: a new instance cancels the previous one's and schedules its own. A
        // failure to schedule is only logged, and then the battery icons are not refreshed.
        if (_updateBatteryTime != null)
            _updateBatteryTime.cancel();
        _updateBatteryTime = new Timer();
        try {
            // Timer.schedule with a period runs at fixed delay: the first run is immediate and
            // each later one follows 50 ms after the previous run began.
            _updateBatteryTime.schedule(_updateBatteryIconTask, 0, UPDATE_BATTERY_ICON_TASK_TIME_OUT);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        MenuItemVisibleCalcUtil.init(_settingManager);

        // The handler rebuilds the title on every program mode change; the reference is kept so
        // onDestroy can remove it.
        ProgramModeManager.getInstance()
                .addProgramModeChangedHandler(_programModeChangedHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // Posted to the UI thread because it changes a TextView.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int programMode = ProgramModeManager.getInstance().getProgramMode();

                                StringBuilder deviceNames = new StringBuilder();

                                // Each set mode bit from 2 up to 0x80 adds one device name, joined
                                // by " + ". For mode 2 | 8, which is 10, the title is the analyzer
                                // name, " + ", then the tracking generator name. Bit 0x100 has a
                                // battery icon but adds no name here.
                                if ((programMode & 2) != 0) {
                                    deviceNames.append(getString(R.string.analyzer_device_name));
                                }

                                if ((programMode & 4) != 0) {
                                    if (deviceNames.length() != 0)
                                        deviceNames.append(" + ");

                                    deviceNames.append(getString(R.string.generator_device_name));
                                }

                                if ((programMode & 8) != 0) {
                                    if (deviceNames.length() != 0)
                                        deviceNames.append(" + ");

                                    deviceNames.append(getString(R.string.tracking_generator_device_name));
                                }

                                if ((programMode & 0x10) != 0) {
                                    if (deviceNames.length() != 0)
                                        deviceNames.append(" + ");

                                    deviceNames.append(getString(R.string.tracking_generator_bp_device_name));
                                }

                                if ((programMode & 0x20) != 0) {
                                    if (deviceNames.length() != 0)
                                        deviceNames.append(" + ");

                                    deviceNames.append(getString(R.string.tracking_generator_calibrator_device_name));
                                }

                                if ((programMode & 0x40) != 0) {
                                    if (deviceNames.length() != 0)
                                        deviceNames.append(" + ");

                                    deviceNames.append(getString(R.string.tracking_generator_without_amplifier_device_name));
                                }

                                if ((programMode & 0x80) != 0) {
                                    if (deviceNames.length() != 0)
                                        deviceNames.append(" + ");

                                    deviceNames.append(getString(R.string.universal_device_name));
                                }

                                String deviceNamesS = deviceNames.toString();

                                // When none of these bits is set, the app name is shown instead.
                                if (deviceNamesS.isEmpty())
                                    _connectedDeviceNameTextView.setText(getString(R.string.app_name));
                                else
                                    _connectedDeviceNameTextView.setText(deviceNamesS);
                            }
                        });
                        return true;
                    }
                }));
    }

    /**
     * Results go on to PermissionManager, which calls back the handler set for the request, such
     * as the Bluetooth one above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Replaces the standard action bar content with the custom layout and looks up its title, file
     * name and menu button views. Without an action bar these fields stay null.
     */
    private void initCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar);

            _connectedDeviceNameTextView = (TextView) actionBar.getCustomView().
                    findViewById(R.id.connectedDeviceNameTextView);

            _connectedDeviceNameTextView.setSelected(true);

            _loadedFileNameTextView = (TextView) actionBar.getCustomView().
                    findViewById(R.id.loadedFileNameTextView);

            _loadedFileNameTextView.setSelected(true);

            _materialMenuView = (MaterialMenuView) actionBar.getCustomView().
                    findViewById(R.id.action_bar_menu);

            // Clicks on this button arrive in onClick.
            _materialMenuView.setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the battery timer task from touching the UI until onResume.
        _onPause = true;

        // ServerRequestManager is paused and resumed together with the activity.
        ServerRequestManager.instance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Reset so that the next instance created adds its fragment to the layout again.
        _init = false;
        // Only this instance's task is stopped, so a timer already scheduled by a newer instance
        // keeps running.
        _updateBatteryIconTask.cancel();
        // purge removes the cancelled task from the shared timer's queue.
        if (_updateBatteryTime != null)
            _updateBatteryTime.purge();
        // Both this activity's handler and the menu manager's handlers are removed from program
        // mode notifications.
        ProgramModeManager.getInstance().removeProgramModeChangedHandler(_programModeChangedHandler);
        _menuManager.removeProgramModeChangedHandlers();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        _onPause = false;

        ServerRequestManager.instance().onResume();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, the menu manager may take the Back press first; only if it does
        // not, or if there is no menu manager, is the drawer closed.
        if (_isDrawerOpened) {
            if (_menuManager == null || !_menuManager.onBackPressed()) {
                _isDrawerOpened = false;
                _drawerLayout.closeDrawer(Gravity.LEFT);
            }
        } else {
            // With the drawer closed, Back starts the home screen instead of finishing, so this
            // activity stays in the background.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(startMain);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items exist only from this point. initMenuItems binds them and replays queued
        // connection messages before the fragment starts its connection checks, so new states find
        // their targets.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        _menu = menu;
        initMenuItems();

        _graphFragment.startCheckConnectionsTask();

        // Applies the stored states to the new items even if no message has arrived yet.
        updateConnectionMenu();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Binds every battery icon, label and connect item from the inflated menu. Each battery model
     * starts on the gone icon with level 0.
     */
    private void initMenuItems() {
        if (_menu != null) {
            _analyzerBatteryModel = new BatteryModel();
            _analyzerBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.analyzer_battery_icon);
            _analyzerBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _analyzerBatteryModel.currentBatteryState = 0;

            _generatorBatteryModel = new BatteryModel();
            _generatorBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.generator_battery_icon);
            _generatorBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _generatorBatteryModel.currentBatteryState = 0;

            _trackingGeneratorBatteryModel = new BatteryModel();
            _trackingGeneratorBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.tracking_generator_battery_icon);
            _trackingGeneratorBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _trackingGeneratorBatteryModel.currentBatteryState = 0;

            _trackingGeneratorBPBatteryModel = new BatteryModel();
            _trackingGeneratorBPBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.tracking_generator_bp_battery_icon);
            _trackingGeneratorBPBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _trackingGeneratorBPBatteryModel.currentBatteryState = 0;

            _trackingGeneratorCalibratorBatteryModel = new BatteryModel();
            _trackingGeneratorCalibratorBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.tracking_generator_calibrator_battery_icon);
            _trackingGeneratorCalibratorBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _trackingGeneratorCalibratorBatteryModel.currentBatteryState = 0;

            _trackingGeneratorWithoutAmplifierBatteryModel = new BatteryModel();
            _trackingGeneratorWithoutAmplifierBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.tracking_generator_without_amplifier_battery_icon);
            _trackingGeneratorWithoutAmplifierBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _trackingGeneratorWithoutAmplifierBatteryModel.currentBatteryState = 0;

            _universalDeviceBatteryModel = new BatteryModel();
            _universalDeviceBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.universal_device_battery_icon);
            _universalDeviceBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _universalDeviceBatteryModel.currentBatteryState = 0;

            _universalCalibratorDeviceBatteryModel = new BatteryModel();
            _universalCalibratorDeviceBatteryModel.batteryIndicatorMenuItem = _menu.findItem(R.id.universal_calibrator_device_battery_icon);
            _universalCalibratorDeviceBatteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
            _universalCalibratorDeviceBatteryModel.currentBatteryState = 0;

            _bluetoothConnectionMenuItem = _menu.findItem(R.id.bluetooth_connect_scan);
            _usbConnectionMenuItem = _menu.findItem(R.id.usb_connect_scan);

            _analyzerBatteryLabel = _menu.findItem(R.id.analyzer_battery_label);
            _generatorBatteryLabel = _menu.findItem(R.id.generator_battery_label);
            _trackingGeneratorBatteryLabel = _menu.findItem(R.id.tracking_generator_battery_label);
            _trackingGeneratorBPBatteryLabel = _menu.findItem(R.id.tracking_generator_bp_battery_label);
            _trackingGeneratorCalibratorBatteryLabel = _menu.findItem(R.id.tracking_generator_calibrator_battery_label);
            _trackingGeneratorWithoutAmplifierBatteryLabel = _menu.findItem(R.id.tracking_generator_without_amplifier_battery_label);
            _universalDeviceBatteryLabel = _menu.findItem(R.id.universal_device_battery_label);
            _universalCalibratorDeviceBatteryLabel = _menu.findItem(R.id.universal_calibrator_device_battery_label);

            // Queued messages are applied in arrival order; each now finds both connect items and
            // updates the stored state.
            if (_connectionMessages != null) {
                for (int i = 0; i < _connectionMessages.size(); i++) {
                    ConnectionMessage message = _connectionMessages.get(i);
                    processConnectionMessage(message);
                }

                _connectionMessages.clear();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Bluetooth opens the device list. When the permission is missing, the one-shot handler is
        // set first and opens the list after a grant.
        if (id == R.id.bluetooth_connect_scan) {
            if (_bluetoothAvailableState == 2) {
            }

            boolean checkPermissions = PermissionManager.getInstance().checkCommonBluetoothSelfPermission();

            if (!checkPermissions) {
                PermissionManager.getInstance().setCommonBluetoothSelfPermissionCompleteHandler(_commonBluetoothSelfPermissionCompleteHandler);
                PermissionManager.getInstance().getCommonBluetoothSelfPermission();
            } else {
                showBluetoothConnectionDialog();
            }

            return true;
        } else if (id == R.id.usb_connect_scan) {
            // USB acts as a toggle on 7, the connected code: any other state tries to connect,
            // while 7 disconnects and resets the device parameters.
            if (_usbAvailableState != 7) {
                if (_graphFragment != null) {
                    _graphFragment.connectUsb();
                }
            } else {
                if (_graphFragment != null) {
                    _graphFragment.disconnect();
                    _settingManager.resetDeviceParams();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showBluetoothConnectionDialog() {
        Intent serverIntent = new Intent(this, AdvancedBluetoothDeviceListActivity.class);

        // Dialogs stay locked while the device list is on top; onActivityResult unlocks them.
        _dialogManager.lockDialogs();

        // Request code 1 is the one that onActivityResult handles.
        startActivityForResult(serverIntent, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_menu) {
            // The flag flips before the drawer moves; the listener sets it again when opening or
            // closing finishes.
            _isDrawerOpened = !_isDrawerOpened;

            if (_isDrawerOpened) {
                _drawerLayout.openDrawer(Gravity.LEFT);
            } else {
                _drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Reads the real drawer state after creation, since the drawer can come back open.
        _isDrawerOpened = _drawerLayout.isDrawerOpen(Gravity.START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1, from showBluetoothConnectionDialog, is handled, and a cancelled list
        // leaves the connection alone.
        switch (requestCode) {
            // Bluetooth device selection
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK reply must carry an intent. The address is read under
                    // AdvancedBluetoothDeviceListActivity's extra key.
                    Bundle extras = data.getExtras();

                    if (_graphFragment != null && extras != null) {
                        String address = extras.getString(AdvancedBluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        _graphFragment.connectBluetooth(address);
                    }
                }
                break;
            }
        }

        // Dialogs are unlocked after every result, which matches the lock taken before the list
        // started.
        _dialogManager.unLockDialogs();
    }

    /**
     * After each save the drawer's file list is refreshed so the new file shows up; the three save
     * methods below work the same way.
     */
    private void saveFile(String fileName, int fileType) {
        _graphFragment.saveFile(fileName, fileType);
        _menuManager.updateFileList();
    }

    private void saveRegionsFile(String regionFileName, int regionFileType) {
        _graphFragment.saveRegionFile(regionFileName, regionFileType);
        _menuManager.updateFileList();
    }

    private void savePresetsFile(String presetFileName, int presetFileType) {
        _graphFragment.savePresetFile(presetFileName, presetFileType);
        _menuManager.updateFileList();
    }

    private void saveTrackingGeneratorPresetFile(String presetFileName, int presetFileType) {
        _graphFragment.saveTrackingGeneratorPresetFile(presetFileName, presetFileType);
        _menuManager.updateFileList();
    }

    private void loadFile(String loadFileName) {
        // Any file already loaded is unloaded first, so only one is loaded at a time.
        if (_settingManager.getFileLoaded())
            _graphFragment.unloadFile();

        _graphFragment.loadFile(loadFileName);

        // The title shows the loaded file's path. Without one it falls back to the base name of
        // the active frequency merge file, and otherwise it is empty.
        if (_loadedFileNameTextView != null) {
            File loadedFile = _settingManager.getLoadedFile();

            if (loadedFile != null) {
                _loadedFileNameTextView.setText(String.format(getString(R.string.loaded_file_app_header), loadedFile.getPath()));
            } else {
                File freqMergeFile = _settingManager.getActiveFrequencyMergeFile();
                if (freqMergeFile != null)
                    _loadedFileNameTextView.setText(String.format(getString(R.string.loaded_frequency_merge_file_app_header), FilenameUtils.getBaseName(freqMergeFile.getPath())));
                else
                    _loadedFileNameTextView.setText("");
            }

            // When the signal is frozen, one single scan is requested 500 ms later through
            // JavaUtil.postDelayed.
            if (_settingManager.getSignalFrozen()) {
                JavaUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _settingManager.singleScan();
                    }
                }, 500);
            }
        }
    }

    /**
     * UI work after an unload: clears the title, refreshes the menu and, when frozen, requests a
     * single scan 500 ms later. The callers unload the fragment's file first.
     */
    private void unloadFile() {
        if (_loadedFileNameTextView != null)
            _loadedFileNameTextView.setText("");

        _menuManager.update();

        if (_settingManager.getSignalFrozen()) {
            JavaUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _settingManager.singleScan();
                }
            }, 500);
        }
    }

    private void unloadDateFile() {
        _graphFragment.unloadFile();

        unloadFile();
    }

    private void unloadFrequencyMergeFile() {
        // Unloads the merge file and also clears the fragment's data before the UI work.
        _graphFragment.unloadFrequencyMergeFile();
        _graphFragment.clearData();

        unloadFile();
    }

    private void resetRegions() {
        // The flag set here is cleared again when the drawer next closes; the region menu is
        // refreshed right away.
        _needResetRegions = true;
        _graphFragment.resetRegions();
        _menuManager.updateRegionOnReset();
    }

    private void removeAllRegions() {
        // Uses the same menu refresh as a reset, after all regions are removed.
        _graphFragment.removeAllRegions();
        _menuManager.updateRegionOnReset();
    }

    private void updateRegions() {
        _graphFragment.updateRegions();
    }

    private void resetSettings() {
        // The flag set here is cleared again when the drawer next closes.
        _needResetSettings = true;
        _graphFragment.resetSettings();
    }

    private void showTraceServiceButton() {
        // Showing or hiding the freeze service buttons also refreshes the fragment's info label.
        _graphFragment.showFreezeServiceButtons();
        _graphFragment.updateInfoLabel();
    }

    private void hideTraceServiceButton() {
        _graphFragment.hideFreezeServiceButtons();
        _graphFragment.updateInfoLabel();
    }

    private void installNewVersion() {
        // The info label is refreshed after the install call as well.
        _graphFragment.installNewVersion();
        _graphFragment.updateInfoLabel();
    }

    /**
     * The calibration and tracking generator methods below each forward one menu command to the
     * fragment method with the matching name.
     */
    private void autoCalibrate() {
        _graphFragment.autoCalibration();
    }

    private void shortAutoCalibration() {
        _graphFragment.shortAutoCalibration();
    }

    private void calibrate() {
        _graphFragment.calibrate();
    }

    private void refClkCalibrate() {
        _graphFragment.calibrationRefClock();
    }

    private void writeAnalyzerCalibration() {
        _graphFragment.writeAnalyzerCalibration();
    }

    private void calibrateAdc() {
        _graphFragment.calibrateADC();
    }

    private void calibrateAdcPoint1() {
        _graphFragment.calibrateADCPoint1();
    }

    private void calibrateAdcPoint2() {
        _graphFragment.calibrateADCPoint2();
    }

    private void writeAdcCalibration() {
        _graphFragment.writeADCCalibration();
    }

    private void writeAdcCalibrationPoints() {
        _graphFragment.writeADCCalibrationPoints();
    }

    private void resetReferenceClockCalibration() {
        _graphFragment.resetReferenceClockCalibration();
    }

    private void resetAdcCalibration() {
        _graphFragment.resetADCCalibration();
    }

    private void calibrateBattery() {
        _graphFragment.calibrateBattery();
    }

    private void resetBatteryCalibration() {
        _graphFragment.resetBatteryCalibration();
    }

    private void normalizeTrackingGenerator() {
        _graphFragment.normalizeTrackingGenerator();
    }

    private void stopNormalizingTrackingGenerator() {
        _graphFragment.stopNormalizingTrackingGenerator();
    }

    private void resetNormalizeTrackingGenerator() {
        _graphFragment.resetNormalizeTrackingGenerator();
    }

    private void amplitudeAutoCalibration() {
        _graphFragment.amplitudeAutoCalibration();
    }

    private void generatorAutoCalibration() {
        _graphFragment.generatorAutoCalibration();
    }

    /**
     * The S11 short, open and load steps each have a start, a stop and a reset method.
     */
    private void s11StartShortCalibration() {
        _graphFragment.s11StartShortCalibration();
    }

    private void s11StopShortCalibration() {
        _graphFragment.s11StopShortCalibration();
    }

    private void s11ResetShortCalibration() {
        _graphFragment.s11ResetShortCalibration();
    }

    private void s11StartOpenCalibration() {
        _graphFragment.s11StartOpenCalibration();
    }

    private void s11StopOpenCalibration() {
        _graphFragment.s11StopOpenCalibration();
    }

    private void s11ResetOpenCalibration() {
        _graphFragment.s11ResetOpenCalibration();
    }

    private void s11StartLoadCalibration() {
        _graphFragment.s11StartLoadCalibration();
    }

    private void s11StopLoadCalibration() {
        _graphFragment.s11StopLoadCalibration();
    }

    private void s11ResetLoadCalibration() {
        _graphFragment.s11ResetLoadCalibration();
    }

    /**
     * Stores a connection event and refreshes the connect items. While either item is missing the
     * message is queued, but only as long as _menuInit is still false.
     */
    private void processConnectionMessage(final ConnectionMessage message) {
        if (_bluetoothConnectionMenuItem != null && _usbConnectionMenuItem != null) {
            _menuInit = true;

            MenuItem connectionMenuItem = null;

            // Type 0 stores the Bluetooth state and type 1 the USB state; any other type changes
            // nothing and skips the refresh.
            switch (message.type) {
                case 0: {
                    connectionMenuItem = _bluetoothConnectionMenuItem;
                    _bluetoothAvailableState = message.event;
                    break;
                }
                case 1: {
                    connectionMenuItem = _usbConnectionMenuItem;
                    _usbAvailableState = message.event;
                    break;
                }
            }

            if (connectionMenuItem != null) {
                // runOnUiThread runs the refresh at once when already on the UI thread and posts
                // it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectionMenu();
                    }
                });
            }
        } else if (!_menuInit)
            _connectionMessages.add(message);
    }

    /**
     * Sets the visibility and icon of both connect items from the two stored states. The checks
     * run in order and later ones win. With Bluetooth at 2 and USB at 7, the Bluetooth item is
     * first hidden by the USB check and then shown again with the active icon.
     */
    private void updateConnectionMenu() {
        boolean connected = false;

        if (_bluetoothConnectionMenuItem != null) {
            if (_bluetoothAvailableState == 0 && _usbAvailableState != 7) {
                // Enable bluetooth button
                _bluetoothConnectionMenuItem.setVisible(true);
                _bluetoothConnectionMenuItem.setIcon(R.drawable.ic_action_device_access_bluetooth_searching);
            }

            if (_bluetoothAvailableState == 1 || _usbAvailableState == 7) {
                // Disable bluetooth button
                _bluetoothConnectionMenuItem.setVisible(false);
                _bluetoothConnectionMenuItem.setIcon(R.drawable.ic_action_device_access_bluetooth_searching);
            }

            if (_bluetoothAvailableState == 2) {
                // Connected state
                connected = true;

                _bluetoothConnectionMenuItem.setVisible(true);
                _bluetoothConnectionMenuItem.setIcon(R.drawable.ic_action_device_access_bluetooth_searching_active);
            }

            if (_bluetoothAvailableState == 3) {
                // Disconnected state
                _bluetoothConnectionMenuItem.setVisible(true);
                _bluetoothConnectionMenuItem.setIcon(R.drawable.ic_action_device_access_bluetooth_searching);
            }
        }

        if (_usbConnectionMenuItem != null) {
            // USB mirrors Bluetooth: 5 shows the idle item unless Bluetooth is at 2, 6 or a
            // Bluetooth connection hides it, 7 shows the active icon and counts as connected, and
            // 8 shows the idle item.
            if (_usbAvailableState == 5 && _bluetoothAvailableState != 2) {
                _usbConnectionMenuItem.setVisible(true);
                _usbConnectionMenuItem.setIcon(R.drawable.ic_action_usb);
            }

            if (_usbAvailableState == 6 || _bluetoothAvailableState == 2) {
                _usbConnectionMenuItem.setVisible(false);
                _usbConnectionMenuItem.setIcon(R.drawable.ic_action_usb);
            }

            if (_usbAvailableState == 7) {
                connected = true;

                _usbConnectionMenuItem.setVisible(true);
                _usbConnectionMenuItem.setIcon(R.drawable.ic_action_usb_active);
            }

            if (_usbAvailableState == 8) {
                _usbConnectionMenuItem.setVisible(true);
                _usbConnectionMenuItem.setIcon(R.drawable.ic_action_usb);
            }
        }

        // Device parameters are reset only on the change from connected to not connected, not on
        // every refresh.
        if (_connected != connected) {
            _connected = connected;

            if (!_connected) {
                _settingManager.resetDeviceParams();
            }
        }
    }

    /**
     * Drives one device's battery icon on each tick. When not charging, a new level shows at once
     * and level 0 blinks against the gone icon. When charging, the icon steps through charge
     * frames from 0 up to the reported level and wraps around. Does nothing for a null model.
     */
    private void setUpdateBatteryIconOnConnected(BatteryModel batteryModel, int batteryState, boolean isBatteryCharge) {
        if (batteryModel == null)
            return;

        Date curDate = new Date();
        long curTime = curDate.getTime();

        // 0 marks a model whose frame timer has not started yet.
        if (batteryModel.batteryLastUpdateTime == 0)
            batteryModel.batteryLastUpdateTime = curTime;

        if (!batteryModel.batteryIndicatorMenuItem.isVisible() && batteryState != 0)
            batteryModel.batteryIndicatorMenuItem.setIcon(getChargeBatteryIcon(batteryModel.currentBatteryState));

        if (!isBatteryCharge) {
            // A level change, or the first tick after charging stops, shows the new level at once
            // and restarts the frame timer.
            if (batteryModel.currentBatteryState != batteryState || batteryModel.batteryCharge) {
                // Без плавности
                batteryModel.currentBatteryState = batteryState;
                batteryModel.batteryIndicatorMenuItem.setIcon(getBatteryIcon(batteryModel.currentBatteryState));
                batteryModel.batteryLastUpdateTime = new Date().getTime();
            }

            // Если батарейка разряжена, то реализуется режим мигания
            if (batteryModel.currentBatteryState != 0 && !batteryModel.batteryCharge) {
                if (!batteryModel.emptyBatteryBlinkState) {
                    batteryModel.emptyBatteryBlinkState = true;
                    batteryModel.batteryIndicatorMenuItem.setIcon(getBatteryIcon(batteryModel.currentBatteryState));
                }
            } else if (curTime - batteryModel.batteryLastUpdateTime > _batteryMaxUpdateTime || batteryModel.batteryCharge) {
                if (batteryModel.batteryCharge)
                    batteryModel.batteryCharge = false;

                if (batteryModel.batteryIndicatorMenuItem != null) {
                    batteryModel.emptyBatteryBlinkState = !batteryModel.emptyBatteryBlinkState;

                    if (batteryModel.emptyBatteryBlinkState) {
                        batteryModel.batteryIndicatorMenuItem.setIcon(getBatteryIcon(batteryModel.currentBatteryState));
                    } else {
                        batteryModel.batteryIndicatorMenuItem.setIcon(R.drawable.battery_gone_icon);
                    }

                    batteryModel.batteryLastUpdateTime = new Date().getTime();
                }
            }
        } else {
            // On the first charging tick the charge frame for the stored level is shown before the
            // stepping begins.
            if (!batteryModel.emptyBatteryBlinkState) {
                batteryModel.emptyBatteryBlinkState = true;
                batteryModel.batteryIndicatorMenuItem.setIcon(getChargeBatteryIcon(batteryModel.currentBatteryState));
            }

            // A frame steps at once when charging starts and then after every gap of more than 500
            // ms. For example, with reported level 3 and a stored level of 3, the next value 4 is
            // above 3 and wraps to 0, so the frames run 0, 1, 2, 3, 0 and so on.
            if (curTime - batteryModel.batteryLastUpdateTime > _batteryMaxUpdateTime || !batteryModel.batteryCharge) {
                if (!batteryModel.batteryCharge)
                    batteryModel.batteryCharge = true;

                batteryModel.currentBatteryState++;
                if (batteryModel.currentBatteryState > batteryState) // в цикле на начальную иконку
                    batteryModel.currentBatteryState = 0;

                batteryModel.batteryIndicatorMenuItem.setIcon(getChargeBatteryIcon(batteryModel.currentBatteryState));
                batteryModel.batteryLastUpdateTime = new Date().getTime();
            }
        }
    }

    /**
     * Hides the icon of each device whose mode bit is clear or whose battery the detection manager
     * does not want shown. Models that are still null, before the menu exists, are skipped.
     */
    private void hideAllBatteryIcons() {
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 2) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowAnalyzerBattery()) {
            hideBatteryIcon(_analyzerBatteryModel);
        }

        if ((programMode & 4) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowGeneratorBattery()) {
            hideBatteryIcon(_generatorBatteryModel);
        }

        if ((programMode & 8) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBattery()) {
            hideBatteryIcon(_trackingGeneratorBatteryModel);
        }

        if ((programMode & 0x10) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBPBattery()) {
            hideBatteryIcon(_trackingGeneratorBPBatteryModel);
        }

        if ((programMode & 0x20) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorCalibratorBattery()) {
            hideBatteryIcon(_trackingGeneratorCalibratorBatteryModel);
        }

        if ((programMode & 0x40) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorWithoutAmplifierBattery()) {
            hideBatteryIcon(_trackingGeneratorWithoutAmplifierBatteryModel);
        }

        if ((programMode & 0x80) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowUniversalDeviceBattery()) {
            hideBatteryIcon(_universalDeviceBatteryModel);
        }

        if ((programMode & 0x100) == 0 ||
                !BatteryStateDetectManager.getInstance().needShowUniversalCalibratorDeviceBattery()) {
            hideBatteryIcon(_universalCalibratorDeviceBatteryModel);
        }
    }

    private void hideBatteryIcon(BatteryModel batteryModel) {
        setBatteryIconVisible(batteryModel, false);
    }

    /**
     * Changes visibility only when it differs, and ignores a missing model or menu item.
     */
    private void setBatteryIconVisible(BatteryModel batteryModel, boolean visible) {
        if (batteryModel != null &&
                batteryModel.batteryIndicatorMenuItem != null &&
                batteryModel.batteryIndicatorMenuItem.isVisible() != visible) {
            batteryModel.batteryIndicatorMenuItem.setVisible(visible);
        }
    }

    /**
     * Hides the inactive icons first. Then, for each device whose bit is set and whose battery is
     * wanted, it makes the icon visible and passes it the latest level and charging flag.
     */
    private void updateBatteriesState() {
        hideAllBatteryIcons();

        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 2) != 0 &&
                BatteryStateDetectManager.getInstance().needShowAnalyzerBattery()) {
            if (_analyzerBatteryModel != null && !_analyzerBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _analyzerBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            // Level and charging flag are read again from the detection manager on every tick.
            int batteryState = BatteryStateDetectManager.getInstance().getAnalyzerBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getAnalyzerIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_analyzerBatteryModel, batteryState, isBatteryCharge);
        }

        if ((programMode & 4) != 0 &&
                BatteryStateDetectManager.getInstance().needShowGeneratorBattery()) {
            if (_generatorBatteryModel != null && !_generatorBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _generatorBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            int batteryState = BatteryStateDetectManager.getInstance().getGeneratorBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getGeneratorIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_generatorBatteryModel, batteryState, isBatteryCharge);
        }

        if ((programMode & 8) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBattery()) {
            if (_trackingGeneratorBatteryModel != null &&
                    !_trackingGeneratorBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _trackingGeneratorBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            int batteryState = BatteryStateDetectManager.getInstance().getTrackingGeneratorBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getTrackingGeneratorIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_trackingGeneratorBatteryModel, batteryState, isBatteryCharge);
        }

        if ((programMode & 0x10) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBPBattery()) {
            if (_trackingGeneratorBPBatteryModel != null &&
                    !_trackingGeneratorBPBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _trackingGeneratorBPBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            int batteryState = BatteryStateDetectManager.getInstance().getTrackingGeneratorBPBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getTrackingGeneratorBPIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_trackingGeneratorBPBatteryModel, batteryState, isBatteryCharge);

        }

        if ((programMode & 0x20) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorCalibratorBattery()) {
            if (_trackingGeneratorCalibratorBatteryModel != null &&
                    !_trackingGeneratorCalibratorBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _trackingGeneratorCalibratorBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            int batteryState = BatteryStateDetectManager.getInstance().getTrackingGeneratorCalibratorBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getTrackingGeneratorCalibratorIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_trackingGeneratorCalibratorBatteryModel, batteryState, isBatteryCharge);
        }

        if ((programMode & 0x40) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorWithoutAmplifierBattery()) {
            if (_trackingGeneratorWithoutAmplifierBatteryModel != null &&
                    !_trackingGeneratorWithoutAmplifierBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _trackingGeneratorWithoutAmplifierBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            int batteryState = BatteryStateDetectManager.getInstance().getTrackingGeneratorWithoutAmplifierBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getTrackingGeneratorWithoutAmplifierIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_trackingGeneratorWithoutAmplifierBatteryModel, batteryState, isBatteryCharge);
        }

        if ((programMode & 0x80) != 0 &&
                BatteryStateDetectManager.getInstance().needShowUniversalDeviceBattery()) {
            if (_universalDeviceBatteryModel != null &&
                    !_universalDeviceBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _universalDeviceBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            int batteryState = BatteryStateDetectManager.getInstance().getUniversalDeviceBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getUniversalDeviceIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_universalDeviceBatteryModel, batteryState, isBatteryCharge);
        }

        if ((programMode & 0x100) != 0 &&
                BatteryStateDetectManager.getInstance().needShowUniversalCalibratorDeviceBattery()) {
            if (_universalCalibratorDeviceBatteryModel != null &&
                    !_universalCalibratorDeviceBatteryModel.batteryIndicatorMenuItem.isVisible()) {
                _universalCalibratorDeviceBatteryModel.batteryIndicatorMenuItem.setVisible(true);
            }

            int batteryState = BatteryStateDetectManager.getInstance().getUniversalCalibratorDeviceBatteryState();
            boolean isBatteryCharge = BatteryStateDetectManager.getInstance().getUniversalCalibratorDeviceIsBatteryCharge();
            setUpdateBatteryIconOnConnected(_universalCalibratorDeviceBatteryModel, batteryState, isBatteryCharge);
        }
    }

    /**
     * Labels are shown only when they help tell icons apart. The method counts the devices whose
     * battery is shown, hides the labels that do not apply, and shows each active label when the
     * count is above 1. For example, analyzer and generator both wanted give 2, so both labels
     * appear; with only the analyzer the count is 1 and its label stays hidden.
     */
    private void updateBatteriesLabel() {
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        int devicesCount = 0;

        if ((programMode & 2) != 0 &&
                BatteryStateDetectManager.getInstance().needShowAnalyzerBattery()) {
            devicesCount++;
        }

        if ((programMode & 4) != 0 &&
                BatteryStateDetectManager.getInstance().needShowGeneratorBattery()) {
            devicesCount++;
        }

        if ((programMode & 8) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBattery()) {
            devicesCount++;
        }

        if ((programMode & 0x10) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBPBattery()) {
            devicesCount++;
        }

        if ((programMode & 0x20) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorCalibratorBattery()) {
            devicesCount++;
        }

        if ((programMode & 0x40) != 0 &&
                BatteryStateDetectManager.getInstance().needShowTrackingGeneratorWithoutAmplifierBattery()) {
            devicesCount++;
        }

        if ((programMode & 0x80) != 0 &&
                BatteryStateDetectManager.getInstance().needShowUniversalDeviceBattery()) {
            devicesCount++;
        }

        if ((programMode & 0x100) != 0 &&
                BatteryStateDetectManager.getInstance().needShowUniversalCalibratorDeviceBattery()) {
            devicesCount++;
        }

        // Runs before any label is shown, so labels of devices that dropped out, or of a single
        // device, are hidden first.
        hideAllBatteriesLabel(devicesCount);

        if (devicesCount > 1) {
            if ((programMode & 2) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowAnalyzerBattery()) {
                if (_analyzerBatteryLabel != null && !_analyzerBatteryLabel.isVisible())
                    _analyzerBatteryLabel.setVisible(true);
            }

            if ((programMode & 4) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowGeneratorBattery()) {
                if (_generatorBatteryLabel != null && !_generatorBatteryLabel.isVisible())
                    _generatorBatteryLabel.setVisible(true);
            }

            if ((programMode & 8) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBattery()) {
                if (_trackingGeneratorBatteryLabel != null && !_trackingGeneratorBatteryLabel.isVisible())
                    _trackingGeneratorBatteryLabel.setVisible(true);
            }

            if ((programMode & 0x10) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBPBattery()) {
                if (_trackingGeneratorBPBatteryLabel != null && !_trackingGeneratorBPBatteryLabel.isVisible())
                    _trackingGeneratorBPBatteryLabel.setVisible(true);
            }

            if ((programMode & 0x20) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowTrackingGeneratorCalibratorBattery()) {
                if (_trackingGeneratorCalibratorBatteryLabel != null && !_trackingGeneratorCalibratorBatteryLabel.isVisible())
                    _trackingGeneratorCalibratorBatteryLabel.setVisible(true);
            }

            if ((programMode & 0x40) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowTrackingGeneratorWithoutAmplifierBattery()) {
                if (_trackingGeneratorWithoutAmplifierBatteryLabel != null &&
                        !_trackingGeneratorWithoutAmplifierBatteryLabel.isVisible())
                    _trackingGeneratorWithoutAmplifierBatteryLabel.setVisible(true);
            }

            if ((programMode & 0x80) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowUniversalDeviceBattery()) {
                if (_universalDeviceBatteryLabel != null && !_universalDeviceBatteryLabel.isVisible())
                    _universalDeviceBatteryLabel.setVisible(true);
            }

            if ((programMode & 0x100) != 0 &&
                    BatteryStateDetectManager.getInstance().needShowUniversalCalibratorDeviceBattery()) {
                if (_universalCalibratorDeviceBatteryLabel != null && !_universalCalibratorDeviceBatteryLabel.isVisible())
                    _universalCalibratorDeviceBatteryLabel.setVisible(true);
            }
        }
    }

    /**
     * A label is hidden when its device is inactive, its battery is not wanted, or only one
     * battery is shown. With a count of 0 every device fails its own check, so every label ends up
     * hidden.
     */
    private void hideAllBatteriesLabel(int devicesCount) {
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if ((programMode & 2) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowAnalyzerBattery()) {
            if (_analyzerBatteryLabel != null && _analyzerBatteryLabel.isVisible())
                _analyzerBatteryLabel.setVisible(false);
        }

        if ((programMode & 4) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowGeneratorBattery()) {
            if (_generatorBatteryLabel != null && _generatorBatteryLabel.isVisible())
                _generatorBatteryLabel.setVisible(false);
        }

        if ((programMode & 8) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBattery()) {
            if (_trackingGeneratorBatteryLabel != null && _trackingGeneratorBatteryLabel.isVisible())
                _trackingGeneratorBatteryLabel.setVisible(false);
        }

        if ((programMode & 0x10) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorBPBattery()) {
            if (_trackingGeneratorBPBatteryLabel != null && _trackingGeneratorBPBatteryLabel.isVisible())
                _trackingGeneratorBPBatteryLabel.setVisible(false);
        }

        if ((programMode & 0x20) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorCalibratorBattery()) {
            if (_trackingGeneratorCalibratorBatteryLabel != null && _trackingGeneratorCalibratorBatteryLabel.isVisible())
                _trackingGeneratorCalibratorBatteryLabel.setVisible(false);
        }

        if ((programMode & 0x40) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowTrackingGeneratorWithoutAmplifierBattery()) {
            if (_trackingGeneratorWithoutAmplifierBatteryLabel != null && _trackingGeneratorWithoutAmplifierBatteryLabel.isVisible())
                _trackingGeneratorWithoutAmplifierBatteryLabel.setVisible(false);
        }

        if ((programMode & 0x80) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowUniversalDeviceBattery()) {
            if (_universalDeviceBatteryLabel != null && _universalDeviceBatteryLabel.isVisible())
                _universalDeviceBatteryLabel.setVisible(false);
        }

        if ((programMode & 0x100) == 0 || devicesCount == 1 ||
                !BatteryStateDetectManager.getInstance().needShowUniversalCalibratorDeviceBattery()) {
            if (_universalCalibratorDeviceBatteryLabel != null && _universalCalibratorDeviceBatteryLabel.isVisible())
                _universalCalibratorDeviceBatteryLabel.setVisible(false);
        }
    }

    /**
     * Levels 1 to 9 map to their own icons; 0 and any value outside that range give the battery_0
     * icon.
     */
    private int getBatteryIcon(int batteryState) {
        if (batteryState == 9)
            return R.drawable.battery_9_icon;
        else if (batteryState == 8)
            return R.drawable.battery_8_icon;
        else if (batteryState == 7)
            return R.drawable.battery_7_icon;
        else if (batteryState == 6)
            return R.drawable.battery_6_icon;
        else if (batteryState == 5)
            return R.drawable.battery_5_icon;
        else if (batteryState == 4)
            return R.drawable.battery_4_icon;
        else if (batteryState == 3)
            return R.drawable.battery_3_icon;
        else if (batteryState == 2)
            return R.drawable.battery_2_icon;
        else if (batteryState == 1)
            return R.drawable.battery_1_icon;
        else
            return R.drawable.battery_0_icon;
    }

    /**
     * Same mapping as getBatteryIcon for the charging frames.
     */
    private int getChargeBatteryIcon(int batteryState) {
        // Called with the animation's current frame, which runs from 0 up to the reported level.
        if (batteryState == 9)
            return R.drawable.battery_charge_9_icon;
        else if (batteryState == 8)
            return R.drawable.battery_charge_8_icon;
        else if (batteryState == 7)
            return R.drawable.battery_charge_7_icon;
        else if (batteryState == 6)
            return R.drawable.battery_charge_6_icon;
        else if (batteryState == 5)
            return R.drawable.battery_charge_5_icon;
        else if (batteryState == 4)
            return R.drawable.battery_charge_4_icon;
        else if (batteryState == 3)
            return R.drawable.battery_charge_3_icon;
        else if (batteryState == 2)
            return R.drawable.battery_charge_2_icon;
        else if (batteryState == 1)
            return R.drawable.battery_charge_1_icon;
        else
            return R.drawable.battery_charge_0_icon;
    }

    public static void restartApplication() {
        // Sets an RTC alarm that fires the saved relaunch intent one second from now, then ends
        // the process with status 1. Both static fields must already have been set by onCreate.
        _alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, _intent);
        System.exit(1);
    }
}
