/*
 * Stand-in (not project code): Robolectric's Bluetooth device shadow, with the RFCOMM socket of a
 * registered StandInNode's address connected to that stand-in.
 */
package com.welnemex.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowStandInBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        StandInNode node = StandInNode.find(device.getAddress());
        if (node != null) {
            node.attach(socket);
        }
        return socket;
    }
}
