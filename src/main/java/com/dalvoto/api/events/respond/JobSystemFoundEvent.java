/*
 * Reply carrying a list of job system infos for the request it answers. The final field keeps the
 * list reference as passed, and getResult returns it without copying.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.JobSystemInfo;

import java.util.List;

public class JobSystemFoundEvent extends RespondEvent {
    private final List<JobSystemInfo> result;

    public JobSystemFoundEvent(RequestEvent requestEvent, List<JobSystemInfo> result) {
        super(requestEvent);
        this.result = result;
    }

    public List<JobSystemInfo> getResult() {
        return result;
    }
}
