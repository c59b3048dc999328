package com.welnemex.framework.android.bluetooth;

import android.support.annotation.NonNull;

import com.welnemex.framework.node.interfaces.CommunicationController;

/**
 * The controller of a classic Bluetooth NODE; it hands every call to its {@link BluetoothService}.
 */
public class DefaultBluetoothDevice implements CommunicationController {

    private final BluetoothService service;

    public DefaultBluetoothDevice(@NonNull BluetoothService service) {
        this.service = service;
    }

    @Override
    public void connect(String address) {
        service.connect(address);
    }

    @Override
    public void disconnect(String address) {
        // The address is not used; the service closes the one link it holds.
        service.disconnect();
    }

    @Override
    public boolean sendBytes(byte[] data, int off, int len) {
        // False when no link is open or the write failed.
        return service.write(data, off, len);
    }
}
