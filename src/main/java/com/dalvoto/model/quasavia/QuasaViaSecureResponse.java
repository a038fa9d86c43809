package com.dalvoto.model.quasavia;

import com.google.gson.annotations.SerializedName;

/**
 * 3-D Secure challenge: the card issuer's page (AcsUrl) is to be opened with PaReq and the
 * transaction id.
 */
public class QuasaViaSecureResponse extends CloudPaymentResponseWithModel {

    @SerializedName(value = "AcsUrl")
    private String acsUrl;

    @SerializedName(value = "PaReq")
    private String paReq;

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getPaReq() {
        return paReq;
    }

    @Override
    public CloudPaymentResponseType getType() {
        // Always GO_TO_SECURE. The caller has to open AcsUrl with PaReq and the transaction id
        // before the charge completes.
        return CloudPaymentResponseType.GO_TO_SECURE;
    }
}
