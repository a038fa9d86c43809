/*
 * Request event pairing a payment request with the user session that sent it. The int id goes to
 * the RequestEvent constructor, and both objects are kept as passed for the getters.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.PayRequest;
import com.dalvoto.model.UserSession;

public class RequestPaymentEvent extends RequestEvent {
    private PayRequest payRequest;
    private UserSession session;

    public RequestPaymentEvent(int id, PayRequest request, UserSession session) {
        super(id);
        this.payRequest = request;
        this.session = session;
    }

    public PayRequest getPayRequest() {
        return payRequest;
    }

    public UserSession getSession() {
        return session;
    }
}
