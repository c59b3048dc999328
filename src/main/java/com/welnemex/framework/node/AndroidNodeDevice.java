package com.welnemex.framework.node;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import com.welnemex.framework.android.bluetooth.BluetoothService;
import com.welnemex.framework.android.bluetooth.DefaultBluetoothDevice;
import com.welnemex.framework.node.interfaces.CommunicationController;

/**
 * Simple Device implementation of an NodeDevice
 */
public class AndroidNodeDevice extends NodeDevice
{

    private CommunicationController bluetoothController;

    /**
     * Construct a device with an address
     *
     * @param address the device address
     */
    AndroidNodeDevice(String address)
    {
        // The name is read from the default Bluetooth adapter, so construction needs Bluetooth
        // hardware on the device.
        super(address, BluetoothDevice.DEVICE_TYPE_DUAL);

        //Upon construction the default name is sent from the bluetooth packet
        this.setName(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getName());

        //default bluetooth controller object
        bluetoothController = new DefaultBluetoothDevice(new BluetoothService(this));
    }

    @NonNull
    @Override
    public CommunicationController getCommunicationController()
    {
        return bluetoothController;
    }

}
