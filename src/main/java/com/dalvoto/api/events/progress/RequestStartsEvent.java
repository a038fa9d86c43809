package com.dalvoto.api.events.progress;

import com.dalvoto.api.events.request.RequestEvent;

/**
 * Event that denotes that some request has been sent.
 */
public class RequestStartsEvent extends AbstractProgressEvent {

    /**
     * Marks the request as sent; carries no progress value.
     */
    public RequestStartsEvent(double timestamp,
                              RequestEvent initialEvent) {
        super(timestamp, initialEvent);
    }
}
