/*
 * Shows one station on a map. onCreateView reads the station from the activity's intent and embeds
 * a map fragment, whose asynchronous callback onMapReady then places the station's marker through
 * a ClusterManager and centres the camera on it. The station field is the only state the two steps
 * share, so it has to be set before the map is ready.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.maps.android.clustering.ClusterManager;
import com.dalvoto.R;
import com.dalvoto.maps.StationMarker;
import com.dalvoto.maps.StationMarkerRanderer;
import com.dalvoto.model.Station;

/**
 * Shows the station passed in the launching intent under STATION_KEY on a map, centred on it.
 */
public class MapStationFragment extends Fragment implements OnMapReadyCallback {

    public static final String STATION_KEY = "station_key";
    private Station station;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Station arrives as a Serializable extra of the activity's intent and is read here,
        // before the map request below, so that onMapReady can use it.
        station = (Station) getActivity().getIntent().getSerializableExtra(STATION_KEY);
        View rootView = inflater.inflate(R.layout.maps_fr, container, false);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // The map is added as a child fragment into this layout's map_container; commit does not
        // run at once, but the map callback only arrives after the map is initialised anyway.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        // onMapReady below is called once the map is ready, which is after this method has
        // returned.
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        ClusterManager<StationMarker> clusterManager = new ClusterManager<>(getActivity(), map);
        clusterManager.setRenderer(new StationMarkerRanderer(getActivity(), map, clusterManager));
        // The cluster manager listens to camera moves so it can regroup markers when the zoom
        // changes.
        map.setOnCameraChangeListener(clusterManager);
        StationMarker marker = new StationMarker(station, station.getAddress().getLocation());
        clusterManager.addItem(marker);
        // The zoom level comes from the maps_station_zoom integer resource, so it can be tuned
        // without code changes.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
                getResources().getInteger(R.integer.maps_station_zoom)));
        // Items added to a ClusterManager are only drawn once cluster() runs.
        clusterManager.cluster();
    }
}
