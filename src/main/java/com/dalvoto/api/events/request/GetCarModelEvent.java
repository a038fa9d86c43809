package com.dalvoto.api.events.request;

/**
 * Event that requests details about car model identified by some id.
 */
public class GetCarModelEvent extends RequestEvent {

    private String id;

    /**
     * The first argument is the request code, not the car model id.
     */
    public GetCarModelEvent(int id, String carModelId) {
        super(id);
        this.id = carModelId;
    }

    public String getId() {
        return id;
    }
}
