/*
 * Reply carrying a long count. Its constructor takes the count before the request event, unlike
 * most sibling replies.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class OnCountOfJobs extends RespondEvent {
    private long count;

    public OnCountOfJobs(long count,RequestEvent ev) {
        super(ev);
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
