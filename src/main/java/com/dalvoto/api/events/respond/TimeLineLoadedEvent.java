/*
 * Carries the timeline items loaded for a request. The request and the isCache flag are passed on
 * to RespondEvent.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.TimeLineItem;

import java.util.List;

public class TimeLineLoadedEvent extends RespondEvent {

    private final List<TimeLineItem> result;

    public TimeLineLoadedEvent(RequestEvent request, List<TimeLineItem> result, boolean isCache) {
        super(request, isCache);
        this.result = result;
    }

    public List<TimeLineItem> getResult() {
        return result;
    }
}
