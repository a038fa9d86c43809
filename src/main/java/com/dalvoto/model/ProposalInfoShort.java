package com.dalvoto.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Summary of a proposal inside an order (price and the station's location), used to derive the
 * order's lowest price, nearest distance and offers count.
 */
public class ProposalInfoShort implements IBaseProposal {

    @SerializedName("id")
    private String id;

    /**
     * 0.0 when the response has no "price".
     */
    @SerializedName("price")
    private double price;

    /**
     * Null when the response has no "location"; getProposalLocation then fails.
     */
    @SerializedName("location")
    private LocationPoint location;

    @Override
    public double getProposalPrice() {
        return price;
    }

    /**
     * Throws NullPointerException when "location" was missing from the response.
     */
    @Override
    public LatLng getProposalLocation() {
        return location.toLatLng();
    }
}
