/*
 * Connects a NODE over GATT. A connect through the controller runs connectGatt. The callback then
 * discovers the services, turns on notifications for the data characteristic and reports the node
 * connected, and after that initSensors runs. Outgoing commands go through writeCommand and
 * incoming notifications go to processBytes. mGatt is set by connectGatt and read by writeCommand
 * and the controller's disconnect.
 */
package com.welnemex.framework.node;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.annotation.NonNull;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.interfaces.CommunicationController;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * A NODE reached over Bluetooth Low Energy. Commands are written to the command characteristic
 * in pieces of at most 20 bytes; every notification of the data characteristic goes to the frame
 * parser.
 */
public class NodeDeviceLE extends NodeDevice {

    static final UUID SERVICE_UUID = UUID.fromString("6e4e0001-0d0e-4c1a-9b6f-6f6465000001");
    static final UUID COMMAND_UUID = UUID.fromString("6e4e0002-0d0e-4c1a-9b6f-6f6465000001");
    static final UUID DATA_UUID = UUID.fromString("6e4e0003-0d0e-4c1a-9b6f-6f6465000001");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * A 45-byte command goes out as pieces of 20, 20 and 5 bytes.
     */
    private static final int MAX_WRITE = 20;

    private final Context mContext;
    private BluetoothGatt mGatt;

    /**
     * Routes the NodeDevice calls to GATT. disconnect ignores its address and does nothing before
     * the first connectGatt.
     */
    private final CommunicationController mController = new CommunicationController() {
        @Override
        public void connect(String address) {
            connectGatt(address);
        }

        @Override
        public void disconnect(String address) {
            if (mGatt != null) {
                mGatt.disconnect();
            }
        }

        @Override
        public boolean sendBytes(byte[] data, int off, int len) {
            return writeCommand(data, off, len);
        }
    };

    NodeDeviceLE(Context context, String address) {
        // The type is always LE, whatever the device reports.
        super(address, BluetoothDevice.DEVICE_TYPE_LE);
        mContext = context;
    }

    NodeDeviceLE(Context context, @NonNull BluetoothDevice device) {
        this(context, device.getAddress());
        setName(device.getName());
    }

    @NonNull
    @Override
    public CommunicationController getCommunicationController() {
        return mController;
    }

    private synchronized void connectGatt(String address) {
        DefaultNotifier.instance().dispatchOnConnecting(this);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // With autoConnect false, Android makes one direct attempt instead of waiting for the
        // device. Each call replaces mGatt.
        mGatt = device.connectGatt(mContext, false, mCallback);
    }

    private synchronized boolean writeCommand(byte[] data, int off, int len) {
        BluetoothGattCharacteristic command = findCharacteristic(mGatt, COMMAND_UUID);
        // The characteristic is missing before service discovery, and isConnected stays false
        // until discovery succeeds, so sends before then return false.
        if (command == null || !isConnected()) {
            return false;
        }
        for (int start = off; start < off + len; start += MAX_WRITE) {
            // The end is clamped to off + len, so the last piece may be shorter than 20 bytes.
            command.setValue(Arrays.copyOfRange(data, start, Math.min(start + MAX_WRITE, off + len)));
            // Stops at the first refused piece; pieces written before it have already been sent.
            if (!mGatt.writeCharacteristic(command)) {
                return false;
            }
        }
        return true;
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A new link only starts service discovery, and the node is not reported connected
            // until the NODE service is found. This callback runs off the main thread.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (isConnected()) {
                isConnected(false);
                setConnectionStatus(BluetoothProfile.STATE_DISCONNECTED);
                reset(true);
                gatt.close();
                DefaultNotifier.instance().dispatchOnDisconnect(NodeDeviceLE.this);
            } else {
                gatt.close();
                DefaultNotifier.instance().dispatchOnConnectFailed(NodeDeviceLE.this,
                        new IOException("GATT connection failed, status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic data = findCharacteristic(gatt, DATA_UUID);
            // A failed discovery, or a device without the data characteristic, is reported as a
            // connect failure and its GATT handle is closed.
            if (status != BluetoothGatt.GATT_SUCCESS || data == null) {
                gatt.disconnect();
                gatt.close();
                DefaultNotifier.instance().dispatchOnConnectFailed(NodeDeviceLE.this,
                        new IOException("NODE service not found"));
                return;
            }
            // Notifications need both the local switch and the ENABLE_NOTIFICATION_VALUE written
            // to the characteristic's descriptor.
            gatt.setCharacteristicNotification(data, true);
            BluetoothGattDescriptor config = data.getDescriptor(CLIENT_CONFIG_UUID);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
            // The same order as the classic link: flag and state first, then the connected report,
            // then sensor setup.
            isConnected(true);
            reset(true);
            setConnectionStatus(BluetoothProfile.STATE_CONNECTING);
            DefaultNotifier.instance().dispatchOnConnected(NodeDeviceLE.this);
            initSensors();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only data notifications reach the parser, and each whole value is passed as one
            // chunk.
            if (DATA_UUID.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                processBytes(value, 0, value.length);
            }
        }
    };
}
