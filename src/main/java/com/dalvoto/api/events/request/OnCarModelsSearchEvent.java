/*
 * Car model search narrowed by brand and car class ids; the name string is handed to
 * SearchRequestEvent as its search string, and both ids stay final here.
 */
package com.dalvoto.api.events.request;

public class OnCarModelsSearchEvent extends SearchRequestEvent {

    private final String brandId;
    private final String carClassId;

    public OnCarModelsSearchEvent(long requestCode, String brandId, String carClassId, String nameString) {
        super(requestCode, nameString);
        this.brandId = brandId;
        this.carClassId = carClassId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getCarClassId() {
        return carClassId;
    }


}
