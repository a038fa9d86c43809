/*
 * Carries a payment confirmation read from JSON: a status plus md5 and transaction strings. Gson
 * maps the lowercase status strings onto the STATUS constants.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

public class PayConfirm {

    /**
     * Only "deposited", "approved" and "declined" are recognised; Gson leaves status null for any
     * other string.
     */
    public enum STATUS {
        @SerializedName(value = "deposited")
        DEPOSITED,
        @SerializedName(value = "approved")
        APPROVED,
        @SerializedName(value = "declined")
        DECLINED
    }

    @SerializedName(value = "status")
    private STATUS status;

    @SerializedName(value = "md5")
    private String md5;

    @SerializedName(value = "transaction")
    private String transaction;

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getMd5() {
        return md5;
    }

    public STATUS getStatus() {
        return status;
    }
}
