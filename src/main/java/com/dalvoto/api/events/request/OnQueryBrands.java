package com.dalvoto.api.events.request;

/**
 * Event that asks to query backend for brands using soem brand prefix ('sarch line').
 */
public class OnQueryBrands extends RequestEvent {

    private String brandPreff;

    /**
     * The prefix is stored as given for matching brands.
     */
    public OnQueryBrands(long requestCode, String brandPreff) {
        super(requestCode);
        this.brandPreff = brandPreff;
    }

    public String getBrandPreff() {
        return brandPreff;
    }
}
