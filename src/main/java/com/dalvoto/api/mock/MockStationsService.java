/*
 * Answers a stations info request by posting ten sample stations on the event bus, and leaves the
 * two station visit queries empty. Only the loading handler is marked as an Otto subscriber.
 */
package com.dalvoto.api.mock;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IStationsService;
import com.dalvoto.api.events.request.GetAllStationVisits;
import com.dalvoto.api.events.request.GetStationFilterVisits;
import com.dalvoto.api.events.request.OnStationsInfoLoadingEvent;
import com.dalvoto.api.events.respond.StationsLoadedEvent;
import com.dalvoto.model.Station;

import java.util.ArrayList;
import java.util.List;

public class MockStationsService  extends AbstractService  implements IStationsService {


    @Override
    @Subscribe
    public void onLoadAllStationsInfo(OnStationsInfoLoadingEvent event) {

        // Ids run "0" to "9" from the loop index; every station gets the same site value and no
        // other field is set.
        List<Station> stations = new ArrayList<>();
        for (int i = 0; i<10; i++){
            Station station = new Station();
            station.setId(""+i);
            station.setSite("http://google.com");
            stations.add(station);
        }
        // The response carries the original request event alongside the list, and it is posted
        // only after all ten stations are added.
        eventBus.post(new StationsLoadedEvent(event,stations));

    }

    @Override
    public void getFilterStationVisits(GetStationFilterVisits getStationFilterVisits) {

    }

    @Override
    public void getAllStationVisits(GetAllStationVisits getAllStationVisits) {

    }
}
