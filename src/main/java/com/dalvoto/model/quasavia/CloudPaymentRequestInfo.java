/*
 * Collects the fields of a card charge through setters only; Gson writes them under the
 * capitalised keys that the gateway expects. The card itself arrives as an already prepared
 * cryptogram string rather than as separate card fields.
 */
package com.dalvoto.model.quasavia;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a card charge sent to the payment gateway. The public id is not part of it: it travels
 * in the Authorization header.
 */
public class CloudPaymentRequestInfo {

    /**
     * Sent in whatever unit the caller sets; nothing here rounds or converts it.
     */
    @SerializedName(value = "Amount")
    private double amount;

    @SerializedName(value = "Currency")
    private String currency;

    @SerializedName(value = "InvoiceId")
    private String invoiceId;

    @SerializedName(value = "Description")
    private String description;

    @SerializedName(value = "AccountId")
    private String accountId;

    @SerializedName(value = "Name")
    private String name;

    /**
     * Passed through unchanged; this class neither builds nor reads it.
     */
    @SerializedName(value = "CardCryptogramPacket")
    private String cardCryptogramPacket;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCardCryptogramPacket(String cardCryptogramPacket) {
        this.cardCryptogramPacket = cardCryptogramPacket;
    }
}
