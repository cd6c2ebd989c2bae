/*
 * Coordinates a USB data provider and a Bluetooth data provider on top of BaseDataManager, making
 * one of them _activeDataProvider for outgoing generator messages. onStart creates both providers,
 * links them to the settings manager and one shared connection-state handler, connects USB and may
 * reconnect Bluetooth to the stored address. Incoming text and device notices arrive on _handler
 * and go to processMessage or to toasts, while Bluetooth connect results come back through a
 * handler that switches the active provider. A timer polls every two seconds and reports each
 * provider's state as event codes on the UI thread.
 */
package com.talnelia.ssa.dataManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talnelia.ssa.R;
import com.talnelia.ssa.dataManager.dataProvider.bluetooth.BluetoothDataProvider;
import com.talnelia.ssa.dataManager.dataProvider.bluetooth.data.BluetoothConnectionParams;
import com.talnelia.ssa.dataManager.dataProvider.usb.UsbDataProvider;
import com.talnelia.ssa.dataManager.enums.DataManagerEventEnum;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Класс, реализующий API для общения с устройством (включая обработку сообщений от него)
 */
public class DataManager extends BaseDataManager
{
    /**
     * The period, in milliseconds, between checkConnections runs once startCheckConnectionsTask
     * has scheduled the timer.
     */
    private static final long CHECK_CONNECTIONS_TASK_TIME_OUT = 2000;
    /**
     * The what code used to tell the connection-lost handler which address dropped; it is separate
     * from the CONNECTION_* codes.
     */
    private static final int DISCONNECTED = 2;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_FAIL = 1;
    public static final boolean USE_OLD_BLUETOOTH_CONNECTION = false;
    private UsbDataProvider _usbDataProvider;
    private BluetoothDataProvider _bluetoothDataProvider;
    private Handler _connectionLostHandler;

