package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a confirmed sign-in code: the key that every further call carries.
 */
public class UserConfirmation {

    /**
     * Null when the answer lacks "api_key".
     */
    @SerializedName("api_key")
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }
}
