/*
 * Reply carrying a list of job type infos for the request it answers. The final field keeps the
 * list reference as passed, and getResult returns it without copying.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.JobTypeInfo;

import java.util.List;

public class JobTypesFoundEvent extends RespondEvent {
    private final List<JobTypeInfo> result;

    public JobTypesFoundEvent(RequestEvent requestEvent, List<JobTypeInfo> result) {
        super(requestEvent);
        this.result = result;
    }

    public List<JobTypeInfo> getResult() {
        return result;
    }
}
