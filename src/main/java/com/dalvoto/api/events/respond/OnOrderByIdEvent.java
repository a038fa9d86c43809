/*
 * Reply carrying one order info for the request it answers. The order is stored as passed and
 * returned unchanged, null included.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.OrderInfo;

public class OnOrderByIdEvent extends RespondEvent {

    private OrderInfo info;

    public OnOrderByIdEvent(RequestEvent ev,OrderInfo info) {
        super(ev);
        this.info = info;
    }

    public OrderInfo getInfo() {
        return info;
    }
}
