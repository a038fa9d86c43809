// Stand-in for com.google.android.gms.maps.model.VisibleRegion (play-services-maps, a client of the
// Google Play services app, which no machine here has): the box of the map on screen.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
