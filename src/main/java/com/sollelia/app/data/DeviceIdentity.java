/*
 * Collects facts about a device (name, model, OS and UUID) plus a mobile number and its
 * confirmation code, and derives two strings from them: a readable summary and a compact
 * identifier. Both methods read whatever the setters stored, so the fields should be filled before
 * either method is called.
 */
package com.sollelia.app.data;

import android.util.Base64;

public class DeviceIdentity {

    private String deviceName;
    private String mobNumber;
    private String mobNumberConfirmationCode;
    private String model;
    private String os;
    private String uuid;

    /**
     * Builds "Operting System:<os> Model:<model> Device Name:<name> UUID:<uuid>"; any unset field
     * prints as null.
     */
    public String getDeviceDetails() {
        StringBuilder details = new StringBuilder();
        details.append("Operting System:");
        details.append(this.os);
        details.append(" Model:");
        details.append(this.model);
        details.append(" Device Name:");
        details.append(this.deviceName);
        details.append(" UUID:");
        details.append(this.uuid);
        return details.toString();
    }

    /**
     * Concatenates deviceName and uuid, takes String.hashCode, writes the hash as decimal text and
     * Base64-encodes those bytes; trim removes the line break that flag 0 (DEFAULT) appends. For
     * example, name "a" and uuid "b" give "ab", hash 3105 and text "3105". Different inputs can
     * share a hash, and a negative hash keeps its minus sign.
     */
    public String getDeviceIdentifier() {

        StringBuilder sb = new StringBuilder();
        sb.append(this.deviceName);
        sb.append(this.uuid);
        String combined = sb.toString();
        int hash = combined.hashCode();
        String hashText = Integer.toString(hash);
        String identifier = Base64.encodeToString(hashText.getBytes(), 0).trim();

        return identifier;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMobNumber() {
        return mobNumber;
    }

    public String getMobNumberConfirmationCode() {
        return mobNumberConfirmationCode;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public void setMobNumber(String number) {
        mobNumber = number;
    }

    public void setMobNumberConfirmationCode(String confirmationCode) {
        mobNumberConfirmationCode = confirmationCode;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
