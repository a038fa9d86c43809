/*
 * Reply pairing the request it answers with a token string, stored as passed and returned by
 * getToken.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class PushRegisteredEvent extends RespondEvent {


    private String token;

    public PushRegisteredEvent(RequestEvent ev, String token) {
        super(ev);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
