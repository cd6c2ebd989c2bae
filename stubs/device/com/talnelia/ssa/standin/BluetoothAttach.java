/*
 * Stand-in for the spectrum analyzer / tracking generator hardware, written for this project: the
 * host's part of pairing a DeviceStandIn with the phone over Bluetooth, under Robolectric.
 */
package com.talnelia.ssa.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.talnelia.ssa.lib.entries.DeviceType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Pairs stand-in devices with the default Bluetooth adapter. The host registers DeviceShadow as a
 * Robolectric shadow; the RFCOMM socket the app then creates for a paired address is served by
 * that address's device, which reads what the app writes to the socket and writes what it reads.
 */
public final class BluetoothAttach {
    private static final Map<String, DeviceStandIn> PAIRED = new HashMap<>();
    private static final Map<String, String> NAMES = new HashMap<>();

    private BluetoothAttach() {
    }

    /**
     * Enables the adapter and adds a bonded device with this name and address, served by the
     * stand-in. The name must be one DeviceType.getDeviceType(String) reads as the stand-in's
     * family (a blank or waiting device carries its family's name); the address is upper case.
     */
    public static BluetoothDevice pair(DeviceStandIn standIn, String name, String address) {
        int family = DeviceType.getDataBaseDeviceId(standIn.getDeviceType());
        if (DeviceType.getDataBaseDeviceId(DeviceType.getDeviceType(name)) != family) {
            throw new IllegalArgumentException(name + " does not name a device of type " + standIn.getDeviceType());
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        Set<BluetoothDevice> bonded = new HashSet<>();
        synchronized (PAIRED) {
            PAIRED.put(address, standIn);
            NAMES.put(address, name);
            for (Map.Entry<String, String> entry : NAMES.entrySet()) {
                BluetoothDevice device = adapter.getRemoteDevice(entry.getKey());
                ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
                shadowDevice.setName(entry.getValue());
                shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
                bonded.add(device);
            }
        }
        shadowAdapter.setBondedDevices(bonded);
        return adapter.getRemoteDevice(address);
    }

    /**
     * Switches off and forgets every device paired so far. Robolectric does not reset this
     * between tests: a host that pairs in several tests calls it after each.
     */
    public static void unpairAll() {
        synchronized (PAIRED) {
            for (DeviceStandIn standIn : PAIRED.values()) {
                standIn.stop();
            }
            PAIRED.clear();
            NAMES.clear();
        }
    }

    /**
     * Serves the insecure RFCOMM socket, the one BluetoothConnectThread creates, from the device
     * paired at the address. Every other address has no device in range: creating its socket fails.
     */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice _device;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            DeviceStandIn standIn;
            synchronized (PAIRED) {
                standIn = PAIRED.get(_device.getAddress());
            }
            if (standIn == null) {
                throw new IOException("no device answers at " + _device.getAddress());
            }
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, _device));
            ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
            standIn.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
            return socket;
        }
    }
}
