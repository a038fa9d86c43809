/*
 * Carries a payment request body of four strings, serialized under the user, hashsum, md5 and
 * transaction keys. By default Gson leaves out a field that is still null when it serializes.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

public class PayRequest {

    @SerializedName(value = "user")
    private String user;

    @SerializedName(value = "hashsum")
    private String hashsum;

    @SerializedName(value = "md5")
    private String md5;

    @SerializedName(value = "transaction")
    private String transaction;

    public void setHashsum(String hashsum) {
        this.hashsum = hashsum;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getHashsum() {
        return hashsum;
    }

    public String getMd5() {
        return md5;
    }


    public String getTransaction() {
        return transaction;
    }

    public String getUser() {
        return user;
    }
}
