/*
 * Stand-in (not project code): Robolectric's Bluetooth device shadow, with a new RFCOMM socket for
 * each connection to a registered StandInNode's address, and its GATT connections, connected to that
 * stand-in.
 */
package com.welnemex.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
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
        StandInNode node = StandInNode.find(device.getAddress());
        if (node == null) {
            return super.createRfcommSocketToServiceRecord(uuid);
        }
        // The UUID goes unused here; on Android, connect() looks up that service record.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        node.attach(socket);
        return socket;
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        StandInNode node = StandInNode.find(device.getAddress());
        if (node != null) {
            node.attach(gatt);
        }
        return gatt;
    }
}
