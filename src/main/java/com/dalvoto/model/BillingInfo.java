/*
 * Payment request data that Gson maps to and from the JSON keys named on each field. The alias
 * getters getAccountId, getAmount, getPublicId and getInvoiceId return requestId, price, apiKey
 * and transactionId. When a key is absent from the JSON, Gson leaves the field at its default
 * value: null for strings and 0 for ints.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillingInfo implements Serializable
{
    /**
     * Example:
     * {"request_id":"3","price":5,"description":"доплата стоимости работы в размере 5 за обработку заявки 3",
     * "currency":"UAH","api_key":"<API_KEY>","api_pwd":"<API_PASSWORD>",
     * "transaction_guid":"<TRANSACTION_GUID>","mode":1}
     */
    @SerializedName("request_id")
    private String requestId;

    /**
     * A whole-number int, as in the example where price is 5.
     */
    @SerializedName("price")
    private int price;

    /**
     * Not present in the example payload, so it stays null unless it is set.
     */
    @SerializedName("merchandise")
    private String merchandise;

    @SerializedName("description")
    private String description;

    /**
     * Also absent from the example; it is set through setPhone.
     */
    @SerializedName("phone")
    private String phone;

    @SerializedName("currency")
    private String currency;

    //public id
    @SerializedName("api_key")
    private String apiKey;

    //private key
    @SerializedName("api_pwd")
    private String password;

    @SerializedName("transaction_guid")
    private String transactionId;

    /**
     * A plain int flag taken as sent; the example carries 1.
     */
    @SerializedName("mode")
    private int mode;


    public void setApiKey(String apiKey)
    {
        this.apiKey = apiKey;
    }


    public int getPrice()
    {
        return price;
    }

    public String getApiKey()
    {
        return apiKey;
    }

    public String getDescription()
    {
        return description;
    }

    public String getMerchandise()
    {
        return merchandise;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setMerchandise(String merchandise)
    {
        this.merchandise = merchandise;
    }

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }


    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }


    public String getCurrency()
    {
        return currency;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }


    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Alias getter that returns the same value as getRequestId.
     */
    public String getAccountId()
    {
        return requestId;
    }

    /**
     * Alias getter that returns the same value as getPrice.
     */
    public int getAmount()
    {
        return price;
    }

    /**
     * Alias getter that returns the same value as getApiKey.
     */
    public String getPublicId()
    {
        return apiKey;
    }

    /**
     * Alias getter that returns the same value as getTransactionId.
     */
    public String getInvoiceId()
    {
        return transactionId;
    }

    /**
     * This field is read from and written to the JSON key api_pwd.
     */
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
