/*
 * Holds one firmware release as read from JSON, most likely by Gson since it imports Gson's
 * SerializedName: a version string with major and minor numbers, a release timestamp, release
 * notes, an identifier and the locations of the release's files. The class has only plain getters
 * and setters, with no checks, so any field the JSON lacks stays null.
 */
package com.welnemex.framework.web.entity;

import com.google.gson.annotations.SerializedName;

public class Current_firmware_release {

    /**
     * The annotated key is the JSON name, and the Java name is used only in code, so renaming this
     * field keeps the JSON mapping while changing the annotation breaks it.
     */
    @SerializedName("released_at_timestamp")
    private Number releaseDate;

    @SerializedName("eeprom_file_url")
    private String eepromFileLocation;

    @SerializedName("hex_file_url")
    private String hexFileLocation;

    /**
     * Unannotated fields match JSON keys by their exact field name, which is why they keep
     * underscores, so renaming one stops it from being filled.
     */
    private String release_notes;

    private String uid;

    private String userpage_file_url;

    private String version;

    /**
     * Number accepts an integer or a decimal JSON value without fixing a primitive type, and a
     * missing value stays null rather than 0.
     */
    private Number version_major;

    private Number version_minor;

    private String zip_file_url;

    public String getEepromFileLocation() {
        return eepromFileLocation;
    }

    public void setEepromFileLocation(String eepromFileLocation) {
        this.eepromFileLocation = eepromFileLocation;
    }

    public String getHexFileLocation() {
        return hexFileLocation;
    }

    public void setHexFileLocation(String hexFileLocation) {
        this.hexFileLocation = hexFileLocation;
    }

    public String getRelease_notes() {
        return release_notes;
    }

    public void setRelease_notes(String release_notes) {
        this.release_notes = release_notes;
    }

    public Number getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Number releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserpage_file_url() {
        return userpage_file_url;
    }

    public void setUserpage_file_url(String userpage_file_url) {
        this.userpage_file_url = userpage_file_url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Number getVersion_major() {
        return version_major;
    }

    public void setVersion_major(Number version_major) {
        this.version_major = version_major;
    }

    public Number getVersion_minor() {
        return version_minor;
    }

    public void setVersion_minor(Number version_minor) {
        this.version_minor = version_minor;
    }

    public String getZip_file_url() {
        return zip_file_url;
    }

    public void setZip_file_url(String zip_file_url) {
        this.zip_file_url = zip_file_url;
    }

}
