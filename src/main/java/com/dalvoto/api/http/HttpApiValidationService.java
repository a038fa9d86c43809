/*
 * Answers an ApiValidationEvent from the bus by calling the validation endpoint, whose address
 * comes from a system property with a built-in default. Each event builds a fresh RestAdapter with
 * logging off, and DalvotoErrorHandler converts failures. When the response reports itself valid,
 * its URL becomes ServiceCollector's base URL before the result is posted. Subscribers to
 * OnApiValidatedEvent therefore see the other services already pointed at that URL.
 */
package com.dalvoto.api.http;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.AbstractService;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IApiValidationService;
import com.dalvoto.api.ServiceCollector;
import com.dalvoto.api.events.request.ApiValidationEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.OnApiValidatedEvent;
import com.dalvoto.api.http.retrofit.IRetrofitApiValidationService;
import com.dalvoto.api.http.retrofit.errorhandling.DalvotoErrorHandler;
import com.dalvoto.model.ApiInfo;

import retrofit.RestAdapter;

public class HttpApiValidationService extends AbstractService implements IApiValidationService {

    private static final String ENDPOINT = System.getProperty("dalvoto.api.endpoint", "https://frontend.backend.example");

    @Override
    @Subscribe
    public void onApiValidation(final ApiValidationEvent request) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.NONE);

        DalvotoErrorHandler errorHandler = new DalvotoErrorHandler();
        builder.setErrorHandler(errorHandler);

        RestAdapter adapter = builder.build();
        IRetrofitApiValidationService service = adapter.create(IRetrofitApiValidationService.class);
        service.getApiInfo(new ApiCallback<ApiInfo>(request) {
            @Override
            public void handleDataSet(ApiInfo responseObject, RequestEvent initial) {
                boolean valid = responseObject.isValid();
                if (valid) {
                    /*
                     * Here we are going to get definitive baseUrl.
                     */
                    ServiceCollector.getInstance().setupBaseUrl(responseObject.getUrl());
                }

                // Posted for valid and invalid responses alike. The initial request is attached so
                // subscribers can match the answer to what they asked.
                OnApiValidatedEvent event = new OnApiValidatedEvent(responseObject, initial);
                eventBus.post(event);
            }
        });
    }
}
