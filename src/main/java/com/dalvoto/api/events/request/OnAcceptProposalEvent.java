/*
 * Session-bound request event that wraps an AcceptedProposal; SessionRequiredEvent receives the
 * request code and session, while this class keeps only the accepted proposal.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.UserSession;

public class OnAcceptProposalEvent extends SessionRequiredEvent {

    private AcceptedProposal accept;

    public OnAcceptProposalEvent(long requestCode, UserSession session, AcceptedProposal acceptedProposal) {
        super(requestCode, session);
        accept = acceptedProposal;
    }

    public AcceptedProposal getAccept() {
        return accept;
    }
}
