package com.dalvoto.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Describe various types of proposals. Every proposal has a price and a location
 */
 public interface IBaseProposal {
    /**
     * Price of this proposal, whatever its type.
     */
    double getProposalPrice();
    /**
     * Where the proposal is located on the map.
     */
    LatLng  getProposalLocation();

}
