/*
 * Wraps one Android USB device for bulk transfers. initInterfaces picks interface 1, with endpoint
 * 0 for output and endpoint 1 for input, opens the device, and keeps the connection only if that
 * interface can be claimed. write and read then share that connection: write claims and releases
 * the interface around each transfer, and read polls one packet with a short timeout. disconnect
 * closes the connection and clears the device, after which isConnected() is false, so calls go
 * initInterfaces, then reads and writes, then disconnect.
 */
package com.talnelia.ssa.providers.dataProvider.usb.data;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class Device
{
    protected UsbDevice _usbDevice;
    protected UsbManager _usbManager;
    protected UsbEndpoint _usbEndpointIn;
    protected UsbEndpoint _usbEndpointOut;
    protected UsbInterface _usbInterface;
    protected UsbDeviceConnection _usbDeviceConnection;

    public Device(UsbManager usbManager, UsbDevice device)
    {
        _usbManager = usbManager;
        _usbDevice = device;
    }

    public UsbDevice getUsbDevice()
    {
        return _usbDevice;
    }

    public boolean initInterfaces()
    {
        boolean result = true;
        if (_usbDevice != null && _usbManager != null)
        {
            _usbInterface = _usbDevice.getInterface(1);
            final int epOut = 0;
            _usbEndpointOut = _usbInterface.getEndpoint(epOut);
            final int epIn = 1;
            _usbEndpointIn = _usbInterface.getEndpoint(epIn);

            try
            {
                UsbDeviceConnection connection = _usbManager.openDevice(_usbDevice);
                // Passing true to claimInterface lets Android detach a kernel driver holding the
                // interface.
                if (connection != null && connection.claimInterface(_usbInterface, true))
                {
                    _usbDeviceConnection = connection;
                }
                else if (connection != null)
                {
                    // An unclaimed connection is closed rather than kept; result stays true, so
                    // callers learn of this only through isConnected().
                    connection.close();
                }
            }
            catch (Exception exception)
            {
                // Only an exception from opening or claiming makes this false.
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    public boolean isConnected()
    {
        return _usbDeviceConnection != null;
    }

    public void write(byte[] bytes)
    {
        if (isConnected())
        {
            try
            {
                if (_usbDeviceConnection != null && _usbInterface != null)
                {
                    // The interface is claimed anew for each write and released in finally;
                    // timeout 0 makes the transfer wait without limit.
                    _usbDeviceConnection.claimInterface(_usbInterface, true);
                    _usbDeviceConnection.bulkTransfer(_usbEndpointOut, bytes, bytes.length, 0);
                }
            } catch (NullPointerException exception)
            {
                Log.e("Device", Log.getStackTraceString(exception));
            }
            finally
            {
                if (_usbDeviceConnection != null && _usbInterface != null)
                {
                    _usbDeviceConnection.releaseInterface(_usbInterface);
                }
            }
        }
    }

    public TransferredData read()
    {
        TransferredData result = null;
        if (_usbEndpointIn != null)
        {
            if (_usbDeviceConnection != null)
            {
                int packetSize = _usbEndpointIn.getMaxPacketSize();
                // The buffer holds one max-size packet, e.g. 64 bytes, read with a 50 ms timeout.
                byte[] buffer = new byte[packetSize];
                final int timeout = 50;
                int transferredDataLength = _usbDeviceConnection.bulkTransfer(_usbEndpointIn, buffer, packetSize, timeout);
                // A negative count means error or timeout and yields null; otherwise only the
                // first length bytes of the buffer are valid.
                if (transferredDataLength >= 0)
                {
                    result = new TransferredData();
                    result.bytes = buffer;
                    result.length = transferredDataLength;
                }
            }
        }
        return result;
    }

    /**
     * Closes the connection and drops the references, so isConnected() is false afterwards; does nothing once the
     * device is already cleared.
     */
    public void disconnect()
    {
        if (_usbDevice != null)
        {
            _usbDevice = null;
            if (_usbDeviceConnection != null)
            {
                _usbDeviceConnection.close();
            }
            _usbDeviceConnection = null;
        }
    }
}
