/*
 * Declares loading every station's info and getting station visits, either all of them or
 * filtered, each taken from one request event.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.GetAllStationVisits;
import com.dalvoto.api.events.request.GetStationFilterVisits;
import com.dalvoto.api.events.request.OnStationsInfoLoadingEvent;

public interface IStationsService
{
    void onLoadAllStationsInfo(OnStationsInfoLoadingEvent stationsInfoLoadingEvent);

    void getAllStationVisits(GetAllStationVisits stationVisits);

    void getFilterStationVisits(GetStationFilterVisits stationFilterVisits);


}
