package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

/**
 * Event that asks for getting application usage contents.
 */
public class GetHelpContent extends RequestEvent {

    private UserSession session;

    /**
     * Stores the session for the request; the first argument is the request code.
     */
    public GetHelpContent(int id, UserSession session) {
        super(id);
        this.session = session;
    }

    public UserSession getSession() {
        return session;
    }
}
