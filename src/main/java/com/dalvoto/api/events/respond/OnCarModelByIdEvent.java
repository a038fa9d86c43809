/*
 * Reply carrying one car model info for the request it answers. The constructor keeps the
 * reference as passed, and getModel returns it unchanged, null included.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.CarModelInfo;

public class OnCarModelByIdEvent extends RespondEvent {

    private CarModelInfo model;

    public OnCarModelByIdEvent(RequestEvent requestEvent, CarModelInfo model) {
        super(requestEvent);
        this.model = model;
    }

    public CarModelInfo getModel() {
        return model;
    }
}
