package com.dalvoto.api.events.request;

/**
 * Event that asks to query backend for brands using soem brand prefix ('sarch line').
 */
public class OnQueryBrands extends RequestEvent {

    private String brandPrefix;

    /**
     * The prefix is stored as given for matching brands.
     */
    public OnQueryBrands(long requestCode, String brandPrefix) {
        super(requestCode);
        this.brandPrefix = brandPrefix;
    }

    public String getBrandPrefix() {
        return brandPrefix;
    }
}
