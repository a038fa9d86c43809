/*
 * Reply carrying one car class info for the request it answers. The constructor keeps the
 * reference as passed, and getClassInfo returns it with no copy or null check.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.CarClassInfo;

public class OnCarClassByIdEvent extends RespondEvent {
    private CarClassInfo classInfo;

    public OnCarClassByIdEvent(RequestEvent requestEvent, CarClassInfo classInfo) {
        super(requestEvent);
        this.classInfo = classInfo;
    }

    public CarClassInfo getClassInfo() {
        return classInfo;
    }
}
