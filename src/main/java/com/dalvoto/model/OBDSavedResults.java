/*
 * Holds a list of OBD issue-and-job pairs for one vehicle together with a date. getUpdatedTime
 * returns that date, so the item can be handled through both the vehicle-based and the
 * updated-time interfaces.
 */
package com.dalvoto.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dalvoto.local.db.persisters.ComplexOBDErrorsListPersister;

import java.util.Date;
import java.util.List;

public class OBDSavedResults implements IUpdatableItem, IVehicleBasedItem
{
    /**
     * The vehicle id is the primary key, so there is at most one saved row per vehicle.
     */
    @DatabaseField(columnName = "vehicle_id", dataType = DataType.STRING,id = true)
    private String vehicleId;
    /**
     * The whole list is stored in a single column through the named custom persister class.
     */
    @DatabaseField(columnName = "results", persisterClass = ComplexOBDErrorsListPersister.class)
    private List<OBDComplexInfo> errorsInfo;
    @DatabaseField(columnName = "upd_date",dataType = DataType.DATE)
    private Date createdDate;

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public List<OBDComplexInfo> getErrorsInfo() {
        return errorsInfo;
    }

    public void setErrorsInfo(List<OBDComplexInfo> errorInfo) {
        this.errorsInfo = errorInfo;
    }

    @Override
    public Date getUpdatedTime() {
        return createdDate;
    }
}
