/*
 * Deprecated request event that carries only a user session next to the request code inherited
 * from RequestEvent.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

@Deprecated
public class GetAllStationVisits extends RequestEvent {


    private UserSession session;

    public GetAllStationVisits(int code, UserSession session) {
        super(code);
        this.session = session;
    }

    public UserSession getSession() {
        return session;
    }
}
