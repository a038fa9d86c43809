/*
 * Reply with no payload of its own; it only links back to the request event it answers.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class ProposalApprovedEvent extends RespondEvent {
    public ProposalApprovedEvent(RequestEvent requestEvent) {
        super(requestEvent);
    }
}
