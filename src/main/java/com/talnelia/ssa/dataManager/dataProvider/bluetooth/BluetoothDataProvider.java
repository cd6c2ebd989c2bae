package com.talnelia.ssa.dataManager.dataProvider.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import com.talnelia.ssa.R;
import com.talnelia.ssa.dataManager.dataProvider.bluetooth.data.BluetoothConnectionParams;
import com.talnelia.ssa.dataManager.dataProvider.bluetooth.enums.BluetoothDataProviderStateEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.interfaces.IBluetoothDataProvider;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;
import com.talnelia.ssa.managers.AndroidSettingsManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothDataProvider implements IBluetoothDataProvider
{	
    /**
     * Each pattern is tested with matches() against the whole Bluetooth name, and the one that
     * matches decides the kind code a slot is grouped under.
     */
    private Pattern _spectrum_analyzer_device_name_pattern;
    private Pattern _generator_device_name_pattern;
    private Pattern _tracking_generator_device_name_pattern;
    private Pattern _tracking_generator_calibrator_device_name_pattern;

    /**
     * Number of slots. Both slot lists are sized and pre-filled to this count, so a slot index
     * always runs from 0 to 4.
     */
    private static int MAX_DEVICES_COUNT = 5;

    /**
     * Stays null on hardware without Bluetooth. connect checks for that, while the address lookups
     * in disconnect and isBluetoothDeviceConnected end in their catch blocks and act as if the
     * address were unknown.
     */
    private final BluetoothAdapter _adapter;

    /**
     * Parallel to _connectedThreads: index i is slot i and holds the connected device's address,
     * or null when the slot is free. An address is stored only after a connection succeeds.
     */
    private ArrayList<String> _deviceAddresses;
    private ArrayList<BluetoothConnectedThread> _connectedThreads;

    private IStreamDataManager _streamDataManager;

    private Handler _connectionStateHandler;
    private Handler _connectionStatusChangedHandler;

    protected Context _context;
    protected AndroidSettingsManager _settingsManager;

    /**
     * The single pending connection attempt. A new request cancels it while the state is
     * STATE_CONNECTING, and it is cleared on success, failure or a lost connection.
     */
    private BluetoothConnectThread _bluetoothConnectThread;

    /**
     * STATE_CONNECTING while a BluetoothConnectThread is pending, otherwise STATE_NONE. It is read
     * and written only through the synchronized accessors.
     */
    private BluetoothDataProviderStateEnum _state;

    // Constructor
    public BluetoothDataProvider(Context context)
    {
        _context = context;

        // matches() must cover the whole name, so the four kinds never overlap: "TALNELIA_SS?A_"
        // accepts SA or SSA followed only by 2 to 4 digits, so a TG name fails it at "TG", and a
        // TG name fails the TG pattern at "CLB".
        _spectrum_analyzer_device_name_pattern = Pattern.compile("ARINST_SS?A_[0-9]{2,4}");
        _generator_device_name_pattern = Pattern.compile("ARINST_CLB_[0-9]{2,4}");
        _tracking_generator_device_name_pattern = Pattern.compile("TALNELIA_SSA_TG_[0-9]{4}");
        _tracking_generator_calibrator_device_name_pattern = Pattern.compile("TALNELIA_SSA_TG_CLB_[0-9]{4}");


        // getDefaultAdapter returns null when the hardware has no Bluetooth. The provider is still
        // built, and every later connect reports failure code 1 at once.
        _adapter = BluetoothAdapter.getDefaultAdapter();
        if(_adapter == null)
        {
            Activity activity = this._settingsManager == null ? null : (Activity)this._settingsManager.getContext();

            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(_context, R.string.bluetooth_is_not_available, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        // Must run before any connect, write or disconnect, since those index straight into the
        // slot lists.
        this.initializeArrayLists();

    }

    /**
     * Sets the manager each new BluetoothConnectedThread is given, so it has to be in place before
     * a connection succeeds. It also resets the state to STATE_NONE.
     */
    public void initStreamDataManager(IStreamDataManager dataManager)
    {
        _streamDataManager = dataManager;

        this.setState(BluetoothDataProviderStateEnum.STATE_NONE);
    }

    private void initializeArrayLists()
    {
        // ArrayList.set only accepts an index below the current size, so the lists are filled with
        // nulls up front. Capacity alone would leave them empty, and set would throw
        // IndexOutOfBoundsException.
        _deviceAddresses = new ArrayList<String>(MAX_DEVICES_COUNT);
        _connectedThreads = new ArrayList<BluetoothConnectedThread>(MAX_DEVICES_COUNT);


        for(int i =0; i <MAX_DEVICES_COUNT; i++ )
        {
            _deviceAddresses.add(null);
            _connectedThreads.add(null);
        }
    }

    public void initSettingsManager(AndroidSettingsManager settingsManager)
    {
        _settingsManager = settingsManager;
    }

    // Set the current connection state
    private synchronized void setState(BluetoothDataProviderStateEnum state)
    {
        this._state = state;
    }
    // Return the current connection state.
    private synchronized BluetoothDataProviderStateEnum getState()
    {

        return this._state;
    }


    public void setConnectionStatusChangedHandler(Handler handler)
    {
        this._connectionStatusChangedHandler = handler;
    }

    /**
     * Sends code 0 after a success, both for a fresh connection and for a device already in a
     * slot. Failures and disconnects send nothing to this handler.
     */
    private void sendConnectionStatusChangedMessage(int connectionStatus)
    {
        if (this._connectionStatusChangedHandler != null)
        {
            this._connectionStatusChangedHandler.obtainMessage(connectionStatus, -1, -1, null).sendToTarget();
        }
    }


    /**
     * Receives the BluetoothConnectThread result: what 0 is success and 1 is failure, with the
     * request's BluetoothConnectionParams as obj. The bookkeeping runs first, so when the caller's
     * handler, stored in the params by connect, gets the same code, the slot is already filled or
     * the attempt already cleared. Any other code is consumed and ignored.
     */
    private Handler _onBluetoothConnectionCompleteHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            BluetoothConnectionParams connectionParams = (BluetoothConnectionParams)msg.obj;
            Handler connectionCompleteHandler = connectionParams == null? null: connectionParams.getDataProviderConnectionCompleteHandler();

            switch(msg.what)
            {
                case 0:
                    onBluetoothConnectionSuccess(connectionParams);
                    if(connectionCompleteHandler != null)
                    {
                        connectionCompleteHandler.obtainMessage(0, -1, -1, connectionParams).sendToTarget();
                    }
                    sendConnectionStatusChangedMessage(0);
                    break;
                case 1:
                    onBluetoothConnectionFail(connectionParams);
                    if(connectionCompleteHandler != null)
                    {
                        connectionCompleteHandler.obtainMessage(1, -1, -1, connectionParams).sendToTarget();
                    }
                    break;

            }
            return true;
        }
    });

    /**
     * Passed to each BluetoothConnectedThread. A message with what 0 frees that device's slot
     * through connectionLost, and its obj is dereferenced without a check, so it must carry the
     * connection's params.
     */
    private Handler _onConnectionLostHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            BluetoothConnectionParams connectionParams = (BluetoothConnectionParams)msg.obj;
            switch(msg.what)
            {
                case 0:
                    connectionLost(connectionParams.getBluetoothDevice());
                    break;

            }
            return true;
        }
    });

    // When an activity wants to connect to a specific device, this method should be called
    @Override
    public void connect(String deviceAddress, Handler connectionHandler)
    {
        BluetoothConnectionParams connectParams = new BluetoothConnectionParams();
        connectParams.setAddress(deviceAddress);

        // The caller's handler later receives 0 or 1 with the params as obj, either straight from
        // the checks below or forwarded from the connect thread's result.
        this.connect(connectParams, connectionHandler);
    }

    // Connect a device with a set of parameters
    private synchronized void connect(BluetoothConnectionParams connectionParams, Handler connectionCompleteHandler)
    {
        // Every early exit reports failure code 1 to the caller's handler and leaves the slots and
        // the state unchanged.
        if (_adapter == null || connectionParams == null)
        {
            if (connectionCompleteHandler != null)
            {
                connectionCompleteHandler.obtainMessage(1, -1, -1, connectionParams).sendToTarget();
            }
        }
        else
        {
            String deviceAddress = connectionParams.getAddress();
            // An empty address is rejected here before getRemoteDevice is called.
            if (deviceAddress == null || deviceAddress.contentEquals(""))
            {
                if (connectionCompleteHandler != null)
                {
                    connectionCompleteHandler.obtainMessage(1, -1, -1, connectionParams).sendToTarget();
                }

            }
            else
            {

                // getRemoteDevice throws IllegalArgumentException for a malformed address. The
                // catch leaves device null, which leads to the failure report below.
                BluetoothDevice device = null;
                try
                {
                    device = _adapter.getRemoteDevice(deviceAddress);
                }
                catch (Exception e)
                {
                }

                if (device == null)
                {
                    if (connectionCompleteHandler != null)
                    {
                        connectionCompleteHandler.obtainMessage(1, -1, -1, connectionParams).sendToTarget();
                    }
                }
                else
                {
                    connectionParams.setBluetoothAdapter(_adapter);
                    connectionParams.setBluetoothDevice(device);

                    // A device already in a slot is not reconnected; the else branch reports
                    // success straight away.
                    int positionIndex = getPositionIndexOfDevice(device);

                    if (positionIndex == -1)
                    {
                        // Gives the lowest free slot, or -1 once all five are taken, in which case
                        // the request fails. For example, with slots 0 and 2 occupied, slot 1 is
                        // chosen.
                        positionIndex = getAvailablePositionIndexForNewConnection(device);
                        if (positionIndex == -1)
                        {
                            if (connectionCompleteHandler != null)
                            {
                                connectionCompleteHandler.obtainMessage(1, -1, -1, connectionParams).sendToTarget();
                            }
                            return;
                        }
                        connectionParams.setSelectedPosition(positionIndex);

                        // Only one attempt is kept at a time, so a pending attempt is cancelled
                        // before the new one replaces it.
                        if (getState() == BluetoothDataProviderStateEnum.STATE_CONNECTING && _bluetoothConnectThread != null)
                        {
                            _bluetoothConnectThread.cancel();
                            _bluetoothConnectThread = null;
                        }


                        // Cancel any thread currently running a connection
                        int selectedPosition = connectionParams.getSelectedPosition();
                        // The chosen slot has a null address, but a thread may still sit in it. It
                        // is cancelled so that the slot's thread and address stay in step.
                        if (_connectedThreads.get(selectedPosition) != null)
                        {
                            _connectedThreads.get(selectedPosition).cancel();
                            _connectedThreads.set(selectedPosition, null);
                        }

                        // Stored in the params so the completion handler can forward the result to
                        // this caller.
                        connectionParams.setDataProviderConnectionCompleteHandler(connectionCompleteHandler);


                        try
                        {
                            // The result comes back through _onBluetoothConnectionCompleteHandler.
                            // If construction or start throws, the exception is dropped and the
                            // state below is still set to STATE_CONNECTING.
                            _bluetoothConnectThread = new BluetoothConnectThread(connectionParams, _onBluetoothConnectionCompleteHandler);
                            _bluetoothConnectThread.start();
                        }
                        catch (Exception e)
                        {
                        }

                        this.setState(BluetoothDataProviderStateEnum.STATE_CONNECTING);
                    }
                    else
                    {
                        // The device is already connected, so success code 0 is reported with the
                        // given params, and the state and threads are left as they are.
                        if (connectionCompleteHandler != null)
                        {
                            connectionCompleteHandler.obtainMessage(0, -1, -1, connectionParams).sendToTarget();
                        }
                        this.sendConnectionStatusChangedMessage(0);
                    }
                }
            }
        }
    }

    /**
     * Runs on a success message. It finds the new device's kind from its name, disconnects every
     * other slot holding that kind, records the address in the chosen slot and starts a
     * BluetoothConnectedThread there. For example, with a spectrum analyzer in slot 0 and a second
     * one connecting into slot 1, getDeviceIndexes(3) gives [0], slot 0 is disconnected and only
     * slot 1 remains.
     */
    private synchronized void onBluetoothConnectionSuccess(BluetoothConnectionParams connectionParams)
    {
        int selectedPosition = connectionParams.getSelectedPosition();
        BluetoothDevice bluetoothDevice = connectionParams.getBluetoothDevice();
        // A null name becomes empty, which matches no pattern, so such a device keeps its slot
        // without disconnecting anything.
        String deviceName = bluetoothDevice.getName() != null ? bluetoothDevice.getName() : "";


        ///////////////////////////////////////////////////////
        // First disconnect the same device type
        // (3 spectrum analyzer, 6 generator, 9 tracking generator, 15 tracking generator calibrator)
        ///////////////////////////////////////////////////////
        ArrayList<Integer> deviceIndexes = null;

        // No name can match two of the patterns, so at most one of these four checks sets
        // deviceIndexes. It stays null for an unknown name.
        Matcher matcher = this._tracking_generator_calibrator_device_name_pattern.matcher(deviceName);
        if(matcher.matches())
        {
            deviceIndexes = getDeviceIndexes(15);
        }

        matcher = this._tracking_generator_device_name_pattern.matcher(deviceName);
        if(matcher.matches())
        {
            deviceIndexes = getDeviceIndexes(9);
        }

        matcher = this._spectrum_analyzer_device_name_pattern.matcher(deviceName);
        if(matcher.matches())
        {
            deviceIndexes = getDeviceIndexes(3);
        }

        matcher = this._generator_device_name_pattern.matcher(deviceName);
        if(matcher.matches())
        {
            deviceIndexes = getDeviceIndexes(6);
        }

        if(deviceIndexes != null)
        {
            int deviceIndexesSize = deviceIndexes.size();
            for(int i = 0; i < deviceIndexesSize; i ++)
            {
                int currentIndex = deviceIndexes.get(i);

                // The bounds check and the skip of the chosen slot keep the new connection from
                // disconnecting itself. disconnect re-enters this object's lock, which Java allows
                // for the same thread, and sends event 3 for each device it removes.
                if(currentIndex >= 0 && currentIndex < _deviceAddresses.size() && currentIndex != selectedPosition)
                {
                    String currentDeviceAddress = _deviceAddresses.get(currentIndex);
                    disconnect(currentDeviceAddress);
                }
            }
            // The address is saved in the settings only for names of a known kind.
            _settingsManager.setBluetoothConnectedAddress(bluetoothDevice.getAddress());
        }

        this._bluetoothConnectThread = null;
		// The attempt is finished, so the pending-thread reference is dropped. From here the slot
		// counts as connected for isConnected and getPositionIndexOfDevice.
		_deviceAddresses.set(selectedPosition, bluetoothDevice.getAddress());

        // Any thread still in the slot is cancelled before the new one takes its place, so a slot
        // never holds two live threads.
        if (_connectedThreads.get(selectedPosition) != null)
        {
            _connectedThreads.get(selectedPosition).cancel();
            _connectedThreads.set(selectedPosition, null);
        }

        // The thread gets the stream data manager set by initStreamDataManager and reports a lost
        // link through _onConnectionLostHandler.
        BluetoothConnectedThread connectedThread = new BluetoothConnectedThread(connectionParams, this._streamDataManager, this._onConnectionLostHandler);
        connectedThread.start();

        _connectedThreads.set(selectedPosition, connectedThread);

        this.showConnectedDeviceToast(connectionParams);
        // 2: device connected event
        this.sendConnectionStateEventMessage(2, deviceName);

		this.setState(BluetoothDataProviderStateEnum.STATE_NONE);
	}

    /**
     * Shows the connected label with the device name, or with an empty name when the device has
     * none. deviceName is never null here, so the check only guards the context. The toast is
     * posted with runOnUiThread, so it shows on the activity's main thread whatever thread this
     * runs on.
     */
    private void showConnectedDeviceToast(BluetoothConnectionParams connectionParams)
    {
        BluetoothDevice bluetoothDevice = connectionParams == null ? null : connectionParams.getBluetoothDevice();
        String deviceName = bluetoothDevice != null && bluetoothDevice.getName() != null ? bluetoothDevice.getName() : "";

        if (deviceName != null && _context != null)
        {
            Activity activity = (Activity)this._settingsManager.getContext();

            if(activity != null)
            {
                final String description = deviceName;

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(_context, String.format(_context.getString(R.string.connected_to_label), description), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * A failed attempt never touched the slots, so the chosen slot stays free. Only the pending
     * thread is cancelled, and the state returns to STATE_NONE.
     */
    private synchronized void onBluetoothConnectionFail(BluetoothConnectionParams connectionParams)
    {
        this.showUnableToConnectDeviceToast(connectionParams);

        if (_bluetoothConnectThread != null)
        {
            _bluetoothConnectThread.cancel();
            _bluetoothConnectThread = null;
        }

        this.setState(BluetoothDataProviderStateEnum.STATE_NONE);
    }

    private void showUnableToConnectDeviceToast(BluetoothConnectionParams connectionParams)
    {
        BluetoothDevice bluetoothDevice = connectionParams == null ? null : connectionParams.getBluetoothDevice();
        String deviceName = bluetoothDevice != null && bluetoothDevice.getName() != null ? bluetoothDevice.getName() : "";

        String messageText;

        // With a name, the custom message is formatted with it; otherwise the generic message is
        // used.
        if (!deviceName.contentEquals(""))
        {
            messageText = String.format(_context.getString(R.string.unable_to_connect_custom_device), deviceName);

        }
        else
        {
            messageText = _context.getString(R.string.unable_to_connect_device);
        }

        if (_context != null)
        {
            Activity activity = (Activity)this._settingsManager.getContext();

            if(activity != null)
            {
                final String message = messageText;

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(BluetoothDataProvider.this._context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

	// Stop all threads
    @Override
	public synchronized void disconnect()
    {
        // Empties every slot and cancels its thread. No disconnect events are sent, and a pending
        // connect attempt and the state are left alone.
        for (int i = 0; i < MAX_DEVICES_COUNT; i++)
        {
            _deviceAddresses.set(i, null);
            if (_connectedThreads.get(i) != null)
            {
                _connectedThreads.get(i).cancel();
                _connectedThreads.set(i, null);
            }
        }
	}

    // Disconnect a single device by the device address
    @Override
    public synchronized void disconnect(String deviceAddress)
    {
        // An unknown or malformed address, or a null adapter, ends with device null through the
        // catch, and nothing happens.
        BluetoothDevice device = null;
        try
        {
            device = _adapter.getRemoteDevice(deviceAddress);
        }
        catch (Exception e)
        {
        }
        if (device != null)
        {
            // Stored addresses are compared ignoring case, so the given address need not match
            // their case. The event carries the name and the address joined by @.
            int positionIndex = getPositionIndexOfDevice(device);

            if (positionIndex != -1)
            {
                _deviceAddresses.set(positionIndex, null);
                if (_connectedThreads.get(positionIndex) != null)
                {
                    _connectedThreads.get(positionIndex).cancel();
                    _connectedThreads.set(positionIndex, null);
                }

                // 3: device disconnected event
                this.sendConnectionStateEventMessage(3, device.getName() + "@" + deviceAddress);
            }
        }
    }


	// Write data to the connected device of the given type
    @Override
    public void write(int messageType, boolean addCommandEol, byte[] writeBuffer)
    {
        // Message types map to a kind in groups of three: 1 to 3 spectrum analyzer, 4 to 6
        // generator, 7 to 9 tracking generator and 13 to 15 calibrator. Any other type, for
        // example 10, leaves -1, and the buffer is dropped.
        int selectedPosition = -1;

        if(messageType == 1 || messageType == 2 || messageType == 3)
        {
            selectedPosition = getSpectrumAnalyzerIndex();
        }

        if(messageType == 4 || messageType == 5 || messageType == 6)
        {
            selectedPosition = getGeneratorIndex();
        }

        if(messageType == 7 || messageType == 8 || messageType == 9)
        {
            selectedPosition = getTrackingGeneratorIndex();
        }

        if(messageType == 13 || messageType == 14 || messageType == 15)
        {
            selectedPosition = getTrackingGeneratorCalibratorIndex();
        }

		// When no device of that kind is connected, the write is skipped without any report.
		if(selectedPosition != -1)
        {
            this.write(writeBuffer, addCommandEol, selectedPosition);
        }
    }

    /**
     * Only the thread lookup holds the lock. The write runs outside it, so a slow write does not
     * keep connect, disconnect or the completion callbacks waiting on this object.
     */
    private void write(byte[] out, boolean addCommandEol, int selectedPosition)
    {
        // Take the thread under the lock, write outside of it
        BluetoothConnectedThread connectedThread;
        synchronized (this)
        {
            connectedThread = _connectedThreads.get(selectedPosition);
        }

        if (connectedThread != null)
        {


            connectedThread.write(out, addCommandEol);
        }
    }

	// Stops a single thread if it gets its connection lost
	private synchronized void connectionLost(BluetoothDevice device)
    {
        // Called from _onConnectionLostHandler. A device no longer in a slot, for example one
        // already removed by disconnect, is ignored. Otherwise the slot is freed, a toast is
        // shown, any pending connect attempt is cancelled, the state goes to STATE_NONE and event
        // 3 is sent.
        int positionIndex = getPositionIndexOfDevice(device);

		if(positionIndex != -1)
        {
            // The address is read before the slot is cleared so that it can go into the event.
            String deviceAddress = _deviceAddresses.get(positionIndex);
            _deviceAddresses.set(positionIndex, null);

            if (_connectedThreads.get(positionIndex) != null)
            {
                _connectedThreads.get(positionIndex).cancel();
                _connectedThreads.set(positionIndex, null);
            }


            Activity activity = (Activity)this._settingsManager.getContext();

            if(activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(BluetoothDataProvider.this._context, R.string.device_connection_was_lost, Toast.LENGTH_LONG).show();
                    }
                });
            }

			if(_bluetoothConnectThread != null)
            {
				_bluetoothConnectThread.cancel();
				_bluetoothConnectThread = null;
			}

            if (_connectedThreads.get(positionIndex) != null)
            {
                _connectedThreads.get(positionIndex).cancel();
                _connectedThreads.set(positionIndex, null);
            }

			setState(BluetoothDataProviderStateEnum.STATE_NONE);

            this.sendConnectionStateEventMessage(3, device.getName() + "@" + deviceAddress);
		}
	}

    public boolean isEnabled()
    {
		// False when the hardware has no adapter as well as when Bluetooth is switched off.
		return _adapter != null && _adapter.isEnabled();
	}

    /**
     * True when any slot holds an address. Pending attempts do not count, since addresses are
     * stored only on success.
     */
    public boolean isConnected()
    {
        boolean isConnected = false;
        for(int i =0; i < _deviceAddresses.size(); i++ )
        {
            if(_deviceAddresses.get(i)!=null)
            {
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }

    /**
     * False for a malformed address or a missing adapter, both of which end in the catch.
     * Otherwise it is true only when the address sits in a slot.
     */
    public boolean isBluetoothDeviceConnected(String deviceAddress)
    {
        boolean isConnected = false;

        BluetoothDevice device = null;
        try
        {
            device = _adapter.getRemoteDevice(deviceAddress);
        }
        catch (Exception e)
        {
        }

        if(device != null)
        {
            isConnected = getPositionIndexOfDevice(device) != -1;
        }

        return isConnected;
    }


    public void initConnectionStateHandler(Handler connectionStateHandler)
    {
        this._connectionStateHandler = connectionStateHandler;
    }

    /**
     * Events sent: 2 with the device name after a connection, and 3 with name@address after a
     * disconnect or a lost connection.
     */
    private void sendConnectionStateEventMessage(int event, String deviceNameAddress)
    {
        if (this._connectionStateHandler != null)
        {
            this._connectionStateHandler.obtainMessage(event, -1, -1, deviceNameAddress).sendToTarget();
        }
    }

    /**
     * Returns the lowest slot holding a spectrum analyzer, or -1 when getDeviceIndexes returns an
     * empty list.
     */
    private int getSpectrumAnalyzerIndex()
    {
        int spectrumAnalyzerIndex = -1;
        ArrayList<Integer> spectrumAnalyzerIndexes = getDeviceIndexes(3);

        if(spectrumAnalyzerIndexes.size() == 0)
        {
            spectrumAnalyzerIndex = -1;
        }
        else
        {
            spectrumAnalyzerIndex = spectrumAnalyzerIndexes.get(0);
        }

        return spectrumAnalyzerIndex;
    }

    /**
     * Works as getSpectrumAnalyzerIndex does, for kind 6.
     */
    private int getGeneratorIndex()
    {
        int generatorIndex = -1;
        ArrayList<Integer> generatorIndexes = getDeviceIndexes(6);

        if(generatorIndexes.size() == 0)
        {
            generatorIndex = -1;
        }
        else
        {
            generatorIndex = generatorIndexes.get(0);
        }

        return generatorIndex;
    }

    /**
     * Works as getSpectrumAnalyzerIndex does, for kind 9.
     */
    private int getTrackingGeneratorIndex()
    {
        int trackingGeneratorIndex = -1;
        ArrayList<Integer> trackingGeneratorIndexes = getDeviceIndexes(9);

        if(trackingGeneratorIndexes.size() == 0)
        {
            trackingGeneratorIndex = -1;
        }
        else
        {
            trackingGeneratorIndex = trackingGeneratorIndexes.get(0);
        }

        return trackingGeneratorIndex;
    }

    /**
     * Works as getSpectrumAnalyzerIndex does, for kind 15.
     */
    private int getTrackingGeneratorCalibratorIndex()
    {
        int trackingGeneratorResponseCalibratorIndex = -1;
        ArrayList<Integer> trackingGeneratorResponseCalibratorIndexes = getDeviceIndexes(15);

        if(trackingGeneratorResponseCalibratorIndexes.size() == 0)
        {
            trackingGeneratorResponseCalibratorIndex = -1;
        }
        else
        {
            trackingGeneratorResponseCalibratorIndex = trackingGeneratorResponseCalibratorIndexes.get(0);
        }

        return trackingGeneratorResponseCalibratorIndex;
    }

    /**
     * Only slots that have a connected thread are scanned, and the kind comes from that thread's
     * device name. For example, a thread at slot 2 named "TALNELIA_SSA_TG_CLB_" plus 4 digits gives
     * [2] for kind 15 and [] for kind 9.
     */
    private synchronized ArrayList<Integer> getDeviceIndexes(int deviceType)
    {
        ArrayList<Integer> deviceIndexes = new ArrayList<Integer>();
        for (int i = 0; i < this._connectedThreads.size(); i++)
        {
            if (this._connectedThreads.get(i) != null)
            {
                BluetoothConnectedThread bluetoothConnectedThread = _connectedThreads.get(i);
                BluetoothConnectionParams bluetoothConnectionParams = bluetoothConnectedThread.getBluetoothConnectionParams();

                BluetoothDevice device = bluetoothConnectionParams.getBluetoothDevice();
                String deviceName = device.getName() != null ? device.getName() : "";

                // Every pattern is tested, but a slot is added only for the kind asked. An unknown
                // kind, for example 4, gives an empty list.
                Matcher matcher = this._tracking_generator_calibrator_device_name_pattern.matcher(deviceName);
                if (deviceType == 15 && matcher.matches())
                {
                    deviceIndexes.add(i);
                }

                matcher = this._tracking_generator_device_name_pattern.matcher(deviceName);
                if (deviceType == 9 && matcher.matches())
                {
                    deviceIndexes.add(i);
                }


                matcher = this._spectrum_analyzer_device_name_pattern.matcher(deviceName);
                if(deviceType == 3 && matcher.matches())
                {
                    deviceIndexes.add(i);
                }

                matcher = this._generator_device_name_pattern.matcher(deviceName);
                if(deviceType == 6 && matcher.matches())
                {
                    deviceIndexes.add(i);
                }


            }
        }
        return deviceIndexes;
    }

    /**
     * Returns the lowest slot whose address equals the device's, ignoring case, or -1. Free slots
     * are null and skipped.
     */
    private int getPositionIndexOfDevice(BluetoothDevice device)
    {
        for (int i =0; i < this._deviceAddresses.size(); i++ )
        {
            if (_deviceAddresses.get(i) != null &&_deviceAddresses.get(i).equalsIgnoreCase(device.getAddress()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 both when the device already holds a slot and when all slots are full; otherwise
     * it gives the lowest free slot.
     */
    private int getAvailablePositionIndexForNewConnection(BluetoothDevice device)
    {
        int availableIndex = -1;

        int existingIndex = this.getPositionIndexOfDevice(device);

        if(existingIndex == -1)
        {
            for(int i = 0; i < _deviceAddresses.size(); i++)
            {
                if(_deviceAddresses.get(i) == null)
                {
                    availableIndex = i;
                    break;
                }
            }
        }

        return availableIndex;
    }
}
