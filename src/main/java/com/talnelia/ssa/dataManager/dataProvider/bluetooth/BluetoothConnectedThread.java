/*
 * Reads an established Bluetooth socket in a loop, splits the incoming bytes into device responses
 * and passes each one to IStreamDataManager.processDeviceResponse; write sends commands. Each
 * write sets the parsing mode for the replies that follow. Without streamCommand, every CR LF
 * terminated line is forwarded without its CR. With streamCommand, the first line other than
 * "complete" switches to forwarding fixed two-byte chunks until a 0xFF 0xFF pair ends them. The
 * volatile flags are shared between the thread calling write and the reading thread. When the
 * socket drops or a read fails, the loop ends after one CONNECTION_LOST message.
 */
package com.talnelia.ssa.dataManager.dataProvider.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.talnelia.ssa.dataManager.dataProvider.bluetooth.data.BluetoothConnectionParams;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BluetoothConnectedThread extends Thread {
    /**
     * What the connection-lost handler receives.
     */
    static final int CONNECTION_LOST = 0;

    private BluetoothConnectionParams _bluetoothConnectionParams;
    private IStreamDataManager _streamDataManager;
    /**
     * True while the reader is in two-byte chunk mode; set by the reader when a stream starts,
     * cleared by write or by a 0xFF 0xFF chunk.
     */
    private volatile boolean _response;
    /**
     * Once set, later lines cannot re-enter chunk mode until the next write resets it.
     */
    private volatile boolean _streamStarted;
    /**
     * Mode chosen by the most recent write call.
     */
    private volatile boolean _streamCommand;

    private Handler _connectionLostHandler;

    private final BluetoothSocket _bluetoothSocket;
    private final InputStream _inputStream;
    private final OutputStream _outputStream;

    /**
     * The params must already hold a connected socket; if stream retrieval fails the streams stay
     * null.
     */
    BluetoothConnectedThread(BluetoothConnectionParams bluetoothConnectionParams, IStreamDataManager streamDataManager, Handler connectionLostHandler) {
        _bluetoothConnectionParams = bluetoothConnectionParams;
        _streamDataManager = streamDataManager;
        _connectionLostHandler = connectionLostHandler;

        _streamCommand = false;
        _streamStarted = false;

        _bluetoothSocket = _bluetoothConnectionParams.getBluetoothSocket();

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = _bluetoothSocket.getInputStream();
            tmpOut = _bluetoothSocket.getOutputStream();
        } catch (IOException e) {
        }

        _inputStream = tmpIn;
        _outputStream = tmpOut;
    }

    @Override
    public void run() {
        // buffer receives raw reads; message accumulates the current line across reads and is
        // capped at 1024 bytes.
        byte[] buffer = new byte[1024];
        byte[] message = new byte[1024];
        int readed;
        int messageIndex = 0;
        boolean connected = true;

        // Keep listening to the InputStream while connected
        while (connected) {
            // Read from the InputStream
            if (!_bluetoothSocket.isConnected()) {
                readed = 0;
                connected = false;
                sendConnectionLostMessage();
            } else {
                try {
                    // Blocks until data arrives; an IOException here also ends the loop with a
                    // connection-lost message.
                    readed = _inputStream.read(buffer);
                } catch (IOException e) {
                    readed = 0;
                    connected = false;
                    sendConnectionLostMessage();
                }
            }

            for (int index = 0; index < readed; index++) {
                // A line ends when an LF follows a stored CR, outside chunk mode. Example: bytes
                // 'O','K',13,10 leave messageIndex 3 at the LF, giving a 2-byte response "OK".
                byte symbol = buffer[index];

                // Check for CR LF line ending
                if (!_response && messageIndex >= 1 && message[messageIndex - 1] == 13 && symbol == 10) {   //13 is CR, 10 is LF
                    //Stream command received notification
                    if (_streamCommand) {
                        if (_streamDataManager != null) {
                            //Response valid, create byte array for response
                            if (messageIndex - 1 > 0) {
                                byte[] response = new byte[messageIndex - 1];  // trailing CR is left out
                                System.arraycopy(message, 0, response, 0, messageIndex - 1);

                                //Ignore response if it is null or Cr Lf
                                if ((response.length != 1 || response[0] != 10) && (response.length != 2 || response[0] != 13 || response[1] != 10)) {
                                    // Lines holding just an LF or a CR LF are not forwarded; test
                                    // is used only for the "complete" comparison.
                                    String test = new String(response, 0, response.length);

                                    _streamDataManager.processDeviceResponse(response);

                                    //Check if use is streaming...
                                    if (_streamCommand && !_streamStarted) {
                                        // A reply of exactly "complete" keeps line mode; any other
                                        // first line starts chunk mode for the rest of the stream.
                                        if (!test.contentEquals("complete")) {
                                            _response = true;
                                            _streamStarted = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //Response indication general command was sent
                        if (_streamDataManager != null) {
                                //Response valid, create byte array for response
                                byte[] response = new byte[messageIndex - 1];  // trailing CR is left out
                                // For general commands every line is forwarded, an empty line
                                // included as a zero-length array.
                                System.arraycopy(message, 0, response, 0, messageIndex - 1);

                                _streamDataManager.processDeviceResponse(response);
                        }
                    }

                    // The line is consumed, so the buffer is zeroed and parsing restarts at index
                    // 0.
                    for (int i = 0; i < messageIndex; i++) {
                        message[i] = 0;
                    }
                    messageIndex = 0;
                } else if (messageIndex < message.length) {
                    // Bytes are stored only while there is room; the else branch below handles
                    // overflow.
                    message[messageIndex++] = symbol;

                    //Response indication streamed command was sent, handled in two-byte chunks
                    if (_streamCommand && _response && messageIndex == 2) {
                        // In chunk mode every two bytes form one response, with no line ending.
                        // Example: 0x12 0x34 is forwarded as a 2-byte array.
                        byte[] response = new byte[messageIndex];
                        System.arraycopy(message, 0, response, 0, messageIndex);

                        if (response[0] == (byte) 13 && response[1] == (byte) 10) {
                            // Ignore Cr Lf
                        } else if (response.length == 2 && response[0] == (byte) 255 && response[1] == (byte) 255) {
                            // The 0xFF 0xFF pair ends chunk mode and is not forwarded; parsing
                            // returns to CR LF lines.
                            _response = false;
                        } else if (response.length == 2 && response[0] == (byte) 00 && response[1] == (byte) 00) {

                            // A zero pair is forwarded as the bytes of the string "l" in the
                            // platform default charset instead of the two zeros.
                            String temp2 = "l";
                            byte[] bytes = temp2.getBytes();
                                _streamDataManager.processDeviceResponse(bytes);
                        } else {
                            _streamDataManager.processDeviceResponse(response);
                        }
                        //Now Reset message buffer

                        for (int i = 0; i < messageIndex; i++) {
                            message[i] = 0;
                        }
                        messageIndex = 0;
                    }
                } else {
                    // Message buffer full, discard it
                    for (int i = 0; i < messageIndex; i++) {
                        // 1024 bytes arrived without a line end (or chunk), so the partial message
                        // is dropped and the current byte is not stored.
                        message[i] = 0;
                    }
                    messageIndex = 0;
                }
            }
        }
    }

    /**
     * Called at most once per run, since both callers also end the loop.
     */
    private void sendConnectionLostMessage() {
        if (_connectionLostHandler != null) {
            _connectionLostHandler.obtainMessage(CONNECTION_LOST, -1, -1, _bluetoothConnectionParams).sendToTarget();
        }
    }

    BluetoothConnectionParams getBluetoothConnectionParams() {
        return _bluetoothConnectionParams;
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     */
    void write(byte[] buffer, boolean streamCommand) {
        // The flags are reset before sending, so the reply to this command is parsed in the newly
        // chosen mode.
        _streamCommand = streamCommand;
        _response = false;
        _streamStarted = false;

        try {
            // Write failures are ignored here; a broken link is detected by the read loop.
            _outputStream.write(buffer);
        } catch (IOException e) {
        }
    }

    /**
     * Closing the socket makes the blocking read in run throw, which ends the loop with
     * CONNECTION_LOST.
     */
    void cancel() {
        try {
            _bluetoothSocket.close();
        } catch (IOException e) {
        }
    }
}
