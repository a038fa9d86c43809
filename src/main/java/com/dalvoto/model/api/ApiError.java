package com.dalvoto.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * One error of a server answer, {"message": "..."}.
 */
public class ApiError {

    /**
     * Null when the error object has no "message".
     */
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
