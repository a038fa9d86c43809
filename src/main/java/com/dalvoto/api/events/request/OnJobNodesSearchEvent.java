package com.dalvoto.api.events.request;

/**
 * Event for search in jop nodes that belong to some particular system
 */
public class OnJobNodesSearchEvent extends SearchRequestEvent {

    /**
     * Filtering job system.
     */
    private final String jobSystemId;

    /**
     * Limits the node search to one job system.
     */
    public OnJobNodesSearchEvent(long requestCode, String searchString, String jobSystemId) {
        super(requestCode, searchString);
        this.jobSystemId = jobSystemId;
    }

    public String getJobSystemId() {
        return jobSystemId;
    }
}
