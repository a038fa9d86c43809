package com.dalvoto.api.events.request;

/**
 * Event that requests details about car model identified by some id.
 */
public class GetCarModelEvent extends RequestEvent {

    private String id;

    public GetCarModelEvent(int requestCode, String carModelId) {
        super(requestCode);
        this.id = carModelId;
    }

    public String getId() {
        return id;
    }
}
