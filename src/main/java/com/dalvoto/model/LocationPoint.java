/*
 * Stores a coordinate pair that Gson maps to "lat" and "lon", and converts from Android's Location
 * and to the map library's LatLng.
 */
package com.dalvoto.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A latitude/longitude pair, stored as JSON in the preferences and sent inside addresses.
 */
public class LocationPoint implements Serializable {

    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    /**
     * Leaves both coordinates at 0.
     */
    public LocationPoint() {
    }

    public LocationPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * A null location throws NullPointerException.
     */
    public LocationPoint(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }
}
