package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the API validation: whether this client version may use the API, and the API's base
 * URL.
 */
public class ApiInfo {

    /**
     * False when the answer leaves this field out, because Gson keeps the primitive default.
     */
    @SerializedName("valid")
    private boolean valid;

    @SerializedName("url")
    private String url;

    public boolean isValid() {
        return valid;
    }

    public String getUrl() {
        return url;
    }
}
