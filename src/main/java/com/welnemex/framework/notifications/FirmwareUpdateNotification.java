/*
 * Shows a long toast when a device reports that a firmware update is required, and ignores every
 * other status callback. An instance gets callbacks only between register and unregister, which
 * add and remove it on the shared DefaultNotifier instance, so unregister must be called on the
 * same object that was registered.
 */
package com.welnemex.framework.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.welnemex.application.NodeApplication;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.enums.NodeEnums;

public class FirmwareUpdateNotification implements NodeDevice.StatusListener {
    /**
     * Custom toast text; when null, a default built from the device name is shown instead.
     */
    @Nullable
    private final String message;

    public FirmwareUpdateNotification(String message) {
        this.message = message;
    }

    /**
     * Leaves the message null so each toast names the device that reported.
     */
    public FirmwareUpdateNotification() {
        this.message = null;
    }

    @Override
    public void onModelReceived(NodeDevice device) {

    }

    @Override
    public void onFirmwareUpdateRequired(@NonNull NodeDevice device) {
        // For a device named X with no custom message, the toast reads "X has a new firmware
        // update available".
        String message = this.message == null ? device.getName() + " has a new firmware update available" : this.message;

        Toast.makeText(NodeApplication.getAppContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onFirmwareVersionReceived(NodeDevice device) {
    }

    @Override
    public void onSerialsReceived(NodeDevice device, NodeEnums.ModuleLocation serialType) {
    }

    @Override
    public void onBatteryLevelUpdate(NodeDevice device) {
    }

    @Override
    public void onModulesUpdate(NodeDevice device) {
    }

    @Override
    public void onSubModulesUpdate(NodeDevice device) {
    }

    @Override
    public void onQuietModeUpdated(NodeDevice device) {

    }

    @Override
    public void onModuleVersionsUpdated(NodeDevice device) {

    }

    public void register() {
        DefaultNotifier.instance().addStatusListener(this);
    }

    public void unregister() {
        DefaultNotifier.instance().removeStatusListener(this);
    }
}
