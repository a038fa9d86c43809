/*
 * Wraps a ProposalInfo as a map clustering item pinned at a given station location.
 */
package com.dalvoto.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.ProposalInfo;

public class ProposalMarker implements ClusterItem
{


    private final LatLng position;

    private final ProposalInfo proposal;


    public ProposalMarker(ProposalInfo proposal, LocationPoint stationLocation)
    {
        this.proposal = proposal;
        // The coordinates are copied into an immutable LatLng once, so later changes to
        // stationLocation do not move the marker.
        position = new LatLng(stationLocation.getLat(), stationLocation.getLon());
    }


    public ProposalInfo getProposal()
    {
        return proposal;
    }

    public String getAddress()
    {
        // Follows the chain proposal, station, address; a null at any link throws
        // NullPointerException.
        return proposal.getStation().getAddress().getActualAddress();
    }


    @Override
    public LatLng getPosition()
    {
        return position;
    }


}