    /**
     * Built with Handler(Callback), so it binds to the Looper of the thread that constructs
     * DataManager, and that thread must have one. It gets the provider's result with a
     * BluetoothConnectionParams as obj and sends the same code and params on to the caller's
     * handler stored in those params.
     */
    private Handler _onBluetoothConnectionCompleteHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            BluetoothConnectionParams connectionParams = (BluetoothConnectionParams) message.obj;
            Handler connectionCompleteHandler = connectionParams == null ? null : connectionParams.getConnectionCompleteHandler();
            switch (message.what)
            {
                case CONNECTION_FAIL:
                {
                    if (connectionCompleteHandler != null)
                    {
                        connectionCompleteHandler.obtainMessage(CONNECTION_FAIL, -1, -1, connectionParams).sendToTarget();
                    }
                    break;
                }
                case CONNECTION_SUCCESS:
                {
                    // Bluetooth becomes the active provider only on success; a failure leaves the
                    // previous provider in place.
                    _activeDataProvider = _bluetoothDataProvider;
                    onConnect();
                    if (connectionCompleteHandler != null)
                    {
                        connectionCompleteHandler.obtainMessage(CONNECTION_SUCCESS, -1, -1, connectionParams).sendToTarget();
                    }
                    break;
                }
            }
            return true;
        }
    });
    /**
     * Given to BluetoothDataProvider. what 2 carries text under "message" for processMessage, 4
     * carries a device name that shows a toast and starts the stream, and 5 carries toast text;
     * other codes are ignored.
     */
    private final Handler _handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                {
                    String readMessage = msg.getData().getString("message");
                    processMessage(readMessage);
                    break;
                }
                case 4:
                {
                    String connectedDeviceName = msg.getData().getString("device_name");
                    // Without a context the toast is skipped, but the stream still starts.
                    if (_context != null)
                        Toast.makeText(_context, String.format(_context.getString(R.string.connected_to_label), connectedDeviceName), Toast.LENGTH_SHORT).show();
                    changeState(DataManagerEventEnum.START_STREAM_COMMAND);
                    break;
                }
                case 5:
                {
                    if (_context != null)
                        Toast.makeText(_context, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            return true;
        }
    });

    /**
     * The providers are created later, in onStart; until then the connect methods do nothing and
     * checkConnections reports both providers as disabled.
     */
    DataManager(Context context)
    {
        super(context);
    }

    /**
     * Creates each provider at most once, so calling onStart again keeps the existing connections.
     * Both providers share _connectionStateHandler.
     */
    public void onStart()
    {
        if (_usbDataProvider == null)
        {
            _usbDataProvider = new UsbDataProvider(_context, this);
            _usbDataProvider.initSettingsManager(_settingsManager);
            _usbDataProvider.initConnectionStateHandler(_connectionStateHandler);
            // Connects USB without making it the active provider or calling onConnect; connectUsb
            // does both.
            _usbDataProvider.connect();
        }
        if (_bluetoothDataProvider == null)
        {
            _bluetoothDataProvider = new BluetoothDataProvider(_context, _handler, this);
            _bluetoothDataProvider.initSettingsManager(_settingsManager);
            _bluetoothDataProvider.initConnectionStateHandler(_connectionStateHandler);
            if (_settingsManager != null && _settingsManager.getBluetoothAutoReconnect())
            {
                // Auto-reconnect uses the overload without a completion handler, so Bluetooth
                // becomes active at once.
                connectBluetooth(_settingsManager.getBluetoothConnectedAddress());
            }
        }
    }

    public boolean isKnownBluetoothDevice(String address)
    {
        boolean res = false;
        return res;
    }

    public boolean isBluetoothDeviceConnected(String address)
    {
        boolean res = false;
        // False while Bluetooth is not set up; otherwise it is the provider's answer for that
        // address.
        res = _bluetoothDataProvider != null && _bluetoothDataProvider.isBluetoothDeviceConnected(address);
        return res;
    }

    /**
     * Соединение с bluetooth устройством по MAC адресу
     * @param address
     */
    public void connectBluetooth(String address)
    {
        if (_bluetoothDataProvider != null)
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = null;
            try
            {
                // A null adapter or a malformed MAC address throws inside the try; the exception
                // is swallowed, device stays null and nothing happens.
                device = bluetoothAdapter.getRemoteDevice(address);
            }
            catch (Exception e) {}

            if (device != null)
            {
                BluetoothConnectionParams connectionParams = new BluetoothConnectionParams();
                connectionParams.setAddress(address);
                _bluetoothDataProvider.connect(connectionParams, null);
                // Unlike the overload that takes a handler, this sets Bluetooth active and calls
                // onConnect right after asking the provider to connect, without waiting for the
                // outcome.
                _activeDataProvider = _bluetoothDataProvider;
                onConnect();
            }
        }
    }

    /**
     * Соединение с bluetooth устройством по MAC адресу
     * @param address
     * @param connectionCompleteHandler
     */
    public void connectBluetooth(String address, Handler connectionCompleteHandler)
    {
        if (_bluetoothDataProvider != null)
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = null;
            try
            {
                device = bluetoothAdapter.getRemoteDevice(address);
            }
            catch (Exception e) {}

            if (device == null)
            {
                if (connectionCompleteHandler != null)
                {
                    // This failure comes as an empty message, so obj is null here, unlike failures
                    // relayed from the provider, which carry the params.
                    connectionCompleteHandler.sendEmptyMessage(CONNECTION_FAIL);
                }
            }
            else
            {
                BluetoothConnectionParams connectionParams = new BluetoothConnectionParams();
                connectionParams.setAddress(address);
                // The caller's handler travels inside the params so that
                // _onBluetoothConnectionCompleteHandler can find it when the result returns.
                connectionParams.setConnectionCompleteHandler(connectionCompleteHandler);
                _bluetoothDataProvider.connect(connectionParams, _onBluetoothConnectionCompleteHandler);
            }
        }
    }

    /**
     * Разорвать соединение с bluetooth устройством по MAC адресу
     * @param address
     */
    public void disconnectBluetooth(String address)
    {
        if (_bluetoothDataProvider != null)
        {
            // Only forwards the address to the provider; the active provider is not changed here.
            _bluetoothDataProvider.disconnect(address);
        }
    }

    public void connectUsb()
    {
        if (_usbDataProvider != null)
        {
            _usbDataProvider.connect();
            // Switches to USB as the active provider right after connect, without waiting for a
            // result.
            _activeDataProvider = _usbDataProvider;
            onConnect();
        }
    }

    @Override
    protected boolean sendGeneratorMessage(String message)
    {
        boolean res = false;
        // Returns true whenever a provider is active and isConnected holds; the bytes come from
        // getBytes with the platform default charset.
        if (_activeDataProvider != null && isConnected())
        {
            if (_activeDataProvider.equals(_bluetoothDataProvider))
                _activeDataProvider.writeToGenerator(message.getBytes());
            else if (_activeDataProvider.equals(_usbDataProvider))
                _activeDataProvider.writeToGenerator(message.getBytes());
            res = true;
        }
        return res;
    }

    /**
     * Освободить ресурсы объекта, аналог onDestroy()
     */
    @Override
    public void disconnect()
    {
        // Base cleanup runs first. Both providers are then used without a null check, so onStart
        // must have run before this.
        super.disconnect();
        _bluetoothDataProvider.disconnect();
        _usbDataProvider.disconnect();

    }

    /**
     * Runs on the Timer's background thread, so it only posts checkConnections to the UI-thread
     * handler.
     */
    private TimerTask _checkConnectionsTask = new TimerTask()
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    checkConnections();
                }
            });
        }
    };
    /**
     * Shared by both providers. what 7 restarts the stream when _needStreamRestart is set, and
     * what 3 takes the lost address from obj for the connection-lost handler; every code is then
     * passed to sendConnectionStateEventMessage.
     */
    private Handler _connectionStateHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            if (message.what == 7)
            {
                if (_needStreamRestart)
                    changeState(DataManagerEventEnum.START_STREAM_COMMAND);
            }
            else if (message.what == 3)
            {
                String address = (String)message.obj;
                sendConnectionLostEventMessage(address);
            }
            sendConnectionStateEventMessage(message.what);
            return true;
        }
    });
    /**
     * Guards startCheckConnectionsTask, because a TimerTask can be scheduled only once and a
     * second schedule throws IllegalStateException.
     */
    private boolean _checkConnectionsTaskStarted = false;

    public void initCheckConnectionsStates()
    {

    }

    public void startCheckConnectionsTask()
    {
        if (!_checkConnectionsTaskStarted)
        {
            _checkConnectionsTaskStarted = true;
            Timer time = new Timer(); // Instantiate Timer Object
            // A delay of 0 runs the first check at once, then one runs every 2000 ms on the new
            // Timer's thread.
            time.schedule(_checkConnectionsTask, 0, CHECK_CONNECTIONS_TASK_TIME_OUT);
        }
    }

    /**
     * Sends two codes per call. For Bluetooth: 2 if connected, 0 if enabled but not connected, 1
     * if missing or disabled. For USB: 7, 5 and 6 in the same way. Example: Bluetooth off and USB
     * linked gives 1, then 7.
     */
    public void checkConnections()
    {
        if (_bluetoothDataProvider != null && _bluetoothDataProvider.isEnabled())
        {
            if (_bluetoothDataProvider.isConnected())
                sendConnectionStateEventMessage(2);
            else
                sendConnectionStateEventMessage(0);
        }
        else
        {
            sendConnectionStateEventMessage(1);
        }

        if (_usbDataProvider != null && _usbDataProvider.isEnabled())
        {
            if (_usbDataProvider.isConnected())
                sendConnectionStateEventMessage(7);
            else
                sendConnectionStateEventMessage(5);
        }
        else
        {
            sendConnectionStateEventMessage(6);
        }
    }

    private void runOnUiThread(Runnable r)
    {
        // _runOnUiThreadHandler comes from the base class, and posting queues the runnable on that
        // handler's Looper.
        _runOnUiThreadHandler.post(r);
    }

    public void initConnectionLostHandler(Handler connectionLostHandler)
    {
        _connectionLostHandler = connectionLostHandler;
    }

    private void sendConnectionLostEventMessage(String address)
    {
        if (_connectionLostHandler != null)
        {
            // obj is the address taken from the state message; nothing is sent until
            // initConnectionLostHandler has registered a handler.
            _connectionLostHandler.obtainMessage(DISCONNECTED, -1, -1, address).sendToTarget();
        }
    }
}
