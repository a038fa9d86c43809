/*
 * Holds one repair order both as a Gson-mapped JSON object and as an ORMLite row in the "orders"
 * table, so a single instance can be parsed from the server and then stored locally. Several JSON
 * keys differ from their column names: with_parts is stored as has_parts, date_upd as update_date,
 * station_types as station_parts, and client_comment as comment. Nested objects and lists are
 * written to single columns through the persister classes named in their annotations.
 * getUpdatedTime and getVehicleId satisfy the interfaces that TimeLineItem needs, which lets an
 * order appear on a timeline.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvoto.local.db.persisters.AddressInfoPersister;
import com.dalvoto.local.db.persisters.JobInfoShortListPersister;
import com.dalvoto.local.db.persisters.ListImageInfoPersister;
import com.dalvoto.local.db.persisters.ListStringPersister;
import com.dalvoto.local.db.persisters.ProposalInfoPersister;
import com.dalvoto.local.db.persisters.StationTypesPersister;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "orders")
public class OrderInfo implements IVehicleBasedItem, IUpdatableItem {

    @SerializedName("code")
    @DatabaseField(columnName = "code", dataType = DataType.STRING)
    private String code;

    /**
     * The primary key of the table (id = true), so rows are keyed by this string id and not by a
     * generated number.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    private String id;

    @SerializedName("user_id")
    @DatabaseField(columnName = "user_id", dataType = DataType.STRING)
    private String userId;

    @SerializedName("vehicle_id")
    @DatabaseField(columnName = "vehicle_id", dataType = DataType.STRING)
    private String vehicleId;

    @SerializedName("address")
    @DatabaseField(columnName = "address", persisterClass = AddressInfoPersister.class)
    private AddressInfo address;

    @SerializedName("status")
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_STRING)
    private OrderStatus orderStatus;

    /**
     * The Boolean object type keeps an absent JSON key as null, but isWithParts unboxes it and so
     * needs a value to be set first.
     */
    @SerializedName("with_parts")
    @DatabaseField(columnName = "has_parts", dataType = DataType.BOOLEAN_OBJ)
    private Boolean withParts;

    @SerializedName("visit_date")
    @DatabaseField(columnName = "visit_date", dataType = DataType.DATE)
    private Date visitDate;

    /**
     * Read back through getUpdatedTime, which TimeLineItem.getUpdateDate calls.
     */
    @SerializedName("date_upd")
    @DatabaseField(columnName = "update_date", dataType = DataType.DATE)
    private Date updateDate;

    /**
     * Whole lists are turned into one column value by the persister class, so the column holds the
     * full list and not one row per item.
     */
    @SerializedName("station_types")
    @DatabaseField(columnName = "station_parts", persisterClass = StationTypesPersister.class)
    private List<StationType> stationTypes;

    @SerializedName("catalog_jobs")
    @DatabaseField(columnName = "catalog_jobs", persisterClass = JobInfoShortListPersister.class)
    private List<JobInfo> jobs;

    @DatabaseField(columnName = "selected_proposal", persisterClass = ProposalInfoPersister.class)
    @SerializedName("proposal")
    private ProposalInfo selectedProposal;

    @SerializedName("client_comment")
    @DatabaseField(columnName = "comment", dataType = DataType.STRING)
    private String clientComment;

    /**
     * No columnName is given, so ORMLite names the column after the field, estimationCost.
     */
    @SerializedName("estimation_cost")
    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double estimationCost;

    /**
     * Has no DatabaseField, so it is never written to the table, and an order read back from the
     * database has this list null.
     */
    @SerializedName("proposals_info")
    private List<ProposalInfoShort> shortsProposals;

    @SerializedName("vehicle_photos")
    @DatabaseField(columnName = "photos", persisterClass = ListImageInfoPersister.class)
    private List<ImageInfo> vehiclePhotos;

    @SerializedName("obd_codes")
    @DatabaseField(columnName = "obd_codes", persisterClass = ListStringPersister.class)
    private List<String> obdCodes;

    /**
     * Starts at -1 and has no SerializedName, so Gson can only fill it from a key spelled exactly
     * like the field; the same holds for minDistance and offersCount.
     */
    @DatabaseField(columnName = "min_price", dataType = DataType.DOUBLE)
    private double minPrice = -1;

    @DatabaseField(columnName = "min_dist", dataType = DataType.DOUBLE)
    private double minDistance = -1;

    /**
     * Starts at 0, and getOffersCount also turns a null read from the database or JSON into 0.
     */
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer offersCount = 0;

    @SerializedName("work_duration")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer workDuration;

    @SerializedName("paid")
    @DatabaseField(dataType = DataType.BOOLEAN_OBJ)
    private Boolean paid;

    public OrderInfo() {
    }

    public void setObdCodes(List<String> obdCodes) {
        this.obdCodes = obdCodes;
    }

    public List<String> getObdCodes() {
        return obdCodes;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Unboxes withParts, so it needs withParts to be non-null.
     */
    public boolean isWithParts() {
        return withParts;
    }

    public void setWithParts(boolean withParts) {
        this.withParts = withParts;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setStationTypes(List<StationType> stationTypes) {
        this.stationTypes = stationTypes;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public List<StationType> getStationTypes() {
        return stationTypes;
    }

    public List<JobInfo> getJobs() {
        return jobs;
    }

    public void setJobs(List<JobInfo> jobs) {
        this.jobs = jobs;
    }

    public ProposalInfo getSelectedProposal() {
        return selectedProposal;
    }

    public void setSelectedProposal(ProposalInfo selectedProposal) {
        this.selectedProposal = selectedProposal;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public void setVehiclePhotos(List<ImageInfo> vehiclePhotos) {
        this.vehiclePhotos = vehiclePhotos;
    }

    public List<ImageInfo> getVehiclePhotos() {
        return vehiclePhotos;
    }

    public void setEstimationCost(double estimationCost) {
        this.estimationCost = estimationCost;
    }

    /**
     * Falls back to 0 when no cost was received; for example, JSON without estimation_cost gives
     * 0.0 here.
     */
    public double getEstimationCost() {
        return estimationCost == null ? 0 : estimationCost;
    }

    public void setOffersCount(Integer offersCount) {
        this.offersCount = offersCount;
    }

    public Integer getOffersCount() {
        return offersCount == null ? 0 : offersCount;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Unboxes workDuration, so it needs the value to be non-null; isPaid has the same need for
     * paid.
     */
    public int getWorkDuration() {
        return workDuration;
    }

    public void setWorkDuration(int workDuration) {
        this.workDuration = workDuration;
    }

    public boolean isPaid() {
        return paid;
    }

    public List<ProposalInfoShort> getShortsProposals() {
        return shortsProposals;
    }

    /**
     * String conversion of an order yields only its code.
     */
    @Override
    public String toString() {
        return code;
    }

    public void setShortsProposals(List<ProposalInfoShort> shortsProposals) {
        this.shortsProposals = shortsProposals;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public double getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(double minDistance) {
        this.minDistance = minDistance;
    }

    /**
     * Delegates to getUpdateDate, so the timeline and the update_date column use the same value.
     */
    @Override
    public Date getUpdatedTime() {
        return this.getUpdateDate();
    }
}
