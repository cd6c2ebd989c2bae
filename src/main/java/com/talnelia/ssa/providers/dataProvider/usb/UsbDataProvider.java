/*
 * Finds USB devices with vendor id 1155 and product id 22336, asks for permission on each in turn,
 * and sends each a device-type request to learn which of eight roles it fills. One background
 * thread reads replies. During this scan it cuts them into CR LF lines until a "complete" line
 * yields the type. Afterwards it forwards raw bytes from whichever role device write() last
 * targeted to a StreamDataReceiver. The scan walks _unknownDevices by _unknownDeviceIndex with one
 * permission request pending at a time, and Handler events 7 and 8 report each role gained or
 * released with a role id from 22336 to 22343.
 */
package com.talnelia.ssa.providers.dataProvider.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.receiver.StreamDataReceiver;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;
import com.talnelia.ssa.lib.managers.interfaces.IUsbDataProvider;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.providers.dataProvider.usb.data.Device;
import com.talnelia.ssa.providers.dataProvider.usb.data.TransferredData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UsbDataProvider implements IUsbDataProvider {

    private static final String TAG = UsbDataProvider.class.getSimpleName();
    /**
     * Action of the broadcast that the permission PendingIntent sends back; it must match the
     * filter registered for _usbReceiver in requestPermissionForNextDevice.
     */
    private static final String ACTION_USB_PERMISSION = "com.talnelia.ssa.USB_PERMISSION";

    /**
     * One slot per role; initDevice fills a slot with a scanned Device and disconnect() empties
     * it. In the order declared here, the slots match the reported ids 22336 through 22343.
     */
    private Device _analyzerDevice;
    private Device _generatorDevice;
    private Device _trackingGeneratorDevice;
    private Device _trackingGeneratorBPDevice;
    private Device _trackingGeneratorCalibratorDevice;
    private Device _trackingGeneratorWithoutAmplifierDevice;
    private Device _universalDevice;
    private Device _universalCalibratorDevice;
    protected Context _context;
    private UsbManager _usbManager;
    private IStreamDataManager _streamDataManager;
    private StreamDataReceiver _streamDataReceiver;
    private Handler _connectionStateHandler;


    /**
     * Position in _unknownDevices of the device whose permission or type reply is awaited;
     * connect() sets it to -1 so the first increment selects entry 0.
     */
    private int _unknownDeviceIndex;
    /**
     * While true, the reading thread polls the device at _unknownDeviceIndex and parseMessage
     * treats input as CR LF lines; getDeviceType sets it and the end of the scan clears it.
     */
    private boolean _readUnknownDevice;
    /**
     * Lines received from the scanned device since the last "complete" line; created when the
     * first line is stored.
     */
    private ArrayList<String> _deviceResponse;
    /**
     * Devices found by connect() that still await identification; cleared once the scan moves past
     * the last one.
     */
    private ArrayList<Device> _unknownDevices;
    
    /**
     * Set by write() so that only the flag of the device just written is true; once the scan is
     * over the reading thread polls that one device.
     */
    private boolean _readAnalyzerDevice;
    private boolean _readGeneratorDevice;
    private boolean _readTrackingGeneratorDevice;
    private boolean _readTrackingGeneratorBPDevice;
    private boolean _readTrackingGeneratorCalibratorDevice;
    private boolean _readTrackingGeneratorWithoutAmplifierDevice;
    private boolean _readUniversalDevice;
    private boolean _readUniversalCalibratorDevice;
    private volatile boolean _threadStarted = false;
    /**
     * Stop handshake: stopReadingThread sets it and the reading thread clears it when its loop
     * exits.
     */
    private volatile boolean _needStopThread = false;
    /**
     * True while _usbReceiver is registered with the context.
     */
    private boolean _receiverRegistered = false;
    /**
     * _message collects the bytes of the current reply line and _messageIndex counts them; a line
     * longer than 2048 bytes is discarded.
     */
    private int _messageIndex = 0;
    private byte[] _message = new byte[2048];

    /**
     * Handles both the permission result and device detach; registered once in
     * requestPermissionForNextDevice and unregistered in disconnect().
     */
    private final BroadcastReceiver _usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbDataProvider.ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    try {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // On grant, the device at _unknownDeviceIndex is set up and the reading
                        // thread starts so it can collect the type reply. On denial it moves on
                        // to the next device.
                        if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            setDevice(usbDevice);
                            startReadingThread();
                        }
                        else {
                            Log.i(TAG, "Permission denied for device " + usbDevice);
                            requestPermissionForNextDevice();
                        }
                    } catch (Exception e) {
                        Log.i(TAG, e.toString());
                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    try {
                        // Every device enumerates with product id 22336, so the intent cannot tell
                        // its role. Once no such device is left, isEnabled() disconnects every
                        // role with its own event 8; another device's detach changes nothing.
                        isEnabled();
                    } catch (Exception e) {
                        Log.i(TAG, e.toString());
                    }
                }
            }
        }
    };

    /**
     * Only fetches the UsbManager and resets the read flags; no device is touched until connect().
     */
    public UsbDataProvider(Context context) {
        this._context = context;
        this._usbManager = (UsbManager) this._context.getSystemService(Context.USB_SERVICE);
        this._readUnknownDevice = false;
        this._readAnalyzerDevice = false;
        this._readGeneratorDevice = false;
        this._readTrackingGeneratorDevice = false;
        this._readTrackingGeneratorBPDevice = false;
        this._readTrackingGeneratorCalibratorDevice = false;
        this._readTrackingGeneratorWithoutAmplifierDevice = false;
        this._readUniversalDevice = false;
        this._unknownDevices = new ArrayList<>();
    }

    /**
     * Reading loop run on the thread from startReadingThread. Each pass reads once from the single
     * device picked by the flags and hands any data to parseMessage. Exceptions are logged so the
     * loop keeps going until _needStopThread is set.
     */
    private Runnable readerReceiver = new Runnable() {
        public void run() {
            while (!_needStopThread) {
                try {
                    TransferredData transferredData = null;

                    // The scanned device comes before every role flag, so role devices are not
                    // read while a type reply is awaited.
                    if(_readUnknownDevice) {
                        if (_unknownDeviceIndex < 0 || _unknownDeviceIndex >= _unknownDevices.size()) {
                            // No device to poll yet, wait before trying again
                            try {
                                Thread.sleep(20);
                            } catch (Exception ignored) {}
                            continue;
                        }

                        Device device = _unknownDevices.get(_unknownDeviceIndex);

                        if(device == null) {
                            continue;
                        }

                        transferredData = device.read();
                    }
                    else if (_readAnalyzerDevice) {
                        if (_analyzerDevice != null) {
                            transferredData = _analyzerDevice.read();
                        }
                    } else if(_readGeneratorDevice) {
                        if (_generatorDevice != null) {
                            transferredData = _generatorDevice.read();
                        }
                    } else if(_readTrackingGeneratorDevice) {
                        if (_trackingGeneratorDevice != null) {
                            transferredData = _trackingGeneratorDevice.read();
                        }
                    } else if(_readTrackingGeneratorBPDevice) {
                        if (_trackingGeneratorBPDevice != null) {
                            transferredData = _trackingGeneratorBPDevice.read();
                        }
                    } else if(_readTrackingGeneratorCalibratorDevice) {
                        if (_trackingGeneratorCalibratorDevice != null) {
                            transferredData = _trackingGeneratorCalibratorDevice.read();
                        }
                    } else if(_readTrackingGeneratorWithoutAmplifierDevice) {
                        if (_trackingGeneratorWithoutAmplifierDevice != null) {
                            transferredData = _trackingGeneratorWithoutAmplifierDevice.read();
                        }
                    } else if(_readUniversalDevice) {
                        if (_universalDevice != null) {
                            transferredData = _universalDevice.read();
                        }
                    } else if(_readUniversalCalibratorDevice) {
                        if (_universalCalibratorDevice != null) {
                            transferredData = _universalCalibratorDevice.read();
                        }
                    }

                    if (transferredData != null && transferredData.length >= -1) {
                        parseMessage(transferredData);
                    }
                } catch (Exception e) {
                    Log.i("HidBridge", e.toString());
                }
            }

            // Clearing the flag tells stopReadingThread, which is polling it, that the loop has
            // exited.
            _needStopThread = false;
        }
    };

    /**
     * Has to be called before the scan and before write(). Scan lines are only processed once
     * _streamDataManager is set, and write() calls _streamDataReceiver without a null check.
     */
    @Override
    public void initStreamDataManager(IStreamDataManager dataManager) {
        this._streamDataManager = dataManager;
        this._streamDataReceiver = new StreamDataReceiver(dataManager);
    }

    @Override
    public void initUsbConnectionStateHandler(Handler connectionStateHandler) {
        this._connectionStateHandler = connectionStateHandler;
    }
    
    /**
     * Event 7 marks a role gained and 8 a role released. The role id goes in arg1 and arg2 is -1.
     * Nothing is sent if no handler was set.
     */
    private void sendConnectionStateEventMessage(int event, int productId) {
        if(this._connectionStateHandler != null) {
            this._connectionStateHandler.obtainMessage(event, productId, -1, null).sendToTarget();
        }
    }

    /**
     * Collects every attached device with vendor id 1155 and product id 22336 and starts the
     * permission chain at the first one.
     */
    @Override
    public void connect() {
        if(this._context == null || this._usbManager == null) {
            return;
        }
        
        try {
            HashMap<String, UsbDevice> deviceList = this._usbManager.getDeviceList();
            for (Map.Entry<String, UsbDevice> deviceEntry : deviceList.entrySet()) {
                UsbDevice device = deviceEntry.getValue();
                if (device != null) {
                    if (device.getVendorId() == 1155) {
                        if (device.getProductId() == 22336) {
                            this._unknownDevices.add(new Device(this._usbManager, device));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        // With no match the receiver is never registered and the reading thread never starts.
        if(this._unknownDevices.size() != 0) {
            this._unknownDeviceIndex = -1;
            requestPermissionForNextDevice();
        }
    }

    /**
     * Advances the scan by one device and is called from connect(), after a denial and after
     * initDevice. Example with two devices: connect() moves the index to 0, the first type reply
     * moves it to 1, the second to 2, which clears the list and leaves scan mode so the reading
     * thread switches to role devices.
     */
    private void requestPermissionForNextDevice() {
        this._unknownDeviceIndex++;
        if (this._unknownDeviceIndex < 0) {
            return;
        }

        if (this._unknownDeviceIndex >= this._unknownDevices.size()) {
            this._unknownDevices.clear();
            this._readUnknownDevice = false;
            return;
        }

        UsbDevice usbDevice = this._unknownDevices.get(this._unknownDeviceIndex).getUsbDevice();

        if (usbDevice != null) {
            // The broadcast that comes back carries the device and the grant flag as extras, which
            // onReceive reads.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(_context, 0, new Intent(ACTION_USB_PERMISSION), 0);

            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Registered only once, so every later device in the scan reuses the same receiver;
            // the filter covers detach as well as permission.
            if (!this._receiverRegistered) {
                try {
                    this._context.registerReceiver(this._usbReceiver, filter);
                    this._receiverRegistered = true;
                } catch(Exception e) {
                    Log.i(TAG, e.toString());
                }
            }

            this._usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }

    /**
     * Needs at least two interfaces, otherwise nothing is written and the scan stays on this
     * device. The Device used is taken by _unknownDeviceIndex, not looked up from usbDevice, which
     * relies on only one permission request being pending.
     */
    protected void setDevice(UsbDevice usbDevice) {
        if(usbDevice == null || usbDevice.getInterfaceCount() < 2 || this._unknownDevices.size() == 0) {
            return;
        }

        Device unknownDevice = this._unknownDevices.get(this._unknownDeviceIndex);
        boolean result = unknownDevice.initInterfaces();
        if(result) {
            getDeviceType(unknownDevice);
        }
        else {
            Log.i(TAG, "Connection get error");
        }
    }

    /**
     * Fills the command_body template with the command and 0 and writes it in the platform default
     * charset. _readUnknownDevice is set before the write so the reading thread is already polling
     * this device when the reply arrives.
     */
    private void getDeviceType(Device unknownDevice) {
        String command = StringManager.instance().getString("get_device_type_command");
        String endiannessSymbol = StringManager.instance().getString("command_body");

        String request = String.format(endiannessSymbol, command, 0);
        byte[] binData = request.getBytes();

        this._readUnknownDevice = true;
        unknownDevice.write(binData);
    }

    /**
     * Stops the reading thread before closing devices, so the loop no longer reads from them. It
     * then unregisters the receiver and releases every filled role, sending event 8 with that
     * role's id; empty roles send nothing.
     */
    @Override
    public void disconnect() {
        stopReadingThread();

        if(this._receiverRegistered) {
            try {
                this._context.unregisterReceiver(this._usbReceiver);
            } catch(Exception e) {
                Log.i(TAG, e.toString());
            }
            this._receiverRegistered = false;
        }

        if(this._analyzerDevice != null) {
            disconnect(this._analyzerDevice);
            this._analyzerDevice = null;
            sendConnectionStateEventMessage(8, 22336);
        }

        if(this._generatorDevice != null) {
            disconnect(this._generatorDevice);
            this._generatorDevice = null;
            sendConnectionStateEventMessage(8, 22337);
        }

        if(this._trackingGeneratorDevice != null) {
            disconnect(this._trackingGeneratorDevice);
            this._trackingGeneratorDevice = null;
            sendConnectionStateEventMessage(8, 22338);
        }

        if(this._trackingGeneratorBPDevice != null) {
            disconnect(this._trackingGeneratorBPDevice);
            this._trackingGeneratorBPDevice = null;
            sendConnectionStateEventMessage(8, 22339);
        }

        if(this._trackingGeneratorCalibratorDevice != null) {
            disconnect(this._trackingGeneratorCalibratorDevice);
            this._trackingGeneratorCalibratorDevice = null;
            sendConnectionStateEventMessage(8, 22340);
        }

        if(this._trackingGeneratorWithoutAmplifierDevice != null) {
            disconnect(this._trackingGeneratorWithoutAmplifierDevice);
            this._trackingGeneratorWithoutAmplifierDevice = null;
            sendConnectionStateEventMessage(8, 22341);
        }

        if(this._universalDevice != null) {
            disconnect(this._universalDevice);
            this._universalDevice = null;
            sendConnectionStateEventMessage(8, 22342);
        }

        if(this._universalCalibratorDevice != null) {
            disconnect(this._universalCalibratorDevice);
            this._universalCalibratorDevice = null;
            sendConnectionStateEventMessage(8, 22343);
        }
    }

    /**
     * Failures are only logged, so the remaining roles are still released.
     */
    private void disconnect(Device device) {
        if(device != null) {
            try {
                device.disconnect();
            } catch (Exception ignored) {
                Log.i(TAG, ignored.toString());
            }
        }
    }

    /**
     * Reports whether any device with vendor id 1155 and product id 22336 is attached. When none
     * is, it calls disconnect() as a side effect, which stops the thread and releases every role.
     */
    @Override
    public boolean isEnabled() {
        if(this._usbManager == null) {
            return false;
        }
        
        boolean result = false;
        HashMap<String, UsbDevice> deviceList = this._usbManager.getDeviceList();
        for (Map.Entry<String, UsbDevice> deviceEntry : deviceList.entrySet()) {
            UsbDevice device = deviceEntry.getValue();
            if (device != null) {
                if (device.getVendorId() == 1155) {
                    if (device.getProductId() == 22336) {
                        result = true;
                    }
                }
            }
        }

        if(!result) {
            disconnect();
        }

        return result;
    }

    /**
     * True if at least one role holds a device that reports itself connected.
     */
    @Override
    public boolean isConnected() {
        return (this._analyzerDevice != null && this._analyzerDevice.isConnected()) ||
                (this._generatorDevice != null && this._generatorDevice.isConnected()) ||
                (this._trackingGeneratorDevice != null && this._trackingGeneratorDevice.isConnected()) ||
                (this._trackingGeneratorBPDevice != null && this._trackingGeneratorBPDevice.isConnected()) ||
                (this._trackingGeneratorCalibratorDevice != null && this._trackingGeneratorCalibratorDevice.isConnected()) ||
                (this._trackingGeneratorWithoutAmplifierDevice != null && this._trackingGeneratorWithoutAmplifierDevice.isConnected()) ||
                (this._universalDevice != null && this._universalDevice.isConnected()) ||
                (this._universalCalibratorDevice != null && this._universalCalibratorDevice.isConnected());
    }

    /**
     * Sends bytes to the role device for deviceType. A type outside 1 to 24, or an empty role,
     * drops the write.
     */
    @Override
    public void write(int deviceType, boolean streamCommand, byte[] out) {
        // Returns when no role is connected at all, even if the targeted role is filled.
        if(!isConnected()) {
            return;
        }

        // Each physical device serves a group of three consecutive device types
        Device device = null;
        if(deviceType == 1 || deviceType == 2 || deviceType == 3) {
            device = this._analyzerDevice;
        }

        if(deviceType == 4 || deviceType == 5 || deviceType == 6) {
            device = this._generatorDevice;
        }

        if(deviceType == 7 || deviceType == 8 || deviceType == 9) {
            device = this._trackingGeneratorDevice;
        }

        if(deviceType == 10 || deviceType == 11 || deviceType == 12) {
            device = this._trackingGeneratorBPDevice;
        }

        if(deviceType == 13 || deviceType == 14 || deviceType == 15) {
            device = this._trackingGeneratorCalibratorDevice;
        }

        if(deviceType == 16 || deviceType == 17 || deviceType == 18) {
            device = this._trackingGeneratorWithoutAmplifierDevice;
        }

        if(deviceType == 19 || deviceType == 20 || deviceType == 21) {
            device = this._universalDevice;
        }

        if(deviceType == 22 || deviceType == 23 || deviceType == 24) {
            device = this._universalCalibratorDevice;
        }

        if(device == null) {
            return;
        }

        // Only the chosen device's flag ends up true, so afterwards the reading thread polls just
        // that device; for example type 8 picks _trackingGeneratorDevice and sets only
        // _readTrackingGeneratorDevice.
        this._readAnalyzerDevice = (this._analyzerDevice != null && device.equals(this._analyzerDevice));
        this._readGeneratorDevice = (this._generatorDevice != null && device.equals(this._generatorDevice));
        this._readTrackingGeneratorDevice = (this._trackingGeneratorDevice != null && device.equals(this._trackingGeneratorDevice));
        this._readTrackingGeneratorBPDevice = (this._trackingGeneratorBPDevice != null && device.equals(this._trackingGeneratorBPDevice));
        this._readTrackingGeneratorCalibratorDevice = (this._trackingGeneratorCalibratorDevice != null && device.equals(this._trackingGeneratorCalibratorDevice));
        this._readTrackingGeneratorWithoutAmplifierDevice = (this._trackingGeneratorWithoutAmplifierDevice != null && device.equals(this._trackingGeneratorWithoutAmplifierDevice));
        this._readUniversalDevice = (this._universalDevice != null && device.equals(this._universalDevice));
        this._readUniversalCalibratorDevice = (this._universalCalibratorDevice != null && device.equals(this._universalCalibratorDevice));

        // The receiver is told of the request before the bytes go out, so it is ready for the
        // reply the reading thread will pass it.
        this._streamDataReceiver.onSendRequest(streamCommand);
        device.write(out);
    }

    /**
     * Starts at most one reading thread; the flag is reset only by stopReadingThread.
     */
    private void startReadingThread() {
        if (!this._threadStarted) {
            Thread readingThread = new Thread(this.readerReceiver, "UsbDataProvider ReadingThread");
            readingThread.start();
            this._threadStarted = true;
        }
    }

    /**
     * Asks the loop to stop and checks every 50 ms until the thread clears _needStopThread. After
     * 3000 ms it stops waiting and clears the flag itself.
     */
    private void stopReadingThread() {
        if (this._threadStarted) {
            this._needStopThread = true;
            long start = new Date().getTime();
            while(this._needStopThread) {
                try {
                    Thread.sleep(50);
                } catch(Exception ignored) {}

                long now = new Date().getTime();
                if(now - start >= 3000) {
                    this._needStopThread = false;
                }
            }

            this._threadStarted = false;
        }
    }

    /**
     * In scan mode the bytes are cut into lines ending in CR LF, and each line goes to
     * processDeviceResponse without its CR. Otherwise the bytes go straight to the stream
     * receiver. _message and _messageIndex carry a partial line across calls.
     */
    private void parseMessage(TransferredData transferredData) {
        if (_readUnknownDevice) {
            // Responses are split into lines terminated by CR LF
            for(int i = 0; i < transferredData.length; i++) {
                byte charData = transferredData.bytes[i];
                // Example: bytes '1', '2', CR, then LF. On the LF the previous byte is CR, so dst
                // gets _messageIndex - 1 = 2 bytes, "12".
                if ((_messageIndex >= 1) && (_message[_messageIndex - 1] == 0x0D) && (charData == 0x0A)) {
                    if (_streamDataManager != null) {
                        byte[] dst = new byte[_messageIndex - 1];
                        System.arraycopy(_message, 0, dst, 0, _messageIndex - 1);

                        processDeviceResponse(dst);
                    }

                    for (int j = 0; j < _messageIndex; j++) {
                        _message[j] = (byte) 0;
                    }
                    _messageIndex = 0;
                } else if (_messageIndex < _message.length) {
                    _message[(_messageIndex++)] = charData;
                } else {
                    for (int j = 0; j < _messageIndex; j++) {
                        _message[j] = (byte) 0;
                    }
                    _messageIndex = 0;
                }
            }
        }
        else {
            if(this._streamDataReceiver != null) {
                this._streamDataReceiver.receive(transferredData.bytes, transferredData.length);
            }
        }
    }

    /**
     * Stores each line until "complete" arrives. It then searches the stored lines from the last
     * one backwards for the first that, with spaces removed, Util.isInteger accepts, and passes
     * that number to initDevice. Example: lines "type", " 1 2", "complete" give "12", so 12 if
     * accepted. The stored lines are then cleared; with no integer line no role is set and the
     * scan does not advance.
     */
    private void processDeviceResponse(byte[] bytes) {
        String message = new String(bytes, 0, bytes.length);
        if(message.contentEquals("complete")) {
            int index = this._deviceResponse.size() - 1;
            String deviceTypeStringValue = (index >= 0) ? this._deviceResponse.get(index) : null;
            while(deviceTypeStringValue != null) {
                String stringValue = deviceTypeStringValue.replace(" ", "");
                if(!stringValue.isEmpty() && Util.isInteger(stringValue)) {
                    int deviceType = Integer.parseInt(stringValue);
                    initDevice(deviceType);
                    break;
                }

                index--;
                if(index >= 0) {
                    deviceTypeStringValue = this._deviceResponse.get(index);
                }
                else {
                    deviceTypeStringValue = null;
                }
            }
            this._deviceResponse.clear();
            return;
        }

        if(this._deviceResponse == null) {
            this._deviceResponse = new ArrayList<>();
        }

        this._deviceResponse.add(message);
    }

    /**
     * Assigns the device at _unknownDeviceIndex to the role for deviceType, using the same groups
     * of three as write(). Example: type 12 fills _trackingGeneratorBPDevice and reports 22339. A
     * type outside 1 to 24 fills no role but still sends event 7 with id 0 and advances.
     */
    private void initDevice(int deviceType) {
        // An index outside the list leaves the scan where it is, with no event sent.
        if(this._unknownDeviceIndex < 0 || this._unknownDeviceIndex >= this._unknownDevices.size()) {
            return;
        }

        Device device = this._unknownDevices.get(this._unknownDeviceIndex);
        if(device == null) {
            return;
        }

        int productId = 0;
        if(deviceType == 1 || deviceType == 2 || deviceType == 3) {
            this._analyzerDevice = device;
            productId = 22336;
        }

        if(deviceType == 4 || deviceType == 5 || deviceType == 6) {
            this._generatorDevice = device;
            productId = 22337;
        }

        if(deviceType == 7 || deviceType == 8 || deviceType == 9) {
            this._trackingGeneratorDevice = device;
            productId = 22338;
        }

        if(deviceType == 10 || deviceType == 11 || deviceType == 12) {
            this._trackingGeneratorBPDevice = device;
            productId = 22339;
        }

        if(deviceType == 13 || deviceType == 14 || deviceType == 15) {
            this._trackingGeneratorCalibratorDevice = device;
            productId = 22340;
        }

        if(deviceType == 16 || deviceType == 17 || deviceType == 18) {
            this._trackingGeneratorWithoutAmplifierDevice = device;
            productId = 22341;
        }

        if(deviceType == 19 || deviceType == 20 || deviceType == 21) {
            this._universalDevice = device;
            productId = 22342;
        }

        if(deviceType == 22 || deviceType == 23 || deviceType == 24) {
            this._universalCalibratorDevice = device;
            productId = 22343;
        }

        sendConnectionStateEventMessage(7, productId);
        // Moving on only after the role is assigned keeps one permission request pending at a
        // time. After the last device this ends scan mode, and the thread reads role devices from
        // then on.
        requestPermissionForNextDevice();
    }
}
