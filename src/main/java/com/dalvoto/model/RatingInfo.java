/*
 * Collects a station id and three scores through setters for Gson to write as JSON; there are no
 * getters.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's rating of a station, sent to the server.
 */
public class RatingInfo {

    @SerializedName("station_id")
    private String stationId;

    /**
     * The scores are sent exactly as set, with no range check here.
     */
    @SerializedName("price")
    private float price;

    @SerializedName("interior")
    private float interior;

    @SerializedName("service")
    private float service;

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setInterior(float interior) {
        this.interior = interior;
    }

    public void setService(float service) {
        this.service = service;
    }
}
