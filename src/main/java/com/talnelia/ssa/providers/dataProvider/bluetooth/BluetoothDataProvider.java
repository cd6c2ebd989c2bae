/*
 * Keeps up to five Bluetooth device connections at once, each in a numbered slot held by two
 * parallel lists: the device address and the thread serving it. Connecting checks the address,
 * picks a free slot and starts a connect thread. That thread reports back through an internal
 * handler. On success, a connected thread is started that feeds the stream data manager and
 * reports a dropped link through a second handler. Writes are routed to the first slot whose
 * device name maps to the requested device type. Slot and state changes run under this object's
 * monitor. Set the stream data manager and settings manager before a connection completes, because
 * the success path uses both.
 */
package com.talnelia.ssa.providers.dataProvider.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.entries.DeviceType;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.interfaces.IBluetoothDataProvider;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.providers.dataProvider.bluetooth.data.BluetoothConnectionParams;
import com.talnelia.ssa.providers.dataProvider.bluetooth.enums.BluetoothDataProviderStateEnum;

import java.util.ArrayList;

// data provider for communication through Bluetooth

public class BluetoothDataProvider implements IBluetoothDataProvider {
    protected static final String TAG = BluetoothDataProvider.class.getSimpleName();

    /**
     * Slot i of this list and of _connectedThreads describe the same device. Both lists always
     * hold MAX_DEVICES_COUNT entries, and null marks an empty slot rather than a removed one.
     */
    private ArrayList<String> _deviceAddresses;
    private ArrayList<BluetoothConnectedThread> _connectedThreads;
    private static int MAX_DEVICES_COUNT = 5;

    /**
     * STATE_CONNECTING while a connect thread is pending, STATE_NONE otherwise; read and written
     * only through the synchronized accessors.
     */
    private BluetoothDataProviderStateEnum _state;

    private IStreamDataManager _streamDataManager;
    private final BluetoothAdapter _adapter;

    /**
     * At most one connect attempt runs at a time; starting a new one cancels any pending attempt.
     */
    private BluetoothConnectThread _bluetoothConnectThread;

    /**
     * Receives what=0 whenever a device ends up connected, including when it was already
     * connected.
     */
    private  Handler _connectionStatusChangedHandler;

    /**
     * Receives connection events: code 2 with the device name on connect, code 3 with
     * "name@address" on disconnect or loss.
     */
    private Handler _connectionStateHandler;

    protected Context _context;
    protected AndroidSettingsManager _settingsManager;

