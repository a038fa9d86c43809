package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * A file sent as Base64 text together with its MIME type.
 */
public class FileUploadRequest {

    @SerializedName("mime_type")
    private String mimeType;

    @SerializedName("data")
    private String data;

    /**
     * data must already be Base64 text; this class encodes nothing.
     */
    public FileUploadRequest(String mimeType, String data) {
        this.mimeType = mimeType;
        this.data = data;
    }
}
