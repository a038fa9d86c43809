/*
 * Declares one method that rates a station from an OnRateStationEvent.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.OnRateStationEvent;

public interface IRatingService
{
    void rateStation(OnRateStationEvent rateEvent);

}
