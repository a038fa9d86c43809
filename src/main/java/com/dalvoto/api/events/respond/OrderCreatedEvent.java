package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

public class OrderCreatedEvent extends RespondEvent {
    /**
     * Signals that an order was created; it carries no payload.
     */
    public OrderCreatedEvent(RequestEvent requestEvent) {
        super(requestEvent);
    }
}
