/*
 * Services an established Bluetooth connection on a background thread. The constructor takes the
 * socket stored in the connection params and opens its streams. run() loops on blocking reads and
 * hands each chunk to a StreamDataReceiver bound to the stream data manager. The loop stops when
 * the socket reports disconnected or a read fails, and then CONNECTION_LOST is posted with the
 * params. write() notifies the receiver before sending bytes, and cancel() closes the socket,
 * which ends the read loop.
 */
package com.talnelia.ssa.providers.dataProvider.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.dataManager.receiver.StreamDataReceiver;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;
import com.talnelia.ssa.providers.dataProvider.bluetooth.data.BluetoothConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BluetoothConnectedThread extends Thread
{
    final static int CONNECTION_LOST = 0;
    private final BluetoothSocket _bluetoothSocket;
    private final InputStream _inputStream;
    private final OutputStream _outputStream;
    private BluetoothConnectionParams _bluetoothConnectionParams;
    private Handler _connectionLostHandler;
    private StreamDataReceiver _streamDataReceiver;

    /**
     * Expects the params to hold a connected socket; if getting a stream fails, that stream stays
     * null.
     */
    BluetoothConnectedThread(BluetoothConnectionParams bluetoothConnectionParams, IStreamDataManager streamDataManager, Handler connectionLostHandler)
    {
        super("BluetoothConnectedThread");

        _bluetoothConnectionParams = bluetoothConnectionParams;
        _connectionLostHandler = connectionLostHandler;
        _bluetoothSocket = _bluetoothConnectionParams.getBluetoothSocket();
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // StreamDataReceiver init
        _streamDataReceiver = new StreamDataReceiver(streamDataManager);

        // Get the input and output streams, using temp objects because member streams are final
        try
        {
            tmpIn = _bluetoothSocket.getInputStream();
            tmpOut = _bluetoothSocket.getOutputStream();
        } catch (IOException e) {}

        _inputStream = tmpIn;
        _outputStream = tmpOut;
    }

    @Override
    public void run()
    {
        // One buffer is reused for every read; the receiver gets it with that read's byte count,
        // and the next read overwrites it.
        byte[] buffer = new byte[8192];	// buffer store for the stream
        int bytes; 		// bytes returned from read()
        boolean socketIsConnected = true;

        // Keep listening to the InputStream until an exception occurs
        while(socketIsConnected)
        {
            try
            {
                // Checked on each pass, so a socket that reports disconnected ends the loop with a
                // single lost message.
                if(!_bluetoothSocket.isConnected())
                {
                    socketIsConnected = false;
                    sendConnectionLostMessage();

                }else
                {
                    // Blocks until data arrives; only the first bytes entries of the buffer hold
                    // new data.
                    bytes = _inputStream.read(buffer);
                    // Pass the received bytes on
                    _streamDataReceiver.receive(buffer, bytes);
                }
            }catch(IOException e)
            {
                // Read failures, including the one caused by cancel() closing the socket, also
                // report CONNECTION_LOST.
                sendConnectionLostMessage();
                break;
            }
        }
    }

    private void sendConnectionLostMessage()
    {
        if(_connectionLostHandler != null)
        {
            _connectionLostHandler.obtainMessage(CONNECTION_LOST, -1, -1, _bluetoothConnectionParams).sendToTarget();
        }
    }

    BluetoothConnectionParams getBluetoothConnectionParams()
    {
        return _bluetoothConnectionParams;
    }

    /** Sends data to the remote device */
    void write(byte[] bytes, boolean isStreamCommand)
    {
        // The receiver is told about each outgoing request, flagged as a stream command or not,
        // before the bytes are sent; write errors are ignored.
        _streamDataReceiver.onSendRequest(isStreamCommand);
        try
        {
            _outputStream.write(bytes);
        } catch (IOException e) {}
    }

    /* Shuts down the connection */
    void cancel()
    {
        try
        {
            _bluetoothSocket.close();
        }catch(IOException e) {}
    }
}
