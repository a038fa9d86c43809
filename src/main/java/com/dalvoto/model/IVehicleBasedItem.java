/*
 * Exposes the id of the vehicle an item belongs to.
 */
package com.dalvoto.model;

public interface IVehicleBasedItem {
    public String getVehicleId();
}
