/*
 * Session-bound timeline request carrying a LocationPoint; unlike OnLoadOrdersEvent it has no
 * constructor without a point, so each construction names one.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.UserSession;

/**
 * Event that asks to load timeline.
 */
public class OnLoadTimeLineEvent extends SessionRequiredEvent {

    private LocationPoint point;

    public OnLoadTimeLineEvent(long requestCode, UserSession session, LocationPoint point) {
        super(requestCode, session);
        this.point = point;
    }

    public LocationPoint getPoint() {
        return point;
    }
}
