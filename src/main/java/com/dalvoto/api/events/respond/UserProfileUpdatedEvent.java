/*
 * Response event that pairs the originating request with the UserProfile it produced. The parent
 * is built from the request alone.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.UserProfile;

public class UserProfileUpdatedEvent extends RespondEvent {

    private UserProfile profile;

    public UserProfileUpdatedEvent(RequestEvent event, UserProfile profile) {
        super(event);
        this.profile = profile;
    }

    public UserProfile getProfile() {
        return profile;
    }
}
