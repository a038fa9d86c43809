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
                                RequestEvent initialEventl, long progress) {
        super(timestamp, initialEventl);
        this.progress = progress;
    }

    public long getProgress() {
        return progress;
    }
}
