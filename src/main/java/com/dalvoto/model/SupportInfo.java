package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contact data of the support service.
 */
public class SupportInfo {

    /**
     * Null when the answer has no "phone".
     */
    @SerializedName("phone")
    private String phone;

    public String getPhone() {
        return phone;
    }
}
