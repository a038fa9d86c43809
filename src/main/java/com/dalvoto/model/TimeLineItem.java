/*
 * Wraps a model that is both an IUpdatableItem and an IVehicleBasedItem together with its
 * TimeLineType. The update date and vehicle id are read from the model on every call, so setModel
 * must come before either getter; OrderInfo fits both bounds.
 */
package com.dalvoto.model;

import java.util.Date;

public class TimeLineItem<T extends IUpdatableItem & IVehicleBasedItem> {
    private T model;
    private TimeLineType type;

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public TimeLineType getType() {
        return type;
    }

    public void setType(TimeLineType type) {
        this.type = type;
    }

    public Date getUpdateDate() {
        return model.getUpdatedTime();
    }

    public String getVehicleId() {
        return model.getVehicleId();
    }
}
