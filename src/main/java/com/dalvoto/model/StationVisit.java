/*
 * Links one order to one station visit. It holds the order's id and, optionally, the whole
 * embedded OrderInfo, with the station id, the visit date and a visited flag. It has only Gson
 * annotations, so it is parsed from JSON but not stored by ORMLite.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@Deprecated
public class StationVisit {
    @SerializedName("id")
    private String id;

    /**
     * The JSON key is request_id, but the field and its accessors call it the order id.
     */
    @SerializedName("request_id")
    private String orderId;

    @SerializedName("request")
    private OrderInfo order;

    @SerializedName("station_id")
    private String stationId;

    @SerializedName("visit_date")
    private Date visitDate;

    /**
     * A Boolean object, so a missing key stays null, and getVisited can return null.
     */
    @SerializedName("visited")
    private Boolean visited;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public OrderInfo getOrder() {
        return order;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    public Boolean getVisited() {
        return visited;
    }
}
