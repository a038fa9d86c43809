/*
 * Reply carrying a list of car models for the request it answers. The final field keeps the passed
 * list reference, which getModels returns without copying.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.CarModelInfo;

import java.util.List;

public class CarModelsFoundEvent extends RespondEvent {

    private final List<CarModelInfo> models;

    public CarModelsFoundEvent(RequestEvent requestEvent,List<CarModelInfo> models) {
        super(requestEvent);
        this.models = models;
    }

    public List<CarModelInfo> getModels() {
        return models;
    }
}
