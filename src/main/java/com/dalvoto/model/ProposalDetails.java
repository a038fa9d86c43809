/*
 * Holds one station's priced offer for a request. It has base repair and parts prices with their
 * parts and priced jobs, and a second set of additional jobs, parts and prices with an accepted
 * flag. It is Serializable, so it can be carried inside a ProposalInfo. getFullPrice totals only
 * the base prices.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProposalDetails implements Serializable {

    /**
     * Pairs one job with the price the station asks for it; Gson fills the public fields directly.
     */
    public static class RepairingJobs implements Serializable {
        @SerializedName(value = "job")
        public JobInfo job;

        @SerializedName(value = "cost")
        public double cost;
    }

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "request_id")
    private String requestId;

    @SerializedName(value = "station_id")
    private String stationId;

    /**
     * The price fields are primitives, so a key missing from the JSON leaves them at 0.0.
     */
    @SerializedName(value = "parts_price")
    private double partsPrice;

    @SerializedName(value = "repair_price")
    private double repairPrice;

    @SerializedName(value = "repair_parts")
    private List<RepairParts> repairParts;

    @SerializedName(value = "repair_jobs")
    private List<RepairingJobs> jobs;

    /**
     * A primitive boolean, so a missing additional_accepted key reads as false.
     */
    @SerializedName(value = "additional_accepted")
    private boolean additionalJobsAccepted;

    @SerializedName(value = "additional_repair_price")
    private double additionalRepairPrice;

    @SerializedName(value = "additional_parts_price")
    private double additionalPartsPrice;

    /**
     * Unlike repair_jobs, additional jobs come as plain JobInfo items with no cost of their own;
     * their total is in additionalRepairPrice.
     */
    @SerializedName(value = "additional_jobs")
    private List<JobInfo> additionalJobs;

    @SerializedName(value = "additional_repair_parts")
    private List<RepairParts> additionalRepairParts;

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

    public void setPartsPrice(double partsPrice) {
        this.partsPrice = partsPrice;
    }

    public void setRepairPrice(double repairPrice) {
        this.repairPrice = repairPrice;
    }

    public double getPartsPrice() {
        return partsPrice;
    }

    public double getRepairPrice() {
        return repairPrice;
    }

    public double getAdditionalRepairPrice() {
        return additionalRepairPrice;
    }

    public void setAdditionalRepairPrice(double additionalRepairPrice) {
        this.additionalRepairPrice = additionalRepairPrice;
    }

    public double getAdditionalPartsPrice() {
        return additionalPartsPrice;
    }

    public void setAdditionalPartsPrice(double additionalPartsPrice) {
        this.additionalPartsPrice = additionalPartsPrice;
    }

    public List<JobInfo> getAdditionalJobs() {
        return additionalJobs;
    }

    public void setAdditionalJobs(List<JobInfo> additionalJobs) {
        this.additionalJobs = additionalJobs;
    }

    public List<RepairParts> getRepairParts() {
        return repairParts;
    }

    public void setRepairParts(List<RepairParts> repairParts) {
        this.repairParts = repairParts;
    }

    public boolean isAdditionalJobsAccepted() {
        return additionalJobsAccepted;
    }

    public void setAdditionalJobsAccepted(boolean additionalJobsAccepted) {
        this.additionalJobsAccepted = additionalJobsAccepted;
    }

    public List<RepairingJobs> getJobs() {
        return jobs;
    }

    public void setJobs(List<RepairingJobs> jobs) {
        this.jobs = jobs;
    }

    public List<RepairParts> getAdditionalRepairParts() {
        return additionalRepairParts;
    }

    public void setAdditionalRepairParts(List<RepairParts> additionalRepairParts) {
        this.additionalRepairParts = additionalRepairParts;
    }

    /**
     * Sums only the base repair and parts prices and ignores the additional prices, even when they
     * were accepted. For example, with repair 100, parts 40 and additional repair 30, it returns
     * 140. ProposalInfo.getProposalPrice returns this value.
     */
    public double getFullPrice() {
        return getRepairPrice() + getPartsPrice();
    }
}
