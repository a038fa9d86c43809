package com.dalvoto.api.events.progress;

import com.dalvoto.api.events.request.RequestEvent;

/**
 * Base class for progress events in WS.
 *
 * @param <T> type of progress value.
 */
public abstract class AbstractProgressEvent<T> {

    /**
     * Timestamp of messages.
     */
    protected double timestamp;

    /**
     * Initial request of this message (round trip marker)
     */
    protected RequestEvent initialEvent;

    /**
     * Subclasses share the timestamp and the request this progress belongs to, so listeners can
     * match progress to requests.
     */
    public AbstractProgressEvent(double timestamp, RequestEvent initialEvent) {
        this.timestamp = timestamp;
        this.initialEvent = initialEvent;
    }

    public RequestEvent getInitialEvent() {
        return initialEvent;
    }

    public double getTimestamp() {
        return timestamp;
    }
}