    /**
     * With no Bluetooth hardware, _adapter stays null; connect then fails at once, and isEnabled
     * returns false.
     */
    public BluetoothDataProvider(Context context) {
        _context = context;
        _adapter = BluetoothAdapter.getDefaultAdapter();

        if (_adapter == null && _settingsManager != null) {
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(_context, R.string.bluetooth_is_not_available, Toast.LENGTH_LONG).show();
                    }
                });
        }
        // Pre-fills every slot with null so set(i, ...) works for all indexes without growing the
        // lists.
        initializeArrayLists();
    }

    /**
     * Also resets the state to STATE_NONE; the manager is passed to each connected thread created
     * later.
     */
    @Override
    public void initStreamDataManager (IStreamDataManager dataManager) {
        _streamDataManager = dataManager;
        setState(BluetoothDataProviderStateEnum.STATE_NONE);
    }

    /**
     * Each list is filled with MAX_DEVICES_COUNT nulls (five), so both can be indexed by slot from
     * the start.
     */
    private void initializeArrayLists() {
        _deviceAddresses = new ArrayList<>(MAX_DEVICES_COUNT);
        _connectedThreads = new ArrayList<>(MAX_DEVICES_COUNT);
        for (int i = 0; i < MAX_DEVICES_COUNT; ++i) {
            _deviceAddresses.add(null);
            _connectedThreads.add(null);
        }
    }

    public void initSettingsManager (AndroidSettingsManager manager) {
        _settingsManager = manager;
        // Called from MainActivity's constructor, before the settings manager has its context: the
        // toast is posted through the activity given to the constructor and shows once it is up.
        if (_adapter == null) {
            Activity activity = (Activity) _context;
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(_context, R.string.bluetooth_is_not_available, Toast.LENGTH_LONG).show();
                    }
                });
        }
    }

    /**
     * Synchronized so the connecting flag read in connect() matches writes made from the
     * completion handlers.
     */
    private synchronized void setState(BluetoothDataProviderStateEnum state) {
        _state = state;
    }

    private synchronized BluetoothDataProviderStateEnum getState() {
        return _state;
    }

    @Override
    public void setConnectionStatusChangedHandler(Handler handler) {
        _connectionStatusChangedHandler = handler;
    }

    /**
     * Sends the code as what with no payload; it does nothing when no handler is registered.
     */
    private void sendConnectionStatusChangedMessage(int msg) {
        if (_connectionStatusChangedHandler != null)
            _connectionStatusChangedHandler.obtainMessage(msg, -1, -1, null).sendToTarget();
    }


    /**
     * Wraps the address in fresh connection params; the result arrives on the given handler as
     * what=0 (success) or what=1 (failure), with the params as obj.
     */
    @Override
    public void connect(String connectedAddress, Handler dataProviderConnectionCompleteHandler) {
        BluetoothConnectionParams params = new BluetoothConnectionParams();
        params.setAddress(connectedAddress);

        connect(params, dataProviderConnectionCompleteHandler);
    }


    /**
     * Each early exit reports what=1 to the caller and leaves all slots and state untouched.
     */
    synchronized private void connect(BluetoothConnectionParams params, Handler dataProviderConnectionCompleteHandler) {
        if (_adapter == null || params == null) {
            if (dataProviderConnectionCompleteHandler != null)
                dataProviderConnectionCompleteHandler.obtainMessage(1, -1, -1, params).sendToTarget();
            return;
        }

        if (params.getAddress() == null || params.getAddress().contentEquals("")) {
            if (dataProviderConnectionCompleteHandler != null)
                dataProviderConnectionCompleteHandler.obtainMessage(1, -1, -1, params).sendToTarget();
            return;
        }

        // getRemoteDevice throws for a malformed address; the exception is logged and handled
        // below as a failed connect.
        BluetoothDevice device = null;
        try {
            device = _adapter.getRemoteDevice(params.getAddress());
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        if (device == null) {
            if (dataProviderConnectionCompleteHandler != null)
                dataProviderConnectionCompleteHandler.obtainMessage(1, -1, -1, params).sendToTarget();
            return;
        }

        params.setBluetoothAdapter(_adapter);
        params.setBluetoothDevice(device);

        // A device already in a slot is treated as connected: success is reported at once and no
        // new thread is started.
        int positionIndex = getPositionIndexOfDevice(device);
        boolean needConnect = (positionIndex == -1);

        // already connected to this device: report success right away
        if (!needConnect) {
            if (dataProviderConnectionCompleteHandler != null)
                dataProviderConnectionCompleteHandler.obtainMessage(0, -1, -1, params).sendToTarget();

            sendConnectionStatusChangedMessage(0);
            return;
        }

        // Picks the first empty slot, e.g. slots [A, null, B, null, null] give 1; with all five
        // filled, a new device fails.
        positionIndex = getAvailablePositionIndexForNewConnection(device);
        if (positionIndex == -1) {
            if (dataProviderConnectionCompleteHandler != null)
                dataProviderConnectionCompleteHandler.obtainMessage(1, -1, -1, params).sendToTarget();
            return;
        }
        params.setSelectedPosition(positionIndex);

        // A new request replaces a pending connect attempt, even one for another device.
        if (getState() == BluetoothDataProviderStateEnum.STATE_CONNECTING && _bluetoothConnectThread != null) {
            _bluetoothConnectThread.cancel();
            _bluetoothConnectThread = null;
        }

        positionIndex = params.getSelectedPosition();
        // A free slot can still hold a thread object; it is cancelled so two threads never serve
        // one slot.
        if (_connectedThreads.get(positionIndex) != null) {
            _connectedThreads.get(positionIndex).cancel();
            _connectedThreads.set(positionIndex, null);
        }

        // Stored in the params so the asynchronous completion below can answer the original
        // caller.
        params.setDataProviderConnectionCompleteHandler(dataProviderConnectionCompleteHandler);

        try {
            _bluetoothConnectThread = new BluetoothConnectThread(params, _onBluetoothConnectionCompleteHandler);
            _bluetoothConnectThread.start();
        } catch (Exception e) {
            Log.e(TAG, e);
            _bluetoothConnectThread = null;
            if (dataProviderConnectionCompleteHandler != null)
                dataProviderConnectionCompleteHandler.obtainMessage(1, -1, -1, params).sendToTarget();
            return;
        }

        // Set only after the thread started, so a failed start leaves the state as it was.
        setState(BluetoothDataProviderStateEnum.STATE_CONNECTING);
    }

    /**
     * Connect-thread results arrive here as what=0 or 1 with the params; any other code is ignored
     * but still reported as handled.
     */
    private Handler _onBluetoothConnectionCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            BluetoothConnectionParams params = (BluetoothConnectionParams)message.obj;

            Handler dataProviderConnectionCompleteHandler = null;
            if (params != null)
                dataProviderConnectionCompleteHandler = params.getDataProviderConnectionCompleteHandler();

            switch (message.what) {
                case 0:
                {
                    onBluetoothConnectionSuccess(params);
                    if (dataProviderConnectionCompleteHandler != null)
                        dataProviderConnectionCompleteHandler.obtainMessage(0, -1, -1, params).sendToTarget();

                    sendConnectionStatusChangedMessage(0);
                    break;
                }

                case 1:
                {
                    onBluetoothConnectionFail(params);
                    if (dataProviderConnectionCompleteHandler != null)
                        dataProviderConnectionCompleteHandler.obtainMessage(1, -1, -1, params).sendToTarget();
                    break;
                }
            }
            return true;
        }
    });


    /**
     * Runs under the monitor, so it can call disconnect(String) on the same lock; the params must
     * hold the device and the slot chosen in connect().
     */
    private synchronized void onBluetoothConnectionSuccess(BluetoothConnectionParams params)
    {
        int positionIndex = params.getSelectedPosition();

        BluetoothDevice device = params.getBluetoothDevice();
        String newDevice = device.getName();

        // The device type comes from the device name; only one device of each type is kept
        // connected.
        int deviceType = DeviceType.getDeviceType(newDevice);

        // disconnect other connected devices of the same type
        ArrayList<Integer> deviceIndexes = getDeviceIndexes(deviceType);
        // getDeviceIndexes never returns null, so this block always runs and the new address is
        // always saved to the settings manager.
        if (deviceIndexes != null) {
            int count = deviceIndexes.size();
            for (int i = 0; i < count; ++i) {
                int oldDeviceIndex = deviceIndexes.get(i).intValue();
                if ((oldDeviceIndex >= 0) && (oldDeviceIndex < _deviceAddresses.size()) && (oldDeviceIndex != positionIndex)) {
                    String oldAddress = _deviceAddresses.get(oldDeviceIndex);
                    disconnect(oldAddress);
                }
            }
            _settingsManager.setBluetoothConnectedAddress(device.getAddress());
        }

        _bluetoothConnectThread = null;

        // The slot is filled only after same-type devices are dropped, so the loop above never
        // removes the new device itself.
        _deviceAddresses.set(positionIndex, device.getAddress());

        if (_connectedThreads.get(positionIndex) != null) {
            _connectedThreads.get(positionIndex).cancel();
            _connectedThreads.set(positionIndex, null);
        }

        // This thread owns the open link, passes incoming data to the stream data manager, and
        // reports a lost link to _onConnectionLostHandler.
        BluetoothConnectedThread connectedThread = new BluetoothConnectedThread(params, _streamDataManager, _onConnectionLostHandler);
        connectedThread.start();
        _connectedThreads.set(positionIndex, connectedThread);

        showConnectedDeviceToast(params);

        // Code 2 carries only the device name, unlike code 3, which carries "name@address".
        sendConnectionStateEventMessage(2, newDevice);

        setState(BluetoothDataProviderStateEnum.STATE_NONE);
    }


    /**
     * The name falls back to an empty string, so the toast is shown unless the context or settings
     * manager is missing.
     */
    private void showConnectedDeviceToast(BluetoothConnectionParams connectionParams) {
        BluetoothDevice device = connectionParams == null ? null : connectionParams.getBluetoothDevice();
        final String deviceName = (device != null) && (device.getName() != null) ? device.getName() : "";
        if (deviceName == null || _context == null || _settingsManager == null)
            return;

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_context, String.format(_context.getString(R.string.connected_to_label), deviceName), Toast.LENGTH_SHORT).show();
                }
            });
    }


    /**
     * Clears the pending attempt so the next connect() does not try to cancel it again.
     */
    private synchronized void onBluetoothConnectionFail(BluetoothConnectionParams params)
    {
        showUnableToConnectDeviceToast(params);

        if (_bluetoothConnectThread != null) {
            _bluetoothConnectThread.cancel();
            _bluetoothConnectThread = null;
        }

        setState(BluetoothDataProviderStateEnum.STATE_NONE);
    }


    /**
     * Uses the custom message with the device name when a name is known, and the generic message
     * otherwise.
     */
    private void showUnableToConnectDeviceToast(BluetoothConnectionParams connectionParams) {
        BluetoothDevice device = connectionParams == null ? null : connectionParams.getBluetoothDevice();
        String deviceName = (device != null) && (device.getName() != null) ? device.getName() : "";
        final String toastText;
        if (!deviceName.contentEquals(""))
            toastText = String.format(_context.getString(R.string.unable_to_connect_custom_device), deviceName);
        else
            toastText = _context.getString(R.string.unable_to_connect_device);

        if (_context == null || _settingsManager == null)
            return;

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_context, toastText, Toast.LENGTH_SHORT).show();
                }
            });
    }


    /**
     * Empties every slot and cancels its thread. Unlike the single-device version, it sends no
     * connection events and leaves a pending connect attempt running.
     */
    @Override
    synchronized public void disconnect() {
        for (int i = 0; i < MAX_DEVICES_COUNT; ++i) {
            _deviceAddresses.set(i, null);
            if (_connectedThreads.get(i) != null) {
                _connectedThreads.get(i).cancel();
                _connectedThreads.set(i, null);
            }
        }
    }

    /**
     * A malformed or unknown address is logged and ignored; no event is sent unless the device
     * held a slot.
     */
    @Override
    synchronized public void disconnect(String device) {
        BluetoothDevice bluetoothDevice = null;
        try {
            bluetoothDevice = _adapter.getRemoteDevice(device);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        if (bluetoothDevice == null)
            return;

        // Address matching ignores case, so the device is found whatever case the caller used.
        int positionIndex = getPositionIndexOfDevice(bluetoothDevice);
        if (positionIndex != -1) {
            _deviceAddresses.set(positionIndex, null);
            if (_connectedThreads.get(positionIndex) != null) {
                _connectedThreads.get(positionIndex).cancel();
                _connectedThreads.set(positionIndex, null);
            }

            // Uses the address exactly as the caller passed it, which may differ in case from the
            // stored one.
            String disconnectedDevice = bluetoothDevice.getName() + "@" + device;

            sendConnectionStateEventMessage(3, disconnectedDevice);
        }
    }


    /**
     * Sends to the first connected device of the given type; if none is connected, the bytes are
     * dropped silently.
     */
    @Override
    public void write(int deviceType, boolean isStreamCommand, byte[] out) {
        int streamingDeviceIndex = getDeviceIndex(deviceType);

        if (streamingDeviceIndex != -1) {
            write(out, isStreamCommand, streamingDeviceIndex);
        }
    }


    private void write(byte[] out, boolean isStreamCommand, int deviceIndex) {
        BluetoothConnectedThread connectedThread;

        // Only the slot read is locked; the write runs outside the monitor, so a slow write does
        // not block connect or disconnect calls.
        synchronized (this) {
            connectedThread = _connectedThreads.get(deviceIndex);
        }

        if (connectedThread != null)
            connectedThread.write(out, isStreamCommand);
    }

    /**
     * A connected thread sends what=0 with its params when its link drops; other codes are
     * ignored.
     */
    private Handler _onConnectionLostHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            BluetoothConnectionParams bluetoothConnectionParams = (BluetoothConnectionParams)message.obj;

            switch (message.what) {
                case 0:
                {
                  connectionLost(bluetoothConnectionParams.getBluetoothDevice());
                }
                break;
            }
            return true;
        }
    });


    /**
     * Does nothing if the slot was already cleared, e.g. by disconnect(), so an intentional
     * disconnect shows no lost-connection toast and sends no second event.
     */
    synchronized private void connectionLost(BluetoothDevice bluetoothDevice)
    {
        int disconnectedDeviceIndex = getPositionIndexOfDevice(bluetoothDevice);
        if (disconnectedDeviceIndex == -1)
            return;

        String disconnectedDeviceAddress = _deviceAddresses.get(disconnectedDeviceIndex);

        _deviceAddresses.set(disconnectedDeviceIndex, null);
        if (_connectedThreads.get(disconnectedDeviceIndex) != null) {
            _connectedThreads.get(disconnectedDeviceIndex).cancel();
            _connectedThreads.set(disconnectedDeviceIndex, null);
        }

        // The toast is posted to the UI thread of the activity held by the settings manager.
        if (_settingsManager != null) {
            Activity activity = (Activity) _settingsManager.getContext();
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(_context, R.string.device_connection_was_lost, Toast.LENGTH_LONG).show();
                    }
                });
        }

        // Any pending connect attempt is also cancelled and the state reset, even if it was for a
        // different device.
        if (_bluetoothConnectThread != null) {
            _bluetoothConnectThread.cancel();
            _bluetoothConnectThread = null;
        }

        if (_connectedThreads.get(disconnectedDeviceIndex) != null) {
            _connectedThreads.get(disconnectedDeviceIndex).cancel();
            _connectedThreads.set(disconnectedDeviceIndex, null);
        }

        setState(BluetoothDataProviderStateEnum.STATE_NONE);

        // Uses the stored address, read before the slot was cleared.
        String disconnectedDevice = bluetoothDevice.getName() + "@" + disconnectedDeviceAddress;
        sendConnectionStateEventMessage(3, disconnectedDevice);
    }

    /**
     * False when the device has no Bluetooth adapter or Bluetooth is switched off.
     */
    @Override
    public boolean isEnabled() {
        return ((_adapter != null) && _adapter.isEnabled());
    }

    /**
     * True as soon as any slot holds an address; pending connect attempts do not count.
     */
    @Override
    public boolean isConnected() {
        for(int i = 0; i < _deviceAddresses.size(); i++){
           if (_deviceAddresses.get(i) != null) {
               return true;
           }
        }
        return false;
    }

    /**
     * A malformed address is logged and reported as not connected.
     */
    @Override
    public boolean isBluetoothDeviceConnected(String address) {
        BluetoothDevice device = null;
        try {
            device = _adapter.getRemoteDevice(address);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        if (device == null)
            return false;

        return (getPositionIndexOfDevice(device) != -1);
    }

    @Override
    public void initConnectionStateHandler(Handler connectionStateHandler) {
        _connectionStateHandler = connectionStateHandler;
    }

    /**
     * The code goes in what and the text in obj; nothing is sent until a handler has been set.
     */
    private void sendConnectionStateEventMessage(int code, String data)
    {
        if (_connectionStateHandler != null)
            _connectionStateHandler.obtainMessage(code, -1, -1, data).sendToTarget();
    }

    /**
     * Returns the lowest matching slot, or -1 when no connected device has that type.
     */
    private int getDeviceIndex(int typeFilter) {
        ArrayList<Integer> indexes = getDeviceIndexes(typeFilter);
        if (indexes.size() == 0)
            return -1;
        return indexes.get(0).intValue();
    }

    /**
     * Scans the thread slots, not the address slots, and takes each type from the device name. An
     * exception ends the scan, and the indexes found so far are returned.
     */
    private ArrayList<Integer> getDeviceIndexes(int typeFilter) {
        ArrayList<Integer> indexes = new ArrayList<>();

        try {
            for (int i = 0; i < _connectedThreads.size(); ++i) {
                BluetoothConnectedThread connectedThread = _connectedThreads.get(i);
                if (connectedThread != null) {
                    BluetoothConnectionParams params = connectedThread.getBluetoothConnectionParams();
                    String connectedDeviceName = params.getBluetoothDevice().getName();
                    int deviceType = DeviceType.getDeviceType(connectedDeviceName);

                    if (typeFilter == deviceType) {
                        indexes.add(Integer.valueOf(i));
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, e);
        }
        return indexes;
    }

    /**
     * Compares only stored addresses, ignoring case; returns the slot index or -1.
     */
    private int getPositionIndexOfDevice(BluetoothDevice device) {
        for (int i = 0; i < _deviceAddresses.size(); ++i) {
            if (_deviceAddresses.get(i) != null && _deviceAddresses.get(i).equalsIgnoreCase(device.getAddress())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 both when the device already holds a slot and when all slots are full; connect()
     * checks the first case before calling this.
     */
    private int getAvailablePositionIndexForNewConnection(BluetoothDevice device) {
        int positionIndex = getPositionIndexOfDevice(device);
        if (positionIndex != -1)
            return -1;

        for (int i = 0; i < _deviceAddresses.size(); ++i) {
            if (_deviceAddresses.get(i) == null) {
                return i;
            }
        }

        return -1;
    }

}
