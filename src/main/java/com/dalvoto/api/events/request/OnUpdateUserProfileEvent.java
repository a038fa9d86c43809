/*
 * Session-bound request carrying the UserProfile to update; the profile reference is stored as
 * passed, with SessionRequiredEvent keeping the code and session.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserSession;

/**
 * Event for update of user profile.
 */
public class  OnUpdateUserProfileEvent extends SessionRequiredEvent {

    private UserProfile profile;

    public OnUpdateUserProfileEvent(long requestCode, UserSession session, UserProfile profile) {
        super(requestCode, session);
        this.profile  = profile;
    }

    public UserProfile getProfile() {
        return profile;
    }

}
