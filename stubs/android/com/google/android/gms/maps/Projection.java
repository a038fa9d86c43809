// Stand-in for com.google.android.gms.maps.Projection (play-services-maps, a client of the Google Play
// services app, which no machine here has): the visible region, worked out by GoogleMap from its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
