/*
 * Implements IPaymentService with empty handlers for payment confirmation, payment requests and
 * billing info. Unlike the other classes in this package, it extends ApiDataService rather than
 * AbstractService directly.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.IPaymentService;
import com.dalvoto.api.events.request.RequestPaymentConfirm;
import com.dalvoto.api.events.request.RequestPaymentEvent;
import com.dalvoto.api.events.request.SendBillingInfoEvent;
import com.dalvoto.api.http.ApiDataService;

public class MockPaymentService extends ApiDataService implements IPaymentService {
    @Override
    public void onPaymentConfirm(RequestPaymentConfirm ev) {

    }

    @Override
    public void onPaymentRequest(RequestPaymentEvent ev) {

    }

    @Override
    public void sendBillingInfo(SendBillingInfoEvent sendBillingInfoEvent) {

    }
}
