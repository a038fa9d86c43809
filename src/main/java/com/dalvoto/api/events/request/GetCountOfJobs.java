package com.dalvoto.api.events.request;

/**
 * Event for counting of jobs for partner.
 */
public class GetCountOfJobs extends RequestEvent {
    /**
     * Takes only the request code and no partner data.
     */
    public GetCountOfJobs(int id) {
        super(id);
    }
}
