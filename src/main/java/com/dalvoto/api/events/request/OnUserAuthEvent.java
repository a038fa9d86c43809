/*
 * Authorization request carrying a UserRegistration, held in a field named profile, with no
 * session attached.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserRegistration;

/**
 * Event for API methdos.
 */
public class OnUserAuthEvent extends RequestEvent {

    private UserRegistration profile;

    public OnUserAuthEvent(long requestCode, UserRegistration profile) {
        super(requestCode);
        this.profile = profile;
    }

    public UserRegistration getProfile() {
        return profile;
    }

}
