/*
 * Reply carrying a list of proposals for the request it answers. The final field fixes the list
 * reference but not its contents, and getProposals returns that list without copying.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.ProposalInfo;

import java.util.List;

public class ProposalsLoadedEvent extends RespondEvent {

    private final List<ProposalInfo> proposals;

    public ProposalsLoadedEvent(RequestEvent requestEvent, List<ProposalInfo> proposals) {
        super(requestEvent);
        this.proposals = proposals;
    }

    public List<ProposalInfo> getProposals() {
        return proposals;
    }
}
