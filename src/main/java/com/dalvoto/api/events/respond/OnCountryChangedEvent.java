/*
 * Reply carrying one country for the request it answers. The field is named country, but its
 * getter is getCountryInfo, and it returns the stored reference.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.CountryInfo;

public class OnCountryChangedEvent extends RespondEvent {

    private CountryInfo country;

    public OnCountryChangedEvent(RequestEvent requestEvent, CountryInfo country) {
        super(requestEvent);
        this.country = country;
    }

    public CountryInfo getCountryInfo() {
        return country;
    }
}
