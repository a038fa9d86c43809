/*
 * Reply carrying a list of countries for the request it answers. The constructor takes the list
 * first and the request second, and stores the list by reference.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.CountryInfo;

import java.util.List;

public class OnCountriesLoaded extends RespondEvent {

    private List<CountryInfo> response;

    public OnCountriesLoaded(List<CountryInfo> content, RequestEvent event) {
        super(event);
        this.response = content;
    }

    public List<CountryInfo> getResponse() {
        return response;
    }

}
