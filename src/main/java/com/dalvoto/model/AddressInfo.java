/*
 * Holds an address as the server sends it, mapped by Gson through the SerializedName keys and
 * carried in Bundles because it is Serializable. getLocation turns the two coordinates into a
 * LocationPoint, and toString chooses the text to display.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Address of an order or a station: its parts, the full readable address and the coordinates.
 */
public class AddressInfo implements Serializable {

    @SerializedName("city")
    private String city;

    @SerializedName("street")
    private String street;

    @SerializedName("actual_address")
    private String actualAddress;

    /**
     * A double keeps its default of 0 when the key is absent, so a missing position reads as 0,0.
     */
    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    public AddressInfo() {
    }

    public AddressInfo(String city, String street, String actualAddress, double lat, double lon) {
        this.city = city;
        this.street = street;
        this.actualAddress = actualAddress;
        this.lat = lat;
        this.lon = lon;
    }

    public String getActualAddress() {
        return actualAddress;
    }

    public void setActualAddress(String actualAddress) {
        this.actualAddress = actualAddress;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Builds a new object on each call, so changing it does not change this address.
     */
    public LocationPoint getLocation() {
        return new LocationPoint(lat, lon);
    }

    /**
     * The readable address: the full address when the server gave one, else city and street.
     */
    @Override
    public String toString() {
        // A non-null full address is used even when it is empty.
        if (actualAddress != null) {
            return actualAddress;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{city, street}) {
            if (part != null && part.length() > 0) {
                // Example: city "X" and street "Y" give "X, Y"; a null or empty city gives just
                // "Y".
                sb.append(sb.length() > 0 ? ", " : "").append(part);
            }
        }
        return sb.toString();
    }
}
