package com.dalvoto.api.events.request;

/**
 * Event for stations info loading.
 */
public class OnStationsInfoLoadingEvent extends RequestEvent {

    /**
     * Carries only the request code.
     */
    public OnStationsInfoLoadingEvent(long requestCode) {
        super(requestCode);
    }
}
