/*
 * Finds USB devices with one vendor ID and five known product IDs, asks the user for permission
 * for each present device one after another in a fixed order, and opens the interfaces of each
 * device that is granted. After the last permission reply, a background thread repeatedly reads
 * from whichever device was most recently written to, joins the incoming bytes into messages ended
 * by CR LF, and hands each message to the stream data manager. Connect and detach events go to an
 * optional Handler. The expected order is: the two init methods, then connect, which starts the
 * permission chain; then write calls; then disconnect, which stops the thread, closes the devices
 * and unregisters the receiver.
 */
package com.talnelia.ssa.dataManager.dataProvider.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.talnelia.ssa.dataManager.dataProvider.usb.data.Device;
import com.talnelia.ssa.dataManager.dataProvider.usb.data.TransferredData;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;
import com.talnelia.ssa.lib.managers.interfaces.IUsbDataProvider;

import java.util.HashMap;
import java.util.Map;

public class UsbDataProvider implements IUsbDataProvider {
    private static final String TAG = UsbDataProvider.class.getSimpleName();
    /**
     * The same action string is used for the permission PendingIntent and for the receiver's
     * IntentFilter, so the two must match or permission replies never arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.talnelia.ssa.USB_PERMISSION";
    /**
     * Only devices with this vendor ID are considered, and the product IDs below choose which
     * device slot a device fills.
     */
    private static final int VENDOR_ID = 0x0483;
    private static final int ANALYZER_PRODUCT_ID = 0x5740;
    private static final int GENERATOR_PRODUCT_ID = 0x5741;
    private static final int TRACKING_GENERATOR_PRODUCT_ID = 0x5742;
    private static final int TRACKING_GENERATOR_BP_PRODUCT_ID = 0x5743;
    private static final int TRACKING_GENERATOR_CALIBRATOR_PRODUCT_ID = 0x5744;

    protected Context _context;
    private UsbManager _usbManager;
    private IStreamDataManager _streamDataManager;
    private Handler _connectionStateHandler;
    private boolean _receiverRegistered = false;

    /**
     * One slot per product ID, null until connect finds a matching device; if two attached devices
     * share a product ID, the later one seen in the scan overwrites the earlier one.
     */
    private Device _analyzerDevice;
    private Device _generatorDevice;
    private Device _trackingGeneratorDevice;
    private Device _trackingGeneratorBPDevice;
    private Device _trackingGeneratorCalibratorDevice;

    /**
     * Set by write so that the reading thread polls only the device last written to; after any
     * write, the chosen device's flag is true and every other flag is false.
     */
    private boolean _readAnalyzerDevice;
    private boolean _readGeneratorDevice;
    private boolean _readTrackingGeneratorDevice;
    private boolean _readTrackingGeneratorBPDevice;
    private boolean _readTrackingGeneratorCalibratorDevice;

    /**
     * Accumulation buffer for one incoming message; it persists across reads, so a message may
     * arrive split over several transfers, and it holds at most 2048 bytes.
     */
    private int _messageIndex = 0;
    private byte[] _message = new byte[2048];

    /**
     * The BP and calibrator read flags are not set here and start false by field default.
     */
    public UsbDataProvider(Context context) {
        _context = context;
        _usbManager = (UsbManager)_context.getSystemService(Context.USB_SERVICE);
        _readAnalyzerDevice = false;
        _readGeneratorDevice = false;
        _readTrackingGeneratorDevice = false;
    }

    @Override
    public void initStreamDataManager(IStreamDataManager dataManager) {
        _streamDataManager = dataManager;
    }

    @Override
    public void initUsbConnectionStateHandler(Handler connectionStateHandler) {
        _connectionStateHandler = connectionStateHandler;
    }

    /**
     * The Handler message carries the event as what and the product ID as arg1, with -1 as arg2;
     * without a handler the event is dropped.
     */
    private void sendConnectionStateEventMessage(int event, int productId) {
        if (_connectionStateHandler != null) {
            _connectionStateHandler.obtainMessage(event, productId, -1, null).sendToTarget();
        }
    }

