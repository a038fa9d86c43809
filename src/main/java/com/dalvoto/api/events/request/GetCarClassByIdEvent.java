package com.dalvoto.api.events.request;

/**
 * Event that requests details about car class identified by some id.
 */
public class GetCarClassByIdEvent extends RequestEvent {

    private String id;

    /**
     * The first argument is the request code, not the car class id.
     */
    public GetCarClassByIdEvent(int id, String carClassId) {
        super(id);
        this.id = carClassId;
    }

    public String getId() {
        return id;
    }
}
