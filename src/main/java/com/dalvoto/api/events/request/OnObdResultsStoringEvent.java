package com.dalvoto.api.events.request;

import com.dalvoto.model.OBDSavedResults;

/**
 * Event for storing results on backend. Results could be either new or exported.
 */
public class OnObdResultsStoringEvent extends RequestEvent {


    private final OBDSavedResults forSaving;

    /**
     * Carries new or exported results to store on the backend.
     */
    public OnObdResultsStoringEvent(long requestCode, OBDSavedResults forSaving) {
        super(requestCode);
        this.forSaving = forSaving;
    }

    public OBDSavedResults getForSaving() {
        return forSaving;
    }
}
