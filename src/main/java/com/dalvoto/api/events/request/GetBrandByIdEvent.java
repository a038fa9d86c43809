package com.dalvoto.api.events.request;

/**
 * Event that requests details about brand identified by some id.
 */
public class GetBrandByIdEvent extends RequestEvent {

    private String id;

    /**
     * The first argument is the request code, not the brand id.
     */
    public GetBrandByIdEvent(int id, String brandId) {
        super(id);
        this.id = brandId;
    }

    public String getId() {
        return id;
    }
}
