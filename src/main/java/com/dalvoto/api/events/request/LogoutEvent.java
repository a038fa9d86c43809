package com.dalvoto.api.events.request;

/**
 * Event that "silently" raises logout procedure.
 */
public class LogoutEvent extends RequestEvent {
    /**
     * Carries only the request code.
     */
    public LogoutEvent(int id) {
        super(id);
    }
}
