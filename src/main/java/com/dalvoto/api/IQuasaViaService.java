/*
 * Declares making a cloud payment and confirming 3DS, each taken from one request event.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.On3DSRequestEvent;
import com.dalvoto.api.events.request.OnCloudPaymentRequest;

public interface IQuasaViaService
{
    void makePayment(OnCloudPaymentRequest requestEvent);

    void confirm3DS(On3DSRequestEvent requestEvent);
}
