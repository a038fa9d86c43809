/*
 * Reply with no payload of its own; it only links back to the request event it answers.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class JobsLoadedEvent extends RespondEvent {
    public JobsLoadedEvent(RequestEvent requestEvent) {
        super(requestEvent);
    }
}
