/*
 * Stand-in (not project code): Robolectric's Bluetooth adapter shadow, whose discovery finds the
 * registered StandInNode units, as the Bluetooth stack would.
 */
package com.welnemex.stubs;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowStandInBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        for (StandInNode node : StandInNode.all()) {
            node.announce();
        }
        return started;
    }
}
