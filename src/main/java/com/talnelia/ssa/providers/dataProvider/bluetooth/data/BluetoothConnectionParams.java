/*
 * Holds the settings for one Bluetooth connection: an address, an adapter, a device, a socket, a
 * Handler, a selected position and a device type. Each field has a plain setter and getter with no
 * checks, so a null or out-of-range value is stored exactly as given and returned later unchanged.
 */
package com.talnelia.ssa.providers.dataProvider.bluetooth.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.talnelia.ssa.lib.events.Handler;

public class BluetoothConnectionParams
{
    /**
     * Starts as an empty string rather than null.
     */
    private String _address = "";
    private Handler _dataProviderConnectionCompleteHandler = null;
    private BluetoothSocket _bluetoothSocket = null;
    private BluetoothDevice _bluetoothDevice = null;
    /**
     * Has no initializer, so it starts null like the socket and device; _deviceType likewise
     * starts at 0.
     */
    private BluetoothAdapter _bluetoothAdapter;
    /**
     * Starts at -1 and keeps that until setSelectedPosition is called.
     */
    private int _selectedPosition = -1;
    private int _deviceType;

    public void setAddress(String address) {
        _address = address;
    }

    public String getAddress() {
        return _address;
    }

    public void setDataProviderConnectionCompleteHandler(Handler dataProviderConnectionCompleteHandler) {
        _dataProviderConnectionCompleteHandler = dataProviderConnectionCompleteHandler;
    }

    public Handler getDataProviderConnectionCompleteHandler() {
        return _dataProviderConnectionCompleteHandler;
    }

    public void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        _bluetoothAdapter = bluetoothAdapter;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return _bluetoothAdapter;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        _bluetoothSocket = bluetoothSocket;
    }

    public BluetoothSocket getBluetoothSocket() {
        return _bluetoothSocket;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        _bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return _bluetoothDevice;
    }

    public void setSelectedPosition(int selectedPosition) {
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
