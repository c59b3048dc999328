/*
 * Stand-in (not project code): Robolectric's GATT shadow, whose writes to a StandInNode's command
 * characteristic reach that stand-in, and whose disconnect ends the stand-in's LE link.
 */
package com.welnemex.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowStandInBluetoothGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    private StandInNode node() {
        return StandInNode.find(gatt.getDevice().getAddress());
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInNode node = node();
        if (node == null || !StandInNode.LE_COMMAND.equals(characteristic.getUuid())) {
            return super.writeCharacteristic(characteristic);
        }
        // No onCharacteristicWrite callback follows, unlike Android, which reports each write's
        // completion.
        byte[] value = characteristic.getValue();
        node.receive(value, value.length);
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        super.disconnect();
        StandInNode node = node();
        if (node != null) {
            node.dropLink();
        }
    }
}
