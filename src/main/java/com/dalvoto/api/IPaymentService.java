/*
 * Declares a payment request, a payment confirmation and the sending of billing info, each taken
 * from its own request event.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.RequestPaymentConfirm;
import com.dalvoto.api.events.request.RequestPaymentEvent;
import com.dalvoto.api.events.request.SendBillingInfoEvent;

public interface IPaymentService
{
    void onPaymentRequest(RequestPaymentEvent requestEvent);

    void onPaymentConfirm(RequestPaymentConfirm requestPaymentConfirm);

    void sendBillingInfo(SendBillingInfoEvent sendBillingInfoEvent);
}
