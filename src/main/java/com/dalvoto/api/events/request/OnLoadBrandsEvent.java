package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

/**
 * Event that requests Brands for cars.
 */
public class OnLoadBrandsEvent extends SessionRequiredEvent {


    /**
     * Needs nothing but the session.
     */
    public OnLoadBrandsEvent(long requestCode, UserSession session) {
        super(requestCode, session);

    }
}
