/*
 * Reply carrying a list of issues for the request it answers. The list sits in a non-final field
 * and is returned by reference, null included.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.OBDIssue;

import java.util.List;

public class ODBIssuesFoundEvent extends RespondEvent {
    private List<OBDIssue> issues;

    public ODBIssuesFoundEvent(RequestEvent requestEvent, List<OBDIssue> issues) {
        super(requestEvent);
        this.issues = issues;
    }

    public List<OBDIssue> getIssues() {
        return issues;
    }
}
