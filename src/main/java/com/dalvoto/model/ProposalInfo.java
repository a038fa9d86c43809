/*
 * Holds one station's proposal for an order as parsed from JSON, including the current details, a
 * second details object from details_history, the station, a comment and visit dates. It
 * implements IBaseProposal by taking the price from the details and the map position from the
 * station's address. It is Serializable, and the objects it holds need to be Serializable as well
 * when it is serialized.
 */
package com.dalvoto.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ProposalInfo implements Serializable, IBaseProposal {

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "request_id")
    private String requestId;

    @SerializedName(value = "station_id")
    private String stationId;

    @SerializedName(value = "details")
    private ProposalDetails details;

    /**
     * The same type as details, read from a separate details_history key.
     */
    @SerializedName(value = "details_history")
    private ProposalDetails detailsHistory;

    @SerializedName(value = "work_duration")
    private int workDuration;

    @SerializedName(value = "station")
    private Station station;

    @SerializedName(value = "comment")
    private String comment;

    @SerializedName(value = "visit_date")
    private Date visitDate;

    /**
     * Kept as raw strings, unlike visitDate, which Gson parses into a Date.
     */
    @SerializedName(value = "visit_dates")
    private List<String> visitDates;

    /**
     * Has no SerializedName and stays 0.0 until setDistanceToUser is called.
     */
    private double distanceToUser;

    public void setDetailsHistory(final ProposalDetails detailsHistory) {
        this.detailsHistory = detailsHistory;
    }

    public ProposalDetails getDetailsHistory() {
        return detailsHistory;
    }

    public ProposalDetails getDetails() {
        return details;
    }

    public void setDetails(ProposalDetails details) {
        this.details = details;
    }

    public int getWorkDuration() {
        return workDuration;
    }

    public void setWorkDuration(int workDuration) {
        this.workDuration = workDuration;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getDistanceToUser() {
        return distanceToUser;
    }

    public void setDistanceToUser(double dist) {
        this.distanceToUser = dist;
    }

    public void setVisitDates(List<String> visitDates) {
        this.visitDates = visitDates;
    }

    public List<String> getVisitDates() {
        return visitDates;
    }

    /**
     * Needs details to be non-null; the value is base repair plus parts, as computed by
     * ProposalDetails.getFullPrice.
     */
    @Override
    public double getProposalPrice() {
        return details.getFullPrice();
    }

    /**
     * Walks from the station to its address and then to its location, so all three must be
     * non-null; toLatLng gives the Maps LatLng.
     */
    @Override
    public LatLng getProposalLocation() {
        return station.getAddress().getLocation().toLatLng();
    }
}
