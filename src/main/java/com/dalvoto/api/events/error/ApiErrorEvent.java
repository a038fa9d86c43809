/*
 * Carries the ApiError list a backend returned together with the RequestEvent that caused it, so a
 * listener can tie the failure back to its request code through getParentEvent.
 */
package com.dalvoto.api.events.error;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.api.ApiError;

import java.io.Serializable;
import java.util.List;

/**
 * Event that carries backend errors.
 */
public class ApiErrorEvent implements Serializable {

    private RequestEvent parentEvent;

    /**
     * List of errors.
     */
    private List<ApiError> errors;

    public List<ApiError> getErrors() {
        return errors;
    }

    /**
     * Both references are stored as passed, with no null check or copy of the list.
     */
    public ApiErrorEvent(RequestEvent parentEvent, List<ApiError> errors) {
        this.parentEvent = parentEvent;
        this.errors = errors;

    }

    public RequestEvent getParentEvent() {
        return parentEvent;
    }

}
