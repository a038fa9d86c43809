/*
 * Profile request with no payload of its own beyond the request code and session it passes up.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

/**
 * Event for profile request.
 */
public class OnMyProfileRequestEvent extends SessionRequiredEvent {
    public OnMyProfileRequestEvent(long requestCode, UserSession session) {
        super(requestCode, session);
    }
}
