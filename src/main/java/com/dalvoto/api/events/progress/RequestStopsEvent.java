package com.dalvoto.api.events.progress;

import com.dalvoto.api.events.request.RequestEvent;

/**
 * Event that denotes that some request has benn finished.
 */
public class RequestStopsEvent extends AbstractProgressEvent {

    /**
     * Marks the request as finished; carries no progress value.
     */
    public RequestStopsEvent(double timestamp,
                             RequestEvent initialEvent) {
        super(timestamp, initialEvent);
    }
}
