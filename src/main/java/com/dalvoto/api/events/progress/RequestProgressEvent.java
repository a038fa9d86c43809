package com.dalvoto.api.events.progress;

import com.dalvoto.api.events.request.RequestEvent;

/**
 * Event that notifies about progress on some request.
 */
public class RequestProgressEvent extends AbstractProgressEvent {

    /**
     * Progress on some request.
     */
    protected long progress;

    /**
     * The raw type is extended, so the progress value is this class's own long field, not T.
     */
    public RequestProgressEvent(double timestamp,
                                RequestEvent initialEvent, long progress) {
        super(timestamp, initialEvent);
        this.progress = progress;
    }

    public long getProgress() {
        return progress;
    }
}
