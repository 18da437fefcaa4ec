/*
 * Holds the settings of one policy payload: its name, integer version and type, four boolean
 * restriction flags, a gateway id, two string sets and a string value named enableTimeBomb. Each
 * field has a getter and a setter that store and return values by plain assignment with no
 * validation, so any set passed in is shared with the caller.
 */
package com.zalrenex.maas360.android.dlpsdk.model;

import java.util.Set;

public class MaaS360PolicyPayload {
    private String PayloadName;
    /**
     * Primitive int, so it reads as 0 until set, whereas the String and Set fields start as null.
     */
    private int PayloadVersion;
    private String PayloadType;
    /**
     * The boolean flags read as false when never set.
     */
    private boolean disableCopyPaste;
    private boolean restrictFileExport;
    private boolean restrictScreenshot;
    private String gatewayId;
    private Set<String> openWithApps;
    private Set<String> AllowDocType;
    /**
     * Stored as text rather than a boolean like the flags around it, and this class does not
     * interpret its value.
     */
    private String enableTimeBomb;
    private boolean restrictJailbrokenDevice;

    public String getPayloadName() {
        return PayloadName;
    }

    public void setPayloadName(String payloadName) {
        this.PayloadName = payloadName;
    }

    public int getPayloadVersion() {
        return PayloadVersion;
    }

    public void setPayloadVersion(int payloadVersion) {
        this.PayloadVersion = payloadVersion;
    }

    public String getPayloadType() {
        return PayloadType;
    }

    public void setPayloadType(String payloadType) {
        this.PayloadType = payloadType;
    }

    public boolean isDisableCopyPaste() {
        return disableCopyPaste;
    }

    public void setDisableCopyPaste(boolean disableCopyPaste) {
        this.disableCopyPaste = disableCopyPaste;
    }

    public boolean isRestrictFileExport() {
        return restrictFileExport;
    }

    public void setRestrictFileExport(boolean restrictFileExport) {
        this.restrictFileExport = restrictFileExport;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    /**
     * Returns the stored set itself, so edits made through it change this payload.
     */
    public Set<String> getOpenWithApps() {
        return openWithApps;
    }

    public void setOpenWithApps(Set<String> openWithApps) {
        this.openWithApps = openWithApps;
    }

    public Set<String> getAllowDocType() {
        return AllowDocType;
    }

    /**
     * Stores the given set under the AllowDocType field; passing null makes the getter return
     * null.
     */
    public void setAllowDocType(Set<String> allowedDocTypes) {
        this.AllowDocType = allowedDocTypes;
    }

    public String getEnableTimeBomb() {
        return enableTimeBomb;
    }

    public void setEnableTimeBomb(String enableTimeBomb) {
        this.enableTimeBomb = enableTimeBomb;
    }

    public boolean isRestrictJailbrokenDevice() {
        return restrictJailbrokenDevice;
    }

    public void setRestrictJailbrokenDevice(boolean restrictJailbrokenDevice) {
        this.restrictJailbrokenDevice = restrictJailbrokenDevice;
    }

    public boolean isRestrictScreenshot() {
        return restrictScreenshot;
    }

    public void setRestrictScreenshot(boolean restrictScreenshot) {
        this.restrictScreenshot = restrictScreenshot;
    }
}
