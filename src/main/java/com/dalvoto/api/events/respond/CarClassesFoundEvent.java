/*
 * Reply carrying a list of car classes for the request it answers. The final field keeps the list
 * reference as passed, so callers see any later change to that list.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.CarClassInfo;

import java.util.List;

public class CarClassesFoundEvent extends RespondEvent {

    private final List<CarClassInfo> classes;

    public CarClassesFoundEvent(RequestEvent requestEvent, List<CarClassInfo> classes) {
        super(requestEvent);
        this.classes = classes;
    }

    public List<CarClassInfo> getClasses() {
        return classes;
    }
}
