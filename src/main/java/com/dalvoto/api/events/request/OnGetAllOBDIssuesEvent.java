package com.dalvoto.api.events.request;

/**
 * Event that asks for loading of all available OBD Error codes list.
 */
public class OnGetAllOBDIssuesEvent extends RequestEvent {
    /**
     * Carries no filter, so all codes are requested.
     */
    public OnGetAllOBDIssuesEvent(long requestCode) {
        super(requestCode);
    }
}
