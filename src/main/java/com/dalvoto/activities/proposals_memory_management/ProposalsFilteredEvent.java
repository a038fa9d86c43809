/*
 * Carries the filtered and sorted proposal list that ProposalsListHolder posts on the Otto bus to
 * whoever subscribes.
 */
package com.dalvoto.activities.proposals_memory_management;

import com.dalvoto.model.ProposalInfo;

import java.util.List;

public class ProposalsFilteredEvent {
	private List<ProposalInfo> result;

	public ProposalsFilteredEvent(List<ProposalInfo> result) {
		this.result = result;
	}
	
	public List<ProposalInfo> getResult() {
		return result;
	}
}
