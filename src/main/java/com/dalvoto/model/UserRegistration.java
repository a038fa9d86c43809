/*
 * Holds the body of a phone-login request, with the phone number, confirmation code and country
 * id. The support_mode flag starts from the build's IS_SUPPORT setting.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.dalvoto.BuildConfig;

public class UserRegistration {

    /**
     * Calls the no-argument constructor first, then fills in the three request values; supportMode
     * keeps the build default.
     */
    public UserRegistration(final String phone, final String code, final String countryId) {
        this();
        this.phone = phone;
        this.confirmCode = code;
        this.countryId = countryId;
    }

    public UserRegistration() {
    }

    @SerializedName("login_phone")
    private String phone;

    @SerializedName("confirm_code")
    private String confirmCode;

    /**
     * Set from BuildConfig.IS_SUPPORT, so its value depends on which build is running unless
     * setSupportMode changes it.
     */
    @SerializedName("support_mode")
    private boolean supportMode = BuildConfig.IS_SUPPORT;

    @SerializedName("country_id")
    private String countryId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }

    public boolean getSupportMode() {
        return supportMode;
    }

    public void setSupportMode(boolean supportMode) {
        this.supportMode = supportMode;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

}
