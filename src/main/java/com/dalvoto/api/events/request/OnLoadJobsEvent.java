/*
 * Session-bound request event with no payload beyond code and session.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

public class OnLoadJobsEvent extends SessionRequiredEvent {
    public OnLoadJobsEvent(long requestCode, UserSession session) {
        super(requestCode, session);
    }
}
