/*
 * Reply carrying a user profile and, optionally, a string-to-string map for the request it
 * answers. Both constructors end in the three-argument one, which stores the values as passed.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.UserProfile;

import java.util.Map;

public class MyProfileLoadedEvent extends RespondEvent {

    private UserProfile profile;
    private Map<String,String> brandsUrls;

    public MyProfileLoadedEvent(RequestEvent requestEvent,UserProfile profile) {
        // The two-argument form leaves brandsUrls null, so getBrandsUrls can return null and
        // callers must check before using it.
        this(requestEvent,profile,null);
    }



    public MyProfileLoadedEvent(RequestEvent requestEvent, UserProfile profile,Map<String,String> brandsUrls) {
        super(requestEvent);
        this.profile = profile;
        this.brandsUrls = brandsUrls;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public Map<String, String> getBrandsUrls() {
        return brandsUrls;
    }
}
