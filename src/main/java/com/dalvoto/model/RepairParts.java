package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A spare part of a proposal with its price.
 */
public class RepairParts implements Serializable {

    @SerializedName("name")
    private String name;

    /**
     * 0.0 when the response has no "price".
     */
    @SerializedName("price")
    private double price;

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
