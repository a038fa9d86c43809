package com.dalvoto.api.events.error;

import com.dalvoto.api.events.request.RequestEvent;

import retrofit.RetrofitError;

/**
 * Event that describes errors on some operation that could not
 * be represented as list of errors from backend and contains
 * only Retrofit Error instance.
 */
public class RetrofitErrorEvent {


    /**
     * Protected and not final, so subclasses may rebind the request this error belongs to.
     */
    protected RequestEvent requestEvent;
    private final RetrofitError error;


    public RequestEvent getRequestEvent() {
        return requestEvent;
    }

    /**
     * Use this when the failure carries no backend error list, only the Retrofit error itself.
     */
    public RetrofitErrorEvent(RequestEvent event, RetrofitError error) {
        this.requestEvent = event;
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
