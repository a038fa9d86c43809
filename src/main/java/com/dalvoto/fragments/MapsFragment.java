/*
 * Keeps a list of proposals and draws it on a map as clustered markers. setProposals, called
 * directly or through a ProposalsFilteredEvent, replaces the list and calls showProposals.
 * onCreateView adds a child SupportMapFragment and asks for the map asynchronously, and onMapReady
 * then builds the ClusterManager and draws whatever list arrived earlier. A null clusterManager
 * means the map is not ready yet, so a list given early is kept and drawn later. Tapping a single
 * marker starts ViewOfferActivity with that proposal.
 */
package com.dalvoto.fragments;

import android.content.Intent;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.ViewOfferActivity;
import com.dalvoto.activities.proposals_memory_management.ProposalsFilteredEvent;
import com.dalvoto.maps.ProposalMarker;
import com.dalvoto.maps.ProposalMarkerRenderer;
import com.dalvoto.model.ProposalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows proposals on a map, clustered, one marker per station. The host puts it on the bus itself
 * (ViewPropolalsActivity), so it does not register; a tapped marker opens the offer.
 */
public class MapsFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Starts empty so that showProposals, run from onMapReady, has a list to walk even when no
     * proposals were set.
     */
    private List<ProposalInfo> proposals = new ArrayList<>();
    private GoogleMap map;
    /**
     * Null until onMapReady; showProposals checks it to tell whether the map exists yet.
     */
    private ClusterManager<ProposalMarker> clusterManager;

    public void setProposals(List<ProposalInfo> proposals) {
        // Stores the given list itself, not a copy.
        this.proposals = proposals;
        showProposals();
    }

    /**
     * Otto delivers this only while the host has this fragment registered on the bus; the event's
     * result replaces the shown list.
     */
    @Subscribe
    public void onContentChanged(ProposalsFilteredEvent e) {
        setProposals(e.getResult());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.maps_fr, container, false);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // Replacing rather than adding keeps a single map fragment in the container when the view
        // is created again.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The manager re-clusters on camera changes and handles marker taps, because the map hands
        // both events to it below.
        clusterManager = new ClusterManager<>(getActivity(), map);
        clusterManager.setRenderer(new ProposalMarkerRenderer(getActivity(), map, clusterManager));
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ProposalMarker>() {
            @Override
            public boolean onClusterItemClick(ProposalMarker item) {
                Intent viewOffer = new Intent(getActivity(), ViewOfferActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("of_k", item.getProposal());
                viewOffer.putExtras(args);
                startActivity(viewOffer);
                // Returning true marks the tap as handled, so the map's default marker behaviour
                // does not run as well.
                return true;
            }
        });
        map.setOnCameraChangeListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        // Draws any list that setProposals stored before the map was ready.
        showProposals();
    }

    /**
     * Puts the current list on the map and turns the camera to take in all of it. Before the map
     * is ready the list is only kept; onMapReady shows it.
     */
    private void showProposals() {
        if (clusterManager == null) {
            return;
        }
        // Old markers are cleared first, so a new list replaces what is shown rather than adding
        // to it.
        clusterManager.clearItems();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (ProposalInfo proposal : proposals) {
            ProposalMarker marker = new ProposalMarker(proposal, proposal.getStation().getAddress().getLocation());
            clusterManager.addItem(marker);
            // Each marker position widens the bounds, so the camera move below frames every
            // proposal.
            bounds.include(marker.getPosition());
        }
        // An empty list skips the camera move, because LatLngBounds.Builder.build throws when
        // nothing was included.
        if (!proposals.isEmpty()) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                    getResources().getDimensionPixelSize(R.dimen.maps_bounds_padding)));
        }
        // Added or cleared items only appear on the map after cluster() runs.
        clusterManager.cluster();
    }
}