    /**
     * The try block covers only the scan; permission is requested afterwards with whatever slots
     * were filled, even if the scan failed partway.
     */
    @Override
    public void connect() {
        if (_context != null && _usbManager != null) {
            try {
                HashMap<String, UsbDevice> deviceList = _usbManager.getDeviceList();
                for(Map.Entry<String, UsbDevice> deviceEntry : deviceList.entrySet()) {
                    UsbDevice device = deviceEntry.getValue();
                    // Devices from other vendors, and unknown product IDs from this vendor, are
                    // ignored.
                    if (device != null && device.getVendorId() == VENDOR_ID)  {
                        if (device.getProductId() == ANALYZER_PRODUCT_ID) {
                            _analyzerDevice = new Device(_usbManager, device);
                        } else if (device.getProductId() == GENERATOR_PRODUCT_ID) {
                            _generatorDevice = new Device(_usbManager, device);
                        } else if (device.getProductId() == TRACKING_GENERATOR_PRODUCT_ID) {
                            _trackingGeneratorDevice = new Device(_usbManager, device);
                        } else if (device.getProductId() == TRACKING_GENERATOR_BP_PRODUCT_ID) {
                            _trackingGeneratorBPDevice = new Device(_usbManager, device);
                        } else if (device.getProductId() == TRACKING_GENERATOR_CALIBRATOR_PRODUCT_ID) {
                            _trackingGeneratorCalibratorDevice = new Device(_usbManager, device);
                        }
                    }
                }
            } catch (Exception exception) {
                Log.e(TAG, "Permission get error", exception);
            }

            requestPermission();
        }
    }

    /**
     * Starts the permission chain at the first non-null slot in the order analyzer, generator,
     * tracking generator, BP, calibrator; if no slot is filled, nothing is requested and the
     * reading thread is not started.
     */
    private void requestPermission() {
        if (_analyzerDevice != null) {
            requestPermission(_analyzerDevice);
        } else if (_generatorDevice != null) {
            requestPermission(_generatorDevice);
        } else if (_trackingGeneratorDevice != null) {
            requestPermission(_trackingGeneratorDevice);
        } else if (_trackingGeneratorBPDevice != null) {
            requestPermission(_trackingGeneratorBPDevice);
        } else if (_trackingGeneratorCalibratorDevice != null) {
            requestPermission(_trackingGeneratorCalibratorDevice);
        }
    }

