/*
 * Declares asynchronous payment calls, each with the apiKey header; the two POSTs send a JSON body
 * and answer with a Boolean.
 */
package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.BillingInfo;
import com.dalvoto.model.PayConfirm;
import com.dalvoto.model.PayRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Billing of a finished order and the payment reports to the backend.
 */
public interface IRetrofitPaymentService {

    @POST("/payments/confirm")
    void requestPaymentConfirm(@Header("apiKey") String apiKey, @Body PayConfirm confirm, Callback<Boolean> callback);

    /**
     * A GET with no body that fetches the order's BillingInfo, the order given by its id in the
     * path.
     */
    @GET("/orders/{orderId}/billing")
    void sendBilling(@Header("apiKey") String apiKey, @Path("orderId") String orderId, Callback<BillingInfo> callback);

    @POST("/payments/request")
    void requestPayment(@Header("apiKey") String apiKey, @Body PayRequest request, Callback<Boolean> callback);
}
