/*
 * Wraps a Station as a map clustering item pinned at a given location.
 */
package com.dalvoto.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.Station;

public class StationMarker implements ClusterItem
{


    private final LatLng position;

    private final Station station;


    public StationMarker(Station station, LocationPoint stationLocation)
    {
        this.station = station;
        // The coordinates are copied once into an immutable LatLng, so the marker position is
        // fixed at construction.
        position = new LatLng(stationLocation.getLat(), stationLocation.getLon());
    }


    public Station getStation()
    {
        return station;
    }

    public String getAddress()
    {
        // Reads through station and address; a null in either throws NullPointerException.
        return station.getAddress().getActualAddress();
    }


    @Override
    public LatLng getPosition()
    {
        return position;
    }


}
