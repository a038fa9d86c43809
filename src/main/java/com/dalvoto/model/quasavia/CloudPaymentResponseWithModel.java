/*
 * Gives each gateway answer that carries a model the shared transaction id, status code and
 * reason. Subclasses add their own fields and return their response type.
 */
package com.dalvoto.model.quasavia;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every "Model" object of the gateway's answer carries.
 */
public abstract class CloudPaymentResponseWithModel implements CloudPaymentResponse {

    @SerializedName(value = "TransactionId")
    private String transactionId;

    /**
     * Stays 0 when the key is absent from the answer.
     */
    @SerializedName(value = "StatusCode")
    private int statusCode;

    @SerializedName(value = "Reason")
    private String reason;

    public String getTransactionId() {
        return transactionId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }
}
