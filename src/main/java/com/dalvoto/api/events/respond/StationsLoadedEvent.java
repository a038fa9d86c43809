/*
 * Reply carrying a list of stations for the request it answers. The field has package access, so
 * other code in this package can reassign it after construction.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.Station;

import java.util.List;

public class StationsLoadedEvent extends RespondEvent {
    List<Station> stations;

    public StationsLoadedEvent(RequestEvent requestEvent, List<Station> stations) {
        super(requestEvent);
        this.stations = stations;
    }

    public List<Station> getStations() {
        return stations;
    }
}
