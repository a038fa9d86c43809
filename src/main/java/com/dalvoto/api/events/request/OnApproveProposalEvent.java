/*
 * Session-bound request event naming one proposal by id; the id is final, and the code and session
 * go to SessionRequiredEvent.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

public class OnApproveProposalEvent extends SessionRequiredEvent {

    private final String proposalId;

    public OnApproveProposalEvent(long requestCode, UserSession session, String proposalId) {
        super(requestCode, session);
        this.proposalId = proposalId;
    }

    public String getProposalId() {
        return proposalId;
    }
}
