/*
 * Session-bound request for the proposals on one order, carrying the order id and the user's
 * position as a Google Maps LatLng; both fields are final.
 */
package com.dalvoto.api.events.request;

import com.google.android.gms.maps.model.LatLng;
import com.dalvoto.model.UserSession;

public class OnLoadProposalsForOrderEvent extends SessionRequiredEvent {

    private final String orderId;
    private final LatLng userPosition;

    public OnLoadProposalsForOrderEvent(long requestCode, UserSession session, String orderId, LatLng userPosition) {
        super(requestCode, session);
        this.orderId = orderId;
        this.userPosition = userPosition;
    }

    public String getOrderId() {
        return orderId;
    }

    public LatLng getUserPosition() {
        return userPosition;
    }
}
