package com.dalvoto.api.events.request;

/**
 * Event for Sync all dictionary data.
 */
public class OnSyncDictionariesEvent extends RequestEvent {

    /**
     * Carries only the request code.
     */
    public OnSyncDictionariesEvent(long requestCode) {
        super(requestCode);
    }

}
