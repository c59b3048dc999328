package com.welnemex.framework.web;

import android.util.Log;

import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.web.entity.Current_firmware_release;
import com.welnemex.framework.web.entity.FirmwareModel;

import java.net.URLEncoder;

/**
 * Web calls about the NODE unit itself.
 */
public final class NodeWeb {

    private static final String FIRMWARE_URL = "https://b2.chroma-service.example/ext_api/v1/firmware_line.json";

    private NodeWeb() {
    }

    /**
     * Asks the firmware service for the current release of the device's model. Blocks on the
     * network.
     *
     * @return true when that release is newer than the device's firmware; false when it is not or
     * the service can't tell
     */
    public static boolean needsFirmwareUpdate(NodeDevice device) {
        try {
            // Blocks up to the HTTP timeouts; on Android the main thread may not do network I/O.
            FirmwareModel firmware = HttpUtil.sendInternalGETRequest(FIRMWARE_URL,
                    "?model=" + URLEncoder.encode(device.getModel(), "UTF-8"), FirmwareModel.class);
            Current_firmware_release release = firmware == null ? null : firmware.getCurrent_firmware_release();
            // A missing field counts as no update.
            if (release == null || release.getVersion_major() == null || release.getVersion_minor() == null) {
                return false;
            }
            // Expects "major.minor"; a value without a dot or with non-numbers throws and ends in
            // false; parts after minor are left out.
            String[] version = device.getFirmwareVersion().split("\\.");
            int major = Integer.parseInt(version[0]);
            int minor = Integer.parseInt(version[1]);
            int releaseMajor = release.getVersion_major().intValue();
            // Compared as integers, so release 1.10 is newer than firmware 1.9.
            return releaseMajor > major || (releaseMajor == major && release.getVersion_minor().intValue() > minor);
        } catch (Exception e) {
            // Every failure, network ones included, is logged and reported as no update.
            Log.w("Node.Framework", "Firmware check failed: " + e.getMessage());
            return false;
        }
    }
}
