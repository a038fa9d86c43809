/*
 * Bridges station-visit requests on the Otto event bus to a Retrofit station service. Each
 * @Subscribe handler takes a request event, calls the matching remote method with the session's
 * API key, and posts a response event built from the returned visit list. buildRestAdapter must
 * run before any request arrives, since it creates the service proxy the handlers use.
 */
package com.dalvoto.api.http;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IStationsService;
import com.dalvoto.api.events.request.GetAllStationVisits;
import com.dalvoto.api.events.request.GetStationFilterVisits;
import com.dalvoto.api.events.request.OnStationsInfoLoadingEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.OnAllStationVisits;
import com.dalvoto.api.events.respond.OnStationFilterVisits;
import com.dalvoto.api.http.retrofit.IRetrofitStationService;
import com.dalvoto.model.StationVisit;
import com.dalvoto.model.UserSession;

import java.util.List;

public class HttpStationsService extends ApiDataService implements IStationsService {

    private IRetrofitStationService service;

    @Override
    public void buildRestAdapter(String baseURL) {
        super.buildRestAdapter(baseURL);
        // restAdapter is read only after the super call, which receives the base URL; until this
        // line runs, service stays null.
        service = restAdapter.create(IRetrofitStationService.class);
    }

    @Override
    @Subscribe
    public void onLoadAllStationsInfo(final OnStationsInfoLoadingEvent onStationsInfoLoadingEvent) {
    }

    @Override
    @Subscribe
    @Deprecated
    public void getAllStationVisits(final GetAllStationVisits request) {
        UserSession session = request.getSession();
        // Requests without a session are dropped: no call is made and no response event is posted.
        if (session != null) {
            service.getAllStationVisits(session.getApiKey(),
                    new ApiCallback<List<StationVisit>>(request) {
                        @Override
                        public void handleDataSet(List<StationVisit> visits, RequestEvent requestEvent) {
                            // The response event pairs the visits with the RequestEvent handed
                            // back to the callback, so subscribers can match it to their request.
                            OnAllStationVisits event = new OnAllStationVisits(requestEvent, visits);
                            eventBus.post(event);
                        }
                    });
        }
    }

    @Override
    @Subscribe
    @Deprecated
    public void getFilterStationVisits(GetStationFilterVisits request) {// извлечение посещений за период
        UserSession session = request.getSession();
        if (session != null) {
            // The date range and visited flag are passed through from the request unchanged, in
            // this order.
            service.getFilterStationVisits(session.getApiKey(),
                    request.getDateFrom(),
                    request.getDateTill(),
                    request.isVisited(),
                    new ApiCallback<List<StationVisit>>(request) {
                        @Override
                        public void handleDataSet(List<StationVisit> visits, RequestEvent requestEvent) {
                            OnStationFilterVisits event = new OnStationFilterVisits(requestEvent, visits);
                            eventBus.post(event);
                        }
                    });
        }
    }

}
