/*
 * Wraps one firmware line: its identifier, two number strings, and the nested
 * Current_firmware_release for its latest release. There are no annotations, so each field is
 * filled from the JSON key with its exact name.
 */
package com.welnemex.framework.web.entity;

public class FirmwareModel {

    /**
     * Filled from a nested JSON object and null when the key is absent, so callers must check
     * before reading release details.
     */
    private Current_firmware_release current_firmware_release;

    private String firmware_line_uid;

    private String friendly_number;

    private String number;

    public Current_firmware_release getCurrent_firmware_release() {
        return current_firmware_release;
    }

    public void setCurrent_firmware_release(Current_firmware_release current_firmware_release) {
        this.current_firmware_release = current_firmware_release;
    }

    public String getFirmware_line_uid() {
        return firmware_line_uid;
    }

    public void setFirmware_line_uid(String firmware_line_uid) {
        this.firmware_line_uid = firmware_line_uid;
    }

    public String getFriendly_number() {
        return friendly_number;
    }

    public void setFriendly_number(String friendly_number) {
        this.friendly_number = friendly_number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
