/*
 * Reply carrying a list of job nodes for the request it answers. Unlike its sibling replies, the
 * field is not final, though nothing here reassigns it.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.JobNodeInfo;

import java.util.List;

public class JobNodesFoundEvent extends RespondEvent {
    private List<JobNodeInfo> result;

    public JobNodesFoundEvent(RequestEvent requestEvent, List<JobNodeInfo> result) {
        super(requestEvent);
        this.result = result;
    }

    public List<JobNodeInfo> getResult() {
        return result;
    }
}
