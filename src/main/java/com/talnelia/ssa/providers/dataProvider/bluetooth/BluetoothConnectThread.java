/*
 * Opens an RFCOMM client connection to a remote Bluetooth device on a background thread. The
 * constructor creates the socket and stores it in the shared connection params. run() cancels
 * discovery, connects, and posts CONNECTION_SUCCESS or CONNECTION_FAIL with the params to the
 * completion handler. cancel() can be called from another thread to close the socket and abort a
 * blocking connect.
 */
package com.talnelia.ssa.providers.dataProvider.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.providers.dataProvider.bluetooth.data.BluetoothConnectionParams;

import java.io.IOException;
import java.util.UUID;

class BluetoothConnectThread extends Thread
{
    /**
     * Message codes for the completion handler; the params object travels as the message object.
     */
    final static int CONNECTION_SUCCESS = 0;
    final static int CONNECTION_FAIL = 1;
    private static final UUID UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private BluetoothConnectionParams _bluetoothConnectionParams;
    private Handler _completeHandler;

    /**
     * Runs on the caller's thread, so the socket exists before start(); the params must carry a
     * device and an adapter.
     */
    BluetoothConnectThread(BluetoothConnectionParams bluetoothConnectionParams, Handler completeHandler)
    {
        super("BluetoothConnectThread");

        _bluetoothConnectionParams = bluetoothConnectionParams;
        _completeHandler = completeHandler;
        BluetoothSocket bluetoothSocket = null;
        BluetoothDevice bluetoothDevice = _bluetoothConnectionParams.getBluetoothDevice();

        try
        {
            ParcelUuid[] uuids = bluetoothDevice.getUuids();
            UUID uuid;
            // A null or empty UUID array from the device falls back to UUID_SECURE.
            if(uuids != null && uuids.length > 0)
            {
                String strUuid = uuids[0].toString();
                uuid = UUID.fromString(strUuid);
            }else
            {
                uuid = UUID_SECURE;
            }
            bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(uuid);
        }catch(IOException e){}

        _bluetoothConnectionParams.setBluetoothSocket(bluetoothSocket);
    }

    @Override
    public void run()
    {
        BluetoothAdapter bluetoothAdapter = _bluetoothConnectionParams.getBluetoothAdapter();
        BluetoothSocket bluetoothSocket = _bluetoothConnectionParams.getBluetoothSocket();
        // Discovery is stopped first because an ongoing scan slows down connection attempts.
        bluetoothAdapter.cancelDiscovery();

        if(bluetoothSocket == null)
        {
            // Fail
            if(_completeHandler != null)
            {
                _completeHandler.obtainMessage(CONNECTION_FAIL, -1, -1, _bluetoothConnectionParams).sendToTarget();
                // Clearing the handler means each thread sends at most one completion message.
                _completeHandler = null;
            }

        }else
        {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            try
            {
                bluetoothSocket.connect();
            }catch(IOException connectException)
            {
                // Unable to connect; close the socket and get out
                try
                {
                    // The failed socket is closed before reporting; errors while closing are
                    // ignored.
                    bluetoothSocket.close();
                }catch(IOException closeException){}
                // Fail
                if(_completeHandler != null)
                {
                    _completeHandler.obtainMessage(CONNECTION_FAIL, -1, -1, _bluetoothConnectionParams).sendToTarget();
                    _completeHandler = null;
                }
                return;
            }
            // Success
            if(_completeHandler != null)
            {
                _completeHandler.obtainMessage(CONNECTION_SUCCESS, -1, -1, _bluetoothConnectionParams).sendToTarget();
                _completeHandler = null;
            }
        }
    }

    /**
     * Closing the socket from another thread makes a blocked connect() throw, which leads to
     * CONNECTION_FAIL if the handler is still set.
     */
    void cancel()
    {
        try
        {
            if(_bluetoothConnectionParams != null)
            {
                BluetoothSocket bluetoothSocket = _bluetoothConnectionParams.getBluetoothSocket();
                if(bluetoothSocket != null)
                {
                    bluetoothSocket.close();
                }
            }
        }catch(IOException e){}
    }
}
