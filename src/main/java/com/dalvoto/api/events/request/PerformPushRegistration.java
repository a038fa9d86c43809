package com.dalvoto.api.events.request;

/**
 * Event that asks to perform push registration in GCM (Google Cloud Messages)
 * cloud service and upload retrieved token to WebApi backend.
 */
public class PerformPushRegistration extends RequestEvent {

    /**
     * Carries only the request code.
     */
    public PerformPushRegistration(long requestCode) {
        super(requestCode);
    }
}
