/*
 * Opens an RFCOMM client socket to one Bluetooth device on a background thread and reports the
 * outcome through a handler. The constructor builds the socket and stores it in the shared
 * BluetoothConnectionParams. It uses the device's first advertised service UUID, or a fixed
 * fallback when none is known. run then stops discovery, blocks in connect, and posts
 * CONNECTION_SUCCESS or CONNECTION_FAIL with the params as the message object. cancel may be
 * called from another thread to close that same socket and abort a pending connect.
 */
package com.talnelia.ssa.dataManager.dataProvider.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.talnelia.ssa.dataManager.dataProvider.bluetooth.data.BluetoothConnectionParams;
import com.talnelia.ssa.lib.events.Handler;

import java.io.IOException;
import java.util.UUID;

class BluetoothConnectThread extends Thread {
    /**
     * Fallback service UUID, used only when the device reports no UUIDs.
     */
    private static final UUID UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    static final int CONNECTION_SUCCESS = 0;
    static final int CONNECTION_FAIL = 1;

    private BluetoothConnectionParams _bluetoothConnectionParams;    //Bluetooth connect device parameters
    private Handler _completeHandler;


    /**
     * Expects params holding a non-null device; if socket creation throws, a null socket is stored
     * and run reports CONNECTION_FAIL.
     */
    BluetoothConnectThread(BluetoothConnectionParams bluetoothConnectionParams, Handler completeHandler) {
        BluetoothSocket tmp = null;

        _bluetoothConnectionParams = bluetoothConnectionParams;
        _completeHandler = completeHandler;

        BluetoothDevice device = _bluetoothConnectionParams.getBluetoothDevice();
        try {
            //If we have the BT device available Guid we can use it here, otherwise use default Guid
            ParcelUuid[] btUuids = device.getUuids();
            UUID btUuid;

            // getUuids can return null when the device's services are not known, so both null and
            // empty fall back to the fixed UUID.
            if (btUuids != null && btUuids.length > 0) {
                String btUuidString = btUuids[0].toString();

                btUuid = UUID.fromString(btUuidString);
            } else {
                btUuid = UUID_SECURE;
            }

            // The insecure variant does not require an authenticated link key for the connection.
            tmp = device.createInsecureRfcommSocketToServiceRecord(btUuid);
        } catch (IOException e) {
        }

        _bluetoothConnectionParams.setBluetoothSocket(tmp);
    }


    public void run() {
        BluetoothAdapter bluetoothAdapter = _bluetoothConnectionParams.getBluetoothAdapter();
        BluetoothSocket bluetoothSocket = _bluetoothConnectionParams.getBluetoothSocket();

        // Cancel discovery before connecting
        bluetoothAdapter.cancelDiscovery();

        if (bluetoothSocket == null) {
            // No socket could be created, report failure
            if (_completeHandler != null) {
                // arg1 and arg2 are unused here (-1); the params object lets the receiver tell
                // which device the result belongs to.
                _completeHandler.obtainMessage(CONNECTION_FAIL, -1, -1, _bluetoothConnectionParams).sendToTarget();
                // Clearing the handler after posting guarantees at most one result message per
                // thread.
                _completeHandler = null;
            }
            return;
        }

        try {
            // This is a blocking call and will only return on a
            // successful connection or an exception
            bluetoothSocket.connect();
        } catch (IOException e) {
            // Close the socket
            try {
                // A failed close is ignored; the failure is still reported below.
                bluetoothSocket.close();
            } catch (IOException e2) {
            }

            if (_completeHandler != null) {
                _completeHandler.obtainMessage(CONNECTION_FAIL, -1, -1, _bluetoothConnectionParams).sendToTarget();
                _completeHandler = null;
            }

            return;
        }

        if (_completeHandler != null) {
            _completeHandler.obtainMessage(CONNECTION_SUCCESS, -1, -1, _bluetoothConnectionParams).sendToTarget();
            _completeHandler = null;
        }
    }

    /**
     * Closing the socket from another thread makes a blocking connect in run throw, which run
     * reports as CONNECTION_FAIL.
     */
    void cancel() {
        try {
            if (_bluetoothConnectionParams != null) {
                BluetoothSocket bluetoothSocket = _bluetoothConnectionParams.getBluetoothSocket();

                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                }
            }
        } catch (IOException e) {
        }
    }
}
