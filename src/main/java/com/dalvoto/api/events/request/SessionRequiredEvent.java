/*
 * Request event whose only payload is a user session, stored as passed next to the request code
 * given to RequestEvent.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

public class SessionRequiredEvent extends RequestEvent {
    private UserSession session;

    public SessionRequiredEvent(long requestCode, UserSession session) {
        super(requestCode);
        this.session = session;
    }

    public UserSession getSession() {
        return session;
    }
}
