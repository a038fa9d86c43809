/*
 * Reply carrying a list of station visits for the request it answers. It is marked @Deprecated, so
 * the compiler warns at each use, and the list is returned by reference.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.StationVisit;

import java.util.List;

@Deprecated
public class OnStationFilterVisits extends RespondEvent {

    private List<StationVisit> visits;

    public OnStationFilterVisits(RequestEvent ev,List<StationVisit> visits) {
        super(ev);
        this.visits = visits;
    }

    public List<StationVisit> getVisits() {
        return visits;
    }

}
