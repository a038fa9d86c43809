package com.dalvoto.api.events.request;

/**
 * Event that requests details about brand identified by some id.
 */
public class GetBrandByIdEvent extends RequestEvent {

    private String id;

    public GetBrandByIdEvent(int requestCode, String brandId) {
        super(requestCode);
        this.id = brandId;
    }

    public String getId() {
        return id;
    }
}
