/*
 * Mutable holder for one device connection, passed between the connect thread, the connected
 * thread and handler messages. The connect thread reads the device and adapter and stores the
 * socket it creates. The connected thread then takes that socket. Each field is set and read
 * through plain accessors, with no checks.
 */
package com.talnelia.ssa.dataManager.dataProvider.bluetooth.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.talnelia.ssa.lib.events.Handler;

/**
 * Bluetooth Connection Parameters
 */
public class BluetoothConnectionParams {
    /**
     * Starts as an empty string until setAddress is called.
     */
    private String _address = "";

    //Handler used when connection attempt complete
    private Handler _connectionCompleteHandler = null;

    //Handler used when data provider is being initialized
    private Handler _dataProviderConnectionCompleteHandler = null;

    //Bluetooth adapter
    private BluetoothAdapter _bluetoothAdapter;

    //Bluetooth socket
    private BluetoothSocket _bluetoothSocket = null;

    //Bluetooth device
    private BluetoothDevice _bluetoothDevice = null;

    //Selected position
    private int _selectedPosition = -1;

    //Selected device type
    private int _deviceType;

    public void setAddress(String address)
    {
        // Stored as given; no format check is made.
        _address = address;
    }
    public String getAddress()
    {
        return _address;
    }

    public void setConnectionCompleteHandler(Handler connectionCompleteHandler)
    {
        _connectionCompleteHandler = connectionCompleteHandler;
    }

    public Handler getConnectionCompleteHandler() {
        return _connectionCompleteHandler;
    }

    public void setDataProviderConnectionCompleteHandler(Handler dataProviderConnectionCompleteHandler)
    {
        _dataProviderConnectionCompleteHandler = dataProviderConnectionCompleteHandler;
    }

    public Handler getDataProviderConnectionCompleteHandler() {
        return _dataProviderConnectionCompleteHandler;
    }

    public void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        // Read by the connect thread to cancel discovery, so it must be set before connecting.
        _bluetoothAdapter = bluetoothAdapter;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return _bluetoothAdapter;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        // Written by the connect thread's constructor and may be null if socket creation failed.
        _bluetoothSocket = bluetoothSocket;
    }

    public BluetoothSocket getBluetoothSocket() {
        return _bluetoothSocket;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // Must be set before a connect thread is built, since its constructor reads it.
        _bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return _bluetoothDevice;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Holds -1 until set.
        _selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return _selectedPosition;
    }

    public void setDeviceType(int deviceType) {
        _deviceType = deviceType;
    }

    public int getDeviceType() {
        return _deviceType;
    }
}
