/*
 * Carries this device's number, platform and push token, which Gson serializes under snake_case
 * JSON keys.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

public class MobileDeviceInfo {
    @SerializedName("device_number")
    private String deviceNumber;
    /**
     * Defaults to "Android", so callers need to set only the number and the token.
     */
    @SerializedName("platform")
    private String platform = "Android";
    @SerializedName("push_token")
    private String pushToken;

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPushToken() {
        return pushToken;
    }
}
