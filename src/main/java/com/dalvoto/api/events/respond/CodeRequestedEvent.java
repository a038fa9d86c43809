/*
 * Reply pairing the request it answers with a login string, stored as passed and returned by
 * getLogin.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class CodeRequestedEvent extends RespondEvent {

    private String login;

    public CodeRequestedEvent(RequestEvent requestEvent, String login) {
        super(requestEvent);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
