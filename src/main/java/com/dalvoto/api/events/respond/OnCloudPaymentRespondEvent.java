package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.quasavia.CloudPaymentResponse;

public class OnCloudPaymentRespondEvent extends RespondEvent{


    private final CloudPaymentResponse response;

    /**
     * Reply wrapping the QuasaVia response for the request; the final field keeps the
     * reference as passed, null included.
     */
    public OnCloudPaymentRespondEvent(RequestEvent requestEvent, CloudPaymentResponse response) {
        super(requestEvent);
        this.response = response;
    }

    public CloudPaymentResponse getResponse() {
        return response;
    }
}
