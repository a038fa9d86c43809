package com.dalvoto.api.events.request;

/**
 * Simplest most basic event to be sent to backend over WS.
 */
public class RequestEvent {

    /**
     * Links a response back to its request; subclasses may pass int or long values.
     */
    protected long requestCode;

    public long getRequestCode() {
        return requestCode;
    }

    public RequestEvent(long requestCode) {
        this.requestCode = requestCode;
    }
}
