/*
 * Rating summary for one item that Gson maps from JSON. It holds the number of ratings, per-aspect
 * scores for price, interior and service, and an overall average.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AverageRating implements Serializable
{

    @SerializedName("id")
    private String id;

    @SerializedName("rating_count")
    private int ratingCount;

    /**
     * Price is a double, while the other scores are floats.
     */
    @SerializedName("price")
    private double price;

    @SerializedName("interior")
    private float interior;

    @SerializedName("service")
    private float service;

    /**
     * Taken as sent in the JSON; nothing here derives it from the other scores.
     */
    @SerializedName("average")
    private float average;


    public void setRatingCount(int ratingCount)
    {
        this.ratingCount = ratingCount;
    }

    public int getRatingCount()
    {
        return ratingCount;
    }

    public double getPrice()
    {
        return price;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public float getInterior()
    {
        return interior;
    }

    public void setInterior(float interior)
    {
        this.interior = interior;
    }

    public float getService()
    {
        return service;
    }

    public void setService(float service)
    {
        this.service = service;
    }

    public float getAverage()
    {
        return average;
    }

    public void setAverage(float average)
    {
        this.average = average;
    }
}
