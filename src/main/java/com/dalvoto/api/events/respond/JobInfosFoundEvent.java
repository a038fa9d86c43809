/*
 * Reply carrying a list of job infos for the request it answers. The final field fixes the list
 * reference, but the list contents stay open to change.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.JobInfo;

import java.util.List;

public class JobInfosFoundEvent extends RespondEvent {
    private final List<JobInfo> result;

    public JobInfosFoundEvent(RequestEvent requestEvent, List<JobInfo> result) {
        super(requestEvent);
        this.result = result;
    }

    public List<JobInfo> getResult() {
        return result;
    }
}
