/*
 * Session-bound request event carrying one CountryInfo value, final after construction and read
 * through getCountryInfo; SessionRequiredEvent keeps the request code and session.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.UserSession;

/**
 * Event that notifies about country change.
 */
public class OnChangeCountryEvent extends SessionRequiredEvent {

    private final CountryInfo country;

    public OnChangeCountryEvent(long requestCode, UserSession session, CountryInfo country) {
        super(requestCode, session);
        this.country = country;
    }

    public CountryInfo getCountryInfo() {
        return country;
    }
}
