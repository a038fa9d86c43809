package com.dalvoto.api.events.request;

import java.util.List;

/**
 * Event that asks to load image for car brands.
 */
public class OnLoadBrandsImageUrlsEvent extends RequestEvent {

    private List<String> brandsIds;

    /**
     * The id list is kept by reference, not copied.
     */
    public OnLoadBrandsImageUrlsEvent(long requestCode, List<String> brandsIds) {
        super(requestCode);
        this.brandsIds = brandsIds;
    }

    public List<String> getBrandsIds() {
        return brandsIds;
    }
}
