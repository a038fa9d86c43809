/*
 * Session-bound request carrying a RatingInfo for a station; the rating is final and read back
 * through getRatingInfo.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.RatingInfo;
import com.dalvoto.model.UserSession;

public class OnRateStationEvent extends SessionRequiredEvent {

    private final RatingInfo ratingInfo;

    public OnRateStationEvent(long requestCode, UserSession session, RatingInfo ratingInfo) {
        super(requestCode, session);
        this.ratingInfo = ratingInfo;
    }

    public RatingInfo getRatingInfo() {
        return ratingInfo;
    }
}
