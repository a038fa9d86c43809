/*
 * Session-bound request carrying the new OrderInfo; the order field is final, while the request
 * code and session are handed to SessionRequiredEvent.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.UserSession;

/**
 * Event that notifies about creation of new order.
 */
public class OnOrderCreationEvent extends SessionRequiredEvent {

    private final OrderInfo order;

    public OnOrderCreationEvent(long requestCode, UserSession session,
                                OrderInfo order) {
        super(requestCode, session);
        this.order = order;
    }

    public OrderInfo getOrder() {
        return order;
    }
}
