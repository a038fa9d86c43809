/*
 * Deprecated session-bound request for orders, optionally tied to a LocationPoint.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.UserSession;

@Deprecated

public class OnLoadOrdersEvent extends SessionRequiredEvent {

    private LocationPoint point;

    /**
     * Delegates with a null point, so getPoint returns null when no location was given.
     */
    public OnLoadOrdersEvent(long requestCode, UserSession session) {
        this(requestCode, session, null);
    }

    public OnLoadOrdersEvent(long requestCode, UserSession session, LocationPoint point) {
        super(requestCode, session);
        this.point = point;
    }

    public LocationPoint getPoint() {
        return point;
    }
}
