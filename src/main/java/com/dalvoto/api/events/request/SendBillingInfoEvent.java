/*
 * Request event carrying an order id string and a user session under a request code. The
 * constructor stores both as passed, with no checks, for the getters.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

public class SendBillingInfoEvent extends RequestEvent {

    private String orderId;
    private UserSession session;

    public SendBillingInfoEvent(long requestCode,String orderId, UserSession session) {
        super(requestCode);
        this.orderId = orderId;
        this.session = session;
    }

    public UserSession getSession() {
        return session;
    }

    public String getOrderId() {
        return orderId;
    }
}
