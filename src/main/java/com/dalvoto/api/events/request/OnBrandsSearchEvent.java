package com.dalvoto.api.events.request;

/**
 * Event that searches for a specific Brand using query pattern.
 */
public class OnBrandsSearchEvent extends SearchRequestEvent {
    /**
     * The search string is handed to the base search event.
     */
    public OnBrandsSearchEvent(long requestCode, String searchString) {
        super(requestCode, searchString);
    }
}
