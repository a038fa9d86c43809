package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

/**
 * Event that requests list of OBD issues.
 */
public class OnLoadODBIssuesEvent extends SessionRequiredEvent {


    /**
     * Needs nothing but the session.
     */
    public OnLoadODBIssuesEvent(long requestCode, UserSession session) {
        super(requestCode, session);

    }
}
