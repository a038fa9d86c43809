/*
 * Sends a station rating to the server with the session's API key and posts StationRatedEvent when
 * the call succeeds. With no session it returns without sending anything, and buildRestAdapter
 * must have run first to create the service.
 */
package com.dalvoto.api.http;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IRatingService;
import com.dalvoto.api.events.request.OnRateStationEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.StationRatedEvent;
import com.dalvoto.api.http.retrofit.IRetrofitRatingService;
import com.dalvoto.model.RatingInfo;
import com.dalvoto.model.UserSession;
import com.dalvoto.model.api.EmptyResponse;

public class HttpRatingService extends ApiDataService
								implements IRatingService {

	/**
	 * Retrofit proxy for the rating endpoint, created in buildRestAdapter.
	 */
	private IRetrofitRatingService service;

	@Override
	public void buildRestAdapter(String url) {
		super.buildRestAdapter(url);
		service = restAdapter.create(IRetrofitRatingService.class);
	}

	@Override
	@Subscribe
	public void rateStation(final OnRateStationEvent request) {
		UserSession session = request.getSession();

		if(session != null){
			String apiKey = session.getApiKey();
			if(apiKey == null){
				
			}
		}		

		// A missing session ends the handler before any request, so no response event is posted.
		if(session == null){
			return;
		}
		
		RatingInfo rInfo = request.getRatingInfo();
		// The key is read from the session again here, and the rating info from the request is
		// sent as it is.
		service.rateStation(session.getApiKey(), rInfo, 
				new ApiCallback<EmptyResponse>(request) {

					@Override
					public void handleDataSet(EmptyResponse dataSet,
							RequestEvent initial) {
						StationRatedEvent respond = new StationRatedEvent(initial);
						eventBus.post(respond);
					}
			
		});
	}

}
