/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices (a client of
 * the Google Play services app, which no machine here has): the location API and its fused
 * provider, which works on Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
