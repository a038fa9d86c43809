/*
 * Request event carrying a payment confirmation and the user session it belongs to. The
 * constructor stores both references exactly as passed, with no null check, and the getters return
 * them unchanged.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.PayConfirm;
import com.dalvoto.model.UserSession;

public class RequestPaymentConfirm extends RequestEvent {
    private PayConfirm payConfirm;
    private UserSession session;

    public RequestPaymentConfirm(int id, PayConfirm request, UserSession session) {
        super(id);
        this.payConfirm = request;
        this.session = session;
    }

    public PayConfirm getPayConfirm() {
        return payConfirm;
    }


    public UserSession getSession() {
        return session;
    }
}
