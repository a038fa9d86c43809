/*
 * Carries the fields of a successful payment: the confirmation date in two forms, the
 * authorization code and the token. All of them are kept as raw strings taken from the reply's
 * "Model" object. getType reports SUCCESS so callers can tell this result apart from the other
 * response kinds.
 */
package com.dalvoto.model.quasavia;

import com.google.gson.annotations.SerializedName;

public class CloudPaymentSuccessResponse extends CloudPaymentResponseWithModel {

    /**
     * Дата подтверждения, дата оплаты.
     */
    @SerializedName(value = "ConfirmDate")
    private String confirmDate;

    /**
     * ISO версия даты подтверждения.
     */
    @SerializedName(value = "ConfirmDateIso")
    private String confirmDateIso;

    /**
     * Код авторизации.
     */
    @SerializedName(value = "AuthCode")
    private String authCode;

    /**
     * Токен.
     */
    @SerializedName(value = "Token")
    private String token;

    /**
     * Returns the date text unparsed; no format is checked here, so callers must parse it
     * themselves and expect null when the key was absent.
     */
    public String getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(String confirmDate) {
        this.confirmDate = confirmDate;
    }

    public String getConfirmDateIso() {
        return confirmDateIso;
    }

    public void setConfirmDateIso(String confirmDateIso) {
        this.confirmDateIso = confirmDateIso;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The deserializer builds this class only when the reply's "Success" flag is true, which
     * matches the SUCCESS type returned here.
     */
    @Override
    public CloudPaymentResponseType getType() {
        return CloudPaymentResponseType.SUCCESS;
    }
}
