// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, a client of the Google
// Play services app, which no machine here has).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