    /**
     * The receiver is registered once, on the first request, and the flag prevents a second
     * registration on later links of the chain; detach events are therefore observed only after
     * some permission request has been made.
     */
    private void requestPermission(Device device) {
        if (device != null && _usbManager != null) {
            UsbDevice usbDevice = device.getUsbDevice();
            if (usbDevice != null) {
                // Every request uses the same request code and intent, so the reply is matched to
                // a device only through EXTRA_DEVICE in the received intent.
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(_context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                if (!_receiverRegistered) {
                    _context.registerReceiver(_usbReceiver, filter);
                    _receiverRegistered = true;
                }
                _usbManager.requestPermission(usbDevice, mPermissionIntent);
            }
        }
    }

    private final BroadcastReceiver _usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object, so permission and detach handling run one at a
                // time.
                synchronized (this) {
                    try {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // Each reply, granted or denied, triggers the request for the next present
                        // device in priority order. The reading thread starts when the chain ends.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            setDevice(device);
                        } else {
                            Log.d(TAG, "Permission denied for device " + device);
                        }
                        // If the reply carries no device, no slot matches in getNextDevice, so the
                        // chain ends here and reading starts.
                        Device nextDevice = getNextDevice(device);
                        if (nextDevice != null) {
                            requestPermission(nextDevice);
                        } else {
                            startReadingThread();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Permission handling error", e);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    try {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // Another vendor's device going away leaves the reading running.
                        if (device != null && device.getVendorId() != VENDOR_ID)
                            return;
                        // With no device in the intent, the reading thread keeps running, but the
                        // disconnect event is still sent.
                        if( device != null){
                           stopReadingThread();
                        }

                        // -1 is sent as the product ID when the intent carries no device.
                        int deviceProductId = (device != null) ? device.getProductId() : -1;
                        // 8: device disconnected event
                        sendConnectionStateEventMessage(8, deviceProductId);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    };

    /**
     * The reading thread is stopped first so that no read runs while devices are closed; the
     * device slots themselves stay filled after this call.
     */
    @Override
    public void disconnect() {
        stopReadingThread();

        if (_analyzerDevice != null)
            disconnect(_analyzerDevice);
        if (_generatorDevice != null)
            disconnect(_generatorDevice);
        if (_trackingGeneratorDevice != null)
            disconnect(_trackingGeneratorDevice);
        if (_trackingGeneratorBPDevice != null)
            disconnect(_trackingGeneratorBPDevice);
        if (_trackingGeneratorCalibratorDevice != null)
            disconnect(_trackingGeneratorCalibratorDevice);

        if (_receiverRegistered) {
            _context.unregisterReceiver(_usbReceiver);
            _receiverRegistered = false;
        }
    }

    private void disconnect(Device device) {
        if (device != null)
            device.disconnect();
    }

    /**
     * Only devices with at least two interfaces are set up, and the device must already be in a
     * slot filled by connect; otherwise the reply is ignored and no event is sent.
     */
    protected void setDevice(android.hardware.usb.UsbDevice usbDevice) {
        if (usbDevice != null && usbDevice.getInterfaceCount() >= 2) {
            Device device = getDeviceByUsbDevice(usbDevice);

            if (device != null) {
                // The connected event is sent only when interface setup succeeds; on failure, only
                // a log entry is written.
                boolean result = device.initInterfaces();

                if (result) {
                    int productId = usbDevice.getProductId();
                    // 7: device connected event
                    sendConnectionStateEventMessage(7, productId);
                } else {
                    Log.e(TAG, "Connection get error");
                }
            }
        }
    }

    /**
     * Checks the slots in the same priority order as the permission chain and returns the first
     * one wrapping this UsbDevice, or null if none does.
     */
    private Device getDeviceByUsbDevice(android.hardware.usb.UsbDevice usbDevice) {
        if (_analyzerDevice != null && _analyzerDevice.getUsbDevice().equals(usbDevice))
            return _analyzerDevice;

        if (_generatorDevice != null && _generatorDevice.getUsbDevice().equals(usbDevice))
            return _generatorDevice;

        if (_trackingGeneratorDevice != null && _trackingGeneratorDevice.getUsbDevice().equals(usbDevice))
            return _trackingGeneratorDevice;

        if (_trackingGeneratorBPDevice != null && _trackingGeneratorBPDevice.getUsbDevice().equals(usbDevice))
            return _trackingGeneratorBPDevice;

        if (_trackingGeneratorCalibratorDevice != null && _trackingGeneratorCalibratorDevice.getUsbDevice().equals(usbDevice))
            return _trackingGeneratorCalibratorDevice;

        return null;
    }

    /**
     * Returns the first filled slot after the one holding usbDevice. For example, with only the
     * analyzer A and the tracking generator T present, given A the loop marks A as passed, skips
     * the empty generator slot and returns T; given T it passes T, and only empty slots follow, so
     * it returns null.
     */
    private Device getNextDevice(android.hardware.usb.UsbDevice usbDevice) {
        Device[] order = { _analyzerDevice, _generatorDevice, _trackingGeneratorDevice,
                _trackingGeneratorBPDevice, _trackingGeneratorCalibratorDevice };
        boolean passed = false;
        for (Device candidate : order) {
            if (candidate == null)
                continue;
            if (passed)
                return candidate;
            // The passed flag is set only on a match, so a device not in any slot yields null.
            if (candidate.getUsbDevice().equals(usbDevice))
                passed = true;
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        boolean result = false;
        if (_usbManager != null) {
            HashMap<String, UsbDevice> deviceList = _usbManager.getDeviceList();
            for (Map.Entry<String, UsbDevice> deviceEntry : deviceList.entrySet()) {
                UsbDevice device = deviceEntry.getValue();
                if (device != null && device.getVendorId() == VENDOR_ID) {
                    if (device.getProductId() == ANALYZER_PRODUCT_ID
                        || device.getProductId() == GENERATOR_PRODUCT_ID
                        || device.getProductId() == TRACKING_GENERATOR_PRODUCT_ID
                        || device.getProductId() == TRACKING_GENERATOR_BP_PRODUCT_ID
                        || device.getProductId() == TRACKING_GENERATOR_CALIBRATOR_PRODUCT_ID) {
                        result = true;
                    }
                }
            }

            // As a side effect, finding no known device runs the full disconnect, including
            // stopping the reading thread and unregistering the receiver.
            if(!result)
                disconnect();
        }

        return result;
    }

    @Override
    public boolean isConnected() {
        // True when at least one filled slot reports being connected.
        return (_analyzerDevice != null && _analyzerDevice.isConnected())
                || (_generatorDevice != null && _generatorDevice.isConnected())
                || (_trackingGeneratorDevice != null && _trackingGeneratorDevice.isConnected())
                || (_trackingGeneratorBPDevice != null && _trackingGeneratorBPDevice.isConnected())
                || (_trackingGeneratorCalibratorDevice != null && _trackingGeneratorCalibratorDevice.isConnected());
    }

    @Override
    public void write(int deviceType, boolean streamCommand, byte[] out) {
        // Types map in groups of three: 1 to 3 analyzer, 4 to 6 generator, 7 to 9 tracking
        // generator, 10 to 12 BP, 13 to 15 calibrator. For example, deviceType 8 selects the
        // tracking generator. Any other value, or an empty slot, writes nothing and leaves the
        // read flags unchanged.
        if(isConnected()) {
            Device device = null;

            // each device accepts three request types
            if (deviceType == 1 || deviceType == 2 || deviceType == 3)
                device = _analyzerDevice;

            if (deviceType == 4 || deviceType == 5 || deviceType == 6)
                device = _generatorDevice;

            if (deviceType == 7 || deviceType == 8 || deviceType == 9)
                device = _trackingGeneratorDevice;

            if (deviceType == 10 || deviceType == 11 || deviceType == 12)
                device = _trackingGeneratorBPDevice;

            if (deviceType == 13 || deviceType == 14 || deviceType == 15)
                device = _trackingGeneratorCalibratorDevice;

            if (device != null) {
                // Uses the same lock as the reading loop, so the write and the switch of read
                // flags happen between read passes, never during one, and a write waits for the
                // current pass to finish.
                synchronized (_locker) {
                    device.write(out, streamCommand);

                    _readAnalyzerDevice = _analyzerDevice != null && device.equals(_analyzerDevice);
                    _readGeneratorDevice = _generatorDevice != null && device.equals(_generatorDevice);
                    _readTrackingGeneratorDevice = _trackingGeneratorDevice != null && device.equals(_trackingGeneratorDevice);
                    _readTrackingGeneratorBPDevice = _trackingGeneratorBPDevice != null && device.equals(_trackingGeneratorBPDevice);
                    _readTrackingGeneratorCalibratorDevice = _trackingGeneratorCalibratorDevice != null && device.equals(_trackingGeneratorCalibratorDevice);
                }
            }
        }
    }

    //region receiver zone
    private volatile boolean _threadStarted = false;
    /**
     * Handshake between threads: stopReadingThread sets this to true and the reading thread clears
     * it on exit; both flags are volatile so each thread sees the other's writes.
     */
    private volatile boolean _needStopThread = false;
    private final Object _locker = new Object();
    private void startReadingThread() {
        // Started at the end of the permission chain; the flag keeps a second chain from starting
        // a second thread.
        if (!_threadStarted) {
            Thread readingThread = new Thread(readerReceiver, "UsbDataProvider ReadingThread");
            readingThread.start();
            _threadStarted = true;
        }
    }

    /**
     * Blocks the caller until the reading loop has exited and cleared _needStopThread; it does
     * nothing when no thread was started.
     */
    private void stopReadingThread() {
        if (_threadStarted) {
            _needStopThread = true;
            while (true == _needStopThread);
            // Cleared so that a later permission chain can start a new reading thread.
            _threadStarted = false;
        }
    }

    private Runnable readerReceiver = new Runnable() {
        @Override
        public void run() {
            // Each pass takes the lock, reads once from each flagged device, and feeds any data to
            // parseMessage; before any write, every flag is false, so passes read nothing.
            while (!_needStopThread) {
                synchronized (_locker) {
                    try {
                        if (_readAnalyzerDevice)
                            if (_analyzerDevice != null) {
                                TransferredData data = _analyzerDevice.read();
                                if (data != null && data.length >= -1)
                                    parseMessage(data);
                            }

                        if (_readGeneratorDevice)
                            if (_generatorDevice != null) {
                                TransferredData data = _generatorDevice.read();
                                if (data != null && data.length >= -1)
                                    parseMessage(data);
                            }

                        if (_readTrackingGeneratorDevice)
                            if (_trackingGeneratorDevice != null) {
                                TransferredData data = _trackingGeneratorDevice.read();
                                if (data != null && data.length >= -1)
                                    parseMessage(data);
                            }

                        if (_readTrackingGeneratorBPDevice)
                            if (_trackingGeneratorBPDevice != null) {
                                TransferredData data = _trackingGeneratorBPDevice.read();
                                if (data != null && data.length >= -1)
                                    parseMessage(data);
                            }

                        if (_readTrackingGeneratorCalibratorDevice)
                            if (_trackingGeneratorCalibratorDevice != null) {
                                TransferredData data = _trackingGeneratorCalibratorDevice.read();
                                if (data != null && data.length >= -1)
                                    parseMessage(data);
                            }

                    } catch (Exception e) {
                        // An exception is logged and the loop continues with the next pass.
                        Log.e ("HidBridge", Log.getStackTraceString(e));
                    }
                }
            }

            // Clearing the flag releases the waiting stopReadingThread call and lets a later
            // thread run its loop.
            _needStopThread = false;
        }
    };
    //endregion

    private void parseMessage(TransferredData transferredData) {
        // Bytes are appended until a LF follows a CR. For example, the bytes "OK\r\n" fill indexes
        // 0 to 2 with O, K and CR, so the index is 3; the LF then matches, and the data holds the
        // 2 bytes "OK". The CR is cut off and the LF is never stored.
        for(int i =0; i < transferredData.length; i++) {
            byte charData = transferredData.bytes[i];

            // The index check keeps the lookback from reading position -1 when the buffer is
            // empty.
            if((_messageIndex >= 1) && (_message[_messageIndex - 1] == 0x0D) && (charData == 0x0A)) {
                //message received
                if (_streamDataManager != null) {
                    byte[] data = new byte[_messageIndex - 1];
                    System.arraycopy(_message, 0, data, 0, _messageIndex - 1);
                    _streamDataManager.processDeviceResponse(data);
                }

                // Only the used part of the buffer is zeroed before the index restarts at 0.
                for (int ii = 0; ii < _messageIndex; ii++)
                    _message[ii] = 0;
                _messageIndex = 0;
            } else if(_messageIndex < _message.length) {
                _message[_messageIndex++] = charData;
            } else {
                for (int ii = 0; ii < _messageIndex; ii++)
                    _message[ii] = 0;
                _messageIndex = 0;
            }

        }
    }
}
