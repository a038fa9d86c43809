/*
 * Deprecated request event holding a date window, a visited flag and a user session, all set once
 * at construction and read back through getters.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

import java.util.Date;

@Deprecated
public class GetStationFilterVisits extends RequestEvent {

    private Date dateFrom;
    private Date dateTill;
    private boolean visited;

    private UserSession session;


    /**
     * The session comes second in the argument list but is assigned last; the Date objects are
     * kept as passed, so later changes by the caller show through.
     */
    public GetStationFilterVisits(int id, UserSession session, Date dateFrom, Date dateTill, boolean visited) {
        super(id);
        this.dateFrom = dateFrom;
        this.dateTill = dateTill;
        this.visited = visited;
        this.session = session;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTill() {
        return dateTill;
    }

    public boolean isVisited() {
        return visited;
    }

    public UserSession getSession() {
        return session;
    }

    /**
     * Only delegates to RequestEvent, so the returned code is unchanged.
     */
    @Override
    public long getRequestCode() {
        return super.getRequestCode();
    }
}
