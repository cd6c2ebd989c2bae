/*
 * Wraps one Android USB device for bulk exchange. initInterfaces() claims interface 1, uses its
 * endpoint 0 for output and endpoint 1 for input, and keeps the opened connection. write() and
 * read() then move bytes over those endpoints, and disconnect() tears the connection down. The
 * connection field is the shared state: isConnected() checks only it, read() tests it directly,
 * and disconnect() clears it. initInterfaces() must succeed before write() or read() do anything,
 * since both skip while the connection is null.
 */
package com.talnelia.ssa.dataManager.dataProvider.usb.data;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class Device {

    // ------------------------------------------------------------------------
    // Fields.

    protected UsbManager _usbManager;

    protected UsbDevice _usbDevice;

    protected UsbInterface _usbInterface;

    protected UsbEndpoint _usbEndpointIn;

    protected UsbEndpoint _usbEndpointOut;

    protected UsbDeviceConnection _usbDeviceConnection;

    // ------------------------------------------------------------------------
    // Properties.

    public UsbDevice getUsbDevice() {

        return _usbDevice;

    }

    // ------------------------------------------------------------------------
    // Construction.

    public Device(UsbManager usbManager, UsbDevice usbDevice) {

        // Initialization.
        _usbManager = usbManager;
        _usbDevice = usbDevice;

    }

    // ------------------------------------------------------------------------
    // Methods.

    public boolean initInterfaces() {

        boolean result = true;

        if ((_usbDevice != null) && (_usbManager != null)) {

            // Interface and endpoints are assigned before the connection is opened, so they stay
            // set even when opening or claiming fails.
            _usbInterface = _usbDevice.getInterface(1);

            _usbEndpointOut = _usbInterface.getEndpoint(0);
            _usbEndpointIn = _usbInterface.getEndpoint(1);

            try {

                UsbDeviceConnection usbDeviceConnection = _usbManager.openDevice(_usbDevice);

                // The forced claim detaches any kernel driver from the interface. On a refused
                // claim the connection is closed, so only a claimed connection is ever kept.
                if ((usbDeviceConnection != null) && usbDeviceConnection.claimInterface(_usbInterface, true)) {

                    _usbDeviceConnection = usbDeviceConnection;
                }
                else if (usbDeviceConnection != null) {

                    usbDeviceConnection.close();
                }

            }
            catch (Exception e) {

                // The result turns false only on a missing manager or device, or on an exception.
                // A null or refused connection leaves it true, and that outcome shows through
                // isConnected().
                result = false;
            }

        }
        else {

            result = false;
        }

        return result;
    }

    public boolean isConnected() {

        return _usbDeviceConnection != null;
    }

    public void write(final byte[] bytes, final boolean streamCommand) {

        if (isConnected()) {

            try {

                if ((_usbDeviceConnection != null) && (_usbInterface != null)) {

                    // The interface is claimed for each write and released in the finally block,
                    // so it is held only around the transfer.
                    _usbDeviceConnection.claimInterface(_usbInterface, true);

                    // A timeout of 0 waits without limit for the transfer to finish; -1 marks a
                    // failed transfer, which is not logged.
                    int length = _usbDeviceConnection.bulkTransfer(_usbEndpointOut, bytes, bytes.length, 0);

                    if (length != -1) {

                        Log.i("Device", String.format("Written %s bytes to the dongle.", length));
                    }

                }
            }
            catch (NullPointerException e) {

                // A null byte array makes bytes.length throw here; the error is logged and the
                // interface is still released below.
                Log.e("Device", Log.getStackTraceString(e));
            }
            finally {
                if ((_usbDeviceConnection != null) && (_usbInterface != null)) {

                    _usbDeviceConnection.releaseInterface(_usbInterface);
                }
            }
        }
    }

    public TransferredData read() {

        TransferredData result = null;

        if ((_usbEndpointIn != null) && (_usbDeviceConnection != null)) {

            // The buffer holds one maximum-size packet, so each call reads at most one packet.
            int packetSize = _usbEndpointIn.getMaxPacketSize();

            final byte[] bytes = new byte[packetSize];

            // With a 64-byte packet size and 12 bytes received within 50 ms, the result holds the
            // 64-byte array with length 12, and only its first 12 entries are valid.
            final int length = _usbDeviceConnection.bulkTransfer(_usbEndpointIn, bytes, packetSize, 50);

            // A negative count from a failure or timeout yields null, so callers must null-check.
            // A zero-length read still returns an object.
            if (length >= 0) {

                result = new TransferredData();
                result.bytes = bytes;
                result.length = length;
            }
        }

        return result;
    }

    public void disconnect() {

        // The interface is released and the connection closed, then references are dropped,
        // which makes isConnected() false.
        if (_usbDevice != null) {

            if (_usbDeviceConnection != null) {

                if (_usbInterface != null) {

                    _usbDeviceConnection.releaseInterface(_usbInterface);
                }
                _usbDeviceConnection.close();
            }
            // Interface and endpoint references are kept, so read() passes its endpoint check but
            // stops on the null connection.
            _usbDevice = null;
            _usbDeviceConnection = null;
        }
    }
}
