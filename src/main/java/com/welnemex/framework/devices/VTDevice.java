package com.welnemex.framework.devices;

import com.welnemex.framework.node.interfaces.CommunicationController;

/**
 * Base Definition of devices connected via particular communications interface.
 */
public interface VTDevice {

    /**
     * Provide the name of the device.
     */
    String getName();

    /**
     * Provide the device's hardware address.
     */
    String getAddress();

    /**
     * Provide the controller managing communication to the particular device.
     */
    CommunicationController getCommunicationController();

    /**
     * Commands connection to the device.
     */
    void connect();

    /**
     * Commands disconnection to the device.
     */
    void disconnect();

    /**
     * Verify if the device is connected.
     */
    boolean isConnected();

    /**
     * Provide the current connection status of this device
     */
    int getConnectionStatus();
}
