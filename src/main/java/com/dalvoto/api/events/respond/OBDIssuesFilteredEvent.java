/*
 * Reply carrying a list of complex info objects for the request it answers. The final field keeps
 * the list reference as passed, and getComplexData returns it without copying.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.OBDComplexInfo;

import java.util.List;

public class OBDIssuesFilteredEvent extends RespondEvent {
    private final List<OBDComplexInfo> complexData;

    public OBDIssuesFilteredEvent(RequestEvent requestEvent, List<OBDComplexInfo> complexData) {
        super(requestEvent);
        this.complexData = complexData;
    }


    public List<OBDComplexInfo> getComplexData() {
        return complexData;
    }
}
