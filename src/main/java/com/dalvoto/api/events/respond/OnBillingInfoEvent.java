/*
 * Reply carrying billing information for the request it answers. The constructor stores the object
 * as passed, with no null check, and getBillingInfo returns that same reference.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.BillingInfo;

public class OnBillingInfoEvent extends RespondEvent {
    private BillingInfo billingInfo;

    public OnBillingInfoEvent(RequestEvent requestEvent, BillingInfo billingInfo) {
        super(requestEvent);
        this.billingInfo = billingInfo;
    }

    public BillingInfo getBillingInfo() {
        return billingInfo;
    }
}
