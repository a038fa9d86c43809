/*
 * Implements IQuasaViaService with a payment request handler and a 3DS confirmation handler whose
 * bodies are empty, so no payment or confirmation result is produced.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IQuasaViaService;
import com.dalvoto.api.events.request.On3DSRequestEvent;
import com.dalvoto.api.events.request.OnCloudPaymentRequest;

public class MockQuasaViaService extends AbstractService implements IQuasaViaService {
    @Override
    public void makePayment(OnCloudPaymentRequest request) {

    }

    @Override
    public void confirm3DS(On3DSRequestEvent request) {

    }
}
