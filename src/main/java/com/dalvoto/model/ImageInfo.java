package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Link to an image on the server (brand and model thumbnails, station photos, car photos).
 */
public class ImageInfo implements Serializable {

    /**
     * Because the class is Serializable, any field added here must be serializable too.
     */
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
