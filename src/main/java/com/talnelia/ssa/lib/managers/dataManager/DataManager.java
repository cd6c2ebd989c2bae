/*
 * Connects Bluetooth and USB data providers to the command state machine it inherits, and fans
 * connection events out to registered handlers. The provider setters hand each provider this
 * manager and its handlers. _onBluetoothConnectionStatusChangedHandler makes Bluetooth the active
 * provider and starts streaming. _connectionStateHandler reads device identity from each status
 * message, resolves a device type and updates program mode, battery and settings before notifying
 * listeners. A timer task polls both providers every two seconds and broadcasts coded states.
 * Listeners sit in three lists: connection-lost, one-shot connection-lost (emptied after each
 * dispatch) and connection-state.
 */
package com.talnelia.ssa.lib.managers.dataManager;

import com.talnelia.ssa.lib.entries.DeviceType;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.BatteryStateDetectManager;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.enums.BluetoothStatusChangeEnum;
import com.talnelia.ssa.lib.managers.enums.ConnectionStateEnum;
import com.talnelia.ssa.lib.managers.enums.DataManagerEventEnum;
import com.talnelia.ssa.lib.managers.interfaces.IBluetoothDataProvider;
import com.talnelia.ssa.lib.managers.interfaces.IUsbDataProvider;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DataManager extends StateMachineDataManager
{
    protected static final String TAG = DataManager.class.getSimpleName();

    public static final boolean USE_OLD_BLUETOOTH_CONNECTION = false;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static DataManager _instance;
    /**
     * Period of the connection polling task in milliseconds; the first run starts without delay.
     */
    private static final long CHECK_CONNECTIONS_TASK_TIME_OUT = 2000L;


    /**
     * The three handler lists stay null until their first add, so every dispatch method checks for
     * null.
     */
    private ArrayList<Handler> _connectionLostHandlerList;
    private ArrayList<Handler> _connectionLostSingletonHandlerList;
    private ArrayList<Handler> _connectionStateChangedHandlerList;

    //INFO: BT
    protected final Handler _onBluetoothConnectionStatusChangedHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Only CONNECTED is acted on: Bluetooth becomes the active provider, onConnect runs,
            // and then the stream-start event is raised. Any other code is ignored but still
            // reported as handled.
            switch (msg.what)
            {
                // Bluetooth device connected
                case BluetoothStatusChangeEnum.CONNECTED:
                    _activeDataProvider = _bluetoothDataProvider;
                    onConnect();

                    changeState(DataManagerEventEnum.START_STREAM_COMMAND);
                    break;
            }

            return true;
        }
    });

    //INFO: TO CHECK CONNECTION STATE
    private final TimerTask _checkConnectionsTask = new TimerTask()
    {
        @Override
        public void run()
        {
            // Runs on the Timer's own thread, so the listener dispatch it causes happens off the
            // handler thread; the synchronized add and send methods guard the shared list.
            checkConnections();
        }
    };

    //INFO: BT
    protected IBluetoothDataProvider _bluetoothDataProvider;

    //INFO: BT + USB
    protected final Handler _connectionStateHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            String deviceName = "";
            String deviceAddress = "";
            int deviceId = 0;

            // USB messages carry the device id in arg1, Bluetooth connect carries the name in obj,
            // and Bluetooth disconnect carries "name@address". Unlisted codes keep the empty
            // defaults, so they resolve through device id 0.
            switch (msg.what)
            {
                // USB device connected
                case ConnectionStateEnum.USB_CONNECTED:
                    deviceId = msg.arg1;
                    break;

                // USB device disconnected
                case ConnectionStateEnum.USB_DISCONNECTED:
                    deviceId = msg.arg1;
                    break;

                // Bluetooth device connected
                case ConnectionStateEnum.BLUETOOTH_CONNECTED:
                    deviceName = (String) msg.obj;
                    break;

                // Bluetooth device disconnected, obj is "name@address"
                case ConnectionStateEnum.BLUETOOTH_DISCONNECTED:
                    String dat = (String) msg.obj;
                    String[] params = dat.split("@");

                    // "Dev@AA" gives name "Dev" and address "AA"; a text with no '@' or with
                    // several leaves both empty, and the type then comes from id 0.
                    if (params.length == 2)
                    {
                        deviceName = params[0];
                        deviceAddress = params[1];
                    }

                    break;
            }

            onConnectionStateChanged(msg.what, deviceName, deviceAddress, deviceId);

            return true;
        }
    });

    //INFO: USB
    protected IUsbDataProvider _usbDataProvider;


    /**
     * Guards the single schedule, since a Java TimerTask instance cannot be scheduled a second
     * time.
     */
    private boolean _checkConnectionsTaskStarted = false;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static DataManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new DataManager();
        }

        return _instance;
    }


    public DataManager()
    {

    }


    //****************************************************************************************//
    //                                 INIT                                                   //
    //****************************************************************************************//


    //INFO: BT
    public void setBluetoothDataProvider(IBluetoothDataProvider bluetoothDataProvider)
    {
        // Registers both handlers and this manager with the provider; a null argument fails at
        // this call. Auto-reconnect happens only when settings were already supplied through init,
        // so init must come first for it to take effect.
        _bluetoothDataProvider = bluetoothDataProvider;
        _bluetoothDataProvider.setConnectionStatusChangedHandler(_onBluetoothConnectionStatusChangedHandler);
        _bluetoothDataProvider.initConnectionStateHandler(_connectionStateHandler);
        _bluetoothDataProvider.initStreamDataManager(this);

        if (_settingsManager != null && _settingsManager.getBluetoothAutoReconnect())
        {
            connectBluetooth(_settingsManager.getBluetoothConnectedAddress());
        }
    }

    //INFO: BT
    public void connectBluetooth(String deviceAddress)
    {
        // Connects without a completion handler; this is a no-op when no Bluetooth provider is
        // set.
        if (_bluetoothDataProvider != null)
        {
            _bluetoothDataProvider.connect(deviceAddress, null);
        }
    }

    //INFO: BT
    public void connectBluetooth(String deviceAddress, Handler connectionCompleteHandler)
    {
        if (_bluetoothDataProvider != null)
        {
            _bluetoothDataProvider.connect(deviceAddress, connectionCompleteHandler);
        }
    }

    //INFO: BT
    public void disconnectBluetooth(String deviceAddress)
    {
        if (_bluetoothDataProvider != null)
        {
            _bluetoothDataProvider.disconnect(deviceAddress);
        }

        // Battery state is reset even when there is no Bluetooth provider.
        BatteryStateDetectManager.getInstance().onDisconnect();
    }

    //INFO: USB
    public void setUsbDataProvider(IUsbDataProvider usbDataProvider)
    {
        // Unlike the Bluetooth setter, this neither reconnects nor registers a status-changed
        // handler.
        _usbDataProvider = usbDataProvider;
        _usbDataProvider.initStreamDataManager(this);
        _usbDataProvider.initUsbConnectionStateHandler(_connectionStateHandler);
    }

    //INFO: USB
    public void connectUsb()
    {
        if (_usbDataProvider != null)
        {
            // USB becomes the active provider right after connect is called, without waiting for a
            // status message as Bluetooth does.
            _usbDataProvider.connect();
            _activeDataProvider = _usbDataProvider;

            onConnect();
        }
    }

    //INFO: BT + USB
    public void startCheckConnectionsTask()
    {
        // Only the first call schedules the task; it then repeats every
        // CHECK_CONNECTIONS_TASK_TIME_OUT milliseconds on a new Timer thread.
        if (!_checkConnectionsTaskStarted)
        {
            _checkConnectionsTaskStarted = true;
            Timer time = new Timer();
            time.schedule(_checkConnectionsTask, 0, CHECK_CONNECTIONS_TASK_TIME_OUT);
        }
    }

    //INFO: TO CHECK CONNECTION STATE
    public void checkConnections()
    {
        // Bluetooth sends 2 when enabled and connected, 0 when enabled but disconnected, and 1
        // when disabled or absent. USB then sends 7, 5 or 6 for the same three cases. Each
        // listener therefore gets two messages per tick.
        if(_bluetoothDataProvider != null && _bluetoothDataProvider.isEnabled())
        {
            if(_bluetoothDataProvider.isConnected()) {
                sendConnectionStateEventMessage(2);
            }
            else {
                sendConnectionStateEventMessage(0);
            }
        }
        else {
            sendConnectionStateEventMessage(1);
        }

        if(_usbDataProvider != null && _usbDataProvider.isEnabled())
        {
            if(_usbDataProvider.isConnected()) {
                sendConnectionStateEventMessage(7);
            }
            else {
                sendConnectionStateEventMessage(5);
            }
        }
        else {
            sendConnectionStateEventMessage(6);
        }
    }

    //INFO: BT + USB
    private void onConnectionStateChanged(int status, String deviceName, String address, int deviceId)
    {
        int deviceType;

        // A non-empty name wins; otherwise the numeric id decides the type.
        if (deviceName != null && !deviceName.isEmpty())
        {
            deviceType = DeviceType.getDeviceType(deviceName);
        }
        else
        {
            deviceType = DeviceType.getDeviceType(deviceId);
        }

        // 0 means unknown device type
        if (deviceType != 0)
        {
            switch (status)
            {
                case ConnectionStateEnum.BLUETOOTH_CONNECTED:
                    onBluetoothDeviceConnected(deviceType);
                    break;

                case ConnectionStateEnum.BLUETOOTH_DISCONNECTED:
                    onBluetoothDeviceDisconnected(deviceType, address);
                    break;

                case ConnectionStateEnum.USB_CONNECTED:
                    onUsbDeviceConnected(deviceType);

                    break;

                case ConnectionStateEnum.USB_DISCONNECTED:
                    onUsbDeviceDisconnected(deviceType);
                    break;
            }

            // After the per-transport handling, settings push a stream update and listeners
            // receive the raw status code.
            _settingsManager.sendUpdateStreamEventMessage();
            sendConnectionStateEventMessage(status);
        }
    }

    //INFO: BT
    private void onBluetoothDeviceConnected(int deviceType)
    {
        ProgramModeManager.getInstance().onDeviceConnect(deviceType);
    }

    //INFO: BT
    private void onBluetoothDeviceDisconnected(int deviceType, String readerAddress)
    {
        // From the state handler the address is never null (it defaults to an empty string), so
        // connection-lost listeners are notified even when the address could not be parsed.
        if (readerAddress != null)
        {
            sendConnectionLostEventMessage(readerAddress);
        }

        ProgramModeManager.getInstance().onDeviceDisconnect(deviceType);
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        // Tracking generator mode is turned off unless the remaining program mode is
        // analyzer-and-generator.
        if (!ProgramModeManager.isAnalyzerAndGenerator(programMode))
        {
            _settingsManager.setTrackingGenerator(false);
        }
    }

    //INFO: USB
    private void onUsbDeviceConnected(int deviceType)
    {
        // A pending stream restart is resumed before the device is registered with
        // ProgramModeManager.
        if (_needStreamRestart)
        {
            changeState(DataManagerEventEnum.RESUME_STREAM_COMMAND);
        }

        ProgramModeManager.getInstance().onDeviceConnect(deviceType);
    }

    //INFO: USB
    private void onUsbDeviceDisconnected(int deviceType)
    {
        // Unlike a Bluetooth disconnect, a USB disconnect also resets battery state and device
        // parameters.
        ProgramModeManager.getInstance().onDeviceDisconnect(deviceType);
        BatteryStateDetectManager.getInstance().onDisconnect();
        _settingsManager.resetDeviceParams();
        int programMode = ProgramModeManager.getInstance().getProgramMode();

        if (!ProgramModeManager.isAnalyzerAndGenerator(programMode))
        {
            _settingsManager.setTrackingGenerator(false);
        }
    }

    //INFO: BT
    public void addConnectionLostHandler(Handler handler)
    {
        if (_connectionLostHandlerList == null)
        {
            _connectionLostHandlerList = new ArrayList<>();
        }

        // indexOf uses equals, so adding the same handler twice keeps a single entry.
        if (_connectionLostHandlerList.indexOf(handler) == -1)
        {
            _connectionLostHandlerList.add(handler);
        }
    }

    public void removeConnectionLostHandler(Handler handler)
    {
        // Creates an empty list if none exists yet, so later calls always find one.
        if (_connectionLostHandlerList == null)
        {
            _connectionLostHandlerList = new ArrayList<>();
        }

        if (_connectionLostHandlerList.indexOf(handler) != -1)
        {
            _connectionLostHandlerList.remove(handler);
        }
    }

    //INFO: BT
    private void sendConnectionLostEventMessage(String deviceName)
    {
        if (_connectionLostHandlerList != null)
        {
            for (int i = 0; i < _connectionLostHandlerList.size(); i++)
            {
                // Each handler receives what 2, both args -1, and the device address in obj.
                _connectionLostHandlerList.get(i).obtainMessage(2, -1, -1, deviceName).sendToTarget();
            }
        }

        // The one-shot listeners are told after the persistent ones.
        sendConnectionLostSingletonEventMessage(deviceName);
    }

    //INFO: BT
    public void addConnectionLostSingletonHandler(Handler handler)
    {
        if (_connectionLostSingletonHandlerList == null)
        {
            _connectionLostSingletonHandlerList = new ArrayList<>();
        }

        if (_connectionLostSingletonHandlerList.indexOf(handler) == -1)
        {
            _connectionLostSingletonHandlerList.add(handler);
        }
    }

    //INFO: BT
    private void sendConnectionLostSingletonEventMessage(String deviceName)
    {
        if (_connectionLostSingletonHandlerList != null)
        {
            for (int i = 0; i < _connectionLostSingletonHandlerList.size(); i++)
            {
                _connectionLostSingletonHandlerList.get(i).obtainMessage(2, -1, -1, deviceName).sendToTarget();
            }

            // Clearing after dispatch means each one-shot handler is notified at most once per
            // registration.
            _connectionLostSingletonHandlerList.clear();
        }
    }

    //INFO: BT + USB
    public synchronized void addConnectionStateHandler(Handler handler)
    {
        if (_connectionStateChangedHandlerList == null)
        {
            _connectionStateChangedHandlerList = new ArrayList<>();
        }

        if (_connectionStateChangedHandlerList.indexOf(handler) == -1)
        {
            _connectionStateChangedHandlerList.add(handler);
        }
    }

    //INFO: BT + USB
    private synchronized void sendConnectionStateEventMessage(int state)
    {
        if (_connectionStateChangedHandlerList != null)
        {
            for (int i = 0; i < _connectionStateChangedHandlerList.size(); i++)
            {
                Handler handler = _connectionStateChangedHandlerList.get(i);
                // The state code arrives as the message's what field, with no payload.
                handler.sendEmptyMessage(state);
            }
        }
    }

    //INFO: BT
    public boolean isBluetoothDeviceConnected(String deviceName)
    {
        // Reports false when no Bluetooth provider is set.
        return _bluetoothDataProvider != null ? _bluetoothDataProvider.isBluetoothDeviceConnected(deviceName) : false;
    }

    //INFO: BT + USB
    protected void onConnect()
    {
        if (_settingsManager != null)
        {
            // Device state is checked through the server request manager only once settings exist.
            ServerRequestManager.instance().checkDeviceState();

            _settingsManager.getUseDeviceStandBy();
        }
    }

    //INFO: BT + USB
    public void disconnect()
    {
        try
        {
            // Each provider is disconnected in its own try block, so a failure on one (including a
            // provider that was never set) still lets the other disconnect and the program-mode
            // and battery updates run.
            _bluetoothDataProvider.disconnect();
        }
        catch (Exception e)
        {
            Log.e(TAG, e);
        }

        try
        {
            _usbDataProvider.disconnect();
        }
        catch (Exception e)
        {
            Log.e(TAG, e);
        }

        ProgramModeManager.getInstance().onDeviceDisconnect(DeviceType.getDeviceType());
        BatteryStateDetectManager.getInstance().onDisconnect();
    }
}
