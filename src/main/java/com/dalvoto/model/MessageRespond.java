/*
 * Holds the single "message" string that Gson reads from the push payload.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * Text of an incoming push message.
 */
public class MessageRespond {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
