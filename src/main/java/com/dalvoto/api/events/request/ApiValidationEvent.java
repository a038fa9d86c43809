package com.dalvoto.api.events.request;

/**
 * Event for request code validation.
 */
public class ApiValidationEvent extends RequestEvent {


    /**
     * Carries only the request code to be validated.
     */
    public ApiValidationEvent(long requestCode) {
        super(requestCode);
    }

}
