package com.dalvoto.api.events.request;

/**
 * Event that requests countries list for authorization or profile update.
 */
public class GetCountriesEvent extends RequestEvent {

    /**
     * Takes only the request code; no session is needed.
     */
    public GetCountriesEvent(int id) {
        super(id);
    }
}
