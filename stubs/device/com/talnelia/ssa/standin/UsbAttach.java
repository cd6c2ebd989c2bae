/*
 * Stand-in for the spectrum analyzer / tracking generator hardware, written for this project: the
 * host's part of plugging a DeviceStandIn into the phone over USB, under Robolectric.
 */
package com.talnelia.ssa.standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plugs stand-in devices into the phone's USB host port. The device enumerates as a virtual COM
 * port: a control interface 0 and a data interface 1 whose endpoint 0 is bulk OUT and endpoint 1
 * bulk IN, 64-byte packets. The host registers ManagerShadow and ConnectionShadow as Robolectric
 * shadows: a permission request for a device the app may use is answered at once through the
 * app's PendingIntent, as the phone does, and bulk transfers on the data endpoints reach the
 * device (OUT) or wait for its bytes up to their timeout (IN). Opening the device drops what it
 * was still sending to an earlier connection, so the first "complete" the app reads after a
 * request ends that request's answer.
 */
public final class UsbAttach {
    /**
     * The USB identity the device enumerates with (STMicroelectronics virtual COM port); its kind is
     * read from its answer to the type request, not from the product id.
     */
    public static final int VENDOR_ID = 0x0483;
    public static final int PRODUCT_ID = 0x5740;

    private static final Map<String, Link> PLUGGED = new HashMap<>();

    private UsbAttach() {
    }

    /**
     * Adds the device to the USB manager's list, the app allowed to use it, and powers the
     * stand-in from the bus. The name is the device path, e.g. "/dev/bus/usb/001/002".
     */
    public static UsbDevice plugIn(Context context, DeviceStandIn standIn, String deviceName) {
        UsbInterface control = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[] {new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {control, data});
        UsbDevice device = new UsbDevice.Builder(deviceName, VENDOR_ID, PRODUCT_ID, UsbConstants.USB_CLASS_COMM, 0, 0,
                "STMicroelectronics", "Virtual COM Port", "2.00", new UsbConfiguration[] {configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });

        Link link = new Link(standIn);
        synchronized (PLUGGED) {
            PLUGGED.put(deviceName, link);
        }
        standIn.setUsbPowered(true);
        standIn.serve(link.toDevice.input(), link.fromDevice.output());
        ShadowUsbManager usbManager = Shadow.extract(context.getSystemService(Context.USB_SERVICE));
        usbManager.addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * Removes the device from the list and switches the stand-in off; transfers on connections
     * opened to it fail from then on.
     */
    public static void unplug(Context context, UsbDevice device) {
        Link link;
        synchronized (PLUGGED) {
            link = PLUGGED.get(device.getDeviceName());
        }
        if (link != null) {
            link.plugged = false;
            link.standIn.stop();
            link.standIn.setUsbPowered(false);
        }
        ShadowUsbManager usbManager = Shadow.extract(context.getSystemService(Context.USB_SERVICE));
        usbManager.removeUsbDevice(device);
    }

    /**
     * Switches off and forgets every device plugged in so far. Robolectric does not reset this
     * between tests: a host that plugs devices in several tests calls it after each.
     */
    public static void unplugAll() {
        synchronized (PLUGGED) {
            for (Link link : PLUGGED.values()) {
                link.plugged = false;
                link.standIn.stop();
                link.standIn.setUsbPowered(false);
            }
            PLUGGED.clear();
        }
    }

    private static final class Link {
        final DeviceStandIn standIn;
        final Channel toDevice = new Channel();
        final Channel fromDevice = new Channel();
        volatile boolean plugged = true;

        Link(DeviceStandIn standIn) {
            this.standIn = standIn;
        }
    }

    /**
     * Bytes from one thread to another; a read takes what is there, waiting for some up to its
     * timeout (0: with no limit).
     */
    private static final class Channel {
        private final LinkedBlockingQueue<byte[]> _chunks = new LinkedBlockingQueue<>();
        private byte[] _pending = new byte[0];
        private int _offset;

        void write(byte[] bytes, int offset, int length) {
            if (length > 0) {
                _chunks.add(Arrays.copyOfRange(bytes, offset, offset + length));
            }
        }

        /**
         * The number of bytes read, or -1 when none came in time.
         */
        synchronized int read(byte[] buffer, int offset, int length, long timeout) throws InterruptedException {
            if (_offset >= _pending.length) {
                byte[] next = timeout > 0 ? _chunks.poll(timeout, TimeUnit.MILLISECONDS) : _chunks.take();
                if (next == null) {
                    return -1;
                }
                _pending = next;
                _offset = 0;
            }
            int count = Math.min(length, _pending.length - _offset);
            System.arraycopy(_pending, _offset, buffer, offset, count);
            _offset += count;
            return count;
        }

        synchronized void clear() {
            _chunks.clear();
            _pending = new byte[0];
            _offset = 0;
        }

        synchronized int available() {
            byte[] next = _chunks.peek();
            return _pending.length - _offset + (next == null ? 0 : next.length);
        }

        InputStream input() {
            return new InputStream() {
                @Override
                public int available() {
                    return Channel.this.available();
                }

                @Override
                public int read() throws InterruptedIOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws InterruptedIOException {
                    try {
                        return Channel.this.read(buffer, offset, length, 0);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            };
        }

        OutputStream output() {
            return new OutputStream() {
                @Override
                public void write(int value) {
                    Channel.this.write(new byte[] {(byte) value}, 0, 1);
                }

                @Override
                public void write(byte[] bytes, int offset, int length) {
                    Channel.this.write(bytes, offset, length);
                }
            };
        }
    }

    /**
     * Answers a permission request for a device the app may already use with the app's own
     * PendingIntent, EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED set, as the phone does; any other
     * request waits for a user who never answers.
     */
    @Implements(UsbManager.class)
    public static class ManagerShadow extends ShadowUsbManager {
        /**
         * A plugged stand-in drops the reply it was sending to an earlier connection, and the
         * bytes of it the app did not read, as the new connection opens.
         */
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            Link link;
            synchronized (PLUGGED) {
                link = PLUGGED.get(device.getDeviceName());
            }
            if (link != null) {
                link.standIn.reopened();
                link.fromDevice.clear();
            }
            return super.openDevice(device);
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            if (hasPermission(device)) {
                Intent result = new Intent();
                result.putExtra(UsbManager.EXTRA_DEVICE, device);
                result.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
                try {
                    pendingIntent.send(RuntimeEnvironment.getApplication(), 0, result);
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        }
    }

    /**
     * Transfers of a connection opened to a plugged stand-in: OUT bytes go to the device, IN
     * transfers return its bytes (at most the length asked) or -1 after the timeout, and -1 once
     * it is unplugged. Claiming and releasing interfaces always succeed. Connections to other
     * devices keep Robolectric's behaviour.
     */
    @Implements(UsbDeviceConnection.class)
    public static class ConnectionShadow extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection _connection;

        private Link link() {
            UsbDevice device = ReflectionHelpers.getField(_connection, "mDevice");
            synchronized (PLUGGED) {
                return device == null ? null : PLUGGED.get(device.getDeviceName());
            }
        }

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return link() != null || super.claimInterface(usbInterface, force);
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return link() != null || super.releaseInterface(usbInterface);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            Link link = link();
            if (link == null) {
                return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
            }
            if (!link.plugged) {
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                link.toDevice.write(buffer, offset, length);
                return length;
            }
            try {
                return link.fromDevice.read(buffer, offset, length, timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
    }
}
