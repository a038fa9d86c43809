/*
 * Response event that pairs the originating request with the UserSession produced for it. The
 * parent is built from the request alone.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.UserSession;

public class UserAuthorizedEvent extends RespondEvent {

    final private UserSession session;

    public UserAuthorizedEvent(RequestEvent event, UserSession session) {
        super(event);
        this.session = session;
    }

    public UserSession getSession() {
        return session;
    }
}
