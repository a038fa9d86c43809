package com.dalvoto.api.events.request;

/**
 * Event for search in job types that belong to some particular node
 */
public class OnJobTypesSearchEvent extends SearchRequestEvent {

    /**
     * Filtering job node item.
     */
    private final String jobNodeId;

    /**
     * Limits the type search to one job node.
     */
    public OnJobTypesSearchEvent(long requestCode, String searchString, String jobNodeId) {
        super(requestCode, searchString);
        this.jobNodeId = jobNodeId;
    }

    public String getJobNodeId() {
        return jobNodeId;
    }
}
