/*
 * Implements IRatingService with a station rating handler that ignores its request and posts
 * nothing.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IRatingService;
import com.dalvoto.api.events.request.OnRateStationEvent;

public class MockRatingService extends AbstractService implements IRatingService {
    @Override
    public void rateStation(OnRateStationEvent request) {

    }
}
