/*
 * Base type for every reply here: it holds the request event it answers and a cache flag. The
 * one-argument constructor delegates with loadedFromCache set to false.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class RespondEvent {
    public boolean isLoadedFromCache() {
        return loadedFromCache;
    }

    protected RequestEvent requestEvent;
    private boolean loadedFromCache;

    public RequestEvent getRequestEvent() {
        return requestEvent;
    }

    public RespondEvent(RequestEvent requestEvent) {
        this(requestEvent,false);
    }



    public RespondEvent(RequestEvent requestEvent,boolean loadedFromCache) {
        this.requestEvent = requestEvent;
        this.loadedFromCache = loadedFromCache;
    }

    /**
     * This reads through the stored request on every call, so a reply built with a null request
     * event throws NullPointerException here.
     */
    public long getRequestCode() {
        return  requestEvent.getRequestCode();
    }
}
