package com.dalvoto.locations;

import android.location.Location;

/**
 * Posted on the bus for every new location fix.
 */
public class LocationChangedEvent {

    /**
     * Set once in the constructor and never replaced after posting.
     */
    private final Location location;

    public LocationChangedEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
