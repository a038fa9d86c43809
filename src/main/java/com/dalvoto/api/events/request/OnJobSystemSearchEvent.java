package com.dalvoto.api.events.request;

/**
 * Event for search in job systems.
 */
public class OnJobSystemSearchEvent extends SearchRequestEvent {
    /**
     * Carries only the request code and the search string.
     */
    public OnJobSystemSearchEvent(long requestCode, String searchString) {
        super(requestCode, searchString);
    }
}
