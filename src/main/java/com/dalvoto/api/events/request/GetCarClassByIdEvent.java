package com.dalvoto.api.events.request;

/**
 * Event that requests details about car class identified by some id.
 */
public class GetCarClassByIdEvent extends RequestEvent {

    private String id;

    public GetCarClassByIdEvent(int requestCode, String carClassId) {
        super(requestCode);
        this.id = carClassId;
    }

    public String getId() {
        return id;
    }
}
