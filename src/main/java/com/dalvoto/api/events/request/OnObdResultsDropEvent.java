/*
 * Request to drop one saved result identified by resultId; no session is attached, only the
 * inherited request code.
 */
package com.dalvoto.api.events.request;

/**
 * Event for dropping OBD saved results.
 */
public class OnObdResultsDropEvent extends RequestEvent {

    private String resultId;

    public OnObdResultsDropEvent(long requestCode, String resultId) {
        super(requestCode);
        this.resultId = resultId;
    }

    public String getResultId() {
        return resultId;
    }

}
